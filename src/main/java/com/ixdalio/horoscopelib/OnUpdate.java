/*
 * Responds to a broadcast whose data URI's scheme-specific part equals this app's package name,
 * and records an "updated" flag in the app's package-named preferences. It then fetches a JSON
 * object from a notification server on a background task and parses it into the instance fields
 * cal, title, text and showNotification. The background step writes those fields and onPostExecute
 * reads them on the main thread. When every field is set and showNotification is still true,
 * restartNotify stores the title and text in preferences and sets a one-shot alarm that broadcasts
 * to OnUpdateNotification, which reads them back.
 */
package com.ixdalio.horoscopelib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.AsyncTask;

import com.google.gson.stream.JsonReader;
import com.ixdalio.android.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OnUpdate extends BroadcastReceiver {
	private SharedPreferences mPrefs;
	/**
	 * Starts false and becomes true only once the response stream is open and parsing begins; an
	 * expiration earlier than the scheduled time or an I/O error clears it again.
	 */
	private boolean showNotification = false;
    /**
     * Null until parsing starts, then holds the wall-clock time at which the notification alarm
     * should fire.
     */
    private Calendar cal = null;
    private String title = null;
    private String text = null;
    /**
     * Kept in a field so the anonymous task can reach the Context after onReceive has returned.
     */
    private Context updateContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts naming any other package are ignored.
        if (intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
        	mPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        	// commit() writes synchronously, so the flag is stored before the background work
        	// starts.
        	mPrefs.edit().putBoolean("updated", true).commit();

            updateContext = context;
        	new AsyncTask<Integer, Integer, Integer>() {

                @Override
                protected Integer doInBackground(Integer... params) {
                    JsonReader reader = null;

                    // Get language
                    String lang = updateContext.getResources().getConfiguration().locale.toString().toLowerCase().substring(0, 2);

                    try {
                        String packageName = updateContext.getPackageName();
                        String version = AppUtil.getVersionName(updateContext);
                        String sUrl = getNotificationUrl(packageName, version, lang, Locale.getDefault().getCountry());
                        InputStream is = null;


                        is = AppUtil.getInputStreamForUrl(sUrl, false);
                        reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

                        String name;

                        // cal starts at the current time; the "delay" and "time" keys then adjust
                        // it in the order they appear in the JSON.
                        cal = Calendar.getInstance();
                        // Set before parsing so that a successfully parsed response shows by
                        // default; the error handlers below reset it.
                        showNotification = true;

                        reader.beginObject();
                        while (reader.hasNext()) {
                            name = reader.nextName();
                            if (name.equals("delay")) {
                                Integer delay = reader.nextInt();
                                // The delay is in seconds, e.g. 3600 moves the fire time one hour
                                // ahead of now, or ahead of an earlier "time" value.
                                cal.add(Calendar.SECOND, delay);
                            } else if (name.equals("time")) {
                                String time = reader.nextString();
                                String hmsThatDay = time;
                                // Expects exactly "HH:mm:ss" with three numeric parts.
                                String[] spl = hmsThatDay.split(":");
                                int hoursThatDay = Integer.parseInt(spl[0]);
                                int minutesThatDay = Integer.parseInt(spl[1]);
                                int secondsThatDay = Integer.parseInt(spl[2]);
                                int timeInSeconds = hoursThatDay*3600 + minutesThatDay*60 + secondsThatDay;
                                int hours = cal.get(Calendar.HOUR_OF_DAY);
                                int minutes = cal.get(Calendar.MINUTE);
                                int seconds = cal.get(Calendar.SECOND);
                                int nowInSeconds = hours*3600 + minutes*60 + seconds;
                                // Only the time of day changes; the date, and any delay already
                                // applied, stay on cal.
                                cal.set(Calendar.HOUR_OF_DAY, hoursThatDay);
                                cal.set(Calendar.MINUTE, minutesThatDay);
                                cal.set(Calendar.SECOND, secondsThatDay);
                                // Time already passed today: schedule for tomorrow
                                if (nowInSeconds > timeInSeconds) {
                                    cal.add(Calendar.DATE, 1);
                                }
                            } else if (name.equals("title")) {
                                title = reader.nextString();
                            } else if (name.equals("text")) {
                                text = reader.nextString();
                            } else if (name.equals("expiration")) {
                                // Parsed in the device's default time zone; if parsing fails, cal2
                                // stays at the current time.
                                String expiriration = reader.nextString();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Calendar cal2 = Calendar.getInstance();
                                try {
                                    cal2.setTime(sdf.parse(expiriration));
                                } catch (java.text.ParseException e) {
                                    e.printStackTrace();
                                }
                                // Compares against cal as it stands at this key, so "delay" or
                                // "time" keys appearing later in the object do not affect this
                                // check.
                                if (cal2.before(cal)) {
                                    showNotification = false;
                                }
                            } else {
                                // Unknown keys are skipped, so extra fields from the server do not
                                // break parsing.
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    }   catch (IOException io) {
                        io.printStackTrace();
                        showNotification = false;
                    }
                    catch (ParseException j) {
                        j.printStackTrace();
                        showNotification = false;
                    }
                    finally {
                        // reader stays null when the stream could not be opened, so there is
                        // nothing to close.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // All four values are required; a response without a title or text schedules
                    // nothing and leaves any earlier alarm in place.
                    if ( showNotification && cal != null && title != null && text != null) {
                        restartNotify(updateContext, cal, title, text);
                    }
                    super.onPostExecute(result);
                }


            } .execute();


        }

    }

	/**
	 * AlarmManager matches alarms by intent equality and request code, so this removes any alarm
	 * that restartNotify set for OnUpdateNotification.
	 */
	public static void cancelAlarm(Context context) {
	    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(context, OnUpdateNotification.class);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    am.cancel( pendingIntent);
    }

    /**
     * Cancels the previous alarm first, then saves the texts, then sets the new alarm, so only one
     * update notification is ever pending.
     */
    private static void restartNotify(Context context, Calendar calendar, String title, String text) {
        cancelAlarm(context);

        Intent intent = new Intent(context, OnUpdateNotification.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // This file name must match the one OnUpdateNotification reads; it is different from the
        // package-named file used in onReceive.
        SharedPreferences prefs = context.getSharedPreferences("com.ixdalio.horoscope", Context.MODE_PRIVATE);
        prefs.edit().putString("UpdateTitle", title).commit();
        prefs.edit().putString("UpdateText", text).commit();
        // RTC does not wake the device; the broadcast is delivered once the device is awake at or
        // after that wall-clock time.
        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
    }
    
    /**
     * Builds a query such as "cmd=getappnotif&app=com.ixdalio.x&lang=en&v=1.2&country=US"; the
     * multi-argument URI constructor quotes illegal characters and toASCIIString percent-encodes
     * non-ASCII ones. Returns null if a URISyntaxException occurs.
     */
    private String getNotificationUrl(String packageName, String version, String lang, String country) {
        StringBuilder b = new StringBuilder();
        URI uri = null;
        String result = null;
        try {
            b.append("cmd=getappnotif");
            b.append("&").append("app=").append(packageName);
            b.append("&").append("lang=").append(lang);
            b.append("&").append("v=").append(version);
            // Only null is skipped, so an empty country still adds "country=".
            if (country != null)
                b.append("&").append("country=").append(country);
            uri = new URI("http", "notifications.example", "/adm/srvcmd.php", b.toString(), null);
            result = uri.toASCIIString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        
        return result;
    }
}
