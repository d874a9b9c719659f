/*
 * Chooses which banner provider fills a layout and falls back through an ordered provider list
 * when a banner fails. create builds a default list (FACEBOOK, then DFP), prefers the copy cached
 * in shared preferences, starts a background refresh and builds the first banner. A failing banner
 * calls alertBannerError, which destroys the current banner and advances pointerProviders. A
 * fetched list later replaces providers and resets the pointer, but it does not rebuild the banner
 * on screen. setTargetLayout and setPriorityProvider must be called before create for the first
 * banner to use them.
 */
package com.ixdalio.android.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BannerDisplayManager implements BannerDisplayManagerInterface,
		AdProviderNetworkManager.OnProvidersFetchedListener {

	private ArrayList<AdvertProvider> providers;
	/**
	 * Index into providers of the provider being tried. It may pass the end, in which case
	 * getNextBanner returns a BannerNone.
	 */
	private int pointerProviders;
	public String URLAffiche = null;
	private LinearLayout linearLayout;
	private final Object lockProviders = new Object();
	private boolean advertisingEnabled = true;
	public AbstractBanner banner;
	private BannerViewProviderInterface bannerViewProviderInterface;
	private Activity activity;
	/**
	 * Prepended to every list given to setListProviders, even when it is already present: priority
	 * DFP with [FACEBOOK, DFP] gives [DFP, FACEBOOK, DFP].
	 */
	private AdvertProvider priorityProvider;
	private ArrayList<AdvertProvider> defaultLocalProviderList;
	
	public BannerDisplayManager(BannerViewProvider bannerViewProvider,
			String URLAffiche, Activity activity) {
		this.bannerViewProviderInterface = bannerViewProvider;
		this.URLAffiche = URLAffiche;
		this.activity = activity;
	}
	
	public void setPriorityProvider(AdvertProvider provider){
		priorityProvider=provider;
	}

	public void setAdvertisingEnabled(boolean enabled) {
		advertisingEnabled = enabled;
	}

	public void setTargetLayout(LinearLayout ln) {
		this.linearLayout = ln;
	}

	public void create() {
		defaultLocalProviderList = new ArrayList<AdvertProvider>(0);
		defaultLocalProviderList.add(AdvertProvider.FACEBOOK);
		defaultLocalProviderList.add(AdvertProvider.DFP);

		SharedPreferences settings = activity.getSharedPreferences("Providers",
				Context.MODE_PRIVATE);
		if (URLAffiche != null) {
			if (bannerViewProviderInterface != null) {
				// The cached list is read with the same URL-hash key that AdProviderNetworkManager
				// writes. The refresh started next only affects which providers are used after
				// later failures.
				ArrayList<AdvertProvider> lp = AdProviderNetworkManager
						.getListProvidersFromString(settings.getString(
								Integer.toString(URLAffiche.hashCode()), ""));
				AdProviderNetworkManager.updateListProviders(activity,
						URLAffiche, this);
				if (lp == null) {
					lp = defaultLocalProviderList;
				}
				setListProviders(lp);
				if (advertisingEnabled) {
					banner = getNextBanner();
				}
			}
		}

		// Also reached when URLAffiche or the view provider is null; then banner stays null and
		// nothing is shown.
		if (advertisingEnabled && banner != null) {
			constructViewBanner();
		}
	}

	public void onResume() {
		if (advertisingEnabled && banner != null) {
			banner.resumeBanner();
		}
	}

	public void onPause() {
		if (advertisingEnabled && banner != null) {
			banner.pauseBanner();
		}
	}

	public void onDestroy() {
		if (advertisingEnabled && banner != null) {
			banner.onDestroy();
		}
	}

	@Override
	public void alertBannerError() {
		// Remove the current bannerAD view
		banner.pauseBanner();
		banner.onDestroy();

		pointerProviders++;
		banner = getNextBanner();

		constructViewBanner();
	}

	@Override
	public void constructViewBanner() {
		if (advertisingEnabled && banner != null) {
			banner.setupBanner(activity, linearLayout, this);
		}
	}

	@Override
	public int getHeightAdView() {
		int height = 0;
		if (banner != null) {
			height = banner.getHeightAdView();
		}
		return height;
	}

	@Override
	public AbstractBanner getNextBanner() {
		AbstractBanner nextBanner = null;
		if (pointerProviders < providers.size()) {
			
			AdvertProvider p = providers.get(pointerProviders);
			switch (p) {
			case FACEBOOK:
				// Below API 11 the case falls through to DFP without moving the pointer, so the
				// FACEBOOK entry is served by a DFP banner.
				if (Build.VERSION.SDK_INT >= 11) {
					
					nextBanner = bannerViewProviderInterface.getFacebookBanner();
					if (nextBanner == null) {
						if (pointerProviders++ != -1) {
							nextBanner = getNextBanner();
						}
					}
					break;
				}
				// If Facebook not available, we pass to DFP. So we do not break.
			case DFP:
				nextBanner = bannerViewProviderInterface.getDFPGoogleBanner();
				if (nextBanner == null) {
					if (pointerProviders++ != -1) {
						nextBanner = getNextBanner();
					}
				}
				break;
			case NONE:
				nextBanner = new BannerNone(null);
				break;
			case MOGOADS:
				nextBanner = new BannerMogo(null);
				break;
			default:
				pointerProviders++;
				nextBanner = getNextBanner();
				break;
			}
		} else {
			nextBanner = new BannerNone(null);
		}
		return nextBanner;
	}

	@Override
	public void setListProviders(ArrayList<AdvertProvider> lp) {
		// A null list is ignored, which keeps the current providers and pointer.
		if (lp != null) {
			// Locked because onProvidersFetched calls this from the download thread, while create
			// calls it on the caller's thread.
			synchronized (lockProviders) { 
				ArrayList<AdvertProvider> fetchedListProviders = lp;
				ArrayList<AdvertProvider> orderedListProviders = new ArrayList<AdvertProvider>(0);
				if(priorityProvider!=null){
					orderedListProviders.add(priorityProvider);
				}
				orderedListProviders.addAll(fetchedListProviders);
				providers = orderedListProviders;
				pointerProviders = 0;
			}
		}
	}

	@Override
	public void onProvidersFetched(ArrayList<AdvertProvider> lp) {
		setListProviders(lp);
	}
}
