/*
 * Builds the right-hand slide menu as a list of rows, in the order they are added. The first row
 * is a date-selection action, and it is followed by ten day rows whose integer arguments run from
 * -2 to 7.
 */
package com.ixdalio.horoscopelib.menu;

import com.ixdalio.horoscopelib.MyHoroscopeActivity;
import com.ixdalio.horoscopelib.R;

public class RightMenuAdapter extends MenuListAdapter {
    private MyHoroscopeActivity activity;

    public RightMenuAdapter(MyHoroscopeActivity activity) {
        // The slide holder is read from the activity when this adapter is constructed and handed
        // to the base adapter.
        super(activity.getSlideHolder());
        this.activity = activity;
        add(new ActionItem(activity, R.drawable.ico_selectdate, R.string.select_day,
                null,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }, activity.getResources().getColor(R.color.menu_item_background)));
        // Each day row pairs a label with an integer offset, where two days back is -2 and today
        // is 0.
        add(new DayItem(activity, R.string.menu_before_yesterday, -2));
        add(new DayItem(activity, R.string.menu_yesterday, -1));
        add(new DayItem(activity, R.string.menu_today, 0));
        add(new DayItem(activity, R.string.menu_tomorrow, 1));
        add(new DayItem(activity, R.string.menu_after_tomorrow, 2));
        // From the third day on, every label comes from one format string filled with text such as
        // "+3", so the text and the integer must be kept in step by hand.
        add(new DayItem(activity, activity.getString(R.string.menu_day_plus, "+3"), 3));
        add(new DayItem(activity, activity.getString(R.string.menu_day_plus, "+4"), 4));
        add(new DayItem(activity, activity.getString(R.string.menu_day_plus, "+5"), 5));
        add(new DayItem(activity, activity.getString(R.string.menu_day_plus, "+6"), 6));
        add(new DayItem(activity, activity.getString(R.string.menu_day_plus, "+7"), 7));
    }

}
