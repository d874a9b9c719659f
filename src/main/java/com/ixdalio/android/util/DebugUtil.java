/*
 * Debug helpers that write to the log: they dump the current call stack, report whether the caller
 * is on the main thread, and log a false condition instead of throwing.
 */
package com.ixdalio.android.util;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.util.Log;

public class DebugUtil {

    public static void logStackTrace() {

        // A new Throwable captures the stack at this point, so the first logged frame is
        // logStackTrace itself, followed by its callers.
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        for (StackTraceElement s : stackTraceElements) {
            Log.e("IDMOBILE", s.toString());
        }
    }

    public static void logIsUiThread() {
        final Thread uiThread = Looper.getMainLooper().getThread();
        if (Thread.currentThread() == uiThread) {
            Log.i("IDMOBILE", "DebugUtil.logIsUiThread: this is the UI thread");
        } else {
            Log.i("IDMOBILE", "DebugUtil.logIsUiThread: this is NOT the UI thread");
        }
    }

    /**
     * Logs an error and the stack trace if assertion is false
     */
    @SuppressLint("Assert")
    public static void assertIfDebug(boolean assertion) {

        // A false assertion never throws; the caller carries on after the log lines.
        if (!assertion) {
            Log.e("IDMOBILE", "DebugUtil.assertIfDebug: false assertion");
            logStackTrace();
        }

    }

    public static void assertBackgroundThread() {
    }
}
