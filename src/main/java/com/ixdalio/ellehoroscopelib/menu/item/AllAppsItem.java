/*
 * Menu child row that opens the developer's store page. getChildView puts a fixed label and icon
 * into the recycled row's ViewHolder. A click builds a URL intent for that page and starts it from
 * the item's own context.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

public class AllAppsItem extends MenuListItem {

    public AllAppsItem(Context context) {
        super(context);
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        showDeveloperPage();
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The cast expects convertView to be non-null and tagged with a ViewHolder; only the row's
        // text and icon are set here.
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.hintTextView.setText(R.string.all_our_apps);
        viewHolder.leftImageView.setImageResource(R.drawable.ic_app_ourapps);
        return convertView;
    }

    private void showDeveloperPage() {
        // getDeveloperPageUrl(0) supplies the address, which getUrlIntent wraps into an intent
        // started from the item's context rather than from the clicked view.
        Intent intent = AppUtil.getUrlIntent(AppUtil.getDeveloperPageUrl(0));
        getContext().startActivity(intent);
    }

}
