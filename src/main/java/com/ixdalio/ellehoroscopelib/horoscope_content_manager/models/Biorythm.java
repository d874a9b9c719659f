/*
 * Static helpers for the sine-wave biorhythm model with periods of 23, 28 and 33 days. For the
 * caller-supplied elapsed day count they give each cycle's level and its direction, and they
 * resolve a display color from app resources.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager.models;

import android.content.Context;

import com.ixdalio.ellehoroscopelib.R;

public class Biorythm {

    public enum Type {
        PHYSICAL, EMOTIONAL, INTELLECTUAL
    }

    /**
     * Cycle lengths in days, one for each Type.
     */
    private final static int DAYS_PHYSICAL = 23, DAYS_EMOTIONAL = 28, DAYS_INTELLECTUAL = 33;

    /**
     * Maps sin(2π·days/cycle) from [-1, 1] onto [0, 1]. For example, PHYSICAL at days = 5.75, a
     * quarter of 23, gives sin(π/2) = 1 and so 1.0, while days = 0 gives 0.5.
     */
    public static float getBiorythmValue(Type type, double days) {
        int cycle = 0;
        switch (type) {
            case PHYSICAL:
                cycle = DAYS_PHYSICAL;
                break;
            case EMOTIONAL:
                cycle = DAYS_EMOTIONAL;
                break;
            case INTELLECTUAL:
                cycle = DAYS_INTELLECTUAL;
                break;
        }
        return (float) ((Math.sin((2 * Math.PI * days) / cycle) + 1) * 0.5);
    }

    /**
     * Uses the sign of the cosine, which is the slope of the sine curve: 1 means rising or at a
     * peak, -1 means falling. For example, EMOTIONAL at day 14 gives cos(π) = -1, so the result is
     * -1.
     */
    public static int getSign(Type type, double days) {
        int cycle = 0;
        switch (type) {
            case PHYSICAL:
                cycle = DAYS_PHYSICAL;
                break;
            case EMOTIONAL:
                cycle = DAYS_EMOTIONAL;
                break;
            case INTELLECTUAL:
                cycle = DAYS_INTELLECTUAL;
                break;
        }
        return (Math.cos((2 * Math.PI * days) / cycle)) >= 0 ? 1 : -1;
    }

    /**
     * The context is used only for its resources; each Type maps to its own color resource.
     */
    public static int getColor(Context context, Type type) {
        int color = 0;
        switch (type) {
            case PHYSICAL:
                color = context.getResources().getColor(R.color.biorhythm_physical);
                break;
            case EMOTIONAL:
                color = context.getResources().getColor(R.color.biorhythm_emotional);
                break;
            case INTELLECTUAL:
                color = context.getResources().getColor(R.color.biorhythm_intellectual);
                break;
        }
        return color;
    }
}
