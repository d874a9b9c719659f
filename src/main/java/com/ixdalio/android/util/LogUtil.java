/*
 * Debug helpers that dump runtime state to the Android log under the IDMOBILE tag: a file or one
 * directory level, every SharedPreferences entry, the tokens of a Gson JsonReader, an Intent's
 * extras, and display configuration and metrics for an Activity. The methods share no state and
 * can be called in any order; logJsonReader is the one that changes its argument, since it
 * consumes tokens from the reader. getMeasureSpecModeName returns a label instead of logging, for
 * use while debugging measurement.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.R;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class LogUtil {

    /**
     * Lists only the direct children of a directory, not deeper levels; modified times come
     * straight from File as milliseconds since the epoch, with zero when unknown.
     */
    public static void logFile(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                Log.d("IDMOBILE", "LogUtil.logFile: " + file
                        + " is a directory, size=" + file.length() + " modified="
                        + file.lastModified());
                // listFiles can return null when the directory cannot be read, so the loop
                // condition checks for null before indexing.
                final File[] files = file.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        Log.d("IDMOBILE", "LogUtil.logFile: #" + i + ": " + files[i]
                                + " is a directory, size=" + files[i].length() + " modified="
                                + files[i].lastModified());
                    } else {
                        Log.d("IDMOBILE", "LogUtil.logFile: #" + i + ": " + files[i]
                                + " is a file, size=" + files[i].length() + " modified="
                                + files[i].lastModified());
                    }
                }
            } else {
                Log.d("IDMOBILE",
                        "LogUtil.logFile: " + file + " is a file, size=" + file.length()
                                + " modified=" + file.lastModified());
            }
        } else {
            Log.d("IDMOBILE", "LogUtil.logFile: " + file + " doesn't exist");
        }
    }

    /**
     * Each entry is logged as key=value followed by the value's class, for example count=3 (class
     * java.lang.Integer); a null value gets no class suffix.
     */
    public static void logPreferences(SharedPreferences mPrefs) {
        final Map<String, ?> preferencesMap = mPrefs.getAll();
        for (final String key : preferencesMap.keySet()) {
            String classString = "";
            if (preferencesMap.get(key) != null) {
                classString = " (" + preferencesMap.get(key).getClass() + ")";
            }
            Log.v("IDMOBILE", "LogUtil.logPreferences: " + key + "="
                    + preferencesMap.get(key) + classString);
        }
    }

    /**
     * Advances the caller's reader: names and container starts are consumed and scalar values
     * skipped, and the loop ends once hasNext reports that the current object or array has no more
     * elements, leaving the reader inside whatever it last entered.
     */
    public static void logJsonReader(JsonReader reader) {
        try {
            for (int i = 0; reader.hasNext(); i++) {
                Log.d("IDMOBILE", "LogUtil.logJsonReader: reader.peek()=" + reader.peek());
                if (reader.peek() == JsonToken.NAME) {
                    final String name = reader.nextName();
                    Log.d("IDMOBILE", "LogUtil.logJsonReader: name=" + name);
                } else if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                    Log.d("IDMOBILE", "LogUtil.logJsonReader: BEGIN_ARRAY");
                    reader.beginArray();
                } else if (reader.peek() == JsonToken.END_ARRAY) {
                    Log.d("IDMOBILE", "LogUtil.logJsonReader: END_ARRAY");
                    reader.endArray();
                } else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    Log.d("IDMOBILE", "LogUtil.logJsonReader: BEGIN_OBJECT");
                    reader.beginObject();
                } else if (reader.peek() == JsonToken.END_OBJECT) {
                    Log.d("IDMOBILE", "LogUtil.logJsonReader: END_OBJECT");
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
                // prevent infinite loop with a 100 limit
                if (i >= 100) {
                    break;
                }
            }
        } catch (IOException e) {
            Log.e("IDMOBILE", "LogUtil.logJsonReader: IOException", e);
        }
    }

    /**
     * A null intent and an intent without extras each produce a single line instead of a key
     * listing; every extra is logged through the string form of its value.
     */
    public static void logIntent(Intent intent) {
        if (intent == null) {
            Log.d("IDMOBILE", "LogUtil.logIntent: intent=null");
        } else {
            final Bundle bundle = intent.getExtras();
            if (bundle == null) {
                Log.d("IDMOBILE", "LogUtil.logIntent: bundle=null");
            } else {
                final Set<String> keys = bundle.keySet();
                for (final String key : keys) {
                    Log.d("IDMOBILE",
                            "LogUtil.logIntent: " + key + "=" + bundle.get(key));
                }
            }
        }
    }

    /**
     * Logs four string resources whose values the resource system picks for the current
     * configuration, then the raw DisplayMetrics of the default display.
     */
    public static void logDisplay(Activity activity) {
        Log.d("IDMOBILE", "LogUtil.logDisplay: values_folder="
                + activity.getString(R.string.values_folder));
        Log.e("IDMOBILE", "LogUtil.logDisplay: version_folder="
                + activity.getString(R.string.version_folder));
        Log.v("IDMOBILE", "LogUtil.logDisplay: size_folder="
                + activity.getString(R.string.size_folder));
        Log.v("IDMOBILE", "LogUtil.logDisplay: language_folder="
                + activity.getString(R.string.language_folder));

        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Size in dp is pixels divided by density, for example 1080 px at density 2.625 gives
        // about 411.4 dp.
        final float dp_w = metrics.widthPixels / metrics.density;
        final float dp_h = metrics.heightPixels / metrics.density;

        Log.d("IDMOBILE", "LogUtil.logDisplay: metrics.density=" + metrics.density);
        Log.d("IDMOBILE", "LogUtil.logDisplay: metrics.densityDpi=" + metrics.densityDpi);
        Log.d("IDMOBILE", "LogUtil.logDisplay: metrics.scaledDensity="
                + metrics.scaledDensity);
        Log.d("IDMOBILE", "LogUtil.logDisplay: metrics.widthPixels="
                + metrics.widthPixels);
        Log.d("IDMOBILE", "LogUtil.logDisplay: metrics.heightPixels="
                + metrics.heightPixels);
        Log.d("IDMOBILE", "LogUtil.logDisplay: metrics.xdpi=" + metrics.xdpi);
        Log.d("IDMOBILE", "LogUtil.logDisplay: metrics.ydpi=" + metrics.ydpi);
        // Casting to int truncates the dp value before Float.toString, so 411.4 is logged as
        // 411.0dp.
        Log.d(
                "IDMOBILE",
                "LogUtil.logDisplay: " + Float.toString((int) dp_w) + "dp x "
                        + Float.toString((int) dp_h) + "dp");

    }

    /**
     * Expects only the mode part of a spec, as returned by MeasureSpec.getMode; a full spec with a
     * non-zero size matches none of the three constants and gives the unknown label.
     */
    public static String getMeasureSpecModeName(int mode) {
     return (mode == View.MeasureSpec.EXACTLY ? "MeasureSpec.EXACTLY" :
             (mode == View.MeasureSpec.AT_MOST ? "MeasureSpec.AT_MOST" :
             (mode == View.MeasureSpec.UNSPECIFIED ? "MeasureSpec.UNSPECIFIED" :
             "unknown MeasureSpec mode")));
   }

}
