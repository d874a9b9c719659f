/*
 * Placeholder interstitial with no context: it never reports ready, and its setup, show and
 * destroy hooks do nothing, so it never calls back its owner.
 */
package com.ixdalio.android.advertising.system.interstitial;

class InterstitialViewNone extends AbstractInterstitial{
	
	public InterstitialViewNone(){
		super(null);
	}
	
	@Override
	protected boolean isReadyToBeDisplayedSpecific(){
		return false;
	}

	@Override
	protected void showInterstitialSpecific() {
		//Nothing to do
	}

	@Override
	protected void setupInterstitialSpecific() {
	}

	@Override
	protected void destroySpecific() {
		//Nothing to do
	}
}
