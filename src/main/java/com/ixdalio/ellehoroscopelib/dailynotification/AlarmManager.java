/*
 * Turns a NotificationData into platform alarm state: a daily inexact repeating broadcast to
 * DailyHoroscopeNotification carrying the chosen sign, decan and sex, or the cancellation of that
 * broadcast. It also enables or disables AlarmSetterBootReceiver to match, so the alarm is rebuilt
 * after a restart only while notifications are on. The settings dialog and the boot receiver both
 * call setAlarm. This class's name matches the platform class, so the platform type is written
 * fully qualified throughout.
 */
package com.ixdalio.ellehoroscopelib.dailynotification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Date;

public class AlarmManager {

    Context context;

    public AlarmManager(Context c) {
        context = c;
    }

    /**
     * Programs the alarm to show the next notification
     */
    public void setAlarm(NotificationData data){

        // Runs before the branch so the receiver's enabled state follows the setting in both
        // cases.
        enableBootReceiver(data.notificationsEnabled);

        // Enable/disable notifications
        if(data.notificationsEnabled){


            // Prepare to set alarm
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, data.hours);
            calendar.set(Calendar.MINUTE, data.minutes);
            // For example, a setting of 07:15 at 09:00 gives today 07:15, which is before now, so
            // the first alarm becomes tomorrow 07:15.
            calendar.set(Calendar.SECOND, 0);

            // now is now, not now+a few seconds
            Date d = new Date();
            // both dates are from within the current (24-hour) day!
            // so I can compare them directly!
            if(calendar.getTime().before(d)) {
                // add a day
                calendar.add(Calendar.DATE, 1);
            }

            // Set an alarm -- with the user's information
            android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, DailyHoroscopeNotification.class);
            intent.putExtra("start_sex", data.sex);
            intent.putExtra("start_decan", data.decan);
            intent.putExtra("start_sign", data.sign);
            // FLAG_CANCEL_CURRENT with request code 0 replaces the previous PendingIntent, so the
            // alarm delivers the new extras rather than stale ones.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The inexact repeating alarm lets the system shift delivery to batch it with others;
            // it then repeats about once a day.
            alarmManager.setInexactRepeating(android.app.AlarmManager.RTC, calendar.getTimeInMillis(), android.app.AlarmManager.INTERVAL_DAY, pendingIntent);




        } else {
            // Clear alarm
            Intent intent = new Intent(context, DailyHoroscopeNotification.class);
            // Intent matching for cancel ignores extras, so this bare intent identifies the alarm
            // set above.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    private void enableBootReceiver(boolean enable){
        // Enable/disable boot receiver
        ComponentName receiver = new ComponentName(context, AlarmSetterBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                enable ?
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }


}
