package com.ixdalio.android.util;

/**
 * Logging methods for LogCat; all of them are disabled in this build.
 */
public class LogC {
    private static String DEFAULT_TAG = "FlashLight";

    /**
     * A constant false, so any code guarded by it never runs.
     */
    public static final boolean DEBUG = false;

    /**
     * @return always false, debug logging is disabled
     */
    public static boolean getDebugEnabled() {
        return false;
    }

    /**
     * All bodies are empty, so nothing is logged. The caller still evaluates the message
     * arguments.
     */
    public static void d(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void w(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void v(String tag, String message) {
    }

    public static void d(String message) {
    }

    public static void e(String message) {
    }

    public static void w(String message) {
    }

    public static void i(String message) {
    }

    public static void v(String message) {
    }
}
