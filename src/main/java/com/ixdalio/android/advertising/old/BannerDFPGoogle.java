/*
 * Shows a Google publisher banner as the first child of the given layout, reporting load results
 * to analytics and failures to the display manager. setupBanner first stores the activity and
 * manager through the superclass and creates the view once. On every call it then installs a fresh
 * listener and loads a new request. The size is either smart or picked from the screen width in
 * dp. Lifecycle calls are forwarded to the view, and onDestroy detaches and drops it so that a
 * later setupBanner builds a new one.
 */
package com.ixdalio.android.advertising.old;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.LogC;

import java.lang.ref.WeakReference;

public class BannerDFPGoogle extends BannerNone {

	private WeakReference<PublisherAdView> adView;
	/**
	 * True selects SMART_BANNER; false picks a fixed size from the screen width.
	 */
	private boolean automaticSize;

	public BannerDFPGoogle(String idBanner, boolean automaticSize) {
		super(idBanner);
		this.automaticSize = automaticSize;
	}

	@Override
	public void setupBanner(Activity activityArg,
			final LinearLayout rootView, BannerDisplayManagerInterface displayManager) {
		super.setupBanner(activityArg, rootView, displayManager);
		// The view is created only on the first call; later calls reuse it and just reload.
		if (adView == null && activityArg != null && rootView != null) {
			adView = new WeakReference<PublisherAdView>(
					new PublisherAdView(activityArg));

			adView.get().setAdUnitId(idBanner);
			adView.get().setAdSizes(getSizeBanner());

			LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			adView.get().setLayoutParams(adParams);
			// Index 0 puts the ad above any existing children of the layout.
			rootView.addView(adView.get(), 0);
		}

		if (adView != null && adView.get() != null) {

			// The emulator and the listed device IDs receive test ads instead of live ones.
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("A1981A2966CBB80067C3FFE785E45757")
					.addTestDevice("F052DA8C1D74799A88B77B83AD1822CC")
					.addTestDevice("2674A80E1847B3686ED98036191BE1AC")
					.addTestDevice("87055F4623C4340FDA41D0C59EC849C8")
					.build();

			adView.get().setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					LogC.i("UIBuilder", "setupDfpBanner.onAdLoaded");
					if (activity != null && activity.get() != null)
					Analytics.getInstance(activity.get()).onEvent("adx-banner-loaded");

				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					LogC.e("UIBuilder",
							"constructViewBanner.onAdFailedToLoad: errorCode="
									+ errorCode);
					switch (errorCode) {
					case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
						LogC.e("UIBuilder",
								"setupDfpBanner.onAdFailedToLoad: ERROR_CODE_INTERNAL_ERROR");
						break;
					case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
						LogC.e("UIBuilder",
								"setupDfpBanner.onAdFailedToLoad: ERROR_CODE_INVALID_REQUEST");
						break;
					case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
						LogC.e("UIBuilder",
								"setupDfpBanner.onAdFailedToLoad: ERROR_CODE_NETWORK_ERROR");
						break;
					case PublisherAdRequest.ERROR_CODE_NO_FILL:
						LogC.e("UIBuilder",
								"setupDfpBanner.onAdFailedToLoad: ERROR_CODE_NO_FILL");
						break;
					default:
						LogC.e("UIBuilder",
								"setupDfpBanner.onAdFailedToLoad: unknown error "
										+ errorCode);

					}

					if (activity != null
							&& activity.get() != null )
						Analytics.getInstance(activity.get()).onEvent("adx-banner-failed", String.valueOf(errorCode));

					// A network error keeps this provider. Any other failure code asks the manager
					// to destroy this banner and move to the next provider.
					if(manager !=null && manager.get() != null && PublisherAdRequest.ERROR_CODE_NETWORK_ERROR != errorCode)
						manager.get().alertBannerError();
				}

				@Override
				public void onAdOpened() {
					LogC.i("UIBuilder", "setupDfpBanner.onAdOpened");
				}

				@Override
				public void onAdClosed() {
					LogC.i("UIBuilder", "setupDfpBanner.onAdClosed");
				}

				@Override
				public void onAdLeftApplication() {
					LogC.i("UIBuilder", "setupDfpBanner.onAdLeftApplication");
					if (activity != null && activity.get() != null )
					Analytics.getInstance(activity.get()).onEvent("adx-banner-clicked");

				}
			});

			// Lancer la requête
			adView.get().loadAd(adRequest);
		}
	}

	/**
	 * Needs the activity stored by super.setupBanner. The width in dp, less a 10 dp margin, picks
	 * the largest size that fits. For example, 1080 px at density 3.0 is 360 dp, and 350 is not
	 * over 468, so BANNER. 1536 px at 2.0 is 768 dp, and 758 > 728, so LEADERBOARD.
	 */
	private AdSize getSizeBanner() {
		if (automaticSize)
			return AdSize.SMART_BANNER;
		else {
			DisplayMetrics outMetrics = new DisplayMetrics();
			activity.get().getWindowManager().getDefaultDisplay()
					.getMetrics(outMetrics);
			float density = outMetrics.density;

			int widthPixels = outMetrics.widthPixels;
			int widthDp = (int) (widthPixels / density);

			if (widthDp - 10 > 728) // Leaderboard : 728
				return AdSize.LEADERBOARD;
			else if (widthDp - 10 > 468) // Largebanner : 468
				return AdSize.FULL_BANNER;
			else
				return AdSize.BANNER; // Banner : 320
		}
	}

	@Override
	public void resumeBanner() {
		if (adView != null && adView.get() != null) {
			adView.get().resume();
		}
	}

	@Override
	public void pauseBanner() {
		if (adView != null && adView.get() != null) {
			adView.get().pause();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null && adView.get() != null) {
			if (adView.get().getParent() != null)
				((ViewGroup) adView.get().getParent()).removeView(adView.get());
			adView.get().destroy();
			// Clearing the reference makes getHeightAdView return 0 and lets the next setupBanner
			// create a new view.
			adView = null;
		}
	}

	/**
	 * Returns the laid-out view height, which is 0 before layout or after onDestroy.
	 */
	@Override
	public int getHeightAdView() {
		if (adView != null && adView.get() != null) {
			return adView.get().getHeight();
		}
		return 0;
	}
}
