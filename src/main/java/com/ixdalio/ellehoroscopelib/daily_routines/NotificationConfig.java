/*
 * Holds the daily-notification settings and stores them in the shared preferences file named after
 * the package, one key per field. getFromPreferences builds an instance from the stored values,
 * filling defaults for missing keys, and saveData writes every field back synchronously. Sign,
 * decan and sex are kept as integer indices that callers map to their enum types.
 */
package com.ixdalio.ellehoroscopelib.daily_routines;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.ellehoroscopelib.database.Person;

import java.util.Random;

public class NotificationConfig {

    /**
     * Package-private so the receiver and the dialog in this package can read hours and minutes
     * directly.
     */
    boolean notificationsEnabled = false;
    int sign = 0;
    int decan = 0;
    int sex = 0;
    int minutes = 0;
    int hours = 0;

    public static final String PREF_ENABLE = "notif_enabled";
    public static final String PREF_SIGN = "notif_sign";
    public static final String PREF_DECAN = "notif_decan";
    public static final String PREF_SEX = "notif_sex";
    public static final String PREF_MIN = "notif_minutes";
    public static final String PREF_HOUR = "notif_hours";

    /**
     * With a null context all fields keep their defaults: disabled, index 0, time 00:00. Missing
     * keys fall back to the given person's sign, sex and decan ordinals, or to 0 without a person;
     * a missing time becomes 10 o'clock with a random minute from 0 to 49. That minute is not
     * saved here, so calls can return different minutes until saveData runs.
     */
    public static NotificationConfig getFromPreferences(Context context, Person person) {
        NotificationConfig result = new NotificationConfig();
        if (context != null && context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE) != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (person != null) {
                result.setData(sharedPref.getBoolean(NotificationConfig.PREF_ENABLE, false),
                        sharedPref.getInt(NotificationConfig.PREF_SIGN, person.getSign().ordinal()),
                        sharedPref.getInt(NotificationConfig.PREF_SEX, person.getSex().ordinal()),
                        sharedPref.getInt(NotificationConfig.PREF_DECAN, person.getDecan().ordinal()),
                        sharedPref.getInt(NotificationConfig.PREF_MIN, new Random().nextInt(50)),
                        sharedPref.getInt(NotificationConfig.PREF_HOUR, 10));
            } else {
                result.setData(sharedPref.getBoolean(NotificationConfig.PREF_ENABLE, false),
                        sharedPref.getInt(NotificationConfig.PREF_SIGN, 0),
                        sharedPref.getInt(NotificationConfig.PREF_SEX, 0),
                        sharedPref.getInt(NotificationConfig.PREF_DECAN, 0),
                        sharedPref.getInt(NotificationConfig.PREF_MIN, new Random().nextInt(50)),
                        sharedPref.getInt(NotificationConfig.PREF_HOUR, 10));
            }
        }
        return result;
    }

    public void saveData( Context context ) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // commit writes before returning, so work scheduled right after saving reads the new
        // values.
        sharedPref.edit().putBoolean(PREF_ENABLE, notificationsEnabled)
                .putInt(PREF_SIGN, sign)
                .putInt(PREF_SEX, sex)
                .putInt(PREF_DECAN, decan)
                .putInt(PREF_MIN, minutes)
                .putInt(PREF_HOUR, hours)
                .commit();
    }

    @Override
    public String toString() {
        return "NotificationConfig{" +
                "enabled=" + notificationsEnabled +
                ", sign=" + sign +
                "/" + decan +
                ", " + sex +
                ", at " + hours +
                ":" + minutes +
                '}';
    }

    public int getDecan() {
        return decan;
    }

    public int getSex() {
        return sex;
    }

    public int getSign() {
        return sign;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    /**
     * The parameter order differs from the field order: sex comes before decan and minutes before
     * hours, so callers must pass them in that order.
     */
    public void setData(boolean notificationsEnabled, int sign, int sex, int decan, int minutes, int hours) {
        this.notificationsEnabled = notificationsEnabled;
        this.sign = sign;
        this.decan = decan;
        this.sex = sex;
        this.minutes = minutes;
        this.hours = hours;
    }
}
