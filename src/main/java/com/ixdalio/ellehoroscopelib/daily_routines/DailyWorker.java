/*
 * Runs in the background at the scheduled time to post today's horoscope notification when
 * notifications are enabled, and to prefetch coming days. doWork first reschedules itself for the
 * same time tomorrow through BootCompletedReceiver, then asks NewDataLoader for today's horoscope
 * for the saved sign, decan and sex; the loader's callback creates the notification channel and
 * posts the notification. Depending on the package name it also starts loads for later days with
 * no listener. The notification text is cut to a short preview unless Billing reports a
 * daily-notification or ad-free purchase, and tapping it relaunches the app with the saved person
 * passed as extras.
 */
package com.ixdalio.ellehoroscopelib.daily_routines;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixdalio.android.billing.Billing;
import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.NewDataLoader;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;
import com.ixdalio.ellehoroscopelib.widget.SpinnerDay;

public class DailyWorker extends Worker {

    /**
     * Id under which every daily notification is posted.
     */
    public static final int DAILY_NOTIFICATION_ID = 1002;

    /**
     * Channel id used both when registering the channel and when building the notification, so the
     * two must match.
     */
    public static final String DAILY_CHANNEL_ID = "daily_notification";

    public DailyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        if( HoroscopeApplication.LOG ) Log.d("IDMOBILE", "DailyWorker.doWork: CHECK IF OK");
        // Reads the package-named preferences file directly, the same file NotificationConfig
        // uses; "notif_enabled" is its PREF_ENABLE key.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);;
        final NewDataLoader loader = new NewDataLoader(getApplicationContext());
        // When notifications are off, the work is not rescheduled, so the daily chain of one-time
        // requests ends with this run.
        if (sharedPreferences.getBoolean("notif_enabled", false)) {
            if( HoroscopeApplication.LOG ) Log.d("IDMOBILE", "DailyWorker.doWork: AFTER IF");
            final NotificationConfig notificationConfig = NotificationConfig.getFromPreferences(getApplicationContext(), null);
            final int decanIndex = notificationConfig.getDecan();
            final int signIndex = notificationConfig.getSign();
            // The indices are held in finals so the listener below can still use them when the
            // load completes after doWork has returned.
            final int sexIndex = notificationConfig.getSex();
            // The next day's run
            BootCompletedReceiver.setNotificationAlarm(getApplicationContext(), notificationConfig.hours, notificationConfig.minutes);
            // Rescheduling has already happened above, so tomorrow's run is queued even if this
            // load never delivers.
            NewDataLoader.OnHorocopeAvailableListener listener = new NewDataLoader.OnHorocopeAvailableListener() {
                @Override
                public void OnHorocopeAvailable(boolean isNew, String formatedDate, String content) {
                    // The channel is registered again on each delivery; registering an existing
                    // channel id does not reset the user's settings for that channel.
                    createNotificationChannel(getApplicationContext());
                    displayHoroscopeNotification(getApplicationContext(), formatedDate, content, signIndex, decanIndex, sexIndex);
                    if( HoroscopeApplication.LOG ) Log.d("IDMOBILE", "DailyWorker.doWork: DONE");
                }
            };
            // Sex and decan come from their parse methods, and the sign from the spinner-position
            // mapping that the settings dialog also uses to show the saved sign.
            Person person = new Person(Person.Sex.parse(sexIndex),
                    SpinnerAstrologicalSign
                            .getSignForSpinnerSelectedPosition(signIndex),
                    Person.AstrologicalDecan.parse(decanIndex));
            // Today's load is the only one given a listener, so it alone can lead to a
            // notification.
            loader.loadHoroscopeAsync(person,
                    SpinnerDay.Day.TODAY, listener, null);
        }
        // "com.ixdalio.horoscope" prefetches male only, tomorrow through today+7;
        // "com.ixdalio.ellehoroscope" prefetches both sexes, tomorrow through today+3; other
        // packages prefetch nothing. Null listeners mean these loads display nothing.
        switch( getApplicationContext().getPackageName() ) {
            case "com.ixdalio.horoscope":
                // Prefetch requests set only the sex; sign and decan are left null.
                Person person = new Person(Person.Sex.MALE, null, null);
                loader.loadHoroscopeAsync(person, SpinnerDay.Day.TOMORROW, null, null);
                loader.loadHoroscopeAsync(person, SpinnerDay.Day.DAY_AFTER_TOMORROW, null, null);
                loader.loadHoroscopeAsync(person, SpinnerDay.Day.TODAY_PLUS_3_DAYS, null, null);
                loader.loadHoroscopeAsync(person, SpinnerDay.Day.TODAY_PLUS_4_DAYS, null, null);
                loader.loadHoroscopeAsync(person, SpinnerDay.Day.TODAY_PLUS_5_DAYS, null, null);
                loader.loadHoroscopeAsync(person, SpinnerDay.Day.TODAY_PLUS_6_DAYS, null, null);
                loader.loadHoroscopeAsync(person, SpinnerDay.Day.TODAY_PLUS_7_DAYS, null, null);
                break;
            case "com.ixdalio.ellehoroscope":
                Person personMale = new Person(Person.Sex.MALE, null, null);
                personMale.setSex(Person.Sex.MALE);
                loader.loadHoroscopeAsync(personMale, SpinnerDay.Day.TOMORROW, null, null);
                loader.loadHoroscopeAsync(personMale, SpinnerDay.Day.DAY_AFTER_TOMORROW, null, null);
                loader.loadHoroscopeAsync(personMale, SpinnerDay.Day.TODAY_PLUS_3_DAYS, null, null);
                Person personFemale = new Person(Person.Sex.FEMALE, null, null);
                personFemale.setSex(Person.Sex.FEMALE);
                loader.loadHoroscopeAsync(personFemale, SpinnerDay.Day.TOMORROW, null, null);
                loader.loadHoroscopeAsync(personFemale, SpinnerDay.Day.DAY_AFTER_TOMORROW, null, null);
                loader.loadHoroscopeAsync(personFemale, SpinnerDay.Day.TODAY_PLUS_3_DAYS, null, null);
                break;
        }
        // Returns success without waiting for the async loads.
        return Result.success();
    }

    /**
     * On Android 8.0 (API 26) and later registers a quiet channel with no lights, vibration or
     * sound, whose notifications are shown in full on the lock screen; older versions have no
     * channels, so nothing is done there.
     */
    private void createNotificationChannel(Context context) {
        if( HoroscopeApplication.LOG )
            Log.d("IDMOBILE", "DailyWorker -> BootCompletedReceiver.createNotificationChannel: SDK_INT="+Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = context.getString(R.string.notification_channel_name);
            String description = context.getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(DAILY_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            if( HoroscopeApplication.LOG )
                Log.d("IDMOBILE", "DailyWorker -> BootCompletedReceiver.createNotificationChannel: creating channel "+channel.getId());
        }
    }

    private void displayHoroscopeNotification(Context context, String formatedDate, String content, int signIndex, int decanIndex, int sexIndex) {
        if( HoroscopeApplication.LOG ) Log.d("IDMOBILE", "DailyWorker.displayHoroscopeNotification");
        // check purchase, limit horoscope length if not paid
        Billing billing = new Billing(context);
        // Either the one-time or the subscription product unlocks the full text, as does either
        // ad-free product below.
        boolean hasDailyNotification = billing.hasPaid("dailynotificationot") || billing.hasPaid("dailynotificationsub");
        boolean hasPaidRemoveAds = billing.hasPaid("otadsfree") || billing.hasPaid("subadsfree");
        final String computedContent;
        // Without any of those purchases, a 250-character text becomes its first 100 characters
        // plus "..."; a 60-character text becomes its first 59 plus "...", because the end index
        // is capped at length - 1. Empty content gives an end index of -1, and substring then
        // throws.
        if (!hasDailyNotification && !hasPaidRemoveAds) {
            computedContent = content.substring(0, Math.min(100, content.length() - 1)) + "...";
        } else {
            computedContent = content;
        }

        // Create an Intent for the activity you want to start
        Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher category and the new-task plus clear-task flags start the app's launch
        // activity afresh, replacing any existing task of the app.
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extras carry the saved indices so the launched screen can open on this person;
        // FLAG_UPDATE_CURRENT below makes a matching PendingIntent with request code 0 take these
        // latest extras.
        resultIntent.putExtra("state_person_sign", signIndex);
        resultIntent.putExtra("state_person_decan", decanIndex);
        resultIntent.putExtra("state_person_sex", sexIndex);
        // Create the PendingIntent
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // make the notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), DAILY_CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(computedContent))
                .setTicker(formatedDate)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon))
                .setContentTitle( formatedDate )
                .setSmallIcon(R.drawable.icon_wired_white)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setChannelId(DAILY_CHANNEL_ID)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setContentText( computedContent );

        // build and fire the notification
        Notification notification = notificationBuilder.build();
        // FLAG_INSISTENT makes the notification's sound repeat until it is opened or cancelled;
        // auto-cancel removes it when tapped.
        notification.flags = notification.flags | (Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL);
        // The two branches differ only in what they log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("IDMOBILE", "DailyWorker.displayHoroscopeNotification: notify, channel id= "+notification.getChannelId());
        } else {
            Log.d("IDMOBILE", "DailyWorker.displayHoroscopeNotification: NO ID");
        }
        // Posting under the fixed id replaces any earlier daily notification still on screen
        // instead of adding another.
        notificationManager.notify(DailyWorker.DAILY_NOTIFICATION_ID, notification);
    }

}
