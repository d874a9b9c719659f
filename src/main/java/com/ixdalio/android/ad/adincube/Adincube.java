/*
 * Registers the AdinCube app key once per process; later calls, even with a different key, change
 * nothing.
 */
package com.ixdalio.android.ad.adincube;

import android.util.Log;

import com.adincube.sdk.AdinCube;
import com.ixdalio.android.ad.AdFactory;

public class Adincube {

	private static String APP_KEY = null;
	
	public static void initAdincube(String key) {
		if (APP_KEY == null) {
			if (AdFactory.LOG) Log.i("IDMOBILE", "Adincube.initAdincube: appKey=" + key);
			APP_KEY = key;
			AdinCube.setAppKey(key);
		}
	}
}
