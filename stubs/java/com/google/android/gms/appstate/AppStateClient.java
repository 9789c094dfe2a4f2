// Stand-in for Google Play services (app state): only connecting, like the other clients.
package com.google.android.gms.appstate;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

public class AppStateClient extends GooglePlayServicesClient {
    public AppStateClient(Context context, ConnectionCallbacks callbacks,
                          OnConnectionFailedListener failedListener) {
        super(context, callbacks, failedListener);
    }
}
