/*
 * Maps a device country code to the menu entry for the matching regional weather app, built as an
 * AppItem with an icon, a title and a package name. Each case returns at once, so cases fall
 * through only where two codes share one app. An unknown code yields null, and the caller must
 * handle that.
 */
package com.ixdalio.ellehoroscopelib.menu;

import android.content.Context;

import com.ixdalio.android.R;
import com.ixdalio.ellehoroscopelib.menu.item.AppItem;

public class WeatherMenuListItemProvider {

    /**
     * Matching is exact and case-sensitive: "fr" returns null while "FR" returns the France entry.
     * A null code throws NullPointerException, as any switch on a null String does.
     */
    public static MenuListItem getWeatherMenuListItem(Context context, String deviceCountry) {
        switch (deviceCountry) {
            case "AU":
                // R is com.ixdalio.android.R, so these drawables and strings come from that
                // library, not from this module.
                return new AppItem(context, R.drawable.ic_app_meteo_au, R.string.australia_meteo, "com.ixdalio.australiameteo");
            case "AT":
                return new AppItem(context, R.drawable.ic_app_meteo_austria, R.string.austria_meteo, "com.ixdalio.austriameteo");
            case "BE":
                return new AppItem(context, R.drawable.ic_app_meteo_be, R.string.belgium_meteo, "com.ixdalio.belgiummeteo");
            case "BR":
                return new AppItem(context, R.drawable.ic_app_meteo_br, R.string.brazil_meteo, "com.ixdalio.brazilmeteo");
            case "CH":
            // LI falls through to CH, so both codes get the Swiss entry.
            case "LI":
                return new AppItem(context, R.drawable.ic_app_meteo_ch, R.string.swiss_meteo, "com.ixdalio.swissmeteo");
            case "DK":
                return new AppItem(context, R.drawable.ic_app_meteo_da, R.string.denmark_meteo, "com.ixdalio.denmarkmeteo");
            case "DE":
                return new AppItem(context, R.drawable.ic_app_meteo_de, R.string.deutschland_meteo, "com.ixdalio.deutschlandmeteo");
            case "ES":
                return new AppItem(context, R.drawable.ic_app_meteo_es, R.string.spain_meteo, "com.ixdalio.spainmeteo");
            case "FI":
                return new AppItem(context, R.drawable.ic_app_meteo_fi, R.string.finland_meteo, "com.ixdalio.finlandmeteo");
            case "FR":
                return new AppItem(context, R.drawable.ic_app_meteo_fr, R.string.france_meteo, "com.ixdalio.francemeteo");
            case "IT":
                return new AppItem(context, R.drawable.ic_app_meteo_it, R.string.italy_meteo, "com.ixdalio.italymeteo");
            case "JP":
                return new AppItem(context, R.drawable.ic_app_meteo_jp, R.string.japan_meteo, "com.ixdalio.japanmeteo");
            case "NL":
                return new AppItem(context, R.drawable.ic_app_meteo_nl, R.string.netherlands_meteo, "com.ixdalio.netherlandsmeteo");
            case "NO":
                return new AppItem(context, R.drawable.ic_app_meteo_no, R.string.norway_meteo, "com.ixdalio.norwaymeteo");
            case "PT":
                return new AppItem(context, R.drawable.ic_app_meteo_pt, R.string.portugal_meteo, "com.ixdalio.portugalmeteo");
            case "RU":
                return new AppItem(context, R.drawable.ic_app_meteo_ru, R.string.russia_meteo, "com.ixdalio.rumeteo");
            case "SE":
                return new AppItem(context, R.drawable.ic_app_meteo_se, R.string.sweden_meteo, "com.ixdalio.swedenmeteo");
            case "TR":
                return new AppItem(context, R.drawable.ic_app_meteo_tr, R.string.turkey_meteo, "com.ixdalio.turkeymeteo");
            // GB, not UK, selects the uk_meteo entry.
            case "GB":
                return new AppItem(context, R.drawable.ic_app_meteo_uk, R.string.uk_meteo, "com.ixdalio.ukmeteo");
            case "UA":
            // UK falls through to UA and so returns the Ukraine entry, not the GB one.
            case "UK":
                return new AppItem(context, R.drawable.ic_app_meteo_ukraine, R.string.ukraine_meteo, "com.ixdalio.ukrainemeteo");
            case "US":
                return new AppItem(context, R.drawable.ic_app_meteo_usa, R.string.usa_meteo, "com.ixdalio.usameteo");
        }
        // Reached for any code not listed above, such as "CA", so the caller gets no menu item.
        return null;
    }
}
