// Stand-in for the Flurry analytics SDK, which can't be had here: only the members the project
// calls. Nothing is sent anywhere; each call is logged under the tag "FlurryStandIn".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryStandIn";

    /** The stand-in's own version number. */
    private static final int AGENT_VERSION = 1;

    private static void log(String call) {
        Log.i(TAG, call);
    }

    public static int getAgentVersion() {
        return AGENT_VERSION;
    }

    public static void setVersionName(String version) {
        log("setVersionName(" + version + ")");
    }

    public static void setLogEvents(boolean enabled) {
        log("setLogEvents(" + enabled + ")");
    }

    public static void setLogEnabled(boolean enabled) {
        log("setLogEnabled(" + enabled + ")");
    }

    public static void setContinueSessionMillis(long millis) {
        log("setContinueSessionMillis(" + millis + ")");
    }

    public static void setUseHttps(boolean useHttps) {
        log("setUseHttps(" + useHttps + ")");
    }

    public static void onStartSession(Context context, String apiKey) {
        // The context is ignored and no session opens. In the SDK this call opens or continues the
        // session that events are recorded into until onEndSession.
        log("onStartSession(" + apiKey + ")");
    }

    public static void onEndSession(Context context) {
        log("onEndSession()");
    }

    public static void logEvent(String eventId) {
        log("logEvent(" + eventId + ")");
    }

    public static void logEvent(String eventId, boolean timed) {
        log("logEvent(" + eventId + ", " + timed + ")");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        log("logEvent(" + eventId + ", " + parameters + ")");
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        log("logEvent(" + eventId + ", " + parameters + ", " + timed + ")");
    }

    public static void onError(String errorId, String message, String errorClass) {
        log("onError(" + errorId + ", " + message + ", " + errorClass + ")");
    }

    public static void onPageView() {
        log("onPageView()");
    }

    public static void setUserId(String userId) {
        log("setUserId(" + userId + ")");
    }

    public static void setAge(int age) {
        log("setAge(" + age + ")");
    }

    public static void setGender(byte gender) {
        log("setGender(" + gender + ")");
    }
}
