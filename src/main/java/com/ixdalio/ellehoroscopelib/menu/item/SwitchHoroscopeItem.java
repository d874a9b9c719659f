/*
 * Menu entry that flips the main activity between daily and annual horoscope and shows the mode it
 * would switch to. While daily is on it shows the year icon and annual label, otherwise the today
 * icon and daily label. Binding the row also registers a help popup, anchored below it, with the
 * popup manager carried by a sticky event.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.android.userhelp.HelpPopup;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.events.EventNewPopupManager;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

import org.greenrobot.eventbus.EventBus;

public class SwitchHoroscopeItem extends MenuListItem {

	public SwitchHoroscopeItem(Context context) {
		super(context);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// Returning false leaves long presses unhandled.
		return false;
	}

	@Override
	public boolean onItemClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		((MainActivity) getContext()).switchHoroscopeType();
		// Read after switchHoroscopeType so the icon and label reflect the new state.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.leftImageView.setImageResource(((MainActivity) getContext()).getStateDailyHoroscope() ? R.drawable.ic_menu_year : R.drawable.bt_menu_today);
		viewHolder.hintTextView.setText(parent.getContext().getString(((MainActivity) getContext()).getStateDailyHoroscope() ? R.string.annual_horoscope : R.string.daily_horoscope));
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Requires a non-null convertView already tagged with a ViewHolder.
		View view = (View) convertView;
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.hintTextView.setText(parent.getContext().getString(((MainActivity) getContext()).getStateDailyHoroscope() ? R.string.annual_horoscope : R.string.daily_horoscope));
		viewHolder.leftImageView.setImageResource(((MainActivity) getContext()).getStateDailyHoroscope() ? R.drawable.ic_menu_year : R.drawable.bt_menu_today);
		
		// Takes the last sticky EventNewPopupManager on the default bus, so one must have been
		// posted before this row is bound.
		EventNewPopupManager newPopupManagerEvent = EventBus.getDefault().getStickyEvent(EventNewPopupManager.class);
		// The popup id comes from an integer resource, and the help layout is placed below this
		// row's view. The context must be an Activity for this cast.
		HelpPopup helpPopup = new HelpPopup((Activity) getContext(), getContext().getResources().getInteger(R.integer.id_switch_annual), view, R.layout.help_popup_switch_horo, HelpPopup.PopupRelativePosition.BOTTOM);
		// This runs on every bind, and each bind hands the manager a new popup built with the same
		// id.
		newPopupManagerEvent.managerViewPopup.addPopup(helpPopup);
		
		return convertView;
	}

}
