/*
 * Menu row with an optional icon, a text resource and an optional action run on tap.
 */
package com.ixdalio.horoscopelib.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.horoscopelib.MyHoroscopeActivity;
import com.ixdalio.horoscopelib.R;

public class OptionItem extends MenuListItem {

    private MyHoroscopeActivity activity;
    private Integer iconDrawable;
    private Integer textResource;
    private Runnable action;

    public OptionItem(MyHoroscopeActivity activity, Integer iconDrawable, Integer textResource, Runnable action) {
        super(activity);
        this.activity = activity;
        this.iconDrawable = iconDrawable;
        this.textResource = textResource;
        this.action = action;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so every branch below sets visibility explicitly
        // instead of relying on the inflated defaults.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.menuitem_app, parent, false);
        }
        ImageView mainIconView = (ImageView) convertView.findViewById(R.id.main_icon);
        // A null icon hides the image but keeps its space (INVISIBLE), so the text stays aligned
        // with rows that have icons.
        if (iconDrawable == null) {
            mainIconView.setVisibility(View.INVISIBLE);
        } else {
            mainIconView.setBackgroundResource(iconDrawable);
            mainIconView.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(textResource);
        ImageView extraIconView = (ImageView) convertView.findViewById(R.id.extra_icon);
        // The extra icon is set to GONE for this row type, which frees its space.
        extraIconView.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    protected int getViewType(int position) {
        return APP_VIEW_TYPE;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With a null action, a tap on the row does nothing.
        if (action != null) {
            action.run();
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
