/*
 * Builds banner objects from ad keys that callers set beforehand. Each getter makes a new banner
 * from its key, or returns null while that key is unset, so an unset key means that network gives
 * no banner.
 */
package com.ixdalio.android.advertising.old;

public class BannerViewProvider implements BannerViewProviderInterface {

    String facebookKey;
    String googleKey;
    /**
     * Starts true, so DFP banners use automatic sizing unless setGoogleSizeAutomatically(false) is
     * called before getDFPGoogleBanner.
     */
    boolean automaticGoogleSize = true;

    @Override
    public BannerFacebook getFacebookBanner() {
        return facebookKey == null ? null : new BannerFacebook(facebookKey);
    }

    @Override
    public BannerDFPGoogle getDFPGoogleBanner() {
	return googleKey == null ? null : new BannerDFPGoogle(googleKey, automaticGoogleSize);
    }

    @Override
    public void setGoogleSizeAutomatically(boolean b) {
	automaticGoogleSize = b;
    }

    @Override
    public void setFacebookKey(String key) {
	facebookKey = key;
    }

    @Override
    public void setDFPGoogleKey(String key) {
	googleKey = key;
    }
}
