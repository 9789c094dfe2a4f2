/*
 * Shows and removes Android popups on request from native code: loading spinners, alert dialogs
 * and toasts. Every public method posts its work with runOnUiThread, so the two static maps are
 * read and changed only on the UI thread, as are the dialog listeners. Spinners and dialogs are
 * tracked by a caller-chosen contextId, which later update and dismiss calls use to find them.
 * Dialog outcomes go back to native code through performAction, with 0 for the positive button and
 * 1 for the negative button or a cancel.
 */
package com.peltania.z2common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.HashMap;

public class Z2AndroidUIPopups {

    /**
     * At most one dialog per contextId; an entry is removed when a button or a cancel closes its
     * dialog, or when dismissDialog runs.
     */
    private static final HashMap<String, Dialog> alertDialogsByContextId = new HashMap<String, Dialog>();
    /**
     * Holds each spinner's full-screen wrapper layout, not the ProgressBar itself, which is the
     * wrapper's first child.
     */
    private static final HashMap<String, RelativeLayout> spinnersByContextId = new HashMap<String, RelativeLayout>();

    public static void dismissSpinner(final String contextId) {

        Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //  Clear an existing graphic if found
                RelativeLayout progressBarLayout = Z2AndroidUIPopups.spinnersByContextId.get(contextId);

                // An unknown or already dismissed contextId does nothing.
                if (progressBarLayout != null) {
                    ViewGroup parent = (ViewGroup) progressBarLayout.getParent();

                    if (parent != null) {
                        parent.removeView(progressBarLayout);
                    }


                    Z2AndroidUIPopups.spinnersByContextId.remove(contextId);
                }
            }
        });
    }

    public static void updateSpinner(final String contextId, final int x, final int y, final int width, final int height) {

        Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Margins are pixels from the top-left of the full-screen wrapper, so the spinner
                // moves to (x, y) with the new width and height.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                lp.topMargin = y;
                lp.leftMargin = x;


                RelativeLayout progressBarLayout = Z2AndroidUIPopups.spinnersByContextId.get(contextId);

                if (progressBarLayout != null) {

                    ViewGroup parent = (ViewGroup) progressBarLayout.getParent();

                    // Only a spinner still attached to the window is moved; child 0 is the
                    // ProgressBar added by showSpinner.
                    if (parent != null) {
                        progressBarLayout.getChildAt(0).setLayoutParams(lp);
                    }
                }
            }
        });
    }

    public static void showSpinner(final String contextId, final int x, final int y, final int width, final int height) {

        Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //  Create the view to graphic
                ProgressBar progressBar = new ProgressBar(Z2AndroidAppInfo.getActivity());
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);

                // The ProgressBar sits in its own RelativeLayout that fills the content area, so
                // its margins work as absolute positions laid over the existing views.
                RelativeLayout topView = new RelativeLayout(Z2AndroidAppInfo.getContext());

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                lp.topMargin = y;
                lp.leftMargin = x;
                topView.addView(progressBar, lp);
                Z2AndroidAppInfo.getActivity().addContentView(topView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                // A spinner shown before under the same contextId goes, so none stays untracked.
                RelativeLayout previous = spinnersByContextId.put(contextId, topView);
                if (previous != null && previous.getParent() != null) {
                    ((ViewGroup) previous.getParent()).removeView(previous);
                }
            }
        });
    }

    public static void dismissDialog(final String contextId) {

        Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Dialog alertDialog = alertDialogsByContextId.get(contextId);
                // dismiss() does not run the OnCancelListener, so closing a dialog this way sends
                // no performAction to native code.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialogsByContextId.remove(contextId);
                }
            }
        });
    }

    public static void showDialog(final String contextId, final String title, final String message, final String positiveButtonAction, final String negativeButtonAction) {

        android.util.Log.i("Z2GameLog", "java: showDialog: " + title + " - " + message);

        Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = null;
                // The light device-default theme is used only when getIsSdkAboveHoneycomb is true;
                // otherwise the Builder takes its default theme.
                if (Z2AndroidAppInfo.getIsSdkAboveHoneycomb()) {
                    builder = new AlertDialog.Builder(Z2AndroidAppInfo.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                }
                else {
                    builder = new AlertDialog.Builder(Z2AndroidAppInfo.getActivity());
                }

                // Each of the four strings goes through getResourceString, and the text as passed
                // in is used whenever that returns null.
                String translated_title = Z2AndroidAppInfo.getResourceString(title);
                if (translated_title == null) {
                    translated_title = title;
                }
                builder.setTitle(translated_title);

                String translated_message = Z2AndroidAppInfo.getResourceString(message);
                if (translated_message == null) {
                    translated_message = message;
                }
                builder.setMessage(translated_message);

                String translated_pos_action = Z2AndroidAppInfo.getResourceString(positiveButtonAction);
                if (translated_pos_action == null) {
                    translated_pos_action = positiveButtonAction;
                }

                String translated_neg_action = Z2AndroidAppInfo.getResourceString(negativeButtonAction);
                if (translated_neg_action == null) {
                    translated_neg_action = negativeButtonAction;
                }

                // An empty button text leaves that button out; with both empty, the dialog closes
                // only by a cancel or by dismissDialog.
                if (translated_pos_action.length() > 0)
                {
                    builder.setPositiveButton(translated_pos_action, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // An AlertDialog button click also dismisses the dialog, so only the
                            // map entry needs clearing before native code gets action 0.
                            android.util.Log.i("Z2GameLog", "java: showDialog: positive onClick");
                            //  Clear alert dialog
                            alertDialogsByContextId.remove(contextId);

                            //  Process the alert dialog callback with positive state set
                            Z2AndroidUIPopups.performAction(contextId, 0);
                        }
                    });
                }

                if (translated_neg_action.length() > 0)
                {
                    builder.setNegativeButton(translated_neg_action, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            android.util.Log.i("Z2GameLog", "java: showDialog: positive onNegative");
                            //  Clear alert dialog
                            alertDialogsByContextId.remove(contextId);

                            performAction(contextId,  1);
                        }
                    });
                }

                // Because touches outside are ignored but the dialog stays cancelable, a cancel
                // here comes from the back key.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Z2Log.info("cancel dialog");
                        //  Clear alert dialog
                        alertDialogsByContextId.remove(contextId);
                        //  Cancelling is reported as the negative action
                        performAction(contextId, 1);
                    }
                });

                //  Create the alert
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                alertDialog.setCancelable(true);

                //  Track the alert dialog on map
                // A dialog still open under the same contextId is dismissed, so none stays untracked.
                Dialog previous = alertDialogsByContextId.put(contextId, alertDialog);
                // The replaced dialog is dismissed, not cancelled, so it sends no action of its
                // own.
                if (previous != null) {
                    previous.dismiss();
                }
            }
        });
    }

    public static void showToast(final String text) {
        Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A long toast that nothing tracks, so it cannot be dismissed through this class.
                Toast.makeText(Z2AndroidAppInfo.getContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * actionId is 0 for positive, and 1 for both negative and cancel.
     */
    private static native void performAction(String contextId, int actionId);
}
