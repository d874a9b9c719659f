/*
 * Receives the daily alarm broadcast and starts ServiceDailyRoutine, using the foreground-service
 * route on Android O and later. Before that start it runs ForegroundNotificationChannelCreator and
 * registers the DAILY_CHANNEL_ID channel that the horoscope notification posts to.
 */
package com.ixdalio.ellehoroscopelib.daily_routines;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ixdalio.ellehoroscopelib.ForegroundNotificationChannelCreator;
import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.R;

/**
 * This class will receive the alarm intent and then start the service that loads the
 * horoscopes and displays the daily notification.
 */
public class ReceiverDailyAlarm extends BroadcastReceiver {

    /**
     * Must match the action set by AlarmHoroscopeManager; onReceive ignores a broadcast with any
     * other action.
     */
    public static String ACTION_DAILY_ROUTINE = "com.ixdalio.horoscope.dailyroutine.DAILY_ROUTINE";

    /**
     * Id of the daily horoscope notification; posting again under it replaces the previous day's
     * notification instead of adding another.
     */
    public static final int DAILY_NOTIFICATION_ID = 1002;

    public static final String DAILY_CHANNEL_ID = "daily_notification";

    @Override
    public void onReceive( Context context, Intent intent) {

        Intent intentService = new Intent(context, ServiceDailyRoutine.class);

        if (intent.getAction().equals(ACTION_DAILY_ROUTINE)) {
            if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "ReceiverDailyAlarm.onReceive: SDK_INT=" + Build.VERSION.SDK_INT);
            // From Android O a background app may not use startService, while
            // startForegroundService is allowed if the service calls startForeground soon after,
            // which ServiceDailyRoutine does first in onStartCommand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "ReceiverDailyAlarm.onReceive: starting service using ContextCompat.startForegroundService");
                ForegroundNotificationChannelCreator.create(context);
                // On O and later a channel must exist before a notification is posted to it;
                // creating a channel that already exists does not change its behavior settings, so
                // running this on every alarm does no harm.
                createNotificationChannel(context);
                ContextCompat.startForegroundService(context, intentService);
            } else {
                if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "ReceiverDailyAlarm.onReceive: starting service using startService");
                context.startService(intentService);
            }
        }
    }

    private void createNotificationChannel(Context context) {
        if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "ReceiverDailyAlarm.createNotificationChannel: SDK_INT=" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.notification_channel_name);
            String description = context.getString(R.string.notification_channel_description);
            // Low importance with lights, vibration and sound turned off makes the daily
            // notification arrive silently, and public lock-screen visibility shows its full
            // content there.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(DAILY_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "ReceiverDailyAlarm.createNotificationChannel: creating channel");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
