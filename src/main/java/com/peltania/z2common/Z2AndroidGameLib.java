/*
 * Loads the app's native shared libraries and declares the JNI entry points the Java side calls.
 * It also keeps a queue of Runnables that the GL renderer drains after each native step.
 */
package com.peltania.z2common;

import java.util.ArrayList;

public class Z2AndroidGameLib
{
    /**
     * Filled by queueMainThreadRunnable and emptied on every frame by processMainThreadRunnables.
     */
    static private ArrayList<Runnable> mainThreadRunnables = new ArrayList<Runnable>();

    /**
     * Order matters: a library is loaded only after the libraries its code links against, so the
     * shared STL and runtime libraries come first and Z2AndroidGame comes last. The activity calls
     * this before any native method.
     */
    static public void loadStaticLibraries()
    {
        // Load native library containing shared STL code
        System.loadLibrary("gnustl_shared");

        // Load the dispatch, objc runtime, and core GNUStep base libraries
        System.loadLibrary("dispatch");
        System.loadLibrary("objc");
        System.loadLibrary("gnustep-base");
        System.loadLibrary("gnustep-corebase");

        System.loadLibrary("openal");

        System.loadLibrary("crypto");
        System.loadLibrary("ssl");

        // Load platform-specific libraries
        Z2AndroidPlatformSpecific.LoadLibs();

        System.loadLibrary("Jujulib");

        // Load our lib
        System.loadLibrary("Z2AndroidGame");
    }

    static public void queueMainThreadRunnable(Runnable runnable)
    {
        mainThreadRunnables.add(runnable);
    }

    static public void processMainThreadRunnables()
    {
        // Each queued runnable runs once, in the order it was queued. The list is then emptied so
        // nothing repeats on the next frame.
        for (Runnable runnable : mainThreadRunnables)
        {
            runnable.run();
        }
        mainThreadRunnables.clear();
    }

    // Native methods
    static public native void initGNUStep();
    /**
     * Takes the view size in pixels. The renderer calls it right after init(), once for each newly
     * created surface.
     */
    static public native void initZIKit(int viewWidth, int viewHeight);
    static public native void init();
    static public native void step();
    static public native void setStartupOption(String key, String value);

    // Lifecycle events
    static public native void applicationWillTerminate();
    static public native void applicationWillResignActive();
    static public native void applicationDidBecomeActive();
    static public native void applicationDidEnterBackground();
    static public native void applicationWillEnterForeground();
    static public native void didReceiveMemoryWarning();

    static public native String getEntryFromPlist(String s);
}
