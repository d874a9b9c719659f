/*
 * Static view helpers: a depth-first search for the first view of an exact class, a logger for the
 * view tree, a view id generator, dp and pixel conversions, and edge-to-edge window setup with
 * inset padding. logViewHierarchy keeps its depth and child index in static fields shared across
 * calls, so two walks must not run at the same time.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

	private static int hierarchyLevel = 0;
	private static int childIndex = 0;
	
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);	

	public static View getFirstViewOfClass(final View root, final Class viewClass) {
		View ret = null;
		Log.v("ViewUtil", "getFirstViewOfClass: root=" + root + " viewClass=" + viewClass);
		// Compares exact classes, so a subclass of viewClass does not match; the first hit in
		// depth-first pre-order wins.
		if (root.getClass() == viewClass) {
			ret = root;
			Log.w("ViewUtil", "getFirstViewOfClass: returns " + ret);
		} else {
			ViewGroup group;
			try {
				// A leaf view fails this cast; the exception is printed and that branch yields
				// null.
				group = (ViewGroup) root;
			} catch (ClassCastException e) {
				e.printStackTrace();
				return ret;
			}
			final int childCount = group.getChildCount();
			for (int i=0; i<childCount; i++) {
				View v = getFirstViewOfClass(group.getChildAt(i), viewClass);
				if (v != null) {
					ret = v;
					break;
				}
			}
		}
		return ret;
	}
	
	public static void logViewHierarchy(View v) {
		// Each level adds two spaces, so the root logs with two spaces and its children with four,
		// each prefixed by its index in its parent.
		hierarchyLevel++;
		String spaces = "";
		for (int i=0; i<hierarchyLevel; i++) {
			spaces += "  ";
		}
		Log.i("IDMOBILE", spaces + childIndex + "=" + v);
		try {
			ViewGroup group = (ViewGroup) v;
			int countChildren = group.getChildCount();
			for (int i=0; i<countChildren; i++) {
				childIndex = i;
				logViewHierarchy(group.getChildAt(i));
			}
		} catch (ClassCastException ex) {
		}
		childIndex = 0;
		hierarchyLevel--;
	}	

	// Generates a value suitable for use as a view id
	public static int generateViewId() {
	    int result, newValue;
	    // compareAndSet retries if another thread moved the counter between the get and the set,
	    // so concurrent callers get distinct values until the range wraps.
	    do {
	        result = sNextGeneratedId.get();
	        // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
	        newValue = result + 1;
	        if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	    } while (!sNextGeneratedId.compareAndSet(result, newValue));	  
	    return result;
	}

	
	public static int getResourceDimension(Activity a, int dimens) {
		// getDimension already returns pixels; the value is truncated to an int and then scaled by
		// getPxByDpRatio.
		return getPxForDp(a, (int)a.getResources().getDimension(dimens));
	}

	public static int getTextDimension(Activity a, int dimens) {
		return getPxForDp(a, (int)a.getResources().getDimension(dimens));
	}
	
	public static float getPxByDpRatio(final Context context) {
		Resources resources = context.getResources(); 
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// With densityDpi 480 and density 3.0 this is 480 / 480 = 1.0, so getPxForDp(48) gives 48.
		return (metrics.densityDpi) / (160f * metrics.density); 
	}	
	
	public static int getPxForDp(final Context context, final int dp) {
		int px = Math.round(dp * getPxByDpRatio(context));
		return px;
	}
	
	public static int getDpForPx(final Context context, final int px) {
		int dp = Math.round(px / getPxByDpRatio(context));
		return dp;
	}	
	
	/**
	 * Edge to edge: the layout is drawn behind the status bar and the navigation bar, which are
	 * made transparent.
	 */
	public static void setDecorFitsSystemWindowsAndBars(Window window) {
		WindowCompat.setDecorFitsSystemWindows(window, false);
		window.setStatusBarColor(Color.TRANSPARENT);
		window.setNavigationBarColor(Color.TRANSPARENT);
	}

	/**
	 * Pads the view by the system bars, so its content stays clear of the transparent bars.
	 */
	public static void applyWindowInsets(View view) {
		ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
				Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				// Replaces any existing padding with the bar sizes; the insets are returned
				// unconsumed, so child views still receive them.
				v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
				return insets;
			}
		});
	}

}
