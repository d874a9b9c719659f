/*
 * Stand-in for Google Analytics v3 for Android (com.google.analytics.tracking.android), which no
 * registry serves. Hits (the screen of each started activity, and each hit sent) are kept in
 * memory in the order made; nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {

    private static EasyTracker instance;

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("hitType", "appview");
        hit.put("screenName", activity.getClass().getName());
        send(hit);
    }

    public void activityStop(Activity activity) {
    }

    public synchronized void send(Map<String, String> params) {
        hits.add(new HashMap<String, String>(params));
    }
}
