/*
 * Builds a fresh interstitial of one type on every build call.
 */
package com.ixdalio.android.advertising.system.interstitial;

public abstract class AbstractInterstitialFactory <T extends AbstractInterstitial>{
	public abstract T build();
}
