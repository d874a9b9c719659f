/*
 * Base for one provider's banner. A manager attaches through setupBanner, and the subclass then
 * loads its ad and reports success or failure through the alert methods. The manager later drives
 * resume, pause and destroy.
 */
package com.ixdalio.android.advertising.system.banner;

import android.view.View;
import android.widget.LinearLayout;

/**
 * A banner is the smallest possible view that can handle different banners (dfp / amazon / ...)
 */
public abstract class AbstractBanner {

    protected ManagerBannerDisplay bannerDisplayManager;

    protected LinearLayout layoutContainer;

    /**
     * Called only once, after builded
     */
    protected void setupBanner(ManagerBannerDisplay managerBannerDisplay) {
        this.bannerDisplayManager = managerBannerDisplay;
        setupSpecific();
    }

    protected abstract void setupSpecific();

    /**
     * Call this only between setupBanner and destroyBanner, because the manager reference is null
     * outside that window.
     */
    protected void alertManagerErrorLoading() {
        bannerDisplayManager.onBannerErrorLoading();
    }

    protected void alertManagerBannerLoaded(View bannerView) {
        bannerDisplayManager.onBannerLoaded(bannerView);
    }

    protected void destroyBanner() {
        destroyBannerSpecific();
        bannerDisplayManager = null;
    }

    protected abstract void destroyBannerSpecific();

    protected abstract void resumeBanner();

    protected abstract void pauseBanner();

    protected abstract int getHeightAdView();
}
