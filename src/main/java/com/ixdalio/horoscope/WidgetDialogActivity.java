/*
 * Runs as the configuration screen shown when a horoscope widget is placed. onCreate reads the
 * widget id from the launching intent, reuses the library's change-sign dialog with the sex
 * selector hidden, and preselects the sign and decan from the last sticky person-change event. The
 * OK handler draws the widget right away and stores the sign, decan and image resource id under
 * per-widget keys. HoroAppWidgetProvider later reads those keys to redraw the widget and removes
 * them when it is deleted. The activity returns RESULT_OK with the widget id; any other exit
 * leaves the CANCELED result set at the start.
 */
package com.ixdalio.horoscope;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RemoteViews;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.events.EventPersonChanged;
import com.ixdalio.ellehoroscopelib.widget.ButtonSex;
import com.ixdalio.ellehoroscopelib.widget.RadioGroupDecan;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;

import org.greenrobot.eventbus.EventBus;

public class WidgetDialogActivity extends Activity {

	/**
	 * For widget 7 the keys are "my-sign-widget7", "my-res-7" and "my-decan-7"; the provider
	 * builds the same strings.
	 */
	public final static String PREFIX_PREFERENCES_SIGN = "my-sign-widget";
	public final static String PREFIX_PREFERENCES_IDRESOURCE = "my-res-";
	public final static String PREFIX_PREFERENCES_DECAN = "my-decan-";

	public final static String PREFIX_PREFERENCES_SEX="my-sex-widget";
	
	public final static String PREFIX_PREFERENCES = "my-wdg-";

	public final static String DEFAULT_WIDGET_DATA = "myhoroscope://horoscope/default/aries/1/0";

	private int mAppWidgetId;

	RadioGroupDecan radioGroupDecan;
	private SpinnerAstrologicalSign spinnerAstrologicalSign;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Without extras, mAppWidgetId stays at the field default 0, which equals
			// INVALID_APPWIDGET_ID.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
		setContentView(com.ixdalio.ellehoroscopelib.R.layout.change_sign_dialog);
		ViewUtil.applyWindowInsets(findViewById(com.ixdalio.ellehoroscopelib.R.id.root));

		((ButtonSex) findViewById(com.ixdalio.ellehoroscopelib.R.id.buttonSex)).setVisibility(View.GONE);
		radioGroupDecan = (RadioGroupDecan)findViewById(com.ixdalio.ellehoroscopelib.R.id.radioGroupDecan);

		this.spinnerAstrologicalSign = (SpinnerAstrologicalSign)findViewById(com.ixdalio.ellehoroscopelib.R.id.spinnerChooseSign);
		// Passing null for the sex makes the spinner show the sex-independent sign images,
		// matching the hidden sex button.
		this.spinnerAstrologicalSign.setImageForSex(null);

		// Init values if saved
		EventPersonChanged personChangedEvent = EventBus.getDefault().getStickyEvent(EventPersonChanged.class);
		// The sticky event keeps the person last set in the app, so the dialog opens on that sign
		// and decan. Without a complete event, the controls keep their own defaults.
		if ( personChangedEvent != null && personChangedEvent.person != null
				&& personChangedEvent.person.getSign() != null
				&& personChangedEvent.person.getDecan() != null) {
			this.spinnerAstrologicalSign.setSign(personChangedEvent.person.getSign(), false);
			this.radioGroupDecan.setDecan(personChangedEvent.person.getDecan());
		}

		Button ok = (Button) findViewById(com.ixdalio.ellehoroscopelib.R.id.OKButton);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Person.AstrologicalSign sign = spinnerAstrologicalSign.getSign();
				Person.AstrologicalDecan decan = radioGroupDecan.getDecan();

				AppWidgetManager widgetManger = AppWidgetManager.getInstance(v.getContext());

				RemoteViews views = new RemoteViews(getPackageName(), R.layout.appwidget_provider_layout);

				// The bitmap comes straight from the spinner, while the provider later decodes the
				// stored resource id; both should give the same image for a given sign.
				Bitmap bmp = spinnerAstrologicalSign.getImageForSignAndSex(sign,null);

				//See onUpdate() in HoroAppWidgetProvider.java
				views.setBitmap(R.id.image_widget, "setImageBitmap", bmp);

				// Shown one-based, just as in onUpdate: the first decan, ordinal 0, displays as
				// "1".
				views.setTextViewText(R.id.decan_widget, Integer.toString(decan.ordinal()+1));

				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				//flag determines if running activity is relaunched or another instance is sarted
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Same per-widget data URI as in the provider, so this widget's PendingIntent does
				// not replace another widget's extras.
				intent.setData(Uri.parse(Integer.toString(mAppWidgetId)));
				intent.putExtra("state_person_sign", sign.ordinal());
				intent.putExtra("state_person_decan", decan.ordinal());
				intent.putExtra("state_person_sex", Person.Sex.MALE.ordinal());

				PendingIntent openActivity = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					openActivity = PendingIntent.getActivity(WidgetDialogActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					openActivity = PendingIntent.getActivity(WidgetDialogActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}


				//store the preferences for updating the widget with the selected decan and sign
				SharedPreferences preferences = PreferencesUtil.getPreferences(WidgetDialogActivity.this);

				//using commit()
				SharedPreferences.Editor editor = preferences
						.edit()
						.putInt(PREFIX_PREFERENCES_DECAN+Integer.toString(mAppWidgetId), decan.ordinal()) //decan
						.putInt(PREFIX_PREFERENCES_IDRESOURCE+Integer.toString(mAppWidgetId),
								spinnerAstrologicalSign.getResourceIDForSignAndSex(sign, null))
						.putInt(PREFIX_PREFERENCES_SIGN+Integer.toString(mAppWidgetId),sign.ordinal());

				// The preferences are written before the widget is updated and the result
				// returned, so a later onUpdate for this id finds all three keys. The decan is
				// stored as the zero-based ordinal, because the provider adds one when it displays
				// it.
				if (!editor.commit()) {
					// The commit did not succeed, try with apply() which is async
					Log.e("IDMOBILE", "onClick: Editor not committed. Calling apply...");
					editor.apply();
				}


				views.setOnClickPendingIntent(R.id.image_widget, openActivity);

				widgetManger.updateAppWidget(mAppWidgetId,views);
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				// The host needs RESULT_OK together with the same widget id to keep the widget;
				// finish() then closes the dialog.
				setResult(RESULT_OK, resultValue);
				finish();
			}
		});

	}

}
