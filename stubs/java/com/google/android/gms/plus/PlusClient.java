// Stand-in for Google Play services (Google+): only connecting, like the other clients.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient extends GooglePlayServicesClient {
    public PlusClient(Context context, ConnectionCallbacks callbacks,
                      OnConnectionFailedListener failedListener) {
        super(context, callbacks, failedListener);
    }
}
