/*
 * Reapplies the saved notification settings when its broadcast arrives. It loads
 * NotificationConfig from preferences, then either schedules the daily alarm at the stored time
 * through AlarmHoroscopeManager or cancels it, so the alarm follows whether notifications are
 * enabled.
 */
package com.ixdalio.ellehoroscopelib.daily_routines;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdalio.ellehoroscopelib.HoroscopeApplication;

public class ReceiverBootAlarmSetter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationConfig notificationData = NotificationConfig.getFromPreferences(context, null);

        if(HoroscopeApplication.LOG) Log.d("IDMOBILE", "ReceiverBootAlarmSetter.onReceive: notificationData=" + notificationData);

        if(HoroscopeApplication.LOG) Log.d("IDMOBILE", "ReceiverBootAlarmSetter.onReceive: isNotificationsEnabled=" + notificationData.isNotificationsEnabled());

        AlarmHoroscopeManager alarmHoroscopeManager = new AlarmHoroscopeManager(context);

        if (notificationData.isNotificationsEnabled()) {
            if(HoroscopeApplication.LOG) Log.d("IDMOBILE", "ReceiverBootAlarmSetter.onReceive: setting alarm");
            alarmHoroscopeManager.setAlarm(notificationData);
        } else {
            // Cancelling when notifications are disabled also clears any alarm left over from an
            // earlier setting.
            alarmHoroscopeManager.cancelAlarm();
        }
    }
}
