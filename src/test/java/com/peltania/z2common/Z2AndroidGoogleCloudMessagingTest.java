/*
 * Covers push messaging in two parts. The first is registration at launch, which depends on the
 * Play Services package being installed. The registration id is kept in the activity's preferences
 * with the app version it was made for. The second is handling incoming push intents, where only a
 * message carrying an "aps" alert posts a notification. AsyncTasks are made to run inline, so
 * registration finishes within each launch.
 */
package com.peltania.z2common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidGoogleCloudMessagingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper lets work posted during launch finish before the token is read.
     */
    private static String launchAndGetToken() throws Exception {
        Z2AndroidGameActivity activity = Z2TestHost.launchGame().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getPlatformSpecific().getPushNotificationToken();
    }

    @Test
    public void launchRegistersWithPlayServicesAndKeepsTheIdForTheAppVersion() throws Exception {
        // Runs every AsyncTask at once on the calling thread, so registration has completed when
        // launchAndGetToken returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SharedPreferences preferences = app.getSharedPreferences("Z2AndroidGameActivity", Context.MODE_PRIVATE);
        // With no Play Services package installed, no registration happens: the token is empty and
        // no id is stored.
        assertEquals("", launchAndGetToken());
        assertFalse(preferences.contains(Z2AndroidGoogleCloudMessaging.PROPERTY_REG_ID));

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        String token = launchAndGetToken();
        assertTrue(token.startsWith("123456789012:"));
        assertEquals(token, preferences.getString(Z2AndroidGoogleCloudMessaging.PROPERTY_REG_ID, null));
        assertEquals(1, preferences.getInt("appVersion", 0));
        // A third launch with the same stored app version reuses the stored id instead of
        // registering again.
        assertEquals(token, launchAndGetToken());

        // Setting the stored version to 0 makes it differ from the current version 1, which forces
        // a new registration; the new id and version 1 are then stored.
        preferences.edit().putInt("appVersion", 0).commit();
        String replaced = launchAndGetToken();
        assertNotEquals(token, replaced);
        assertEquals(replaced, preferences.getString(Z2AndroidGoogleCloudMessaging.PROPERTY_REG_ID, null));
        assertEquals(1, preferences.getInt("appVersion", 0));
    }

    @Test
    public void pushMessageWithAnAlertPostsItsNotification() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        String aps = "{\"alert\":\"Your crops are ready\"}";
        // A deleted-messages type is rejected with false, even though it carries an alert.
        assertFalse(Z2AndroidPlatformSpecific.handlePushNotification(app, new Intent().putExtra("aps", aps)
                .putExtra("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED)));
        // A message with no "aps" extra still counts as handled but posts nothing, as the zero
        // count below confirms.
        assertTrue(Z2AndroidPlatformSpecific.handlePushNotification(app, new Intent().putExtra("from", "123456789012")));
        assertEquals(0, notifications.size());

        assertTrue(Z2AndroidPlatformSpecific.handlePushNotification(app, new Intent().putExtra("aps", aps)));
        Notification notification = notifications.getNotification(Z2AndroidPlatformSpecific.NOTIFICATION_ID);
        assertEquals("Your crops are ready", shadowOf(notification).getContentText().toString());
        // The notification's title is the app name, and its text is the alert string.
        assertEquals("Z2 Game", shadowOf(notification).getContentTitle().toString());
    }
}
