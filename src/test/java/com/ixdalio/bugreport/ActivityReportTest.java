/*
 * Drives the bug report form against a real ServiceSendRequest and a local server. setUp builds
 * the service and registers its binder, so the activity's bind reaches that same instance. It then
 * starts the form with developer arguments and idles the main looper. The tests send a full
 * report, check email validation, and let a refused report end while the form is paused.
 * awaitRequestEnd polls the shared service until its request stops, and dialog() looks up the
 * result dialogs by their fragment tag.
 */
package com.ixdalio.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ixdalio.LocalServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityReportTest {

    private ServiceSendRequest service;
    private ActivityController<ActivityReport> controller;
    private ActivityReport activity;

    /**
     * A class rule, so one server serves every test of the class, set up before the first test and
     * torn down after the last.
     */
    @ClassRule
    public static final LocalServer SERVER = new LocalServer();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(ServiceSendRequest.class).create().get();
        // Robolectric does not create services on bind. Mapping the component to this instance's
        // binder makes the activity connect to the same service whose isRequestActive the tests
        // poll.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceSendRequest.class), service.onBind(null));
        Intent intent = new Intent(app, ActivityReport.class)
                .putExtra(ActivityReport.KEY_ARGUMENTS_DEV, "{\"key1\":\"une valeur\",\"key3\":12341}");
        controller = Robolectric.buildActivity(ActivityReport.class, intent).setup();
        activity = controller.get();
        // Runs the posted work left by the activity's start, such as the service connection,
        // before any test touches the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportWithEmailCommentAndUsageIsSentAndTheFormClosesWithOk() throws Exception {
        ((EditText) activity.findViewById(R.id.email)).setText("reader@mail.example");
        ((EditText) activity.findViewById(R.id.comment)).setText("The horoscope of today is empty");
        ((CheckBox) activity.findViewById(R.id.toggle_extra_info)).setChecked(true);

        activity.findViewById(R.id.button_send).performClick();
        // The request ends off the main thread, so the test waits for it rather than idling once.
        awaitRequestEnd();

        assertTrue(dialog("tag_dialog_success") instanceof ActivityReport.RequestDoneDialogFragment);
        // the sent dialog closes itself after 3 seconds and closes the form with RESULT_OK
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void malformedEmailHidesSendWhileAnEmptyOneIsAccepted() {
        EditText email = activity.findViewById(R.id.email);
        email.setText("reader-at-mail");
        // An address without "@" hides the send button and shows the warning. An empty address is
        // accepted, since the email is optional.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_send).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_invalid).getVisibility());

        email.setText("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_send).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.email_invalid).getVisibility());
    }

    @Test
    public void refusedReportEndingWhilePausedShowsTheErrorOnResume() throws Exception {
        // no comment and no usage infos: the report service refuses an empty report
        activity.findViewById(R.id.button_send).performClick();
        // Pausing before the request ends makes its result arrive while the form is paused. The
        // error dialog is expected only after resume.
        controller.pause();
        awaitRequestEnd();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(dialog("tag_dialog_success"));
        assertTrue(dialog("tag_dialog_failed") instanceof ActivityReport.ErrorDialogFragment);
        // Leaving the error dialog's form with back sets RESULT_ERROR and puts an error text in
        // the result intent.
        activity.onBackPressed();
        assertEquals(ActivityReport.RESULT_ERROR, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra(ActivityReport.KEY_ERROR));
    }

    private void awaitRequestEnd() throws InterruptedException {
        // Up to 200 polls of 50 ms, about 10 seconds. Each poll idles the main looper so that
        // callbacks posted by the request can run and clear the active flag.
        for (int i = 0; i < 200 && service.isRequestActive(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("the report request did not end", service.isRequestActive());
    }

    private Fragment dialog(String tag) {
        // Fragment transactions are committed asynchronously, so they are run first; otherwise a
        // just-shown dialog might not be found by its tag yet.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
