/*
 * Base interstitial that shows nothing. It only stores the key and weak references to the
 * activity, popup manager and display manager, which the network subclasses read. The display
 * manager uses it directly when no network interstitial can be built.
 */
package com.ixdalio.android.advertising.old;

import android.app.Activity;

import com.ixdalio.android.popup.PopupManager;

import java.lang.ref.WeakReference;

public class InterstitialNone implements AbstractInterstitial {

    
    /**
     * Held weakly, so an interstitial does not keep the activity or managers alive; readers must
     * check get() for null.
     */
    protected WeakReference<Activity> activity;
    protected WeakReference<PopupManager> popupManager;
    protected WeakReference<InterstitialDisplayManagerInterface> manager;
    /**
     * The key from the constructor; it is null for the plain no-op instance.
     */
    protected String idInterstitial;

    public InterstitialNone(String key) {
	idInterstitial = key;
    }

    @Override
    public void showDfpInterstitial(Object i) {
    }

    @Override
    public void setupDfpInterstitial(Activity a, PopupManager m, InterstitialDisplayManagerInterface interstitialDisplayManagerInterface) {
	activity =  new WeakReference<Activity>(a);
	popupManager =  new WeakReference<PopupManager> (m);
	manager = new WeakReference<InterstitialDisplayManagerInterface>(interstitialDisplayManagerInterface);
    }

    @Override
    public void loadDfpInterstitial(Object interstitial) {
    }

    @Override
    public void destroy() {

    }

}
