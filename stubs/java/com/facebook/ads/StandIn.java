/*
 * Stand-in for Facebook Audience Network: what its stand-in ads share. A load with a placement id
 * succeeds, one without fails with INTERNAL_ERROR_CODE; like the SDK, they answer later, on the
 * main thread, to the listener set by then.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

class StandIn {

    static void load(final Ad ad, final String placementId, final Runnable onLoaded, final Supplier<? extends AdListener> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                AdListener adListener = listener.get();
                if (placementId == null || placementId.length() == 0) {
                    if (adListener != null) adListener.onError(ad, new AdError(AdError.INTERNAL_ERROR_CODE, "no placement id"));
                    return;
                }
                onLoaded.run();
                if (adListener != null) adListener.onAdLoaded(ad);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
