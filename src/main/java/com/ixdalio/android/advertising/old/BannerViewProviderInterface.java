/*
 * Contract for a provider that takes ad keys and a size mode through its setters and then returns
 * banners.
 */
package com.ixdalio.android.advertising.old;

public interface BannerViewProviderInterface {
	BannerFacebook getFacebookBanner();

	BannerDFPGoogle getDFPGoogleBanner();

	void setFacebookKey(String key);

	void setDFPGoogleKey(String key);

	void setGoogleSizeAutomatically(boolean enabled);

}
