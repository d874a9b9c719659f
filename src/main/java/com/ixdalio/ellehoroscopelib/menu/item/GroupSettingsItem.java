/*
 * Group header for the settings section. It shows the settings icon and label, leaves clicks
 * unhandled, and writes its expanded or collapsed state to shared preferences under its own key,
 * using the same commit-then-apply pattern as the other groups that save their state.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.menu.MenuListItemGroup;

public class GroupSettingsItem extends MenuListItemGroup {

    /**
     * constructor
     *
     * @param context
     */
    public GroupSettingsItem( Context context )
    {
        super( context );
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
        // Expects convertView to be non-null and tagged with a ViewHolder.
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.leftImageView.setImageResource(R.drawable.bt_menu_settings);
        viewHolder.titleTextView.setText(R.string.settings);
        return convertView;

    }

    @Override
    public void onExpanded() {
        Context context = getContext();
        SharedPreferences preferences = PreferencesUtil.getPreferences( context );
        // Writes true under the settings key when the group opens; onCollapsed writes false, so
        // the key holds the latest state.
        SharedPreferences.Editor editor = preferences.edit().putBoolean("p_s_m_settings", true);
        // commit blocks until the write is done and returns false on failure; apply then queues
        // the same edit asynchronously with no result.
        if (!editor.commit())
        {
            Log.e("IDMOBILE", "onExpanded: Editor not committed. Calling apply...");
            editor.apply();
        }
    }

    @Override
    public void onCollapsed() {
        Context context = getContext();
        SharedPreferences preferences = PreferencesUtil.getPreferences( context );
        // Same key as onExpanded, now set to false.
        SharedPreferences.Editor editor = preferences.edit().putBoolean("p_s_m_settings", false);
        if (!editor.commit())
        {
            Log.e("IDMOBILE", "onCollapsed: Editor not committed. Calling apply...");
            editor.apply();
        }
    }

}
