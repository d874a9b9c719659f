/*
 * Registers the channel used for foreground notifications: high importance, but with no lights,
 * vibration or sound, and fully shown on the lock screen. Below Android 8.0 it does nothing,
 * because channels exist only from that release.
 */
package com.ixdalio.ellehoroscopelib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class ForegroundNotificationChannelCreator {

    /**
     * Notifications must be posted with this id to use the channel's settings.
     */
    public static final String FOREGROUND_CHANNEL_ID = "foreground_notification";

    public static final int FOREGROUND_NOTIFICATION_ID = 1001;

    public static void create(Context context) {
        if (HoroscopeApplication.LOG) {
            Log.d("IDMOBILE", "ForegroundNotificationChannel.create: SDK_INT=" + Build.VERSION.SDK_INT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.foreground_channel_name);
            String description = context.getString(R.string.foreground_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(FOREGROUND_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register the channel with the system.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Calling this again with the same id does not add a second channel.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
