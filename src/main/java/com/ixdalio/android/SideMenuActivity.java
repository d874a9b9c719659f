/*
 * An Activity base that by default wraps the content it is given in a SlideHolder, together with a
 * left and a right ListView menu and a title bar that has a menu button at each end. Every
 * setContentView overload ends in the three-argument form, which either builds that hierarchy or,
 * with wrapping off, hands the view to Activity and leaves slideHolder null. The menu, title and
 * toggle methods use the views built there, so they need a wrapped setContentView first. The Back
 * key and the buttons open, toggle and close the menus through the holder.
 */
package com.ixdalio.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.horoscopelib.R;
import com.ixdalio.horoscopelib.menu.MenuListItem;
import com.ixdalio.horoscopelib.menu.SlideHolder;

public class SideMenuActivity extends Activity {
	
	private SlideHolder slideHolder;
	private ImageView leftMenuButton;
	private ImageView rightMenuButton;
	private ListView leftMenuList;
	private ListView rightMenuList;

	private LinearLayout titleLayout;
	private View titleView;
	private TextView titleName;
	/**
	 * Id of a TextView inside titleView; setTitle needs it while the content is wrapped.
	 */
	private Integer textViewResourceId;

	/**
	 * Used by the overloads that take no wrap argument; setWrapContentView must be called before
	 * setContentView to have an effect.
	 */
	private boolean wrapContentView = true;
	/**
	 * Passed to the holder only while setContentView builds it; setting it afterwards does not
	 * reach an existing holder.
	 */
	private SlideHolder.OnSlideListener onSlideListener;
	
	@Override
	public void setContentView(final int layoutResID) {
		// Inflated without a parent so the view can be placed inside the wrapper built below.
		View v = getLayoutInflater().inflate(layoutResID, null, false);
		setContentView(v);			
	}
	
	@Override
	public void setContentView(final View view) {
		setContentView(view, null);
	}

	@Override
	public void setContentView(final View view, final ViewGroup.LayoutParams params) {
		setContentView(view, params, wrapContentView);
	}
	
	public void setContentView(final View view, final ViewGroup.LayoutParams params, final boolean wrap, 
			final SlideHolder.OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
		setContentView(view, params, wrap);
	}
	
	public void setContentView(final View view, final ViewGroup.LayoutParams params, final boolean wrap) {
		ViewGroup.LayoutParams lp;

		if (wrap) {
			slideHolder = new SlideHolder(this);
			slideHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			slideHolder.setEnabled(false);
			slideHolder.setAllowInterceptTouch(false);
			slideHolder.setRedrawDuringSlide(false);
			
			final DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			final int width = metrics.widthPixels;
			final int menuButtonDim = ViewUtil.getResourceDimension(this, R.dimen.menu_button); 

			// Each drawer leaves room for one menu button; a 1080 px screen with a 144 px button
			// gives 936 px drawers.
			final int drawerWidth = width - menuButtonDim;
			

			leftMenuList = new ListView(this);
			lp = new ViewGroup.LayoutParams(drawerWidth, ViewGroup.LayoutParams.FILL_PARENT); 
			leftMenuList.setLayoutParams(lp);
			
			rightMenuList = new ListView(this);
			lp = new ViewGroup.LayoutParams(drawerWidth, ViewGroup.LayoutParams.FILL_PARENT);
			rightMenuList.setLayoutParams(lp);
			
			LinearLayout innerLayout = new LinearLayout(this);
			innerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			innerLayout.setBackgroundColor(getResources().getColor(R.color.title_background));
			innerLayout.setOrientation(LinearLayout.VERTICAL);

			titleLayout = new LinearLayout(this);
			// The bar is as tall as a button is wide, and each button fills the bar's height.
			titleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, menuButtonDim));
			titleLayout.setOrientation(LinearLayout.HORIZONTAL);

			leftMenuButton = new ImageView(this);
			leftMenuButton.setLayoutParams(new ViewGroup.LayoutParams(menuButtonDim, ViewGroup.LayoutParams.FILL_PARENT));
			leftMenuButton.setBackgroundResource(R.drawable.btmenu);
			leftMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickOnLeftMenuButton(v);
				}
			});
			rightMenuButton = new ImageView(this);
			rightMenuButton.setLayoutParams(new ViewGroup.LayoutParams(menuButtonDim, ViewGroup.LayoutParams.FILL_PARENT));
			rightMenuButton.setBackgroundResource(R.drawable.btmenudate);
			rightMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickOnRightMenuButton(v);
				}
			});	
			
			// This placeholder is never added to titleLayout, so the first setTitleView finds no
			// index for it and appends the new view at the end of the bar.
			titleView = new View(this);
			titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));

			titleName = new TextView(this);
			// Weight 1 lets the title text take the width left between the two buttons.
			titleName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
			titleName.setGravity(Gravity.CENTER);
			titleName.setTextColor(Color.WHITE);
			
			titleLayout.addView(leftMenuButton);
			titleLayout.addView(titleName);
			titleLayout.addView(rightMenuButton);

			innerLayout.addView(titleLayout);
			
			// The content is set to fill its parent; when params is given, addView applies those
			// params instead.
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			if (params == null) {
				innerLayout.addView(view);
			} else {
				innerLayout.addView(view, params);
			}
			
			// Both menus go into the holder before the inner layout, so the content is its last
			// child.
			slideHolder.addView(leftMenuList);
			slideHolder.addView(rightMenuList);
			slideHolder.addView(innerLayout);

			if (onSlideListener != null) {
				slideHolder.setOnSlideListener(onSlideListener);
			}
			super.setContentView(slideHolder);
		} else {
			// A null holder makes isOpened return false and sends setTitle to the window title.
			this.slideHolder = null;
			if (params == null) {
				super.setContentView(view);
			} else {
				super.setContentView(view, params);
			}
		}
	}
	
    @Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Back closes an open menu and consumes the key; otherwise it falls through to the
    		// default handling.
    		if (slideHolder != null && slideHolder.isOpened()) {
    			close();
    			ret = true;
    		} else {
    			ret = super.onKeyDown(keyCode, event);
    		}
    	} else {
    		ret = super.onKeyDown(keyCode, event);
    	}
		return ret;
    }	
    
    public void setWrapContentView(final boolean active) {
    	wrapContentView = active;
    }

    public void setOnSlideListener(final SlideHolder.OnSlideListener onSlideListener) {
    	this.onSlideListener = onSlideListener;
    }
    
    public void onClickOnRightMenuButton(final View v) {
		// Scrolls the right menu back to its first row whenever it is about to open.
		if (!slideHolder.isRightOpened()) {
			rightMenuList.setSelection(0);
		}
		slideHolder.toggleRight();
    }
    
    /**
     * Clicks and long clicks go to the MenuListItem at the clicked position, so every adapter item
     * must be a MenuListItem; leftMenuList exists only after a wrapped setContentView.
     */
    public void setLeftSideMenu(final ListAdapter adapter) {
		leftMenuList.setAdapter(adapter);
		leftMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View v, final int pos, final long id) {
				((MenuListItem) adapter.getItem(pos)).onItemClick(adapterView, v, pos, id);
			}
		});
		leftMenuList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> adapterView, final View v, final int pos, final long id) {
				return ((MenuListItem) adapter.getItem(pos)).onItemLongClick(adapterView, v, pos, id);
			}			
		});
    }
    
    /**
     * Same forwarding as setLeftSideMenu, applied to the right list.
     */
    public void setRightSideMenu(final ListAdapter adapter) {
		rightMenuList.setAdapter(adapter);
		rightMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View v, final int pos, final long id) {
				((MenuListItem) adapter.getItem(pos)).onItemClick(adapterView, v, pos, id);
			}
		});
		rightMenuList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> adapterView, final View v, final int pos, final long id) {
				return ((MenuListItem) adapter.getItem(pos)).onItemLongClick(adapterView, v, pos, id);
			}			
		});
    }
    
    public void onClickOnLeftMenuButton(final View v) {
		slideHolder.toggleLeft();
    }
    
    public ListAdapter getLeftMenuAdapter() {
    	return leftMenuList.getAdapter();
    }
    
    public ListView getLeftMenuListView() {
    	return leftMenuList;
    }
    
    public SlideHolder getSlideHolder() {
    	return slideHolder;
    }
    
    public boolean isOpened() {
    	return (slideHolder == null) ? false : slideHolder.isOpened();
    }
    
    public boolean isClosed() {
    	return !isOpened();
    }
    
    /**
     * Returns true only when a menu was open, and hides the soft keyboard before closing;
     * slideHolder is used without a null check, so the content must be wrapped.
     */
    public boolean close() {
    	boolean ret = false;
    	if (slideHolder.isOpened()) {
			hideKeyboard();
			slideHolder.close();
			ret = true;
		}
    	return ret;
    }
    
    public void setTitleViewResourceId(final int textViewResourceId) {
    	this.textViewResourceId = textViewResourceId;
    }
    
    /**
     * Puts v into the title-bar slot held by titleView. v is first detached from its current
     * parent, which must be a LinearLayout, and the slot index is read again because that removal
     * can shift it when the parent is titleLayout itself; an index of -1 appends v at the end.
     */
    public void setTitleView(final View v) {
		int titleViewIndex = titleLayout.indexOfChild(titleView);
		LinearLayout parent = (LinearLayout) v.getParent();
		if (parent != null) {
			parent.removeView(v);
			titleViewIndex = titleLayout.indexOfChild(titleView);
		}
		if (titleViewIndex >= 0) {
			// removes the current title view
			titleLayout.removeViewAt(titleViewIndex);
		}
		
		parent = (LinearLayout) v.getParent();
		
		titleView = v;
		titleLayout.addView(titleView, titleViewIndex);
    }
    
    public void setTitleView(final View v, final int textViewResourceId) {
    	setTitleViewResourceId(textViewResourceId);
    	setTitleView(v);
    }
    
	public void setTitle(final CharSequence title) {
		if (slideHolder == null) {
			super.setTitle(title);
		} else {
			if (textViewResourceId == null) {
				throw new IllegalStateException("You must call setTitleViewResourceId(int textViewResourceId) or setTitleView(View view, int textViewResourceId) before calling setTitle");
			}
			// Looks the TextView up inside the current titleView, not in titleName.
			TextView textView = (TextView)titleView.findViewById(textViewResourceId);
			textView.setText(title);			
		}
	}
	
	public void setLeftMenuButtonBackgroundResource(final int resId) {
		leftMenuButton.setBackgroundResource(resId);
	}
	
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);		
	}

	public ListView getRightMenuList() {
		return rightMenuList;
	}

	public void setRightMenuList(ListView rightMenuList) {
		// Only replaces the field; the list already inside the holder stays there.
		this.rightMenuList = rightMenuList;
	}
	
	public String getTitleName() {
		// titleName is the centred text between the buttons, separate from the TextView that
		// setTitle writes to.
		return titleName.getText().toString();
	}
	
	public void setTitleName(String title) {
		this.titleName.setText(title);
	}

}
