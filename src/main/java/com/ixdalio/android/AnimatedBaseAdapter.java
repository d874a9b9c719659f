/*
 * An adapter over MenuListItem entries that animates rows growing in when inserted and shrinking
 * out when removed. Three parallel lists (items, toAdd and toRemove) hold each entry and its
 * pending animation flags, and they must stay the same length and order, so every mutating method
 * changes all three together. The public remove methods take visible positions, which skip entries
 * already marked for removal, while insert and add take raw list indices. getView reads the flags
 * and starts the matching animation, and the listeners clear the add flag or drop the entry once
 * its shrink ends.
 */
package com.ixdalio.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixdalio.horoscopelib.menu.MenuListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AnimatedBaseAdapter extends BaseAdapter {

	/**
	 * Holds entries in display order, including ones still shrinking out; getCount counts them
	 * too, so their views stay on screen until the animation ends.
	 */
	protected List<MenuListItem> items = new ArrayList<MenuListItem>();
	/**
	 * True at an index means the next getView for that entry plays the grow animation.
	 */
	private List<Boolean> toAdd = new ArrayList<Boolean>();
	/**
	 * True at an index means the entry is shrinking out and no longer counts as a visible
	 * position.
	 */
	private List<Boolean> toRemove = new ArrayList<Boolean>();
	
	private int animationDuration = 100;

	public AnimatedBaseAdapter(final Context context) {
		super();
	}	
	
	public AnimatedBaseAdapter(final Context context, final List<MenuListItem> objects) {
		super();
		init(objects);
	}

	public AnimatedBaseAdapter(final Context context, final MenuListItem[] objects) {
		super();
		init(objects);
	}	

	/**
	 * Keeps the caller's list object itself, so later inserts and removals here also change that
	 * list.
	 */
	private void init(final List<MenuListItem> objects) {
		items = objects;
		init(objects.size());
	}
	
	private void init(final MenuListItem[] objects) {
		items = new ArrayList<MenuListItem>();
		for (int i=0; i<objects.length; i++) {
			items.add(objects[i]);
		}
		init(objects.length);
	}
	
	private void init(final int count) {
		for (int i=0; i<count; i++) {
			toAdd.add(false);
			toRemove.add(false);
		}
	}

	@Override
	public View getView(final int pos, final View v, final ViewGroup parent) {
		final int position = pos;
		final View view;
		// Asks the item for a new view, passing null instead of the recycled view v.
		view = items.get(position).getView(pos, null, parent);
		if (toAdd.get(position) || toRemove.get(position)) {
			view.measure(ViewGroup.LayoutParams.FILL_PARENT, 0);
			final int targetHeight = view.getMeasuredHeight();

			if (toAdd.get(position)) {
				// Height starts at 1 px, then each frame sets it to targetHeight times progress,
				// kept at a minimum of 1; a 120 px row is 60 px at progress 0.5 and 1 px at 0.004.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
				view.setLayoutParams(params);
				view.setVisibility(View.VISIBLE);
				Animation a = new Animation() {
					@Override
					protected void applyTransformation(final float interpolatedTime, final Transformation t) {
						if(interpolatedTime == 1) {
							view.getLayoutParams().height = targetHeight;
						} else {
							int newHeight = (int)(targetHeight * interpolatedTime);
							view.getLayoutParams().height = newHeight == 0 ? 1 : newHeight;
						}
						view.requestLayout();
					}
					@Override
					public boolean willChangeBounds() {
						return true;
					}
				};
				a.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						// Clearing the flag here stops the grow from restarting on every later
						// getView for this position.
						toAdd.set(position, false);
					}
				});
				a.setDuration(animationDuration);
				view.startAnimation(a);
			}
	
			if (toRemove.get(position)) {
				final int initialHeight = view.getMeasuredHeight();
				Animation a = new Animation() {
					@Override
					protected void applyTransformation(final float interpolatedTime, final Transformation t) {
						if(interpolatedTime == 1) {
							view.setVisibility(View.GONE);
						} else {
							// Height falls towards 1 px; a 120 px row at progress 0.25 is 120 - 30
							// = 90 px. At progress 1 the view is set GONE instead of resized.
							int newHeight = initialHeight - (int)(initialHeight * interpolatedTime);
							view.getLayoutParams().height = newHeight == 0 ? 1 : newHeight;
		                    view.requestLayout();
						}
					}
					@Override
					public boolean willChangeBounds() {
						return true;
					}
				};
				a.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						// Restores the measured height and drops the entry at the captured
						// position from all three lists together, then refreshes so the rows close
						// up.
						view.getLayoutParams().height = initialHeight;
						items.remove(position);
						toRemove.remove(position);
						toAdd.remove(position);
						notifyDataSetChanged();
					}
				});
				a.setDuration(animationDuration);
				view.startAnimation(a);
			}
		}
		
		return view;
	}
	
	public void setAnimationDuration(final int milliseconds) {
		animationDuration = milliseconds;
	}

	/**
	 * index is a raw list index, not a visible position; toAdd is set to true so that the getView
	 * triggered by the notify plays the grow.
	 */
	public void insert(final MenuListItem object, final int index) {
		synchronized(this) {
			toAdd.add(index, true);
			toRemove.add(index, false);
			items.add(index, object);
		}
		notifyDataSetChanged();
	}
	
	public void remove(final MenuListItem object) {
		remove(object, true);
	}
	
	public void remove(final MenuListItem object, final boolean animate) {
		// indexOf gives -1 for an object not in the list; that -1 passes through unchanged, and
		// getItemIndexForVisiblePosition then throws IndexOutOfBoundsException.
		remove(getVisiblePositionForItemIndex(items.indexOf(object)), animate);
	}
	
	/**
	 * Counts the entries before itemIndex that are not marked for removal; flags [false, true,
	 * false] with itemIndex 2 give visible position 1.
	 */
	private int getVisiblePositionForItemIndex(final int itemIndex) {
		if (itemIndex < 0) {
			return itemIndex;
		}
		int visiblePosition = 0;
		for (int i=0; i<itemIndex; i++) {
			if (!toRemove.get(i)) {
				visiblePosition++;
			}
		}
		return visiblePosition;
	}
	
	public void remove(final int position) {
		remove(position, true);
	}
	
	/**
	 * With animate, the entry is only flagged and stays in the lists until its shrink ends in
	 * getView; without it, all three lists drop it at once.
	 */
	public void remove(final int position, final boolean animate) {
		synchronized(this) {
			final int itemIndex = getItemIndexForVisiblePosition(position);
			if (animate) {
				toRemove.set(itemIndex, true);
			} else {
				toAdd.remove(itemIndex);
				toRemove.remove(itemIndex);
				items.remove(itemIndex);
			}
		}
		notifyDataSetChanged();
	}
	
	/*
	 * If 10 items are displayed and the item 9 is already animated for removal (toRemove.get(9)==true), 
	 * then displays the position 10 as visibleIndex=9, itemIndex=10
	 */
	private int getItemIndexForVisiblePosition(final int visiblePosition) {
		int itemIndex=0;
		// visibleIndex will reach visiblePosition if not animated for removal
		int visibleIndex=0;
		// Trace for flags [false, true, false] and visiblePosition 1: index 0 is visible 0, index
		// 1 is skipped, and index 2 matches visible 1 and is returned.
		while (visibleIndex <= visiblePosition && itemIndex < items.size()) {
			if (!toRemove.get(itemIndex)) {
				// If I found the position I search its itemIndex
				if (visibleIndex == visiblePosition) {
					// If item not animated for removal I return the index
					return itemIndex;
				}
				visibleIndex++;
			}
			itemIndex++;
		}
		throw new IndexOutOfBoundsException("getItemIndexForVisiblePosition: visiblePosition=" + visiblePosition + " itemIndex=" + itemIndex + " visibleIndex=" + visibleIndex);
	}

	/**
	 * Appends with both flags false, so nothing animates, and does not notify; the row shows after
	 * the next notifyDataSetChanged.
	 */
	public void add(final MenuListItem object) {
		synchronized(this) {
			toAdd.add(false);
			toRemove.add(false);
			items.add(object);
		}
	}
	
	public void add(final int index, final MenuListItem object) {
		synchronized(this) {
			toAdd.add(index, false);
			toRemove.add(index, false);
			items.add(index, object);
		}		
	}
	
	/**
	 * Copies the collection to an array and appends each element through add, so nothing is
	 * animated or notified.
	 */
	public void addAll(final Collection<? extends MenuListItem> collection) {
		addAll(collection.toArray(new MenuListItem[0]));
	}
	
	public void addAll(final MenuListItem[] items) {
		for (int i=0; i<items.length; i++) {
			add(items[i]);
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(final int pos) {
		return items.get(pos);
	}

	public long getItemId(final int position) {
		return items.get(position).getItemId();
	}

}
