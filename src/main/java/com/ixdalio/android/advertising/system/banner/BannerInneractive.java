/*
 * Wraps an Inneractive banner view for the shared banner framework. setupSpecific acquires the
 * shared Inneractive component through the display manager, builds a full-width view anchored
 * bottom-centre, attaches a listener and starts a load. The listener reports success, or any
 * failure other than a connection problem, back to the manager. destroyBannerSpecific destroys the
 * view and releases the component through the same manager reference stored during setup, which
 * links the two calls.
 */
package com.ixdalio.android.advertising.system.banner;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;

/**
 * Inneractive banner
 * 
 * <b>Supported parameters</b>
 * <ul>
 * <li>String idInnerActive : given by inner active</li>
 * </ul>
 * 
 *
 */
public class BannerInneractive extends AbstractBanner {

	/**
	 * Content description identifying this banner view.
	 */
	public static String CONTENT_DESCRIPTION = "InneractiveBanner";

	/**
	 * Placement id, passed unchanged to the view constructor.
	 */
	String idInnerActive;
	/**
	 * Copy of bannerDisplayManager taken in setupSpecific. destroyBannerSpecific calls through it
	 * without a null check, so setupSpecific must run first.
	 */
	ManagerBannerDisplay managerBannerDisplay;
	/**
	 * Null until setupSpecific runs; getHeightAdView returns 0 while it is null.
	 */
	InneractiveAdView mBanner;

	public BannerInneractive(String idInnerActive) {
		this.idInnerActive = idInnerActive;
	}

	/**
	 * The shared Inneractive component is acquired before the view is created and released in
	 * destroyBannerSpecific, so each setup must be matched by exactly one destroy. The manager
	 * shows the view once loaded.
	 */
	@Override
	protected void setupSpecific() {
		this.managerBannerDisplay = bannerDisplayManager;
		managerBannerDisplay.initCommonComponent(AdvertProvider.INNERACTIVE);

		mBanner = new InneractiveAdView(bannerDisplayManager.getContext(), idInnerActive, InneractiveAdView.AdType.Banner);
		mBanner.setRefreshInterval(60);
		mBanner.setContentDescription(CONTENT_DESCRIPTION);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		this.mBanner.setLayoutParams(lp);

		this.mBanner.setBannerAdListener(new InneractiveAdView.InneractiveBannerAdListener() {
			@Override
			public void inneractiveBannerLoaded(InneractiveAdView inneractiveAdView) {
				alertManagerBannerLoaded(mBanner);
			}

			@Override
			public void inneractiveBannerFailed(InneractiveAdView inneractiveAdView, InneractiveErrorCode inneractiveErrorCode) {
				// Connection errors and connection timeouts are dropped silently. Any other error
				// code tells the manager the load failed.
				if (InneractiveErrorCode.CONNECTION_ERROR != inneractiveErrorCode && InneractiveErrorCode.CONNECTION_TIMEOUT != inneractiveErrorCode) {
					managerBannerDisplay.onBannerErrorLoading();
				}
			}

			// This and the remaining callbacks are no-ops.
			@Override
			public void inneractiveBannerClicked(InneractiveAdView inneractiveAdView) {
			}

			@Override
			public void inneractiveBannerExpanded(InneractiveAdView inneractiveAdView) {
			}

			@Override
			public void inneractiveBannerCollapsed(InneractiveAdView inneractiveAdView) {
			}

			@Override
			public void inneractiveBannerResized(InneractiveAdView inneractiveAdView) {
			}

			@Override
			public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
			}

			@Override
			public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
			}
		});

		this.mBanner.loadAd();
	}

	/**
	 * The Inneractive view receives no pause or resume calls from this class.
	 */
	@Override
	protected void resumeBanner() {
	}

	@Override
	protected void pauseBanner() {
	}

	@Override
	protected void destroyBannerSpecific() {
		if (mBanner != null) {
			mBanner.destroy();
		}
		// The component is released even when mBanner is null, which matches setupSpecific
		// acquiring it before the view is created.
		managerBannerDisplay.destroyCommonComponent(AdvertProvider.INNERACTIVE);
	}

	@Override
	protected int getHeightAdView() {
		// Besides the null case, getHeight also returns 0 until layout has measured the view.
		return mBanner != null ? mBanner.getHeight() : 0;
	}
}
