/*
 * Menu entry built with a fixed icon, label and URL; a click turns the URL into an Intent through
 * AppUtil.getUrlIntent and starts it from the item's context.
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

public class UrlItem extends MenuListItem {

    private int drawableResId;
    private int textResId;

    private String url;

    public UrlItem(Context context, int drawableResId, int textResId, String url) {
        super(context);
        this.drawableResId = drawableResId;
        this.textResId = textResId;
        this.url = url;
    }

    /**
     * Long presses are not consumed by this entry.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {

        return false;
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View view,
                               int groupPosition, int childPosition, long id) {
        showUrl();
        return true;
    }

    /**
     * Reuses the ViewHolder stored in convertView's tag and fills only the hint text and left icon
     * from the resource ids given to the constructor.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.hintTextView.setText(textResId);
        viewHolder.leftImageView.setImageResource(drawableResId);
        return convertView;
    }

    /**
     * The intent is rebuilt from the stored url on every click.
     */
    private void showUrl() {
        Intent intentAction = AppUtil.getUrlIntent(url);
        getContext().startActivity(intentAction);
    }
}
