package com.ixdalio.ellehoroscopelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.ixdalio.AppHost;
import com.ixdalio.LocalServer;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.ellehoroscopelib.menu.item.HelpItem;
import com.ixdalio.ellehoroscopelib.widget.TextSectionView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * The daily pages, from the app's start: the days of the pager with their texts and hearts from the
 * replacement server, the native ad pages, and the help popups.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DailyPagesJobTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void swipingFromTwoDaysBackToSevenAheadShowsEachDayAndTheAdPagesAtTheirSlots() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = startApp(host, "Continue", "Yes", "Yes");
        ViewPager pager = main.findViewById(R.id.pager);
        // Pager positions: the ten days from -2 to +7, with native ads at positions 3 and 9
        Integer[] days = {-2, -1, 0, null, 1, 2, 3, 4, 5, null, 6, 7};
        String[] titles = {"Before yesterday", "Yesterday", "Today", "Ad", "Tomorrow", "Day after tomorrow",
                "In 3 days", "In 4 days", "In 5 days", "Ad", "In 6 days", "In 7 days"};
        assertEquals(2, pager.getCurrentItem());
        assertEquals(days.length, pager.getAdapter().getCount());
        Properties server = serverTexts();

        for (int position = 0; position < days.length; position++) {
            pager.setCurrentItem(position, false);
            View page = waitForPage(host, pager);
            TextView header = main.findViewById(R.id.textViewDate);
            ViewGroup strip = main.findViewById(R.id.pager_title_strip);
            assertEquals(titles[position], ((TextView) strip.getChildAt(1)).getText().toString());
            if (days[position] == null) {
                assertTrue("ad page at " + position, page instanceof NativeAdView);
                assertFalse("ad shown at " + position, textsOf(page).isEmpty());
                assertEquals("-", header.getText().toString());
                continue;
            }
            LocalDate day = LocalDate.now().plusDays(days[position]);
            assertEquals(day.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)), header.getText().toString());
            String title = ((TextView) page.findViewById(R.id.textViewTitleGeneral)).getText().toString();
            assertEquals("Aries, first decan - " + day.format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH)), title);
            assertFalse(((TextView) page.findViewById(R.id.textViewContentGeneral)).getText().toString().isEmpty());
            assertFalse(((TextView) page.findViewById(R.id.textViewContentWork)).getText().toString().isEmpty());
            String love = ((TextView) page.findViewById(R.id.textViewContentLove)).getText().toString();
            assertEquals("hearts of " + day, loveQuality(server, love), fullHearts(page));
        }
    }

    @Test
    public void helpPopupsShowOnFirstUseOneAfterTheOtherAndAgainFromTheMenuHelp() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = startApp(host, "Continue", "Yes", "Yes");
        for (String help : new String[]{"Choose your sign", "Tap a decan to see its horoscope", "Swipe to see another day"}) {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(help, popup.isShowing());
            assertEquals(help, textsOf(popup.getContentView()).get(0));
            popup.getContentView().findViewById(com.ixdalio.spikemoreapps.R.id.button_ok).performClick();
            host.run(500);
        }
        // Seen once, they stay away when the menu opens and closes
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        host.run(300);
        drawer.closeDrawer(GravityCompat.START, false);
        host.run(500);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        tapMenuItem(host, HelpItem.class);

        // The menu closing asks for the decan, sign and swipe helps again, in that order
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Tap a decan to see its horoscope", textsOf(popup.getContentView()).get(0));
    }

    /**
     * The app's start as the launcher does it, tapping the labels given on the way (the privacy screen
     * and its consent dialogs on a first start); returns the main screen once today's page shows.
     */
    static MainActivity startApp(AppHost host, String... taps) throws Exception {
        MainActivity main = (MainActivity) host.startApp(taps);
        waitForPage(host, (ViewPager) main.findViewById(R.id.pager));
        return main;
    }

    /** The page shown by the pager, once its texts came (an ad page once it shows its ad). */
    static View waitForPage(AppHost host, ViewPager pager) {
        for (int i = 0; i < 150; i++) {
            host.run(100);
            View page = shownPage(pager);
            if (page instanceof TextSectionView) {
                String love = ((TextView) page.findViewById(R.id.textViewContentLove)).getText().toString();
                String title = ((TextView) page.findViewById(R.id.textViewTitleGeneral)).getText().toString();
                if (!love.isEmpty() && !title.isEmpty()) {
                    return page;
                }
            } else if (page != null && !textsOf(page).isEmpty()) {
                return page;
            }
        }
        throw new AssertionError("page " + pager.getCurrentItem() + " shows nothing");
    }

    static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (!(child instanceof androidx.viewpager.widget.PagerTitleStrip) && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Opens the side menu, scrolls to the item of that class and taps it. Robolectric draws no frames,
     * so the drawer's slides are ended at once, as the frames would end them. Returns the intent
     * the tap started, if any.
     */
    static Intent tapMenuItem(AppHost host, Class<?> item) {
        MainActivity main = (MainActivity) host.current();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ExpandableListView list = main.findViewById(R.id.left_drawer);
        host.openMenu();
        View row = menuRow(host, list, item);
        assertNotNull(item.getSimpleName(), row);
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        Intent started = shadowOf(main).peekNextStartedActivity();
        host.run(300);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START, false);
        }
        host.run(1000);
        return started;
    }

    /** The row of the menu item of that class, scrolled into view. */
    static View menuRow(AppHost host, ExpandableListView list, Class<?> item) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                if (item.isInstance(adapter.getChild(group, child))) {
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                    list.setSelection(flat);
                    host.run(300);
                    return list.getChildAt(flat - list.getFirstVisiblePosition());
                }
            }
        }
        return null;
    }

    static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    private static Properties serverTexts() throws Exception {
        Properties texts = new Properties();
        try (InputStream in = new FileInputStream("stubs/server/texts/en.properties")) {
            texts.load(in);
        }
        return texts;
    }

    /** The love quality the server gave: the love.N list of its texts that holds the text. */
    private static int loveQuality(Properties server, String love) {
        for (int quality = 1; quality <= 5; quality++) {
            if (java.util.Arrays.asList(server.getProperty("love." + quality).split("\\|")).contains(love)) {
                return quality;
            }
        }
        throw new AssertionError("not a love text of the server: " + love);
    }

    /** Hearts drawn full: those showing the drawable of the first heart, which is always full. */
    private static int fullHearts(View page) {
        int[] hearts = {R.id.heart1, R.id.heart2, R.id.heart3, R.id.heart4, R.id.heart5};
        Object full = ((ImageView) page.findViewById(hearts[0])).getDrawable();
        int count = 0;
        for (int heart : hearts) {
            count += ((ImageView) page.findViewById(heart)).getDrawable() == full ? 1 : 0;
        }
        return count;
    }
}
