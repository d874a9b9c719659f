/*
 * Starts the app through DailyPagesJobTest.startApp, then changes the sign and decan from the
 * daily screen's header and the text size from the menu. The header fields, the titles of the
 * pager's pages and the size of their texts are checked after each change. pageTitle asks for
 * pages until one has the expected title prefix. assertTextSize checks every known text view on
 * the pages the pager holds.
 */
package com.ixdalio.ellehoroscopelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdalio.AppHost;
import com.ixdalio.LocalServer;
import com.ixdalio.ellehoroscopelib.menu.item.TextSizeItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Changing the sign and decan from the daily screen's header, and the text size from the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignDecanTextSizeJobTest {

    /**
     * Weekday, day and month name in English, computed once when the class loads; it ends each
     * expected page title.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH));

    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void signImageAndDecanButtonChangeTheHeaderAndTheTexts() throws Exception {
        AppHost host = new AppHost();
        // Starts the app answering the splash and both consent dialogs, as on a first start.
        MainActivity main = DailyPagesJobTest.startApp(host, "Continue", "Yes", "Yes");
        ViewPager pager = main.findViewById(R.id.pager);

        main.findViewById(R.id.signImage).performClick();
        host.run(500);
        // The dialog's title is the first text the host lists.
        assertEquals("Choose your sign", host.texts().get(0));
        Spinner signs = ShadowDialog.getLatestDialog().findViewById(R.id.spinnerChooseSign);
        // Position 4 is the spinner's Leo, as the header checks below confirm.
        signs.setSelection(4);
        host.tap("2nd decan");
        // turned while the dialog is open: the dialog keeps the choice and still applies it
        main.recreate();
        host.run(1000);
        // The activity and its pager are new instances after recreate, so both are read again.
        main = (MainActivity) host.current();
        pager = main.findViewById(R.id.pager);
        assertEquals(4, ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinnerChooseSign)).getSelectedItemPosition());
        host.tap("OK");
        // Page titles read sign, decan in words, " - " and the day; pageTitle keeps asking for
        // pages until one starts with the new sign and decan.
        assertEquals("Leo, second decan - " + TODAY, pageTitle(host, pager, "Leo, second"));
        assertEquals("Leo", text(main, R.id.textViewSign));
        assertEquals("2nd decan", text(main, R.id.textViewDecan));
        assertEquals("3 August - 13 August", text(main, R.id.textViewDateDescription));

        ((ViewGroup) main.findViewById(R.id.ButtonChooseDecan_decan)).getChildAt(2).performClick();
        // The third child of the decan button group switches straight to the third decan, with no
        // dialog.
        assertEquals("Leo, third decan - " + TODAY, pageTitle(host, pager, "Leo, third"));
        assertEquals("Leo", text(main, R.id.textViewSign));
        assertEquals("3rd decan", text(main, R.id.textViewDecan));
        assertEquals("14 August - 23 August", text(main, R.id.textViewDateDescription));
    }

    @Test
    public void textSizeFromTheMenuSizesThePagesAndIsKeptAfterARestart() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = DailyPagesJobTest.startApp(host, "Continue", "Yes", "Yes");
        // Converts sp to pixels for this screen; the pages start at 18 sp.
        float sp = main.getResources().getDisplayMetrics().scaledDensity;
        assertTextSize(main, 18 * sp);

        DailyPagesJobTest.tapMenuItem(host, TextSizeItem.class);
        SeekBar slider = ShadowDialog.getLatestDialog().findViewById(R.id.seekBar1);
        // The slider's progress is the size in sp, starting from the current 18.
        assertEquals(18, slider.getProgress());
        slider.setProgress(30);
        host.tap("OK");
        // The pages already on screen are resized once the dialog is confirmed.
        assertTextSize(main, 30 * sp);

        // Back leaves the app; a new process starts with the size the adapter declares
        main.onBackPressed();
        host.run(500);
        // Resetting the static field stands for a fresh process, so the 30 sp found after the
        // restart must come from what the app stored.
        NoFragmentSectionsPagerAdapter.textSize = 18;
        // No taps are passed, since consent was already given.
        main = DailyPagesJobTest.startApp(host);
        assertTextSize(main, 30 * sp);
    }

    /** The texts of the pages the pager holds, in pixels. */
    private static void assertTextSize(MainActivity main, float pixels) {
        // Only the pages the pager currently holds as children are checked.
        ViewPager pager = main.findViewById(R.id.pager);
        // Counts matched text views rather than pages; it must end above zero, so an empty pager
        // fails instead of passing silently.
        int pages = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            for (int id : new int[]{R.id.textViewTitleGeneral, R.id.textViewContentGeneral, R.id.textViewContentLove, R.id.textViewContentWork}) {
                TextView text = page.findViewById(id);
                if (text != null) {
                    // Allows 0.01 px of difference for the float conversion.
                    assertEquals(pixels, text.getTextSize(), 0.01f);
                    pages++;
                }
            }
        }
        assertTrue(pages > 0);
    }

    private static String pageTitle(AppHost host, ViewPager pager, String start) {
        // Asks DailyPagesJobTest.waitForPage for a page up to 100 times and returns the first
        // title with the given start; otherwise it fails with AssertionError.
        for (int i = 0; i < 100; i++) {
            View page = DailyPagesJobTest.waitForPage(host, pager);
            String title = ((TextView) page.findViewById(R.id.textViewTitleGeneral)).getText().toString();
            if (title.startsWith(start)) {
                return title;
            }
        }
        throw new AssertionError("no page of " + start);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
