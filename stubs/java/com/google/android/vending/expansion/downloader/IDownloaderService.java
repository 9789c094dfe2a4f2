// Stand-in for the Play APK Expansion downloader library: the requests a client makes to
// the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Download flag: the download may use a mobile (cellular) connection. */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /** Tells the service where to send state and progress: the client's messenger. */
    void onClientUpdated(Messenger clientMessenger);
}
