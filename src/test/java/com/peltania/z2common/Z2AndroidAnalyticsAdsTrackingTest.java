/*
 * Checks three SDK wrappers by the call lists their recording classes log under fixed tags in
 * Z2TestHost. The checks cover the ad session started from plist ids and following the activity,
 * the analytics values as they reach the agent, and the tracker's settings before and after it
 * starts. Each test clears the logs after launch, so it asserts only its own calls.
 */
package com.peltania.z2common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidAnalyticsAdsTrackingTest {

    @Test
    public void adsSessionTakesThePlistIdsFollowsTheActivityAndLetsBackThrough() throws Exception {
        // Launching the game starts the ad session, so the first assertion sees the calls from
        // onCreate and onStart in that order.
        ActivityController<Z2AndroidGameActivity> game = Z2TestHost.launchGame();
        Z2AndroidGameActivity activity = game.get();
        assertEquals(Arrays.asList("setImpressionsUseActivities(true)",
                "onCreate(Z2AndroidGameActivity, z2-chartboost-app-id, z2-chartboost-app-signature, delegate set)",
                "startSession()", "onStart(Z2AndroidGameActivity)"), Z2TestHost.logs("ChartboostStandIn"));

        // Replaces the extracted plist with an empty dict. The loader keeps files that already
        // exist, so startSession reads this file and finds no ids, which makes the logged ids
        // null.
        File plist = new File(Z2AndroidAppInfo.getExtractedBundleAssetDirectory(), "MainBundleInfo.plist");
        FileWriter writer = new FileWriter(plist);
        writer.write("<plist version=\"1.0\"><dict></dict></plist>");
        writer.close();
        Z2TestHost.clearLogs();
        Z2AndroidChartboost.startSession(activity);
        // Deleting the file lets the next extraction copy the packaged plist again.
        plist.delete();
        assertTrue(Z2TestHost.logs("ChartboostStandIn").contains("onCreate(Z2AndroidGameActivity, null, null, delegate set)"));

        Z2TestHost.clearLogs();
        // The back press must reach both the ad session and the engine's processBackPressed, and
        // the session must log onStop and onDestroy as the activity closes.
        activity.onBackPressed();
        game.pause().stop().destroy();
        assertEquals(Arrays.asList("onBackPressed()", "onStop(Z2AndroidGameActivity)", "onDestroy(Z2AndroidGameActivity)"),
                Z2TestHost.logs("ChartboostStandIn"));
        assertTrue(Z2TestHost.engineCalls().contains("processBackPressed()"));
    }

    @Test
    public void analyticsCallsReachTheAgentWithTheirValues() throws Exception {
        // Clears a key that an earlier test may have left in the static field, so the first
        // startSession here runs with no key.
        ReflectionHelpers.setStaticField(Z2AndroidFlurry.class, "_apiKey", null);
        ActivityController<Z2AndroidGameActivity> game = Z2TestHost.launchGame();
        Z2TestHost.clearLogs();
        // Without a key this call logs nothing; the expected list starts at key1. The later
        // no-argument call reuses key1.
        Z2AndroidFlurry.startSession();
        Z2AndroidFlurry.startSession("key1");
        Z2AndroidFlurry.startSession();
        // There are three values for two keys; "extra" is dropped, so the event carries only
        // level=3 and score=120.
        Z2AndroidFlurry.logEvent("won", new String[] {"level", "score"}, new String[] {"3", "120", "extra"});
        Z2AndroidFlurry.logEvent("timed", new String[] {"level"}, new String[] {"4"}, true);
        // The expected onError text shows the last two arguments joined into "ErrReason".
        Z2AndroidFlurry.logError("e1", "msg", "Err", "Reason");
        Z2AndroidFlurry.setGender("M");
        // Upper-case "M" is expected to map to 1 and lower-case "m" to 0.
        Z2AndroidFlurry.setGender("m");
        // Seconds become milliseconds: 30 gives 30000.
        Z2AndroidFlurry.setSessionContinueSeconds(30);
        assertEquals("1", Z2AndroidFlurry.flurryGetAgentVersion());
        game.pause().stop();
        assertEquals(Arrays.asList("onStartSession(key1)", "onStartSession(key1)", "logEvent(won, {score=120, level=3})",
                "logEvent(timed, {level=4}, true)", "onError(e1, msg, ErrReason)", "setGender(1)", "setGender(0)",
                "setContinueSessionMillis(30000)", "onEndSession()"), Z2TestHost.logs("FlurryStandIn"));
    }

    @Test
    public void trackerAppliesEarlierSettingsRefusesASecondStartAndTracksOnlyOnceStarted() throws Exception {
        // Clears the tracker an earlier test may have created, so startTracker below really
        // creates one.
        ReflectionHelpers.setStaticField(Z2AndroidMobileAppTracker.class, "mobileAppTracker", null);
        Z2TestHost.launchGame();
        Z2TestHost.clearLogs();
        // Calls made before startTracker leave no log line.
        Z2AndroidMobileAppTracker.trackInstall();
        Z2AndroidMobileAppTracker.trackPurchase(1.5);
        // The settings made before the start appear right after the MobileAppTracker line, except
        // setAllowDuplicates(false), which is not in the expected list.
        Z2AndroidMobileAppTracker.setDebugMode(true);
        Z2AndroidMobileAppTracker.setAllowDuplicates(false);
        Z2AndroidMobileAppTracker.setUserId("u1");
        Z2AndroidMobileAppTracker.startTracker("adv", "conv");
        Z2AndroidMobileAppTracker.setAllowDuplicates(true);
        // A second start is refused: no MobileAppTracker(adv2, conv2) line follows, and tracking
        // still uses the first tracker.
        Z2AndroidMobileAppTracker.startTracker("adv2", "conv2");
        Z2AndroidMobileAppTracker.trackInstall();
        // The purchase is logged as a "purchase" action in USD.
        Z2AndroidMobileAppTracker.trackPurchase(4.99);
        assertEquals(Arrays.asList("MobileAppTracker(adv, conv)", "setDebugMode(true)", "setUserId(u1)",
                "setAllowDuplicates(true)", "trackInstall()", "trackAction(purchase, 4.99, USD)"),
                Z2TestHost.logs("MobileAppTrackerStandIn"));
    }
}
