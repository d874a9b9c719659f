/*
 * Shows a Google Mobile Ads publisher banner inside a given LinearLayout and reports the result to
 * the banner manager. setupBanner stores the activity and manager through BannerNone, creates the
 * view once at the top of the layout, then attaches a listener and requests an ad. A failure other
 * than a network error calls the manager's alertBannerError so the next provider is tried. Load,
 * failure and click events are sent to Analytics.
 */
package com.ixdalio.android.advertising;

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
	/**
	 * Null until the first setupBanner call with a non-null activity and layout, and null again
	 * after onDestroy.
	 */
	private WeakReference<PublisherAdView> adView;
	/**
	 * True selects SMART_BANNER; false picks a fixed size from the screen width.
	 */
	private boolean automaticSize;

	public BannerDFPGoogle(String idBanner, boolean sizeAutomatic) {
		super(idBanner);
		this.automaticSize = sizeAutomatic;
	}

	public void setupBanner(Activity activityArg, LinearLayout ln,
			BannerDisplayManagerInterface manager) {
		// Must run first, because it sets the activity and manager fields that getSizeBanner and
		// the listener read.
		super.setupBanner(activityArg, ln, manager);
		
		// The view is built only once, so repeated setup calls reuse it and only attach a new
		// listener and issue a new request.
		if (adView==null && activityArg!=null && ln!=null) {
			adView = new WeakReference<PublisherAdView>(new PublisherAdView(activityArg));
			adView.get().setAdUnitId(idBanner);
			
			AdSize size = getSizeBanner();
			
			adView.get().setAdSizes(size);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			adView.get().setLayoutParams(lp);
			
			// Index 0 places the banner before any existing children of the layout.
			ln.addView(adView.get(),0);
		}
		
		if (adView!=null && adView.get()!=null) {
			
			// Requests from the emulator and the listed devices are marked as test requests by the
			// ads library.
			final PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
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
					if (activity!=null && activity.get()!=null) {
						Analytics.getInstance(activity.get()).onEvent("adx-banner-loaded");
					}
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					LogC.e("UIBuilder", "constructViewBanner.onAdFailedToLoad: errorCode="+ errorCode);
					switch (errorCode) {
					case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
						LogC.e("UIBuilder", "setupDfpBanner.onAdFailedToLoad: ERROR_CODE_INTERNAL_ERROR");
						break;
					case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
						LogC.e("UIBuilder", "setupDfpBanner.onAdFailedToLoad: ERROR_CODE_INVALID_REQUEST");
						break;
					case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
						LogC.e("UIBuilder", "setupDfpBanner.onAdFailedToLoad: ERROR_CODE_NETWORK_ERROR");
						break;
					case PublisherAdRequest.ERROR_CODE_NO_FILL:
						LogC.e("UIBuilder", "setupDfpBanner.onAdFailedToLoad: ERROR_CODE_NO_FILL");
						break;
					default:
						LogC.e("UIBuilder", "setupDfpBanner.onAdFailedToLoad: unknown error " + errorCode);
						break;
					}
					if (activity!=null && activity.get()!=null) {
						Analytics.getInstance(activity.get()).onEvent("adx-banner-failed", String.valueOf(errorCode));
					}
					if (BannerDFPGoogle.this.manager != null && BannerDFPGoogle.this.manager.get() != null ) {
						// A network error keeps this provider in place; any other code makes the
						// manager destroy this banner and move to the next provider.
						if (PublisherAdRequest.ERROR_CODE_NETWORK_ERROR != errorCode) {
							BannerDFPGoogle.this.manager.get().alertBannerError();
						}
					}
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
					if (activity!=null && activity.get()!=null) {
						Analytics.getInstance(activity.get()).onEvent("adx-banner-clicked");
					}
				}
				
			});
			adView.get().loadAd(adRequest);
		}
	}

	/**
	 * Converts the screen width from pixels to dp and keeps a 10 dp margin. For example, 1080 px
	 * at density 2.625 gives 411 dp; 401 is not above 468, so BANNER is used. An 800 dp wide
	 * screen gives 790 and LEADERBOARD. Needs the activity reference that setupBanner sets.
	 */
	private com.google.android.gms.ads.AdSize getSizeBanner() {
		AdSize size;
		if (automaticSize) {
			size = AdSize.SMART_BANNER;
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			activity.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int dpW = (int) (dm.widthPixels / dm.density);
			if (dpW-10> 728) {
				size = AdSize.LEADERBOARD; //728x90
			}else if (dpW-10> 468) {
				size = AdSize.FULL_BANNER; //468x60
			}else {
				size = AdSize.BANNER;
			}
		}
		return size;
	}

	public void resumeBanner() {
		if (adView != null && adView.get() != null) {
			adView.get().resume();
		}
	}

	public void pauseBanner() {
		if (adView != null && adView.get() != null) {
			adView.get().pause();
		}
	}

	/**
	 * Detaches the view from its parent and destroys it.
	 */
	public void onDestroy() {
		if (adView != null && adView.get() != null) {
			if (adView.get().getParent() != null) {
				((ViewGroup) adView.get().getParent()).removeView(adView.get());
			}
			adView.get().destroy();
			// Clearing the reference lets a later setupBanner build a fresh view.
			adView = null;
		}
	}

	/**
	 * Returns 0 when the view is gone, and also before layout, since a view's height stays 0 until
	 * it has been measured and laid out.
	 */
	public int getHeightAdView() {
		if (adView != null && adView.get() != null) {
			return adView.get().getHeight();
		} else {
			return 0;
		}
	}

}
