/*
 * Static helpers: they save and load a string array in SharedPreferences as indexed keys, zero-pad
 * numbers and send analytics events. An array named "signs" is stored as "signs_size" plus the
 * keys "signs_0", "signs_1" and so on.
 */
package com.ixdalio.horoscopelib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

public abstract class Utils {
  
	/**
	 * Saving a shorter array leaves older higher-index keys in place; loadArray ignores them
	 * because it reads only up to the stored size.
	 */
	public static boolean saveArray(String[] array, String arrayName, Context mContext, SharedPreferences prefs){  
	  
	    SharedPreferences.Editor editor = prefs.edit();  
	    editor.putInt(arrayName + "_size", array.length);  
	    for(int i=0;i<array.length;i++)  
	        editor.putString(arrayName + "_" + i, array[i]);  
	    return editor.commit();  
	} 

	public static String[] loadArray(String arrayName, Context mContext, SharedPreferences prefs) {  
	  
	    // An array that was never saved has size 0, so the result is an empty array rather than
	    // null.
	    int size = prefs.getInt(arrayName + "_size", 0);  
	    String array[] = new String[size];  
	    for(int i=0;i<size;i++)  
	        array[i] = prefs.getString(arrayName + "_" + i, null);  
	    return array;  
	} 


	
	public static boolean writeListToPreferences(SharedPreferences prefs, String listName, Context mContext, List<String> list) {
		return true;
	}

	
    /**
     * Pads single digits for time display, e.g. 7 becomes "07" and 12 stays "12".
     */
    public static String leftPad(int val) {
        if (val < 10) {
            return "0" + val;
        } else {
            return String.valueOf(val);
        }
    }

    public static void sendActionToAnalytics(Context context, String category, String action, String opt_label, Long opt_value) {
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        // The event is sent only when a tracker instance is available.
        if (easyTracker != null) {
            easyTracker.send(MapBuilder.createEvent(category, action, opt_label, opt_value).build());
        }
    }
    

	
}
