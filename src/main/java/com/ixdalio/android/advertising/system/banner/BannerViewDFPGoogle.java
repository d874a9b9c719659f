package com.ixdalio.android.advertising.system.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Google DFP banner
 * 
 * <b>Supported parameters</b>
 * <ul>
 * <li>String idDFP : DFP ad unit id</li>
 * <li>boolean automaticSize : if "true" the ads use the smart banner size, else the size is chosen from the screen width</li>
 * </ul>
 * 
 */
public class BannerViewDFPGoogle extends AbstractBanner {

	/**
	 * Content description identifying this banner view.
	 */
	public static String CONTENT_DESCRIPTION = "GoogleBanner";

	private String idDFP;
	private boolean automaticSize;

	private PublisherAdView adView;

	public BannerViewDFPGoogle(String idDFP, boolean automaticSize) {
		this.idDFP = idDFP;
		this.automaticSize = automaticSize;
	}

	/**
	 * The listener is attached before loadAd, so a failure from this load still reaches the
	 * manager, which shows the view once loaded.
	 */
	@Override
	protected void setupSpecific() {
		final ManagerBannerDisplay manager = bannerDisplayManager;

		adView = new PublisherAdView(manager.getContext());
		adView.setAdUnitId(idDFP);
		// getSizeBanner reads bannerDisplayManager's context, so it must be usable at this point.
		adView.setAdSizes(getSizeBanner());
		adView.setContentDescription(CONTENT_DESCRIPTION);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		adView.setLayoutParams(lp);

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("A1639764F29374F3C95BA6F30BAA2192")
				.addTestDevice("F0C4D7772383875C511005227B70E56D")
				.addTestDevice("26096F7A7F6E77D2FDBDBE18D5A88393")
				.addTestDevice("87F549E0635977D88D288BDEC28BFF5F")
				.build();

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				alertManagerBannerLoaded(adView);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// a network error is not reported
				if (AdRequest.ERROR_CODE_NETWORK_ERROR != errorCode) {
					manager.onBannerErrorLoading();
				}
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLeftApplication() {
			}
		});
		adView.loadAd(adRequest);
	}

	/**
	 * widthDp holds the width in dp, and 10 dp are kept as a margin. For example,
	 * 1080 px at density 3.0 gives 360 dp, which selects BANNER; 800 dp gives 790 > 728, which
	 * selects LEADERBOARD. A screen exactly 738 dp wide gets FULL_BANNER, because 728 is not
	 * greater than 728.
	 */
	private AdSize getSizeBanner() {
		AdSize size;
		if (automaticSize) {
			size = AdSize.SMART_BANNER;
		} else {
			// pick the banner size from the screen width in dp
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) bannerDisplayManager.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(metrics);
			int widthDp = (int) (metrics.widthPixels / metrics.density);
			if (widthDp - 10 > 728) {
				size = AdSize.LEADERBOARD;
			} else if (widthDp - 10 > 468) {
				size = AdSize.FULL_BANNER;
			} else {
				size = AdSize.BANNER;
			}
		}
		return size;
	}

	/**
	 * Resume and pause are forwarded only once setupBanner has created the view; before that they
	 * do nothing.
	 */
	@Override
	public void resumeBanner() {
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void pauseBanner() {
		if (adView != null) {
			adView.pause();
		}
	}

	/**
	 * The view is removed from its parent when attached and then destroyed, so a second call, or a
	 * call before setupBanner, does nothing.
	 */
	@Override
	protected void destroyBannerSpecific() {
		if (adView != null) {
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
			adView.destroy();
			adView = null;
		}
	}

	@Override
	public int getHeightAdView() {
		if (adView != null) {
			return adView.getHeight();
		} else {
			return 0;
		}
	}

}
