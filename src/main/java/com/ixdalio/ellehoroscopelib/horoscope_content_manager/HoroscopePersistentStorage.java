/*
 * Caches raw horoscope strings in the private SharedPreferences file named after the package,
 * keyed by default locale, calendar date and sex.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.ellehoroscopelib.database.Person;

import java.util.Calendar;
import java.util.Locale;

public class HoroscopePersistentStorage {
	
	SharedPreferences sharedPreferences;
	
	public HoroscopePersistentStorage(Context context){
		sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public void cacheData(Calendar day, Person profile, String horoscopeContent) {
		// commit writes synchronously, so the value has been persisted when this returns.
		sharedPreferences.edit().putString(getStringPrefKey(day, profile), horoscopeContent).commit();
	}
	
	public String getCachedData(Calendar day, Person profile) {
		return sharedPreferences.getString(getStringPrefKey(day, profile), null);
	}
	
	private String getStringPrefKey(Calendar day, Person p){
		// The month is the zero-based Calendar value, and the key holds no person identity beyond
		// sex, so profiles of the same sex share an entry.
		return Locale.getDefault().toString() + day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.DAY_OF_MONTH) + p.getSex().toString();
	}
	
	public void eraseCache(){
		// Clears every key in this preferences file, not only horoscope entries.
		sharedPreferences.edit().clear().commit();
	}
}
