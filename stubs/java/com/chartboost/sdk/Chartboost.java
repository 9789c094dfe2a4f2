// Stand-in for the Chartboost ads SDK, which can't be had here: only the members the project
// calls. No ad is ever requested or shown; each call is logged under the tag "ChartboostStandIn".
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    private static final String TAG = "ChartboostStandIn";
    private static Chartboost shared;

    public static Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    public void setImpressionsUseActivities(boolean useActivities) {
        Log.i(TAG, "setImpressionsUseActivities(" + useActivities + ")");
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        Log.i(TAG, "onCreate(" + activity.getClass().getSimpleName() + ", " + appId + ", " + appSignature
                + ", delegate " + (delegate != null ? "set" : "null") + ")");
    }

    /**
     * Only logged here; in the SDK this call starts the session that it reports to its servers.
     */
    public void startSession() {
        Log.i(TAG, "startSession()");
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart(" + activity.getClass().getSimpleName() + ")");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop(" + activity.getClass().getSimpleName() + ")");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy(" + activity.getClass().getSimpleName() + ")");
    }

    /**
     * True only while an impression is open to close; none ever is.
     */
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        return false;
    }
}
