/*
 * Reacts to a package update broadcast. When the updated package is this app, it marks the app as
 * updated in its private preferences. It then fetches a JSON message description from a remote
 * command endpoint on a background thread. The JSON fields delay, time, title, text and expiration
 * fill this receiver's fields, which the main-thread completion step reads to decide whether to
 * schedule. Scheduling cancels any earlier alarm for OnUpdateNotification, stores title and text
 * in the same preferences file for that receiver to read, and sets a one-shot wall-clock alarm
 * that fires it.
 */
package com.ixdalio.ellehoroscopelib.update_routines;

import android.app.AlarmManager;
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
import com.ixdalio.ellehoroscopelib.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * This broadcast receiver is fired after a package is updated. When it is this application, it
 * retrieves JSON data from the server and schedules a future message for the users of the new version.
 */
public class OnUpdate extends BroadcastReceiver {

    private SharedPreferences mPrefs;
    /**
     * Written by doInBackground and read in onPostExecute, which AsyncTask runs on the main thread
     * after the background work ends. It becomes true only once the server stream is open, and
     * drops back to false on a read failure or an expired message.
     */
    private boolean showNotification = false;
    /**
     * Alarm time; it stays null if the request fails before it is created, and a null value blocks
     * scheduling.
     */
    private Calendar cal = null;
    private Context updateContext;
    private String title = null;
    private String text = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (MainActivity.DEBUG) {
            Log.e("OnUpdate", "onReceive: package updated=" + intent.getData().getSchemeSpecificPart());
        }

        // Only updates of this app's own package go on; the data of a package broadcast carries
        // the package name as its scheme-specific part. MY_PACKAGE_REPLACED, sent to this app
        // alone, carries none.
        if (intent.getData() != null && !intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
            if (MainActivity.DEBUG) {
                Log.v("OnUpdate", "onReceive: another package is updated");
            }
        } else {
            mPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // commit() writes synchronously, so the flag is on disk before the background task
            // starts.
            mPrefs.edit().putBoolean("updated", true).commit();

            updateContext = context;
            // Results pass back through this receiver's fields rather than the task's return
            // value, which is always null.
            new AsyncTask<Integer, Integer, Integer>() {

                @Override
                protected Integer doInBackground(Integer... arg0) {
                    // Two-letter language code from the current configuration, e.g. "fr_FR"
                    // becomes "fr".
                    String lang = updateContext.getResources().getConfiguration().locale.toString().toLowerCase().substring(0, 2);
                    JsonReader jsonReader = null;
                    try {
                        String url = getNotificationUrl(updateContext.getPackageName(), AppUtil.getVersionName(updateContext), lang, Locale.getDefault().getCountry());
                        if (MainActivity.DEBUG) {
                            Log.e("OnUpdate", "onReceive: url=" + url);
                        }
                        InputStream in = NetworkUtil.getInputStreamForUrl(url, false);

                        jsonReader = new JsonReader(new InputStreamReader(in, "UTF-8"));

                        // The base time is now; delay and time then shift it in the order their
                        // keys appear in the JSON.
                        cal = Calendar.getInstance();
                        showNotification = true;

                        String name;

                        jsonReader.beginObject();

                        while (jsonReader.hasNext()) {
                            name = jsonReader.nextName();
                            if (name.equals("delay")) {
                                Integer delay = jsonReader.nextInt();
                                // Delay is in seconds and may roll into later days, e.g. 90000
                                // moves the time one day and one hour ahead.
                                cal.add(Calendar.SECOND, delay);
                            } else if (name.equals("time")) {
                                String time = jsonReader.nextString();
                                // Accepts "H", "H:M" or "H:M:S"; missing parts default to zero.
                                String[] timeSplit = time.split(":");

                                int hourAtTime = Integer.parseInt(timeSplit[0]);
                                int minuteAtTime = 0;
                                if (timeSplit.length >= 2) {
                                    minuteAtTime = Integer.parseInt(timeSplit[1]);
                                }
                                int secondAtTime = 0;
                                if (timeSplit.length >= 3) {
                                    secondAtTime = Integer.parseInt(timeSplit[2]);
                                }
                                int timeInSeconds = hourAtTime * 3600 + minuteAtTime * 60 + secondAtTime;

                                int h = cal.get(Calendar.HOUR_OF_DAY);
                                int m = cal.get(Calendar.MINUTE);
                                int s = cal.get(Calendar.SECOND);
                                int nowInSeconds = h * 3600 + m * 60 + s;

                                // Only the clock fields change; the date stays as any earlier
                                // delay left it.
                                cal.set(Calendar.HOUR_OF_DAY, hourAtTime);
                                cal.set(Calendar.MINUTE, minuteAtTime);
                                cal.set(Calendar.SECOND, secondAtTime);

                                // the time is already past today: schedule it for tomorrow
                                if (nowInSeconds > timeInSeconds) {
                                    // At 20:15:00 with time "9:30", 72900 > 34200, so the alarm
                                    // moves to 09:30:00 the next day; an equal value keeps today.
                                    cal.add(Calendar.DAY_OF_MONTH, 1);
                                }
                            } else if (name.equals("title")) {
                                title = jsonReader.nextString();
                            } else if (name.equals("text")) {
                                text = jsonReader.nextString();
                            } else if (name.equals("expiration")) {
                                String dateStr = jsonReader.nextString();
                                // The shared format is cloned because SimpleDateFormat keeps parse
                                // state between calls, is not thread-safe, and this code runs on a
                                // background thread.
                                SimpleDateFormat sdf = (SimpleDateFormat) AppUtil.DATE_HOUR_FORMAT.clone();
                                Calendar calExp = Calendar.getInstance();
                                try {
                                    calExp.setTime(sdf.parse(dateStr));
                                } catch (java.text.ParseException e) {
                                    e.printStackTrace();
                                }
                                // Expiration is compared with the alarm time as built so far, so a
                                // delay or time key that comes after expiration is not counted. If
                                // parsing failed, calExp still holds the current time.
                                if (calExp.before(cal)) {
                                    showNotification = false;
                                }
                            } else {
                                // Unknown keys are skipped so that extra server fields do not
                                // break parsing.
                                jsonReader.skipValue();
                            }
                        }

                        jsonReader.endObject();

                    } catch (IOException e) {
                        e.printStackTrace();
                        showNotification = false;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        showNotification = false;
                    } finally {
                        if (jsonReader != null) {
                            try {
                                jsonReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The return value is unused; the outcome travels through the fields.
                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {

                    if (MainActivity.DEBUG) {
                        Log.e("OnUpdate", "onPostExecute: showNotification=" + showNotification + " cal=" + cal + " title=" + title
                                + " text=" + text);
                    }

                    // All four must be set, so a missing title or text key means no alarm.
                    if (showNotification && cal != null && title != null && text != null) {
                        restartNotify(updateContext, cal, title, text);
                    }

                    super.onPostExecute(result);
                }
            }.execute();
        }
    }

    /**
     * Request code 0 and an intent for OnUpdateNotification match the PendingIntent built in
     * restartNotify, so this removes any pending update alarm. It is public and static, so it can
     * be called without a receiver instance.
     */
    public static void cancelAlarm(Context context) {
        if (MainActivity.DEBUG) {
            Log.e("OnUpdate", "cancelAlarm");
        }

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // cancel any other notifications first
        Intent intent = new Intent(context, OnUpdateNotification.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pendingIntent);
    }

    private static void restartNotify(Context context, Calendar cal, String title, String text) {
        if (MainActivity.DEBUG) {
            Log.e("OnUpdate", "restartNotify");
        }

        cancelAlarm(context);

        Intent intent = new Intent(context, OnUpdateNotification.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // cancelAlarm already removed the old alarm; this second cancel uses the freshly built
        // PendingIntent of the same identity.
        am.cancel(pendingIntent);

        // persistent
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Stored here because the alarm intent carries no extras; OnUpdateNotification reads these
        // keys when it fires.
        settings.edit().putString("UpdateTitle", title).commit();
        settings.edit().putString("UpdateText", text).commit();

        if (MainActivity.DEBUG) {
            Log.w("OnUpdate", "restartNotify: setting alarm");
        }
        // RTC uses wall-clock time and does not wake a sleeping device, so the alarm goes off
        // once, at the first wake-up after the time has passed.
        am.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Returns null if the URI cannot be built.
     */
    private String getNotificationUrl(String packageName, String version, String lang, String country) {
        String url = null;

        URI uri = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("cmd=getappnotif");
            query.append("&app=").append(packageName);
            query.append("&lang=").append(lang);
            query.append("&v=").append(version);

            // Locale.getDefault().getCountry() gives an empty string rather than null when no
            // country is set, so the parameter is then sent with an empty value.
            if (country != null) {
                query.append("&country=").append(country);
            }

            // The multi-argument URI constructor quotes characters not allowed in a query, and
            // toASCIIString also percent-encodes any non-ASCII ones.
            uri = new URI("https", "app-notify.example", "/adm/srvcmd.php", query.toString(), null);
            if (MainActivity.DEBUG) {
                Log.i("OnUpdate", "getNotificationUrl: returns uri=" + uri);
            }
            url = uri.toASCIIString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }
}
