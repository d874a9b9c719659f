/*
 * Runs the daily routine started by ReceiverDailyAlarm. It first goes to the foreground with an
 * ongoing status notification. If notifications are enabled in preferences, it then loads today's
 * horoscope for the stored sign, decan and sex, and once NewDataLoader calls back it posts the
 * horoscope as the daily notification and stops itself. Separately, it asks NewDataLoader to load
 * horoscopes for upcoming days with no listener, and which days depend on the app's package id.
 * Users who have not paid see the text cut to about 100 characters.
 */
package com.ixdalio.ellehoroscopelib.daily_routines;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixdalio.android.billing.Billing;
import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.NewDataLoader;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;
import com.ixdalio.ellehoroscopelib.widget.SpinnerDay;

public class ServiceDailyRoutine extends Service {

    /**
     * Differs from ReceiverDailyAlarm.DAILY_NOTIFICATION_ID (1002), so the status notification and
     * the horoscope notification do not replace each other.
     */
    private final int FOREGROUND_NOTIFICATION_ID = 1001;

    private NewDataLoader.OnHorocopeAvailableListener listenerNotificationData;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(HoroscopeApplication.LOG) Log.d("IDMOBILE", "ServiceDailyRoutine.onStartCommand");

        // Must run before any slow work: when the service is started through
        // startForegroundService, the system requires startForeground to be called shortly
        // afterwards or it stops the app.
        startForeground();

        SharedPreferences preferences =
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);


        NewDataLoader newDataLoader = new NewDataLoader(this);

        // download the notification horoscope only if notifications are enabled
        if (preferences.getBoolean("notif_enabled", false)) {
            NotificationConfig notificationData =
                    NotificationConfig.getFromPreferences(this, null);

            // Indices are copied into final locals so the anonymous listener can still use them
            // after onStartCommand has returned.
            final int decanIndex = notificationData.getDecan();
            final int signIndex = notificationData.getSign();
            final int sexIndex = notificationData.getSex();

            listenerNotificationData = new NewDataLoader.OnHorocopeAvailableListener() {
                // Called by NewDataLoader once today's horoscope is ready; the name and text it
                // passes become the notification title and body, and only after posting does
                // stopSelf end the service.
                @Override
                public void OnHorocopeAvailable(boolean isNotificationFlag, String horoscopeOfficialName, String horoscopeText) {

                    Context context = ServiceDailyRoutine.this;

                    // display the horoscope notification
                    displayHoroscopeNotification(context, horoscopeOfficialName, horoscopeText,
                            signIndex, decanIndex, sexIndex);

                    if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "ServiceDailyRoutine.OnHorocopeAvailable: calling stopSelf");

                    stopSelf();
                }
            };

            // Builds a Person from the stored indices, mapping the sign through its spinner
            // position, and loads today's horoscope asynchronously; in this branch only the
            // listener call stops the service.
            newDataLoader.loadHoroscopeAsync(
                    new Person(
                            Person.Sex.parse(sexIndex),
                            SpinnerAstrologicalSign.getSignForSpinnerSelectedPosition(signIndex),
                            Person.AstrologicalDecan.parse(decanIndex)),
                    SpinnerDay.Day.TODAY,
                    listenerNotificationData,
                    null);

        } else {
            // no notification horoscope to wait for: the service can stop right away
            stopSelf();
        }

        // Prefetches later days with null listeners, so their results are not awaited and do not
        // stop the service. The package id picks the set: one case fetches seven male days
        // (tomorrow through today plus 7), the other fetches three days each for male and female,
        // and any other id fetches nothing.
        switch (getPackageName()) {
            case "com.ixdalio.horoscope": {
                Person personMale = new Person(Person.Sex.MALE, null, null);
                newDataLoader.loadHoroscopeAsync(personMale, SpinnerDay.Day.TOMORROW, null, null);
                newDataLoader.loadHoroscopeAsync(personMale, SpinnerDay.Day.DAY_AFTER_TOMORROW, null, null);
                newDataLoader.loadHoroscopeAsync(personMale, SpinnerDay.Day.TODAY_PLUS_3_DAYS, null, null);
                newDataLoader.loadHoroscopeAsync(personMale, SpinnerDay.Day.TODAY_PLUS_4_DAYS, null, null);
                newDataLoader.loadHoroscopeAsync(personMale, SpinnerDay.Day.TODAY_PLUS_5_DAYS, null, null);
                newDataLoader.loadHoroscopeAsync(personMale, SpinnerDay.Day.TODAY_PLUS_6_DAYS, null, null);
                newDataLoader.loadHoroscopeAsync(personMale, SpinnerDay.Day.TODAY_PLUS_7_DAYS, null, null);
                break;
            }
            case "com.ixdalio.ellehoroscope": {
                Person personMale = new Person(Person.Sex.MALE, null, null);
                personMale.setSex(Person.Sex.MALE);
                newDataLoader.loadHoroscopeAsync(personMale, SpinnerDay.Day.TOMORROW, null, null);
                newDataLoader.loadHoroscopeAsync(personMale, SpinnerDay.Day.DAY_AFTER_TOMORROW, null, null);
                newDataLoader.loadHoroscopeAsync(personMale, SpinnerDay.Day.TODAY_PLUS_3_DAYS, null, null);

                // pre-cache the female horoscopes as well
                Person personFemale = new Person(Person.Sex.FEMALE, null, null);
                personFemale.setSex(Person.Sex.FEMALE);
                newDataLoader.loadHoroscopeAsync(personFemale, SpinnerDay.Day.TOMORROW, null, null);
                newDataLoader.loadHoroscopeAsync(personFemale, SpinnerDay.Day.DAY_AFTER_TOMORROW, null, null);
                newDataLoader.loadHoroscopeAsync(personFemale, SpinnerDay.Day.TODAY_PLUS_3_DAYS, null, null);
                break;
            }
        }

        // START_NOT_STICKY means that if the system kills the service, it is not recreated until
        // the next alarm starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Builds the ongoing status notification that a foreground service requires; tapping it opens
     * the app's launcher activity.
     */
    private void startForeground() {
        if(HoroscopeApplication.LOG) Log.d("IDMOBILE", "ServiceDailyRoutine.startForeground+");

        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK together with CLEAR_TASK starts the launcher activity in a fresh task,
        // replacing any existing task of the app.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        final PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(), 0,
                        notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Posts to the "foreground_notification" channel, which must exist on O and later;
        // ReceiverDailyAlarm runs ForegroundNotificationChannelCreator before starting this
        // service. setWhen(0) together with setShowWhen(false) hides the timestamp.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "foreground_notification")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon_wired_white)
                .setWhen(0)
                .setShowWhen(false)
                .setContentTitle("Checking daily horoscope")
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .setAutoCancel(false)
                .build();
        // FOREGROUND_SERVICE, NO_CLEAR and ONGOING_EVENT keep the user from swiping the status
        // notification away while the service runs.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        startForeground(FOREGROUND_NOTIFICATION_ID, notification);

        if(HoroscopeApplication.LOG) Log.d("IDMOBILE", "ServiceDailyRoutine.startForeground-");
    }

    private void displayHoroscopeNotification(Context context,
                                              String notificationTitle,
                                              String notificationText,
                                              int spinnerSignIndex,
                                              int spinnerDecanIndex,
                                              int spinnerSexIndex) {

        if(HoroscopeApplication.LOG) Log.d("IDMOBILE", "ServiceDailyRoutine.displayHoroscopeNotification");

        // check if the user is premium. If this is the case, the notification has a long text,
        // otherwise, it is limited to 100 characters
        Billing billing = new Billing(context);
        // The user counts as premium if either of the two billing products has been paid.
        boolean isPremium = billing.hasPaid("dailynotificationot") || billing.hasPaid("dailynotificationsub");
        String dataToDisplay = notificationText;
        if (!isPremium) {
            // Text for non-premium users is cut and "..." is appended: a 250-character text keeps
            // its first 100 characters, while a 60-character text keeps its first 59.
            int length = Math.min(100, notificationText.length() - 1);
            dataToDisplay = notificationText.substring(0, length) + "...";
        }

        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extras carry the spinner indices of the sign, decan and sex, so the activity opened
        // from the notification can show the same person.
        notificationIntent.putExtra("state_person_sign",
                spinnerSignIndex);
        notificationIntent.putExtra("state_person_decan",
                spinnerDecanIndex);
        notificationIntent.putExtra("state_person_sex",
                spinnerSexIndex);

        // FLAG_CANCEL_CURRENT creates a new pending intent, so the extras set above are the ones
        // delivered rather than those held by an older pending intent with request code 0.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the DAILY_CHANNEL_ID channel that ReceiverDailyAlarm registers. BigTextStyle lets
        // the expanded notification show the whole text, while setContentText supplies the
        // collapsed line.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), ReceiverDailyAlarm.DAILY_CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(dataToDisplay))
                .setTicker(notificationTitle)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setContentTitle(notificationTitle)
                .setSmallIcon(R.drawable.icon_wired_white)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setContentText(dataToDisplay)
                .build();
        notification.flags |= Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(ReceiverDailyAlarm.DAILY_NOTIFICATION_ID, notification);
    }

}
