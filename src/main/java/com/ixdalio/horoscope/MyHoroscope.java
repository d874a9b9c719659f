/*
 * Builds the app's main activity as a subclass of the library MainActivity, supplying this app's
 * sign images and the store-specific lists of app-promotion menu entries. A static initializer
 * installs the resource provider when the class loads. Each of the four list builders returns a
 * new list for one app store. The Google and Amazon lists start with an entry chosen by the
 * device's country, while the Samsung and Huawei lists are fixed. The lists also differ in whether
 * they include the flashlight and all-apps items and how they end.
 */
package com.ixdalio.horoscope;

import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;
import com.ixdalio.ellehoroscopelib.menu.WeatherMenuListItemProvider;
import com.ixdalio.ellehoroscopelib.menu.item.AllAppsItem;
import com.ixdalio.ellehoroscopelib.menu.item.AppItem;
import com.ixdalio.ellehoroscopelib.menu.item.UrlItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MyHoroscope extends MainActivity {
	

	static {
		// Runs once when the class is loaded, before any instance exists, so the inherited
		// resourceProvider already returns this app's drawables when the library code first asks
		// for sign images.
		resourceProvider = new MyResourceProvider();
	}

    @Override
    public List<MenuListItem> getGoogleMenuItems() {
        List<MenuListItem> items = new ArrayList<MenuListItem>();

        String countryCode = Locale.getDefault().getCountry();

        // Countries where the built-in weather menu entry is offered; matching is an exact,
        // case-sensitive comparison with the locale's two-letter region code.
        String[] meteoxxlCountries = new String[] { "BR", "DE", "NL", "RU", "CH", "FR", "AT", "BE", "TR", "FI", "NO", "GB", "IT", "LI", "DK" };

        // For a German locale, "DE" matches and the weather entry is built for "DE"; for "US"
        // there is no match, so the else branch adds a plain link to the weather app's package.
        if (countryCode != null && Arrays.asList(meteoxxlCountries).contains(countryCode)) {
            items.add(WeatherMenuListItemProvider.getWeatherMenuListItem(this, countryCode));
        } else {
            items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.drawable.ic_app_weather_news_pro, com.ixdalio.ellehoroscopelib.R.string.weather_news_pro, "com.ixdalio.meteoxxl"));
        }
        items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.drawable.ic_app_ellehoroscope, com.ixdalio.ellehoroscopelib.R.string.elle_horoscope, "com.ixdalio.ellehoroscope"));
        items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.mipmap.ic_launcher, com.ixdalio.ellehoroscopelib.R.string.horoscopepremium, "com.ixdalio.horoscopepremium"));
        items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.drawable.ic_menu_app_flashlite, com.ixdalio.ellehoroscopelib.R.string.flashlight, "com.ixdalio.flashlight"));
        // The all-apps entry is added last so it closes the list after the individual apps.
        items.add(new AllAppsItem(this));
        return items;
    }

    @Override
    public List<MenuListItem> getAmazonMenuItems() {
        List<MenuListItem> items = new ArrayList<MenuListItem>();

        String countryCode = Locale.getDefault().getCountry();

        // This list has 18 codes, including JP, SE and AU, which the Google list lacks; a Japanese
        // locale gets the weather entry here but only the app link from the Google list. This list
        // has no flashlight entry.
        String[] meteoxxlCountries = new String[] {"BR", "DE", "NL", "RU", "JP", "CH", "FR", "AT", "BE", "TR", "FI", "NO", "SE", "GB", "IT", "LI", "DK", "AU"};

        if (countryCode != null && Arrays.asList(meteoxxlCountries).contains(countryCode)) {
            items.add(WeatherMenuListItemProvider.getWeatherMenuListItem(this, countryCode));
        } else {
            items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.drawable.ic_app_weather_news_pro, com.ixdalio.ellehoroscopelib.R.string.weather_news_pro, "com.ixdalio.meteoxxl"));
        }

        items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.drawable.ic_app_ellehoroscope, com.ixdalio.ellehoroscopelib.R.string.elle_horoscope, "com.ixdalio.ellehoroscope"));
        items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.mipmap.ic_launcher, com.ixdalio.ellehoroscopelib.R.string.horoscopepremium, "com.ixdalio.horoscopepremium"));
        items.add(new AllAppsItem(this));
        return items;
    }

    @Override
    public List<MenuListItem> getSamsungMenuItems() {
        List<MenuListItem> items = new ArrayList<MenuListItem>();
        // No country check here: the weather app link is always the first entry.
        items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.drawable.ic_app_weather_news_pro, com.ixdalio.ellehoroscopelib.R.string.weather_news_pro, "com.ixdalio.meteoxxl"));
        items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.drawable.ic_app_ellehoroscope, com.ixdalio.ellehoroscopelib.R.string.elle_horoscope, "com.ixdalio.ellehoroscope"));
        items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.mipmap.ic_launcher, com.ixdalio.ellehoroscopelib.R.string.horoscopepremium, "com.ixdalio.horoscopepremium"));

        items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.drawable.ic_menu_app_flashlite, com.ixdalio.ellehoroscopelib.R.string.flashlight, "com.ixdalio.flashlight"));
        items.add(new AllAppsItem(this));
        return items;
    }

    @Override
    public List<MenuListItem> getHuaweiMenuItems() {
        List<MenuListItem> items = new ArrayList<MenuListItem>();
        items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.drawable.ic_app_weather_news_pro, com.ixdalio.ellehoroscopelib.R.string.weather_news_pro, "com.ixdalio.meteoxxl"));
        items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.drawable.ic_app_ellehoroscope, com.ixdalio.ellehoroscopelib.R.string.elle_horoscope, "com.ixdalio.ellehoroscope"));
        items.add(new AppItem(this, com.ixdalio.ellehoroscopelib.R.mipmap.ic_launcher, com.ixdalio.ellehoroscopelib.R.string.horoscopepremium, "com.ixdalio.horoscopepremium"));

        // The Huawei list ends with a web link instead of the all-apps entry.
        items.add(new UrlItem(this, com.ixdalio.ellehoroscopelib.R.drawable.ic_app_idmobile, com.ixdalio.android.R.string.idmobile, "http://studio.example"));
        return items;
    }

}
