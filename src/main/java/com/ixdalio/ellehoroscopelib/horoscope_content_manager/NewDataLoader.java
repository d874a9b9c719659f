/*
 * Fetches horoscope text for a person and day, preferring the SharedPreferences cache and
 * otherwise trying two servers in a locale-dependent order, then parses it with HoroscopeParser.
 * loadHoroscope does the blocking work; loadHoroscopeAsync runs it on AsyncTask's thread pool, and
 * DownloadFilesTask hands the title and text for the person's sign and decan, or an error, plus
 * the rating flag, to listeners. Only raw strings that parse without error are cached. It also
 * builds checksummed request URLs and trims report messages.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.util.Util;
import com.ixdalio.ellehoroscopelib.widget.SpinnerDay;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Locale;

/**
 * New version of the data loader. 
 * This version of the loader will handle all incoming horocopes. It will take care of caching them or loading them from
 * a cache and parsing them
 *
 */
public class NewDataLoader {
	
	private final static boolean LOG = false;
	private Context context;
	SharedPreferences prefs; 
	HoroscopePersistentStorage horoscopePersistentStorage;
	HoroscopeParser horoscopeParser;

	
	public NewDataLoader(Context context){
		this.context = context;
		prefs = PreferencesUtil.getPreferences(context);
		horoscopeParser = new HoroscopeParser(context);
		horoscopePersistentStorage = new HoroscopePersistentStorage(context);
	}
	
	public void loadHoroscopeAsync(Person p, SpinnerDay.Day day, OnHorocopeAvailableListener horoscopeListener, OnRateValueAvailableListener rateListener){
		// The thread pool executor lets several loads run in parallel instead of queuing on
		// AsyncTask's serial default.
		new DownloadFilesTask(p, day, horoscopeListener, rateListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Blocks on cache reads and HTTP requests; loadHoroscopeAsync runs it on a background thread.
	 */
	public HoroscopeContent loadHoroscope(Person p, SpinnerDay.Day day) {
		//Get the calendar from today + delta
		Calendar c = getCalendarDay(day);
		
		String content = horoscopePersistentStorage.getCachedData(c, p);
		
		if(content != null){
			HoroscopeContent horoscopeContent = horoscopeParser.getParsedHoroscopeContent(content);
			// A cached string that fails to parse is ignored and re-downloaded, and a valid new
			// copy overwrites it.
			if(!horoscopeContent.getErrorFlag()){
				return horoscopeContent;
			}
		}
		
		// The first attempt uses the locale's preferred server; only a successful parse is cached.
		content = downloadHoroscope(c,p,true);
		HoroscopeContent parsedContent = horoscopeParser.getParsedHoroscopeContent(content);
		if(!parsedContent.getErrorFlag()){
			horoscopePersistentStorage.cacheData(c, p, content);
		}
		else{
			// The second attempt uses the other server; if it also fails, the error content is
			// returned and nothing is cached.
			content = downloadHoroscope(c,p,false);
			parsedContent = horoscopeParser.getParsedHoroscopeContent(content);
			if(!parsedContent.getErrorFlag()){
				horoscopePersistentStorage.cacheData(c, p, content);
			}
		}
		return parsedContent;
	}
	
	/**
	 * Download the RAW horoscope string
	 */
	public String downloadHoroscope(Calendar c, Person p, boolean first){
		String locale = Locale.getDefault().toString();
		// zh, ru and uk locales try PROXY_MOGO first and APPENGINE second; every other locale uses
		// the reverse order.
		String url = createURL(
				(locale.toLowerCase().startsWith("zh")
						|| locale.toLowerCase().startsWith("ru")
						|| locale.toLowerCase().startsWith("uk") ?
								(first ? SERVER.PROXY_MOGO : SERVER.APPENGINE) :
								(first ? SERVER.APPENGINE : SERVER.PROXY_MOGO)), c, p.getSex());
		return NetworkUtil.makeHttpRequest(url);
	}
	
	public static enum SERVER {PROXY_MOGO, APPENGINE};
	
	public String createURL(SERVER server, Calendar c, Person.Sex sex){
		String url = "http://";
		switch(server){
		case PROXY_MOGO:{
			String location = "proxy-server.example";
			url += location;
		}
		break;
		case APPENGINE:{
			String location = "app-server.example";
			url += location;
		}break;
		}
		
		// This value is mixed into the checksum but never placed in the URL itself.
		String server_secret = "SERVER_SECRET_PLACEHOLDER";
		SecureRandom r = new SecureRandom();
		// A fresh random value for each request, sent as rd and included in the checksum, so each
		// URL's chk differs.
		String rd = String.valueOf(Math.abs(r.nextLong()));
		String year = "" + c.get(Calendar.YEAR);
		// Calendar months are zero-based, so month index 2 becomes "3"; none of the date parts are
		// zero-padded.
		String month = "" + (c.get(Calendar.MONTH) + 1);
		String day = "" + c.get(Calendar.DAY_OF_MONTH);
		String hash = "" + 0;
		String str = server_secret + rd + year + month + day;
		// chk is the MD5 of the secret, rd, year, month and day concatenated in that order.
		String chk = Util.md5(str);

		String gender;
		// A null sex is sent as "m", the same as MALE.
		if(sex == null || sex ==  Person.Sex.MALE){
			gender = "m";
		}
		else{
			gender = "f";
		}
		
		
		String version = null;
		// If the version lookup fails, version stays null and the version parameter is left out of
		// the URL.
		try {
			PackageManager pm = context.getPackageManager();
			if(pm != null)
				version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		// lang uses the full default locale string such as fr_FR, and rate is always sent as on.
		String dataURL = url + "/" + "horoscope_getDataAndAdType"	/*SERVER_COMMAND*/	+ "?" +
				"lang" + "=" + Locale.getDefault()						+ "&"  +
				"rd" + "=" + rd											+ "&" +
				"chk" + "=" + chk										+ "&" +
				"day" + "=" + day + "&month" + "=" + month + "&year" + "=" + year + "&os" + "=" + "android" + "&rate" + "=" + "on" +  "&hash" + "=" + hash + "&sex=" + gender
				+ (version != null ? "&version=" + version : "");

		return dataURL;
	}
	
	public Calendar getCalendarDay(SpinnerDay.Day day){
		Calendar tempCalendar = Calendar.getInstance();
		// TODAY keeps the current time; other values add SpinnerDay.getDelta days, with Calendar
		// rolling over into the next month or year.
		if(day != SpinnerDay.Day.TODAY)
			tempCalendar.add(Calendar.DAY_OF_MONTH, SpinnerDay.getDelta(day));
		return tempCalendar;
	}
	
	/**
	 * Changes and returns the caller's Calendar rather than a copy.
	 */
	public Calendar getCalendarDay(Calendar c, SpinnerDay.Day day) {
		if(day != SpinnerDay.Day.TODAY)
			c.add(Calendar.DAY_OF_MONTH, SpinnerDay.getDelta(day));
		return c;
	}
	
	//Joins both messages, shortened so that together they fit in maxCharNb characters
	public String getReportMessage(String prevMessage, String nextMessage, int maxCharNb) {
		// Null messages, messages containing html and messages shorter than two characters become
		// empty strings before the length checks.
		if(!stringWorthSending(prevMessage))
			prevMessage = "";
		if(!stringWorthSending(nextMessage))
			nextMessage = "";
		int prevLenght = prevMessage.length();
		int nextLenght = nextMessage.length();
		// With maxCharNb 10, a 3-character prev and a 20-character next leave prev whole and cut
		// next to 7, giving 3 + 2 + 7 = 12 characters including the separator.
		if(prevLenght < (maxCharNb / 2) || nextLenght < (maxCharNb / 2)){
			//Use more string for the big one then
			if(prevLenght < (maxCharNb / 2)){
				// When both messages are under half, only this branch runs and min returns
				// nextLenght, so neither message is cut.
				nextMessage = nextMessage.substring(0, Math.min(maxCharNb - prevLenght, nextLenght));
			}
			else if(nextLenght < (maxCharNb / 2)){
				// Reached only when prev is at least half; prev is cut to whatever room next
				// leaves.
				prevMessage = prevMessage.substring(0, Math.min(maxCharNb - nextLenght, prevLenght));
			}
		}
		else{
			// Both messages are at least half: each is cut to maxCharNb / 2, so with maxCharNb 11
			// each keeps 5 characters.
			prevMessage = prevMessage.substring(0, (maxCharNb / 2));
			nextMessage = nextMessage.substring(0, (maxCharNb / 2));
		}
		
		// The two-character separator is added on top of the maxCharNb budget.
		String str = prevMessage + "||" + nextMessage;
		return str;
	}
	
	public boolean stringWorthSending(String string){
		if(string == null){
			return false;
		}
		else if(string.contains("<html>"))
			return false;
		else if(string.length() < 2)
			return false;
		else 
			return true;
	}
	
	public HoroscopePersistentStorage getHoroscopePersistentStorage(){
		return horoscopePersistentStorage;
	}
	
	public interface OnHorocopeAvailableListener{
		public void OnHorocopeAvailable(boolean error, String title, String content);
	}
	
	public interface OnRateValueAvailableListener{
		public void onRateValueAvailable(boolean rate);
	}
	
	/**
	 * Holds the listeners weakly, so a pending task does not keep them reachable; a listener
	 * collected before completion is skipped.
	 */
	private class DownloadFilesTask extends AsyncTask<Void, Void, HoroscopeContent> {
		
		private Person p;
		private SpinnerDay.Day day;
		private WeakReference<OnRateValueAvailableListener> rateListener;
		private WeakReference<OnHorocopeAvailableListener> horoscopeListener;
		
		public DownloadFilesTask(Person p, SpinnerDay.Day day, OnHorocopeAvailableListener horoscopeListener, OnRateValueAvailableListener rateListener) {
			this.p = p;
			this.day = day;
			this.rateListener = new WeakReference<OnRateValueAvailableListener>(rateListener);
			this.horoscopeListener = new WeakReference<OnHorocopeAvailableListener>(horoscopeListener);
		}

		@Override
		protected HoroscopeContent doInBackground(Void... params) {
			// Runs on a background thread from the executor chosen in loadHoroscopeAsync.
			return loadHoroscope(p, day);
		}
		
		@Override
		protected void onPostExecute(HoroscopeContent content) {
			super.onPostExecute(content);
			if(content != null){
				if(horoscopeListener != null  && horoscopeListener.get() != null){
					if(content.getErrorFlag()){
						// On error the title is the R.string.error text and the body is the
						// parser's error message.
						horoscopeListener.get().OnHorocopeAvailable(true, context.getString(R.string.error),  content.getErrorMessage());
					}
					else{
						// Picks the one entry for the person's sign and decan out of the full
						// parsed set.
						HoroscopeContent.Content horoscopeContent = content.getHoroscope(p.getSign(), p.getDecan());
						String title = horoscopeContent.title;
						String horoscopeString = horoscopeContent.content;
						if(horoscopeListener != null  && horoscopeListener.get() != null)
							horoscopeListener.get().OnHorocopeAvailable(false, title, horoscopeString);
						else {
							Analytics.getInstance(context).onError("newdataloader-horoscopelistener-null");
						}
					}
					// The rating is delivered only while the horoscope listener is still present,
					// since this check sits inside that block.
					if(rateListener != null  && rateListener.get() != null){
						rateListener.get().onRateValueAvailable(content.isRating());
					}
				}
			}
		}
	}
}
