/*
 * Menu child row for the daily horoscope. It follows the same pattern as BiorhythmItem: a click
 * acts only for a MainActivity context and then calls switchBiorhythm on it, and drawing needs a
 * tagged recycled view.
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

public class HoroscopeItem extends MenuListItem {

    public HoroscopeItem(Context context) {
        super(context);
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Context context = getContext();
        // Any context other than a MainActivity leaves the click unhandled by returning false.
        if (context instanceof MainActivity == false) {
            return false;
        }
        ((MainActivity) context).switchBiorhythm();
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // With no reusable tagged view, null is returned instead of a new row.
        if (convertView == null || convertView.getTag() == null) {
            return null;
        }
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.leftImageView.setImageResource(R.drawable.bt_menu_today);
        viewHolder.hintTextView.setText(parent.getContext().getString(R.string.daily_horoscope));
        // Visibility is set explicitly because a recycled view keeps whatever visibility it last
        // had.
        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }

}
