package com.ixdalio.android.advertising.system;

import android.content.Context;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.inneractive.api.ads.sdk.InneractiveAdManager;

import java.util.HashMap;

/**
 * Initializes shared advert provider SDKs on demand.<br/>
 * Each provider is reference counted: the SDK is initialized on the first request
 * and destroyed when the last user releases it.
 */
public class GlobalProviderInitializer {

	HashMap<AdvertProvider, Integer> mapCounter;
	Context context;

	public GlobalProviderInitializer(Context ctxt) {
		this.context = ctxt;
		this.mapCounter = new HashMap<AdvertProvider, Integer>();
	}

	public void setContext(Context ctxt) {
		this.context = ctxt;
	}

	/**
	 * The first request for a provider starts its SDK and later requests only raise the count.
	 * Providers other than INNERACTIVE are counted but start nothing.
	 */
	public void initialize(AdvertProvider provider) {
		int countProvider = 0;
		if (mapCounter.containsKey(provider)) {
			countProvider = mapCounter.get(provider);
		}
		if (countProvider == 0) {
			switch (provider) {
			case INNERACTIVE:
				InneractiveAdManager.initialize(this.context);
				break;
			default:
				break;
			}
		}
		this.mapCounter.put(provider, countProvider + 1);
	}

	/**
	 * A provider with no count is ignored. At zero the SDK is destroyed and the entry removed, so
	 * the next initialize starts it again.
	 */
	public void destroy(AdvertProvider provider) {
		if (mapCounter.containsKey(provider)) {
			int countProvider = mapCounter.get(provider);
			countProvider--;
			mapCounter.put(provider, countProvider);
			if (countProvider == 0) {
				switch (provider) {
				case INNERACTIVE:
					InneractiveAdManager.destroy();
					break;
				default:
					break;
				}
				mapCounter.remove(provider);
			}
		}
	}

}
