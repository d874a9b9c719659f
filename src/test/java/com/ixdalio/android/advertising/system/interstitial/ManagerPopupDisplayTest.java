/*
 * Checks ManagerPopupDisplay as wired with a combo interstitial over the default cascade, a popup
 * interval and a more-apps helper. Preload and show report their end through a TaskListener, only
 * after the main looper is idled. The tests cover a full load, show and refusal by the interval, a
 * failed load reaching the listener, and pause blocking a show until resume.
 */
package com.ixdalio.android.advertising.system.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboInterstitialAd;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.popup.ManagerPopupInterval;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ManagerPopupDisplayTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Records how a task ended. */
    private static class Outcome extends TaskListener {
        /**
         * Stays null until a callback runs; the last callback called sets the value.
         */
        String result;

        @Override
        public void onSucceed(Object r) {
            result = "succeed";
        }

        @Override
        public void onFailed(Object cause) {
            result = "failed";
        }

        @Override
        public void onCancelled() {
            result = "cancelled";
        }
    }

    /**
     * As the splash screen builds it, around the default cascade (Facebook, DFP).
     */
    private ManagerPopupDisplay newManager(String dfpInterstitialId) {
        AdFactory factory = new AdFactory();
        factory.addId(AdType.INTERSTITIAL, AdNetwork.DFP, dfpInterstitialId);
        // The factory holds an interstitial id only for DFP, so Facebook, first in the default
        // cascade, has no id to load with.
        ComboInterstitialAd interstitialAd = new ComboInterstitialAd(activity, factory,
                Cascade.getDefaultCascade().toAdNetworkList(), null, "en");
        ManagerPopupInterval managerPopupInterval = new ManagerPopupInterval(activity);
        // Each manager restores the stored interval, which is how the second manager built in the
        // first test sees the interval started by the first display.
        managerPopupInterval.restoreConfigFromPreferencesIfNecessary();
        return new ManagerPopupDisplay(activity, managerPopupInterval,
                new HelperComboInterstitialDisplay(interstitialAd, managerPopupInterval),
                new HelperMoreappsDisplay(new MoreappsManager(activity, 0, "UA-00000000-0"), managerPopupInterval));
    }

    @Test
    public void interstitialIsLoadedShownThenClosedAndNotOfferedAgain() {
        ManagerPopupDisplay display = newManager("/6499/example/interstitial");
        Outcome preload = new Outcome();
        // True only means the preload was started; the outcome arrives after idle().
        assertTrue(display.preloadInterstitial(preload));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("succeed", preload.result);

        Outcome show = new Outcome();
        assertTrue(display.showInterstitialIfPossible(show));
        // Showing returns at once; the listener hears the end only when queued main-thread work
        // runs.
        assertNull(show.result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("succeed", show.result);

        // The interval now runs from this display, for this screen and the next ones.
        assertFalse(display.showInterstitialIfPossible(new Outcome()));
        // A brand-new manager also refuses to preload, so the interval outlives the display that
        // set it.
        assertFalse(newManager("/6499/example/interstitial").preloadInterstitial(new Outcome()));
    }

    @Test
    public void failedLoadReachesTheListenerAndNothingIsShown() {
        ManagerPopupDisplay display = newManager("");
        Outcome preload = new Outcome();
        assertTrue(display.preloadInterstitial(preload));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("failed", preload.result);
        // After a failed load there is nothing to show, so the call is refused.
        assertFalse(display.showInterstitialIfPossible(new Outcome()));
    }

    @Test
    public void pausedScreenShowsNoInterstitial() {
        ManagerPopupDisplay display = newManager("/6499/example/interstitial");
        display.preloadInterstitial(new Outcome());
        shadowOf(Looper.getMainLooper()).idle();

        display.pause();
        assertFalse(display.showInterstitialIfPossible(new Outcome()));
        display.resume();
        // After resume the interstitial preloaded before the pause can still be shown.
        assertTrue(display.showInterstitialIfPossible(new Outcome()));
    }
}
