/*
 * Menu entry that toggles biorhythm mode on the hosting MainActivity and keeps its icon and hint
 * text in step with that mode. The click handler and the row binder both read the activity's
 * current state, so the row offers the other mode: the horoscope icon and daily label while
 * biorhythm is active, and the biorhythm icon and label otherwise.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

public class BiorythmItem extends MenuListItem {

	public BiorythmItem(Context context) {
		super(context);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// Returning false leaves long presses unhandled, so the list can process them.
		return false;
	}

	@Override
	public boolean onItemClick(ExpandableListView parent, View view, int position, int pos, long id) {
		((MainActivity) getContext()).switchBiorhythm();
		// The toggle above must run first so that the icon and label below read the new state.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.leftImageView.setImageResource(((MainActivity) getContext()).isBiorhythmActive() ? R.drawable.ic_app_my_horoscope : R.drawable.ic_menu_biorythm);
		viewHolder.hintTextView.setText(parent.getContext().getString(((MainActivity) getContext()).isBiorhythmActive() ? R.string.daily_horoscope : R.string.biorythm));
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Reuses the passed view instead of inflating one, so it must be non-null and already
		// tagged with a ViewHolder.
		View view = (View) convertView;
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.leftImageView.setImageResource(((MainActivity) getContext()).isBiorhythmActive() ? R.drawable.ic_app_my_horoscope : R.drawable.ic_menu_biorythm);
		viewHolder.hintTextView.setText(parent.getContext().getString(((MainActivity) getContext()).isBiorhythmActive() ? R.string.daily_horoscope : R.string.biorythm));
		return convertView;
	}

}
