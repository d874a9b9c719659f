/*
 * Keeps one application-wide scheduler that stores the daily notification time and decan in shared
 * preferences and turns them into a repeating alarm. Settings are read back from preferences on
 * every call, so preferences are the only record of what is scheduled. setNotificationSettings
 * cancels the old alarm, saves the new settings and reschedules. setAlarms only reschedules from
 * what is already saved. The boot receiver component is enabled only while settings exist and the
 * paid flag is set, and disabled otherwise.
 */
package com.ixdalio.horoscopelib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Date;

public class DailyNotificationManager {
	private Context context;
	private SharedPreferences prefs;
	
	private static DailyNotificationManager instance;
	
	// Creation du singleton
	public static DailyNotificationManager getInstance(Context context) {
		// The application context is stored, not the caller's. A later call whose application
		// context differs throws instead of reusing the old instance.
		if (instance == null) {
			instance = new DailyNotificationManager(context.getApplicationContext());
		}
		else if (context.getApplicationContext() != instance.context) {
			throw new IllegalStateException("DailyNotificationManager.getInstance: applicationContext has changed");
		}

		return instance;
	}
	
	private DailyNotificationManager(Context context) {
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("com.ixdalio.horoscope",
				Context.MODE_PRIVATE);
	}

	private DailyNotificationSettings getNotificationSettingsFromPreferences() {
		DailyNotificationSettings current = null;

		// Null means notifications are off. When enabled but a key is missing, the defaults are
		// 10:00 and decan 0.
		boolean dailyEnabled = prefs.getBoolean("daily_enabled", false);

		if (dailyEnabled) {
			int hour = prefs.getInt("daily_hour", 10);
			int minutes = prefs.getInt("daily_minutes", 00);
			int decanIndex = prefs.getInt("daily_decan", 0);		 

			current = new DailyNotificationSettings(hour, minutes, decanIndex);
		}

		return current;
	}

	private void saveNotificationSettingsInPreferences(DailyNotificationSettings notification) {
		
		SharedPreferences.Editor editor = prefs.edit();

		// Disabling only clears the flag and leaves the old hour, minutes and decan keys stored.
		if (notification == null) {
			editor.putBoolean("daily_enabled", false);
		} else {
			editor.putBoolean("daily_enabled", true);
			editor.putInt("daily_hour", notification.hour);
			editor.putInt("daily_minutes", notification.minutes);
			editor.putInt("daily_decan", notification.decanIndex);
		}
		
		// commit writes synchronously, so the reads that follow in setAlarm already see the new
		// values.
		editor.commit();
	}
	
	private void enableBootReceiver(boolean enable) {
		ComponentName receiver = new ComponentName(context, AlarmSetterBootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
				enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
	}
	
	private void setAlarm(AlarmManager alarmManager, DailyNotificationSettings notification) {
		
		if (notification == null) {
			enableBootReceiver(false);
		}
		else {
			if (BillingService.userPaidDailyNotification(prefs)) {
				enableBootReceiver(true);
				
				// Only hour, minute and second are set, so the date stays today and the current
				// milliseconds are kept.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, notification.hour);
				calendar.set(Calendar.MINUTE, notification.minutes);
				calendar.set(Calendar.SECOND, 0);

				Date now = new Date();

				// For example, a 10:00 setting read at 14:30 is already past, so the first alarm
				// moves to 10:00 tomorrow.
				if (calendar.getTime().before(now)) {
					calendar.add(Calendar.DATE, 1);
				}

				PendingIntent pendingIntent = notification.getAlarmPendingIntent(context);

				// RTC does not wake the device, and an inexact repeat lets the system shift
				// delivery. The interval is 86,400,000 ms, one day.
				alarmManager.setInexactRepeating(AlarmManager.RTC, 
						calendar.getTimeInMillis(),
						24 * 3600 * 1000, 
						pendingIntent);
			}
			else {
				// Settings without the paid flag schedule nothing and disable the boot receiver.
				enableBootReceiver(false);
			}
		}
	}
	
	public void setAlarms() {
		DailyNotificationSettings current = getNotificationSettingsFromPreferences();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		setAlarm(am, current);
	}
	
	public DailyNotificationSettings getNotificationSettings() {
		return getNotificationSettingsFromPreferences();
	}
	
	public void setNotificationSettings(DailyNotificationSettings notification) {
		DailyNotificationSettings current = getNotificationSettingsFromPreferences();
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling needs a PendingIntent that matches the scheduled one. The settings rebuild
		// the same component and request code 0, and extras play no part in intent matching.
		if (current != null) {
			PendingIntent pendingIntent = current.getAlarmPendingIntent(context);
			pendingIntent.cancel();
			am.cancel(pendingIntent);
		}

		saveNotificationSettingsInPreferences(notification);

		// setAlarm disables the boot receiver when notification is null
		setAlarm(am, notification);
		
	}
}
