package com.ixdalio.android.userhelp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.android.util.PreferencesUtil;

/**
 * Stores per-popup help state in the app preferences. Each popup gets its own keys: the prefix is
 * followed by the popup number, e.g. popup 3 uses "prefs_allowed_user3" and
 * "prefs_number_display3".
 */
public class HelpDataPersistence {

	public static final String PREF_NUMBER_DISPLAY = "prefs_number_display";
	public static final String PREF_ALLOWED_BY_USER = "prefs_allowed_user";
	
	/**
	 * Set default values (user has not disabled help and it has never been shown to user).<br>
	 * @param context the context of calling activity.
	 * @param number identifies the popup help id to reset.
	 */
	public void resetPopupData(Context context, int number) {
		SharedPreferences.Editor editor = PreferencesUtil.getPreferences(context).edit();
		// Writes the same values the getters return for a missing key, so a reset popup behaves
		// like one never seen.
		editor.putBoolean(PREF_ALLOWED_BY_USER + number, true);
		editor.putInt(PREF_NUMBER_DISPLAY + number, 0);
		// commit() writes synchronously and reports the result. If it fails, apply() queues the
		// same edits for an asynchronous write that reports nothing.
		boolean committed = editor.commit();
		if (!committed) {
			Log.e("IDMOBILE", "HelpDataPersistence.resetPopupData: error committing preferences, trying using apply()");
			editor.apply();
		}
	}

	/**
	 * Set the number of time this help help popup has been shown.<br>
	 * @param context the context of calling activity
	 * @param numberOfTime the number of time the popup has been shown
	 * @param number identifies the popup help id
	 */
	public void setNumberTimeShown(Context context, int numberOfTime, int number) {
		SharedPreferences.Editor editor = PreferencesUtil.getPreferences(context).edit();
		editor.putInt(PREF_NUMBER_DISPLAY + number, numberOfTime);
		boolean committed = editor.commit();
		if (!committed) {
			Log.e("IDMOBILE", "HelpDataPersistence.setNumberTimeShown: error committing preferences, trying using apply()");
			editor.apply();
		}
	}

	/**
	 * Set status (enable / disable) for Help popup.
	 * @param context the context of calling activity
	 * @param status true to enable help popup, false to disable.
	 * @param number identifies the popup help id
	 */
	public void setUserPermission(Context context, boolean status, int number) {
		SharedPreferences.Editor editor = PreferencesUtil.getPreferences(context).edit();
		editor.putBoolean(PREF_ALLOWED_BY_USER + number, status);
		boolean committed = editor.commit();
		if (!committed) {
			Log.e("IDMOBILE", "HelpDataPersistence.setUserPermission: error committing preferences, trying using apply()");
			editor.apply();
		}
	}

	/**
	 * Get the allowing state of the Help popup. Help is authorized by default.
	 * This method is used to check if one Help popup was disabled by user.
	 * @param context the context of calling activity.
	 * @param number identifies the popup help id
	 * @return true if user never disable help popup, false if it user has disable Help.
	 */
	public boolean getUserPermission(Context context, int number) {
		// Defaults to true, so help stays enabled until setUserPermission stores false.
		return PreferencesUtil.getPreferences(context).getBoolean(PREF_ALLOWED_BY_USER + number, true);
	}

	/**
	 * Get number of time one Help popup has been shown to user.<br>
	 * @param context the context of calling activity
	 * @param number identifies the popup help id.
	 * @return the number of time the help/Tutorial popup has been shown.
	 */
	public int getNumberTimeShown(Context context, int number) {
		// Defaults to 0 for a popup that was never counted or was reset.
		return PreferencesUtil.getPreferences(context).getInt(PREF_NUMBER_DISPLAY + number, 0);
	}
	
}
