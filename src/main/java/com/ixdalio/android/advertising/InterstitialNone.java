/*
 * Serves as the do-nothing interstitial and the shared base for the provider wrappers. Setup
 * stores the activity and both managers as weak references, and the other operations do nothing.
 */
package com.ixdalio.android.advertising;

import android.app.Activity;

import com.ixdalio.android.popup.PopupManager;

import java.lang.ref.WeakReference;

public class InterstitialNone implements AbstractInterstitial{
    /**
     * Weak references avoid keeping these objects alive. They are set only by setup, and get() can
     * return null once the referent is collected.
     */
    protected WeakReference<Activity> activity;
    protected WeakReference<PopupManager> popupManager;
    protected WeakReference<InterstitialDisplayManagerInterface> manager;
    /**
     * Stays null for the no-ad instances the display manager creates.
     */
    protected String idInterstitial;

    public InterstitialNone(String _idInterstitial) {
        idInterstitial = _idInterstitial;
    }

    @Override
    public void showDfpInterstitial(Object interstitialObject) {

    }

    @Override
    public void loadDfpInterstitial(Object interstitialObject) {

    }

    @Override
    public void setupDfpInterstitial(Activity _activity,
                                     PopupManager _popupManager, InterstitialDisplayManagerInterface interstitialDisplayManagerInterface) {

        activity = new WeakReference<Activity>(_activity);
        popupManager = new WeakReference<PopupManager>(_popupManager);
        manager = new WeakReference<InterstitialDisplayManagerInterface>(interstitialDisplayManagerInterface);
    }

    @Override
    public void destroy() {

    }
}
