// Stand-in for Google Play services (common): the base of the games, Google+ and app state
// clients. A client connects when the device has a Google account, and otherwise fails with
// SIGN_IN_REQUIRED, resolved by the device's account chooser. Results arrive on the main looper.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class GooglePlayServicesClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = DISCONNECTED;

    protected GooglePlayServicesClient(Context context, ConnectionCallbacks callbacks,
                                       OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    /** Does nothing while connecting or connected. */
    public void connect() {
        if (mState != DISCONNECTED) {
            return;
        }
        mState = CONNECTING;
        // The library answers after binding to the Play services app; here the answer only waits
        // its turn on the main looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnecting();
            }
        });
    }

    private void finishConnecting() {
        // A disconnect since connect() cancels the attempt.
        if (mState != CONNECTING) {
            return;
        }
        if (AccountManager.get(mContext).getAccountsByType(GOOGLE_ACCOUNT_TYPE).length > 0) {
            mState = CONNECTED;
            mCallbacks.onConnected(null);
        } else {
            mState = DISCONNECTED;
            Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                    new String[]{GOOGLE_ACCOUNT_TYPE}, null, null, null, null);
            mFailedListener.onConnectionFailed(
                    new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
        }
    }

    public void disconnect() {
        mState = DISCONNECTED;
    }

    public boolean isConnected() {
        return mState == CONNECTED;
    }
}
