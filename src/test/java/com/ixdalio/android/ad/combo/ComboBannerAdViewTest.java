/*
 * Checks how ComboBannerAdView walks its cascade under Robolectric. Each test builds a banner from
 * an ad factory, a network list and a size, calls load(), then runs the main looper so queued
 * callbacks can fire. It then checks which network the banner reports, what child views it holds,
 * and what reached its listener. Right after load() the banner already reports the first usable
 * network. It moves on to the next network only once queued main-thread work runs.
 */
package com.ixdalio.android.ad.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ComboBannerAdViewTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * As DailyHoroscopeFragment.addBanner builds it: ids per network, then the cascade.
     */
    private ComboBannerAdView newBanner(Cascade cascade) {
        AdFactory factory = new AdFactory();
        factory.addId(AdType.BANNER, AdNetwork.DFP, "");
        factory.addId(AdType.BANNER, AdNetwork.ADMOB, "ca-app-pub-0000000000000000/0000000000");
        ComboBannerAdView banner = new ComboBannerAdView(activity);
        banner.setAdFactory(factory);
        // The banner receives the plain network list, not the Cascade, so skipping of unusable
        // providers happens in toAdNetworkList.
        banner.setCascade(cascade.toAdNetworkList());
        banner.setAdSize("BANNER");
        return banner;
    }

    @Test
    public void failingNetworkFallsThroughToTheNextOneWhichIsShown() {
        // Facebook has no banner here and an unknown code gives no network: both are skipped. DFP
        // has an empty unit id, so it fails and AdMob takes over.
        Cascade cascade = new Cascade().addProvider(AdvertProvider.FACEBOOK).addProviderCode(99)
                .addProvider(AdvertProvider.DFP).addProvider(AdvertProvider.ADMOB);
        ComboBannerAdView banner = newBanner(cascade);

        banner.load();
        // Checked before the looper runs: the DFP attempt starts inside load(), and the
        // fall-through to AdMob only happens when idle() runs the queued failure.
        assertEquals(AdNetwork.DFP, banner.getAdNetwork());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AdNetwork.ADMOB, banner.getAdNetwork());
        // Exactly one child means the failed DFP attempt leaves no view behind next to the AdMob
        // one.
        assertEquals(1, banner.getChildCount());
        assertTrue(texts(banner).contains("AdMob ad"));
    }

    @Test
    public void cascadeWithNothingToShowLeavesTheBannerEmpty() {
        ComboBannerAdView banner = newBanner(new Cascade().addProvider(AdvertProvider.NONE));
        final List<String> failures = new ArrayList<>();
        banner.setAdListener(new AdListener() {
            public void onAdLoaded(Ad ad) { }

            public void onAdFailedToLoad(int errorCode, String message) {
                failures.add(message);
            }

            public void onAdEnded(Ad ad) { }

            public void onAdSkipped(Ad ad) { }
        });

        banner.load();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, banner.getChildCount());
        // With nothing shown, the banner reports COMBO rather than any single network.
        assertEquals(AdNetwork.COMBO, banner.getAdNetwork());
        // A single failure is expected: one call for the whole cascade.
        assertEquals(1, failures.size());
        // These lifecycle calls on a banner that never showed an ad must not throw, or the test
        // fails.
        banner.pause();
        banner.resume();
        banner.destroy();
    }

    /**
     * Collects texts depth-first in child order; views that are neither TextView nor ViewGroup add
     * nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
