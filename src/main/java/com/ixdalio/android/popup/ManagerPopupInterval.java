/*
 * Decides whether an interstitial or a "moreapps" popup may be preloaded or displayed, by
 * comparing the current clock with the last display time of that type plus a per-type minimum
 * delay. The per-type configuration comes from the ConfigUpdatedFromBO superclass: it is parsed
 * from a JSON server response, or falls back to fixed defaults. Last display times live both in
 * fields and in SharedPreferences, so they survive restarts.
 * restoreConfigFromPreferencesIfNecessary must run before any can* method, or those methods throw
 * IllegalStateException. The notify* methods then record each display.
 */
package com.ixdalio.android.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.popup.PopupConfig.PopupType;
import com.ixdalio.android.util.ConfigUpdatedFromBO;
import com.ixdalio.android.util.PreferencesUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerPopupInterval extends ConfigUpdatedFromBO<HashMap<PopupConfig.PopupType, PopupConfig>> implements InterfacePopupInterval {

    /**
     * Handed to the superclass through getPreferencesKey.
     */
    static final String PREFERENCE_KEY_FULL_CONFIG = "popup_server_config_json";

    /**
     * The stored key is this prefix plus the PopupType ordinal, so reordering the enum would make
     * stored times be read under the wrong type.
     */
    static final String PREFERENCE_POPUP_TIME_PREFIX = "popup_time_display_";

    /** Preloading is allowed this long before the display delay expires */
    public static final long INTERVAL_PRELOAD_IN_MS = 2 * 60 * 1000;

    /**
     * Both request intervals are only handed to the superclass through the getInterval* overrides
     * below.
     */
    static final long INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS = 24 * 60 * 60 * 1000;

    static final long INTERVAL_AFTER_FAILED_REQUEST_IN_MS = 12 * 60 * 60 * 1000;

    public ManagerPopupInterval(Context ctx) {
        super(ctx);
    }

    /**
     * This field initializer runs after super(ctx) returns, so it can use the context field, which
     * it reads.
     */
    SharedPreferences preferences = PreferencesUtil.getPreferences(context);

    /**
     * A type mapped to null, or absent, makes every can* method return false for that type.
     */
    HashMap<PopupConfig.PopupType, PopupConfig> popupConfig;

    /**
     * Set by either notify method and never cleared here, so after any popup is shown, all four
     * can* methods return false for the rest of this instance's life.
     */
    boolean popupShown = false;

    boolean restored = false;

    /**
     * The restored flag makes this run once per instance. The superclass restore step runs before
     * getCurrentConfig is read, and both last-shown times are reloaded from preferences.
     */
    public void restoreConfigFromPreferencesIfNecessary() {
        if (!restored) {
            restored = true;
            restoreStateIfNeeded();
            popupConfig = getCurrentConfig();
            lastTimeMoreappsShown = retrieveLastTimeFromPreferences(PopupType.POPUP_TYPE_MOREAPPS);
            lastTimeInterstitialShown = retrieveLastTimeFromPreferences(PopupType.POPUP_TYPE_INTERSTITIAL);
        }
    }

    @Override
    public boolean canPreloadInterstitial() {
        if (AdFactory.LOG)
            Log.d("IDMOBILE", "ManagerPopupInterval canPreloadInterstitial popupShown: " + popupShown);
        if (AdFactory.LOG)
            Log.d("IDMOBILE", "ManagerPopupInterval canPreloadInterstitial restored: " + restored);
        if (!restored)
            throw new java.lang.IllegalStateException("Call restoreConfigFromPreferencesIfNecessary() before using this method.");

        PopupConfig configInterstitial = popupConfig.get(PopupType.POPUP_TYPE_INTERSTITIAL);
        if (AdFactory.LOG)
            Log.d("IDMOBILE", "ManagerPopupInterval canPreloadInterstitial configInterstitial: " + configInterstitial);

        // Preload opens INTERVAL_PRELOAD_IN_MS early. With getMinDelay() of 86400 and a last
        // display at T, display opens after T + 86,400,000 ms, but preload opens after T +
        // 86,280,000 ms. The 1000L keeps the multiplication in long arithmetic.
        if (configInterstitial != null && !popupShown) {
            long currentTime = System.currentTimeMillis();

            if (AdFactory.LOG)
                Log.d("IDMOBILE", "canPreloadInterstitial currentTime: " + currentTime);
            if (AdFactory.LOG)
                Log.d("IDMOBILE", "canPreloadInterstitial configInterstitial.getMinDelay(): " + configInterstitial.getMinDelay());
            if (AdFactory.LOG)
                Log.d("IDMOBILE", "canPreloadInterstitial lastTimeInterstitialShown: " + lastTimeInterstitialShown);
            if (AdFactory.LOG)
                Log.d("IDMOBILE", "canPreloadInterstitial VALUE: " + (configInterstitial.getMinDelay() * 1000L + lastTimeInterstitialShown - INTERVAL_PRELOAD_IN_MS));
            // we remove a little time from the delay, so that the preload will happen earlier
            if (configInterstitial.getMinDelay() * 1000L + lastTimeInterstitialShown - INTERVAL_PRELOAD_IN_MS < currentTime) {
                return true;
            }

            // A stored time ahead of the clock is pulled back to now and persisted, but this call
            // still returns false. The full delay then counts from the corrected time instead of
            // from a future instant.
            if (lastTimeInterstitialShown > currentTime) {
                // date in the future
                // could happen if the user changes the device time
                // update the current time, despite the fact that current time is older, so that function could be call again
                lastTimeInterstitialShown = currentTime;
                Editor editor = preferences.edit().putLong(PREFERENCE_POPUP_TIME_PREFIX + Integer.toString(PopupType.POPUP_TYPE_INTERSTITIAL.ordinal()), lastTimeInterstitialShown);
                // commit() reports failure by returning false, and apply() is then tried as an
                // asynchronous write of the same edit.
                if (!editor.commit()) {
                    Log.e("IDMOBILE", "ManagerPopupInterval.canPreloadInterstitial: error committing preferences, trying using apply()");
                    editor.apply();
                }
            }
            if (AdFactory.LOG)
                Log.d("IDMOBILE", "canPreloadInterstitial MinDelay too long ");
        }
        return false;
    }

    @Override
    public boolean canDisplayInterstitial() {

        if (!restored)
            throw new java.lang.IllegalStateException("Call restoreConfigFromPreferencesIfNecessary() before using this method.");

        PopupConfig configInterstitial = popupConfig.get(PopupType.POPUP_TYPE_INTERSTITIAL);
        if (AdFactory.LOG)
            Log.d("IDMOBILE", "canDisplayInterstitial: popupInterstitial=" + configInterstitial + " popupShown=" + popupShown);

        // The comparison is strict, so a check made exactly when the delay ends still returns
        // false.
        if (configInterstitial != null && !popupShown) {
            long currentTime = System.currentTimeMillis();

            if (AdFactory.LOG)
                Log.d("IDMOBILE", "canDisplayInterstitial currentTime: " + currentTime);
            if (AdFactory.LOG)
                Log.d("IDMOBILE", "canDisplayInterstitial configInterstitial.getMinDelay(): " + configInterstitial.getMinDelay());
            if (AdFactory.LOG)
                Log.d("IDMOBILE", "canDisplayInterstitial lastTimeInterstitialShown: " + lastTimeInterstitialShown);
            if (AdFactory.LOG)
                Log.d("IDMOBILE", "canDisplayInterstitial VALUE: " + (configInterstitial.getMinDelay() * 1000L + lastTimeInterstitialShown));

            // With the interstitial default of 1,209,600 s and a last display at T, this is true
            // only once now exceeds T + 1,209,600,000 ms. A last time of 0, when nothing was
            // stored, passes for any realistic clock.
            if (configInterstitial.getMinDelay() * 1000L + lastTimeInterstitialShown < currentTime) {
                return true;
            }

            if (lastTimeInterstitialShown > currentTime) {
                // date in the future
                // could happen if the user changes the device time
                // update the current time, despite the fact that current time is older, so that function could be call again
                lastTimeInterstitialShown = currentTime;
                Editor editor = preferences.edit().putLong(PREFERENCE_POPUP_TIME_PREFIX + Integer.toString(PopupType.POPUP_TYPE_INTERSTITIAL.ordinal()), lastTimeInterstitialShown);
                if (!editor.commit()) {
                    Log.e("IDMOBILE", "ManagerPopupInterval.canDisplayInterstitial: error committing preferences, trying using apply()");
                    editor.apply();
                }
            }
        }
        return false;
    }

    /**
     * Milliseconds since the epoch, or 0 when no time was stored. Loaded on restore and updated by
     * the notify and clock-correction paths.
     */
    long lastTimeInterstitialShown;

    long lastTimeMoreappsShown;

    @Override
    public boolean canPreloadMoreapps() {
        if (AdFactory.LOG)
            Log.d("IDMOBILE", "canPreLoadMoreApps restored: " + restored);
        if (!restored) {
            throw new java.lang.IllegalStateException("Call restoreConfigFromPreferencesIfNecessary() before using this method.");
        }

        PopupConfig configMoreApps = popupConfig.get(PopupType.POPUP_TYPE_MOREAPPS);
        if (AdFactory.LOG)
            Log.d("IDMOBILE", "canPreLoadMoreApps popupShown: " + popupShown);
        if (AdFactory.LOG)
            Log.d("IDMOBILE", "canPreLoadMoreApps popupMoreapps: " + configMoreApps);

        // Checked before reading the clock, unlike the interstitial variant, which gives the same
        // result with early returns.
        if (configMoreApps == null || popupShown) {
            return false;
        }

        long currentTime = System.currentTimeMillis();

        // we remove a little time from the delay, so that the preload will happen earlier
        if (configMoreApps.getMinDelay() * 1000L + lastTimeMoreappsShown - INTERVAL_PRELOAD_IN_MS < currentTime) {
            return true;
        }

        if (AdFactory.LOG)
            Log.d("IDMOBILE", "canPreLoadMoreApps MinDelay too long ");
        if (AdFactory.LOG)
            Log.d("IDMOBILE", "canPreLoadMoreApps lastTimeMoreappsShown: " + lastTimeMoreappsShown);
        if (AdFactory.LOG)
            Log.d("IDMOBILE", "canPreLoadMoreApps currentTime: " + currentTime);
        // Same future-date correction as the interstitial methods, applied to the moreapps key.
        if (lastTimeMoreappsShown > currentTime) {
            // date in the future
            // could happen if the user changes the device time
            // update the current time, despite the fact that current time is older, so that function could be call again
            lastTimeMoreappsShown = currentTime;
            Editor editor = preferences.edit().putLong(PREFERENCE_POPUP_TIME_PREFIX + Integer.toString(PopupType.POPUP_TYPE_MOREAPPS.ordinal()), lastTimeMoreappsShown);
            if (!editor.commit()) {
                Log.e("IDMOBILE", "ManagerPopupInterval.canPreLoadMoreApps: error committing preferences, trying using apply()");
                editor.apply();
            }
        }

        return false;
    }

    @Override
    public boolean canDisplayMoreapps() {
        if (!restored)
            throw new java.lang.IllegalStateException("Call restoreConfigFromPreferencesIfNecessary() before using this method.");

        PopupConfig configMoreApps = popupConfig.get(PopupType.POPUP_TYPE_MOREAPPS);
        if (configMoreApps == null || popupShown) {
            return false;
        }

        long currentTime = System.currentTimeMillis();

        // Same rule as canDisplayInterstitial, using the moreapps delay, which defaults to 86,400
        // s.
        if (configMoreApps.getMinDelay() * 1000L + lastTimeMoreappsShown < currentTime) {
            return true;
        }

        if (lastTimeMoreappsShown > currentTime) {
            // date in the future
            // could happen if the user changes the device time
            // update the current time, despite the fact that current time is older, so that function could be call again
            lastTimeMoreappsShown = currentTime;
            Editor editor = preferences.edit().putLong(PREFERENCE_POPUP_TIME_PREFIX + Integer.toString(PopupType.POPUP_TYPE_MOREAPPS.ordinal()), lastTimeMoreappsShown);
            if (!editor.commit()) {
                Log.e("IDMOBILE", "ManagerPopupInterval.canDisplayMoreapps: error committing preferences, trying using apply()");
                editor.apply();
            }
        }
        return false;
    }

    /**
     * Does not check restored. A later restore call still reloads times from preferences, and
     * since this write reached them first, the value is kept.
     */
    @Override
    public void notifyInterstitialShown() {
        popupShown = true;
        lastTimeInterstitialShown = System.currentTimeMillis();
        storeTimeIntoPreferences(PopupType.POPUP_TYPE_INTERSTITIAL, lastTimeInterstitialShown);
    }

    @Override
    public void notifyMoreappsShown() {
        popupShown = true;
        lastTimeMoreappsShown = System.currentTimeMillis();
        storeTimeIntoPreferences(PopupType.POPUP_TYPE_MOREAPPS, lastTimeMoreappsShown);
    }

    /**
     * Shared by both notify methods, with the same commit-then-apply fallback as the inline writes
     * in the can* methods.
     */
    void storeTimeIntoPreferences(PopupType type, long time) {
        Editor editor = preferences.edit().putLong(PREFERENCE_POPUP_TIME_PREFIX + Integer.toString(type.ordinal()), time);
        if (!editor.commit()) {
            Log.e("IDMOBILE", "ManagerPopupInterval.storeTimeIntoPreferences: error committing preferences, trying using apply()");
            editor.apply();
        }
    }

    /**
     * Returns 0 when the key is missing, which makes the first display of a type allowed right
     * away.
     */
    long retrieveLastTimeFromPreferences(PopupType type) {
        return preferences.getLong(PREFERENCE_POPUP_TIME_PREFIX + Integer.toString(type.ordinal()), 0);
    }

    @Override
    protected String getUrlUpdateServer() {
        // The app's package name is appended as the query value without encoding.
        return "http://popups.example/popups.php?app=" + context.getPackageName();
    }

    @Override
    protected HashMap<PopupType, PopupConfig> parseStringIntoConfig(String contentString) {
        // A null result from this method stands for any unusable response: null input, success
        // false, no "content", null "popups", or a JSON error.
        if (contentString == null) {
            return null;
        }

        // Both types are seeded with null, so a type missing from "popups" stays disabled instead
        // of falling back to a default.
        HashMap<PopupType, PopupConfig> config = new HashMap<PopupType, PopupConfig>(0);
        config.put(PopupType.POPUP_TYPE_INTERSTITIAL, null);
        config.put(PopupType.POPUP_TYPE_MOREAPPS, null);

        try {
            JSONObject jsonResult = new JSONObject(contentString);
            // getBoolean throws JSONException when "success" is missing or not a boolean, which
            // leads to the catch and a null result.
            boolean isSuccess = jsonResult.getBoolean("success");
            if (isSuccess && jsonResult.has("content")) {
                JSONObject jsonContent = jsonResult.getJSONObject("content");
                // An explicit JSON null for "popups" yields null, while a response that lacks the
                // key makes getJSONObject throw. Both end in null.
                if (jsonContent.isNull("popups")) {
                    return null;
                }
                JSONObject jsonPopups = jsonContent.getJSONObject("popups");
                // Each type is parsed only when its key is present, and PopupConfig.getFromJSON
                // receives the matching type.
                if (jsonPopups.has("interstitial")) {
                    JSONObject jsonObj = jsonPopups.getJSONObject("interstitial");
                    PopupConfig popup = PopupConfig.getFromJSON(jsonObj, PopupType.POPUP_TYPE_INTERSTITIAL);
                    config.put(PopupType.POPUP_TYPE_INTERSTITIAL, popup);
                }
                if (jsonPopups.has("moreapps")) {
                    JSONObject jsonObj = jsonPopups.getJSONObject("moreapps");
                    PopupConfig popup = PopupConfig.getFromJSON(jsonObj, PopupType.POPUP_TYPE_MOREAPPS);
                    config.put(PopupType.POPUP_TYPE_MOREAPPS, popup);
                }
                return config;
            }
        } catch (JSONException e) {
            // The error is only printed. Control falls through to the final null return.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected HashMap<PopupType, PopupConfig> getDefaultConfig() {
        // Used when no server configuration is available: moreapps waits one day (86,400 s) and
        // interstitial waits fourteen days (1,209,600 s) between displays.
        HashMap<PopupType, PopupConfig> defaultPopupConfig = new HashMap<PopupType, PopupConfig>();
        PopupConfig moreApps = new PopupConfig();
        moreApps.setMinDelayInSeconds(60 * 60 * 24);
        defaultPopupConfig.put(PopupType.POPUP_TYPE_MOREAPPS, moreApps);

        PopupConfig interstitial = new PopupConfig();
        interstitial.setMinDelayInSeconds(60 * 60 * 24 * 14);
        defaultPopupConfig.put(PopupType.POPUP_TYPE_INTERSTITIAL, interstitial);

        return defaultPopupConfig;
    }

    @Override
    protected long getIntervalFailedRequestInMillis() {
        // Twelve hours, half of the 24 hours used after a successful request.
        return INTERVAL_AFTER_FAILED_REQUEST_IN_MS;
    }

    @Override
    protected long getIntervalSuccessRequestInMillis() {
        return INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS;
    }

    @Override
    protected String getPreferencesKey() {
        return PREFERENCE_KEY_FULL_CONFIG;
    }
}
