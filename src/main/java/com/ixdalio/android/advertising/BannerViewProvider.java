/*
 * Factory that builds Facebook and DFP banners from configured keys. A getter returns null while
 * its key is unset, which BannerDisplayManager treats as that provider being unavailable and
 * skips. Automatic DFP sizing defaults to true.
 */
package com.ixdalio.android.advertising;

public class BannerViewProvider implements BannerViewProviderInterface {
	String facebookKey;
	String googleKey;
	boolean automaticGoogleSize = true;

	@Override
	public BannerFacebook getFacebookBanner() {
		BannerFacebook res = null;
		if (facebookKey != null) {
			res = new BannerFacebook(facebookKey);
		}
		return res;
	}

	@Override
	public BannerDFPGoogle getDFPGoogleBanner() {
		BannerDFPGoogle res = null;
		if (googleKey != null) {
			res = new BannerDFPGoogle(googleKey, automaticGoogleSize);
		}
		return res;
	}

	@Override
	public void setGoogleSizeAutomatically(boolean enabled) {
		automaticGoogleSize = enabled;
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
