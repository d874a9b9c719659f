package com.ixdalio.android.advertising.system.interstitial;

import com.ixdalio.android.advertising.system.AdvertProvider;

public interface HelperInterstitialDisplay {
	/**
	 * HelperInterstitialDisplayImpl moves from CREATED to LOADING on preload and to DESTROYED on
	 * destroy.
	 */
	public static enum HelperState{	CREATED, LOADING, DESTROYED	};

	public abstract void setDefaultAdvertProvider(AdvertProvider advertProvider);

	void preloadInterstitialInCascade();

	void showInterstitial();

	void destroy();

	void alertInterstitialLoadingError();

	void updateInterstitialIfNecessary();

	void alertInterstitialDisplayed();

	boolean isReadyToBeDisplayed();
}
