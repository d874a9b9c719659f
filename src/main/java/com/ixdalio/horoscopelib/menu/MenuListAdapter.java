/*
 * Base adapter for menu lists. It keeps the SlideHolder that items use to close the menu, takes
 * its context for the superclass, and forwards click and long-click events to the item at the
 * clicked position in the inherited items list.
 */
package com.ixdalio.horoscopelib.menu;

import android.view.View;
import android.widget.AdapterView;

import com.ixdalio.android.AnimatedBaseAdapter;

public abstract class MenuListAdapter extends AnimatedBaseAdapter {

    protected SlideHolder slideHolder;

    protected MenuListAdapter(SlideHolder slideHolder) {
        super(slideHolder.getContext());
        this.slideHolder = slideHolder;
    }

    public SlideHolder getSlideHolder() {
        return slideHolder;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        items.get(position).onItemClick(adapterView, view, position, id);
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        return items.get(pos).onItemLongClick(adapterView, view, pos, id);

    }

}
