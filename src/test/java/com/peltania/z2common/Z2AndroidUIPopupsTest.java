/*
 * Checks the dialogs, spinners and toasts that Z2AndroidUIPopups puts on a freshly launched game
 * under Robolectric. Every popup call is followed by idling the main looper, so that work posted
 * to the UI thread has run before the asserts. Button presses are checked through the engine calls
 * logged under Z2TestHost.ENGINE: show clears the log once a dialog is up, and assertActions
 * compares everything logged after that. Spinners are found as the child added to the content view
 * and located through their RelativeLayout parameters.
 */
package com.peltania.z2common;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidUIPopupsTest {
    private ViewGroup content;

    @Before
    public void launch() throws Exception {
        content = (ViewGroup) Z2TestHost.launchGame().get().findViewById(android.R.id.content);
    }

    /**
     * Returns the last dialog Robolectric saw shown. Clearing the logs here keeps whatever was
     * logged while showing it out of what assertActions compares.
     */
    private static AlertDialog show(String contextId, String title, String message, String positive, String negative) {
        Z2AndroidUIPopups.showDialog(contextId, title, message, positive, negative);
        shadowOf(Looper.getMainLooper()).idle();
        Z2TestHost.clearLogs();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles again so that anything posted by a click or a dismiss has run. Called with no
     * arguments, it asserts that no engine call was logged.
     */
    private static void assertActions(String... calls) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(calls), Z2TestHost.engineCalls());
    }

    @Test
    public void dialogsShowTranslatedOrRawTextAndReportTheirButtons() {
        // Resource names come out translated: z2_activity_name becomes "Z2 Game" and
        // text_button_pause becomes "Pause". Plain text further down is shown as given.
        AlertDialog dialog = show("saved", "z2_activity_name", "text_button_pause", "text_button_resume", "text_button_pause");
        assertEquals("Z2 Game", shadowOf(dialog).getTitle().toString());
        assertEquals("Pause", shadowOf(dialog).getMessage().toString());
        assertEquals("Resume", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Pause", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button reports 0 under the dialog's context id and closes the dialog.
        assertActions("performAction(saved, 0)");
        assertFalse(dialog.isShowing());

        show("quit", "Quit?", "Really quit?", "Yes", "No").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertActions("performAction(quit, 1)");
        // An empty negative label hides that button rather than showing a blank one.
        dialog = show("note", "Note", "Raw text", "OK", "");
        assertEquals("Note", shadowOf(dialog).getTitle().toString());
        assertEquals("Raw text", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Cancelling reports the same 1 as the negative button.
        dialog.cancel();
        assertActions("performAction(note, 1)");

        dialog = show("gone", "Gone", "Closed by the engine", "OK", "Cancel");
        // Dismissing from the engine's side closes the dialog and reports nothing back.
        Z2AndroidUIPopups.dismissDialog("gone");
        assertActions();
        assertFalse(dialog.isShowing());
    }

    /**
     * Reads where a view sits as [left, top, width, height], the order in which showSpinner takes
     * its numbers.
     */
    static List<Integer> rectangle(View view) {
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) view.getLayoutParams();
        return Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height);
    }

    @Test
    public void spinnersShowMoveAndGoAtTheirRectangle() {
        int children = content.getChildCount();
        Z2AndroidUIPopups.showSpinner("load", 10, 20, 30, 40);
        shadowOf(Looper.getMainLooper()).idle();
        // The new child sits at the old child count, and it is a container whose first child is
        // the ProgressBar.
        ProgressBar spinner = (ProgressBar) ((ViewGroup) content.getChildAt(children)).getChildAt(0);
        assertEquals(Arrays.asList(10, 20, 30, 40), rectangle(spinner));

        // The same ProgressBar is moved and resized in place, so the reference taken above reads
        // the new rectangle.
        Z2AndroidUIPopups.updateSpinner("load", 50, 60, 70, 80);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(50, 60, 70, 80), rectangle(spinner));

        Z2AndroidUIPopups.dismissSpinner("load");
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing removes the whole added container, not just the ProgressBar.
        assertEquals(children, content.getChildCount());
    }

    @Test
    public void toastShowsItsText() {
        Z2AndroidUIPopups.showToast("Game saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Game saved", ShadowToast.getTextOfLatestToast());
    }
}
