/*
 * Sets up process-wide state when the app starts. It creates a 10 MB OkHttp disk cache under the
 * files directory, a REST client for the web service URL held in resources, and an in-memory
 * horoscope cache, and joins them into one DataManagerDailyHoroscope that other code reaches
 * through the static instance. It also keeps lazily computed first-session and fresh-install
 * flags, plus a shared AdViewManager and a consent-button flag that other screens set and read.
 * getInstance and getDataManagerDailyHoroscope return null until onCreate has run.
 */
package com.ixdalio.ellehoroscopelib;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.ellehoroscopelib.events.EventNotifyAction;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.love_work.DataManagerDailyHoroscope;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.love_work.HoroscopeMemoryCache;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.love_work.RetrofitRestClient;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cache;

import org.greenrobot.eventbus.EventBus;

public class HoroscopeApplication extends MultiDexApplication {

    public static final String TAG = "IDMOBILE";

    private static final String PREF_FIRST_LAUNCH = "first_time";

    /**
     * Not final, so other classes that copy it into their own static finals, as Privacy does, take
     * the value it has when they are first loaded.
     */
    public static boolean LOG = false;

    public static final int AD_PLACE_DAILY_BANNER = 0;
    public static final int AD_PLACE_INTERSTITIAL = 1;
    public static final int AD_PLACE_YEARLY_BANNER = 2;
    public static final int AD_PLACE_NATIVE = 3;
    public static final int AD_PLACE_NATIVE_2 = 4;
    public static final int AD_PLACE_BIORYTHM_BANNER = 5;

    public final static String INAPP_NOADS = "otadsfree";
    public final static String INAPP_NOTIFICATIONS = "dailynotificationot";
    public final static String SUBS_NOADS = "subadsfree";
    public final static String SUBS_NOTIFICATIONS = "dailynotificationsub";

    public static final boolean ASK_PRIVACY_CONSENT = true;

    /**
     * Arrays.asList gives fixed-size lists, so elements can be replaced but not added or removed;
     * the fields themselves can still be reassigned.
     */
    public static List<String> INAPP = Arrays.asList(INAPP_NOADS, INAPP_NOTIFICATIONS);
    public static List<String> SUBS = Arrays.asList(SUBS_NOADS, SUBS_NOTIFICATIONS);

    /**
     * Stays null until the first isFirstSession call, then holds that call's answer for the rest
     * of the process.
     */
    Boolean first_time;

    public static HoroscopeApplication INSTANCE;

    /**
     * A three-state cache: null means not yet computed, and after the first getIsFreshInstall call
     * it is never null again.
     */
    private Boolean isFreshInstall = null;

    private AdViewManager adViewManager;

    private boolean needConsentButton = false;

    DataManagerDailyHoroscope dataManagerDailyHoroscope;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set first so that any code reached from the steps below can already use getInstance.
        INSTANCE = this;

        AdFactory.TEST_ADS = false;
        AppUtil.isIdmobileDevice(this);

        // **** Initialize our networking, caching and rest client ****** //
        File httpCacheDir = new File(this.getFilesDir(), "responses");

        // Only the parent path, the files directory, is created here; creating the responses
        // directory itself is left to the cache.
        httpCacheDir.getParentFile().mkdirs();

        // 10 MB http cache
        Cache cache = new Cache(httpCacheDir, 10 * 1024 * 1024);
        try {
            // Reads or creates the cache journal up front. A failure is only printed, and the
            // Cache is still handed to the client.
            cache.initialize();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String url = getResources().getString(R.string.url_webservice);
        RetrofitRestClient apiRestClient = new RetrofitRestClient(cache, url);

        // **** instantiate the memory cache table ****** //
        HoroscopeMemoryCache mHoroscopeMemoryCache = new HoroscopeMemoryCache();

        dataManagerDailyHoroscope = new DataManagerDailyHoroscope(apiRestClient, mHoroscopeMemoryCache);
    }

    /**
     * Tells the open screens that the user did something (see MainActivity.onEvent(EventNotifyAction)).
     */
    public void notifyAction() {
        EventBus.getDefault().post(new EventNotifyAction());
    }

    /**
     * The stored flag defaults to true, so a run that has never written it counts as the first
     * session. The first call reads it, then writes false at once so later process starts see
     * false. The cached field keeps returning the original answer within this process. commit
     * writes synchronously; if it reports failure, apply queues the same edit asynchronously as a
     * fallback.
     */
    public boolean isFirstSession() {
        if (first_time==null) {
            first_time = PreferencesUtil.getPreferences(this).getBoolean(PREF_FIRST_LAUNCH, true);

            SharedPreferences.Editor preferencesEditor = PreferencesUtil.getPreferences(this).edit().putBoolean(PREF_FIRST_LAUNCH, false);

            boolean commitOk = preferencesEditor.commit();
            if (!commitOk) {
                Log.e(TAG, "isFirstSession: Editor not committed. Calling apply...");
                preferencesEditor.apply();
            }

        }
        return first_time;
    }

    /**
     * Treats the app as freshly installed when install and last-update times are less than 10 s
     * apart. For example, if it was installed at T and last updated at T+4000 ms, the result is
     * true; if it was updated a day later, the result is false. If the package lookup fails, the
     * result stays false. It is computed once and then cached.
     */
    public boolean getIsFreshInstall() {
        if (isFreshInstall != null) {
            return isFreshInstall;
        }

        isFreshInstall = false;

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            if (Math.abs(firstInstallTime - lastUpdateTime) < 10000) {
                isFreshInstall = true;
            }
        }

        return isFreshInstall;
    }

    public static HoroscopeApplication getInstance() {
        return INSTANCE;
    }

    /**
     * Null until some caller sets it; the pager adapter creates one on first need and stores it
     * here.
     */
    public AdViewManager getAdViewManager() {
        return adViewManager;
    }

    public DataManagerDailyHoroscope getDataManagerDailyHoroscope() {
        return dataManagerDailyHoroscope;
    }

    public boolean needConsentButton() {
        return needConsentButton;
    }

    public void setAdViewManager(AdViewManager adViewManager) {
        this.adViewManager = adViewManager;
    }

    public void setNeedConsentButton(boolean needButton) {
        this.needConsentButton = needButton;
    }
}
