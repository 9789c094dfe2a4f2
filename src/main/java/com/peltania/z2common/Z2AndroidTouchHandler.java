package com.peltania.z2common;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Forwards Android touch events to the native engine, one call per pointer per sample.
 */
public class Z2AndroidTouchHandler {

    public static boolean onTouchEvent(MotionEvent ev) {

        //
        //  Parse out the motion touch event so it can be passed into the native game engine
        //
        int history_size = ev.getHistorySize();
        int pointer_count = ev.getPointerCount();
        int action = ev.getActionMasked();
        int finalAction = -1;

        // Codes sent to native: 0 down, 1 move, 2 up, 3 cancel. Pointer down and up share the
        // codes of the primary ones but apply only to the pointer at the action index; the other
        // pointers in the event are reported as moves.
        int changedIndex = -1;
        if ((action == MotionEvent.ACTION_POINTER_DOWN) || (action == MotionEvent.ACTION_POINTER_UP)) {
            changedIndex = ev.getActionIndex();
        }
        if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_POINTER_DOWN)) {
            finalAction = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            finalAction = 1;
        } else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP)) {
            finalAction = 2;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            finalAction = 3;
        }

        if (finalAction != -1) {
            //  Get current clock time, on the same time base as the event times
            long curTime = SystemClock.uptimeMillis();
            //  First send all historical events
            for (int i = 0; i < history_size; i++) {
                // Batched historical samples go out before the current one, so native receives
                // them in time order.
                for (int p = 0; p < pointer_count; p++) {
                    //  Grab historical variants
                    long cur_sample_time = ev.getHistoricalEventTime(i);
                    // Both times use the uptimeMillis base, so this is the sample's age in ms.
                    int event_delay_in_ms = (int) (curTime - cur_sample_time);
                    int x_result = (int) Math.floor(ev.getHistoricalX(p, i));
                    int y_result = (int) Math.floor(ev.getHistoricalY(p, i));
                    processTouchEvent(ev.getPointerId(p), finalAction, x_result, y_result, event_delay_in_ms);
                }
            }
            //  Send the current event
            for (int p = 0; p < pointer_count; p++) {
                long cur_sample_time = ev.getEventTime();
                int event_delay_in_ms = (int) (curTime - cur_sample_time);
                int state = (changedIndex == -1 || p == changedIndex) ? finalAction : 1;
                processTouchEvent(ev.getPointerId(p), state, (int)Math.floor(ev.getX(p)), (int)Math.floor(ev.getY(p)), event_delay_in_ms);
            }
        }
        else {
            Log.e("Z2GameLog", "Unknown event type " + ev.toString() + "  type=" + Integer.toString(action));
        }

        // Always reports the event as consumed, including unknown actions.
        return true;
    }

    public static void onBackPressed() {
        processBackPressed();
    }

    //  Final processing of an event
    private static native void processTouchEvent(int pointerId, int state, int x, int y, int event_delay_in_ms);
    private static native void processBackPressed();


}
