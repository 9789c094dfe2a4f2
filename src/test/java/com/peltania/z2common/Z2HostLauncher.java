/*
 * Runs the game once through start, a low-memory call, leaving and returning, the back key and
 * teardown, and asserts nothing; the printed log is its output.
 */
package com.peltania.z2common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host: puts the main .obb where Google Play would, launches
 * Z2AndroidGameActivity with Robolectric, takes it through its lifecycle and prints logcat to
 * stdout, where the engine stand-in's lines show. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Z2HostLauncher {
    @Test
    public void launch() throws Exception {
        // Set before launching, so that lines logged during setup also reach stdout.
        ShadowLog.stream = System.out;
        ActivityController<Z2AndroidGameActivity> game = Z2TestHost.launchGame();
        game.get().onLowMemory();
        // Leaves and comes back in Android's order, with focus given back last.
        game.userLeaving().pause().stop().restart().resume().windowFocusChanged(true);
        game.get().onBackPressed();
        game.pause().stop().destroy();
    }
}
