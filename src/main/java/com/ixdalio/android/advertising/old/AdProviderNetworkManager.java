/*
 * Fetches the ordered list of ad providers from a URL on a background thread, at most once per
 * refresh period, and caches it in the "Providers" shared preferences keyed by the URL's hash
 * code. updateListProviders starts the worker. The worker checks the stored timestamp, downloads
 * the body, checks that it parses as a JSON array, and stores the body and the time. It then
 * parses the body with getListProvidersFromString and hands the result to the listener on the
 * worker thread. Callers can also read the cached body synchronously and parse it with the same
 * method.
 */
package com.ixdalio.android.advertising.old;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.android.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdProviderNetworkManager {
	public static final boolean DEBUG_REFRESH = false;

	/**
	 * Holds the context and listener weakly, so a pending download does not keep an activity
	 * alive.
	 */
	private static class RunnableFetchProviders implements Runnable {

		private WeakReference<OnProvidersFetchedListener> listener;
		private String urlProviders;

		private WeakReference<Context> context;

		public RunnableFetchProviders(Context context, String url, OnProvidersFetchedListener listener) {
			this.listener = new WeakReference<AdProviderNetworkManager.OnProvidersFetchedListener>(listener);
			this.urlProviders = url;
			this.context = new WeakReference<Context>(context);
		}

		@Override
		public void run() {
			SharedPreferences prefsRefresh = context.get().getSharedPreferences("Providers", Context.MODE_PRIVATE);
			// A missing timestamp reads as 0, so a URL never fetched before refreshes. Otherwise a
			// stored time of T seconds refreshes only once the current epoch second passes T +
			// 172800.
			boolean needRefresh = (REFRESH_TIME_IN_SECONDS
					+ prefsRefresh.getLong("timestampSeconds" + Integer.toString(urlProviders.hashCode()), 0)) < (System
					.currentTimeMillis() / 1000);

			if (needRefresh || DEBUG_REFRESH) {
				String response = NetworkUtil.makeHttpRequest(urlProviders);
				// A null response, or a body that is not a JSON array, leaves the cache untouched
				// and the listener uncalled.
				if (response != null)
					try {
						// validate the response before storing it
						new JSONArray(response);
						// refresh
						prefsRefresh = context.get().getSharedPreferences("Providers", Context.MODE_PRIVATE);
						Long tsLong = System.currentTimeMillis() / 1000;
						prefsRefresh.edit()
							.putLong("timestampSeconds" + Integer.toString(urlProviders.hashCode()), tsLong)
							.putString(Integer.toString(urlProviders.hashCode()), response)
							.commit();
						// The listener runs on this worker thread, not the UI thread, and receives
						// null if no entry could be parsed.
						ArrayList<AdvertProvider> returnedProviders = getListProvidersFromString(response);
						if(listener != null && listener.get()!= null)
							listener.get().onProvidersFetched(returnedProviders);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
			}
		}
	}

	public interface OnProvidersFetchedListener{
		void onProvidersFetched(ArrayList<AdvertProvider> newProviders);
	}

	/**
	 * 24 * 60 * 60 * 2 = 172800 seconds, that is two days.
	 */
	private static final long REFRESH_TIME_IN_SECONDS = 24 * 60 * 60
			* 2;

	/**
	 * Each array element needs a "pseudo" string; elements without one are skipped, and
	 * unrecognised names become UNKNOWN. Returns null rather than an empty list when nothing
	 * parses or the input is not a JSON array, such as the empty string read for a missing cache
	 * entry.
	 */
	public static ArrayList<AdvertProvider> getListProvidersFromString(String lastAffiche) {
		try {
			JSONArray arrayProviders = new JSONArray(lastAffiche);
			ArrayList<AdvertProvider> listProviders = new ArrayList<AdvertProvider>(0);
			for (int ii = 0; ii < arrayProviders.length(); ii++) {
				try {
					JSONObject providerObject = arrayProviders.getJSONObject(ii);
					String providerPseudo = providerObject.getString("pseudo");
					AdvertProvider provider = AdvertProvider.getInstance(providerPseudo);
					listProviders.add(provider);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (listProviders.size() > 0)
				return listProviders;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Returns at once. A result reaches the listener later, and only when a refresh is due and the
	 * download succeeds.
	 */
	public static void updateListProviders(Context c, String url, OnProvidersFetchedListener listener){

		Thread tReq = new Thread(new RunnableFetchProviders(c,url, listener));
		tReq.start();

	}

}
