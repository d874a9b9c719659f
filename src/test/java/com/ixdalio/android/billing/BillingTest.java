/*
 * Runs Billing with no licence key under Robolectric and checks what an unpaid user sees. The
 * listener records every onBillingSetup and onPurchase call into two lists, and the assertions
 * read those lists. Setup must report its result only after the main looper runs. A purchase must
 * then end in an error dialog and not in onPurchase.
 */
package com.ixdalio.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingTest {

    // The lists MainActivity passes (HoroscopeApplication.INAPP and SUBS)
    private static final List<String> INAPP = Arrays.asList("otadsfree", "dailynotificationot");
    private static final List<String> SUBS = Arrays.asList("subadsfree", "dailynotificationsub");

    /**
     * One entry per onBillingSetup call, holding the list it received, so both the number of calls
     * and their content can be checked.
     */
    private final List<List<String>> setups = new ArrayList<List<String>>();
    private final List<String> purchases = new ArrayList<String>();

    private final BillingListener listener = new BillingListener() {
        @Override
        public void onBillingSetup(List<String> purchasedSkus) {
            setups.add(purchasedSkus);
        }

        @Override
        public void onPurchase(String sku) {
            purchases.add(sku);
        }
    };

    @Test
    public void withoutLicenceKeyStartsUnpaidAndReportsSetupLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.android.vending.BILLING");
        Billing billing = new Billing(activity);

        billing.setup(activity, INAPP, SUBS, listener);

        // The setup result is posted rather than delivered during the call, so nothing may have
        // arrived yet.
        assertTrue("onBillingSetup must not run within setup", setups.isEmpty());
        assertTrue(billing.getPaidSkus().isEmpty());
        assertFalse(billing.hasPaid("otadsfree"));
        // Running the main looper's queued tasks delivers the posted setup callback.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one setup call arrived, and its purchased list was empty.
        assertEquals(Collections.singletonList(Collections.<String>emptyList()), setups);
        assertNull(billing.getPrice("otadsfree"));
        assertFalse(billing.areSubscriptionsSupported());

        // The purchase runs on the main looper too, so the looper is idled before the dialog is
        // read.
        billing.purchase(activity, "otadsfree");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The failure shows as a dialog whose message starts with "Error:". No purchase reaches
        // the listener, and the product stays unpaid.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Error:"));
        assertTrue(purchases.isEmpty());
        assertFalse(billing.hasPaid("otadsfree"));
    }
}
