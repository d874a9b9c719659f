/*
 * Receives the alarm scheduled by OnUpdate and shows a notification whose title and text are read
 * from the preferences that OnUpdate wrote. Tapping the notification opens the app's launcher
 * activity. It uses notification id 1, the same id as DailyHoroscopeNotification, so each replaces
 * the other's notification.
 */
package com.ixdalio.ellehoroscopelib;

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

public class OnUpdateNotification extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (MainActivity.DEBUG)
			Log.e("OnUpdateNotification", "onReceive");

		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String title = prefs.getString("UpdateTitle", null);
		String text = prefs.getString("UpdateText", null);

		Intent notificationIntent = new Intent("android.intent.action.MAIN");

		PackageManager manager = context.getPackageManager();
		// The launch intent comes from the package manager, so the notification opens whatever
		// activity the app declares as its launcher entry.
		Intent i = manager.getLaunchIntentForPackage(context.getPackageName());
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder noticeBuilder = new NotificationCompat.Builder(context);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same
		// launch intent.
		noticeBuilder.setContentIntent(PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT));
		noticeBuilder.setSmallIcon(R.drawable.icon);
		noticeBuilder.setTicker(text);
		noticeBuilder.setWhen(System.currentTimeMillis());
		noticeBuilder.setAutoCancel(true);
		noticeBuilder.setContentTitle(title);
		noticeBuilder.setContentText(text);
		Notification notification = noticeBuilder.build();
		// Assigning flags directly overwrites whatever the builder put there; FLAG_AUTO_CANCEL
		// makes a tap dismiss the notification.
		notification.flags = Notification.DEFAULT_LIGHTS | Notification.FLAG_AUTO_CANCEL;

		nm.notify(1, notification);
	}
}
