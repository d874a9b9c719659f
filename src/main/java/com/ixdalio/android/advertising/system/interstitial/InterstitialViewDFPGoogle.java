/*
 * Adapts the Google interstitial to AbstractInterstitial. setupInterstitialSpecific creates the ad
 * on the base context, sets the unit id, attaches a listener and loads a request that lists test
 * devices. Each callback logs an analytics event, and load, failure and open are also forwarded to
 * the base class. Readiness comes from isLoaded.
 */
package com.ixdalio.android.advertising.system.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

/**
 * Google interstitial
 * 
 * <b>Supported parameters</b>
 * <ul>
 * <li>String idDFP : DFP ad unit id</li>
 * </ul>
 * 
 */
class InterstitialViewDFPGoogle extends AbstractInterstitial {

	private String idDFP;
	private InterstitialAd interstitial;

	public InterstitialViewDFPGoogle(Context ctxt, String idDFP) {
		super(ctxt);
		this.idDFP = idDFP;
	}

	@Override
	protected void showInterstitialSpecific() {

		try {
			// show is not guarded by isLoaded here. Any exception is printed and swallowed, so it
			// never reaches the caller.
			interstitial.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setupInterstitialSpecific() {
		// Create an interstitial.
		interstitial = new InterstitialAd(context);
		// The unit id is set before the listener and loadAd.
		interstitial.setAdUnitId(idDFP);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("A1981A2966CBB80067C3FFE785E45757")
				.addTestDevice("F052DA8C1D74799A88B77B83AD1822CC")
				.addTestDevice("2674A80E1847B3686ED98036191BE1AC")
				.addTestDevice("87055F4623C4340FDA41D0C59EC849C8")
				.build();

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Analytics.getInstance(context).onEvent("dfp-interstitial-loaded");
				onInterstitialLoaded();
			}

			@Override
			public void onAdFailedToLoad(int error) {
				Analytics.getInstance(context).onEvent("dfp-interstitial-failed");
				// Only ERROR_CODE_NETWORK_ERROR gives false. For example, an internal error or no
				// fill gives true.
				boolean validFailed = AdRequest.ERROR_CODE_NETWORK_ERROR != error;
				onInterstitialFailedToLoad(validFailed);
			}

			@Override
			public void onAdOpened() {
				// Opening the ad is what counts as shown.
				Analytics.getInstance(context).onEvent("dfp-interstitial-shown");
				onInterstitialShown();
			}

			@Override
			public void onAdClosed() {
				Analytics.getInstance(context).onEvent("dfp-interstitial-closed");
			}

			// Leaving the application is logged as a click, and nothing is forwarded.
			@Override
			public void onAdLeftApplication() {
				Analytics.getInstance(context).onEvent("dfp-interstitial-clicked");
			}
		});

		interstitial.loadAd(adRequest);
	}

	@Override
	protected void destroySpecific() {
		// no specific destroy
	}

	@Override
	protected boolean isReadyToBeDisplayedSpecific() {
		// interstitial is null before setup, so this must not be called earlier.
		return interstitial.isLoaded();
	}
}
