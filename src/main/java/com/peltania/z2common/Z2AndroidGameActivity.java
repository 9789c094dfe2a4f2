/*
 * Hosts the game as an Android activity. onCreate loads the native libraries, stores the context,
 * launch URI and version code in Z2AndroidAppInfo, and sets up Z2AndroidPlatformSpecific and the
 * session helpers. Only when platformInitializationComplete() is true does it start GNUStep and
 * install the GL view. Most later lifecycle callbacks first forward to the platform and session
 * helpers, then return early unless initialization is complete, so mView and the native layer are
 * touched only once the view exists. Activity transitions reach native code as application-style
 * notifications such as applicationWillResignActive and applicationDidBecomeActive.
 */
package com.peltania.z2common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

public class Z2AndroidGameActivity extends Activity {
    Z2AndroidGameView mView;
    Z2AndroidPlatformSpecific mPlatformSpecific;
    /**
     * True between onResume and the next onPause, so onWindowFocusChanged can ignore focus that
     * arrives while the activity is paused.
     */
    boolean afterResume = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Z2Log.info("LIFECYCLE - onCreate");

        // The native libraries must be loaded before any native call in this class, the first of
        // which is initGNUStep below.
        Z2AndroidGameLib.loadStaticLibraries();

        // Later code reads these back from Z2AndroidAppInfo; for example, the view's renderer
        // passes the launch URI to native code as a startup option.
        Z2AndroidAppInfo.setContext(getApplication());
        Z2AndroidAppInfo.setActivity(this);
        Z2AndroidAppInfo.setLaunchUri(getIntent().getData());

        // Stays 0 if the package lookup throws, so startup carries on with version 0 instead of
        // failing.
        int versionCode=0;
        try {
            versionCode= getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch(Exception e) {

        }

        Z2AndroidAppInfo.setVersionCode(versionCode);
        Z2AndroidAppInfo.provideAndroidParams();

        mPlatformSpecific = new Z2AndroidPlatformSpecific();
        mPlatformSpecific.Init();
        mPlatformSpecific.onCreate(icicle, this);
        Z2Log.info("OnCreate 1");
        Z2AndroidMainBundlePList.startSession();
        Z2Log.info("OnCreate 2");
        Z2AndroidChartboost.startSession(this);
        Z2Log.info("OnCreate 3");

        // When the platform layer is not ready, onCreate stops here and mView stays null. Each
        // callback below that touches mView repeats this check before doing so.
        if (!mPlatformSpecific.platformInitializationComplete())
            return;

        // Initialize GNUStep
        Z2AndroidGameLib.initGNUStep();

        // Built on the application context. Its renderer starts the native game once the GL
        // surface exists.
        mView = new Z2AndroidGameView(getApplication());
        mView.setZOrderOnTop(false);
        setContentView(mView);

        Z2AndroidProductHandler.onCreate();

        // Log memory limits on debuggable builds
        {
            // FLAG_DEBUGGABLE is one bit of the flags mask, so any non-zero AND result marks a
            // debuggable build.
            boolean isDebuggable = (0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );

            // getLargeMemoryClass exists only from Honeycomb on, so the SDK check guards that call
            // as well as limiting logging to debug builds.
            if(isDebuggable && Z2AndroidAppInfo.getIsSdkAboveHoneycomb()) {
                Runtime rt = Runtime.getRuntime();
                long maxMemory = rt.maxMemory();
                Z2Log.info("maxMemory:" + Long.toString(maxMemory));
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                int memoryClass = am.getMemoryClass();
                int largeMemoryClass = am.getLargeMemoryClass();
                Z2Log.info("memoryClass: " + Integer.toString(memoryClass) + " " + Integer.toString(largeMemoryClass));
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Z2Log.info("LIFECYCLE - onWindowFocusChanged(" + hasFocus + ") and afterResume(" + afterResume + ")");

        // Media resumes only when focus comes back after onResume; focus gained while still paused
        // does nothing.
        if (hasFocus && afterResume) {
            if (mPlatformSpecific.platformInitializationComplete()) {
                Z2AndroidMediaPlayer.onFocusGained();
            }
        }
    }

    @Override
    protected void onPause() {
        Z2Log.info("LIFECYCLE - onPause");
        super.onPause();

        // Cleared first, so a focus event that arrives while paused cannot restart media.
        afterResume = false;
        // The platform helper is paused even when initialization is incomplete, unlike the native
        // and view calls after the check.
        mPlatformSpecific.onPause();

        if (!mPlatformSpecific.platformInitializationComplete())
            return;

        Z2AndroidAppInfo.onUserLeaveHint();
        Z2AndroidMediaPlayer.onFocusLost();
        Z2AndroidGameLib.applicationWillResignActive();

        mView.onPause();
    }

    @Override
    protected void onResume() {
        Z2Log.info("LIFECYCLE - onResume");
        super.onResume();

        afterResume = true;
        mPlatformSpecific.onResume();

        if (!mPlatformSpecific.platformInitializationComplete())
            return;

        mView.onResume();
        Z2AndroidProductHandler.onResume();
        // Native code sees start and resume as applicationWillEnterForeground then
        // applicationDidBecomeActive, and pause and stop as applicationWillResignActive then
        // applicationDidEnterBackground.
        Z2AndroidGameLib.applicationDidBecomeActive();
    }

    @Override
    protected void onStart() {
        Z2Log.info("LIFECYCLE - onStart");

        super.onStart();
        mPlatformSpecific.onStart(this);
        Z2AndroidChartboost.onStart(this);

        if (!mPlatformSpecific.platformInitializationComplete())
            return;

        Z2AndroidProductHandler.onStart();
        Z2AndroidGameLib.applicationWillEnterForeground();
    }

    @Override
    protected void onStop() {
        Z2Log.info("LIFECYCLE - onStop");

        super.onStop();
        mPlatformSpecific.onStop();
        Z2AndroidFlurry.endSession();
        Z2AndroidChartboost.onStop(this);

        if (!mPlatformSpecific.platformInitializationComplete())
            return;

        Z2AndroidAppInfo.onUserLeaveHint();
        mView.onStop();
        Z2AndroidGameLib.applicationDidEnterBackground();
    }

    @Override
    protected void onRestart() {
        Z2Log.info("LIFECYCLE - onRestart");
        super.onRestart();

        if (!mPlatformSpecific.platformInitializationComplete())
            return;

        mView.onRestart();
    }

    @Override
    protected void onUserLeaveHint() {
        Z2Log.info("LIFECYCLE - onUserLeaveHint");
        if (!mPlatformSpecific.platformInitializationComplete())
            return;

        Z2AndroidAppInfo.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        Z2Log.info("LIFECYCLE - onBackPressed");
        // Back presses pass along a chain. Before initialization completes, the default activity
        // behaviour runs. Afterwards, Z2AndroidChartboost, then Z2AndroidMediaPlayer, then
        // Z2AndroidTouchHandler each get the press, and a true return stops it there.
        // super.onBackPressed is never reached in that case.
        if (!mPlatformSpecific.platformInitializationComplete())
            super.onBackPressed();
        else if (!Z2AndroidChartboost.onBackPressed())
            if (!Z2AndroidMediaPlayer.onBackPressed())
                Z2AndroidTouchHandler.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        Z2Log.info("LIFECYCLE - onDestroy");

        // Teardown is wrapped so that an exception from a helper or from super.onDestroy is only
        // logged, and the process kill below still runs.
        try
        {
            Z2AndroidChartboost.onDestroy(this);
            if (mPlatformSpecific.platformInitializationComplete())
            {
                Z2AndroidProductHandler.onDestroy();
                Z2AndroidGameLib.applicationWillTerminate();
            }

            super.onDestroy();
        }
        catch (Exception e)
        {
            Z2Log.error("Destroy exception: " + e.toString());
        }

        try
        {
            // Every destroy ends the process, so the next launch starts a new process with the
            // native libraries and static state loaded afresh.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        catch (Exception e)
        {
            Z2Log.error("Process.killProcess: " + e.toString());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Z2Log.info("LIFECYCLE - onActivityResult");
        // Z2AndroidProductHandler sees each result first. Only when it returns false do the
        // superclass and the platform helper receive the result.
        if (!Z2AndroidProductHandler.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            mPlatformSpecific.onActivityResult(requestCode, resultCode, data);

        }
    }

    public void onLowMemory() {
        Z2Log.info("LIFECYCLE - OnLowMemory invoked");
        super.onLowMemory();
        // The warning reaches native code only after initialization, because initGNUStep and the
        // view are set up only past that check in onCreate.
        if (mPlatformSpecific.platformInitializationComplete())
            Z2AndroidGameLib.didReceiveMemoryWarning();
    }

    public Z2AndroidPlatformSpecific getPlatformSpecific()
    {
        return mPlatformSpecific;
    }
}
