/*
 * Drives NewDataLoader.loadHoroscopeAsync for a Person built from sex, sign and decan, and checks
 * what its two listeners report. The checks cover the title and text of a day, the error texts
 * when the connection is cut or the answer can't be read, and a day seen once being served again
 * with no connection. The load helper polls the main looper until the rate listener has answered,
 * then the tests read the fields the listeners filled. A last test checks directly that
 * HoroscopePersistentStorage keeps days apart by date.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixdalio.AppHost;
import com.ixdalio.LocalServer;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.widget.SpinnerDay;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The daily text job as TextSectionView runs it: NewDataLoader.loadHoroscopeAsync against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewDataLoaderTest {

    /**
     * JUnit builds a new instance for each test, so these capture the locale and proxy selector in
     * force before that test's setup changes anything.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Locale deviceLocale = Locale.getDefault();
    private final ProxySelector network = ProxySelector.getDefault();

    /** What the loader handed to the screen. */
    private boolean error;
    private String title;
    private String text;
    /**
     * Boxed so that null means the rate listener hasn't answered yet; load polls on it.
     */
    private Boolean rate;

    @ClassRule
    public static final LocalServer SERVER = new LocalServer();

    @Before
    public void englishDevice() {
        // Gives English titles and day names, matching the Locale.US format the title check uses;
        // a test may set another locale after this.
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreDevice() {
        Locale.setDefault(deviceLocale);
        // Puts both defaults back so a locale or connection change made by one test doesn't reach
        // the next.
        ProxySelector.setDefault(network);
    }

    private void load(Person person, SpinnerDay.Day day) throws InterruptedException {
        // Only title and rate are cleared; error and text keep the last call's values until the
        // text listener writes them again.
        title = null;
        rate = null;
        NewDataLoader.OnHorocopeAvailableListener horoscopeListener = new NewDataLoader.OnHorocopeAvailableListener() {
            @Override
            public void OnHorocopeAvailable(boolean error, String title, String content) {
                NewDataLoaderTest.this.error = error;
                NewDataLoaderTest.this.title = title;
                NewDataLoaderTest.this.text = content;
            }
        };
        NewDataLoader.OnRateValueAvailableListener rateListener = new NewDataLoader.OnRateValueAvailableListener() {
            @Override
            public void onRateValueAvailable(boolean rate) {
                NewDataLoaderTest.this.rate = rate;
            }
        };
        new NewDataLoader(context).loadHoroscopeAsync(person, day, horoscopeListener, rateListener);
        // At most 300 rounds of 100 ms, about 30 s, and each round runs what the loader posted to
        // the main looper. The loop ends on the rate answer alone.
        for (int i = 0; i < 300 && rate == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the loader answered", rate != null);
    }

    @Test
    public void dayTextOfTheSignDecanAndSex() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        load(new Person(Person.Sex.FEMALE, Person.AstrologicalSign.LEO, Person.AstrologicalDecan.SECOND_DECAN), SpinnerDay.Day.TOMORROW);
        assertFalse(error);
        assertEquals("Leo, second decan - " + new SimpleDateFormat("EEEE d MMMM", Locale.US).format(tomorrow.getTime()), title);
        assertTrue(text, text.contains("Leo"));
        assertTrue(rate);
        // Kept to show that the same sign, decan and day read for a man gives a different text.
        String femaleText = text;

        load(new Person(Person.Sex.MALE, Person.AstrologicalSign.LEO, Person.AstrologicalDecan.SECOND_DECAN), SpinnerDay.Day.TOMORROW);
        assertFalse(error);
        assertNotEquals(femaleText, text);
    }

    @Test
    public void secondVisitOfADayNeedsNoConnection() throws Exception {
        Person person = new Person(Person.Sex.MALE, Person.AstrologicalSign.PISCES, Person.AstrologicalDecan.THIRD_DECAN);
        load(person, SpinnerDay.Day.YESTERDAY);
        assertFalse(error);
        String firstVisit = text;

        // The first load went over the network. With the connection now cut, the same person and
        // day must still load without error and give the same text, so the text came from what was
        // kept.
        AppHost.cutConnection();
        load(person, SpinnerDay.Day.YESTERDAY);
        assertFalse(error);
        assertEquals(firstVisit, text);
    }

    @Test
    public void noConnectionShowsTheNoInternetText() throws Exception {
        AppHost.cutConnection();
        load(new Person(Person.Sex.MALE, Person.AstrologicalSign.ARIES, Person.AstrologicalDecan.FIRST_DECAN), SpinnerDay.Day.TODAY);
        // Unlike the unreadable answer below, no connection shows the no_internet text under the
        // error title.
        assertTrue(error);
        assertEquals(context.getString(R.string.error), title);
        assertEquals(context.getString(R.string.no_internet), text);
    }

    @Test
    public void unreadableAnswerShowsTheUnavailableDataText() throws Exception {
        // the server has no texts in Swahili: its answer is no OK§ body
        Locale.setDefault(new Locale("sw", "KE"));
        load(new Person(Person.Sex.FEMALE, Person.AstrologicalSign.VIRGO, Person.AstrologicalDecan.FIRST_DECAN), SpinnerDay.Day.TODAY);
        assertTrue(error);
        assertEquals(context.getString(R.string.error), title);
        assertEquals(context.getString(R.string.unavailable_data), text);
    }

    @Test
    public void storedCopiesOfFebruaryAndDecemberDaysKeepApart() {
        // without separators 11 February and 1 December 2025 both gave the key "...2025111..."
        HoroscopePersistentStorage storage = new HoroscopePersistentStorage(context);
        Person person = new Person(Person.Sex.MALE, Person.AstrologicalSign.LEO, Person.AstrologicalDecan.FIRST_DECAN);
        storage.cacheData(new GregorianCalendar(2025, Calendar.FEBRUARY, 11), person, "February text");
        // Calendar.FEBRUARY is 1 and Calendar.DECEMBER is 11. Run together, 2025, 1, 11 and 2025,
        // 11, 1 give the same digits, so the December lookup must miss while the February one
        // still hits.
        assertNull(storage.getCachedData(new GregorianCalendar(2025, Calendar.DECEMBER, 1), person));
        assertEquals("February text", storage.getCachedData(new GregorianCalendar(2025, Calendar.FEBRUARY, 11), person));
    }
}
