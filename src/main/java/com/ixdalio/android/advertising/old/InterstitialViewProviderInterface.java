/*
 * Factory contract: setters supply the per-network keys, and each getter returns an interstitial
 * for its network or null when that network has no key.
 */
package com.ixdalio.android.advertising.old;

public interface InterstitialViewProviderInterface {
	InterstitialFacebook getFacebookInterstitial();
	InterstitialDFPGoogle getDFPGoogleInterstitial();
	InterstitialAmazon getAmazonInterstitial();
	void setFacebookKey(String key);
	void setDFPGoogleKey(String key);
	void setAmazonKey(String key);
}
