/*
 * Maps each provider to a factory and builds a new banner on request. Only NONE is registered at
 * construction; every other provider needs setFactory.
 */
package com.ixdalio.android.advertising.system.banner;

import com.ixdalio.android.ad.common.AdvertProvider;

import java.util.HashMap;

public class SupplierBannerView {

    HashMap<AdvertProvider, AbstractBannerFactory> mapFactories;

    public SupplierBannerView() {
        mapFactories = new HashMap<>();
        mapFactories.put(AdvertProvider.NONE, new BannerNoneFactory());
    }

    public AbstractBanner getBanner(AdvertProvider advertProvider) {
        AbstractBanner abstractBanner = null;
        // Returns null for a null or unregistered provider, which the manager treats as a reason
        // to move to the next cascade entry.
        if (advertProvider != null && mapFactories.containsKey(advertProvider)) {
            AbstractBannerFactory factory = mapFactories.get(advertProvider);
            abstractBanner = factory.build();
        }
        return abstractBanner;
    }

    public void setFactory(AdvertProvider advertProvider, AbstractBannerFactory abstractBannerFactory) {
        // Null arguments are ignored; a second factory for the same provider replaces the first.
        if (abstractBannerFactory != null && advertProvider != null) {
            mapFactories.put(advertProvider, abstractBannerFactory);
        }
    }
}
