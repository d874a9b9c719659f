/*
 * Launches the app through deep-link VIEW intents under Robolectric and checks what the main
 * screen then shows: sign, decan, header date, page title and the horoscope texts. Each launch
 * gets its own AppHost and is closed before the next, so anything carried from one launch to the
 * next comes only from what the app itself stores. The helper link turns a URI into the intent the
 * system would deliver. The helpers text, shownDay and day read the screen back or build the
 * expected value, so each check is a single assertEquals or containsAll.
 */
package com.ixdalio.ellehoroscopelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdalio.AppHost;
import com.ixdalio.LocalServer;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;
import com.ixdalio.horoscope.MyHoroscope;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Deep links myhoroscope://horoscope/<locale>/<sign>/<decan>/<day>, opened as the system opens them: the VIEW
 * intent resolved through the manifest to MyHoroscope. Ads are on (unpaid), so the pager holds ad pages at 3 and 9.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A JUnit rule, so the local server is set up around each test method.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * Resolves the implicit VIEW intent through the package manager, then makes it explicit with
     * the class the manifest declares for it; if no activity matches, resolveActivity returns null
     * and this throws NullPointerException.
     */
    private Intent link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The header's date and the title of the pager's page, for the day the screen shows. */
    private static String shownDay(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Both parts are joined with " / " so that one comparison with day(offset) checks the
        // header and the page title together.
        return text(activity, R.id.textViewDate) + " / " + pager.getAdapter().getPageTitle(pager.getCurrentItem());
    }

    /**
     * Builds the value shownDay should return offset days from today: the default locale's FULL
     * date, then the entry of R.array.day_array at offset + 2. For example, offset 1 reads entry 3
     * and offset 7 reads entry 9; offsets below -2 throw.
     */
    private String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime()) + " / " + app.getResources().getStringArray(R.array.day_array)[offset + 2];
    }

    @Test
    public void deepLinkOpensSignDecanAndDayPastTheAdPages() throws Exception {
        AppHost host = new AppHost();
        // The path reads locale en, sign leo, decan 2 and day 1. The decan in the link counts from
        // 1, while serverText takes it from 0, which is why it is passed 1 below.
        host.launch(link("myhoroscope://horoscope/en/leo/2/1"));
        host.run(2000);
        Activity main = host.current();
        assertTrue(main instanceof MyHoroscope);
        assertEquals("Leo", text(main, R.id.textViewSign));
        assertEquals("2nd decan", text(main, R.id.textViewDecan));
        assertEquals(day(1), shownDay(main));
        // Title and text of tomorrow's Leo second-decan horoscope, both of which must appear on
        // screen.
        String[] tomorrow = FirstStartTest.serverText("en", Person.AstrologicalSign.LEO.ordinal(), 1, 1);
        assertTrue(host.texts().containsAll(List.of(tomorrow)));
        host.close();

        host = new AppHost();
        host.launch(link("myhoroscope://horoscope/en/leo/2/7"));
        host.run(2000);
        main = host.current();
        // Day 7 has to land on its own page even though the pager holds ad pages between it and
        // today.
        assertEquals(day(7), shownDay(main));

        // the second ad page, swiped to, then restored when the screen is made again
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(9);
        host.run(300);
        // On an ad page the header shows "-" instead of a date.
        assertEquals("-", text(main, R.id.textViewDate));
        main.recreate();
        host.run(1000);
        // recreate replaces the activity instance, so the current one is fetched again; the old
        // reference would point to the destroyed screen.
        main = host.current();
        // The pager position of the ad page survives the recreation, and so does the "-" header.
        assertEquals(9, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("-", text(main, R.id.textViewDate));
        host.close();
    }

    @Test
    public void deepLinkLanguageHoldsForThatSessionOnly() throws Exception {
        // The sign's ordinal is the index serverText uses to pick the sign's entry.
        int leo = Person.AstrologicalSign.LEO.ordinal();
        AppHost host = new AppHost();
        host.launch(link("myhoroscope://horoscope/fr/leo/2/0"));
        host.run(2000);
        assertTrue(host.texts().containsAll(List.of(FirstStartTest.serverText("fr", leo, 1, 0))));
        host.close();

        host = new AppHost();
        // "default" in place of a locale gives English texts, so the French asked for by the
        // previous link was not kept.
        host.launch(link("myhoroscope://horoscope/default/leo/2/0"));
        host.run(2000);
        assertTrue(host.texts().containsAll(List.of(FirstStartTest.serverText("en", leo, 1, 0))));
        host.close();
    }

    @Test
    public void incompleteDeepLinkAsksForTheSignAndShowsTheChoice() throws Exception {
        AppHost host = new AppHost();
        // The link stops after the locale, with no sign, decan or day.
        host.launch(link("myhoroscope://horoscope/en"));
        host.run(1000);
        assertTrue(host.texts().contains(app.getString(R.string.dialog_change_sign_title)));
        // turned while it asks: the same dialog stays, alone, and still picks
        host.current().recreate();
        host.run(1000);

        // Reads the spinner from the latest dialog, which after the recreation must still be the
        // one that picks the sign.
        SpinnerAstrologicalSign signs = (SpinnerAstrologicalSign) ShadowDialog.getLatestDialog().findViewById(R.id.spinnerChooseSign);
        // Converts the sign into the spinner's position through getPositionForSign rather than
        // passing the ordinal.
        signs.setSelection(signs.getPositionForSign(Person.AstrologicalSign.SCORPIO));
        host.tap("3rd decan");
        host.tap("OK");
        host.run(2000);
        // No dialog shown during the test is still showing, so no duplicate was left behind by the
        // recreation.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        Activity main = host.current();
        assertEquals("Scorpio", text(main, R.id.textViewSign));
        assertEquals("3rd decan", text(main, R.id.textViewDecan));
        // Scorpio, decan index 2 (shown as "3rd decan"), today.
        String[] today = FirstStartTest.serverText("en", Person.AstrologicalSign.SCORPIO.ordinal(), 2, 0);
        assertTrue(host.texts().containsAll(List.of(today)));

        // made again (turned, or back from another app), the screen keeps the choice and asks no more
        main.recreate();
        host.run(1000);
        // The sign question is not asked again after the screen is made anew.
        assertFalse(host.texts().contains(app.getString(R.string.dialog_change_sign_title)));
        assertEquals("Scorpio", text(host.current(), R.id.textViewSign));
        host.close();
    }
}
