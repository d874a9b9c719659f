/*
 * Declares the operations of a banner display manager that shows banners inside a LinearLayout,
 * using a list of AdvertProvider instances to supply them.
 */
package com.ixdalio.android.advertising.old;

import android.widget.LinearLayout;

import java.util.ArrayList;

public interface BannerDisplayManagerInterface {

	void alertBannerError();
	void setTargetLayout(LinearLayout linearLayout);
	void constructViewBanner();
	int getHeightAdView();
	AbstractBanner getNextBanner();

	void setListProviders(ArrayList<AdvertProvider> listProviders);
}
