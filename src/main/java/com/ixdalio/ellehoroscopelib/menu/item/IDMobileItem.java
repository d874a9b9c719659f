/*
 * Menu child row linking to the studio's website. Drawing sets a string resource label and an icon
 * on the recycled row. A click opens a fixed address with ACTION_VIEW from the item's context.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

public class IDMobileItem extends MenuListItem {

    public IDMobileItem(Context context) {
        super(context);
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // ACTION_VIEW on an http URI hands the address to an app that handles web links;
        // startActivity throws ActivityNotFoundException if there is none.
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse("http://studio.example/")); //URL
        getContext().startActivity(myIntent);
        return true;
    }

    /* (non-Javadoc)
     * @see com.ixdalio.ellehoroscopelib.menu.MenuListItem#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Long presses are not consumed.
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixdalio.ellehoroscopelib.menu.MenuListItem#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Expects convertView to be non-null and tagged with a ViewHolder.
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.hintTextView.setText(R.string.id_mobile);
        viewHolder.leftImageView.setImageResource(R.drawable.ic_app_idmobile);
        return convertView;
    }

}
