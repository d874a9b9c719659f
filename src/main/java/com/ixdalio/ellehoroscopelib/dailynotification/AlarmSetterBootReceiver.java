/*
 * Reloads the saved notification settings and reprograms the daily alarm each time it receives a
 * broadcast. Platform alarms are cleared when the device restarts, and AlarmManager enables this
 * receiver only while notifications are on.
 */
package com.ixdalio.ellehoroscopelib.dailynotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmSetterBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        NotificationData newNotificationData = NotificationData.getFromPreferences(context);

        AlarmManager newAlarmManager = new AlarmManager(context);
        newAlarmManager.setAlarm(newNotificationData);

    }
}
