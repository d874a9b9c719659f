/*
 * Starts the app from its launcher intent under Robolectric and checks the first start: splash
 * loading view, privacy screen, its birthday and device consent dialogs, then today's horoscope. A
 * later start must skip the privacy screen and pass through the splash interstitial. A lifecycle
 * callback records the splash title on every start of SplashscreenActivity, which lets the test
 * check the first view shown and count the starts. The second test opens the privacy settings
 * through the page's "app:privacy" link and checks what is stored after a restart. serverText is
 * package-visible so that other tests can read the expected texts.
 */
package com.ixdalio.ellehoroscopelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdalio.AppHost;
import com.ixdalio.LocalServer;
import com.ixdalio.android.popup.ManagerPopupInterval;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.horoscope.MyHoroscope;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * First start and later starts, from the launcher: loading view, privacy screen and its two consent dialogs,
 * main screen with today's horoscope; a later start skips the privacy screen and shows the splash interstitial.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The launcher intent the package manager gives for this package, as a home screen would send
     * it.
     */
    private final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

    @Rule
    public final LocalServer server = new LocalServer();

    /** Title and text that the replacement server gives in lang for the sign and decan (ordinals), male, dayOffset days from today. */
    static String[] serverText(String lang, int sign, int decan, int dayOffset) throws Exception {
        // The date offset days from today supplies the year, month and day parameters.
        LocalDate day = LocalDate.now().plusDays(dayOffset);
        // Asks for a whole day of data in lang for male readers on that date; try-with-resources
        // closes the stream.
        try (InputStream in = new URL("http://horoscope-backend.example/horoscope_getDataAndAdType?lang=" + lang + "&sex=m&year="
                + day.getYear() + "&month=" + day.getMonthValue() + "&day=" + day.getDayOfMonth()).openStream()) {
            // The body is split on "§", and field 5 + sign holds that sign, so sign 0 reads field
            // 5. That field is split on "^" and indexed by decan. The result is split once on "|"
            // into title and text, any further "|" staying in the text. An index out of range
            // throws ArrayIndexOutOfBoundsException.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).split("§")[5 + sign].split("\\^")[decan].split("\\|", 2);
        }
    }

    @Test
    public void firstStartAcceptsPrivacyThenShowsTodayAndLaterStartSkipsItThroughTheInterstitial() throws Exception {
        // One entry per start of SplashscreenActivity, holding its title at that moment; the count
        // of entries is checked after the second launch.
        final List<String> loading = new ArrayList<>();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) {
                if (activity instanceof SplashscreenActivity) {
                    loading.add(((TextView) activity.findViewById(R.id.privacy_title)).getText().toString());
                }
            }
            // The remaining callbacks are left empty; only the start of an activity is recorded.
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        AppHost host = new AppHost();
        host.launch(launcher);
        // The splash's first start shows the loading title.
        assertEquals(app.getString(R.string.loading), loading.get(0));
        assertTrue(host.current() instanceof SplashscreenActivity);
        // Continue opens the birthday consent dialog, then each Yes moves on: first to the device
        // dialog, then to the main screen.
        host.tap("Continue");
        assertTrue(host.texts().contains(app.getString(R.string.privacy_birthday_title, app.getString(R.string.app_name))));
        host.tap("Yes");
        assertTrue(host.texts().contains(app.getString(R.string.privacy_device_title, app.getString(R.string.app_name))));
        host.tap("Yes");
        host.run(3000);

        assertTrue(host.current() instanceof MyHoroscope);
        // Sign 0 and decan 0 match the "Aries" and "1st decan" shown by default after a first
        // start.
        String[] today = serverText("en", 0, 0, 0);
        List<String> texts = host.texts();
        // The list of screen texts is the failure message, so a failing run prints what was shown.
        assertTrue(texts.toString(), texts.contains("Aries") && texts.contains("1st decan"));
        assertTrue(texts.toString(), texts.contains(today[0]) && texts.contains(today[1]));
        host.close();

        // A fresh instance reads the interval state the app stored in preferences; right after the
        // first start an interstitial may be displayed.
        ManagerPopupInterval interval = new ManagerPopupInterval(app);
        interval.restoreConfigFromPreferencesIfNecessary();
        assertTrue(interval.canDisplayInterstitial());
        host = new AppHost();
        host.launch(launcher);
        // no tap: the privacy screen is skipped, and the interstitial was shown and closed before the 5 s wait ended
        assertTrue(host.current() instanceof MyHoroscope);
        // The splash started once per launch, so on the second launch it ran even though the
        // privacy screen was skipped.
        assertEquals(2, loading.size());
        interval = new ManagerPopupInterval(app);
        interval.restoreConfigFromPreferencesIfNecessary();
        // After the second launch the stored state no longer allows an interstitial, so one was
        // displayed.
        assertFalse(interval.canDisplayInterstitial());
        host.run(2000);
        assertTrue(host.texts().contains(today[1]));
        host.close();
    }

    @Test
    public void privacySettingsFromTheLinkKeepTheirChoiceAndRefusalsSurviveARestart() throws Exception {
        AppHost host = new AppHost();
        host.launch(launcher);
        WebView privacyText = (WebView) host.current().findViewById(R.id.privacy_text);
        // Calls the page's WebView client with "app:privacy" as a tap on that link would, which
        // opens PrivacyActivity.
        shadowOf(privacyText).getWebViewClient().shouldOverrideUrlLoading(privacyText, "app:privacy");
        host.run(500);

        assertTrue(host.current() instanceof PrivacyActivity);
        String appName = app.getString(R.string.app_name);
        assertTrue(host.texts().containsAll(List.of(app.getString(R.string.privacy_config_intro, appName),
                app.getString(R.string.privacy_config_birthday_title, appName), app.getString(R.string.privacy_config_device_text, appName))));
        CheckBox birthday = (CheckBox) host.current().findViewById(R.id.birthday_checkbox);
        CheckBox device = (CheckBox) host.current().findViewById(R.id.device_checkbox);
        // Neither use is allowed when the settings first open.
        assertFalse(birthday.isChecked() || device.isChecked());
        // Tapping the device row's title toggles the device checkbox, as the second visit
        // confirms.
        host.tap(app.getString(R.string.privacy_config_device_title));
        host.tap(app.getString(R.string.privacy_config_done));

        shadowOf(privacyText).getWebViewClient().shouldOverrideUrlLoading(privacyText, "app:privacy");
        host.run(500);
        // The device choice was kept after Done, and the birthday choice stayed off.
        assertTrue(((CheckBox) host.current().findViewById(R.id.device_checkbox)).isChecked());
        assertFalse(((CheckBox) host.current().findViewById(R.id.birthday_checkbox)).isChecked());
        host.tap(app.getString(R.string.privacy_config_done));

        // the dialogs ask again what is not yet allowed, and No wins over the earlier choice
        host.tap("Continue");
        // Both dialogs still appear; the second No refuses the device use that the settings had
        // allowed.
        host.tap("No");
        host.tap("No");
        host.run(1000);
        assertTrue(host.current() instanceof MyHoroscope);
        host.close();

        host = new AppHost();
        host.launch(launcher);
        // With the privacy already answered, the launcher leads straight to the main screen.
        assertTrue(host.current() instanceof MyHoroscope);
        PrivacyDao privacy = new PrivacyDao(app);
        assertTrue(privacy.getAcceptPrivacy());
        // Compares with Boolean.FALSE, so a value that was never stored (null) would fail just as
        // a true one would.
        assertEquals(Boolean.FALSE, privacy.getUseBirthday());
        assertEquals(Boolean.FALSE, privacy.getUseIdentifiers());
        host.close();
    }
}
