/*
 * Checks the daily notification: its settings dialog from the side menu, the job that WorkManager
 * asks JobScheduler to hold, the DailyWorker run that posts the text, and the rescheduling on
 * boot. Before each test a WorkManager is installed as a delegate and the local server is started;
 * both are undone afterwards. pendingJob finds the job from the work id the app keeps in
 * preferences. runDue starts that work directly and waits until a new notification is posted and
 * the work has finished. untilHalfPastSeven gives the delay every scheduled job is compared
 * against.
 */
package com.ixdalio.ellehoroscopelib.daily_routines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TimePicker;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.ixdalio.AppHost;
import com.ixdalio.LocalServer;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * The daily notification: its settings dialog from the side menu, the DailyWorker that WorkManager
 * runs at the chosen time, and the boot that sets it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class DailyNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void start() throws Exception {
        // what the manifest's androidx.startup provider does on a phone, with a database in memory
        Configuration configuration = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build();
        // Setting the delegate makes WorkManager.getInstance and WorkManagerImpl.getInstance
        // return this instance for the rest of the test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // The server is started and stopped by hand here rather than through a rule.
        LocalServer.start();
    }

    @After
    public void stop() throws Exception {
        LocalServer.stop();
        // Clears the delegate so that the next test installs a fresh WorkManager.
        WorkManagerImpl.setDelegate(null);
    }

    /** The job the system holds for the daily work the app keeps under "work_id", or null. */
    private JobInfo pendingJob() {
        // The app keeps its work id under "work_id"; before any scheduling this is null.
        String workId = PreferencesUtil.getPreferences(app).getString("work_id", null);
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            // A job matches when its EXTRA_WORK_SPEC_ID extra equals the kept id. With no match,
            // for example after the work is cancelled, the method returns null.
            if (job.getExtras().getString("EXTRA_WORK_SPEC_ID").equals(workId)) {
                return job;
            }
        }
        return null;
    }

    /** Lets the due job run, as the system's SystemJobService does, and returns the notification it posts. */
    private Notification runDue(AppHost host, JobInfo job) throws Exception {
        // The notification currently posted, kept to notice by reference when a new one replaces
        // it.
        Notification before = shadowOf(notifications).getNotification(DailyWorker.DAILY_NOTIFICATION_ID);
        UUID workId = UUID.fromString(job.getExtras().getString("EXTRA_WORK_SPEC_ID"));
        // Starts the work by id at once instead of waiting out the job's delay.
        WorkManagerImpl.getInstance(app).startWork(workId.toString());
        // Polls in 100 ms steps, at most 150 times, until a different notification is posted and
        // the work has reached a finished state.
        for (int i = 0; i < 150 && (shadowOf(notifications).getNotification(DailyWorker.DAILY_NOTIFICATION_ID) == before
                || !WorkManager.getInstance(app).getWorkInfoById(workId).get().getState().isFinished()); i++) {
            host.run(100);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(workId).get().getState());
        // The successful run has scheduled the next one, again for the coming 7:30, within one
        // minute.
        assertTrue("the next run waits for 7:30", Math.abs(pendingJob().getMinLatencyMillis() - untilHalfPastSeven()) < 60_000);
        return shadowOf(notifications).getNotification(DailyWorker.DAILY_NOTIFICATION_ID);
    }

    /** Milliseconds from now to the next 7:30. */
    private static long untilHalfPastSeven() {
        // Today at 7:30, moved to tomorrow if that time has passed. For example, at 8:00 the
        // result is 23.5 hours. Milliseconds are left as they are, a difference well inside the 60
        // s tolerance used.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        if (next.getTimeInMillis() < System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis() - System.currentTimeMillis();
    }

    @Test
    public void settingsScheduleTheWorkerThatPostsTodaysTextAndBootSetsItAgain() throws Exception {
        AppHost host = new AppHost();
        host.startApp("Continue", "Yes", "Yes");

        // the dialog from the menu, as it first opens
        host.tapMenu("Daily notification");
        host.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog first shows the notification off, with Aries and the three decan choices.
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Settings", "Daily notification", "Off",
                "Aries", "1st decan", "2nd decan", "3rd decan", "Cancel", "OK")));

        // on, Leo second decan at 7:30
        host.tap("Daily notification");
        ((SpinnerAstrologicalSign) dialog.findViewById(R.id.notif_sign)).setSelection(Person.AstrologicalSign.LEO.ordinal());
        host.tap("2nd decan");
        TimePicker time = dialog.findViewById(R.id.notif_hour);
        time.setHour(7);
        time.setMinute(30);
        // The label turns from "Off" to "On" once the row is tapped.
        assertTrue(host.texts().contains("On"));
        host.tap("OK");
        JobInfo job = pendingJob();
        // The job's minimum delay matches the time left until 7:30.
        assertTrue("the work waits for 7:30", Math.abs(job.getMinLatencyMillis() - untilHalfPastSeven()) < 60_000);

        // the dialog shows what was kept; turned off, the waiting work is cancelled
        host.tapMenu("Daily notification");
        host.run(300);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) dialog.findViewById(R.id.notif_enabled)).isChecked());
        assertEquals(Person.AstrologicalSign.LEO, ((SpinnerAstrologicalSign) dialog.findViewById(R.id.notif_sign)).getSign());
        // radio1 is the choice checked after "2nd decan" was picked.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio1)).isChecked());
        time = dialog.findViewById(R.id.notif_hour);
        assertEquals(7, time.getHour());
        assertEquals(30, time.getMinute());
        // A second tap turns the notification off again.
        host.tap("Daily notification");
        host.tap("OK");
        host.run(300);
        assertNull(pendingJob());
        UUID cancelled = UUID.fromString(job.getExtras().getString("EXTRA_WORK_SPEC_ID"));
        // The work behind the old job is cancelled, not merely left without a job.
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(cancelled).get().getState());

        // on again: at 7:30 the worker posts the start of today's text of Leo, second decan
        host.tapMenu("Daily notification");
        host.run(300);
        // Turned on again with the settings kept from before.
        host.tap("Daily notification");
        host.tap("OK");
        Notification cut = runDue(host, pendingJob());
        // The expected title: sign, decan in words and today's date in US English.
        String title = "Leo, second decan - " + new SimpleDateFormat("EEEE d MMMM", Locale.US).format(new Date());
        assertEquals(title, cut.extras.getString(Notification.EXTRA_TITLE));
        String cutText = cut.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The free text is cut to 103 characters, 100 of text followed by "...".
        assertTrue(cutText, cutText.length() == 103 && cutText.contains("Leo") && cutText.endsWith("..."));
        assertNotNull(notifications.getNotificationChannel(cut.getChannelId()));

        // a subscriber restarts the phone: the work waits for 7:30 again, and posts the whole text
        PreferencesUtil.getPreferences(app).edit().putStringSet("billing_paid_skus", Collections.singleton("dailynotificationsub")).commit();
        // The boot broadcast must schedule the work again without the app being opened.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.run(300);
        JobInfo afterBoot = pendingJob();
        assertTrue("the work waits for 7:30", Math.abs(afterBoot.getMinLatencyMillis() - untilHalfPastSeven()) < 60_000);
        Notification whole = runDue(host, afterBoot);
        assertEquals(title, whole.extras.getString(Notification.EXTRA_TITLE));
        // The first 100 characters of the whole text, followed by "...", equal the cut text, so
        // the cut text is the start of the whole.
        assertEquals(cutText, whole.extras.getCharSequence(Notification.EXTRA_TEXT).toString().substring(0, 100) + "...");
    }
}
