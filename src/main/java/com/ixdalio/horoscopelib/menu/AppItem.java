/*
 * A menu row showing an optional icon and text from a string resource, built from the shared
 * menuitem_app layout. Clicking it passes the stored package name to the activity's showApp. It
 * reports APP_VIEW_TYPE, so the list recycles its views together with other rows of that type.
 */
package com.ixdalio.horoscopelib.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.horoscopelib.MyHoroscopeActivity;
import com.ixdalio.horoscopelib.R;

public class AppItem extends MenuListItem {

	private Integer iconDrawable;
	private Integer textResource;
	
	private MyHoroscopeActivity activity;
	private String appPackage;
	
	public AppItem(MyHoroscopeActivity activity, Integer iconDrawable, Integer textResource, String appPackage) {
		super(activity);
		this.activity = activity;
		this.iconDrawable = iconDrawable;
		this.textResource = textResource;
		this.appPackage = appPackage;
	}
	
	@Override
	protected int getViewType(int position) {
		return APP_VIEW_TYPE;
	}


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.menuitem_app, parent, false);
        }
        ImageView mainIconView = (ImageView) convertView.findViewById(R.id.main_icon);
        if (iconDrawable == null) {
        	// INVISIBLE keeps the icon's space so text lines up across rows.
        	mainIconView.setVisibility(View.INVISIBLE);
        } else {
            mainIconView.setBackgroundResource(iconDrawable);
            mainIconView.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(textResource);
        
        return convertView;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The package string is passed through as given; what showApp does with it lies in the
		// activity.
		activity.showApp(appPackage);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		return false;
	}

}
