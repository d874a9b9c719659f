/*
 * Schedules and cancels the one-shot background job that posts the daily horoscope notification.
 * On device boot, onReceive reads the saved notification settings and either reschedules the job
 * at the stored hour and minute or only cancels it. setNotificationAlarm enqueues a one-time
 * WorkManager request for DailyWorker, delayed until the next occurrence of that time, and stores
 * its id under "work_id"; cancelNotificationAlarm reads that id back, cancels the work and removes
 * the key. Because only one id is stored, onReceive and the settings dialog cancel before setting,
 * so that the stored id stays the one pending request.
 */
package com.ixdalio.ellehoroscopelib.daily_routines;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.ellehoroscopelib.HoroscopeApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the boot broadcast is handled; any other action does nothing.
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            NotificationConfig notificationConfig = NotificationConfig.getFromPreferences(context, null);
            if( notificationConfig.isNotificationsEnabled() ) {
                // WorkManager keeps enqueued work across reboots, so the stored request is
                // cancelled first to avoid two pending runs for the same day.
                cancelNotificationAlarm(context);
                setNotificationAlarm(context, notificationConfig.hours, notificationConfig.minutes);
            } else {
                cancelNotificationAlarm(context);
            }
        }
    }

    public static void setNotificationAlarm( Context context, int hours, int minutes ) {
        if( HoroscopeApplication.LOG ) Log.d("IDMOBILE", "BootCompletedReceiver.setNotificationAlarm: setting OneTimeWorkRequest");
        SharedPreferences preferences = PreferencesUtil.getPreferences(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        Date now = new Date();
        // Example: at 14:30 with a chosen time of 10:05, today's 10:05:00 is already past, so the
        // target moves to 10:05 tomorrow; a time later today is kept as is.
        if( calendar.getTime().before( now ) ) {
            if( HoroscopeApplication.LOG ) Log.d("IDMOBILE", "BootCompletedReceiver.setNotificationAlarm: too late, setting the alarm for tomorrow");
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        long delay = calendar.getTimeInMillis() - System.currentTimeMillis();
        // A delay that still comes out negative is pushed forward by one day,
        // AlarmManager.INTERVAL_DAY milliseconds.
        if (delay < 0) delay += AlarmManager.INTERVAL_DAY;

        OneTimeWorkRequest
                request = new OneTimeWorkRequest.Builder(DailyWorker.class)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build();

        WorkManager.getInstance(context).enqueue(request);

        // The id is stored so cancelNotificationAlarm can find this request later; commit writes
        // synchronously and reports failure, and apply is then tried as an asynchronous write.
        UUID requestId = request.getId();
        SharedPreferences.Editor editor = preferences.edit().putString("work_id", requestId.toString());
        if( ! editor.commit() ) {
            Log.e("IDMOBILE", "setNotificationAlarm: Editor not committed. Calling apply...");
            editor.apply();
        }

    }

    public static void cancelNotificationAlarm( Context context ) {
        SharedPreferences preferences = PreferencesUtil.getPreferences(context);
        String requestIdString = preferences.getString("work_id", null);
        if( HoroscopeApplication.LOG ) Log.d("IDMOBILE", "BootCompletedReceiver.cancelNotificationAlarm: requestIdString:"+requestIdString);
        if(null != requestIdString) {
            // A stored value that is not a valid UUID string makes fromString throw
            // IllegalArgumentException.
            UUID requestId = UUID.fromString(requestIdString);
            if( null != requestId ) {
                if( HoroscopeApplication.LOG ) Log.d("IDMOBILE", "BootCompletedReceiver.cancelNotificationAlarm: cancelling OneTimeWorkRequest");
                WorkManager.getInstance(context).cancelWorkById(requestId);
                // Removing the key makes a second cancel call find nothing and do nothing.
                SharedPreferences.Editor editor = preferences.edit().remove("work_id");
                if( ! editor.commit() ) {
                    Log.e("IDMOBILE", "cancelNotificationAlarm: Editor not committed. Calling apply...");
                    editor.apply();
                }
            }
        }
    }
}
