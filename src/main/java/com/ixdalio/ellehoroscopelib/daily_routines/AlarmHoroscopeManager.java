/*
 * Schedules and cancels a daily repeating alarm that broadcasts
 * ReceiverDailyAlarm.ACTION_DAILY_ROUTINE to ReceiverDailyAlarm. setAlarm and cancelAlarm build
 * the same intent with request code 0, so cancelAlarm targets the alarm that setAlarm registered.
 */
package com.ixdalio.ellehoroscopelib.daily_routines;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdalio.ellehoroscopelib.HoroscopeApplication;

import java.util.Calendar;
import java.util.Date;

public class AlarmHoroscopeManager {

    Context context;

    public AlarmHoroscopeManager(Context context) {
        this.context = context;
    }

    public void setAlarm(NotificationConfig data) {

        if(HoroscopeApplication.LOG) Log.d("IDMOBILE", "AlarmHoroscopeManager.setAlarm: data=" + data);

        // Builds today's date at the configured hours and minutes with seconds zeroed. For
        // example, called at 14:30 with hours 9 and minutes 0, this gives 09:00 today, which has
        // passed, so the step below moves it to 09:00 tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, data.hours);
        calendar.set(Calendar.MINUTE, data.minutes);
        calendar.set(Calendar.SECOND, 0);

        Date currentDate = new Date();
        if (calendar.getTime().before(currentDate)){
            // if alarm time has already passed, increment day by 1 to start on the next day
            if(HoroscopeApplication.LOG) Log.d("IDMOBILE", "AlarmHoroscopeManager.setAlarm: too late, setting the alarm for tomorrow");
            calendar.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(context, ReceiverDailyAlarm.class);
        intent.setAction(ReceiverDailyAlarm.ACTION_DAILY_ROUTINE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT drops any earlier matching pending intent, and scheduling an equal
        // pending intent replaces the alarm already set for it, so repeated calls keep a single
        // alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        long interval = AlarmManager.INTERVAL_DAY;
        // RTC_WAKEUP wakes the device at the wall-clock time; the repeat is inexact, so the system
        // may shift each daily delivery.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval,
                alarmIntent);
    }

    public void cancelAlarm() {
        if(HoroscopeApplication.LOG) Log.d("IDMOBILE", "AlarmHoroscopeManager.cancelAlarm");

        Intent intent = new Intent(context, ReceiverDailyAlarm.class);
        intent.setAction(ReceiverDailyAlarm.ACTION_DAILY_ROUTINE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

}
