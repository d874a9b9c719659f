/*
 * A menu row that shows an optional icon and a text label, and asks the owning activity to show
 * its stored URL when tapped. getView fills the app-style row layout and reuses a passed-in view
 * when there is one. getViewType reports APP_VIEW_TYPE, so only rows of that type are recycled
 * into this one.
 */
package com.ixdalio.horoscopelib.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.horoscopelib.MyHoroscopeActivity;
import com.ixdalio.horoscopelib.R;

public class UrlItem extends MenuListItem {

    private MyHoroscopeActivity activity;
    private Integer iconDrawable;
    private Integer textResource;
    private String url;

    public UrlItem(MyHoroscopeActivity activity, Integer iconDrawable,
                   Integer textResource, String url) {
        super(activity);
        this.activity = activity;
        this.iconDrawable = iconDrawable;
        this.textResource = textResource;
        this.url = url;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new layout is inflated only for a fresh row, because a recycled view already carries
        // the app-style layout.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.menuitem_app, parent, false);
        }

        ImageView mainIconView = (ImageView) convertView
                .findViewById(R.id.main_icon);
        // A null icon makes the image INVISIBLE rather than GONE, so it keeps its space and labels
        // stay aligned with rows that have icons.
        if (iconDrawable == null) {
            mainIconView.setVisibility(View.INVISIBLE);
        } else {
            mainIconView.setBackgroundResource(iconDrawable);
            mainIconView.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        // The label id is unboxed here, so a null textResource would throw.
        textView.setText(textResource);

        return convertView;
    }

    @Override
    protected int getViewType(int position) {
        return APP_VIEW_TYPE;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The URL goes to the activity exactly as it was stored in the constructor.
        activity.showUrl(url);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
