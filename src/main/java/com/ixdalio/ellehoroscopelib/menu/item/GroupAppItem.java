/*
 * Group header for the apps section of the menu. It shows a fixed icon and the title resource
 * passed to the constructor, and leaves clicks and long clicks unhandled. Expanding and collapsing
 * write the group's open state as a boolean under its own preference key, so the last state stays
 * in shared preferences.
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

public class GroupAppItem extends MenuListItemGroup {

    /**
     * A string resource id, later passed to setText as a resource reference rather than as literal
     * text.
     */
    private int m_title;

    /**
     * constructor
     *
     * @param context
     */
    public GroupAppItem( Context context, int title )
    {
        super( context );
        m_title = title;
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
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.leftImageView.setImageResource(R.drawable.bt_menu_ourapps);
        viewHolder.titleTextView.setText(m_title);
        return convertView;
    }

    @Override
    public void onExpanded() {
        Context context = getContext();
        SharedPreferences preferences = PreferencesUtil.getPreferences( context );
        // Writes true under the apps key when the group opens; onCollapsed writes false to the
        // same key, so the key holds the last state.
        SharedPreferences.Editor editor = preferences.edit().putBoolean("p_s_m_apps", true);
        // commit writes synchronously and returns false on failure; the same edit is then queued
        // with apply, which writes asynchronously and returns no result.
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
        SharedPreferences.Editor editor = preferences.edit().putBoolean("p_s_m_apps", false);
        if (!editor.commit())
        {
            Log.e("IDMOBILE", "onCollapsed: Editor not committed. Calling apply...");
            editor.apply();
        }
    }

}
