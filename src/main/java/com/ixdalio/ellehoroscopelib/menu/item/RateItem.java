/*
 * Menu row that sends the user to a store page to rate the app. A click first records a rating
 * flag in the app's preferences. It then builds a store intent whose key depends on the package
 * name and opens it through a chooser.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

public class RateItem extends MenuListItem {

    public RateItem(Context context) {
        super(context);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        rate();
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.hintTextView.setText(R.string.rating_text);
        holder.leftImageView.setImageResource(R.drawable.bt_menu_rate);

        return convertView;
    }

    private void rate() {
        SharedPreferences prefs = getContext().getSharedPreferences(
                getContext().getPackageName(), 0);
        // commit() writes synchronously, so the value 9 under "rating" is saved before the
        // activity switch; the preferences file is named after the package and opened in private
        // mode (0).
        prefs.edit().putInt("rating", 9).commit();
        // The store key depends on the edition: com.ixdalio.horoscope gets the alternative key.
        boolean isAlternativeEdition = getContext().getPackageName().equals("com.ixdalio.horoscope");
        Intent appIntent = AppUtil.getAppIntent(0,
                getContext().getPackageName(),
                isAlternativeEdition
                        ?
                        "android_horoscope"
                        :
                        "android_ellehoroscope");
        String title = "Store";
        // Any exception from startActivity, such as no app able to handle the intent, is only
        // printed, so the menu stays usable.
        try {
            getContext().startActivity(Intent.createChooser(appIntent, title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
