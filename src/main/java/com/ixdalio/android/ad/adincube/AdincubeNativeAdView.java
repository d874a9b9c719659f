/*
 * Builds an AdinCube native ad from a layout resource and shows it filling this NativeAdView. The
 * constructor sets the app key and initializes the SDK's native binder once per process. It
 * inflates the layout only to check which optional views exist, then builds a binding. The binding
 * always maps the title, call-to-action, icon and ad-choices ids, and adds the body and media ids
 * only when present. The binder returns the ad view at once, and load results arrive later through
 * the event listener; only a load failure reaches the inherited listener.
 */
package com.ixdalio.android.ad.adincube;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.nativead.NativeAdViewBinder;
import com.adincube.sdk.nativead.NativeAdViewBinderEventListener;
import com.adincube.sdk.nativead.NativeAdViewBinding;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

public class AdincubeNativeAdView extends NativeAdView {

	/**
	 * This process-wide flag means Binder.init runs only for the first instance constructed.
	 */
	private static boolean NATIVE_INITIALIZED = false;
	
	private String adincubeAppKey = null;

	private View nativeAd = null;

	public AdincubeNativeAdView(Activity activity, String key) {
		this(activity, key, R.layout.view_adincube_native_ad);
	}
	
	public AdincubeNativeAdView(Activity activity, String key, int layoutResource) {
		super(activity);

		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: key=" + key);

		adincubeAppKey = key;
		Adincube.initAdincube(adincubeAppKey);
		
		if (!NATIVE_INITIALIZED) {
			AdinCube.Native.Binder.init(activity);
			NATIVE_INITIALIZED = true;
		}

		// This inflated copy is only probed for optional ids and is never added to this view; the
		// view shown comes from adBinder.get below.
		ViewGroup view = (ViewGroup) activity.getLayoutInflater().inflate(layoutResource, null, false);
		// For example, a layout with native_ad_media but no native_ad_body gives
		// hasDescription=false and hasMedia=true, so only withMediaViewId is added.
		boolean hasDescription = view.findViewById(R.id.native_ad_body) != null;
		boolean hasMedia = view.findViewById(R.id.native_ad_media) != null;

		if (AdFactory.LOG) Log.d("IDMOBILE", this + ".new: hasDescription=" + hasDescription + " hasMedia=" + hasMedia);

		NativeAdViewBinding.Builder builder = new NativeAdViewBinding.Builder(layoutResource)
				.withTitleViewId(R.id.native_ad_title)
				.withCallToActionViewId(R.id.native_ad_call_to_action)
				.withIconViewId(R.id.native_ad_icon)
				.withAdChoicesViewId(R.id.native_ad_adchoices);

		if (hasDescription) {
			builder.withDescriptionViewId(R.id.native_ad_body);
		}

		if (hasMedia) {
			builder.withMediaViewId(R.id.native_ad_media);
		}

		NativeAdViewBinding binding = builder.build();
		NativeAdViewBinder adBinder = AdinCube.Native.Binder.create(activity, binding);

		NativeAdViewBinderEventListener eventListener = new NativeAdViewBinderEventListener() {

			@Override
			public void onLoadError(ViewGroup viewGroup, String s) {
				if (AdFactory.LOG) Log.i("IDMOBILE", AdincubeNativeAdView.this + ".onLoadError: s=" + s);
				Analytics.getInstance(getContext()).onEvent("adincube-native-failed");
				if (listener != null) {
					listener.onAdFailedToLoad(0, s);
				}
			}

			@Override
			public void onAdLoaded(ViewGroup viewGroup) {
				if (AdFactory.LOG) Log.i("IDMOBILE", AdincubeNativeAdView.this + ".onAdLoaded");
				Analytics.getInstance(getContext()).onEvent("adincube-native-loaded");
				// This guards against a callback that arrives before nativeAd is assigned below or
				// after destroy; otherwise it reapplies full-size params once the ad has loaded.
				if (nativeAd != null) {
					nativeAd.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				}
			}

			@Override
			public void onAdClicked(ViewGroup viewGroup) {
				if (AdFactory.LOG) Log.i("IDMOBILE", AdincubeNativeAdView.this + ".onAdClicked");
				Analytics.getInstance(getContext()).onEvent("adincube-native-clicked");
			}
		};

		// The returned view is added right away, before any load result, and the "loading" event
		// is counted afterwards.
		nativeAd = adBinder.get(eventListener);
		nativeAd.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(nativeAd);
		Analytics.getInstance(getContext()).onEvent("adincube-native-loading");
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".destroy");
		// Only the references are dropped; the added view stays in this layout.
		adincubeAppKey = null;
		nativeAd = null;
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADINCUBE;
	}

	@Override
	public String toString() {
		// Gives log lines a short tag for each instance, such as AdincubeNativeAdView@1a2b3c.
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}
}
