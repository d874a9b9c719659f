/*
 * Builds a new placeholder interstitial that never becomes ready to display.
 */
package com.ixdalio.android.advertising.system.interstitial;

class InterstitialNoneFactory extends AbstractInterstitialFactory<InterstitialViewNone>{
	@Override
	public InterstitialViewNone build(){
		return new InterstitialViewNone();
	}
}
