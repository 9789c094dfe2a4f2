/*
 * Obtains and caches a GCM push registration id for the app. onConnected reads the id stored in
 * the activity's private preferences and treats it as absent when it was saved under a different
 * version code. When no id is usable, it registers in the background and saves the new id together
 * with the current version code. getPushNotificationToken returns whatever id is held: null before
 * onConnected, and empty until background registration succeeds.
 */
package com.peltania.z2common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class Z2AndroidGoogleCloudMessaging
{
    public final static String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    public Z2AndroidGoogleCloudMessaging(Activity activity)
    {
        this.activity = activity;
    }

    public void onConnected()
    {
        gcm = GoogleCloudMessaging.getInstance(activity);
        pushToken = getRegistrationId(activity);

        // An empty id means either nothing was stored or the stored version did not match; in both
        // cases a new registration starts.
        if (pushToken.isEmpty())
        {
            registerInBackground();
        }
    }

    public String getPushNotificationToken()
    {
        return pushToken;
    }

    private String getRegistrationId(Activity activity)
    {
        final SharedPreferences prefs = getGCMPreferences(activity);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty())
        {
            registrationId = "";
        }
        else
        {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(activity);
            if (registeredVersion != currentVersion)
            {
                registrationId = "";
            }
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Activity activity)
    {
        // The preferences file is named after the activity's simple class name, so a different
        // activity class would read a different file.
        return activity.getSharedPreferences(activity.getClass().getSimpleName(),  Context.MODE_PRIVATE);
    }

    /**
     * A missing own package becomes an unchecked exception, which stops the caller instead of
     * returning a version.
     */
    private static int getAppVersion(Activity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void storeRegistrationId(Activity activity, String regId)
    {
        final SharedPreferences prefs = getGCMPreferences(activity);
        int appVersion = getAppVersion(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously; its only caller is the background task.
        editor.commit();
    }

    private void registerInBackground()
    {
        new AsyncTask<Void, Void, String>() {
            @SuppressWarnings("deprecation")
            @Override
            protected String doInBackground(Void... params) {

                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
                    }

                    // register blocks on the network, which is why it runs in doInBackground. On
                    // IOException nothing is stored, pushToken keeps its empty value from
                    // onConnected, and the next onConnected tries again.
                    pushToken = gcm.register(Z2AndroidAppInfo.getResourceString("app_id"));

                    // We store the registration id in shared preferences once it gets registered.
                    storeRegistrationId(activity, pushToken);
                } catch (IOException ex) {
                      Z2Log.info("Failed to get push token");
                }
                return pushToken;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    };

    GoogleCloudMessaging gcm;
    SharedPreferences prefs;
    Activity activity;
    /**
     * Volatile, so a token written by the background task is visible to the thread calling
     * getPushNotificationToken.
     */
    volatile String pushToken;
}
