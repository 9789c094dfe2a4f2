/*
 * Connects Google Play Games services to native code through static methods. onCreate stores this
 * instance and a Z2AndroidGameServicesHelper in static fields that every static entry point then
 * uses. Sign-in results arrive through the GameServicesListener callbacks and are reported to
 * native code with connectionResponse. When the user started the login, a successful sign-in also
 * loads achievements. Loaded achievements are cached in achievementMap and achievementSteps and
 * passed one by one to receiveAchievement, and achievementsLoaded marks the end. The unlock and
 * progress methods rely on that cache and return early while it is empty. Most instance methods
 * forward straight to the helper.
 */
package com.peltania.z2common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.plus.PlusClient;

import java.util.HashMap;

public class Z2AndroidGameServices implements Z2AndroidGameServicesHelper.GameServicesListener {
    public static Z2AndroidGameServicesHelper gameServicesHelper;
    public static Z2AndroidGameServices gameServices;
    /**
     * Set by initiateLogin and never cleared here. onSignInSucceeded loads achievements only once
     * it is true, so a sign-in without it reports the connection but loads nothing.
     */
    public static boolean loginInitiated = false;
    private String[] mAdditionalScopes;

    // Requested clients. By default, that's just the games client.
    public int mRequestedClients = CLIENT_GAMES;

    /**
     * Bit flags combined with OR. CLIENT_ALL is 0x01 | 0x04 | 0x02 = 0x07.
     */
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_PLUS = 0x02;
    public static final int CLIENT_APPSTATE = 0x04;
    public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_APPSTATE
            | CLIENT_PLUS;

    public String mDebugTag = "GameServicesActivity";
    public boolean mDebugLog = false;

    /**
     * Depends on onCreate having created gameServicesHelper.
     */
    public static boolean isPlayerAuthenticated()
    {
        Z2Log.info("isPlayerAuthenticated");
        return gameServicesHelper.isSignedIn();
    }

    /**
     * Sets loginInitiated before starting sign-in, so the onSignInSucceeded that follows also
     * loads achievements. If the player is already signed in, no new sign-in is started.
     */
    public static void initiateLogin()
    {
        Z2Log.info("initiating Login");
        if(gameServices == null)
        {
            Z2Log.info("gameServices is NULL");
        }
        loginInitiated = true;
        if (!gameServicesHelper.isSignedIn())
        {
            gameServices.beginUserInitiatedSignIn();
        }
        Z2Log.info("done initiating Login");
    }

    /**
     * Maps achievement id to the Achievement from the last load. It is replaced by a new empty map
     * at the start of every loadAchievements call.
     */
    public static HashMap<String, Achievement> achievementMap;
    /**
     * Steps of each achievement as loaded, raised by every progress update sent since, so a
     * second update sends only the steps that the first did not.
     */
    private static HashMap<String, Integer> achievementSteps;

    /**
     * Both caches are reset before the sign-in check, so a call while signed out leaves them empty
     * and the unlock and progress methods then do nothing. Loading is asynchronous: the listener
     * fills the maps later, on the client's callback.
     */
    public static void loadAchievements()
    {
        achievementMap = new HashMap<String, Achievement>();
        achievementSteps = new HashMap<String, Integer>();
        Z2Log.info("getGamesClient().loadAchievements()");
        if(!gameServicesHelper.isSignedIn())
        {
            Z2Log.info("trying to load achievements without signing in!" );
            return;
        }
        try {
            gameServices.getGamesClient().loadAchievements(new OnAchievementsLoadedListener() {
                @Override
                public void onAchievementsLoaded(int statusCode, AchievementBuffer achievementBuffer) {
                    if (statusCode == GamesClient.STATUS_OK) {
                        int n = achievementBuffer.getCount();
                        for (int i = 0; i < n; i++) {
                            Achievement a = achievementBuffer.get(i);
                            achievementMap.put(a.getAchievementId(), a);
                            // Standard achievements are recorded with 0 steps; only incremental
                            // ones keep their current step count.
                            int steps = 0;
                            if(a.getType() == Achievement.TYPE_INCREMENTAL)
                            {
                                steps = a.getCurrentSteps();
                            }
                            achievementSteps.put(a.getAchievementId(), steps);
                            receiveAchievement(
                                    a.getAchievementId(),
                                    a.getName(),
                                    a.getDescription(),
                                    a.getState() == Achievement.STATE_UNLOCKED,
                                    a.getType() == Achievement.TYPE_INCREMENTAL,
                                    steps);
                            Z2Log.info("AchievementName : " + a.getName());
                            Z2Log.info("Achievement : " + a.getAchievementId());
                            Z2Log.info("Achievement : " + a.getDescription());
                            Z2Log.info("Achievement : " + String.valueOf(a.getState() == Achievement.STATE_UNLOCKED));
                            Z2Log.info("Achievement : " + String.valueOf(a.getType() == Achievement.TYPE_INCREMENTAL));
                            Z2Log.info("Achievement : " + String.valueOf(steps));
                        }
                    } else {
                        Z2Log.error("ERROR Loading Achievemnets: " + statusCode);
                    }
                    // Runs whether or not the status was OK, so native code always learns that
                    // loading ended. On an error status it has received no achievements.
                    achievementsLoaded();
                }
            }, false);
        }
        catch (Exception e) {
            Z2Log.stack(e);
        }
    }

    /**
     * A standard achievement is unlocked directly. An incremental one is completed by incrementing
     * the remaining steps, taken from the Achievement as loaded: for example, 10 total and 4
     * current sends an increment of 6, and 0 remaining sends nothing.
     */
    public static void unlockAchievement(String googleId)
    {
        Z2Log.info("unlockAchievement: " + googleId);

        if(achievementMap == null || achievementMap.size() ==0) {
            return;
        }

        Achievement a = achievementMap.get(googleId);
        if(a.getType() == Achievement.TYPE_STANDARD)
        {
            gameServices.getGamesClient().unlockAchievement(a.getAchievementId());
        }
        else {
            Z2Log.info("Warning: trying to unlock an incremental achievement.");
            int remainingSteps = a.getTotalSteps() - a.getCurrentSteps();
            if(remainingSteps > 0){
                gameServices.getGamesClient().incrementAchievement(googleId,remainingSteps);
            }
        }
    }

    /**
     * Progress is measured against the cached count in achievementSteps, which changes only when
     * an increment is actually sent. A standard achievement is unlocked for any amount.
     */
    public static void updateAchievementProgress(String googleId, int amount)
    {

        if(achievementMap == null || achievementMap.size() ==0) {
            return;
        }
       Z2Log.info("updateAchievementProgress: " + googleId);
       Achievement a = achievementMap.get(googleId);
       if(a.getType() == Achievement.TYPE_INCREMENTAL)
       {
           // amount is the target step count, not a delta. With 3 steps recorded at the last load,
           // an amount of 5 increments by 2, then an amount of 6 by 1, and an amount of 2 sends
           // nothing.
           int increment = amount - achievementSteps.get(googleId);
           if(increment > 0){
               gameServices.getGamesClient().incrementAchievement(googleId,increment);
               achievementSteps.put(googleId, amount);
           }
       }
       else {
           Z2Log.info("Warning: trying to increment an unlockable achievement.");
           gameServices.getGamesClient().unlockAchievement(a.getAchievementId());
       }
    }

    /**
     * Request code for the achievements UI; its result comes back to the activity's
     * onActivityResult under this code.
     */
    public static final int REQUEST_ACHIEVEMENTS	= 1001;

    public static void showFirstPartyAchievements() {
        Z2Log.info("showFirstPartyAchievements.");

        try {
            Z2Log.info("showFirstPartyAchievements.");
            // Any exception from building or starting the intent is caught below and printed, so
            // the caller never sees it.
            Z2AndroidAppInfo.getActivity().startActivityForResult(gameServices.getGamesClient().getAchievementsIntent(), REQUEST_ACHIEVEMENTS);
            Z2Log.info("showFirstPartyAchievements.");
        }
        catch (Exception ex) {
            Z2Log.info("showFirstPartyAchievements.");
            ex.printStackTrace();
        }

    }

    public Z2AndroidGameServices() {}

    /**
     * activityCreationFlags is a CLIENT_* bit mask. No extra scopes are passed, so the varargs
     * leave mAdditionalScopes as an empty array.
     */
    public Z2AndroidGameServices(int activityCreationFlags)
    {
        setRequestedClients(activityCreationFlags);
    }

    // from interface Z2AndroidGameServicesHelper.GameServicesListener
    @Override
    public void onSignInSucceeded()
    {
        Z2Log.info("onSignInSucceeded");
        connectionResponse(true);
        if(loginInitiated) {
            Z2Log.info("onSignInSucceeded");
            loadAchievements();
            Z2AndroidGooglePlusService.onConnected();
        }
    }

    // from interface Z2AndroidGameServicesHelper.GameServicesListener
    @Override
    public void onSignInFailed()
    {
        Z2Log.info("GPS Sign-in failed");
        connectionResponse(false);
        Z2AndroidGooglePlusService.onDisconnected();
    }

    /**
     * Takes effect only if called before onCreate, because onCreate hands these values to the
     * helper's setup.
     */
    public void setRequestedClients(int requestedClients, String ... additionalScopes)
    {
        mRequestedClients = requestedClients;
        mAdditionalScopes = additionalScopes;
    }

    /**
     * Must run before any static entry point, since they all read the gameServicesHelper and
     * gameServices fields set here. Calling it again replaces both.
     */
    public void onCreate(Bundle b, Activity activity)
    {
        gameServicesHelper = new Z2AndroidGameServicesHelper(activity);

        gameServices = this;
        Z2Log.info("Setting gameServices to:" + gameServices.toString());
        // Applies any debug setting made through enableDebugLog before a helper existed to receive
        // it.
        if (mDebugLog) {
            gameServicesHelper.enableDebugLog(mDebugLog, mDebugTag);
        }

        gameServicesHelper.setup(this, mRequestedClients, mAdditionalScopes);
    }

    public void onStart(Activity activity)
    {
        gameServicesHelper.onStart(activity);
    }

    public void onStop()
    {
        gameServicesHelper.onStop();
    }

    public void onActivityResult(int request, int response, Intent data)
    {
        gameServicesHelper.onActivityResult(request, response, data);
    }

    public GamesClient getGamesClient()
    {
        return gameServicesHelper.getGamesClient();
    }

    public AppStateClient getAppStateClient()
    {
        return gameServicesHelper.getAppStateClient();
    }

    public PlusClient getPlusClient()
    {
        return gameServicesHelper.getPlusClient();
    }

    public boolean isSignedIn()
    {
        return gameServicesHelper.isSignedIn();
    }

    public void beginUserInitiatedSignIn()
    {
        gameServicesHelper.beginUserInitiatedSignIn();
    }

    public void signOut()
    {
        gameServicesHelper.signOut();
    }

    public void showAlert(String title, String message)
    {
        gameServicesHelper.showAlert(title, message);
    }

    public void showAlert(String message)
    {
        gameServicesHelper.showAlert(message);
    }

    /**
     * Saves the settings for onCreate to apply later, and also applies them now if a helper
     * already exists.
     */
    public void enableDebugLog(boolean enabled, String tag)
    {
        mDebugLog = enabled;
        mDebugTag = tag;
        if (gameServicesHelper != null)
            gameServicesHelper.enableDebugLog(enabled, tag);
    }

    public String getInvitationId()
    {
        return gameServicesHelper.getInvitationId();
    }

    public void reconnectClients(int whichClients)
    {
        gameServicesHelper.reconnectClients(whichClients);
    }

    public String getScopes()
    {
        return gameServicesHelper.getScopes();
    }

    public String[] getScopesArray()
    {
        return gameServicesHelper.getScopesArray();
    }

    public boolean hasSignInError()
    {
        return gameServicesHelper.hasSignInError();
    }

    public Z2AndroidGameServicesHelper.SignInFailureReason getSignInError()
    {
        return gameServicesHelper.getSignInError();
    }

    static private native void achievementsLoaded();

    static private native void connectionResponse(boolean signedIn);

    static private native void receiveAchievement(String id, String name, String description,
                                                  boolean isUnlocked, boolean isIncremental,
                                                  int currentSteps);

}
