/*
 * Checks that page views and errors sent through Analytics arrive as Firebase events, with
 * Robolectric supplying the application context. Collection is enabled, the two calls are made in
 * order, and the last two logged events are read back. Each event is named "event", and its
 * "action" parameter carries the page or error name behind a "pageview-" or "error-" prefix.
 */
package com.ixdalio.android.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnalyticsTest {

    @Test
    public void pageViewAndErrorReachFirebase() {
        Context context = RuntimeEnvironment.getApplication();
        // Collection is enabled before any call, so both calls below are expected to log an event.
        Analytics.setAnalyticsCollectionEnabled(true);

        Analytics.getInstance(context).onPageView("biorhythm");
        Analytics.getInstance(context).onError("horoscopeparser-outofbounds-13titles");

        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(context).getLoggedEvents();
        // The events are read from the end of the list, so anything logged earlier doesn't shift
        // the indexes. The page view is second to last because it was sent first.
        Pair<String, Bundle> pageView = events.get(events.size() - 2);
        Pair<String, Bundle> error = events.get(events.size() - 1);
        assertEquals("event", pageView.first);
        assertEquals("pageview-biorhythm", pageView.second.getString("action"));
        assertEquals("event", error.first);
        assertEquals("error-horoscopeparser-outofbounds-13titles", error.second.getString("action"));
    }
}
