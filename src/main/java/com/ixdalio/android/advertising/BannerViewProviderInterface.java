/*
 * Factory contract for building keyed Facebook and DFP banners and for setting their keys and DFP
 * sizing.
 */
package com.ixdalio.android.advertising;

public interface BannerViewProviderInterface {
	public BannerFacebook getFacebookBanner();
	public BannerDFPGoogle getDFPGoogleBanner();
	public void setGoogleSizeAutomatically(boolean enabled);
	public void setFacebookKey(String key);
	public void setDFPGoogleKey(String key);
}
