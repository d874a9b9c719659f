/*
 * Banner that shows nothing, used when no provider applies, and the base class of the real
 * banners. setupBanner only keeps weak references to the activity and manager, which subclasses
 * read after calling it. The remaining methods do nothing, return height 0 or return null as the
 * next banner.
 */
package com.ixdalio.android.advertising;

import android.app.Activity;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class BannerNone implements AbstractBanner {
	protected String idBanner;
	protected WeakReference<Activity> activity;
	protected WeakReference<BannerDisplayManagerInterface> manager;
	public BannerNone(String idBanner) {
		this.idBanner = idBanner;
	}

	public void setupBanner(Activity activity, LinearLayout ln,
			BannerDisplayManagerInterface manager) {
		this.activity = new WeakReference<Activity>(activity);
		this.manager = new WeakReference<BannerDisplayManagerInterface>(manager);
	}

	public AbstractBanner getNextBanner() {
		return null;
	}

	public void resumeBanner() {
	}

	public void pauseBanner() {
	}

	public void onDestroy() {
	}

	public int getHeightAdView() {
		return 0;
	}
}
