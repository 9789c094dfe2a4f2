/*
 * Checks the order of engine calls at launch and at every later lifecycle step of
 * Z2AndroidGameActivity, using a helper that drops the expected failed sign-in calls and clears
 * the log after each read.
 */
package com.peltania.z2common;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidGameActivityTest {

    /**
     * The engine calls logged since the last clear, less the failed sign-in's (no Google account
     * here; Z2AndroidGameServicesTest covers it).
     */
    private static List<String> lifecycleCalls() {
        // removeAll drops every occurrence of both sign-in calls, wherever they fall. Clearing
        // afterwards makes each later call return only the steps taken since the one before.
        List<String> calls = Z2TestHost.engineCalls();
        calls.removeAll(Arrays.asList("connectionResponse(false)", "nativeIsDisconnected()"));
        Z2TestHost.clearLogs();
        return calls;
    }

    @Test
    public void launchGivesTheEngineItsParamsThenTheGameViewAndEveryLifecycleStep() throws Exception {
        ActivityController<Z2AndroidGameActivity> game = Z2TestHost.launchGame();
        Z2AndroidGameActivity activity = game.get();

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Z2AndroidGameView);
        List<String> launch = lifecycleCalls();
        String extracted = Z2AndroidAppInfo.getExtractedBundleAssetDirectory().getAbsolutePath();
        // Version code 1 and language en must come first, with the dpi right after them.
        assertEquals(Arrays.asList("receiveVersionCode(1)", "receiveLanguageCode(en)"), launch.subList(0, 2));
        assertTrue(launch.get(2).startsWith("receiveDpi("));
        assertTrue(launch.contains("setExtractedBundleAssetPath(" + extracted + ")"));
        // The extraction path ends in the version code, so a new version code extracts into a
        // fresh folder.
        assertTrue(extracted.endsWith("/com.peltania.z2common/extract/1"));
        assertTrue(launch.contains("passIdentifierInfo(packageName, com.peltania.z2common)"));
        // The package name must reach the engine before initGNUStep.
        assertTrue(launch.indexOf("passIdentifierInfo(packageName, com.peltania.z2common)") < launch.indexOf("initGNUStep()"));
        assertEquals(Arrays.asList("initGNUStep()", "applicationWillEnterForeground()", "applicationDidBecomeActive()", "alcResume()"),
                launch.subList(launch.indexOf("initGNUStep()"), launch.size()));

        game.pause().stop();
        // Pausing and stopping give five calls, with onUserLeaveHintNative sent at both steps.
        assertEquals(Arrays.asList("onUserLeaveHintNative()", "alcSuspend()", "applicationWillResignActive()",
                "onUserLeaveHintNative()", "applicationDidEnterBackground()"), lifecycleCalls());
        game.restart().resume().windowFocusChanged(true).userLeaving();
        activity.onBackPressed();
        activity.onLowMemory();
        assertEquals(Arrays.asList("applicationWillEnterForeground()", "applicationDidBecomeActive()", "alcResume()",
                "onUserLeaveHintNative()", "processBackPressed()", "didReceiveMemoryWarning()"), lifecycleCalls());
        game.pause().stop().destroy();
        // The pause and stop give the same five calls as before, at indexes 0 to 4, so the
        // termination call is the sixth, at index 5.
        assertEquals("applicationWillTerminate()", lifecycleCalls().get(5));
    }
}
