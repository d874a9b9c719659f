package com.ixdalio.ellehoroscopelib.update_routines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixdalio.AppHost;
import com.ixdalio.LocalServer;
import com.ixdalio.ellehoroscopelib.SplashscreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.ProxySelector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The message after an update of the app: OnUpdate fetches it from the update-notice service and
 * sets an alarm; OnUpdateNotification shows it when the alarm goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class OnUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final ProxySelector network = ProxySelector.getDefault();

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
    }

    @After
    public void stopServer() throws Exception {
        ProxySelector.setDefault(network);
        LocalServer.stop();
    }

    /** Sends the broadcast the system sends an app just updated, and waits until OnUpdate has the server's answer. */
    private void updateApp() throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // OnUpdate's task runs on this serial executor: once this runs, the task's end is posted
        CountDownLatch fetched = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        assertTrue(fetched.await(60, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterAnUpdateTheMessageIsShownAtItsTime() throws Exception {
        long before = System.currentTimeMillis();
        updateApp();
        long after = System.currentTimeMillis();

        // the service asks for the message a minute after the update
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 60_000 && alarm.getTriggerAtMs() <= after + 60_000);
        // from Android 12 the system refuses a PendingIntent that doesn't say whether it may change
        assertTrue(shadowOf(alarm.operation).isImmutable());
        assertNull(shadowOf(notifications).getNotification(1));

        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification message = shadowOf(notifications).getNotification(1);
        assertEquals("My Horoscope 1.0", message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Thank you for updating My Horoscope. Your horoscope is waiting for you.",
                message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notifications.getNotificationChannel(message.getChannelId()));
        // a tap opens the app
        assertEquals(SplashscreenActivity.class.getName(), shadowOf(message.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(message.contentIntent).isImmutable());
    }

    @Test
    public void noAnswerSetsNoMessage() throws Exception {
        AppHost.cutConnection();
        updateApp();
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("updated", false));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
