/*
 * Callbacks a banner uses to reach its manager: report a failure so the next provider is tried,
 * rebuild the view, report the height and replace the provider list.
 */
package com.ixdalio.android.advertising;

import android.widget.LinearLayout;

import java.util.ArrayList;

public interface BannerDisplayManagerInterface {
	public void setTargetLayout(LinearLayout ln);
	public void alertBannerError();
	public void constructViewBanner();
	public int getHeightAdView();
	public AbstractBanner getNextBanner();
	public void setListProviders(ArrayList<AdvertProvider> lp);
}
