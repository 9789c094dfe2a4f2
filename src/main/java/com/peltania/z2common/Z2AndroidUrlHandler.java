/*
 * Lets native code ask whether any installed activity can handle a URL with an ACTION_VIEW intent,
 * and open it, swallowing failures so neither call throws.
 */
package com.peltania.z2common;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Z2AndroidUrlHandler {

	public static boolean canOpenURLString(String urlString) {

        boolean canOpen = false;

        try {
            PackageManager pm = Z2AndroidAppInfo.getContext().getPackageManager();

            Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(urlString));
            ComponentName cn = intent.resolveActivity(pm);

            // A null component means no activity handles the intent; any exception also leaves the
            // result false.
            if (cn != null) {
                canOpen = true;
            }

        } catch(Exception e) {
        }

        return canOpen;
	}
	
	public static void openUrlString(String urlString)
	{
        Z2Log.info("openUrlString: " + urlString);

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            // NEW_TASK is needed because the activity is started from a context that need not be
            // an Activity.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Z2AndroidAppInfo.getContext().startActivity(browserIntent);

        } catch(Exception e) {
            //  No application can handle this request.
        }
	}
}
