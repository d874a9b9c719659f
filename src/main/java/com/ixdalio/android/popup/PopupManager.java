package com.ixdalio.android.popup;

import android.app.Activity;
import android.util.Log;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.moreapps.MoreappsManager;

/**
 * Popup driver of the older ad generations (advertising, advertising/old) and of the old app. The
 * caller says how to load and show its interstitial, then reports the start and each user action;
 * the intervals of ManagerPopupInterval decide when the interstitial, or else the moreapps list,
 * is preloaded and shown.
 */
public class PopupManager {

    private ManagerPopupInterval managerPopupInterval;
    private MoreappsManager moreappsManager;
    private String language;

    private Runnable loadInterstitial = null;
    private Runnable showInterstitial = null;
    private boolean interstitialLoading = false;
    private boolean interstitialLoaded = false;
    private boolean moreappsLoading = false;
    private boolean aborted = false;

    /**
     * @param store the store whose apps the moreapps list offers
     * @param language language of the moreapps list
     * @param withMoreapps false leaves the moreapps list out
     */
    public PopupManager(Activity activity, int store, String language, String gaTrackingId, boolean withMoreapps) {
        this.language = language;
        managerPopupInterval = new ManagerPopupInterval(activity);
        managerPopupInterval.restoreConfigFromPreferencesIfNecessary();
        if (withMoreapps) {
            moreappsManager = new MoreappsManager(activity, store, gaTrackingId);
        }
    }

    /**
     * A null runnable turns the interstitial off.
     */
    public void setLoadInterstitial(Runnable loadInterstitial) {
        this.loadInterstitial = loadInterstitial;
    }

    public void setShowInterstitial(Runnable showInterstitial) {
        this.showInterstitial = showInterstitial;
    }

    /**
     * Called by the interstitial once loaded, so the next allowed action shows it.
     */
    public void onInterstitialLoaded() {
        interstitialLoading = false;
        interstitialLoaded = true;
    }

    /**
     * Preloads what the intervals allow: the interstitial (when asked) and the moreapps list. The
     * listener, which may be null, hears how the moreapps load ends.
     */
    public void load(boolean interstitial, final TaskListener listener) {
        if (aborted) {
            return;
        }
        if (interstitial && loadInterstitial != null && !interstitialLoading && !interstitialLoaded
                && managerPopupInterval.canPreloadInterstitial()) {
            if (AdFactory.LOG) Log.d("IDMOBILE", "PopupManager.load: loading interstitial");
            interstitialLoading = true;
            loadInterstitial.run();
        }
        if (moreappsManager != null && !moreappsLoading && !moreappsManager.isReady()
                && managerPopupInterval.canPreloadMoreapps()) {
            moreappsLoading = true;
            moreappsManager.load(language, new TaskListener() {
                @Override
                public void onSucceed(Object result) {
                    moreappsLoading = false;
                    if (listener != null) listener.onSucceed(result);
                }

                @Override
                public void onFailed(Object cause) {
                    moreappsLoading = false;
                    if (listener != null) listener.onFailed(cause);
                }
            });
        }
    }

    /**
     * The app has started: it counts as a first action.
     */
    public void notifyStart() {
        notifyAction();
    }

    /**
     * Preloads what is allowed, then shows the loaded interstitial if its interval has passed, or
     * else the moreapps list.
     */
    public void notifyAction() {
        if (aborted) {
            return;
        }
        load(true, null);
        if (interstitialLoaded && showInterstitial != null && managerPopupInterval.canDisplayInterstitial()) {
            if (AdFactory.LOG) Log.d("IDMOBILE", "PopupManager.notifyAction: showing interstitial");
            interstitialLoaded = false;
            showInterstitial.run();
            managerPopupInterval.notifyInterstitialShown();
        } else if (moreappsManager != null && moreappsManager.isReady() && managerPopupInterval.canDisplayMoreapps()) {
            if (AdFactory.LOG) Log.d("IDMOBILE", "PopupManager.notifyAction: showing moreapps");
            moreappsManager.showMoreapps();
            managerPopupInterval.notifyMoreappsShown();
        }
    }

    /**
     * Nothing is loaded or shown any more.
     */
    public void abort() {
        aborted = true;
        loadInterstitial = null;
        showInterstitial = null;
        if (moreappsManager != null) {
            moreappsManager.cancel();
        }
    }
}
