/*
 * Menu row labelled with the problem string and bug icon. A click hands the item's context to
 * Util.bugReport and consumes the event, while long clicks are not handled.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;
import com.ixdalio.ellehoroscopelib.util.Util;

public class ProblemItem extends MenuListItem {

    public ProblemItem(Context context) {
        super(context);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Util.bugReport(getContext());
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Only the hint text and left icon are set; the row relies on convertView already carrying
        // its ViewHolder tag.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.hintTextView.setText(R.string.problem);
        holder.leftImageView.setImageResource(R.drawable.bt_menu_signalbug);

        return convertView;
    }
}
