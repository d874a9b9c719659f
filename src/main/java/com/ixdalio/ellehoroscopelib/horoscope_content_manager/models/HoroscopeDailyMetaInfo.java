/*
 * Value key identifying a horoscope fetch by calendar date and language string. It is used as the
 * HashMap key in both the cache and the in-flight map, so equals and hashCode cover all four
 * fields. The factory builds the key for today plus a day offset in the default locale.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager.models;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class HoroscopeDailyMetaInfo {

    /**
     * There are no setters, so a key cannot change while it is stored in a map.
     */
    private int day;
    private String lang;
    private int month;
    private int year;

    public HoroscopeDailyMetaInfo(int year, int month, int day, String lang){
        this.year = year;
        this.month = month;
        this.day = day;
        this.lang = lang;
    }

    /**
     * Leaves lang null; only the factory below fills the fields in.
     */
    public HoroscopeDailyMetaInfo() {
    }

    public static HoroscopeDailyMetaInfo getCurrentMetaInfoForDayOffset(int offset) {
        HoroscopeDailyMetaInfo MetaInfo = new HoroscopeDailyMetaInfo();

        // Locale.toString gives forms such as "fr_FR", and a bare "zh" is rewritten to "zh_CN".
        MetaInfo.lang = Locale.getDefault().toString();
        if (MetaInfo.lang.equals("zh")) {
            MetaInfo.lang = "zh_CN";
        }

        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over: adding 1 on the last day of a month yields day 1 of the next
        // month, and the year changes the same way.
        calendar.add(Calendar.DATE, offset);

        MetaInfo.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives months numbered 1 to 12.
        MetaInfo.month = calendar.get(Calendar.MONTH) + 1;
        MetaInfo.day = calendar.get(Calendar.DATE);
        return MetaInfo;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * Arrays.hashCode(lang.getBytes());
        hash = hash * year;
        hash = hash * month;
        hash = hash * day;
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if(object == null) {
            return false;
        }
        if(object == this) {
            return true;
        }
        if(!(object instanceof HoroscopeDailyMetaInfo)) {
            return false;
        }
        HoroscopeDailyMetaInfo s = (HoroscopeDailyMetaInfo) object;
        if(s.day != this.day){
            return false;
        }
        if(s.month != this.month){
            return false;
        }
        if(s.year != this.year){
            return false;
        }
        if(!s.lang.equals(this.lang)){
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Only the day and language are printed, so keys for the same day number in different
        // months print alike.
        return day+" - "+lang;
    }

    public int getDay() {
        return day;
    }

    public String getLang() {
        return lang;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
