/*
 * Answers the popup interval questions from two flags fixed at construction rather than from any
 * timing; each flag covers both preloading and displaying its popup kind.
 */
package com.ixdalio.android.popup;

public class ManagerPopupIntervalDebug implements InterfacePopupInterval {

    private boolean allowedToDisplayInterstitial;
    private boolean allowedToDisplayMoreapps;

    public ManagerPopupIntervalDebug(boolean canDisplayInterstitial, boolean canDisplayMoreapps) {
        allowedToDisplayInterstitial = canDisplayInterstitial;
        allowedToDisplayMoreapps = canDisplayMoreapps;
    }

    @Override
    public boolean canPreloadInterstitial() {
        return allowedToDisplayInterstitial;
    }

    @Override
    public boolean canDisplayInterstitial() {
        return allowedToDisplayInterstitial;
    }

    @Override
    public boolean canPreloadMoreapps() {
        return allowedToDisplayMoreapps;
    }

    @Override
    public boolean canDisplayMoreapps() {
        return allowedToDisplayMoreapps;
    }

    @Override
    public void notifyInterstitialShown() {
        // Clearing the flag blocks both preload and display, so no interstitial is allowed after
        // the first notification.
        allowedToDisplayInterstitial = false;
    }

    @Override
    public void notifyMoreappsShown() {
        allowedToDisplayMoreapps = false;
    }
}
