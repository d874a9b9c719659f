/*
 * Group header for the features section. It shows a star icon with an empty title, leaves clicks
 * and long clicks unhandled, and does not store its expanded state, unlike the groups that save
 * theirs in preferences.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.menu.MenuListItemGroup;

public class GroupFeaturesItem extends MenuListItemGroup {

    public GroupFeaturesItem(Context context) {
        super(context);
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return false;

    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.leftImageView.setImageResource(R.drawable.ic_menu_stars);
        // The empty string clears any title left on a recycled header, so only the icon shows.
        viewHolder.titleTextView.setText("");
        return convertView;

    }

    /**
     * Expanding or collapsing this group changes nothing outside the list.
     */
    @Override
    public void onExpanded() {
        // nothing

    }

    @Override
    public void onCollapsed() {
        // nothing

    }


}
