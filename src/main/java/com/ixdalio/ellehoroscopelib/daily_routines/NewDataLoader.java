/*
 * Fetches one day's horoscope text for a person's sex and hands the entry for that person's sign
 * and decan to a listener on the UI thread. downloadHoroscope starts a background task that works
 * out the target date and looks up the raw server reply in SharedPreferences under a
 * locale/date/sex key. On a miss, it downloads from the primary host, then from the fallback host,
 * and caches the reply only once parseData accepts it. parseData turns the reply into a
 * HoroscopeContent table of title and text per sign and decan. onPostExecute picks one cell of
 * that table, or reports the error the task recorded.
 */
package com.ixdalio.ellehoroscopelib.daily_routines;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;

import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.database.Person.AstrologicalDecan;
import com.ixdalio.ellehoroscopelib.database.Person.AstrologicalSign;
import com.ixdalio.ellehoroscopelib.database.Person.Sex;
import com.ixdalio.ellehoroscopelib.util.Util;
import com.ixdalio.ellehoroscopelib.widget.SpinnerDay;
import com.ixdalio.ellehoroscopelib.widget.SpinnerDay.Day;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class NewDataLoader {
	private Context context;

	/**
	 * Picks the host in createURL; APPENGINE is tried first and PROXY_MOGO only when it returns
	 * null.
	 */
	private enum SERVER {
		PROXY_MOGO, APPENGINE
	};

	/**
	 * Thrown by parseData when the reply is null, lacks the "OK§" prefix, or its rating field has
	 * no following separator.
	 */
	public static class HoroscopeParseException extends Exception {
		public HoroscopeParseException() {
			super("Unable to parse data");
		}
	}

	public NewDataLoader(Context ctx) {
		this.context = ctx;
	}

	/**
	 * From API 11 AsyncTask.execute runs tasks one after another, so the thread pool executor lets
	 * several downloads run at once; older versions fall back to execute.
	 */
	@TargetApi(11)
	public void downloadHoroscope(Person p, Day d,
			OnHorocopeAvailableListener onHorocopeAvailableListener,
			OnRateValueAvailableListener rateValueAvailableListener) {
		DownloadFilesTask downloadFilesTask = new DownloadFilesTask(p, d,
				onHorocopeAvailableListener, rateValueAvailableListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadFilesTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			downloadFilesTask.execute(new Void[0]);
		}
	}

	
	private class DownloadFilesTask extends
			AsyncTask<Void, Void, HoroscopeContent> {
		private Person person;
		private Day day;
		/**
		 * Listeners are held weakly so a pending download does not keep them alive; once they are
		 * collected, results are simply dropped.
		 */
		private WeakReference<OnRateValueAvailableListener> rateListener;
		private WeakReference<OnHorocopeAvailableListener> horoscopeListener;

		public DownloadFilesTask(Person p, Day d,
				OnHorocopeAvailableListener onHorocopeAvailableListener,
				OnRateValueAvailableListener rateValueAvailableListener) {
			super();
			this.person = p;
			this.day = d;
			this.rateListener = new WeakReference<OnRateValueAvailableListener>(
					rateValueAvailableListener);
			this.horoscopeListener = new WeakReference<OnHorocopeAvailableListener>(
					onHorocopeAvailableListener);
		}

		@Override
		protected HoroscopeContent doInBackground(Void... _void) {
			HoroscopeContent horoscopeContent = null;

			// Calculate the needed day (if there's a shift)
			Calendar desiredDay = Calendar.getInstance();
			// getDelta gives the day offset relative to today, applied in whole days.
			if (this.day != Day.TODAY) {
				desiredDay.add(Calendar.DATE, SpinnerDay.getDelta(this.day));
			}

			String content = null;

			SharedPreferences prefs = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);

			// Generate the key to use to search in the SharedPrefs
			// Locale+Year+Month+Day+Sex
			String key = Locale.getDefault().toString()
					+ desiredDay.get(Calendar.YEAR)
					+ desiredDay.get(Calendar.MONTH) + "-"
					+ desiredDay.get(Calendar.DAY_OF_MONTH)
					+ person.getSex().toString();

			// Month and day are separated by "-" and MONTH is zero-based. For example,
			// en_US with month 0 and day 5 gives "en_US", then the year, then "0-5", then the sex
			// name.
			content = prefs.getString(key, null);

			// Cache miss: the reply must be fetched, and is stored only after a successful parse.
			if (content == null) {
				// The key is not found in SharedPreferences, launch download
				// and parsing

				// Download the content with the first server
				content = NetworkUtil
						.makeHttpRequest(createURL(SERVER.APPENGINE,
								desiredDay, person.getSex()));
				if (content == null) {
					// if first server is down
					//Download from the other server
					content = NetworkUtil
							.makeHttpRequest(createURL(
									SERVER.PROXY_MOGO, desiredDay,
									person.getSex()));
				}

				// A reply that fails to parse is never cached, so the next request downloads again
				// instead of reusing corrupt text.
				try {
					horoscopeContent = parseData(content);
					if (horoscopeContent != null) {
						// Content is parsed, now store in SharedPrefs
						Editor editor = prefs.edit();
						editor.putString(key, content);
						editor.commit();

						return horoscopeContent;
					}
				} catch (HoroscopeParseException e) {
					// Falls through to the block below, which parses the same text again and turns
					// the failure into an unavailable_data error.
					e.printStackTrace();
				}
			}

			// In case the value was already in SharedPrefs or if something went
			// wrong while download & parsing

			if (horoscopeListener != null && horoscopeListener.get() != null) {
				// Check if listener is still available

				if (content == null) {
					// NO internet no data
					horoscopeContent = new HoroscopeContent();
					// Content is null here only when both servers returned null, since a cache hit
					// is always non-null.
					horoscopeContent.setError(context
							.getString(R.string.no_internet));
					return horoscopeContent;
				} else {
					// Parses a cache hit, or re-parses a failed download.
					try {
						horoscopeContent = parseData(content);
					} catch (HoroscopeParseException e) {
						// data corrupted
						horoscopeContent = new HoroscopeContent();
						horoscopeContent.setError(context
								.getString(R.string.unavailable_data));
						e.printStackTrace();
					}
				}
			}
			// Null when the listener is already gone and nothing was freshly parsed; onPostExecute
			// then does nothing.
			return horoscopeContent;
		}

		@Override
		protected void onPostExecute(HoroscopeContent horoscopeContentResult) {
			super.onPostExecute(horoscopeContentResult);
			// Runs on the UI thread; every callback needs a non-null result and a live horoscope
			// listener.
			if (horoscopeContentResult != null && horoscopeListener != null
					&& horoscopeListener.get() != null) {
				// On error the title is the generic error string and the body is the message set
				// in doInBackground.
				if (horoscopeContentResult.getErrorFlag()) {
					// Error
					horoscopeListener.get().OnHorocopeAvailable(true,
							context.getString(R.string.error),
							horoscopeContentResult.getErrorMessage());
				} else {
					// Cells the reply never filled come back with null title and content.
					HoroscopeContent.Content c = horoscopeContentResult.getHoroscope(
							person.getSign(), person.getDecan());
					horoscopeListener.get().OnHorocopeAvailable(false, c.title,
							c.content);
				}
				// The rating is only delivered inside the outer check, so it is skipped when the
				// horoscope listener is gone.
				if (rateListener != null && rateListener.get() != null) {
					rateListener.get().onRateValueAvailable(
							horoscopeContentResult.isRating());
				}
			}
		}

	}

	/**
	 * Create a URL that will be used to download data on the server
	 * 
	 * @param server
	 *            The server to use
	 * @param day
	 *            Given day to select the exact horoscope
	 * @param sexe
	 *            Desired sexe
	 * @return The correctly formed URL
	 */
	public String createURL(SERVER server, Calendar day, Sex sexe) {
		String url = "http://";


		switch (server) {
		case PROXY_MOGO:
			url += "proxy-server.example";
			break;
		case APPENGINE:
			url += "primary-server.example";
			break;
		default:
			break;
		}

		// The random number rd is sent in the URL and also mixed into the checksum, so every
		// request carries a different chk.
		Random rand = new Random(System.currentTimeMillis());
		String rd = String.valueOf(Math.abs(rand.nextLong()));
		String secretKey = "YOUR_SECRET_KEY";
		String year = day.get(Calendar.YEAR) + "";
		// Month is made 1-based here, unlike the zero-based month in the cache key.
		String month = (day.get(Calendar.MONTH) + 1) + "";
		String dayOfMonth = day.get(Calendar.DAY_OF_MONTH) + "";

		// chk is the MD5 of the key, rd, year, month and day joined with no separators; the server
		// gets rd and the date fields in plain form alongside it.
		String url_chk = Util.md5(secretKey + rd + year + month + dayOfMonth);
		String s = "m";
		// Null and MALE both map to "m"; every other value maps to "f".
		if (sexe == null) {
			s = "m";
		} else {
			if (sexe == Sex.MALE) {
				s = "m";
			} else {
				s = "f";
			}
		}
		// lang is Locale.toString(), for example "en_US", the same form the cache key uses.
		url += "/horoscope_getDataAndAdType?lang=" + Locale.getDefault() + "&rd="
				+ rd + "&chk=" + url_chk + "&day=" + dayOfMonth + "&month="
				+ month + "&year=" + year + "&os=android&rate=on&hash=0&sex="
				+ s;
		return url;
	}

	/**
	 * Stores titles and texts in flat arrays with one cell per sign and decan pair, plus the
	 * rating flag and an error state.
	 */
	public static class HoroscopeContent {
		public class Content {
			String title;
			String content;
		}

		private String date;
		private int pubID;
		private boolean rating;

		private String[] title;
		private String[] textContent;

		private boolean errorFlag = false;
		private String errorMessage = "";

		/**
		 * pubID and date are not set by parseData, so after parsing they keep -1 and null.
		 */
		public HoroscopeContent() {
			int nbrDecan = AstrologicalDecan.values().length;
			int nbrSign = AstrologicalSign.values().length;
			this.title = new String[nbrSign * nbrDecan];
			this.textContent = new String[nbrSign * nbrDecan];
			this.pubID = -1;
			this.date = null;
			this.rating = false;
			this.errorFlag = false;
		}

		public void initTitle(AstrologicalSign sign, AstrologicalDecan decan,
				String content) {
			// Each sign takes three cells; sign ordinal 2 with decan ordinal 1 lands at 2*3+1 = 7.
			this.title[sign.ordinal() * 3 + decan.ordinal()] = content;
		}

		public void initContent(AstrologicalSign sign,
				AstrologicalDecan decan, String content) {
			this.textContent[sign.ordinal() * 3 + decan.ordinal()] = content;
		}

		/**
		 * Returns a fresh Content holding the title and text at the same index initTitle and
		 * initContent write to.
		 */
		public Content getHoroscope(AstrologicalSign sign, AstrologicalDecan decan) {
			Content c = new Content();
			c.title = this.title[sign.ordinal() * 3 + decan.ordinal()];
			c.content = this.textContent[sign.ordinal() * 3 + decan.ordinal()];
			return c;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public boolean isRating() {
			return rating;
		}

		public void setRating(boolean rating) {
			this.rating = rating;
		}

		/**
		 * Once set, the error flag is never cleared.
		 */
		public void setError(String message) {
			this.errorFlag = true;
			this.errorMessage = message;
		}

		public boolean getErrorFlag() {
			return this.errorFlag;
		}

		public String getErrorMessage() {
			return this.errorMessage;
		}

	}

	/**
	 * After "OK§", the first two §-separated fields are skipped. The third is the rating, which is
	 * true when it starts with "on", and the fourth is skipped. Each later field is one sign,
	 * taken in AstrologicalSign order. For "OK§a§b§on§d§T1|C1^T2|C2^T3|C3", the first sign gets
	 * title T1 and text C1 for its first decan, then T2/C2 and T3/C3.
	 */
	public static HoroscopeContent parseData(String data)
			throws HoroscopeParseException {
		HoroscopeContent content = new HoroscopeContent();
		if (data != null && data.startsWith("OK§")) {
			String s = data.substring(3);
			int idx = s.indexOf("§");
			s = s.substring(idx + 1);

			// Arguments
			idx = s.indexOf("§");
			s = s.substring(idx + 1);

			idx = s.indexOf("§");

			boolean rating = s.startsWith("on");
			content.setRating(rating);

			if (idx == -1) {
				throw new HoroscopeParseException();

			}
			s = s.substring(idx + 1);
			idx = s.indexOf("§");
			s = s.substring(idx + 1);
			String titreSigne[] = s.split("\\§");

			AstrologicalSign[] signs = AstrologicalSign.values();
			// Surplus sign fields are ignored; missing ones leave their cells null.
			for (int i = 0; i < titreSigne.length && i < signs.length; i++) {
				AstrologicalSign sign = signs[i];
				String dec[] = titreSigne[i].split("\\^");
				int index = 0;
				for (int loop = 0; loop < dec.length; loop++) {
					// Pieces split on ^ and then | are counted by index across the whole sign
					// field, so their order matters more than which separator sits between them;
					// pieces after the sixth are ignored.
					String d[] = dec[loop].split("\\|");
					for (int loop2 = 0; loop2 < d.length; loop2++) {
						// We have title + content
						switch (index) {
						case 0:
							content.initTitle(sign, AstrologicalDecan.FIRST_DECAN,
									d[loop2]);
							break;
						case 1:
							content.initContent(sign, AstrologicalDecan.FIRST_DECAN, d[loop2]);
							break;
						case 2:
							content.initTitle(sign, AstrologicalDecan.SECOND_DECAN, d[loop2]);
							break;
						case 3:
							content.initContent(sign, AstrologicalDecan.SECOND_DECAN, d[loop2]);
							break;
						case 4:
							content.initTitle(sign, AstrologicalDecan.THIRD_DECAN, d[loop2]);
							break;
						case 5:
							content.initContent(sign, AstrologicalDecan.THIRD_DECAN, d[loop2]);
							break;
						default:
							break;
						}
						index++;
					}
				}
			}
		} else {
			// Any reply without the "OK§" prefix, including null, is rejected.
			throw new HoroscopeParseException();
		}
		return content;

	}

	/**
	 * Receives an error flag with either the horoscope title and text or the error title and
	 * message.
	 */
	public interface OnHorocopeAvailableListener {
		public void OnHorocopeAvailable(boolean errorFlag, String title,
				String content);
	}

	/**
	 * Receives the rating flag parsed from the reply, or false after an error.
	 */
	public interface OnRateValueAvailableListener {
		public void onRateValueAvailable(boolean ratingValue);
	}
}
