/*
 * Keeps one list of ad providers for each URL. A background thread downloads a JSON array at most
 * once every two days. It stores the raw response and its fetch time in the "Providers" shared
 * preferences, keyed by the URL's hash code, and hands the parsed list to a listener.
 * getListProvidersFromString turns stored or downloaded JSON into AdvertProvider values. Callers
 * can read the cached copy with the same hash key before a refresh finishes.
 */
package com.ixdalio.android.advertising;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.android.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdProviderNetworkManager {

	public static interface OnProvidersFetchedListener{
		public void onProvidersFetched(ArrayList<AdvertProvider> providers);
	}
	/**
	 * 2 * 60 * 60 * 24 = 172800 seconds, compared against a stored timestamp that is also kept in
	 * seconds, not milliseconds.
	 */
	private final static long REFRESH_TIME_IN_SECONDS = 2 * 60 * 60 * 24; // Providers list refreshed each 2 days
	/**
	 * When true, run skips the timestamp check and downloads on every call.
	 */
	public static final boolean DEBUG_REFRESH = false;

	/**
	 * Expects a JSON array of objects, each with a "pseudo" string. Entries that are not objects
	 * or lack that key are skipped; names that getInstance does not match become UNKNOWN and are
	 * still kept. Returns null, not an empty list, when the text is not an array or no entry
	 * survives, so callers test for null to choose a fallback. Example: [{"pseudo":"dfp"},{"x":1}]
	 * yields [DFP].
	 */
	public static ArrayList<AdvertProvider> getListProvidersFromString(String lastAffiche){
		try {
			JSONArray arrayProviders = new JSONArray(lastAffiche);
			JSONObject fetchedProvider = null;
			ArrayList<AdvertProvider> listProviders = new ArrayList<AdvertProvider>(0);
			for (int i = 0; i < arrayProviders.length(); i++) {
				try {
					fetchedProvider = arrayProviders.getJSONObject(i);
					AdvertProvider provider = AdvertProvider.getInstance(fetchedProvider.getString("pseudo"));
					listProviders.add(provider);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (listProviders.size() > 0) {
				return listProviders;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Holds the context and listener only through weak references, so the download thread does not
	 * keep them reachable. A collected context ends run early, and a collected listener simply
	 * gets no callback.
	 */
	private static class RunnableFetchProviders implements Runnable{
		private WeakReference<OnProvidersFetchedListener> listener;
		private String urlProviders;
		private WeakReference<Context> context;
		
		public RunnableFetchProviders(Context context, String urlProviders,  OnProvidersFetchedListener listener) {
			super();
			this.listener = new WeakReference<AdProviderNetworkManager.OnProvidersFetchedListener>(listener);
			this.urlProviders = urlProviders;
			this.context = new WeakReference<Context>(context);
		}

		@Override
		public void run() {
			boolean refresh = false;
			if (DEBUG_REFRESH) {
				refresh = true;
			}else {
				Context ctx = context.get();
				if (ctx == null) {
					return;
				}
				SharedPreferences settings = ctx.getSharedPreferences("Providers",
						Context.MODE_PRIVATE);
				long lastSync = settings.getLong("timestampSeconds" + Integer.toString(urlProviders.hashCode()),
						0);
				long currentTime = System.currentTimeMillis() / 1000;
				// A missing timestamp reads as 0, so the first run for a URL always downloads.
				if (lastSync + REFRESH_TIME_IN_SECONDS < currentTime) {
					refresh = true;
				}
				
			}
			if (refresh) {
				String providersResponse = NetworkUtil
						.makeHttpRequest(urlProviders);
				if (providersResponse != null) {
					try {
						// Validates the response before storing it
						JSONArray array = new JSONArray(providersResponse);
						SharedPreferences settings = context.get()
								.getSharedPreferences("Providers", Context.MODE_PRIVATE);
						long currentTime = System.currentTimeMillis() / 1000;
						// The timestamp and the body are written in one commit, so the age check
						// and the cached list stay paired. The body is stored only after it has
						// parsed as an array.
						settings.edit()
								.putLong(
										"timestampSeconds"
												+ Integer.toString(urlProviders
														.hashCode()),
										currentTime)
								.putString(
										Integer.toString(urlProviders.hashCode()),
										providersResponse).commit();
						ArrayList<AdvertProvider> lp = getListProvidersFromString(providersResponse);
						if (listener != null && listener.get() != null) {
							// Called on the download thread, not the UI thread, and may pass null
							// when the array has no usable entries.
							listener.get().onProvidersFetched(lp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Returns at once; the fetch, the cache write and the callback all happen later on a new
	 * thread.
	 */
	public static void updateListProviders(Context context, String urlProviders,  OnProvidersFetchedListener listener){
		Thread th = new Thread(new RunnableFetchProviders(context, urlProviders, listener));
		th.start();
	}
	
}
