/*
 * Menu child row that opens the daily notification dialog. A click creates a new
 * DialogManagerNotifications and shows it through the host activity's support fragment manager.
 * getChildView sets the row's label and icon.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.daily_routines.DialogManagerNotifications;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

public class DailyNotificationItem extends MenuListItem {

    public static String title;
    public static String content;

    public DailyNotificationItem(Context context) {
        super(context);
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The cast requires the item's context to be an AppCompatActivity; any other context
        // throws ClassCastException on click.
        new DialogManagerNotifications().showDialog(((AppCompatActivity)getContext()).getSupportFragmentManager());
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Expects convertView to be non-null and tagged with a ViewHolder.
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.hintTextView.setText(R.string.daily_notification);
        viewHolder.leftImageView.setImageResource(R.drawable.ic_menu_notif);
        return convertView;
    }

}
