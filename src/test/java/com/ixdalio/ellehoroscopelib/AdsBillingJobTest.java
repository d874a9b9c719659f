package com.ixdalio.ellehoroscopelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.ixdalio.AppHost;
import com.ixdalio.LocalServer;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.ellehoroscopelib.menu.item.RemoveADSItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/**
 * Ads and their removal: unpaid, the app shows its banner and ad pages and offers to remove them, and a
 * purchase that the store can't make is reported; paid (made so by this test only, where the billing
 * keeps the paid products) the app shows no ads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsBillingJobTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void unpaidKeepsTheAdsAndTheRemoveAdsOfferReportsThatThePurchaseFailed() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = DailyPagesJobTest.startApp(host, "Continue", "Yes", "Yes");
        ViewGroup adLayout = main.findViewById(R.id.adLayout);
        assertTrue(adLayout.getChildAt(0) instanceof ComboBannerAdView);
        assertFalse(DailyPagesJobTest.textsOf(adLayout).isEmpty());

        DailyPagesJobTest.tapMenuItem(host, RemoveADSItem.class);
        assertEquals("Remove the ads", host.texts().get(0));
        assertTrue(host.texts().contains("Buy one year"));
        host.tap("Buy one year");
        assertTrue(host.texts().get(0), host.texts().get(0).startsWith("Error"));

        host.tap("OK");
        assertTrue(adLayout.getChildAt(0) instanceof ComboBannerAdView);
        assertEquals(12, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Remove ads", removeAdsLabel(host));
    }

    @Test
    public void paidAtStartShowsNoAdsAndTheItemSaysAdsRemovedAndOpensTheSubscriptionPage() throws Exception {
        paid("subadsfree");
        AppHost host = new AppHost();
        MainActivity main = DailyPagesJobTest.startApp(host, "Continue", "Yes", "Yes");
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adLayout)).getChildCount());
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(10, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        assertEquals("Tomorrow", pager.getAdapter().getPageTitle(3));
        assertTrue(DailyPagesJobTest.waitForPage(host, pager) instanceof com.ixdalio.ellehoroscopelib.widget.TextSectionView);

        assertEquals("Ads removed", removeAdsLabel(host));
        Intent page = DailyPagesJobTest.tapMenuItem(host, RemoveADSItem.class);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().contains("cancelsubs"));
    }

    @Test
    public void aPurchaseMadeDuringTheSessionTakesTheAdsAwayAndTheMenuStillDraws() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = DailyPagesJobTest.startApp(host, "Continue", "Yes", "Yes");
        assertEquals("Remove ads", removeAdsLabel(host));

        // The store's answer to a bought "otadsfree", as Billing hands it on
        paid("otadsfree");
        main.onPurchase("otadsfree");
        host.run(500);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adLayout)).getChildCount());
        assertEquals(10, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());

        // The user folds and unfolds the settings of the menu: its rows are drawn again
        ExpandableListView list = main.findViewById(R.id.left_drawer);
        int settings = list.getExpandableListAdapter().getGroupCount() - 1;
        list.collapseGroup(settings);
        list.expandGroup(settings);
        assertEquals("", removeAdsLabel(host));
    }

    /** Writes the paid products where Billing keeps them, as a store that sold them would have. */
    private static void paid(String sku) {
        PreferencesUtil.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("billing_paid_skus", Collections.singleton(sku)).commit();
    }

    /** The text of the remove-ads row of the opened menu, which is closed again after. */
    private static String removeAdsLabel(AppHost host) {
        MainActivity main = (MainActivity) host.current();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        host.run(300);
        View row = DailyPagesJobTest.menuRow(host, (ExpandableListView) main.findViewById(R.id.left_drawer), RemoveADSItem.class);
        assertNotNull(row);
        String label = ((TextView) row.findViewById(R.id.textViewHint)).getText().toString();
        drawer.closeDrawer(GravityCompat.START, false);
        host.run(300);
        return label;
    }
}
