/*
 * Holds one popup rule: its kind, a unit, a count, a temporisation and a minimum delay, stored
 * without any timing logic. Kind and unit are int codes with string forms; the String setters turn
 * config words into codes, and the string getters turn codes back into words for logging and
 * toString.
 */
package com.ixdalio.android.popup;

import android.util.Log;

public class Popup {
    public static final int POPUP_TYPE_MOREAPPS = 0;
    public static final int POPUP_TYPE_INTERSTITIAL = 1;

    public static final int POPUP_UNIT_FORALL = 0;
    public static final int POPUP_UNIT_START = 1;
    public static final int POPUP_UNIT_LOAD = 2;
    public static final int POPUP_UNIT_DAY = 3;
    public static final int POPUP_UNIT_WEEK = 4;
    public static final int POPUP_UNIT_MONTH = 5;

    private int type;
    private int unit; // one of the POPUP_UNIT_ constants
    private float count;
    private int temporisation;
    private long minDelay;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * An unrecognised word, or a different case such as "Interstitial", leaves the type unchanged;
     * a null argument throws NullPointerException because equals is called on it.
     */
    public void setType(String type) {
        if (type.equals("interstitial")) {
            setType(Popup.POPUP_TYPE_INTERSTITIAL);
        } else if (type.equals("moreapps")) {
            setType(Popup.POPUP_TYPE_MOREAPPS);
        }
    }

    /**
     * Returns null for any code other than the two type constants, after logging an error.
     */
    public String getTypeString() {
        String result = null;
        switch (type) {
        case POPUP_TYPE_MOREAPPS:
            result = "moreapps";
            break;
        case POPUP_TYPE_INTERSTITIAL:
            result = "interstitial";
            break;
        default:
            Log.e("IDMOBILE", "Popup.getTypeString: unknown type " + type);
            break;
        }
        return result;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * Maps the six unit words to their constants; any other word leaves the unit as it was, which
     * for a new object is 0, the forall unit.
     */
    public void setUnit(String unit) {
        if (unit.equals("forall")) {
            this.unit = POPUP_UNIT_FORALL;
        } else if (unit.equals("start")) {
            this.unit = POPUP_UNIT_START;
        } else if (unit.equals("load")) {
            this.unit = POPUP_UNIT_LOAD;
        } else if (unit.equals("day")) {
            this.unit = POPUP_UNIT_DAY;
        } else if (unit.equals("week")) {
            this.unit = POPUP_UNIT_WEEK;
        } else if (unit.equals("month")) {
            this.unit = POPUP_UNIT_MONTH;
        }
    }

    /**
     * Inverse of the String setter: setUnit("week") then getUnitString() gives "week", while an
     * out-of-range code such as 7 logs an error and yields null.
     */
    public String getUnitString() {
        String result = null;
        switch (unit) {
        case POPUP_UNIT_FORALL:
            result = "forall";
            break;
        case POPUP_UNIT_START:
            result = "start";
            break;
        case POPUP_UNIT_LOAD:
            result = "load";
            break;
        case POPUP_UNIT_DAY:
            result = "day";
            break;
        case POPUP_UNIT_WEEK:
            result = "week";
            break;
        case POPUP_UNIT_MONTH:
            result = "month";
            break;
        default:
            Log.e("IDMOBILE", "Popup.getUnitString: unknown unit " + unit);
            break;
        }
        return result;
    }

    public float getCount() {
        return count;
    }

    public void setCount(float count) {
        this.count = count;
    }

    public int getTemporisation() {
        return temporisation;
    }

    public void setTemporisation(int seconds) {
        this.temporisation = seconds;
    }

    public long getMinDelay() {
        return minDelay;
    }

    public void setMinDelay(long minDelay) {
        this.minDelay = minDelay;
    }

    @Override
    public String toString() {
        // Uses the string getters, so unknown codes appear as null here and also write an error
        // log entry.
        return "Popup [type=" + getTypeString() + ", unit=" + getUnitString() + ", count="
                + count + ", temporisation=" + temporisation + ", minDelay=" + minDelay + "]";
    }

}
