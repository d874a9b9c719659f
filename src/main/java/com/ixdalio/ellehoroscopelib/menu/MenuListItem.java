/*
 * Base type for one drawer menu row. It keeps the context it was built with and a LayoutInflater
 * taken from that context once, in the constructor. Each subclass draws its own child row and
 * handles its own clicks and long clicks. The adapter calls these methods with the positions it
 * got from the list.
 */
package com.ixdalio.ellehoroscopelib.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

public abstract class MenuListItem {

    private LayoutInflater m_inflater;
    private Context m_context;

    protected MenuListItem(Context context) {
        m_inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        m_context = context;
    }

    public Context getContext() {
        return m_context;
    }

    public LayoutInflater getLayoutInflater() {
        return m_inflater;
    }

    public abstract View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent);

    public abstract boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);

    public abstract boolean onItemClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id);

}
