/*
 * Builds and keeps at most two native ad views for swipe positions, chosen by a (day, time) pair.
 * getAdIndex maps that pair to slot 0 or 1, which picks the stored view, the container position
 * from the constructor and the per-slot ad ids. getNewNativeAdView builds a fresh
 * ComboNativeAdView from an AdFactory and a cascade of networks, but does not store it; callers
 * register it with setSwipeAdView so that pause, resume and destroy can reach it.
 */
package com.ixdalio.ellehoroscopelib;

import android.app.Activity;
import android.content.Context;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboNativeAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.advertising.system.ManagerCascadeAdsProvider;

import java.util.HashMap;
import java.util.Map;

public class AdViewManager {
	private static final String TAG = "IDMOBILE";
	private static final boolean LOG = false;
	
	/**
	 * Slot 0 holds the view for index 0; slot 1 holds the view for every other index, including
	 * -1.
	 */
	private NativeAdView swipeAdView1;
	private NativeAdView swipeAdView2;

	private Activity activity;
	private int adPlace1;
	private int adPlace2;
	
	/**
	 * Created on the first setNativeIds call; each array is {appId, id}, and the factory reads the
	 * element at the slot index.
	 */
	private Map<AdNetwork, String[]> ids;
	
	public AdViewManager(Activity activity, int adPlace1, int adPlace2) {
		this.activity = activity;
		this.adPlace1 = adPlace1;
		this.adPlace2 = adPlace2;
	}

	public void setSwipeAdView(NativeAdView adView, int day, int time) {
		// An index of -1 falls through to the second slot, so unmatched positions share it.
		int i = getAdIndex(day, time);
		if (i == 0) {
			swipeAdView1 = adView;
		}
		else {
			swipeAdView2 = adView;
		}
	}
	
	public NativeAdView getSwipeAdView(int day, int time) {
		int i = getAdIndex(day, time);
		if (i == 0) {
			return swipeAdView1;
		}
		return swipeAdView2;
	}

	public void pause(int day, int time) {
		if (getSwipeAdView(day, time) != null) {
			getSwipeAdView(day, time).pause();
		}
	}

	public void resume(int day, int time) {
		if (getSwipeAdView(day, time) != null) {
			getSwipeAdView(day, time).resume();
		}
	}
	
	public void pause() {
		if (swipeAdView1 != null) {
			swipeAdView1.pause();
		}
		if (swipeAdView2 != null) {
			swipeAdView2.pause();
		}
	}

	public void resume() {
		if (swipeAdView1 != null) {
			swipeAdView1.resume();
		}
		if (swipeAdView2 != null) {
			swipeAdView2.resume();
		}
	}

	public void destroy() {
		if (swipeAdView1 != null) {
			swipeAdView1.destroy();
			// Cleared so that a later pause or resume skips the destroyed view.
			swipeAdView1 = null;
		}
		if (swipeAdView2 != null) {
			swipeAdView2.destroy();
			swipeAdView2 = null;
		}
	}
	
	public NativeAdView getNewNativeAdView(int day, int time) {
		int i = getAdIndex(day, time);
		return getNewNativeForSwipe(activity, i);
	}
	
	public void setNativeIds(AdNetwork adNetwork, String appId, String id) {
		if (ids == null) {
			ids = new HashMap<AdNetwork, String[]>();
		}
		ids.put(adNetwork, new String[] { appId, id });
	}
	
	private AdFactory getNewNativeFactoryForSwipe(Context ctx, int adIndex) {
		AdFactory adFactory = new AdFactory();
		adFactory.addId(AdType.NATIVE, AdNetwork.AMAZON, ctx.getString(R.string.amazon_app_key));

		adFactory.addId(AdType.NATIVE, AdNetwork.ADMOB, ctx.getString(R.string.admob_banner_id));
		
		// Stored ids only apply when a slot was found; for index -1 or a missing network the
		// string resource is used. With index 0 the first stored value (appId) is taken, with
		// index 1 the second (id).
		if (ids != null && ids.containsKey(AdNetwork.FACEBOOK) && adIndex >= 0) {
			adFactory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, ids.get(AdNetwork.FACEBOOK)[adIndex]);
		}
		else {
			adFactory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, ctx.getString(R.string.id_native_facebook));
		}

		adFactory.addGlobalId(ctx, AdNetwork.MOPUB, ctx.getString(R.string.mopub_native_id));
		int id;
		// Any index other than 0, -1 included, uses the second MoPub id.
		if (adIndex == 0) {
			id = R.string.mopub_native_id;
		}
		else {
			id = R.string.mopub_native2_id;
		}
		adFactory.addId(AdType.NATIVE, AdNetwork.MOPUB, ctx.getString(id));

		adFactory.addGlobalId(ctx, AdNetwork.ADMOB_ADVANCED, ctx.getString(R.string.admob_app_id));
		if (ids != null && ids.containsKey(AdNetwork.ADMOB_ADVANCED) && adIndex >= 0) {
			adFactory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADVANCED, ids.get(AdNetwork.ADMOB_ADVANCED)[adIndex]);
		}
		else {
			adFactory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADVANCED, ctx.getString(R.string.admob_native_advanced_id));
		}
		adFactory.setAdmobAdvancedLayoutResourceIds(R.layout.view_admob_app_install, com.ixdalio.android.R.layout.view_admob_content);


		adFactory.addId(AdType.NATIVE, AdNetwork.ADINCUBE, ctx.getString(R.string.adincube_app_key));

		if (ids != null && ids.containsKey(AdNetwork.DFP) && adIndex >= 0) {
			adFactory.addId(AdType.NATIVE, AdNetwork.DFP, ids.get(AdNetwork.DFP)[adIndex]);
		}
		else {
			adFactory.addId(AdType.NATIVE, AdNetwork.DFP, ctx.getString(R.string.id_native_dfp));
		}

		adFactory.setKeywords(ctx.getString(R.string.ad_keywords));
		return adFactory;
	}
	
	private NativeAdView getNewNativeForSwipe(Context ctx, int adIndex) {
		int position = adPlace1;
		// Index 0 and -1 both use adPlace1; only index 1 uses adPlace2.
		if (adIndex == 1) {
			position = adPlace2;
		}
		ManagerCascadeAdsProvider managerCascadeAdsProvider = new ManagerCascadeAdsProvider(ctx);
		managerCascadeAdsProvider.restoreStateIfNeeded();
		Cascade c = managerCascadeAdsProvider.getCascadeForContainer(position);
		// A non-null forced provider replaces the fetched cascade with a one-provider cascade.
		if (MainActivity.FORCE_ADVERT_PROVIDER != null) {
			c = new Cascade();
			c.addProvider(MainActivity.FORCE_ADVERT_PROVIDER);
		}

		String deviceLanguage = ctx.getResources().getConfiguration().locale.toString();
		// Keeps the first two characters of the locale string, e.g. "fr_FR" becomes "fr".
		deviceLanguage = deviceLanguage.substring(0, 2);

		// ctx must be an Activity here, as the cast would fail otherwise.
		ComboNativeAdView comboAdView = new ComboNativeAdView((Activity) ctx, getNewNativeFactoryForSwipe(ctx, adIndex), c.toAdNetworkList(), null, deviceLanguage, null, null);
		comboAdView.setBackgroundResource(R.drawable.adview_background);
		return comboAdView;
	}
	
	
	/**
	 * Only negative times match: day 3 gives 0, day 9 gives 1, and everything else gives -1.
	 */
	private int getAdIndex(int day, int time) {
		if (time < 0) {
			if (day == 3) {
				return 0;
			}
			else if (day == 9) {
				return 1;
			}
		}
		return -1;
	}
}
