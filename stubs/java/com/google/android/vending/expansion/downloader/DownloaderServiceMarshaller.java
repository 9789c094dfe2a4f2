// Stand-in for the Play APK Expansion downloader library: sends a client's requests to the
// download service as messages.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    /** Messages from a client to the service. */
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    /** arg1 holds the flags. */
    public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    /** replyTo holds the client's messenger. */
    public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

    private DownloaderServiceMarshaller() {
    }

    /** An IDownloaderService whose calls are sent as messages to the service's messenger. */
    public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
        // Only pause, continue, flags and client update are sent. The library's interface and
        // proxy also carry abort and status requests, which this stub lacks.
        return new IDownloaderService() {
            private void send(Message msg) {
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestPauseDownload() {
                send(Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
            }

            @Override
            public void requestContinueDownload() {
                send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
            }

            @Override
            public void setDownloadFlags(int flags) {
                send(Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                msg.replyTo = clientMessenger;
                send(msg);
            }
        };
    }
}
