/*
 * Draws each placed horoscope widget from values that WidgetDialogActivity stored in the shared
 * preferences, and removes those values when widgets are deleted. For every widget id, onUpdate
 * reads three keys built from a prefix plus the id: a drawable resource id, a zero-based decan and
 * a sign ordinal. From these it builds a RemoteViews with the sign image, a one-based decan label
 * and a tap action that launches the app with the sign and decan as extras. onDeleted removes the
 * same three keys, so both classes must keep the same key scheme and value meanings.
 */
package com.ixdalio.horoscope;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.ellehoroscopelib.database.Person;

/**
 * Implementation of App Widget functionality.
 */
public class HoroAppWidgetProvider extends AppWidgetProvider {

    public HoroAppWidgetProvider() {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        final int N = appWidgetIds.length;
        SharedPreferences preferences = PreferencesUtil.getPreferences(context);

        for (int i = 0; i < N; ++i) {
            int widgetId = appWidgetIds[i];
            // The key for widget 42 is "my-res-42"; the decan and sign keys below are built the
            // same way.
            String key = WidgetDialogActivity.PREFIX_PREFERENCES_IDRESOURCE+Integer.toString(widgetId);

            //skip if a widget preference hasn't been set yet
            if (!preferences.contains(key)) {
                // Only the resource-id key is checked, because the configuration dialog writes all
                // three keys together; a widget that is still being configured keeps its current
                // views.
                continue;
            }

            int imageId = preferences.getInt(key,com.ixdalio.ellehoroscopelib.R.drawable.aries_my_mini);

            String decanKey = WidgetDialogActivity.PREFIX_PREFERENCES_DECAN+Integer.toString(widgetId);
            // The stored value is a decan ordinal (0 to 2), so a stored 0 displays as "1"; if the
            // key is missing, the default 1 displays as "2".
            int decan = preferences.getInt(decanKey,1)+1;

            //set up the tap-to-launch behaviour

            String signKey = WidgetDialogActivity.PREFIX_PREFERENCES_SIGN+Integer.toString(widgetId);
            // Sign ordinal as written by the dialog; it is passed through to the launched activity
            // unchanged.
            int sign = preferences.getInt(signKey,1);

            Intent intent = context.getPackageManager().
                    getLaunchIntentForPackage(context.getPackageName());
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            //flag determines if running activity is relaunched or another instance is sarted
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Intent equality for PendingIntents compares the data URI but ignores extras, so a
            // per-widget URI keeps each widget's intent separate; with a shared URI and request
            // code 0, FLAG_UPDATE_CURRENT would overwrite the extras of every other widget.
            intent.setData(Uri.parse(Integer.toString(widgetId)));
            intent.putExtra("state_person_sign", sign);
            // Converted back to the zero-based ordinal the dialog stored, so widget and dialog
            // send the same values.
            intent.putExtra("state_person_decan",decan-1);
            intent.putExtra("state_person_sex", Person.Sex.MALE.ordinal());

            PendingIntent openActivity = null;
            // From Android 12 on, a PendingIntent must declare mutability, or creating it throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                openActivity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                openActivity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Construct the RemoteViews object
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_layout);

            //Decode the image and set it as a bitmap on the widget
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), imageId);
            // RemoteViews invokes setImageBitmap on the image view by name, so the bitmap is sent
            // with the views instead of a resource id.
            views.setBitmap(R.id.image_widget, "setImageBitmap", bmp);

            views.setTextViewText(R.id.decan_widget, Integer.toString(decan));
            views.setOnClickPendingIntent(R.id.image_widget, openActivity);

            appWidgetManager.updateAppWidget(widgetId, views);
        }

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences preferences = PreferencesUtil.getPreferences(context);
        // Each deleted id gets its own editor, and each one is committed on its own.
        for (int i=0;i< appWidgetIds.length;i++) {
            SharedPreferences.Editor editor = preferences.edit().remove(WidgetDialogActivity.PREFIX_PREFERENCES_IDRESOURCE+Integer.toString(appWidgetIds[i]));
            editor.remove(WidgetDialogActivity.PREFIX_PREFERENCES_DECAN+Integer.toString(appWidgetIds[i]));
            editor.remove(WidgetDialogActivity.PREFIX_PREFERENCES_SIGN +Integer.toString(appWidgetIds[i]));
            // commit() writes synchronously and reports failure; on failure the same edits are
            // queued again with asynchronous apply().
            if (!editor.commit()) {
                Log.e("IDMOBILE", "onDeleted: Editor not committed. Calling apply...");
                editor.apply();
            }
        }
    }
}
