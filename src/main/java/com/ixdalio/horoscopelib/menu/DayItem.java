/*
 * A text-only menu row that selects a day. The label is either a resource ID, resolved once in the
 * constructor, or a ready string. It reuses the menuitem_app layout with both icons hidden.
 * Clicking it closes the right-hand slide panel, switches the activity to the stored day, and
 * sends an analytics event with that day as its value.
 */
package com.ixdalio.horoscopelib.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.horoscopelib.MyHoroscopeActivity;
import com.ixdalio.horoscopelib.R;
import com.ixdalio.horoscopelib.Utils;

public class DayItem extends MenuListItem {

	private String textResource;
	private int day;
	
	private MyHoroscopeActivity activity;
	
	public DayItem(MyHoroscopeActivity activity, Integer textResource, int day) {
		super(activity);
		this.activity = activity;
		// The label is resolved here, so later changes to the locale do not affect this item.
		this.textResource = activity.getString(textResource);
		this.day = day;
	}

	public DayItem(MyHoroscopeActivity activity, String textResource, int day) {
		super(activity);
		this.activity = activity;
		this.textResource = textResource;
		this.day = day;
	}
	
	@Override
	protected int getViewType(int position) {
		// This shares the view type of AppItem because both inflate menuitem_app, which lets the
		// list recycle views between them.
		return APP_VIEW_TYPE;
	}


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.menuitem_app, parent, false);
        }
        ImageView mainIconView = (ImageView) convertView.findViewById(R.id.main_icon);
        // Day rows store no icon, so the main icon is always hidden but keeps its space.
        Integer iconDrawable = null;
		if (iconDrawable == null) {
        	mainIconView.setVisibility(View.INVISIBLE);
        } else {
            mainIconView.setBackgroundResource(iconDrawable);
            mainIconView.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(textResource);
        ImageView extraIcon = ((ImageView) convertView.findViewById(R.id.extra_icon));
        // The shared layout has an extra icon that day rows never use.
        extraIcon.setVisibility(View.GONE);
        return convertView;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The panel is closed before the day switch, and the event is sent last, with the day
		// number as its value.
		activity.getSlideHolder().closeRight();
		activity.switchDay(day);
		Utils.sendActionToAnalytics(activity, "ui_action", "button_press", "button_select_day", (long)day);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		return false;
	}

}
