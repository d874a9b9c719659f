package com.ixdalio.horoscopelib.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

/**
 * Side menu holder. Its children are added as SideMenuActivity does: the left menu, the right menu,
 * then the content. Opening a menu slides the content aside by that menu's width and shows the menu
 * under it; only one menu is open at a time.
 */
public class SlideHolder extends ViewGroup {

	public interface OnSlideListener {
		public void onSlideCompleted(boolean opened);
	}

	private static final int DURATION = 250;
	private static final int CLOSED = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;

	private int mOpened = CLOSED;
	private boolean mAllowInterceptTouch = true;
	private boolean mRedrawDuringSlide = true;
	private OnSlideListener mOnSlideListener;

	public SlideHolder(Context context) {
		super(context);
	}

	/**
	 * When allowed, a touch on the part of the content still visible closes an open menu.
	 */
	public void setAllowInterceptTouch(boolean allow) {
		mAllowInterceptTouch = allow;
	}

	/**
	 * When false, the content slides as a cached layer instead of being redrawn at each frame.
	 */
	public void setRedrawDuringSlide(boolean redraw) {
		mRedrawDuringSlide = redraw;
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	public boolean isOpened() {
		return mOpened != CLOSED;
	}

	public boolean isRightOpened() {
		return mOpened == RIGHT;
	}

	public void openLeft() {
		slide(LEFT);
	}

	public void close() {
		slide(CLOSED);
	}

	public void closeLeft() {
		if (mOpened == LEFT) {
			close();
		}
	}

	public void closeRight() {
		if (mOpened == RIGHT) {
			close();
		}
	}

	public void toggleLeft() {
		slide(mOpened == LEFT ? CLOSED : LEFT);
	}

	public void toggleRight() {
		slide(mOpened == RIGHT ? CLOSED : RIGHT);
	}

	private void slide(final int target) {
		if (getChildCount() < 3 || target == mOpened) {
			return;
		}
		final View leftMenu = getChildAt(0);
		final View rightMenu = getChildAt(1);
		if (target != CLOSED) {
			leftMenu.setVisibility(target == LEFT ? VISIBLE : INVISIBLE);
			rightMenu.setVisibility(target == RIGHT ? VISIBLE : INVISIBLE);
		}
		mOpened = target;
		float x = 0;
		if (target == LEFT) {
			x = leftMenu.getWidth();
		} else if (target == RIGHT) {
			x = -rightMenu.getWidth();
		}
		ViewPropertyAnimator animator = getChildAt(2).animate().translationX(x).setDuration(DURATION);
		if (!mRedrawDuringSlide) {
			animator.withLayer();
		}
		animator.withEndAction(new Runnable() {
			@Override
			public void run() {
				if (mOpened == CLOSED) {
					leftMenu.setVisibility(INVISIBLE);
					rightMenu.setVisibility(INVISIBLE);
				}
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlideCompleted(mOpened != CLOSED);
				}
			}
		});
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// the two menus show only while open
		if (indexOfChild(child) < 2) {
			child.setVisibility(INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// the right menu lies against the right edge, the others against the left one
			int left = (i == 1) ? r - l - child.getMeasuredWidth() : 0;
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mAllowInterceptTouch && isOpened() && getChildCount() > 2
				&& ev.getAction() == MotionEvent.ACTION_DOWN) {
			View content = getChildAt(2);
			float x = ev.getX() - content.getTranslationX();
			if (x >= content.getLeft() && x < content.getRight()) {
				close();
				return true;
			}
		}
		return false;
	}

}
