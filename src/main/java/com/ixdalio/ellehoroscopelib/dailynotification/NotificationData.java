/*
 * Holds the daily notification settings (on/off flag, sign, sex, decan and time of day) and moves
 * them to and from the app's private SharedPreferences file, which is named after the package
 * name. getFromPreferences reads the stored values into a new instance, and saveData writes all
 * six back in one edit.
 */
package com.ixdalio.ellehoroscopelib.dailynotification;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationData {

	public static final String PREF_ENABLE = "notif_enabled";
	public static final String PREF_SIGN = "notif_sign";
	public static final String PREF_SEX = "notif_sex";
	public static final String PREF_DECAN = "notif_decan";
	public static final String PREF_MIN = "notif_minutes";
	public static final String PREF_HOUR = "notif_hours";

	boolean notificationsEnabled = false;
	//data
	int sign = 0;
	int decan = 0;
	int sex = 0;
	int minutes = 0;
	/**
	 * A fresh instance holds 8 here, but a stored file with no hour key loads as 10.
	 */
	int hours = 8;

	public NotificationData() {

	}


	public static NotificationData getFromPreferences(Context context){
		NotificationData returnNotifData = new NotificationData();

		// With no context, the plain defaults are returned (disabled, hour 8).
		if (context == null 
				|| context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE) == null) {
			return returnNotifData;
		}

		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		returnNotifData.setData(prefs.getBoolean(PREF_ENABLE, false),
				prefs.getInt(PREF_SIGN, 0),
				prefs.getInt(PREF_SEX, 0),
				prefs.getInt(PREF_DECAN, 0),
				prefs.getInt(PREF_MIN, 0),
				prefs.getInt(PREF_HOUR, 10));

		return returnNotifData;
	}

	/**
	 * Arguments come in the order sex, then decan, which is not the order of the fields, so
	 * callers must pass sex before decan.
	 */
	public void setData(boolean enabled, int sign, int sex, int decan, int min, int hour){
		notificationsEnabled = enabled;
		this.sign = sign;
		this.decan = decan;
		this.sex = sex;
		this.minutes = min;
		this.hours = hour;
	}

	/**
	 * The context is used directly here, so it must not be null.
	 */
	public void saveData(Context context){
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// commit writes to storage synchronously, so the calling thread waits until the file is
		// written.
		prefs.edit()
		.putBoolean(PREF_ENABLE, notificationsEnabled)
		.putInt(PREF_SIGN, sign)
		.putInt(PREF_SEX, sex)
		.putInt(PREF_DECAN, decan)
		.putInt(PREF_MIN, minutes)
		.putInt(PREF_HOUR, hours)
		.commit();
	}
}
