/*
 * Checks how the game view turns Android touch events into processTouchEvent calls, one per
 * pointer per sample, with historical batch samples before the current one. Each call carries the
 * pointer id, the action code, x and y truncated to ints, and the milliseconds between the sample
 * time and the current uptime. It also checks that the back key goes to the engine unless a
 * cutscene is set up, in which case it skips the video.
 */
package com.peltania.z2common;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidTouchHandlerTest {

    /**
     * Builds a two-pointer event with ids 4 and 5 at (1.5, 2.5) and (101.5, 102.5). The pointer
     * index bits are set to 1, so the action applies to the second pointer, and the event time is
     * 7 ms before now.
     */
    private static MotionEvent twoPointers(int action, long now) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int p = 0; p < 2; p++) {
            properties[p].id = p + 4;
            coords[p].x = 100 * p + 1.5f;
            coords[p].y = 100 * p + 2.5f;
        }
        return MotionEvent.obtain(now, now - 7, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static List<String> callsAfter(View view, MotionEvent event) {
        Z2TestHost.clearLogs();
        // Dispatch must report the event as consumed, even for the unknown type below.
        assertTrue(view.dispatchTouchEvent(event));
        return Z2TestHost.engineCalls();
    }

    @Test
    public void touchesReachTheEnginePerPointerPerSampleHistoryFirst() throws Exception {
        Z2AndroidGameActivity activity = Z2TestHost.launchGame().get();
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();

        // A DOWN at (10.9, 20.2) taken 50 ms ago becomes action 0 at (10, 20) with 50; coordinates
        // are truncated, not rounded.
        assertEquals(Arrays.asList("processTouchEvent(0, 0, 10, 20, 50)"),
                callsAfter(view, MotionEvent.obtain(now - 60, now - 50, MotionEvent.ACTION_DOWN, 10.9f, 20.2f, 0)));
        MotionEvent move = MotionEvent.obtain(now - 60, now - 30, MotionEvent.ACTION_MOVE, 11.5f, 21.5f, 0);
        // Two batched samples are added after the first position, so one MOVE carries three
        // samples with ages 30, 20 and 10.
        move.addBatch(now - 20, 12.5f, 22.5f, 1, 1, 0);
        move.addBatch(now - 10, 13.5f, 23.5f, 1, 1, 0);
        // Samples are sent oldest first, each with its own position and age.
        assertEquals(Arrays.asList("processTouchEvent(0, 1, 11, 21, 30)", "processTouchEvent(0, 1, 12, 22, 20)",
                "processTouchEvent(0, 1, 13, 23, 10)"), callsAfter(view, move));
        assertEquals(Arrays.asList("processTouchEvent(0, 2, 13, 23, 0)"),
                callsAfter(view, MotionEvent.obtain(now - 60, now, MotionEvent.ACTION_UP, 13.5f, 23.5f, 0)));
        // CANCEL is code 3.
        assertEquals(Arrays.asList("processTouchEvent(0, 3, 0, 0, 0)"),
                callsAfter(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0)));
        // For POINTER_DOWN, only the indexed pointer (id 5) gets code 0; the other pointer is
        // reported as moving (code 1).
        assertEquals(Arrays.asList("processTouchEvent(4, 1, 1, 2, 7)", "processTouchEvent(5, 0, 101, 102, 7)"),
                callsAfter(view, twoPointers(MotionEvent.ACTION_POINTER_DOWN, now)));
        // For POINTER_UP, the indexed pointer gets code 2, and the other pointer again gets the
        // move code.
        assertEquals(Arrays.asList("processTouchEvent(4, 1, 1, 2, 7)", "processTouchEvent(5, 2, 101, 102, 7)"),
                callsAfter(view, twoPointers(MotionEvent.ACTION_POINTER_UP, now)));

        // An action the handler does not map reaches the engine as nothing at all, and an "Unknown
        // event type" line is logged instead.
        assertTrue(callsAfter(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0)).isEmpty());
        assertTrue(Z2TestHost.logs("Z2GameLog").get(0).startsWith("Unknown event type"));
    }

    @Test
    public void backReachesTheEngineOrSkipsTheCutscene() throws Exception {
        Z2AndroidGameActivity activity = Z2TestHost.launchGame().get();
        Z2TestHost.clearLogs();
        // With no cutscene, back goes to the engine as processBackPressed().
        activity.onBackPressed();
        assertEquals(Arrays.asList("processBackPressed()"), Z2TestHost.engineCalls());

        // Once a cutscene has been set up, back must skip the video instead.
        Z2AndroidMediaPlayer.initVideoViewWithUrl("http://example.com/cutscene.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        Z2TestHost.clearLogs();
        activity.onBackPressed();
        Z2AndroidMediaPlayer.stopVideoView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("skipVideo()"), Z2TestHost.engineCalls());
    }
}
