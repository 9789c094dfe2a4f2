/*
 * Static methods that the activity calls at the matching lifecycle steps; they keep no state, so
 * calling them in any order has no effect beyond the log.
 */
package com.peltania.z2common;

import android.content.Intent;

/**
 * The activity's hooks for in-app products. Nothing in the project starts a purchase, so these
 * only log, and onActivityResult claims no result, so results go on to the platform code.
 */
public class Z2AndroidProductHandler {

    public static void onCreate() {
        Z2Log.debug("Z2AndroidProductHandler onCreate");
    }

    public static void onStart() {
        Z2Log.debug("Z2AndroidProductHandler onStart");
    }

    public static void onResume() {
        Z2Log.debug("Z2AndroidProductHandler onResume");
    }

    public static void onDestroy() {
        Z2Log.debug("Z2AndroidProductHandler onDestroy");
    }

    /**
     * None of the three arguments is read; false lets the activity pass every result on to other
     * handlers.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Z2Log.debug("Z2AndroidProductHandler onActivityResult");
        return false;
    }
}
