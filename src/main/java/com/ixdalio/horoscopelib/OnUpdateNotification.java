/*
 * Runs when the alarm set by OnUpdate fires. It reads the title and text that OnUpdate stored in
 * the "com.ixdalio.horoscope" preferences and posts a notification that opens this app's launch
 * activity when tapped.
 */
package com.ixdalio.horoscopelib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class OnUpdateNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("com.ixdalio.horoscope", Context.MODE_PRIVATE);
        
        // Both values are null if nothing has been stored yet.
        String title = prefs.getString("UpdateTitle", null);
        String text = prefs.getString("UpdateText", null);
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());

        Intent intent2 = new Intent(Intent.ACTION_MAIN);
        PackageManager manager = context.getPackageManager();
        // The ACTION_MAIN intent built above is replaced by the package's own launch intent.
        intent2 = manager.getLaunchIntentForPackage(context.getPackageName());
        intent2.addCategory(Intent.CATEGORY_LAUNCHER);

        notification.setLatestEventInfo(context, title, text, PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT));
        // FLAG_INSISTENT repeats the alert sound until the user handles the notification;
        // FLAG_AUTO_CANCEL removes it when tapped.
        notification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        // A fixed ID of 1 means a later notification replaces an earlier one.
        notificationManager.notify(1, notification);

    }

}
