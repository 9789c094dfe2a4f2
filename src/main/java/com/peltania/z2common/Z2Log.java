/*
 * Writes Android log lines under one tag, each prefixed with the time to the millisecond and the
 * calling thread's id, at the error, info, warn, debug and wtf levels, plus stack-trace dumps.
 */
package com.peltania.z2common;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Z2Log {

    private static String TAG = "Z2GameLog";

    private static String prependMessage() {
        SimpleDateFormat df;
        // A new formatter per call, since SimpleDateFormat instances are not safe to share across
        // threads.
        df = new SimpleDateFormat("HH:mm:ss.SSS");
        Date date = new Date();
        String result = "(" + df.format(date) + "),tid=[" + android.os.Process.myTid() + "] : ";
        return(result);
    }

    public static void error(String message) {
        Log.e(TAG, prependMessage() + message);
    }

    public static void info(String message) {
        Log.i(TAG, prependMessage() + message);
    }

    public static void warn(String message) {
        Log.w(TAG, prependMessage() + message);
    }

    public static void debug(String message) {
        Log.d(TAG, prependMessage() + message);
    }

    public static void stack(Throwable eThrowable) {
        Log.e(TAG, prependMessage() + Log.getStackTraceString(eThrowable));
    }

    public static void stack() {
        // The new Throwable records the current call stack, so this logs where it was called from
        // without any error.
        Log.e(TAG, prependMessage() + Log.getStackTraceString(new Throwable()));
    }

    public static void wtf(String message) {
        Log.wtf(TAG, prependMessage() + message);
    }

    public static void wtf(String message, Throwable eThrowable) {
        Log.wtf(TAG, prependMessage() + message, eThrowable);
    }
}
