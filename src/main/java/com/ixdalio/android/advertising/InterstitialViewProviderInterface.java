/*
 * Lets the display manager get provider wrappers and set their keys without depending on one
 * implementation.
 */
package com.ixdalio.android.advertising;

public interface InterstitialViewProviderInterface {
    public InterstitialFacebook getFacebookInterstitial();

    public InterstitialDFPGoogle getDFPGoogleInterstitial();

    public InterstitialAmazon getAmazonInterstitial();

    public void setFacebookKey(String key);

    public void setAmazonKey(String key);

    public void setDFPGoogleKey(String key);

}
