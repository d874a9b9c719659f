package com.ixdalio.ellehoroscopelib.menu.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixdalio.AppHost;
import com.ixdalio.LocalServer;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.ellehoroscopelib.PrivacyActivity;
import com.ixdalio.ellehoroscopelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The actions of the side menu and of the action bar, from the main screen of a started app: share,
 * rate, report a problem, other apps, privacy, language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class MenuActionsTest {

    private final Locale deviceLocale = Locale.getDefault();

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
    }

    @After
    public void stopServer() throws Exception {
        Locale.setDefault(deviceLocale);
        LocalServer.stop();
    }

    /** Starts the app from the launcher and accepts the privacy screen; returns the main screen. */
    public static Activity startApp(AppHost host) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.run(3000);
        for (String label : new String[]{"Continue", "Yes", "Yes"}) {
            host.tap(label);
            host.run(2000);
        }
        host.run(3000);
        return host.current();
    }

    /** Opens the side menu and taps its entry label. What the entry starts stays to be read. */
    public static void tapMenu(Activity activity, String label) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(activity.findViewById(R.id.left_drawer), label);
    }

    /** Taps the row showing label of the list in root, as a finger on that row does. */
    static void tapRow(View root, String label) {
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), label)) {
                    int position = list.getPositionForView(list.getChildAt(i));
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), label)) {
                    tapRow(((ViewGroup) root).getChildAt(i), label);
                    return;
                }
            }
        }
        throw new IllegalStateException("No row shows " + label);
    }

    private static boolean shows(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The intent in a chooser the app started. */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void menuAndActionBarActions() throws Exception {
        AppHost host = new AppHost();
        Activity main = startApp(host);
        ShadowActivity screen = shadowOf(main);
        Application app = RuntimeEnvironment.getApplication();
        List<String> texts = host.texts();
        String todaysText = texts.get(texts.indexOf("Aries, first decan - " + new SimpleDateFormat("EEEE d MMMM", Locale.US).format(new Date())) + 1);

        // share: today's text with the app's link
        tapMenu(main, "Share");
        Intent share = chosen(screen.getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(todaysText + "\nhttp://dl.vendor.example/horoscope", share.getStringExtra(Intent.EXTRA_TEXT));

        // the action bar's WhatsApp item shows once WhatsApp is installed, and shares to it
        assertNull(main.findViewById(R.id.share_whats));
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND);
        sendText.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, sendText);
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.share_whats).performClick();
        ShadowActivity.IntentForResult toWhatsapp = screen.getNextStartedActivityForResult();
        assertEquals(ShareItem.CODE_SHARE_FB, toWhatsapp.requestCode);
        assertEquals(whatsapp, chosen(toWhatsapp.intent).getComponent());
        assertEquals(todaysText + "\nhttp://dl.vendor.example/horoscope", chosen(toWhatsapp.intent).getStringExtra(Intent.EXTRA_TEXT));

        // rate: the store page of the app; the rate count the main screen keeps restarts at 9
        tapMenu(main, "Rate this app");
        assertEquals("market://details?id=com.ixdalio.horoscope&utm_source=android_horoscope", chosen(screen.getNextStartedActivity()).getDataString());
        assertEquals(9, PreferencesUtil.getPreferences(app).getInt("rating", 0));

        // report a problem: a mail to the support with the device footer
        tapMenu(main, "Report a problem");
        Intent mail = chosen(screen.getNextStartedActivity());
        assertEquals("appsupport@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("bug report: My Horoscope", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("-----------------\nMy Horoscope version: 1\nlocale: en_US\nMODEL: "
                + Build.MODEL + "\nOS: " + Build.VERSION.RELEASE + "\nBUILD: " + Build.DISPLAY));

        // other apps: a store page, and the developer's page
        tapMenu(main, "Weather News Pro");
        assertEquals("market://details?id=com.ixdalio.meteoxxl&utm_source=android_horoscope", chosen(screen.getNextStartedActivity()).getDataString());
        tapMenu(main, "All our apps");
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", screen.getNextStartedActivity().getDataString());

        // privacy: the privacy screen, back to the main screen
        tapMenu(main, "Privacy policy");
        host.run(1000);
        assertTrue(host.current() instanceof PrivacyActivity);
        host.tap("Done");
        host.run(1000);
        assertEquals(main, host.current());

        // language: kept, and the screen made again in it; the app's labels exist in English only,
        // the day's horoscope comes in French; the new screen counts one view after the rating
        tapMenu(main, "Language");
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "French");
        host.run(3000);
        assertNotSame(main, host.current());
        assertEquals("fr", PreferencesUtil.getPreferences(app).getString("selectedLocal", null));
        texts = host.texts();
        assertTrue(texts.toString(), texts.contains("Aries")
                && texts.contains("Bélier, premier décan - " + new SimpleDateFormat("EEEE d MMMM", Locale.FRENCH).format(new Date())));
        assertEquals(10, PreferencesUtil.getPreferences(app).getInt("rating", 0));
    }
}
