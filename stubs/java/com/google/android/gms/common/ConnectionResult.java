// Stand-in for Google Play services (common): the outcome of a connection attempt, with an
// optional resolution the user can go through.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;
    private final Intent mResolution;

    /** resolution is the screen that can fix the error, or null when there is none. */
    public ConnectionResult(int errorCode, Intent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /** Starts the resolution screen; its answer comes back to activity.onActivityResult. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        // The library starts a PendingIntent, and only when hasResolution() is true; this stub
        // starts the Intent without checking.
        activity.startActivityForResult(mResolution, requestCode);
    }
}
