/*
 * Stand-in for the Facebook SDK's app events (see com.facebook.FacebookSdk): events, and the app's
 * activations and deactivations, are kept in memory in the order logged; nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    private static final List<Pair<String, Bundle>> events = new ArrayList<Pair<String, Bundle>>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context, String applicationId) {
        record("fb_mobile_activate_app", null);
    }

    public static void deactivateApp(Context context, String applicationId) {
        record("fb_mobile_deactivate_app", null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters);
    }

    private static void record(String eventName, Bundle parameters) {
        synchronized (events) {
            events.add(new Pair<String, Bundle>(eventName, parameters == null ? null : new Bundle(parameters)));
        }
    }
}
