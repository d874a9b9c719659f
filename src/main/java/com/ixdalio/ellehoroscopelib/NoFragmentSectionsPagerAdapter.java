/*
 * Builds ViewPager pages directly as views instead of fragments. Each regular page is a
 * TextSectionView for one day, configured from the person's sign, decan, sex and optional
 * birthday. When enableAds(true) is set, native ad pages take pager positions 3 and 9, and
 * getIndexDataWhenAd maps the other pager positions back to day indexes for content and titles.
 * When a text page becomes primary, its title and body are copied into ShareItem's static fields
 * and the current text size is applied. getItemPosition returns POSITION_NONE, so after setPerson
 * or enableAds, a notifyDataSetChanged rebuilds every page.
 */
package com.ixdalio.ellehoroscopelib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.menu.item.ShareItem;
import com.ixdalio.ellehoroscopelib.util.Util;
import com.ixdalio.ellehoroscopelib.widget.SpinnerDay;
import com.ixdalio.ellehoroscopelib.widget.TextSectionView;

/**
 * Pager adapter showing one horoscope text page per day, with native ad pages in between when ads are enabled.
 */
public class NoFragmentSectionsPagerAdapter extends PagerAdapter {

	private static final boolean LOG = false;

	private Context context;
	private Person m_person;
	Resources resources;
	private String[] m_dayName = null;

	/**
	 * Shared by all instances; change it and then call updateTextSize to restyle the visible page.
	 */
	public static int textSize = MainActivity.DEFAULT_SIZE_TEXT;
	/**
	 * Holds the last text page made primary; ad pages never replace it.
	 */
	private View mCurrentView;
	/**
	 * Pager coordinates that count earlier ad pages: position 9 has eight pages before it, one of
	 * them the first ad.
	 */
	public static final int POSITION_AD = 3;
	public static final int POSITION_AD_2 = 9;
	/**
	 * False by default, which means no ad pages; both getCount and the position mapping depend on
	 * it.
	 */
	boolean shouldAdBeShown;

	public NoFragmentSectionsPagerAdapter(Context context, Person person, Resources resources){
		this.context = context;
		this.m_person = person;
		this.resources = resources;
		// Indexed by day index, not by pager position, so titles must go through
		// getIndexDataWhenAd when ads are on.
		m_dayName = resources.getStringArray(R.array.day_array);
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		View view;

		if (shouldAdBeShown && (position == POSITION_AD || position == POSITION_AD_2)) {
			// One AdViewManager is shared app-wide through the Application. It is created on first
			// use, which requires the context to be an Activity because of the cast.
			AdViewManager adViewManager = HoroscopeApplication.getInstance().getAdViewManager();
			if (adViewManager == null) {
				adViewManager = Util.getNewAdViewManager((Activity) context);
				HoroscopeApplication.getInstance().setAdViewManager(adViewManager);
			}

			// Reuses the ad view cached for this position, so paging back does not build a new ad;
			// a new one is created and cached only on a miss.
			NativeAdView adView = adViewManager.getSwipeAdView(position,-1);
			if (adView == null) {
				adView = adViewManager.getNewNativeAdView(position,-1);
				adViewManager.setSwipeAdView(adView, position,-1);
			}
			view = adView;
		} else {

			int newPosition = position;
			if (shouldAdBeShown) {
				newPosition = getIndexDataWhenAd(position);
			}

			// TextSectionView reads these keys. Sign, decan and sex are passed as enum ordinals,
			// so reordering those enums changes what the page shows. The birthday key is absent
			// when the person has no birthday.
			Bundle data = new Bundle();
			data.putInt("position", newPosition);
			data.putInt("sign", m_person.getSign().ordinal());
			data.putInt("decan", m_person.getDecan().ordinal());
			data.putInt("sex", m_person.getSex().ordinal());
			if (m_person.getBirthday() != null) {
				data.putLong("birthday", m_person.getBirthday().getTime());
			}

			TextSectionView textSectionView = new TextSectionView(collection.getContext(), data);
			view = textSectionView;
		}

		// addView throws IllegalStateException when the view already has a parent, which can
		// happen with a reused cached ad view. In that case an analytics event is logged and the
		// view is still returned.
		try {
			((ViewPager) collection).addView(view);
		} catch (IllegalStateException e) {
			Analytics.getInstance(collection.getContext()).onEvent("nofragmentsectionspageradapter-exception-addview");
		}

		return view;
	}

	@Override
		public void destroyItem(View collection, int position, Object view) {
			try {
				((ViewPager) collection).removeView((View)view);
			} catch (IllegalArgumentException e) {
				Analytics.getInstance(collection.getContext()).onEvent("nofragmentsectionspageradapter-exception-removeview");
			}
		}

		@Override
		public int getCount() {
			// Under the hard-coded package name, the count is the number of days, plus two ad
			// pages when ads are on; any other package gets a fixed 6 pages, with or without ads.
			if(context.getPackageName().equals("com.ixdalio.horoscope") ){
				return shouldAdBeShown ? SpinnerDay.Day.values().length+2 : SpinnerDay.Day.values().length;
			}else {
				return 6;
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}


	@Override
	public int getItemPosition(Object object) {
		// Marks every page as changed, so the pager destroys and re-instantiates all of them on
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
		public CharSequence getPageTitle(int position) {
			String title;
			try {
				if (shouldAdBeShown) {
					if (position == POSITION_AD || position == POSITION_AD_2) {
						title = resources.getString(R.string.ad);
					} else {
						int newPosition = getIndexDataWhenAd(position);
						title = m_dayName[newPosition];
					}
				} else {
					title = m_dayName[position];
				}
			} catch (Exception e) {
				if (shouldAdBeShown) {
					int newPosition = getIndexDataWhenAd(position);
					title = m_dayName[2]+" + "+String.valueOf(newPosition-2);
				} else {
					title = m_dayName[2]+" + "+String.valueOf(position-2);
				}
			}
			return title;

		}
	

	public void setPerson(Person person) {
		this.m_person = person;
	}



	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object view) {

		doSetPrimaryItem(container, position, view);

	}

	private void doSetPrimaryItem(View arg0, int arg1, Object arg2) {
			// Only text pages update the share data, so while an ad page is primary, ShareItem
			// keeps the last text page's values.
			if (arg2 != null && arg2 instanceof TextSectionView) {
				mCurrentView = (TextSectionView) arg2;
				if (mCurrentView != null) {
					ShareItem.title = ((TextView) mCurrentView.findViewById(R.id.textViewTitleGeneral)).getText().toString();
					ShareItem.content = ((TextView) mCurrentView.findViewById(R.id.textViewContentGeneral)).getText().toString();
					updateTextSize();
				}
			}
		
	}

	/**
	 * Needs mCurrentView, so it only works after a text page has become primary at least once.
	 */
	public void updateTextSize(){
		((TextView) mCurrentView.findViewById(R.id.textViewTitleGeneral)).setTextSize(textSize);
		((TextView) mCurrentView.findViewById(R.id.textViewContentGeneral)).setTextSize(textSize);
	}


	/**
	 * Converts a pager position to a day index by subtracting the ads before it. For example, 0 to
	 * 2 stay the same, 4 becomes 3, 8 becomes 7 and 10 becomes 8. Callers never pass positions 3
	 * and 9.
	 */
	public static int getIndexDataWhenAd(int position) {
		if (position < POSITION_AD) {
			return position;
        } else if (position < POSITION_AD_2) {
            return position-1;
        } else {
            return position-2;
        }
	}

	public void enableAds(boolean enabled) {
		this.shouldAdBeShown = enabled;
	}
}
