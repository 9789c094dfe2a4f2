/*
 * Drives the expansion-file flow under Robolectric. Without a main OBB, the activity shows the
 * download screen fed by messages from a bound downloader service and withholds the engine start.
 * With OBB files, the game starts and assets resolve patch first. The alarm receiver starts the
 * service only while the main OBB is missing.
 */
package com.peltania.z2common;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidExpansionDownloadTest {
    /**
     * The status the download screen is expected to show in this environment.
     */
    private static final String UNLICENSED = "Download failed because you may not have purchased this app";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the main-looper messages queued so far, such as client messages and posted view
     * updates.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Z2AndroidGameActivity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static View view(Z2AndroidGameActivity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /**
     * Takes the next started service intent off the queue and gives its class name, or null when
     * none was started.
     */
    private String startedService() {
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void launchWithoutObbShowsTheDownloadScreenFedByTheServiceAndSkipsTheGame() throws Exception {
        // Binding the created service's binder lets the activity's bindService reach a real
        // service object during the test.
        Z2AndroidDownloaderService service = Robolectric.buildService(Z2AndroidDownloaderService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Z2AndroidDownloaderService.class), service.onBind(null));
        ActivityController<Z2AndroidGameActivity> game = Z2TestHost.launch();
        Z2AndroidGameActivity activity = game.get();
        // The idle lets the service's first messages reach the screen before the checks.
        idle();
        Z2AndroidPlatformSpecific platform = activity.getPlatformSpecific();

        assertEquals(Z2AndroidDownloaderService.class.getName(), startedService());
        assertEquals(UNLICENSED, text(activity, "statusText"));
        assertEquals(View.GONE, view(activity, "downloaderDashboard").getVisibility());
        // A click shows "Pause" at once; after the service's answer is processed, the button shows
        // "Resume" again and the status is unchanged.
        assertEquals("Resume", text(activity, "pauseButton"));
        view(activity, "pauseButton").performClick();
        assertEquals("Pause", text(activity, "pauseButton"));
        idle();
        assertEquals("Resume", text(activity, "pauseButton"));
        assertEquals(UNLICENSED, text(activity, "statusText"));

        view(activity, "wifiSettingsButton").performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A proxy over the activity's client messenger sends the same messages the service would.
        IDownloaderClient serviceSide = DownloaderClientMarshaller.CreateProxy(platform.mDownloaderClientStub.getMessenger());
        // 300000000 bytes / 1048576 = 286.10MB total, half of that is 143.05MB and 50%, a speed of
        // 100 gives 100 × 1000 / 1024 = 97.66 KB/s, and 65000 ms is 1:05 remaining.
        serviceSide.onDownloadProgress(new DownloadProgressInfo(300000000L, 150000000L, 65000L, 100f));
        idle();
        assertEquals("143.05MB / 286.10MB", text(activity, "progressAsFraction"));
        assertEquals("50%", text(activity, "progressAsPercentage"));
        assertEquals("97.66 KB/s", text(activity, "progressAverageSpeed"));
        assertEquals("Time remaining: 1:05", text(activity, "progressTimeRemaining"));

        // Cycling the activity while downloading must not start the engine: none of the init,
        // application, alc or leave-hint calls may appear.
        game.pause().stop().restart().start().resume();
        assertFalse(platform.platformInitializationComplete());
        for (String call : Z2TestHost.engineCalls()) {
            assertFalse(call, call.matches("initGNUStep\\(\\)|application.*|alc.*|onUserLeaveHintNative.*"));
        }

        // On completion the activity finishes and starts itself again with the same intent.
        serviceSide.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void alarmStartsTheDownloadServiceOnlyWhileTheMainObbIsMissing() throws Exception {
        Intent alarm = new Intent(app, Z2AndroidAlarmReceiver.class);
        new Z2AndroidAlarmReceiver().onReceive(app, alarm);
        assertEquals(Z2AndroidDownloaderService.class.getName(), startedService());
        // Once the main OBB exists, the same alarm starts no service.
        Z2TestHost.putObb(true);
        new Z2AndroidAlarmReceiver().onReceive(app, alarm);
        assertNull(startedService());
    }

    @Test
    public void launchWithObbStartsTheGameAndReadsAssetsPatchFirst() throws Exception {
        // Main holds a.txt and b.txt, and the patch holds b.txt, so b must come from the patch and
        // a from the main file.
        Z2TestHost.putObb(true, "a.txt", "main a", "b.txt", "main b");
        Z2TestHost.putObb(false, "b.txt", "patch b");
        Z2AndroidGameActivity activity = Z2TestHost.launch().get();
        Z2AndroidPlatformSpecific platform = activity.getPlatformSpecific();

        assertNull(startedService());
        assertTrue(platform.platformInitializationComplete());
        assertTrue(Z2TestHost.engineCalls().contains("initGNUStep()"));
        assertEquals("main a", read(platform.openAsset("a.txt")));
        assertEquals("patch b", read(platform.openAsset("b.txt")));
        // A name that is in neither OBB gives null rather than an exception.
        assertNull(platform.openAsset("c.txt"));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads byte by byte until read returns -1, then decodes the bytes as UTF-8.
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }
}
