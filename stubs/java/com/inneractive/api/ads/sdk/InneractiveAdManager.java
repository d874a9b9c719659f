/*
 * Stand-in for the Inneractive SDK (served by no registry): SDK start and stop. Its ads load only
 * while it is started.
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveAdManager {

    static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void destroy() {
        initialized = false;
    }

    static boolean canLoad(String appId) {
        return initialized && appId != null && appId.length() > 0;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
