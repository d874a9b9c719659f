package com.ixdalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's privacy choices, kept in the app's preferences: the privacy text accepted, the use of
 * the device identifiers and of the birthday. The two uses read null while never chosen.
 */
public class PrivacyDao {

	private static final String KEY_ACCEPT_PRIVACY = "privacy_accepted";
	private static final String KEY_USE_IDENTIFIERS = "privacy_use_identifiers";
	private static final String KEY_USE_BIRTHDAY = "privacy_use_birthday";
	// Written by versions that only had one opt-out choice
	private static final String KEY_OPT_OUT = "privacy_opt_out";

	private final SharedPreferences preferences;

	public PrivacyDao(Context context) {
		preferences = PreferencesUtil.getPreferences(context);
	}

	public boolean getAcceptPrivacy() {
		return preferences.getBoolean(KEY_ACCEPT_PRIVACY, false);
	}

	public void saveAcceptPrivacy(boolean accept) {
		preferences.edit().putBoolean(KEY_ACCEPT_PRIVACY, accept).apply();
	}

	public Boolean getUseIdentifiers() {
		return getChoice(KEY_USE_IDENTIFIERS);
	}

	public void setUseIdentifiers(boolean use) {
		preferences.edit().putBoolean(KEY_USE_IDENTIFIERS, use).apply();
	}

	public Boolean getUseBirthday() {
		return getChoice(KEY_USE_BIRTHDAY);
	}

	public void setUseBirthday(boolean use) {
		preferences.edit().putBoolean(KEY_USE_BIRTHDAY, use).apply();
	}

	public boolean getOptOut() {
		return preferences.getBoolean(KEY_OPT_OUT, false);
	}

	private Boolean getChoice(String key) {
		return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
	}
}
