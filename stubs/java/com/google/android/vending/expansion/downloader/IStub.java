// Stand-in for the Play APK Expansion downloader library: the client's end of the
// connection to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    /** Binds the download service. */
    void connect(Context c);

    /** Unbinds the download service. */
    void disconnect(Context c);

    /** The messenger the service sends state and progress to. */
    Messenger getMessenger();
}
