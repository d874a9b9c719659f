/*
 * Handles the daily alarm broadcast. If the paid flag is set in preferences, it loads horoscope
 * data in the saved or device locale, then posts a notification for the decan index carried in the
 * intent. The index picks a sign (index / 3) and one of that sign's three title and text pairs
 * (index % 3). Tapping the notification reopens the app's launch activity with the same index
 * attached.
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
import androidx.core.app.NotificationCompat;
import android.util.Log;

public class DailyHoroscopeNotification extends BroadcastReceiver {
	private String getLanguage(Context context){
		SharedPreferences prefs = context.getSharedPreferences("com.ixdalio.horoscope", Context.MODE_PRIVATE);
		// A saved value of "-" means no locale was chosen, so the locale string of the current
		// resource configuration is used instead.
		String savedLocale = prefs.getString("locale", "-");
		String defaultLocale = context.getResources().getConfiguration().locale.toString();
		if (!savedLocale.equals("-")) {
			defaultLocale = savedLocale;
		}
		return defaultLocale;

	}

	@SuppressWarnings("deprecation")
	private void displayHoroscopeNotification(Context context, int decanIndex) {
		// For example, decanIndex 7 gives sign 2 and decan 1, which selects mt2 and ms2.
		DataLoader.Sign sign = DataLoader.getInstance().getSign(decanIndex / 3);
		int decan = decanIndex % 3;

		String title;
		String text;
		switch (decan) {
		case 0:
			title = sign.mt1;
			text = sign.ms1;
			break;

		case 1:
			title = sign.mt2;
			text = sign.ms2;
			break;

		case 2:
			title = sign.mt3;
			text = sign.ms3;
			break;

		// A negative index ends up here. The -1 default from onReceive gives sign 0 but decan -1,
		// so it throws.
		default:
			throw new IllegalStateException("unknown decan=" + decan);
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		PackageManager manager =  context.getPackageManager();
		Intent i = manager.getLaunchIntentForPackage(context.getPackageName());
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		// Puts the index under the same "start_index" key that the alarm intent uses.
		i.putExtra("start_index", decanIndex);					
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent of this kind,
		// so the attached index is always the current one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				i,  PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);
		notiBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
		notiBuilder.setTicker(title);
		notiBuilder.setContentTitle(title);
		notiBuilder.setSmallIcon(R.drawable.icon);
		notiBuilder.setContentText(text);
		notiBuilder.setContentIntent(pendingIntent);
		Notification notification = notiBuilder.build();

		// Assigning the flags replaces whatever flags the builder set. Auto-cancel dismisses the
		// notification on tap, and insistent repeats its sound. Because the id 1 is fixed, each
		// day's notification replaces the previous one.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		//display notification
		nm.notify(1, notification);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The value is -1 when the intent carries no index.
		final int decanIndex = intent.getIntExtra("start_index", -1);

		SharedPreferences prefs = context.getSharedPreferences("com.ixdalio.horoscope",
				Context.MODE_PRIVATE);

		// The paid flag is checked again when the alarm is delivered, not only when it is
		// scheduled.
		if (BillingService.userPaidDailyNotification(prefs)) {
			final Context finalContext = context;
			DataLoader.getInstance().fetchData(new DataLoader.IdataLoaded() {
				@Override
				public void notifyLoaded(boolean isError) {
					// A notification is shown only when the loader reports success. On error
					// nothing is displayed.
					if (!isError) {						
						displayHoroscopeNotification(finalContext, decanIndex);
					}

				}
			}, getLanguage(context), prefs);

		} else {
			Log.w("DailyHoroscopeNotification", "onReceive: daily notifications not paid");
		}

	}


}
