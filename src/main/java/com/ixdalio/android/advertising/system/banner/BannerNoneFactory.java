/*
 * Supplies the empty banner used for the NONE provider.
 */
package com.ixdalio.android.advertising.system.banner;

class BannerNoneFactory extends AbstractBannerFactory<BannerViewNone> {
    @Override
    public BannerViewNone build() {
        return new BannerViewNone();
    }

}
