/*
 * Holds one menu entry: a display title, an icon and the intent fired on click, fixed at
 * construction and read through getters.
 */
package com.ixdalio.android.menus_manager;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Class container one item of the list 
 *
 */
public class AppItemMenu {
	
	String titleItem;
	Drawable iconeItem;
	Intent intentItem;

	/**
	 * MenuAppsManager calls this only after checking that the title and the image are non-null.
	 */
	protected AppItemMenu(String title, Drawable icone, Intent intentActionClick) {
		this.titleItem = title;
		this.iconeItem = icone;
		this.intentItem = intentActionClick;
	}

	public String getTitleItem() {
		return titleItem;
	}

	public Drawable getIconeItem() {
		return iconeItem;
	}

	public Intent getIntentItem() {
		return intentItem;
	}
	
	
}
