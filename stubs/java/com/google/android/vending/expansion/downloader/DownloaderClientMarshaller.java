// Stand-in for the Play APK Expansion downloader library: starts the download service when
// the main expansion file is missing, and carries messages between the service and a client.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

public class DownloaderClientMarshaller {
    /** The main expansion file is in place; the service was not started. */
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    /** The service was started; it checks the licence before it can download. */
    public static final int LVL_CHECK_REQUIRED = 1;

    /** Messages from the service to a client. */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;
    public static final int MSG_ONSERVICECONNECTED = 12;

    public static final String PARAM_NEW_STATE = "newState";
    public static final String PARAM_PROGRESS = "progress";
    public static final String PARAM_MESSENGER = "messenger";

    private DownloaderClientMarshaller() {
    }

    /**
     * NO_DOWNLOAD_REQUIRED when the main expansion file for the app's version code is at its
     * save path; otherwise starts serviceClass (with notificationClient, if not null, as the
     * extra DownloaderService.EXTRA_PENDING_INTENT) and answers LVL_CHECK_REQUIRED.
     */
    public static int startDownloadServiceIfRequired(Context context,
            PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
        // This stub only checks that the main file exists at its save path. It looks at neither
        // the file's size nor a patch file. It never answers the library's third result,
        // DOWNLOAD_REQUIRED: a missing file always starts the service and gives
        // LVL_CHECK_REQUIRED.
        int versionCode = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionCode;
        String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
        if (new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent service = new Intent(context, serviceClass);
        if (notificationClient != null) {
            service.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
        }
        context.startService(service);
        return LVL_CHECK_REQUIRED;
    }

    /**
     * As above, for an intent (such as an alarm's) that may carry the pending intent as the
     * extra DownloaderService.EXTRA_PENDING_INTENT.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        PendingIntent pendingIntent = notificationClient == null ? null
                : (PendingIntent) notificationClient.getParcelableExtra(
                        DownloaderService.EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
    }

    /** An IDownloaderClient whose calls are sent as messages to a client's messenger. */
    public static IDownloaderClient CreateProxy(final Messenger clientMessenger) {
        return new IDownloaderClient() {
            private void send(int what, Bundle data) {
                Message msg = Message.obtain(null, what);
                msg.setData(data);
                try {
                    clientMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceConnected(Messenger m) {
                Bundle data = new Bundle();
                data.putParcelable(PARAM_MESSENGER, m);
                send(MSG_ONSERVICECONNECTED, data);
            }

            @Override
            public void onDownloadStateChanged(int newState) {
                Bundle data = new Bundle();
                data.putInt(PARAM_NEW_STATE, newState);
                send(MSG_ONDOWNLOADSTATE_CHANGED, data);
            }

            @Override
            public void onDownloadProgress(DownloadProgressInfo progress) {
                Bundle data = new Bundle();
                data.putBundle(PARAM_PROGRESS, progress.toBundle());
                send(MSG_ONDOWNLOADPROGRESS, data);
            }
        };
    }

    /**
     * An IStub for client: connect binds serviceClass, and the service's messages to the
     * stub's messenger are handed to client on the main looper.
     */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private boolean mBound;

            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    switch (msg.what) {
                        case MSG_ONDOWNLOADSTATE_CHANGED:
                            client.onDownloadStateChanged(data.getInt(PARAM_NEW_STATE));
                            break;
                        case MSG_ONDOWNLOADPROGRESS:
                            client.onDownloadProgress(
                                    new DownloadProgressInfo(data.getBundle(PARAM_PROGRESS)));
                            break;
                        case MSG_ONSERVICECONNECTED:
                            client.onServiceConnected(
                                    (Messenger) data.getParcelable(PARAM_MESSENGER));
                            break;
                        default:
                            break;
                    }
                }
            });

            private final ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public void connect(Context c) {
                if (!mBound) {
                    mBound = c.bindService(new Intent(c, serviceClass), mConnection,
                            Context.BIND_AUTO_CREATE);
                }
            }

            @Override
            public void disconnect(Context c) {
                if (mBound) {
                    c.unbindService(mConnection);
                    mBound = false;
                }
            }

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }
        };
    }
}
