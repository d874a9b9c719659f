/*
 * Builds a wrapper for each provider from its configured key, returning null while that key is
 * unset; the display manager treats null as a cue to try its next provider.
 */
package com.ixdalio.android.advertising;

public class InterstitialViewProvider implements InterstitialViewProviderInterface {

    private String facebookKey;
    private String googleKey;
    private String amazonKey;

    public InterstitialFacebook getFacebookInterstitial() {
        // Every call creates a new instance, so no earlier setup state is reused.
        return facebookKey == null ? null : new InterstitialFacebook(facebookKey);
    }

    public InterstitialDFPGoogle getDFPGoogleInterstitial() {
        return googleKey == null ? null : new InterstitialDFPGoogle(googleKey);
    }

    public InterstitialAmazon getAmazonInterstitial() {
        return amazonKey == null ? null : new InterstitialAmazon(amazonKey);
    }

    public void setFacebookKey(String key) {
        facebookKey = key;
    }

    public void setAmazonKey(String key) {
        amazonKey = key;
    }

    public void setDFPGoogleKey(String key) {
        googleKey = key;
    }
}
