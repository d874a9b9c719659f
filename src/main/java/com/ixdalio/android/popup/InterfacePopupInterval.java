package com.ixdalio.android.popup;

/**
 * Gatekeeper for when popups may be preloaded and shown. Each display must be reported through a
 * notify method, or the next allowed time is never moved forward. In ManagerPopupInterval,
 * preloading is allowed a little earlier than display.
 */
public interface InterfacePopupInterval {
    /**
     * Whether we are allowed to preload a interstitial or not.
     *
     * When an interstitial is preloaded, this doesn't automatically
     * notify a display - you should also call canDisplayInterstitial() to be
     * allowed to show it.
     *
     * @return true if we are allowed to preload a interstitial advert.
     */
    public boolean canPreloadInterstitial();

    /**
     * Whether we are allowed to show a interstitial or not.
     * @return true if we are allowed to show a interstitial advert.
     */
    public boolean canDisplayInterstitial();

    /**
     * Whether we are allowed to preload a moreapps popup
     *
     * When a moreapps popup is preloaded, this doesn't automatically
     * notify a display - you should also call canDisplayMoreapps() to be
     * allowed to show it.
     *
     * @return true if we are allowed to show preload moreapps popup.
     */
    public boolean canPreloadMoreapps();

    /**
     * Whether we are allowed to show a moreapps popup or not.
     * @return true if we are allowed to show a moreapps popup.
     */
    public boolean canDisplayMoreapps();

    /**
     * Notify the manager that a interstitial has been shown, so it will be able to
     * compute the next time a interstitial advert will be displayed.
     */
    public void notifyInterstitialShown();

    /**
     * Notify the manager that a moreapps popup has been shown, so it will be able to
     * compute the next time a moreapps popup will be displayed.
     */
    public void notifyMoreappsShown();
}
