/*
 * Reads optional values out of org.json objects as Float, Integer or Date, returning null rather
 * than throwing when a value is missing or cannot be parsed, after logging the parse error. Only
 * getMysqlDate throws, and it is built on optMysqlDate, so callers of the opt methods cannot tell
 * a missing key from bad data.
 */
package com.ixdalio.android.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	private static final String TAG = "IDMOBILE";
	
	/**
	 * Any value that is not already a Float is parsed from its text, so a Double 2.5 or the string
	 * "2.5" gives 2.5f, while "abc" gives null.
	 */
	public static Float optFloat(JSONObject jsonObject, String name) {
        Object obj = jsonObject.opt(name);
		if (obj != null) {
            if (obj.getClass() == float.class || obj.getClass() == Float.class) {
                obj = (Float) obj;
            } else {
                try {
                    obj = Float.parseFloat(String.valueOf(obj));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "JSONUtil.optFloat: NumberFormatException parsing " + name, e);
                    return null;
                }
            }
		} else {
			return null;
		}
		return (Float) obj;
	}
	
	/**
	 * Other values are parsed from their text, so "42" gives 42, but a decimal such as 3.5 or a
	 * number beyond int range fails and yields null.
	 */
	public static Integer optInt(JSONObject jsonObject, String name) {
        Object obj = jsonObject.opt(name);
		if (obj != null) {
            if (obj.getClass() == int.class || obj.getClass() == Integer.class) {
                return (Integer) obj;
            } else {
                try {
                    return Integer.parseInt(String.valueOf(obj));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "JSONUtil.optInt: NumberFormatException parsing " + name, e);
                }
            }
		}
		return null;
	}
	
    @SuppressWarnings("unused")
    public static void logJson(JSONObject jsonObj) {
        @SuppressWarnings("rawtypes")
        Iterator itr = jsonObj.keys();
        while (itr.hasNext()) {
            String name = (String) itr.next();
            Log.v("JSONUtil", "name=" + name);
        }
    }
    
    /**
     * Turns a missing, empty or unparsable value from optMysqlDate into a JSONException.
     */
    public static Date getMysqlDate(JSONObject json, String name) throws JSONException {
        Date date = optMysqlDate(json, name);
        if (date == null) {
            throw new JSONException("Cannot parse date, name=" + name);
        }
        return date;
    }
    
    public static Date optMysqlDate(JSONObject json, String name) {
        Date date = null;
        // optString gives an empty string for a missing key, which the check below maps to a null
        // result.
        String optDate = json.optString(name);
        if (optDate != null && !"".equals(optDate)) {
            try {
                // A new formatter per call keeps SimpleDateFormat, which is not thread safe,
                // unshared; it uses the default time zone and parses only a leading date, ignoring
                // trailing text such as a time.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                date = formatter.parse(optDate);
            } catch (ParseException e) {
                Log.e(TAG, "JSONUtil.optMysqlDate: ParseException parsing date, optDate="
                        + optDate);
            }
        }
        return date;
    }
    
    public static Date optMysqlDatetime(JSONObject json, String name) {
        Date date = null;
        String optDate = json.optString(name);
        if (optDate != null && !"".equals(optDate)) {
            try {
                // This pattern needs the time part as well, so a value holding only a date fails
                // to parse and gives null.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                date = formatter.parse(optDate);
            } catch (ParseException e) {
                Log.e(TAG, "Periodforecast.optMysqlDatetime: ParseException parsing date, optDate="
                        + optDate);
            }
        }
        return date;
    }
    
}
