/*
 * Runs when the alarm set by OnUpdate goes off and posts one notification whose title and text
 * come from the preference keys that OnUpdate stored. Tapping the notification opens the app's
 * launcher activity.
 */
package com.ixdalio.ellehoroscopelib.update_routines;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.ixdalio.ellehoroscopelib.ForegroundNotificationChannelCreator;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;

/**
 * This Broadcast receiver creates a notification with the message from the server.
 * It is set by OnUpdate (as an alarm)
 */
public class OnUpdateNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (MainActivity.DEBUG) {
            Log.e("OnUpdateNotification", "onReceive");
        }

        // Both values default to null if OnUpdate never stored them.
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String title = settings.getString("UpdateTitle",
                null);

        String text = settings.getString("UpdateText",
                null);
        Intent i = new Intent(Intent.ACTION_MAIN);
        PackageManager manager = context.getPackageManager();
        // The launch intent for this package replaces the ACTION_MAIN intent built just above.
        i = manager.getLaunchIntentForPackage(context.getPackageName());
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification without a channel is dropped.
        ForegroundNotificationChannelCreator.create(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, ForegroundNotificationChannelCreator.FOREGROUND_CHANNEL_ID);

        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0 for this
        // intent before making a new one.
        PendingIntent pendingI = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = mBuilder.setContentIntent(pendingI).setSmallIcon(R.drawable.icon).setTicker(text).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title).setContentText(text).build();
        // Assigning flags replaces those set by the builder; FLAG_INSISTENT repeats the alert
        // sound until the notification is cancelled or opened, and FLAG_AUTO_CANCEL removes it on
        // tap.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

        // The id is fixed at 1, so a later call replaces the previous notification instead of
        // adding another.
        notificationManager.notify(1, notification);
    }
}
