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

    /** The intent in a chooser the app started. */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void menuAndActionBarActions() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.startApp("Continue", "Yes", "Yes");
        ShadowActivity screen = shadowOf(main);
        Application app = RuntimeEnvironment.getApplication();
        List<String> texts = host.texts();
        String todaysText = texts.get(texts.indexOf("Aries, first decan - " + new SimpleDateFormat("EEEE d MMMM", Locale.US).format(new Date())) + 1);

        // share: today's text with the app's link
        host.tapMenu("Share");
        Intent share = chosen(host.nextOutside());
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
        assertEquals(toWhatsapp.intent, host.nextOutside());
        assertEquals(ShareItem.CODE_SHARE_FB, toWhatsapp.requestCode);
        assertEquals(whatsapp, chosen(toWhatsapp.intent).getComponent());
        assertEquals(todaysText + "\nhttp://dl.vendor.example/horoscope", chosen(toWhatsapp.intent).getStringExtra(Intent.EXTRA_TEXT));

        // rate: the store page of the app; the rate count the main screen keeps restarts at 9
        host.tapMenu("Rate this app");
        assertEquals("market://details?id=com.ixdalio.horoscope&utm_source=android_horoscope", chosen(host.nextOutside()).getDataString());
        assertEquals(9, PreferencesUtil.getPreferences(app).getInt("rating", 0));

        // report a problem: a mail to the support with the device footer
        host.tapMenu("Report a problem");
        Intent mail = chosen(host.nextOutside());
        assertEquals("text/plain", mail.getType());
        assertEquals("appsupport@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("bug report: My Horoscope", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("-----------------\nMy Horoscope version: 1\nlocale: en_US\nMODEL: "
                + Build.MODEL + "\nOS: " + Build.VERSION.RELEASE + "\nBUILD: " + Build.DISPLAY));

        // other apps: a store page, and the developer's page
        host.tapMenu("Weather News Pro");
        assertEquals("market://details?id=com.ixdalio.meteoxxl&utm_source=android_horoscope", chosen(host.nextOutside()).getDataString());
        host.tapMenu("All our apps");
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", host.nextOutside().getDataString());

        // privacy: the privacy screen, back to the main screen
        host.tapMenu("Privacy policy");
        host.run(1000);
        assertTrue(host.current() instanceof PrivacyActivity);
        host.tap("Done");
        host.run(1000);
        assertEquals(main, host.current());

        // language: kept, and the screen made again in it; the app's labels exist in English only,
        // the day's horoscope comes in French; the new screen counts one view after the rating
        host.tapMenu("Language");
        host.tapRow("French", false);
        host.run(3000);
        assertNotSame(main, host.current());
        assertEquals("fr", PreferencesUtil.getPreferences(app).getString("selectedLocal", null));
        texts = host.texts();
        assertTrue(texts.toString(), texts.contains("Aries")
                && texts.contains("Bélier, premier décan - " + new SimpleDateFormat("EEEE d MMMM", Locale.FRENCH).format(new Date())));
        assertEquals(10, PreferencesUtil.getPreferences(app).getInt("rating", 0));
    }
}
