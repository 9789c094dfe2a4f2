package com.peltania.z2common;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * When using an APK Expansion, need to override this class since DownloaderService must be overridden (needs to know public key, etc.)
 *
 */
public class Z2AndroidDownloaderService extends DownloaderService {
	// You must use the public key belonging to your publisher account
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    
    @Override
    public String getPublicKey() {
            // DownloaderService requires subclasses to supply the public key and salt used for
            // license checks.
            return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
            return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
            // Tells the downloader which receiver its alarms target, and that receiver restarts
            // this service.
            return Z2AndroidAlarmReceiver.class.getName();
    }    
}
