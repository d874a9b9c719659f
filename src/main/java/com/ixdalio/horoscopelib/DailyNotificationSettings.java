/*
 * Holds one daily notification's hour, minutes and decan index. It builds the broadcast
 * PendingIntent that carries that index to the notification receiver.
 */
package com.ixdalio.horoscopelib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class DailyNotificationSettings {

	public int hour;
	public int minutes;
	public int decanIndex;

	public DailyNotificationSettings(int hour, int minutes, int decanIndex) {
		this.hour = hour;
		this.minutes = minutes;
		this.decanIndex = decanIndex;
	}

	public PendingIntent getAlarmPendingIntent(Context context) {
		Intent intent = new Intent(context, DailyHoroscopeNotification.class);
		intent.putExtra("start_index", decanIndex);

		// With request code 0 and FLAG_CANCEL_CURRENT, each call cancels the previous pending
		// intent and returns a fresh one holding the current decanIndex.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		return pendingIntent;
	}

	@Override
	public String toString() {
		return "DailyNotificationSettings [hour=" + hour + ", minutes=" + minutes + ", decanIndex="
				+ decanIndex + "]";
	}


}
