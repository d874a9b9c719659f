/*
 * Adapts the Inneractive interstitial to AbstractInterstitial. setupInterstitialSpecific acquires
 * the shared Inneractive component through helperInterstitialDisplay before it creates and loads
 * the view. destroySpecific destroys the view and then releases the component, so each setup needs
 * exactly one matching destroy. Every listener callback logs an analytics event, and load, failure
 * and shown are also forwarded to the base class.
 */
package com.ixdalio.android.advertising.system.interstitial;

import android.content.Context;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.ad.common.AdvertProvider;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

/**
 * Inneractive interstitial
 * 
 * <b>Supported parameters</b>
 * <ul>
 * <li>String idInnerActive : given by inner active</li>
 * </ul>
 * 
 */
class InterstitialViewInnerActive extends AbstractInterstitial {

	/**
	 * Null until setup. showInterstitialSpecific and isReadyToBeDisplayedSpecific dereference it
	 * unchecked, while destroySpecific checks for null.
	 */
	InneractiveInterstitialView mInterstitial;
	private String idInnerActive;

	public InterstitialViewInnerActive(Context ctxt, String idInnerActive) {
		super(ctxt);
		this.idInnerActive = idInnerActive;
	}

	@Override
	protected void showInterstitialSpecific() {
		// A call while the SDK is not ready does nothing.
		if (mInterstitial.isReady()) {
			mInterstitial.showAd();
		}
	}

	@Override
	protected void setupInterstitialSpecific() {
		// The component is acquired before the view is constructed.
		this.helperInterstitialDisplay.initCommonComponent(AdvertProvider.INNERACTIVE);
		mInterstitial = new InneractiveInterstitialView(context, idInnerActive);
		this.mInterstitial.setInterstitialAdListener(new InneractiveInterstitialView.InneractiveInterstitialAdListener() {

			@Override
			public void inneractiveInterstitialLoaded(InneractiveInterstitialView inneractiveInterstitialView) {
				Analytics.getInstance(context).onEvent("inneractive-interstitial-loaded");
				onInterstitialLoaded();
			}

			@Override
			public void inneractiveInterstitialFailed(InneractiveInterstitialView inneractiveInterstitialView, InneractiveErrorCode inneractiveErrorCode) {
				Analytics.getInstance(context).onEvent("inneractive-interstitial-failed");
				// Only CONNECTION_ERROR gives false. Unlike the banner, a CONNECTION_TIMEOUT here
				// counts as a valid failure and yields true.
				boolean validFailed = InneractiveErrorCode.CONNECTION_ERROR != inneractiveErrorCode;
				onInterstitialFailedToLoad(validFailed);
			}

			@Override
			public void inneractiveInterstitialShown(InneractiveInterstitialView inneractiveInterstitialView) {
				Analytics.getInstance(context).onEvent("inneractive-interstitial-shown");
				onInterstitialShown();
			}

			// This and the following callbacks only log an event and forward nothing.
			@Override
			public void inneractiveInterstitialClicked(InneractiveInterstitialView inneractiveInterstitialView) {
				Analytics.getInstance(context).onEvent("inneractive-interstitial-clicked");
			}

			@Override
			public void inneractiveInterstitialDismissed(InneractiveInterstitialView inneractiveInterstitialView) {
				Analytics.getInstance(context).onEvent("inneractive-interstitial-dismissed");
			}

			@Override
			public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
				Analytics.getInstance(context).onEvent("inneractive-interstitial-open-external");
			}

			@Override
			public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
				Analytics.getInstance(context).onEvent("inneractive-interstitial-browser-dismissed");
			}

			@Override
			public void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView inneractiveInterstitialView) {
				Analytics.getInstance(context).onEvent("inneractive-interstitial-video-completed");
			}

		});
		mInterstitial.loadAd();
	}

	@Override
	protected void destroySpecific() {
		// The release below runs whether or not the view exists, which keeps it paired with the
		// acquire in setup.
		if (mInterstitial != null) {
			mInterstitial.destroy();
		}

		// release the shared Inneractive component after the interstitial itself
		helperInterstitialDisplay.destroyCommonComponent(AdvertProvider.INNERACTIVE);
	}

	@Override
	protected boolean isReadyToBeDisplayedSpecific() {
		// Readiness comes straight from the SDK; this method never calls showAd.
		return mInterstitial.isReady();
	}
}
