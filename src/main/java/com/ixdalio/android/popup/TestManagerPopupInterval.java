package com.ixdalio.android.popup;

import android.content.Context;

/**
 * Skips the restore requirement and all delays: interstitials are allowed until any popup is
 * reported shown, and moreapps never. Notify calls still write display times to preferences.
 */
public class TestManagerPopupInterval extends ManagerPopupInterval {
    public TestManagerPopupInterval(Context context) {
        super(context);
    }

    /**
     * Whether we are allowed to preload a interstitial or not.
     * @return true if no popup has been shown yet.
     */
    public boolean canPreloadInterstitial() {
        if (popupShown) {
            return false;
        } else {
            return true;
        }
    }

    public boolean canDisplayInterstitial() {
        if (popupShown) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Moreapps popups are never allowed here.
     * @return always false.
     */
    public boolean canPreloadMoreapps() {
        if (popupShown) {
            return false;
        } else {
            return false;
        }
    }

    public boolean canDisplayMoreapps() {
        if (popupShown) {
            return false;
        } else {
            return false;
        }
    }
}
