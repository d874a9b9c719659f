/*
 * Menu child row that promotes another app. The icon resource, text resource and package given to
 * the constructor drive both how the row is drawn and which store intent is built on click. A
 * click picks a campaign name from the running app's package, asks AppUtil for an app intent, and
 * wraps it in a chooser.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

public class AppItem extends MenuListItem {

    /**
     * Boxed Integers that getChildView and toString unbox, so callers must pass non-null resource
     * ids or drawing and printing throw a NullPointerException.
     */
    private Integer iconDrawable = null;
    private Integer textResource = null;
    private String appPackage = null;

    public AppItem(Context context, Integer iconDrawable, Integer text, String appPackage) {
        super(context);
        this.iconDrawable = iconDrawable;
        this.textResource = text;
        this.appPackage = appPackage;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.hintTextView.setText(textResource);
        viewHolder.leftImageView.setImageResource(iconDrawable);

        return convertView;
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The campaign tag depends on the host app: an exact match on the fixed package name gives
        // the first campaign name, and any other package gives the second.
        boolean isHoroscope = v.getContext().getPackageName().equals("com.ixdalio.horoscope");
        String campaignName = isHoroscope ? "android_horoscope" : "android_ellehoroscope";
        Intent intent = AppUtil.getAppIntent(0, appPackage, campaignName);
        // createChooser shows a picker titled "Store" instead of sending the intent straight to a
        // default handler.
        getContext().startActivity(Intent.createChooser(intent, "Store"));
        return true;
    }

    @Override
    public String toString()
    {
        // Resolves the text resource to its string, giving for example AppItem=[label].
        return "AppItem=[" + getContext().getString(textResource) + "]";
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return false;
    }
}
