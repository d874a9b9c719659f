package com.ixdalio.ellehoroscopelib.horoscope_content_manager;

import android.content.Context;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;

public class HoroscopeParser {
	
	private final static boolean LOG = false;
	private Context context;
	
	public HoroscopeParser(Context context){
		this.context = context;
	}
	
	/**
	 * Will attempt to parse the input string
	 * If the horoscope string is null, or an exception occurs while parsing, a content holding an error is returned
	 */
	public HoroscopeContent getParsedHoroscopeContent(String horoscopeString){
		if(horoscopeString == null){
			HoroscopeContent hc = new HoroscopeContent();
			hc.setError(context.getString(R.string.no_internet));
			return hc;
		}
		//Try to parse the string. If we catch an exception, pass an error to the content
		try {
			return parseData(horoscopeString);
		} catch (HoroscopeParseException e) {
			e.printStackTrace();
			HoroscopeContent hc = new HoroscopeContent();
			hc.setError(context.getString(R.string.unavailable_data));
			return hc;
		}
	}

	/**
	 * Parse the string and creates a HoroscopeContent object
	 */
	private HoroscopeContent parseData(String data) throws HoroscopeParseException{
		HoroscopeContent content = new HoroscopeContent();

		if(data == null || !data.startsWith("OK§"))
			throw new HoroscopeParseException();

		//Get rid of the "OK§" prefix
		String sanitized = data.substring(3);

		//Skip the next 2 fields
		sanitized = sanitized.substring(sanitized.indexOf("§") + 1);
		sanitized = sanitized.substring(sanitized.indexOf("§") + 1);

		//Get the index of the next section delimiter
		int rateOnIndex =  sanitized.indexOf("§");
		//Does the current person has rate on?
		content.setRating( sanitized.startsWith("on"));
		//Ensure that we can continue parsing
		if(rateOnIndex == -1)
			throw new HoroscopeParseException();
		//Don't need the rate on token anymore
		sanitized = sanitized.substring(rateOnIndex + 1);
		//Skip the next field
		sanitized = sanitized.substring(sanitized.indexOf("§") + 1);
		//Split the titles and descriptions in an array. Each entry is a sign
		String[] horoscopes = sanitized.split("\\§");

		//Parse each sign & store the result in a HoroscopeContent object
		for(int i = 0; i < horoscopes.length; i++){
			if(i >= Person.AstrologicalSign.values().length){
				Analytics.getInstance(context).onError("horoscopeparser-outofbounds-" + horoscopes.length + "titles");
				break;
			}
			Person.AstrologicalSign sign = Person.AstrologicalSign.values()[i];
			String[] signHoroscope = horoscopes[i].split("\\^");
			int j = 0;
			for(int k = 0; k < signHoroscope.length; k++){
				String[] decanHoroscope = signHoroscope[k].split("\\|");
				for(int l = 0; l < decanHoroscope.length; l++){
					switch(j){
					case 0:
						content.initTitle(sign, Person.AstrologicalDecan.FIRST_DECAN, decanHoroscope[l]);
						break;
					case 1:
						content.initContent(sign, Person.AstrologicalDecan.FIRST_DECAN, decanHoroscope[l]);
						break;
					case 2:
						content.initTitle(sign, Person.AstrologicalDecan.SECOND_DECAN, decanHoroscope[l]);
						break;
					case 3:
						content.initContent(sign, Person.AstrologicalDecan.SECOND_DECAN, decanHoroscope[l]);
						break;
					case 4:
						content.initTitle(sign, Person.AstrologicalDecan.THIRD_DECAN, decanHoroscope[l]);
						break;
					case 5:
						content.initContent(sign, Person.AstrologicalDecan.THIRD_DECAN, decanHoroscope[l]);
						break;
					}
					j++;
				}
			}
		}

		return content;
	}

	private static class HoroscopeParseException extends Exception{
		public HoroscopeParseException(){
			super("Unable to parse data");
		}
	}
}
