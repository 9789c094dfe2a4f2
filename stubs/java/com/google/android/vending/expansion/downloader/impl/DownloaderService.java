// Stand-in for the Play APK Expansion downloader library: the download service. It asks the
// licence server for the expansion files, is always refused, and tells its clients so.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's service, this stub downloads nothing and posts no notification. It only
 * records a state and reports it to clients. This class doesn't read the key, salt or alarm
 * receiver name that subclasses supply.
 */
public abstract class DownloaderService extends Service {
    /** Extra of the start intent: the PendingIntent that opens the app's activity. */
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private int mState = IDownloaderClient.STATE_IDLE;
    private final List<Messenger> mClients = new ArrayList<Messenger>();

    /** Handles DownloaderServiceMarshaller's messages on the main looper. */
    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    startDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    if (msg.replyTo != null) {
                        if (!mClients.contains(msg.replyTo)) {
                            mClients.add(msg.replyTo);
                        }
                        DownloaderClientMarshaller.CreateProxy(msg.replyTo)
                                .onDownloadStateChanged(mState);
                    }
                    break;
                default:
                    break;
            }
        }
    });

    /** The base64 public key of the publisher account, for licence checks. */
    public abstract String getPublicKey();

    /** The salt for licence checks. */
    public abstract byte[] getSALT();

    /** The class name of the receiver that restarts this service on an alarm. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startDownload();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A service that is bound without having been started begins here.
        if (mState == IDownloaderClient.STATE_IDLE) {
            startDownload();
        }
        return mServiceMessenger.getBinder();
    }

    /** Asks the licence server where the expansion files are; it always refuses. */
    private void startDownload() {
        if (!new LicenseChecker().checkAccess()) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    /** Stores the state and tells every client. */
    private void setState(int newState) {
        mState = newState;
        for (Messenger client : mClients) {
            DownloaderClientMarshaller.CreateProxy(client).onDownloadStateChanged(newState);
        }
    }
}
