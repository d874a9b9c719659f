/*
 * Tracks three one-time flags, each backed by a shared-preferences key that reads as true while
 * absent, and caches each in a static Boolean for the rest of the process. Each first method
 * resolves its flag once, taking the cached value, then a non-null debug constant, then false on
 * any non-fresh install, and otherwise the stored preference. Each check method consumes the flag:
 * if it is true, it clears the cache, persists false and returns true. A check method must follow
 * its first method, because unboxing the still-null cache throws a NullPointerException.
 */
package com.ixdalio.ellehoroscopelib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.ellehoroscopelib.HoroscopeApplication;

public class FirstEncounterManager {
	
	/**
	 * Null means not yet resolved; once set, a value is returned without reading preferences
	 * again.
	 */
	private static Boolean encounterWithSignButton, encounterWithSignSpinner, encounterWithAddProfil;
	
	/**
	 * An absent key reads as true, so a flag stays set until its check method writes false.
	 */
	private static final String STATE_BUTTON_SIGN = "FIRST_TIME_BUTTON_SIGN";
	private static final String STATE_SPINNER_SIGN = "FIRST_TIME_SPINNER_SIGN";
	private static final String STATE_ADD_PROFIL = "FIRST_TIME_ADD_PROFIL";
	
	// DEMO PURPOSE
	public static final Boolean DEBUG_BUTTON_SIGN = null;
	/**
	 * When non-null, each debug constant replaces the stored state for its flag; null keeps the
	 * normal lookup.
	 */
	public static final Boolean DEBUG_SPINNER_SIGN = null;
	public static final Boolean DEBUG_ADD_PROFIL = null;
	
	/**
	 * This should return true only once after the app install
	 */
	public static boolean firstEncounterWithButtonSign(Context context) {
		// A cached answer wins even over a debug constant or a later preference change.
		if(encounterWithSignButton != null) {
			return encounterWithSignButton;
		}
		// DEMO PURPOSE
		if(DEBUG_BUTTON_SIGN != null) {
			encounterWithSignButton = DEBUG_BUTTON_SIGN;
			return encounterWithSignButton;
		}
		HoroscopeApplication application = HoroscopeApplication.getInstance();
		// On a non-fresh install the flag is cached as false without reading preferences.
		if (!application.getIsFreshInstall()) {
			// Skip if not a first install even if not seen
			encounterWithSignButton = false;
			return false;
		}
		else {
			encounterWithSignButton = PreferencesUtil.getPreferences(context).getBoolean(STATE_BUTTON_SIGN, true);
			return encounterWithSignButton; 
		}
	}
	
	public static boolean checkEncounterWithButtonSign(Context context) {
		// Unboxes the cache, so firstEncounterWithButtonSign must have run first.
		if(encounterWithSignButton) {
			// Clearing the cache before writing makes a second call in this process return false
			// even if the write fails.
			encounterWithSignButton = false;
			SharedPreferences.Editor editor = PreferencesUtil.getPreferences(context).edit().putBoolean(STATE_BUTTON_SIGN, false);
            // commit writes synchronously and returns false on failure; the apply fallback queues
            // an asynchronous write whose result is not reported.
            if (!editor.commit()) {
                Log.e("IDMOBILE", "checkEncounterWithButtonSign: Editor not committed. Calling apply...");
                editor.apply();
            }
			return true;
		}
		return false;
	}
	
	/**
	 * This should return true only once after the app install
	 */
	public static boolean firstEncounterWithSpinnerSign(Context context) {
		if(encounterWithSignSpinner != null) {
			return encounterWithSignSpinner;
		}
		// DEMO PURPOSE
		if(encounterWithSignSpinner == null && DEBUG_SPINNER_SIGN != null) {
			encounterWithSignSpinner = DEBUG_SPINNER_SIGN;
			return encounterWithSignSpinner;
		}
		HoroscopeApplication application = HoroscopeApplication.getInstance();
		if (!application.getIsFreshInstall()) {
			// Skip if not a first install even if not seen
			encounterWithSignSpinner = false;
			return false;
		}
		else {
			encounterWithSignSpinner  = PreferencesUtil.getPreferences(context).getBoolean(STATE_SPINNER_SIGN, true);
			return encounterWithSignSpinner; 
		}
	}
	
	public static boolean checkEncounterWithSpinnerSign(Context context) {
		// Same consume-once pattern as checkEncounterWithButtonSign; needs
		// firstEncounterWithSpinnerSign to have resolved the cache.
		if(encounterWithSignSpinner) {
			encounterWithSignSpinner = false;
			SharedPreferences.Editor editor = PreferencesUtil.getPreferences(context).edit().putBoolean(STATE_SPINNER_SIGN, false);
            if (!editor.commit()) {
                Log.e("IDMOBILE", "checkEncounterWithSpinnerSign: Editor not committed. Calling apply...");
                editor.apply();
            }
			return true;
		}
		return false;
	}
	
	/**
	 * This should return true only once after the app install
	 */
	public static boolean firstEncounterWithButtonAddProfil(Context context) {
		if(encounterWithAddProfil != null) {
			return encounterWithAddProfil;
		}
		// DEMO PURPOSE
		if(encounterWithAddProfil == null && DEBUG_ADD_PROFIL != null) {
			encounterWithAddProfil = DEBUG_ADD_PROFIL;
			return encounterWithAddProfil;
		}
		HoroscopeApplication application = HoroscopeApplication.getInstance();
		if (!application.getIsFreshInstall()) {
			// Skip if not a first install even if not seen
			encounterWithAddProfil = false;
			return false;
		}
		else {
			encounterWithAddProfil  = PreferencesUtil.getPreferences(context).getBoolean(STATE_ADD_PROFIL, true);
			return encounterWithAddProfil; 
		}
	}
	
	public static boolean checkEncounterWithAddProfil(Context context) {
		// Same consume-once pattern; needs firstEncounterWithButtonAddProfil to have resolved the
		// cache.
		if(encounterWithAddProfil) {
			encounterWithAddProfil = false;
			SharedPreferences.Editor editor = PreferencesUtil.getPreferences(context).edit().putBoolean(STATE_ADD_PROFIL, false);
            if (!editor.commit()) {
                Log.e("IDMOBILE", "checkEncounterWithAddProfil: Editor not committed. Calling apply...");
                editor.apply();
            }
			return true;
		}
		return false;
	}

}
