package com.ixdalio.ellehoroscopelib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.widget.SpinnerDay;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class NewDataLoader {
	/*****************************************************************************************************
	 * 
	 *	This class sends a request to the server and parses the result.
	 *	To use, just create the loader, wait for the callback function then do what you want with it !
	 * 
	 ****************************************************************************************************/

	private enum SERVER{
		PROXY_MOGO, APPENGINE
	};

	//attributes
	private Person mPerson;
	private SpinnerDay.Day mDay;
	private OnRateValueAvailableListener rateListener = null;
	private Context m_context;

	/**
	 * Constructor for NewData, don't create it unless you really need it.
	 * A request is started as soon as the constructor is called.
	 * 
	 * @param person the Person that contains the astrological sign
	 * @param day the day for which the Horoscope is sought
	 * @param ctx The app's context
	 * @param lst the listener where callback functions will be called.
	 */
	public NewDataLoader(Person person, SpinnerDay.Day day, Context ctx, OnHorocopeAvailableListener lst, OnRateValueAvailableListener rateListener){
		mPerson = person;
		mDay = day;
		m_context = ctx;
		this.rateListener = rateListener;

		startThread(lst);
	}

	public NewDataLoader(Person person, SpinnerDay.Day day, Context ctx, OnHorocopeAvailableListener lst){
		this(person, day, ctx, lst, null);
	}

	@TargetApi(11)
	private void startThread(OnHorocopeAvailableListener lst){

		/* Return we either want to uses executeOnExecutor() on >= HONEYCOMB, or a plain execute()*/
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			new DownloadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lst);
		}else{
			new DownloadFilesTask().execute(lst);
		}
	}

	/**
	 * This function returns a Calendar for the given Day
	 *
	 * @param d The Day we want to get the date of
	 * @return A calendar for the given Day d
	 */
	private Calendar getCalendar(SpinnerDay.Day d){
		Calendar cal = Calendar.getInstance();
		if (mDay != SpinnerDay.Day.TODAY) {
			cal.add(Calendar.DATE, SpinnerDay.getDelta(mDay));
		}

		return cal;
	}

	/**
	 * This function creates the URL to call depending on the inputs
	 *
	 * @param server the SERVER (Proxy or appengine) we want to query
	 * @param cal the Calendar of the day we want the horoscope of
	 * @return The URL to fetch the horoscope's data
	 */
	private String createURL(SERVER server, Calendar cal){
		String url = "http://"; 
		switch (server) {
		case PROXY_MOGO:
			url = url.concat("horoscope-proxy.example");
			break;
		case APPENGINE:
			url = url.concat("horoscope-backend.example");
			break;
		}

		String rd = String.valueOf(Math.abs(new Random(System.currentTimeMillis()).nextLong()));
		String key = "YOUR_SECRET_KEY";
		String year = new String("" + cal.get(Calendar.YEAR));
		String month = new String("" + (cal.get(Calendar.MONTH) + 1));
		String date = new String("" + cal.get(Calendar.DAY_OF_MONTH));
		String chk = Util.md5(key + rd + year + month + date);
		String rate = "on";
		String sex = "m";
		if (!MainActivity.MY_HOROSCOPE_VERSION) {
			if (mPerson.getSex() == Person.Sex.MALE) {
				sex = "m";
			} else {
				sex = "f";
			}
		}

		if (MainActivity.DEBUG) Log.d("NewDataLoader", "createURL: Locale.getDefault=" + Locale.getDefault());
		url = url + "/horoscope_getDataAndAdType?"
				+ "lang=" + Locale.getDefault() + "&rd=" + rd + "&chk="
				+ chk + "&day=" + date + "&month=" + month + "&year="
				+ year + "&os=android" + "&rate=" + rate + "&hash=" + "0" + "&sex=" +sex;

		if (MainActivity.DEBUG) Log.i("NewDataLoader", "createURL: url=" + url );

		return url;
	}

	/**
	 * This function parses a String that is supposed to be parse_able.
	 *
	 * @param data an unparsed String to parse
	 * @param getPub tells if we should get the pub id
	 * @return The HoroscopeContent of the parsed data
	 * @throw HoroscopeParseException if anything in the data is wrong.
	 */
	private HoroscopeContent parseData(String data, boolean getPub) throws HoroscopeParseException{
		HoroscopeContent content = new HoroscopeContent();

		if (data == null || !data.startsWith("OK§")) {
			throw new HoroscopeParseException();
		}

		//remove "OK§"
		String temp = data.substring(3);

		//skip the first field
		int indStep = temp.indexOf("§");
		temp = temp.substring(indStep+1);
		indStep = temp.indexOf("§");

		if (MainActivity.DEBUG) Log.i("NewDataLoader", "parseData: getPub=" + getPub);

		//get pub version if that's what we want
		if (getPub) {
			int pubId;
			try {
				if(indStep == -1){//sometimes there is no data after pubID
					pubId = Integer.parseInt(temp.substring(0,1));	
				}else{
					pubId = Integer.parseInt(temp.substring(0,indStep));
				}


				if (MainActivity.DEBUG) Log.d("NewDataLoader", "parseData: pubID=" + pubId);
				content.setPubID(pubId);
			} catch (Exception e) {
				//do nothing, just where there is a pub string, it crashes, but it's ok
			}
		}
		//remove pubversion
		temp = temp.substring(indStep+1);

		//get display rate					
		indStep = temp.indexOf("§");
		boolean disp;
		disp = temp.startsWith("on") ? true : false;
		if (MainActivity.DEBUG) Log.d("NewDataLoader", "parseData: rating=" + disp);

		content.setRating(disp);

		//remove display rate
		if(indStep == -1){
			throw new HoroscopeParseException();
		}
		temp = temp.substring(indStep+1);

		//skip the next field
		indStep = temp.indexOf("§");
		indStep++;
		temp = temp.substring(indStep);

		//rest is titles and all
		String horoscopes[] = temp.split("\\§");


		Person.AstrologicalSign signs[] = Person.AstrologicalSign.values();
		for(int i = 0 ; i < horoscopes.length && i < signs.length ; ++i){
			Person.AstrologicalSign sign = signs[i];
			String decans[] = horoscopes[i].split("\\^");			

			int index = 0;
			for(int j = 0 ; j < decans.length ; ++j){

				String decanData[] = decans[j].split("\\|");

				for(int k = 0 ; k < decanData.length ; ++k){
					switch (index){
					case 0:
						content.initTitle(sign, Person.AstrologicalDecan.FIRST_DECAN, decanData[k]);
						break;
					case 1:
						content.initContent(sign, Person.AstrologicalDecan.FIRST_DECAN, decanData[k]);
						break;
					case 2:
						content.initTitle(sign, Person.AstrologicalDecan.SECOND_DECAN, decanData[k]);
						break;
					case 3:
						content.initContent(sign, Person.AstrologicalDecan.SECOND_DECAN, decanData[k]);
						break;
					case 4:
						content.initTitle(sign, Person.AstrologicalDecan.THIRD_DECAN, decanData[k]);
						break;
					case 5:
						content.initContent(sign, Person.AstrologicalDecan.THIRD_DECAN, decanData[k]);
						break;
					}
					++index;
				}
			}
		}

		return content;
	}



	private class DownloadFilesTask extends AsyncTask<OnHorocopeAvailableListener, Void, HoroscopeContent> {

		private OnHorocopeAvailableListener onHoroscopeAvailableListener;

		@Override
		protected HoroscopeContent doInBackground(
				OnHorocopeAvailableListener... params) {

			onHoroscopeAvailableListener = params[0];

			Calendar cal = getCalendar(mDay);
			SharedPreferences prefs = m_context.getSharedPreferences(m_context.getPackageName(), Context.MODE_PRIVATE);
			String lang = Locale.getDefault().toString();
			String serialized = prefs.getString(lang + cal.get(Calendar.YEAR) + cal.get(Calendar.MONTH) + cal.get(Calendar.DATE) + mPerson.getSex().toString(), null);

			if (serialized == null) {

				// first try the App Engine server
				serialized = NetworkUtil.makeHttpRequest(createURL(SERVER.APPENGINE, cal));
				if (serialized == null) {
					// then the proxy
					serialized = NetworkUtil.makeHttpRequest(createURL(SERVER.PROXY_MOGO, cal));
				}
			}

			HoroscopeContent parsedData;
			if (serialized == null) {
				parsedData = new HoroscopeContent();
				parsedData.initTitle(mPerson.getSign(), mPerson.getDecan(), m_context.getString(R.string.error));
				parsedData.initContent(mPerson.getSign(), mPerson.getDecan(), m_context.getString(R.string.no_internet));
			} else {
				try {
					parsedData = parseData(serialized, true);
					if (parsedData != null) {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString(lang + cal.get(Calendar.YEAR) + cal.get(Calendar.MONTH) + cal.get(Calendar.DATE) + mPerson.getSex().toString(), serialized);
						edit.commit();
					}
				} catch (HoroscopeParseException e) {
					//create error horoscope file to pass on
					parsedData = new HoroscopeContent();
					parsedData.initTitle(mPerson.getSign(), mPerson.getDecan(), m_context.getString(R.string.error));
					parsedData.initContent(mPerson.getSign(), mPerson.getDecan(), m_context.getString(R.string.unavailable_data));
					e.printStackTrace();
				}
			}

			return parsedData;
		}

		@Override
		protected void onPostExecute(HoroscopeContent result) {
			super.onPostExecute(result);

			if (result != null){
				HoroscopeContent.Content c = result.getHoroscope(mPerson.getSign(), mPerson.getDecan());
				onHoroscopeAvailableListener.OnHorocopeAvailable(false, c.title, c.content);
				if (rateListener != null) {
					rateListener.onRateValueAvailable(result.isRating());
				}
			}else{
				onHoroscopeAvailableListener.OnHorocopeAvailable(true, null, null);
			}
		}

	}



	/******************************************************************************
	 * 											Inner Helper Classes
	 ******************************************************************************/

	// Horoscope Object Class
	private class HoroscopeContent {

		private String title[];
		private String textContent[];
		private int pubID;
		private String date;
		private boolean rating;


		// Horoscope constructor
		public HoroscopeContent() {

			int nbrDecan = Person.AstrologicalDecan.values().length;
			int nbrSign = Person.AstrologicalSign.values().length;
			title = new String[nbrSign*nbrDecan];
			textContent = new String[nbrSign*nbrDecan];

			pubID = -1;//sets it as uninitialized
			date = null;

			rating = false;
		}

		public void initTitle(Person.AstrologicalSign sign, Person.AstrologicalDecan decan,String title){
			this.title[(sign.ordinal()*3) + decan.ordinal()] = title;
		}

		public void initContent(Person.AstrologicalSign sign, Person.AstrologicalDecan decan,String title){
			this.textContent[(sign.ordinal()*3) + decan.ordinal()] = title;
		}

		public Content getHoroscope(Person.AstrologicalSign sign, Person.AstrologicalDecan decan)
		{
			Content c = new Content();
			c.title = this.title[(sign.ordinal()*3) + decan.ordinal()];
			c.content = this.textContent[(sign.ordinal()*3) + decan.ordinal()];
			return c;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public int getPubID() {
			return pubID;
		}

		public void setPubID(int pubID) {
			this.pubID = pubID;

			SharedPreferences prefs = m_context.getSharedPreferences(m_context.getPackageName(), Context.MODE_PRIVATE);
			prefs.edit().putInt("pub_id", pubID).commit();
		}


		public boolean isRating() {
			return rating;
		}

		public void setRating(boolean rating) {
			this.rating = rating;
		}
		
		public class Content{
			String title;
			String content;
		}
	}
	/*****************************************************************************************************/

	public interface OnHorocopeAvailableListener{
		public void OnHorocopeAvailable(boolean error, String title, String content);
	}

	public interface OnRateValueAvailableListener{
		public void onRateValueAvailable(boolean rateOn);
	}

	private static class HoroscopeParseException extends Exception{
		public HoroscopeParseException() {
			super("Unable to parse data");
		}
	};
}
