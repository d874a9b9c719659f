/*
 * A menu row with a coloured background, an optional main icon, text from a string resource, an
 * optional extra icon and an optional second extra icon with its own click action. Clicking the
 * row runs action, and clicking the second icon's layout runs extraAction. Rows are recycled, so
 * getView rebinds every view from the item's fields and tags the extra icon with this item.
 * setExtraIconBackgroundResource can then update that icon only while the view still belongs to
 * this item.
 */
package com.ixdalio.horoscopelib.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.horoscopelib.R;

public class ActionItem extends MenuListItem {

	private Integer iconDrawable;
	private Integer extraDrawable;
	private Integer textResource;
	private int color;
	
	private Runnable action;
	/**
	 * The most recently bound extra icon view; a list may since have reused it for another item,
	 * so the tag is checked before any update.
	 */
	private ImageView extraIconView;
	private Integer secondExtraDrawable;
	private Runnable extraAction;
	
	public ActionItem(Activity activity,Integer iconDrawable, Integer textResource, Integer extraDrawable, Runnable action, int color) {
		super(activity);
		this.iconDrawable = iconDrawable;
		this.extraDrawable = extraDrawable;
		this.textResource = textResource;
		this.action = action;
		this.color = color;
		this.secondExtraDrawable = null;
		this.extraAction = null;
	}
	
	public ActionItem(Activity activity,Integer iconDrawable, Integer textResource, Integer extraDrawable, Runnable action, int color, Integer secondExtraDrawable, Runnable extraAction) {
		super(activity);
		this.iconDrawable = iconDrawable;
		this.extraDrawable = extraDrawable;
		this.textResource = textResource;
		this.action = action;
		this.color = color;
		this.secondExtraDrawable = secondExtraDrawable;
		this.extraAction = extraAction;
	}

	
	@Override
	protected int getViewType(int position) {
		return 2;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new layout is inflated only when there is no recycled view to reuse.
            convertView = getLayoutInflater().inflate(R.layout.menuitem_with_icon, parent, false);
        }
        convertView.setBackgroundColor(color);
        ImageView mainIconView = (ImageView) convertView.findViewById(R.id.main_icon);
        if (iconDrawable == null) {
        	// INVISIBLE keeps the icon's space so the text stays aligned with rows that do have an
        	// icon.
        	mainIconView.setVisibility(View.INVISIBLE);
        } else {
            mainIconView.setBackgroundResource(iconDrawable);
            mainIconView.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(textResource);
        extraIconView = (ImageView) convertView.findViewById(R.id.extra_icon);
        extraIconView.setTag(this);
        if (extraDrawable == null) {
        	// GONE removes the extra icon's space entirely.
        	extraIconView.setVisibility(View.GONE);
        } else {
        	setExtraIconBackgroundResource(extraDrawable);
        }
        View secondExtraIconLayout = convertView.findViewById(R.id.second_extra_icon_layout);
        ImageView secondExtraIconView = (ImageView) convertView.findViewById(R.id.second_extra_icon);
        if (secondExtraDrawable== null) {
        	secondExtraIconView.setVisibility(View.GONE);
        	// A recycled view may still carry an earlier item's click listener, so clicks on the
        	// layout are turned off.
        	secondExtraIconLayout.setClickable(false);
        } else {
        	if (secondExtraIconView != null) {
    			secondExtraIconView.setBackgroundResource(secondExtraDrawable);
    			secondExtraIconView.setVisibility(View.VISIBLE);
    			secondExtraIconLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The icon can be shown without an action; in that case a click does
						// nothing.
						if (extraAction != null) {
							extraAction.run();
						}
					}
				});
    		}
        }
        
        return convertView;
    }

    public void setExtraIconBackgroundResource(int resourceId) {
		this.extraDrawable = resourceId;
		// Updates the view only if it was last bound to this item; otherwise the stored resource
		// is applied the next time getView runs.
		if (extraIconView != null && extraIconView.getTag() == this) {
			extraIconView.setBackgroundResource(resourceId);
			extraIconView.setVisibility(View.VISIBLE);
		}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (action != null) {
			action.run();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// Returning false leaves the long click unconsumed.
		return false;
	}

}
