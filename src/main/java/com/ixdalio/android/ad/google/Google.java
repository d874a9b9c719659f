/*
 * Static helpers shared by the Google ad views. They choose a DFP size that fits a space in dp and
 * turn a size name into an AdSize. They build AdMob and DFP requests with the same test-device and
 * location setup, turn SDK error codes into text, and check Play services. getBiggestSize takes
 * its candidates from getAllSizes and picks among them by area.
 */
package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class Google {
		
	/**
	 * Request code passed to the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Returns, in declaration order, only the fixed formats whose width and height both fit; the
	 * order matters because getBiggestSize keeps the first of equal areas. Example: 360x640 yields
	 * 250x250, 300x50, 300x250, 300x600, 320x480, 320x50 and 336x280.
	 */
	private static AdSize[] getAllSizes (int widthDp, int heightDp) {
		List<AdSize> sizes = new ArrayList<AdSize> ();
		
		if (widthDp >= 768 && heightDp >= 1024) sizes.add (new AdSize (768, 1024));
		if (widthDp >= 1024 && heightDp >= 768) sizes.add (new AdSize (1024, 768));
		if (widthDp >= 1024 && heightDp >= 90) sizes.add (new AdSize (1024, 90));
		if (widthDp >= 250 && heightDp >= 250) sizes.add (new AdSize (250, 250));
		if (widthDp >= 300 && heightDp >= 50) sizes.add (new AdSize (300, 50));
		if (widthDp >= 300 && heightDp >= 250) sizes.add (new AdSize (300, 250));
		if (widthDp >= 300 && heightDp >= 600) sizes.add (new AdSize (300, 600));
		if (widthDp >= 480 && heightDp >= 320) sizes.add (new AdSize (480, 320));
		if (widthDp >= 320 && heightDp >= 480) sizes.add (new AdSize (320, 480));
		if (widthDp >= 320 && heightDp >= 50) sizes.add (new AdSize (320, 50));
		if (widthDp >= 336 && heightDp >= 280) sizes.add (new AdSize (336, 280));
		if (widthDp >= 480 && heightDp >= 60) sizes.add (new AdSize (480, 60));
		if (widthDp >= 728 && heightDp >= 90) sizes.add (new AdSize (728, 90));
		if (widthDp >= 768 && heightDp >= 90) sizes.add (new AdSize (768, 90));
		if (widthDp >= 970 && heightDp >= 90) sizes.add (new AdSize (970, 90));

		return sizes.toArray (new AdSize[sizes.size()]);	
	}	

	/**
	 * Returns the biggest supported AdSize that fits within 
	 * width and height. Returns null if no size fits 
	 * the given dimensions. 
	 */
	public static AdSize getBiggestSize (int widthDp, int heightDp) {
		if (AdFactory.LOG) Log.i ("IDMOBILE", "Google.getBiggestSize: width="+widthDp+" height="+heightDp);
		
		AdSize[] sizes = getAllSizes(widthDp, heightDp);
		
		// areaMax starts at 0 so any candidate beats it, and index -1 marks that none fit.
		int areaMax = 0;
		int index = -1;
		for (int i = 0; i < sizes.length; i++) {
			AdSize size = sizes[i];
			int widthMin = size.getWidth();
			int heightMin = size.getHeight();

			if (AdFactory.LOG) Log.d ("IDMOBILE", "Google.getBiggestSize: minWidth="+widthMin+" minHeight="+heightMin);

			if (widthDp >= widthMin && heightDp >= heightMin) {
				int area = heightMin * widthMin;
				// The strict comparison keeps the earlier of two equal areas. At 1100x1100 dp,
				// 768x1024 and 1024x768 both fit at 786432, and 768x1024 wins because it is listed
				// first. For 360x640, 300x600 wins at 180000 over 320x480 at 153600.
				if (area > areaMax) {
					areaMax = area;
					index = i;
				}
			}
		}

		if (index >= 0) {
			AdSize res = sizes[index];
			if (AdFactory.LOG) Log.d ("IDMOBILE", "Google.getBiggestSize: returns #"+index+" "+res);
			return res;
		} else {
			if (AdFactory.LOG) Log.e ("IDMOBILE", "Google.getBiggestSize: no size resolved for width="+widthDp+" height="+heightDp+", returns null");
			return null;
		}
	}
	
	public static void setAdMobAppId (Context context, String appId) {
		if (AdFactory.LOG) Log.w ("IDMOBILE", "Google.setAdMobAppId: initializing MobileAds, id="+appId);
		// Initialises the Mobile Ads SDK with the given app id.
		MobileAds.initialize(context, appId);
	}

	public static AdSize parse (String size) {
		AdSize adSize;
		// Only three names are recognised. Any other value falls back to BANNER with an error log,
		// and so does null, because equals is called on the literal.
		if ("BANNER".equals (size)) {
			adSize = AdSize.BANNER;
		} else if ("FULL_BANNER".equals (size)) {
			adSize = AdSize.FULL_BANNER;
		} else if ("LEADERBOARD".equals (size)) {
			adSize = AdSize.LEADERBOARD;
		} else {
			if (AdFactory.LOG) Log.e ("IDMOBILE", "Google.parse: unsupported AdSize "+size+" ");
			adSize = AdSize.BANNER;
		}
		return adSize;
	}
	
	/**
	 * Builds the AdMob request used by GoogleBannerAdView; getPublisherAdRequest repeats the same
	 * steps for the DFP views, so a change to targeting belongs in both.
	 */
	public static AdRequest getAdRequest (Location location) {
		AdRequest.Builder builder = new AdRequest.Builder();
		// One fixed test device is always registered; the ids from AppUtil are added only when
		// AdFactory.TEST_ADS is set.
		builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		if (AdFactory.TEST_ADS) {
			String[] deviceIds = AppUtil.getTestDeviceIds();
			for (int i = 0; i < deviceIds.length; i++) {
				builder.addTestDevice(deviceIds[i]);
			}
		}
		// Location targeting is optional; a null location simply leaves it off.
		if (location != null) builder.setLocation(location);
		return builder.build();
	}
	
	public static PublisherAdRequest getPublisherAdRequest (Location location) {
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		if (AdFactory.TEST_ADS) {
			String[] deviceIds = AppUtil.getTestDeviceIds();
			for (int i = 0; i < deviceIds.length; i++) {
				builder.addTestDevice(deviceIds[i]);
			}
		}
		if (location != null) builder.setLocation(location);
		return builder.build();
	}

	/**
	 * Gives short lowercase text for the four known codes and "unknown error" for any other;
	 * GoogleBannerAdView uses its own uppercase labels instead.
	 */
	public static String getAdmobErrorMessage (int errorCode) {
		String error = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			error = "internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			error = "invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			error = "network error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			error = "no fill";
			break;
		default:
			error = "unknown error";
			break;
		}
		return error;
	}
	
	/**
	 * Returns true only when Play services report SUCCESS. On any other result it shows a
	 * resolution dialog if the user can fix the problem, and returns false either way. Each call
	 * also records an availability event.
	 */
	public static boolean checkPlayServices (Activity context) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int resultCode = googleAPI.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(resultCode)) {
				googleAPI.getErrorDialog(context, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			Analytics.getInstance(context).onEvent("play-services-unavailable");
			return false;
		} else {
			Analytics.getInstance(context).onEvent("play-services-available");
			return true;
		}
	}
}
