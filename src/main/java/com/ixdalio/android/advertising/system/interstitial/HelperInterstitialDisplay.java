package com.ixdalio.android.advertising.system.interstitial;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.common.AdvertProvider;

public interface HelperInterstitialDisplay {
	/**
	 * HelperInterstitialDisplayImpl moves from CREATED to LOADING on preload and to DESTROYED on
	 * destroy.
	 */
	public static enum HelperState{	CREATED, LOADING, DESTROYED	};

	public abstract void setDefaultAdvertProvider(AdvertProvider advertProvider);

	void preloadInterstitialInCascade();

	/**
	 * As preloadInterstitialInCascade; a helper that reports its outcome tells the listener
	 * onSucceed once loaded, onFailed when nothing could be loaded.
	 */
	default void preloadInterstitialInCascade(TaskListener listener) {
		preloadInterstitialInCascade();
	}

	void showInterstitial();

	/**
	 * As showInterstitial; a helper that reports its outcome tells the listener onSucceed when the
	 * ad is over, onCancelled when the user left it.
	 */
	default void showInterstitial(TaskListener listener) {
		showInterstitial();
	}

	void initCommonComponent(AdvertProvider advertProvider);

	void destroyCommonComponent(AdvertProvider advertProvider);

	void destroy();

	void alertInterstitialLoadingError();

	void updateInterstitialIfNecessary();

	void alertInterstitialDisplayed();

	boolean isReadyToBeDisplayed();
}
