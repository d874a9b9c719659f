/*
 * Keeps a map from container id to ad provider cascade, supplying the hooks ConfigUpdatedFromBO
 * calls: preferences key, refresh intervals, empty default, server URL and JSON parser. Callers
 * read through getCascadeForContainer, which first calls restoreStateIfNeeded and then falls back
 * to Cascade.getDefaultCascade for containers missing from the map. setStore must be called before
 * the URL is built for the store parameter to be included, since a null store leaves it out.
 */
package com.ixdalio.android.advertising.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ConfigUpdatedFromBO;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerCascadeAdsProvider extends ConfigUpdatedFromBO<HashMap<Integer,Cascade>> {

    private static final boolean LOG = AdFactory.LOG;

    /**
     * Boxed so null can mean unset; getUrlUpdateServer adds the store parameter only when it is
     * set.
     */
    Integer store;

    public ManagerCascadeAdsProvider(Context context) {
        super(context);
    }

    public void setStore(int store) {
        this.store = store;
    }

    // PUBLIC API

    public Cascade getCascadeForContainer(int containerId) {
        if (LOG) Log.i("IDMOBILE", "ManagerCascadeAdsProvider.getCascadeForContainer: containerId=" + containerId);
        restoreStateIfNeeded();
        Map<Integer,Cascade> map = getCurrentConfig();

        if (LOG) Log.v("IDMOBILE", "ManagerCascadeAdsProvider.getCascadeForContainer: map.get(containerId)=" + map.get(containerId));

        // Container ids absent from the map, including every id while the map is the empty
        // default, get the default cascade rather than null.
        return map.containsKey(containerId) ? map.get(containerId) : Cascade.getDefaultCascade();
    }

    // ConfigUpdatedFromBO implementation

    static final long INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS = 1000 * 3600 * 24; // 1 day
    /**
     * Half the success interval: 12 h is 43,200,000 ms and 24 h is 86,400,000 ms, both within int
     * range although computed in int arithmetic before widening to long.
     */
    static final long INTERVAL_AFTER_FAILED_REQUEST_IN_MS = 1000 * 3600 * 12; // 12 hours
    private final String KEY_PREFERENCES_JSON_CASCADES = "ads_cascades_json";
    
    @Override
    protected String getPreferencesKey() {
        return KEY_PREFERENCES_JSON_CASCADES;
    }

    @Override
    protected long getIntervalSuccessRequestInMillis() {
        return INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS;
    }

    @Override
    protected long getIntervalFailedRequestInMillis() {
        return INTERVAL_AFTER_FAILED_REQUEST_IN_MS;
    }

    @Override
    protected HashMap<Integer,Cascade> getDefaultConfig() {
        // An empty map, so every lookup falls back to the default cascade until a config is
        // parsed.
        return new HashMap<>();
    }

    @Override
    protected HashMap<Integer,Cascade> parseStringIntoConfig(String stringConfig) {
        if (LOG) Log.i("IDMOBILE", "ManagerCascadeAdsProvider.parseStringIntoConfig: stringConfig=" + stringConfig);

        // A null input yields null, the same result as a failed parse.
        if (stringConfig == null) {
            return null;
        }

        HashMap<Integer,Cascade> map = null;

        try {
            JSONObject jsonObjectRoot = new JSONObject(stringConfig);
            // Only a true success flag produces a map; false leaves map null, and a missing flag
            // throws a JSONException that is caught, so both return null.
            if (jsonObjectRoot.getBoolean("success")) {

                JSONArray arrayContent = jsonObjectRoot.getJSONArray("content");
                map = new HashMap<>();

                for(int j = 0; j<arrayContent.length(); j++) {

                    JSONObject jsonObject = arrayContent.getJSONObject(j);
                    // One entry missing either key discards the whole config, including entries
                    // already parsed.
                    if (!jsonObject.has("cascade") || !jsonObject.has("place")) {
                        return null;
                    }

                    JSONArray arrayCascadeJSon = jsonObject.getJSONArray("cascade");

                    Cascade cascade = new Cascade();
                    for(int i = 0; i<arrayCascadeJSon.length(); i++) {
                        // Each element is cast to Integer and mapped to a provider, so providers
                        // are added to the cascade in the order of the JSON array.
                        cascade.addProvider(AdvertProvider.getInstance((Integer) arrayCascadeJSon.get(i)));
                    }

                    // A repeated place replaces the cascade stored earlier for it.
                    map.put(jsonObject.getInt("place"), cascade);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    @Override
    protected String getUrlUpdateServer() {

        // Compute version
        String version = "";
        try {
            // If the package cannot be found, version stays empty and the URL carries an empty
            // version value.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Build URL
        String urlServer = "http://cascades.example/get_app_cascades?package=" + context.getPackageName();

        urlServer += store != null ? "&store="+store : "";
        // Takes the first two characters of the default locale, e.g. fr_FR gives fr.
        urlServer += "&lang=" + Locale.getDefault().toString().substring(0, 2);
        urlServer += "&version=" + version;

        // Add the minimum SDK version to the URL
        int aapi = AppUtil.getMinSdkVersion(context);
        // Added only when a positive minimum SDK version is reported.
        if (aapi > 0) {
            urlServer += "&aapi=" + aapi;
        }

        if (LOG) Log.i("IDMOBILE", "ManagerCascadeAdsProvider.getUrlUpdateServer: url=" + urlServer);

        return urlServer;
    }
}
