/*
 * A banner that shows nothing. It is also the base of the real banners, holding the id and the
 * weak references to the activity and manager that setupBanner stores for their callbacks.
 */
package com.ixdalio.android.advertising.old;

import android.app.Activity;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class BannerNone implements AbstractBanner {

	protected WeakReference<BannerDisplayManagerInterface> manager;

	protected WeakReference<Activity> activity;

	protected String idBanner;

	public BannerNone(String idBanner){
		this.idBanner = idBanner;
	}

	/**
	 * BannerDisplayManager uses this for the NONE provider; idBanner stays null.
	 */
	public BannerNone(){}

	@Override
	public void setupBanner(Activity activity, LinearLayout rootView, BannerDisplayManagerInterface manager) {
		this.activity = new WeakReference<Activity>(activity);
		this.manager = new WeakReference<BannerDisplayManagerInterface>(manager);
	}

	@Override
	public void resumeBanner() {
		//Do nothing
	}

	@Override
	public void pauseBanner() {
		//Do nothing
	}

	@Override
	public void onDestroy() {
		//Do nothing
	}

	@Override
	public int getHeightAdView() {
		return 0;
	}

}
