/*
 * A placeholder banner that loads nothing: every lifecycle method is empty, and it never reports a
 * load or an error to its manager.
 */
package com.ixdalio.android.advertising.system.banner;

import android.app.Activity;

import java.lang.ref.WeakReference;

class BannerViewNone extends AbstractBanner {

    protected WeakReference<Activity> activity;
    protected ManagerBannerDisplay manager;

    public BannerViewNone() {

    }

    @Override
    protected void setupSpecific() {

    }

    @Override
    public void resumeBanner() {

    }

    @Override
    public void pauseBanner() {

    }

    @Override
    protected void destroyBannerSpecific() {

    }

    @Override
    protected int getHeightAdView() {
        // Zero, because no ad view is ever produced.
        return 0;
    }
}
