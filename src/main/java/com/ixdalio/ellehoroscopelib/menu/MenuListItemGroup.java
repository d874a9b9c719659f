/*
 * A menu group that is itself a MenuListItem. It keeps its child rows in insertion order, and the
 * adapter reads them by index. Subclasses draw the group header through getGroupView and respond
 * to expand and collapse.
 */
package com.ixdalio.ellehoroscopelib.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuListItemGroup extends MenuListItem {

    private List<MenuListItem> m_items = new ArrayList<>();

    protected MenuListItemGroup(Context m_context) {
        super(m_context);
    }

    public void add(MenuListItem item) {
        m_items.add(item);
    }

    public int countChild() {
        return m_items.size();
    }

    /**
     * Returns the live list, not a copy, so items added later through add appear in the menu.
     */
    public List<MenuListItem> getChild() {
        return m_items;
    }

    public abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    /**
     * Groups are drawn only through getGroupView, so this child renderer returns null.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        return null;
    }

    public abstract void onCollapsed();

    public abstract void onExpanded();
}
