/*
 * Chooses which banner network to show and falls back through an ordered provider list when one
 * fails. create seeds the list from the cached provider JSON, or from a built-in FACEBOOK, DFP
 * default. It then starts a background refresh, builds the first banner and sets it up in the
 * target layout. A banner's failure comes back through alertBannerError, which destroys it and
 * advances pointerProviders. The refreshed list may arrive later on the worker thread and affects
 * only later choices.
 */
package com.ixdalio.android.advertising.old;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BannerDisplayManager implements BannerDisplayManagerInterface, AdProviderNetworkManager.OnProvidersFetchedListener {

	private Activity activity;

	public String URLAffiche = null;

	private ArrayList<AdvertProvider> providers;
	private AdvertProvider priorityProvider;

	private ArrayList<AdvertProvider> defaultLocalProviderList;

	/**
	 * Index into providers of the entry the current banner came from; it is reset to 0 whenever
	 * the list is replaced.
	 */
	private int pointerProviders;

	private final Object lockProviders = new Object();

	private boolean advertisingEnabled = true;

	public AbstractBanner banner;

	private LinearLayout linearLayout;

	private BannerViewProviderInterface bannerViewProviderInterface;

	public BannerDisplayManager(BannerViewProvider bannerViewProvider, String urlAffiche, Activity activity){
		bannerViewProviderInterface = bannerViewProvider;
		this.URLAffiche = urlAffiche;
		this.activity = activity;
	}

	public void setPriorityProvider(AdvertProvider provider){
		this.priorityProvider = provider;
	}

	public void setAdvertisingEnabled(boolean advertisingEnabled){
		this.advertisingEnabled = advertisingEnabled;
	}

	public void setTargetLayout(LinearLayout layout){
		this.linearLayout = layout;
	}

	/**
	 * Call setTargetLayout, setPriorityProvider and setAdvertisingEnabled before this, since their
	 * values are read here.
	 */
	public void create(){
		defaultLocalProviderList = new ArrayList<AdvertProvider>(0);
		defaultLocalProviderList.add(AdvertProvider.FACEBOOK);
		defaultLocalProviderList.add(AdvertProvider.DFP);
		SharedPreferences prefsRefresh = activity.getSharedPreferences("Providers", Context.MODE_PRIVATE);

		if(URLAffiche!= null && bannerViewProviderInterface != null  ){
			ArrayList<AdvertProvider> listProviders = AdProviderNetworkManager.getListProvidersFromString(prefsRefresh.getString(Integer
					.toString(URLAffiche.hashCode()), ""));

			// The fetched list arrives later through onProvidersFetched and does not rebuild the
			// banner already shown.
			AdProviderNetworkManager.updateListProviders(activity, URLAffiche, this);

			setListProviders(listProviders!= null ? listProviders : defaultLocalProviderList);


			if(advertisingEnabled)
				banner = getNextBanner();
		}

		if(advertisingEnabled && banner != null)
			constructViewBanner();

	}

	public void onResume(){
		if(advertisingEnabled && banner != null)
			banner.resumeBanner();
	}

	public void onPause(){
		if(advertisingEnabled && banner != null)
			banner.pauseBanner();
	}

	public void onDestroy(){
		if(advertisingEnabled && banner != null)
			banner.onDestroy();
	}


	@Override
	public void alertBannerError() {
		banner.pauseBanner();
		banner.onDestroy();
		pointerProviders++;
		banner = getNextBanner();
		constructViewBanner();
	}

	@Override
	public void constructViewBanner() {

		if (advertisingEnabled && banner != null ) {
			banner.setupBanner(activity, linearLayout, this);
		}
	}

	@Override
	public int getHeightAdView() {
		return banner != null ? banner.getHeightAdView() : 0;
	}

	@Override
	public AbstractBanner getNextBanner() {

		// Example: priority AMAZON with list FACEBOOK, DFP gives AMAZON, FACEBOOK, DFP. AMAZON
		// hits default, the pointer moves to 1, and FACEBOOK is tried.
		if (pointerProviders < providers.size()) {
			switch (providers.get(pointerProviders)) {
			case FACEBOOK:
				// Below this SDK level, the FACEBOOK case falls through to DFP.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					AbstractBanner banner = bannerViewProviderInterface.getFacebookBanner();
					// The post-increment inside the condition advances the pointer before
					// recursing when no banner was returned.
					if (banner == null && pointerProviders++ != -1)
						return getNextBanner();

					return banner;
				}
			case DFP:
				AbstractBanner banner = bannerViewProviderInterface.getDFPGoogleBanner();
				if (banner == null && pointerProviders++ != -1)
					return getNextBanner();
				return banner;
			case NONE:
				// NONE yields a banner that shows nothing, which ends the fallback.
				return new BannerNone();
			default:
				pointerProviders++;
				return getNextBanner();
			}
		} else {
			// Past the end of the list, DFP is always used without advancing, and the result may
			// be null.
			AbstractBanner banner = bannerViewProviderInterface.getDFPGoogleBanner();

			return banner;
		}
	}


	@Override
	public void setListProviders(ArrayList<AdvertProvider> providersList) {
		if(providersList != null){
			ArrayList<AdvertProvider> listProviders = new ArrayList<AdvertProvider>(0);
			synchronized (lockProviders) {
				// The priority provider goes first and may duplicate an entry of the fetched list.
				if (priorityProvider != null)
					listProviders.add(priorityProvider);
				listProviders.addAll(providersList);
				providers = listProviders;
				pointerProviders = 0;
			}
		}
	}

	@Override
	public void onProvidersFetched(ArrayList<AdvertProvider> returnedProviders) {
		setListProviders(returnedProviders);

	}
}
