/*
 * Handles the daily alarm broadcast: it reads the sign, decan and sex indexes from the intent
 * extras and stops if the "notif_enabled" preference is false or absent. Otherwise it asks
 * NewDataLoader for today's horoscope for that person. The listener shows a notification only when
 * there was no network failure. Text is shortened for users who have not paid, and tapping opens
 * the launcher activity in a fresh task with the person's indexes as extras.
 */
package com.ixdalio.ellehoroscopelib.dailynotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import androidx.core.app.NotificationCompat;

import com.ixdalio.ellehoroscopelib.BillingService;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.util.NewDataLoader;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;
import com.ixdalio.ellehoroscopelib.widget.SpinnerDay;

public class DailyHoroscopeNotification extends BroadcastReceiver {

    private void displayHoroscopeNotification(Context context, String title, String text, int sign, int decan, int sex){

        // Truncate notification to 100 chars if the user did not pay for daily notifications
        if(!BillingService.getInstance(context).userPaidDailyNotification()){
            // For example, a 250-character text becomes its first 100 characters plus "...". A
            // 40-character text stays whole but still gets "..." appended.
            text = text.substring(0, Math.min(100, text.length())) + "...";
        }

        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(context.getPackageName());
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
        // discards the app's existing task so the launch starts from the passed person state.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("state_person_sign", sign);
        i.putExtra("state_person_decan", decan);
        i.putExtra("state_person_sex", sex);
        // FLAG_CANCEL_CURRENT with request code 0 replaces an older PendingIntent, so a tap
        // delivers the extras of the latest notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);

        // BigTextStyle shows the full text when the notification is expanded; the content text
        // line is shown collapsed.
        notiBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        notiBuilder.setTicker(title);
        notiBuilder.setContentTitle(title);
        notiBuilder.setSmallIcon(R.drawable.icon);
        notiBuilder.setContentIntent(pendingIntent).setContentText(text);

        Notification noti = notiBuilder.build();
        noti.flags = Notification.DEFAULT_LIGHTS|Notification.FLAG_AUTO_CANCEL;

        // Id 1 is shared with OnUpdateNotification, so a newer notification of either kind
        // replaces the displayed one.
        nm.notify(1, noti);

    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Extract user infos


        final int decanIndex = intent.getIntExtra("start_decan", 0);
        final int signIndex = intent.getIntExtra("start_sign", 0);
        final int sexIndex = intent.getIntExtra("start_sex", 0);

        // Check that notifications are still enabled
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Checked on every delivery, so turning notifications off in preferences silences an alarm
        // that is still scheduled.
        boolean notifEnabled = prefs.getBoolean("notif_enabled", false);

        if(!notifEnabled) return;

        // Display the notification
        NewDataLoader.OnHorocopeAvailableListener horoscopeAvailableListener = new NewDataLoader.OnHorocopeAvailableListener() {
            @Override
            public void OnHorocopeAvailable(boolean networkFailure, String title, String data) {
                if(!networkFailure){
                    displayHoroscopeNotification(context, title, data, signIndex, decanIndex, sexIndex);
                }
            }
        };

        // Builds the Person from the alarm's indexes for today; horoscopeAvailableListener is the
        // only path by which the result is shown.
        NewDataLoader dh = new NewDataLoader(new Person(Person.Sex.parse(sexIndex),
                SpinnerAstrologicalSign.getSignForSpinnerSelectedPosition(signIndex),
                Person.AstrologicalDecan.parse(decanIndex)),
                SpinnerDay.Day.TODAY,
                context,
                horoscopeAvailableListener);

    }


}
