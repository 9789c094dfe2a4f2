/*
 * Drives a sequential connect loop over up to three Play services clients. It shares one
 * ClientListener whose onConnected calls connectNextClient again, until every requested client is
 * connected. The flags mConnecting, mUserInitiated and mExpectingResolution decide whether onStart
 * or beginUserInitiatedSignIn may start a new attempt, and whether a failure opens a resolution
 * screen or reports straight to the listener. setup must run before onStart, isSignedIn or any
 * sign-in, because it fills mListener and creates the clients.
 */
package com.peltania.z2common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Signs the player in to the clients asked for in setup (Z2AndroidGameServices.CLIENT_* bits),
 * connecting them one after the other, and reports the outcome to a GameServicesListener.
 *
 * An automatic sign-in (onStart) that fails reports onSignInFailed. A user-started one
 * (beginUserInitiatedSignIn) that fails shows the failure's resolution, if it has one, for
 * REQUEST_RESOLVE; RESULT_OK for it connects again, any other answer reports onSignInFailed.
 * Every call and callback happens on the main thread.
 */
public class Z2AndroidGameServicesHelper {

    /**
     * Gets exactly one call at the end of each sign-in attempt: after all clients connect, or
     * after a failure that is not going on to a resolution screen.
     */
    public interface GameServicesListener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    /** Why the last sign-in failed. */
    public static class SignInFailureReason {
        /** The activity result code when the failure did not come from a resolution screen. */
        public static final int NO_ACTIVITY_RESULT_CODE = -100;

        /**
         * A ConnectionResult code, such as the one from onConnectionFailed.
         */
        private final int mServiceErrorCode;
        private final int mActivityResultCode;

        public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
            mServiceErrorCode = serviceErrorCode;
            mActivityResultCode = activityResultCode;
        }

        public SignInFailureReason(int serviceErrorCode) {
            this(serviceErrorCode, NO_ACTIVITY_RESULT_CODE);
        }

        /** The ConnectionResult error code. */
        public int getServiceErrorCode() {
            return mServiceErrorCode;
        }

        /** The resolution screen's result code, or NO_ACTIVITY_RESULT_CODE. */
        public int getActivityResultCode() {
            return mActivityResultCode;
        }
    }

    /** Request code of the resolution screen started by a failed user-started sign-in. */
    public static final int REQUEST_RESOLVE = 9001;

    /**
     * onStart replaces this, so resolution screens and alerts use the activity that started most
     * recently.
     */
    private Activity mActivity;
    private GameServicesListener mListener;
    /**
     * A bit mask of Z2AndroidGameServices.CLIENT_* values; it selects which clients are created,
     * connected, counted by isSignedIn and given scopes.
     */
    private int mRequestedClients;
    private String[] mAdditionalScopes = new String[0];

    private GamesClient mGamesClient;
    private PlusClient mPlusClient;
    private AppStateClient mAppStateClient;

    /**
     * True from startConnecting until success, a failure callback, onStop or signOut. It keeps
     * onStart from starting a second loop over one that is running.
     */
    private boolean mConnecting = false;
    private boolean mUserInitiated = false;
    /**
     * Set while a resolution screen is open and cleared in onActivityResult. It keeps onStart,
     * which runs again when that screen closes, from reconnecting on its own.
     */
    private boolean mExpectingResolution = false;
    /**
     * Kept so onActivityResult can report the service error that led to the resolution screen,
     * together with that screen's result code.
     */
    private int mLastErrorCode = ConnectionResult.SUCCESS;
    private SignInFailureReason mSignInFailureReason;
    private String mInvitationId;

    private boolean mDebugLog = false;
    private String mDebugTag = "GameServicesHelper";

    /**
     * One object serves as both the connection and the failure listener of every client, so each
     * callback is routed back into this helper's loop.
     */
    private final ClientListener mClientListener = new ClientListener();

    public Z2AndroidGameServicesHelper(Activity activity) {
        mActivity = activity;
    }

    /** Creates the clients asked for; additionalScopes may be null. */
    public void setup(GameServicesListener listener, int clients, String... additionalScopes) {
        mListener = listener;
        mRequestedClients = clients;
        // Stored as an empty array rather than null, so getScopesArray can always add it.
        mAdditionalScopes = additionalScopes != null ? additionalScopes : new String[0];
        // Clients whose bit is clear stay null; clients() skips null fields, so the loops never
        // touch them.
        if ((clients & Z2AndroidGameServices.CLIENT_GAMES) != 0) {
            mGamesClient = new GamesClient(mActivity, mClientListener, mClientListener);
        }
        if ((clients & Z2AndroidGameServices.CLIENT_PLUS) != 0) {
            mPlusClient = new PlusClient(mActivity, mClientListener, mClientListener);
        }
        if ((clients & Z2AndroidGameServices.CLIENT_APPSTATE) != 0) {
            mAppStateClient = new AppStateClient(mActivity, mClientListener, mClientListener);
        }
    }

    /** Starts an automatic sign-in, unless one is running or a resolution screen is showing. */
    public void onStart(Activity activity) {
        mActivity = activity;
        // An attempt is already running or waiting on a resolution screen, so a second loop is not
        // started.
        if (mConnecting || mExpectingResolution) {
            return;
        }
        debugLog("onStart: connecting");
        // Marks the attempt as automatic, so a failure reports onSignInFailed without opening a
        // resolution screen.
        mUserInitiated = false;
        startConnecting();
    }

    public void onStop() {
        debugLog("onStop: disconnecting");
        // Only the requested clients are disconnected. Clearing mConnecting lets the next onStart
        // start over.
        disconnectClients(mRequestedClients);
        mConnecting = false;
    }

    /** True once every client asked for is connected. */
    public boolean isSignedIn() {
        // With no clients requested the list is empty and the answer is true.
        for (GooglePlayServicesClient client : clients(mRequestedClients)) {
            if (!client.isConnected()) {
                return false;
            }
        }
        return true;
    }

    public void beginUserInitiatedSignIn() {
        if (isSignedIn()) {
            // The listener is told about success again, even though no connection step ran.
            mListener.onSignInSucceeded();
            return;
        }
        mUserInitiated = true;
        // A running attempt or a showing resolution screen now counts as started by the user.
        if (mConnecting || mExpectingResolution) {
            return;
        }
        debugLog("beginUserInitiatedSignIn: connecting");
        startConnecting();
    }

    public void onActivityResult(int request, int response, Intent data) {
        // Results for other request codes belong to other code and leave the sign-in state
        // unchanged.
        if (request != REQUEST_RESOLVE) {
            return;
        }
        // Cleared first, so onStart and beginUserInitiatedSignIn may start attempts again whatever
        // the answer was.
        mExpectingResolution = false;
        if (response == Activity.RESULT_OK) {
            debugLog("onActivityResult: RESULT_OK, connecting again");
            // Clients that are already connected are skipped by connectNextClient, so only the
            // failed one and those after it connect again.
            startConnecting();
        } else {
            debugLog("onActivityResult: response " + response + ", sign-in failed");
            mUserInitiated = false;
            // Pairs the service error from the failure that opened the screen with the screen's
            // result code, for example a cancel.
            mSignInFailureReason = new SignInFailureReason(mLastErrorCode, response);
            mListener.onSignInFailed();
        }
    }

    public GamesClient getGamesClient() {
        return mGamesClient;
    }

    public PlusClient getPlusClient() {
        return mPlusClient;
    }

    public AppStateClient getAppStateClient() {
        return mAppStateClient;
    }

    /** Disconnects every client; nothing is reported to the listener. */
    public void signOut() {
        debugLog("signOut");
        disconnectClients(mRequestedClients);
        mConnecting = false;
        mUserInitiated = false;
    }

    public void showAlert(String title, String message) {
        new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create().show();
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(mActivity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create().show();
    }

    public void enableDebugLog(boolean enabled, String tag) {
        mDebugLog = enabled;
        mDebugTag = tag;
    }

    /** The invitation id from the last connection hint, or null. */
    public String getInvitationId() {
        return mInvitationId;
    }

    /** Disconnects the given clients (CLIENT_* bits) among those asked for and connects again. */
    public void reconnectClients(int whichClients) {
        // The mask drops bits that were never requested. For example, if only CLIENT_GAMES was set
        // up, asking for GAMES and PLUS reconnects just the games client.
        disconnectClients(whichClients & mRequestedClients);
        startConnecting();
    }

    /** The scopes of getScopesArray, separated by spaces. */
    public String getScopes() {
        return TextUtils.join(" ", getScopesArray());
    }

    /** The OAuth scopes of the clients asked for, then the additional scopes. */
    public String[] getScopesArray() {
        // Order is games, plus, app state, then the additional scopes, with no duplicates removed.
        List<String> scopes = new ArrayList<String>();
        if ((mRequestedClients & Z2AndroidGameServices.CLIENT_GAMES) != 0) {
            scopes.add(Scopes.GAMES);
        }
        if ((mRequestedClients & Z2AndroidGameServices.CLIENT_PLUS) != 0) {
            scopes.add(Scopes.PLUS_LOGIN);
        }
        if ((mRequestedClients & Z2AndroidGameServices.CLIENT_APPSTATE) != 0) {
            scopes.add(Scopes.APP_STATE);
        }
        scopes.addAll(Arrays.asList(mAdditionalScopes));
        return scopes.toArray(new String[0]);
    }

    public boolean hasSignInError() {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError() {
        return mSignInFailureReason;
    }

    /**
     * Setting the flag before the loop matters: a client that connects synchronously comes back
     * through onConnected while the flag already guards against a second start.
     */
    private void startConnecting() {
        mConnecting = true;
        connectNextClient();
    }

    /** Connects the first client not yet connected; with none left, the sign-in succeeded. */
    private void connectNextClient() {
        // Clients are tried in the order games, plus, app state. If games and plus are requested
        // and games is connected, plus connects next, and when plus reports onConnected this loop
        // finds none left and succeeds.
        for (GooglePlayServicesClient client : clients(mRequestedClients)) {
            if (!client.isConnected()) {
                client.connect();
                return;
            }
        }
        debugLog("signed in");
        mConnecting = false;
        mUserInitiated = false;
        // A successful attempt clears the failure reason, so hasSignInError becomes false.
        mSignInFailureReason = null;
        mListener.onSignInSucceeded();
    }

    private void disconnectClients(int whichClients) {
        for (GooglePlayServicesClient client : clients(whichClients)) {
            client.disconnect();
        }
    }

    /** The existing clients among the given CLIENT_* bits. */
    private List<GooglePlayServicesClient> clients(int whichClients) {
        List<GooglePlayServicesClient> list = new ArrayList<GooglePlayServicesClient>();
        // A bit for a client that setup never created is ignored instead of adding null.
        if ((whichClients & Z2AndroidGameServices.CLIENT_GAMES) != 0 && mGamesClient != null) {
            list.add(mGamesClient);
        }
        if ((whichClients & Z2AndroidGameServices.CLIENT_PLUS) != 0 && mPlusClient != null) {
            list.add(mPlusClient);
        }
        if ((whichClients & Z2AndroidGameServices.CLIENT_APPSTATE) != 0 && mAppStateClient != null) {
            list.add(mAppStateClient);
        }
        return list;
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(mDebugTag, message);
        }
    }

    /**
     * Both callbacks arrive on the main thread, so the helper's fields need no locking.
     */
    private class ClientListener implements GooglePlayServicesClient.ConnectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener {
        @Override
        public void onConnected(Bundle connectionHint) {
            if (connectionHint != null) {
                // Any connection that carries a hint overwrites the id; a hint without that key
                // stores null.
                mInvitationId = connectionHint.getString("invitation_id");
            }
            connectNextClient();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            debugLog("connection failed, error " + result.getErrorCode());
            // Cleared even when a resolution screen follows; mExpectingResolution then does the
            // guarding.
            mConnecting = false;
            mLastErrorCode = result.getErrorCode();
            mSignInFailureReason = new SignInFailureReason(result.getErrorCode());
            // Only a user-started attempt with a resolvable error opens a screen. An automatic
            // one, or an error with no resolution, goes straight to onSignInFailed.
            if (mUserInitiated && result.hasResolution()) {
                mExpectingResolution = true;
                // The answer comes back through the activity to onActivityResult with
                // REQUEST_RESOLVE.
                result.startResolutionForResult(mActivity, REQUEST_RESOLVE);
                return;
            }
            mUserInitiated = false;
            mListener.onSignInFailed();
        }
    }
}
