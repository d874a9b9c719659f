/*
 * Static helpers used across the app for device identity, package facts and intents. Device
 * identity covers ANDROID_ID, an MD5-based id derived from it, the system serial, and a check
 * against a fixed list of test ids. Package facts cover version code and name, install state,
 * granted and declared permissions, and minSdkVersion read from the packaged manifest. Store
 * methods take one of the int store ids and switch on it, and both getAppIntent overloads build on
 * the URL prefix from getRateUrl. Several methods catch lookup or parse errors and return a
 * fallback such as "", null, false or 0 instead of throwing.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppUtil {

    /**
     * Store ids 0–3 are the switch labels in getRateUrl, getDeveloperPageUrl and getStoreName.
     */
    public static final int GOOGLE_STORE = 0;

    public static final int AMAZON_STORE = 1;

    public static final int SAMSUNG_STORE = 2;

    public static final int XIAOMI_STORE = 3;
    /**
     * Fixed to Locale.US so that fields and digits do not follow the device language; a
     * SimpleDateFormat instance is not synchronized, so threads must not format with this shared
     * one at the same time.
     */
    public static final SimpleDateFormat DATE_HOUR_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * These keywords are the values getStoreName returns for the store ids.
     */
    public static final String GOOGLE_STORE_KEYWORD = "google";

    public static final String AMAZON_STORE_KEYWORD = "amazon";

    public static final String SAMSUNG_STORE_KEYWORD = "samsung";

    public static final String XIAOMI_STORE_KEYWORD = "amazon";

    public static String getAndroidId(Context context) {
        // Reads the ANDROID_ID secure setting through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return upper-case MD5 hash of the android id, used as device id
     */
    public static String getAndroidDeviceIdFromAndroidId(Context context) {
        String androidId = getAndroidId(context);
        Locale locale = Locale.US;
        // Upper-casing with Locale.US keeps the result independent of the device language, so it
        // can equal the upper-case entries in getTestDeviceIds.
        return MdUtil.md5(androidId).toUpperCase(locale);
    }

    /**
     * @return android application version code
     **/
    public static final String getVersionCode(Context context) {

        // "-" is returned when no PackageInfo comes back, and "" when the package name is not
        // found.
        String versionCode = "-";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo p = pm.getPackageInfo(context.getPackageName(), 0);
            if (p != null) {
                versionCode = String.valueOf(p.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = "";
        }
        return versionCode;
    }

    /**
     * @return android application version name
     **/
    public static final String getVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    public static Intent getUrlIntent(String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));
        // NEW_TASK lets a context that is not an Activity start this intent.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Return an intent that opens the store or the default browser.
     */
    public static Intent getAppIntent(int appStore, String appPackage) {
        String url = getRateUrl(appStore) + appPackage;
        Intent intent;
        // The SAMSUNG_STORE intent carries no BROWSABLE category and adds CLEAR_TOP; every other
        // id goes through getUrlIntent.
        if (appStore == SAMSUNG_STORE) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
        } else {
            intent = getUrlIntent(url);
        }
        return intent;
    }

    /**
     * Returns the URL to visit to access the relevant store given its id
     */
    public static String getRateUrl(int appStore) {

        String url;
        switch (appStore) {
            case GOOGLE_STORE:
                url = "market://details?id=";
                break;
            case AMAZON_STORE:
                url = "amzn://apps/android?p=";
                break;
            case SAMSUNG_STORE:
                url = "samsungapps://ProductDetail/";
                break;
            case XIAOMI_STORE:
                url = "xiaomi://details?id=";
                break;
            // Unknown ids are logged and fall back to the https store page, so the resulting URL
            // can still open in a browser.
            default:
                Log.e("IDMOBILE", "AppUtil.getRateUrl: unknown store " + appStore);
                url = "https://play.google.com/store/apps/details?id=";
                break;
        }
        return url;
    }

    /**
     * Returns the developper page url for the given store
     *
     * @param appStore identifies the android open store
     */

    public static String getDeveloperPageUrl(int appStore) {

        String url;
        // There is no XIAOMI_STORE case, so that id and unknown ids return null, and callers must
        // check for it.
        switch (appStore) {
            case GOOGLE_STORE:
                url = "https://play.google.com/store/apps/developer?id=Example+Developer";
                break;
            case AMAZON_STORE:
                url = "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Example%20Developer&node=2350149011";
                break;
            case SAMSUNG_STORE:
                url = "samsungapps://SellerDetail/SELLER_ID";
                break;
            default:
                url = null;
                Log.e("IDMOBILE", "AppUtil.getDevelopperPageUrl: unknown store " + appStore);
                break;
        }
        return url;
    }

    /**
     * Indicates whether this app has been granted a given permission
     */
    public static boolean hasPermission(Context context, String permission) {
        // While handling an IPC call, the calling process's permissions are checked as well as
        // this app's.
        int result = context.checkCallingOrSelfPermission(permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Indicates whether this app's manifest asks for a given permission, granted or not
     */
    public static boolean hasManifestPermission(Context context, String permission) {
        try {
            // GET_PERMISSIONS fills requestedPermissions from the manifest; it is null when the
            // manifest declares none, which gives false.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    // The match is exact and case-sensitive on the full permission name.
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * @param language two characters denoting the language to set
     */
    public static void setLocale(Context context, String language) {
        // The configuration is copied rather than edited in place, and the process default locale
        // is set as well, so later Locale.getDefault() callers see the new language too.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        Locale newLocale = new Locale(language);
        Locale.setDefault(newLocale);
        config.locale = newLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * @return serial number of the device or null
     */
    public static String getSerial() {

        String serial = null;
        try {
            // read the system property through reflection
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored; any reflection failure
            // is caught below and leaves null.
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            Log.e("IDMOBILE", "AppUtil.getSerial: ClassNotFoundException reading serial", e);
        }
        return serial;
    }

    public static String[] getTestDeviceIds() {

        final String[] idmobileDevices = {"87E5039A9FE6C817D7EC798F1172DE9D",
                "AB413EC15D3B5D34A14B6E10A986FEE3",
                "A10216D93B033C23A41E3D5792771860",
                "D2EC12370316B2F954443651B74435A9",
                "B302AC492381CFAEC1D8C1255A96CB5D",
                "F04EF20272BB2893D4B058E36276AEE5",
                "1049B17A6D8F60E73E2429D970538D2E",
                "C7AC1D8555E417346332FBA44DFD8280",
                "EC576E2D598330CA6D8971AED2C36489",
        };
        // The array literal builds a new array on each call, so a caller that changes it does not
        // affect later calls.
        return idmobileDevices;
    }

    /**
     * @return true if this device is one of the known test devices
     */
    public static boolean isIdmobileDevice(Context context) {
        // The match is case-sensitive against the upper-case id built by
        // getAndroidDeviceIdFromAndroidId.
        final String deviceId = getAndroidDeviceIdFromAndroidId(context);
        // List of test devices used by the company
        final String[] idmobileDevices = getTestDeviceIds();
        for (int i = 0; i < idmobileDevices.length; i++) {
            if (idmobileDevices[i].equals(deviceId)) {
                return true;
            }
        }
        // Only ids that match no entry are logged, and at verbose level.
        Log.v("IDMOBILE", "AppUtil.isIdmobileDevice: deviceId=" + deviceId);
        return false;
    }

    public static void runOnUiThread(final Runnable runnable) {
        // doInBackground runs on a worker thread, but onProgressUpdate runs on the UI thread, and
        // that is where the runnable is executed. execute() uses the shared serial executor, so
        // the runnable may wait behind other queued AsyncTasks.
        AsyncTask<Object, ?, ?> after = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                // no background work; publishProgress makes onProgressUpdate run on the UI thread
                publishProgress();
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... arg0) {
                runnable.run();
            }
        };
        after.execute();
    }

    /**
     * @param appPackageName of application e.g. "com.ixdalio.android.mycamera"
     * @return true if the given application is installed on this device
     */
    public static boolean isAppInstalled(Context c, String appPackageName) {
        try {
            // A package that is absent makes getApplicationInfo throw NameNotFoundException, which
            // gives false.
            ApplicationInfo i = c.getPackageManager().getApplicationInfo(appPackageName, 0);
            return i != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }
    public static List<ResolveInfo> queryIntentActivities(Context context, String action, String[] mimeTypes){
        List<ResolveInfo> intentActivities = new ArrayList<>();
        for(int i = 0 ; i < mimeTypes.length ; i++){
            // One query runs per MIME type and each result is appended, so an activity that
            // matches several types appears once for each; an empty array gives an empty list.
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(new Intent(action).setType(mimeTypes[i]), 0);
            if(!resInfo.isEmpty()){
                for(ResolveInfo info : resInfo){
                    intentActivities.add(info);
                }
            }
        }
        return intentActivities;
    }


    public static void shareWithActivities (Activity context,List<String> packages , String dialogTitle , String contentExtra, int code){

        List<Intent> targetedShareIntents = new ArrayList<>();
        final List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("text/plain"), 0);
        if(!resInfo.isEmpty()){
            for(ResolveInfo info : resInfo){
                // Each entry of packages is compared with the activity's class name
                // (activityInfo.name), not with its package name.
                if(packages.contains(info.activityInfo.name)){
                    Intent targetedShare = new Intent(Intent.ACTION_SEND);
                    targetedShare.setType("text/plain");
                    targetedShare.putExtra(Intent.EXTRA_TEXT, contentExtra);
                    targetedShare.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    targetedShareIntents.add(targetedShare);
                }
            }
            if(targetedShareIntents.size()>0){
                // The first matching intent becomes the chooser's main target and the rest are
                // offered as EXTRA_INITIAL_INTENTS; when nothing matches, nothing is started. The
                // result comes back to onActivityResult with the given code.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), dialogTitle);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                context.startActivityForResult(chooserIntent,code);
            }
        }
    }

    public static final int getMinSdkVersion(Context context) {
        XmlResourceParser xml = null;
        try {
            // Opens the compiled manifest from the app's own assets and walks its tokens until the
            // first uses-sdk tag that has a minSdkVersion attribute.
            xml = context.getAssets().openXmlResourceParser("AndroidManifest.xml");

            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("uses-sdk".equals(xml.getName())) {
                        for (int i = 0; i < xml.getAttributeCount(); i++) {
                            if (xml.getAttributeName(i).equals
                                    ("minSdkVersion")) {
                                // The finally block still closes the parser on this early return.
                                return Integer.parseInt(xml.getAttributeValue(i));
                            }
                        }
                    }
                }
                eventType = xml.nextToken();

            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (xml != null) {
                xml.close();
            }
        }
        // 0 means that no uses-sdk minSdkVersion was found or that parsing failed.
        return 0;
    }

    public static String getStoreName(int store) {
        String storeName;
        // Any id other than the four store constants maps to "undefined".
        switch (store) {
            case GOOGLE_STORE:
                storeName = GOOGLE_STORE_KEYWORD;
                break;
            case AMAZON_STORE:
                storeName = AMAZON_STORE_KEYWORD;
                break;
            case SAMSUNG_STORE:
                storeName = SAMSUNG_STORE_KEYWORD;
                break;
            case XIAOMI_STORE:
                storeName = AMAZON_STORE_KEYWORD;
                break;
            default:
                storeName ="undefined";
                break;
        }
        return storeName;
    }
    public static Intent getAppIntent(int appStore, String appPackage, String source) {
        String url = getRateUrl(appStore) + appPackage + "&utm_source=" + source;
        Intent intent;
        if (appStore == SAMSUNG_STORE) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
        } else {
            intent = getUrlIntent(url);
        }
        return intent;
    }
}
