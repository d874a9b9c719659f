/*
 * Re-arms the daily horoscope alarm from the saved preferences each time this receiver gets a
 * broadcast.
 */
package com.ixdalio.horoscopelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmSetterBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DailyNotificationManager.getInstance(context).setAlarms();
	}

}
