/*
 * Reacts to a package-update broadcast for this app by setting an "updated" flag in the app's
 * private preferences and fetching a JSON notification description from a server on a background
 * task. The JSON fields decide when the notice fires, its title and text, and whether it has
 * already expired. The worker thread writes the instance fields, and onPostExecute reads them on
 * the main thread. If the fire time, title and text are all present, restartNotify saves the title
 * and text to preferences and sets an RTC alarm. When that alarm fires, OnUpdateNotification reads
 * the title and text back from preferences.
 */
package com.ixdalio.ellehoroscopelib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OnUpdate extends BroadcastReceiver
{
	/**
	 * Set to true only once the response stream is open. It is cleared by an I/O or parse failure
	 * or by an expiration earlier than cal.
	 */
	private boolean		showNotification	= false;
	private Calendar	cal					= null;
	private String		title				= null;
	private String		text				= null;
	private Context		updateContext;
	private SharedPreferences	mPrefs;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (MainActivity.DEBUG)
			Log.e("OnUpdate", "onReceive: package updated=" + intent.getData().getSchemeSpecificPart());

		// For a package-update broadcast, the scheme-specific part of the data URI is the package
		// name, so updates to other apps stop here.
		if (!intent.getData().getSchemeSpecificPart().equals(context.getPackageName()))
		{
			if (MainActivity.DEBUG)
				Log.v("OnUpdate", "onReceive: another package is updated");
			return;
		}

		mPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// commit writes synchronously and happens before any network work, so the flag is stored
		// even when the fetch later fails.
		mPrefs.edit().putBoolean("updated", true).commit();

		// Kept in a field because the anonymous AsyncTask below reads it from the worker thread
		// and in onPostExecute.
		updateContext = context;

		AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>()
		{
			@Override
			protected Integer doInBackground(Integer... params)
			{
				// Takes the first two characters of the locale string, for example "fr_FR" becomes
				// "fr".
				String lang = updateContext.getResources().getConfiguration().locale.toString().toLowerCase().substring(0, 2);

				JsonReader reader = null;
				try
				{
					String appname = updateContext.getPackageName();
					String version = AppUtil.getVersionName(updateContext);

					String url = getNotificationUrl(appname, version, lang, Locale.getDefault().getCountry());
					if (MainActivity.DEBUG)
						Log.e("OnUpdate", "onReceive: url=" + url);

					InputStream in = NetworkUtil.getInputStreamForUrl(url, false);
					reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
					// cal starts at the current time, and "delay" and "time" modify it in the
					// order the keys arrive. "expiration" is compared against cal as it stands
					// when that key is read, so key order in the response changes the outcome.
					cal = Calendar.getInstance();
					showNotification = true;
					reader.beginObject();
					while (reader.hasNext())
					{
						String name = reader.nextName();
						if (name.equals("delay"))
						{
							Integer delay = reader.nextInt();
							cal.add(Calendar.SECOND, delay);
						}
						else if (name.equals("time"))
						{
							String time = reader.nextString();
							String[] timeParts = time.split(":");
							int hh1 = Integer.parseInt(timeParts[0]);
							int mm1 = Integer.parseInt(timeParts[1]);
							int ss1 = Integer.parseInt(timeParts[2]);
							// Converts the server's "HH:mm:ss" to seconds since midnight, for
							// example "08:30:00" gives 8*3600+30*60 = 30600.
							int timeInSeconds = hh1 * 3600 + mm1 * 60 + ss1;
							int hh2 = cal.get(Calendar.HOUR_OF_DAY);
							int mm2 = cal.get(Calendar.MINUTE);
							int ss2 = cal.get(Calendar.SECOND);
							int nowInSeconds = hh2 * 3600 + mm2 * 60 + ss2;
							cal.set(Calendar.HOUR_OF_DAY, hh1);
							cal.set(Calendar.MINUTE, mm1);
							cal.set(Calendar.SECOND, ss1);
							// If the target time of day has already passed, the alarm moves to the
							// next day. For example, at 10:00 (36000 > 30600) a target of 08:30
							// becomes tomorrow 08:30. An equal value keeps today.
							if (nowInSeconds > timeInSeconds)
							{
								cal.add(Calendar.DATE, 1);
							}
						}
						else if (name.equals("title"))
						{
							title = reader.nextString();
						}
						else if (name.equals("text"))
						{
							text = reader.nextString();
						}
						else if (name.equals("expiration"))
						{
							String exp = reader.nextString();
							// The shared format is cloned because SimpleDateFormat keeps mutable
							// parse state and this runs on a worker thread.
							SimpleDateFormat fmt = (SimpleDateFormat) AppUtil.DATE_HOUR_FORMAT.clone();
							Calendar expCal = Calendar.getInstance();
							try
							{
								// When parsing fails, expCal keeps the current time, so the
								// notification is suppressed whenever cal is later than now.
								expCal.setTime(fmt.parse(exp));
							}
							catch (java.text.ParseException e)
							{
								e.printStackTrace();
							}
							if (expCal.before(cal))
							{
								showNotification = false;
							}
						}
						else
						{
							// Unknown keys are skipped so the reader stays positioned on the next
							// name.
							reader.skipValue();
						}
					}
					reader.endObject();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					showNotification = false;
				}
				catch (ParseException e)
				{
					e.printStackTrace();
					showNotification = false;
				}
				finally
				{
					// reader stays null when building the URL or opening the stream threw before
					// the reader was constructed.
					if (reader != null)
					{
						try
						{
							reader.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				if (MainActivity.DEBUG)
					Log.e("OnUpdate", "onPostExecute: showNotification=" + showNotification + " cal=" + cal + " title=" + title + " text=" + text);

				// All four values must be present; a response missing "title" or "text" schedules
				// nothing.
				if (showNotification && cal != null && title != null && text != null)
				{
					restartNotify(updateContext, cal, title, text);
				}

				super.onPostExecute(result);
			}
		};
		task.execute();
	}

	/**
	 * Cancels the pending alarm targeting OnUpdateNotification. It builds an equal PendingIntent
	 * (same component, request code 0) so the alarm service can match it.
	 */
	public static void cancelAlarm(Context context)
	{
		if (MainActivity.DEBUG)
			Log.e("OnUpdate", "cancelAlarm");

		android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, OnUpdateNotification.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Replaces any pending update alarm with one at cal. Title and text go into preferences
	 * because the alarm intent carries no extras.
	 */
	private static void restartNotify(Context context, Calendar cal, String title, String text)
	{
		if (MainActivity.DEBUG)
			Log.e("OnUpdate", "restartNotify");

		cancelAlarm(context);

		Intent intent = new Intent(context, OnUpdateNotification.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Key names must match the ones OnUpdateNotification reads.
		prefs.edit().putString("UpdateTitle", title).commit();
		prefs.edit().putString("UpdateText", text).commit();

		if (MainActivity.DEBUG)
			Log.w("OnUpdate", "restartNotify: setting alarm");

		// RTC is wall-clock based and does not wake the device; a due alarm is delivered once the
		// device is awake.
		alarmManager.set(android.app.AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
	}

	/**
	 * Builds "cmd=getappnotif&app=<package>&lang=<lang>&v=<version>[&country=<country>]" as the
	 * query of an http URI. The multi-argument URI constructor quotes illegal characters, and
	 * toASCIIString encodes non-ASCII ones. It returns null if the URI cannot be built.
	 */
	private String getNotificationUrl(String appname, String version, String lang, String country)
	{
		String s = null;

		try
		{
			StringBuilder str = new StringBuilder("cmd=getappnotif&app=").append(appname);
			str.append("&lang=").append(lang);
			str.append("&v=").append(version);
			if (country != null)
			{
				str.append("&country=").append(country);
			}
			URI uri = new URI("http", "api.example", "/adm/srvcmd.php", str.toString(), null);
			if (MainActivity.DEBUG)
				Log.i("OnUpdate", "getNotificationUrl: returns uri=" + uri);

			s = uri.toASCIIString();
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}

		return s;
	}
}
