package com.ixdalio.android.popup;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupConfig {
    /**
     * The ordinals form the preference keys for last display times and must stay aligned with the
     * Popup int constants, so do not reorder.
     */
    enum PopupType {
        POPUP_TYPE_MOREAPPS,
        POPUP_TYPE_INTERSTITIAL
    };

    private int count;
    private PopupType type;

    /* Minimum delay between two displays, in seconds. */
    private int minDelay;

    /**
     * Both "count" and "again_min_delay" are required. If either is missing or not an int, the
     * result is null rather than a partial config.
     */
    public static PopupConfig getFromJSON(JSONObject jsonObject, PopupType type) {
        /* POST CONDITIONS:
        *      - returns null if
        *               - there is an exception parsing object
        *               - the input type is null or the input jsonObject is null
        *      - returns a not null object otherwise
        */

        PopupConfig config = null;

        if (jsonObject != null && type != null) {

            try {
                config = new PopupConfig();
                config.setType(type);
                config.setCount(jsonObject.getInt("count"));
                config.setMinDelayInSeconds(jsonObject.getInt("again_min_delay"));

            } catch (JSONException e) {
                e.printStackTrace();
                config = null;
            }
        }
        return config;
    }

    public void setType(PopupType t) {
        type = t;
    }

    public void setMinDelayInSeconds(int delay) {
        minDelay = delay;
    }

    public void setCount(int c) {
        count = c;
    }

    public PopupType getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getMinDelay() {
        return minDelay;
    }
}
