package com.peltania.z2common;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Provides the Java interface to the Flurry analytics client SDK.
 * 
 * Events, errors, and page views can be tracked as well as
 * user id, age and gender.
 * 
 */
public class Z2AndroidFlurry {
    /**
     * API key for Flurry
     */
	private static String _apiKey = null;
    
    /**
     * Set your own app version
     * 
     * @param version
     *            Your app version
     */
    public static void setAppVersion(String version) {
        FlurryAgent.setVersionName(version);
    }

    
    public static String flurryGetAgentVersion() {
    	int agentVersion = FlurryAgent.getAgentVersion();
    	return Integer.toString(agentVersion);
    }
    
    /**
     * Set this to true if your want to view the error message in your android
     * logcat during development
     * 
     * @param enabled
     *            Enable or disable the showing of error logs in debug mode
     */
    public static void setShowErrorInLogEnabled(boolean enabled) {
        FlurryAgent.setLogEvents(enabled);
    }

    /**
     * Set this to true if your want to view the tracking information
     * 
     * @param enabled
     */
    public static void setDebugLogEnabled(boolean enabled) {
        FlurryAgent.setLogEnabled(enabled);
    }

    /**
     * Set the session continue seconds
     * 
     * @param continueSessionSeconds
     *            The session timeout value
     */
    public static void setSessionContinueSeconds(int continueSessionSeconds) {
        // Converts seconds to milliseconds: 30 becomes 30000. The int product overflows above
        // 2,147,483 seconds.
        FlurryAgent.setContinueSessionMillis(continueSessionSeconds * 1000);
    }

    /**
     * Set this to true if your app make use of secure communication (SSL)
     * 
     * @param enabled
     */
    public static void setSecureTransportEnabled(boolean enabled) {
        FlurryAgent.setUseHttps(enabled);
    }

    /**
     * On start session
     * 
     * @param apiKey
     *            The FlurryAgent client API KEY
     */
    public static void startSession(String apiKey) {
        // Keeps the key so startSession() can restart a session later.
        _apiKey = apiKey;
        FlurryAgent.onStartSession(Z2AndroidAppInfo.getContext(), apiKey);
    }
    
    /**
     * On start session, using the last API key passed to startSession(String)
     */
    public static void startSession() {
    	// Does nothing until startSession(String) has stored a key.
    	if (_apiKey != null) {
    		FlurryAgent.onStartSession(Z2AndroidAppInfo.getContext(), _apiKey);
    	}
    }
    
    /**
     * On end session
     */
    public static void endSession() {
        FlurryAgent.onEndSession(Z2AndroidAppInfo.getContext());
    }

    /**
     * Log an event which requires minimum params
     * 
     * @param eventId
     *            Event description for the event which is logged.
     */
    public static void logEvent(String eventId) {
        FlurryAgent.logEvent(eventId);
    }
    
    /**
     * Log an event which requires minimum params
     * 
     * @param eventId
     *            Event description for the event which is logged.
     * @param timed
     *            Boolean flag to indicate if this event needs to be timed with each start and end call
     */
    public static void logEvent(String eventId, boolean timed) {
        FlurryAgent.logEvent(eventId, timed);
    }

    /**
     * Log an event with parameter map and the param array must be paired (i.e
     * key then value), otherwise exception will be thrown
     * 
     * @param eventId
     *            Event description for the event which is logged
     * @param paramKey
     *            Event params (key and value)
     * @param paramValue
     *            Event params (key and value)
     */
    public static void logEvent(String eventId, String[] paramKey,
            String[] paramValue) {
        // Keys and values are paired by index. paramValue must be at least as long as paramKey.
        // Extra values are ignored, and for duplicate keys the last value wins.
        HashMap<String, String> param = new HashMap<String, String>();
        for (int i = 0; i < paramKey.length; ++i) {
                param.put(paramKey[i], paramValue[i]);
        }
        FlurryAgent.logEvent(eventId, param);
    }

    /**
     * Log en event with parameter map and the param array must be paired (i.e
     * key then value), otherwise exception will be thrown
     * 
     * @param eventId
     *            Event description for the event which is logged
     * @param paramKey
     *            Event params (key and value)
     * @param paramValue
     *            Event params (key and value)
     * @param timed
     *            Boolean flag to indicate if this event needs to be timed with each start and end call
     */
    public static void logEvent(String eventId, String[] paramKey,
            String[] paramValue, boolean timed) {
        HashMap<String, String> param = new HashMap<String, String>();
        for (int i = 0; i < paramKey.length; ++i) {
                param.put(paramKey[i], paramValue[i]);
        }
        FlurryAgent.logEvent(eventId, param, timed);
    }
    
    /**
     * Log Error 
     * 
     * @param errorId
     *            Error ID of the error
     */
    public static void logError(String errorId, String message, String error, String exceptionReason) {
        // Joined with no separator, so "Err" and "Reason" become "ErrReason". A null part appears
        // as "null".
        FlurryAgent.onError(errorId, message, error + exceptionReason);
    }
    
    public static void logError(String errorID, String message, String description) {
    	FlurryAgent.onError(errorID, message, description);
    }

    /**
     * Log page view
     */
    public static void logPageView() {
        FlurryAgent.onPageView();
    }

    /**
     * Set user id
     * 
     * @param userId
     *            The user id
     */
    public static void setUserID(String userId) {
        FlurryAgent.setUserId(userId);
    }

    /**
     * Set user age
     * 
     * @param age
     *            The user's age
     */
    public static void setAge(int age) {
	   FlurryAgent.setAge(age);
    }

    /**
     * Set user gender ("M" is male, anything else female)
     * 
     * @param gender
     *            The user's gender
     */
    public static void setGender(String gender) {
    	// Only an exact, case-sensitive "M" maps to 1. "m", "F" and "" all map to 0, and a null
    	// gender throws.
    	byte genderByte = gender.equals("M") ? (byte) 1 : (byte) 0;
        FlurryAgent.setGender(genderByte);
    }
}
