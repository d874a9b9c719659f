/*
 * Loads a Google content-format native ad for the configured ad unit and turns it into a view. The
 * content listener stores the ad. The ad listener's onAdLoaded then asks for the native view,
 * which inflates the DFP layout once and binds the stored ad's first image and headline. That view
 * is passed to onNativeLoaded, and a failed load calls onNativeFailedToLoad(true). Destroying
 * releases the stored ad if one arrived.
 */
package com.ixdalio.android.advertising.system.native_ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ixdalio.spikemoreapps.R;

public class DFPNativeView extends AbstractNativeView {

    ConfigDFPNativeView configDFPNativeView;
	private Context context;

	public ImageView nativeAdIcon;
	public TextView nativeAdTitle;
	public NativeContentAdView nativeAdView;

	private NativeContentAd nativeContentAd;
	private AdLoader DFPAdLoader;
	private View nativeView;

	public DFPNativeView(ConfigDFPNativeView config, Context context) {
		this.configDFPNativeView = config;
		this.context = context;
	}

	/**
	 * Inflated and bound once, when the ad has loaded.
	 */
	@Override
	protected View getNativeViewSpecific() {
		// Inflated only on the first call; later calls return the cached view without binding
		// again.
		if (nativeView == null) {
			nativeView = LayoutInflater.from(context).inflate(R.layout.native_ad_dfp, null, false);
			updateViewSpecific(nativeView);
		}
		return nativeView;
	}

	protected void updateViewSpecific(View view) {
		nativeAdView = (NativeContentAdView) view.findViewById(R.id.native_dfp_view);
		nativeAdIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
		nativeAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
		nativeAdView.setHeadlineView(nativeAdTitle);
		nativeAdView.setImageView(nativeAdIcon);

		// If no content ad has been stored yet, the headline and image views are still registered
		// but left empty.
		if (nativeContentAd != null) {
			// The first image in the ad's list becomes the icon.
			nativeAdIcon.setImageDrawable(((NativeAd.Image) nativeContentAd.getImages().get(0)).getDrawable());
			nativeAdTitle.setText(nativeContentAd.getHeadline());
			nativeAdView.setNativeAd(nativeContentAd);
		}
	}

	protected View getViewSpecific(ViewGroup parent) {
		// Inflates a fresh, unbound copy of the layout with the parent's layout params;
		// attachToRoot is false, so the caller must add it.
		View viewAdDFP = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.native_ad_dfp, parent, false);
		return viewAdDFP;
	}

	@Override
	protected void setupNativeSpecific() {
		// The config's placementId is used as the ad unit id.
		DFPAdLoader = new AdLoader.Builder(context, configDFPNativeView.placementId)
				.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
					@Override
					public void onContentAdLoaded(NativeContentAd ad) {
						// Keep the ad until the view is updated.
						nativeContentAd = ad;
					}
				})
		.withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int i) {
						super.onAdFailedToLoad(i);
						onNativeFailedToLoad(true);
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						// Binding inside getNativeViewSpecific reads nativeContentAd, the ad
						// stored by the content listener above.
						onNativeLoaded(getNativeViewSpecific());
					}
				})
				.withNativeAdOptions(new NativeAdOptions.Builder().build())
				.build();

		// The request marks one device id as a test device.
		DFPAdLoader.loadAd(new PublisherAdRequest.Builder().addTestDevice("2674A80E1847B3686ED98036191BE1AC").build());
	}

	@Override
	protected void destroySpecific() {
		// Null when no content ad arrived, for example after a failed load.
		if (nativeContentAd != null) {
			nativeContentAd.destroy();
		}
	}

}
