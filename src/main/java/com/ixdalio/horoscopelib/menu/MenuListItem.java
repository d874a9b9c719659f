/*
 * Abstract menu row that holds the hosting activity and the layout inflater taken from it at
 * construction. Subclasses supply the row view, a view type from the constants below, and click
 * and long-click handling.
 */
package com.ixdalio.horoscopelib.menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public abstract class MenuListItem {

    private LayoutInflater inflater;
    protected Activity activity;

    /**
     * View type codes 0 to 8 for getViewType; OptionItem and PeopleItem both return APP_VIEW_TYPE.
     */
    public static final int SEARCH_VIEW_TYPE = 0;
    public static final int RESULT_VIEW_TYPE = 1;
    public static final int MENU_VIEW_TYPE = 2;
    public static final int OPTIONS_VIEW_TYPE = 3;
    public static final int LANGUAGE_VIEW_TYPE = 4;
    public static final int MORE_VIEW_TYPE = 5;
    public static final int FAVORITE_VIEW_TYPE = 6;
    public static final int DISPLAY_VIEW_TYPE = 7;
    public static final int APP_VIEW_TYPE = 8;

    public MenuListItem(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Both id methods return 0 for every item unless a subclass overrides them.
     */
    public int getItemId() {
        return 0;
    }

    public long getId() {
        return 0;
    }


    public abstract View getView(int position, View convertView, ViewGroup parent);

    protected abstract int getViewType(int position);

    public abstract void onItemClick(AdapterView<?> adapterView, View view, int position, long id);

    public abstract boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id);

}
