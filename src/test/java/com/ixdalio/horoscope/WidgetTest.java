/*
 * Drives the horoscope widget end to end under Robolectric, at a fixed screen size. The first test
 * finds the provider and its metadata through the package manager and places a widget with the
 * declared initial layout. It then runs the declared configuration activity to pick Leo and the
 * second decan, checks what the configuration and a later update show, and taps the image through
 * to MyHoroscope. The second test checks that updates send nothing to a widget that was cancelled
 * or deleted. Both tests make every update recreate the views, so an update that reaches the
 * widget replaces its view object.
 */
package com.ixdalio.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdalio.AppHost;
import com.ixdalio.LocalServer;
import com.ixdalio.ellehoroscopelib.BiorhythmAndProfilesTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * The home-screen widget as a launcher uses it: it finds the provider in the manifest, places the
 * widget and opens its configuration, shows what the widget shows and taps it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetTest {

    /**
     * Namespace URI of the android: attributes, needed by the XmlPullParser attribute lookups
     * below.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void configuredSignAndDecanAreShownAndATapOpensTheAppOnThem() throws Exception {
        AppHost host = BiorhythmAndProfilesTest.start();
        Application app = RuntimeEnvironment.getApplication();

        // the provider and its info, as the widget service reads them
        ActivityInfo provider = app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0).activityInfo;
        // get(0) throws if no receiver of this package handles the update action; the first one
        // must be HoroAppWidgetProvider.
        assertEquals(HoroAppWidgetProvider.class.getName(), provider.name);
        XmlResourceParser info = provider.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips the document start and anything before the root element, so the attribute reads
        // below apply to <appwidget-provider>.
        while (info.next() != XmlPullParser.START_TAG) {
            // up to <appwidget-provider>
        }
        // Read from the metadata, not hard-coded, so a wrong provider XML fails here;
        // initialLayout falls back to 0 when absent.
        int initialLayout = info.getAttributeResourceValue(ANDROID, "initialLayout", 0);
        String configure = info.getAttributeValue(ANDROID, "configure");

        // placed on the home screen, then configured: Leo, second decan
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // each update inflates the views anew, as a launcher applying them does
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        // The id returned here ties together the configuration intent, the saved choice and every
        // update below.
        int widgetId = shadowOf(widgets).createWidget(HoroAppWidgetProvider.class, initialLayout);
        Activity configuration = host.launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, configure))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // it starts on the app's current person
        assertTrue(host.texts().containsAll(List.of("Aries", "1st decan", "2nd decan", "3rd decan", "OK")));
        // the whole window shows, its OK button too
        View ok = configuration.findViewById(com.ixdalio.ellehoroscopelib.R.id.OKButton);
        // A zero height would mean the window cut the button off even though it is attached and
        // visible.
        assertTrue(ok.isShown() && ok.getHeight() > 0);
        ((Spinner) configuration.findViewById(com.ixdalio.ellehoroscopelib.R.id.spinnerChooseSign)).setSelection(4);
        ((RadioButton) configuration.findViewById(com.ixdalio.ellehoroscopelib.R.id.radio1)).performClick();
        // Pressing OK must finish with RESULT_OK and echo the widget id, as Android requires of a
        // configuration activity for the widget to be kept.
        host.tap("OK");
        assertTrue(configuration.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
        assertEquals(widgetId, shadowOf(configuration).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Spinner index 4 counts from Aries at 0 to Leo, and radio1 is the second decan, shown as
        // "2"; these are the views the configuration pushed itself.
        assertShowsLeoSecondDecan(widgets, widgetId);

        // the periodic update builds the widget anew from what the configuration saved
        update(app, widgetId);
        // A fresh provider instance rebuilds the views, so Leo and decan 2 must come from stored
        // data; the returned view is tapped next.
        View widget = assertShowsLeoSecondDecan(widgets, widgetId);

        // a tap opens the app, through its splash screen, on Leo, second decan
        widget.findViewById(R.id.image_widget).performClick();
        // After this run the splash screen must already have handed over to MyHoroscope, showing
        // the configured sign and decan.
        host.run(6000);
        assertEquals(MyHoroscope.class, host.current().getClass());
        assertEquals("Leo", ((TextView) host.current().findViewById(com.ixdalio.ellehoroscopelib.R.id.textViewSign)).getText().toString());
        assertEquals("2nd decan", ((TextView) host.current().findViewById(com.ixdalio.ellehoroscopelib.R.id.textViewDecan)).getText().toString());
    }

    @Test
    public void onlyAConfiguredWidgetIsUpdatedAndARemovedOneForgetsItsChoice() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        int widgetId = shadowOf(widgets).createWidget(HoroAppWidgetProvider.class, R.layout.appwidget_provider_layout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // left with Back: the launcher drops the placement, and updates send the widget nothing
        WidgetDialogActivity left = Robolectric.buildActivity(WidgetDialogActivity.class, configure).setup().get();
        // Leaving with Back must report RESULT_CANCELED, and the update below must then leave this
        // id alone.
        left.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
        View placed = shadowOf(widgets).getViewFor(widgetId);
        update(app, widgetId);
        // Views are recreated on every update, so any update sent to this id would replace the
        // view object; the same object proves none was sent.
        assertSame(placed, shadowOf(widgets).getViewFor(widgetId));

        // configured (second decan): updated; removed: the same id is left alone again
        WidgetDialogActivity configured = Robolectric.buildActivity(WidgetDialogActivity.class, configure).setup().get();
        ((RadioButton) configured.findViewById(com.ixdalio.ellehoroscopelib.R.id.radio1)).performClick();
        // The sign spinner is left at its default; only the decan is checked, as "2".
        configured.findViewById(com.ixdalio.ellehoroscopelib.R.id.OKButton).performClick();
        update(app, widgetId);
        View shown = shadowOf(widgets).getViewFor(widgetId);
        assertEquals("2", ((TextView) shown.findViewById(R.id.decan_widget)).getText().toString());
        // The deletion names the widget with the single-id extra, whereas updates pass the id
        // array.
        new HoroAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        update(app, widgetId);
        // Same-object check as above: after deletion the update again sends nothing to this id.
        assertSame(shown, shadowOf(widgets).getViewFor(widgetId));
    }

    /** The system's update broadcast for the widget. */
    private static void update(Application app, int widgetId) {
        // Calls onReceive directly instead of broadcasting, so the update runs at once, and a new
        // provider each time keeps no instance state.
        new HoroAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
    }

    /**
     * Bitmap.sameAs compares size, config and every pixel; the class's NATIVE graphics mode gives
     * real pixels to compare.
     */
    private static View assertShowsLeoSecondDecan(AppWidgetManager widgets, int widgetId) {
        View widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals("2", ((TextView) widget.findViewById(R.id.decan_widget)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.image_widget)).getDrawable()).getBitmap();
        Bitmap leo = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                com.ixdalio.ellehoroscopelib.R.drawable.leo_my_mini);
        assertTrue(shown.sameAs(leo));
        return widget;
    }
}
