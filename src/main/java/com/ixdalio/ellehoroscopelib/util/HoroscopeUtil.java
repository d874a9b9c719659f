package com.ixdalio.ellehoroscopelib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.database.Person;

public class HoroscopeUtil {
	
	public static String getDateStringForItem(int p){
		return Util.getDateStringForDayindex(p - 2);
	}
	
	/**
	 * Saves the given sign, decan and sex into preferences as saveddata
	 * @param sign what sign selected
	 * @param decan what decan selected
	 * @param sex what sex selected
	 * @param ctx the current context
	 */
	public static void saveSelection(Person.AstrologicalSign sign, Person.AstrologicalDecan decan, Person.Sex sex, Context ctx) {
		
		if(MainActivity.DEBUG) Log.i("Util", "saveSelection");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("saveddata", sign.ordinal() + "|" + decan.ordinal() + "|" + sex.ordinal());
		edit.commit();
	}

	/**
	 * Returns an instance of Person using previously saved data in case 
	 * the user has already selection some preferences
	 * @param ctx the current context
	 * @return a Person with the data of the last selection of sign, decan and sex, 
	 * null if no data was previously saved
	 */
	public static Person getSavedSelection(Context ctx) {
	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		//saveddata contains first the sign, then the decan and then the sex with a | separator
		String saveddata = prefs.getString("saveddata", null);
		Person person = null;
		//is there already data saved ?
		if(saveddata != null) {
	
			String sp[] = saveddata.split("\\|", -1);
			//values are saved in ordinal (see saveSelection) so now, they must be turned back to their respective enum type
			Person.AstrologicalSign sign = Person.AstrologicalSign.values()[Integer.valueOf(sp[0])];
			Person.AstrologicalDecan decan = Person.AstrologicalDecan.values()[Integer.valueOf(sp[1])];
			Person.Sex sex = Person.Sex.values()[Integer.valueOf(sp[2])];
			
			person = new Person(sex, sign, decan);
		}
		return person;
	}

}
