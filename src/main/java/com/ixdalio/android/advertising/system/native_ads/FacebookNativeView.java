/*
 * Loads a Facebook native ad for the configured placement and shows it in an inflated layout.
 * setupNativeSpecific registers test devices, creates the ad with this object as its listener and
 * starts the load. On onAdLoaded the layout is inflated once and bound: title, body, social
 * context and call-to-action texts, a downloaded icon and a media view. The ad view is registered
 * for clicks, and the view goes to onNativeLoaded. Errors other than network errors call
 * onNativeFailedToLoad(true). setupNativeSpecific must run before destroySpecific or any binding,
 * since both use facebookNativeAd without a null check.
 */
package com.ixdalio.android.advertising.system.native_ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ixdalio.spikemoreapps.R;

public class FacebookNativeView extends AbstractNativeView implements AdListener {

    ConfigFacebookNativeView configFacebookNativeView;

    Context context;

	public ImageView nativeAdIcon;
	public TextView nativeAdTitle;
	public TextView nativeAdBody;
	public MediaView nativeAdMedia;
	public TextView nativeAdSocialContext;
	public Button nativeAdCallToAction;

	private NativeAd facebookNativeAd;
	private View nativeView;

    public FacebookNativeView(ConfigFacebookNativeView config, Context context) {
        this.configFacebookNativeView = config;
        this.context = context;
    }

	/**
	 * Inflated and bound once, when the ad has loaded.
	 */
	@Override
	protected View getNativeViewSpecific() {
		// Inflated and bound only on the first call; later calls return the cached view.
		if (nativeView == null) {
			nativeView = LayoutInflater.from(context).inflate(R.layout.native_ad_facebook, null, false);
			updateViewSpecific(nativeView);
		}
		return nativeView;
	}

	/**
	 * Needs facebookNativeAd to be loaded, because every field is read from it unchecked; in the
	 * shown code it is reached only through onAdLoaded.
	 */
	protected void updateViewSpecific(View adView) {
		nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
		nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
		nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
		nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
		nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
		nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

		// Set the Text.
		nativeAdSocialContext.setText(facebookNativeAd.getAdSocialContext());
		nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
		nativeAdTitle.setText(facebookNativeAd.getAdTitle());
		nativeAdBody.setText(facebookNativeAd.getAdBody());

		// Download and display the ad icon.
		NativeAd.Image adIcon = facebookNativeAd.getAdIcon();
		// The icon is fetched asynchronously by the SDK and set on nativeAdIcon when ready.
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		// Add the Media View
		nativeAdMedia.setNativeAd(facebookNativeAd);

		// Register the ad view to listen for clicks.
		facebookNativeAd.registerViewForInteraction(adView);

		nativeAdCallToAction.setVisibility(View.VISIBLE);
	}

	protected View getViewSpecific(ViewGroup parent) {
		View adView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.native_ad_facebook, parent, false);
		return adView;
	}

	@Override
	protected void setupNativeSpecific() {
		// Both ids are registered as test devices before the ad is created.
		AdSettings.addTestDevice("061f31a073e95982845bacbe56516e6d");
		AdSettings.addTestDevice("ae8082d2f797e4845c69eb4b3cdc2a0d");
		facebookNativeAd = new NativeAd(context, configFacebookNativeView.placementId);
		facebookNativeAd.setAdListener(this);
		facebookNativeAd.loadAd();
	}

	@Override
	protected void destroySpecific() {
		// Throws if setupNativeSpecific never ran, since facebookNativeAd would still be null.
		facebookNativeAd.destroy();
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		// A network error reports no failure to the base class; any other error code reports it
		// with true.
		if (adError.getErrorCode() != AdError.NETWORK_ERROR_CODE) {
			onNativeFailedToLoad(true);
		}
	}

	@Override
	public void onAdLoaded(Ad ad) {
		onNativeLoaded(getNativeViewSpecific());
	}

	@Override
	public void onAdClicked(Ad ad) {

	}
}
