/*
 * Stand-in for the AdinCube SDK (served by no registry). With an app key set, banners load a plain
 * labelled view, the interstitial is cached and, once shown, reports shown then hidden, and native
 * ads bind plain labels; without a key each reports its error. Like the SDK, every answer comes
 * later, on the main thread.
 */
package com.adincube.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adincube.sdk.nativead.NativeAdViewBinder;
import com.adincube.sdk.nativead.NativeAdViewBinding;

public class AdinCube {

    static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }

    static boolean hasAppKey() {
        return appKey != null && appKey.length() > 0;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Banner {

        public enum Size {
            BANNER_AUTO, BANNER_300x250
        }

        public static BannerView createView(Activity activity, Size size) {
            return new BannerView(activity, size);
        }

        public static void setEventListener(BannerView bannerView, AdinCubeBannerEventListener listener) {
            bannerView.listener = listener;
        }

        public static void load(BannerView bannerView) {
            bannerView.load();
        }
    }

    public static class Interstitial {

        private static AdinCubeInterstitialEventListener listener;
        private static boolean cached = false;

        public static void init(Activity activity) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Whether an ad counts as cached is decided only when this posted task runs,
                    // from the app key set at that moment, so a setAppKey call made after init but
                    // before the task runs still counts; the real SDK fetches an ad over the
                    // network instead.
                    cached = hasAppKey();
                    if (listener == null) return;
                    if (cached) {
                        listener.onAdCached();
                    } else {
                        listener.onError("no app key");
                    }
                }
            });
        }

        public static void setEventListener(AdinCubeInterstitialEventListener eventListener) {
            listener = eventListener;
        }

        public static boolean isReady(Activity activity) {
            return cached;
        }

        public static void show(Activity activity) {
            if (!cached) return;
            cached = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onAdShown();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onAdHidden();
                        }
                    });
                }
            });
        }
    }

    public static class Native {

        public static class Binder {

            public static void init(Activity activity) {
            }

            public static NativeAdViewBinder create(Activity activity, NativeAdViewBinding binding) {
                return new NativeAdViewBinder(activity, binding, hasAppKey());
            }
        }
    }
}
