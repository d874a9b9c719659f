/*
 * Menu row that shows the privacy policy label and icon and, when clicked, starts PrivacyActivity
 * from the item's context; long clicks are left unhandled.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.android.R;
import com.ixdalio.ellehoroscopelib.PrivacyActivity;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

public class PrivacyItem extends MenuListItem {
    public PrivacyItem(Context context) {
        super(context);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long click unconsumed, so the list's default handling still
        // runs.
        return false;
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The intent names PrivacyActivity directly, so no chooser or intent resolution is
        // involved.
        Intent lc = new Intent(getContext(), PrivacyActivity.class);
        getContext().startActivity(lc);
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.hintTextView.setText(R.string.privacy_policy);
        // R in this file is com.ixdalio.android.R, so this library's icon needs the fully
        // qualified R class.
        holder.leftImageView.setImageResource(com.ixdalio.ellehoroscopelib.R.drawable.ic_menu_privacy);

        return convertView;
    }
}
