/*
 * Receives the downloader's alarm broadcast and passes the context and intent to the expansion
 * library. The library starts Z2AndroidDownloaderService only if a download is still needed. A
 * package-name lookup failure is printed as a stack trace instead of propagating.
 */
package com.peltania.z2common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Alarm receiver for the APK Expansion downloader; starts Z2AndroidDownloaderService when required.
 *
 */
public class Z2AndroidAlarmReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        try {
            Z2Log.info("Z2AndroidDownloaderService onReceive");
            
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, Z2AndroidDownloaderService.class);
            
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
}

}
