/*
 * Builds a new interstitial for a network on each call, as long as that network's key is set, and
 * otherwise returns null, which getNextInterstitial treats as a signal to skip the provider. A
 * changed key affects only later calls.
 */
package com.ixdalio.android.advertising.old;

public class InterstitialViewProvider implements InterstitialViewProviderInterface {

    private String facebookKey;
    private String googleKey;
    private String amazonKey;
    
    @Override
    public InterstitialFacebook getFacebookInterstitial() {
	return facebookKey == null ? null : new InterstitialFacebook(facebookKey);
    }

    @Override
    public InterstitialDFPGoogle getDFPGoogleInterstitial() {
	return googleKey == null ? null : new InterstitialDFPGoogle(googleKey);
    }
    
    public InterstitialAmazon getAmazonInterstitial() {
        return amazonKey == null ? null : new InterstitialAmazon(amazonKey);
    }

    @Override
    public void setFacebookKey(String key) {
	facebookKey = key;
    }
    
    public void setAmazonKey(String key) {
        amazonKey = key;
    }

    @Override
    public void setDFPGoogleKey(String key) {
	googleKey = key;
    }
}
