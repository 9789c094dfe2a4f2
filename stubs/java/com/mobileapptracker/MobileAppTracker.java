// Stand-in for the MobileAppTracker install and purchase tracking SDK, which can't be had here:
// only the members the project calls. Nothing is sent anywhere; each call is logged under the tag
// "MobileAppTrackerStandIn".
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTrackerStandIn";

    public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        Log.i(TAG, "MobileAppTracker(" + advertiserId + ", " + conversionKey + ")");
    }

    public void setAllowDuplicates(boolean allow) {
        Log.i(TAG, "setAllowDuplicates(" + allow + ")");
    }

    public void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode(" + debug + ")");
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId(" + userId + ")");
    }

    public void trackInstall() {
        Log.i(TAG, "trackInstall()");
    }

    public void trackAction(String event, double revenue, String currency) {
        Log.i(TAG, "trackAction(" + event + ", " + revenue + ", " + currency + ")");
    }
}
