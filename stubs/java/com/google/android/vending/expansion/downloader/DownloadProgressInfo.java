// Stand-in for the Play APK Expansion downloader library: progress of a download, carried
// in a Message as a Bundle.
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;

public class DownloadProgressInfo {
    /** Bytes in all files. */
    public long mOverallTotal;
    /** Bytes downloaded so far. */
    public long mOverallProgress;
    /** Milliseconds left. */
    public long mTimeRemaining;
    /** Bytes per millisecond. */
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining,
            float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }

    public DownloadProgressInfo(Bundle b) {
        this(b.getLong("overallTotal"), b.getLong("overallProgress"), b.getLong("timeRemaining"),
                b.getFloat("currentSpeed"));
    }

    /**
     * The library's class is Parcelable and is sent as a parcel. This stub copies its four fields
     * into a Bundle under fixed keys instead, and the Bundle constructor reads them back.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putLong("overallTotal", mOverallTotal);
        b.putLong("overallProgress", mOverallProgress);
        b.putLong("timeRemaining", mTimeRemaining);
        b.putFloat("currentSpeed", mCurrentSpeed);
        return b;
    }
}
