/*
 * Lets the user pick a birth date and a name, derives a zodiac sign index (0 to 11) and a decan (0
 * to 2) from the date, shows them with a matching image and date-range text, and returns them to
 * the caller. onCreate either starts a new entry or, when the intent carries a non-negative
 * "position", loads that entry from the JSON array stored under "picker_data" in the
 * "com.ixdalio.horoscope" preferences. Date changes run getSignOnDate and then updateSignImage,
 * which both read and write the shared mSign and mDecan fields. The validate image calls
 * saveToPreferences, which rewrites the stored array and the daily notification settings, and then
 * finishes with a result. A toggle, gated by the "dnpaid" flag that setupBilling keeps current,
 * opens a time dialog whose choice is kept in "dnenable", "dnHourOfDay" and "dnMinute".
 */
package com.ixdalio.horoscopelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class SignPicker extends Activity {

	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the notification time picker.
	 */
	public static final int TIME_DIALOG_ID = 25;

	/**
	 * Decan within the sign, 0 to 2; it indexes mDecanName and chooses which of the three
	 * date-text arrays is shown.
	 */
	private int mDecan;
	/**
	 * Sign index 0 to 11, in the order listed in getSignOnDate; it is stored and returned combined
	 * as mSign * 3 + mDecan, so sign 4 with decan 2 becomes 14, and 14 / 3 gives back 4.
	 */
	private int mSign;

	private int mYear;
	/**
	 * Month as the DatePicker reports it, starting at 0, and it is stored that way; getSignOnDate
	 * receives it plus one.
	 */
	private int mMonth;
	private int mDay;
	private String mName;

	private DatePicker mDatePicker;
	private ImageView mIvsign;

	private String[] mSigntxt;
	private String[] mDecanName;
	/**
	 * Per-sign texts for decans 0, 1 and 2; updateSignImage picks the array by mDecan and the
	 * element by mSign.
	 */
	private String[] mDec1txt;
	private String[] mDec2txt;
	private String[] mDec3txt;
	private EditText mEditTextName;

	private SharedPreferences prefs;

	private ToggleButton toggleButton;
	/**
	 * Set false each time the time dialog is built and set true only from its time-set callback,
	 * so the dismiss listener can tell a confirmed time from a cancel.
	 */
	private boolean isTimeSet = false;
	/**
	 * True when the edited entry's combined index matches the stored notification settings;
	 * saveToPreferences then clears those settings if the user turned notifications off.
	 */
	private boolean wereNotificationsActive = false;

	
	private TextView mtvSigne;
	private TextView mtvDec;
	private TextView mtvDate;
	/**
	 * Used by updateSignImage to post UI updates to the looper of the thread that created it in
	 * onCreate.
	 */
	private Handler mHandler;

	/**
	 * Index of the edited entry in the "picker_data" array, or -1 for a new entry that will be
	 * appended.
	 */
	private int position;

	/**
	 * Stays null when the notification is already paid for or on the Amazon and Samsung builds,
	 * because setupBilling creates it only otherwise; launchPurchaseFlow checks for null.
	 */
	private BillingService m_billingService;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();

		setTitle(R.string.your_sign);
		setContentView(R.layout.date_picker);
		prefs = getSharedPreferences("com.ixdalio.horoscope", MODE_PRIVATE);

		// Must run after setContentView, because it looks up the daily_remark view.
		setupBilling(prefs);

		// The index order of these arrays must match the sign numbering in getSignOnDate and the
		// date_select drawables in updateSignImage.
		mSigntxt = new String[12];
		mSigntxt[0] = getResources().getString(R.string.sign0);
		mSigntxt[1] = getResources().getString(R.string.sign1);
		mSigntxt[2] = getResources().getString(R.string.sign2);
		mSigntxt[3] = getResources().getString(R.string.sign3);
		mSigntxt[4] = getResources().getString(R.string.sign4);
		mSigntxt[5] = getResources().getString(R.string.sign5);
		mSigntxt[6] = getResources().getString(R.string.sign6);
		mSigntxt[7] = getResources().getString(R.string.sign7);
		mSigntxt[8] = getResources().getString(R.string.sign8);
		mSigntxt[9] = getResources().getString(R.string.sign9);
		mSigntxt[10] = getResources().getString(R.string.sign10);
		mSigntxt[11] = getResources().getString(R.string.sign11);
		mDecanName = new String[3];
		mDecanName[0] = getResources().getString(R.string.decan_1);
		mDecanName[1] = getResources().getString(R.string.decan_2);
		mDecanName[2] = getResources().getString(R.string.decan_3);
		mDec1txt = new String[12];
		mDec2txt = new String[12];
		mDec3txt = new String[12];
		mDec1txt[0] = getResources().getString(R.string.dec0_1);
		mDec1txt[1] = getResources().getString(R.string.dec1_1);
		mDec1txt[2] = getResources().getString(R.string.dec2_1);
		mDec1txt[3] = getResources().getString(R.string.dec3_1);
		mDec1txt[4] = getResources().getString(R.string.dec4_1);
		mDec1txt[5] = getResources().getString(R.string.dec5_1);
		mDec1txt[6] = getResources().getString(R.string.dec6_1);
		mDec1txt[7] = getResources().getString(R.string.dec7_1);
		mDec1txt[8] = getResources().getString(R.string.dec8_1);
		mDec1txt[9] = getResources().getString(R.string.dec9_1);
		mDec1txt[10] = getResources().getString(R.string.dec10_1);
		mDec1txt[11] = getResources().getString(R.string.dec11_1);
		mDec2txt[0] = getResources().getString(R.string.dec0_2);
		mDec2txt[1] = getResources().getString(R.string.dec1_2);
		mDec2txt[2] = getResources().getString(R.string.dec2_2);
		mDec2txt[3] = getResources().getString(R.string.dec3_2);
		mDec2txt[4] = getResources().getString(R.string.dec4_2);
		mDec2txt[5] = getResources().getString(R.string.dec5_2);
		mDec2txt[6] = getResources().getString(R.string.dec6_2);
		mDec2txt[7] = getResources().getString(R.string.dec7_2);
		mDec2txt[8] = getResources().getString(R.string.dec8_2);
		mDec2txt[9] = getResources().getString(R.string.dec9_2);
		mDec2txt[10] = getResources().getString(R.string.dec10_2);
		mDec2txt[11] = getResources().getString(R.string.dec11_2);
		mDec3txt[0] = getResources().getString(R.string.dec0_3);
		mDec3txt[1] = getResources().getString(R.string.dec1_3);
		mDec3txt[2] = getResources().getString(R.string.dec2_3);
		mDec3txt[3] = getResources().getString(R.string.dec3_3);
		mDec3txt[4] = getResources().getString(R.string.dec4_3);
		mDec3txt[5] = getResources().getString(R.string.dec5_3);
		mDec3txt[6] = getResources().getString(R.string.dec6_3);
		mDec3txt[7] = getResources().getString(R.string.dec7_3);
		mDec3txt[8] = getResources().getString(R.string.dec8_3);
		mDec3txt[9] = getResources().getString(R.string.dec9_3);
		mDec3txt[10] = getResources().getString(R.string.dec10_3);
		mDec3txt[11] = getResources().getString(R.string.dec11_3);

		mIvsign = (ImageView) findViewById(R.id.imageSign);
		mtvSigne = (TextView) findViewById(R.id.sp_signe);
		mtvDec = (TextView) findViewById(R.id.sp_decan);
		mtvDate = (TextView) findViewById(R.id.sp_date);
		mDatePicker = (DatePicker) findViewById(R.id.datePickerWidget);
		mEditTextName = (EditText) findViewById(R.id.editTextName);

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		// Tapping the background hides the soft keyboard opened for the name field.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextName.getWindowToken(), 0);
			}
		});
		
		// Defaults for a new entry, or when the stored entry cannot be read: 1 January 1950 (month
		// 0) and a 10:00 notification time.
		int prefYear = 1950;
		int prefMonth = 0;
		int prefDay = 1;
		int prefHour = 10;
		int prefMins = 0;
		position = getIntent().getIntExtra("position", -1);
		if (position >= 0) {

			// With nothing stored an empty array is used, so get(position) throws JSONException,
			// which is caught below and leaves the defaults in place.
			String pickerData_string = prefs.getString("picker_data", null);
			try {

				JSONArray picker_data;
				if (pickerData_string == null) {
					picker_data = new JSONArray();
				} else {
					picker_data = new JSONArray(pickerData_string);
				}

				// Each element is itself an array of year, 0-based month, day, name, decan and
				// combined index, re-parsed here from its string form.
				JSONArray item = new JSONArray(picker_data.get(position).toString());

				prefYear = item.getInt(0);
				prefMonth = item.getInt(1);
				prefDay = item.getInt(2);
				String name = item.getString(3);
				mDecan = item.getInt(4);
				// Recovers the sign from the combined index by integer division, e.g. 17 / 3 = 5.
				mSign = item.getInt(5) / 3;

				mEditTextName.setText(name);
				updateSignImage();

				DailyNotificationSettings notification = DailyNotificationManager.getInstance(this).getNotificationSettings();
				// Notifications count as active for this entry only if the saved settings target
				// the same combined index; only then is their time shown instead of 10:00.
				wereNotificationsActive =  notification != null && notification.decanIndex == item.getInt(5);
				if (wereNotificationsActive) {
					prefHour = notification.hour;
					prefMins = notification.minutes;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Setting the default times in the preferences.
		SharedPreferences.Editor editor = prefs.edit();
		// These keys are rewritten on every start, so the toggle, the time dialog and
		// saveToPreferences begin from this entry's state rather than from what an earlier session
		// left.
		editor.putBoolean("dnenable", wereNotificationsActive );
		editor.putInt("dnHourOfDay", prefHour);
		editor.putInt("dnMinute", prefMins);
		editor.commit();

		toggleButton = (ToggleButton)findViewById(R.id.toggleButton);
		// The daily_time text has its "#" replaced by the hour and the minutes, each passed
		// through Utils.leftPad and joined by a colon.
		toggleButton.setTextOn(getString(R.string.daily_time).replace("#", Utils.leftPad(prefHour)+":"+Utils.leftPad(prefMins)));
		toggleButton.setChecked(wereNotificationsActive);

		toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean on = ((ToggleButton) v).isChecked();

				// Turning on requires the "dnpaid" flag; without it the toggle is reset to off and
				// the purchase dialog opens instead.
				if (on) {
					if (BillingService.userPaidDailyNotification(prefs)) {
						SharedPreferences prefs = getSharedPreferences("com.ixdalio.horoscope", MODE_PRIVATE);
						int hour = prefs.getInt("dnHourOfDay", 10);
						int minutes = prefs.getInt("dnMinute", 0);

						// set text and open the time dialog.
						toggleButton.setTextOn(getString(R.string.daily_time).replace("#", Utils.leftPad(hour)+":"+Utils.leftPad(minutes)));
						// dnenable is committed as true just below; the time dialog's dismiss
						// listener sets it back to false if no time is chosen.
						showDialog(TIME_DIALOG_ID);
						}else{
							on = false;
							toggleButton.setChecked(false);
							showDailyNotificationPurchaseDialog();				

						}
				}
				// The final state, false when switched off or unpaid, is stored in every branch,
				// and saveToPreferences reads it when the user validates.
				prefs.edit().putBoolean("dnenable", on).commit();
			}
		});
		// Amazon and Samsung builds hide the notification toggle and its remark entirely.
		if (MyHoroscopeActivity.AMAZON_VERSION || MyHoroscopeActivity.SAMSUNG_VERSION) {
			toggleButton.setVisibility(View.GONE);
			findViewById(R.id.daily_remark).setVisibility(View.GONE);		
		}
		// The listener reads the values back from the picker rather than using its parameters, and
		// it passes the month 1-based to getSignOnDate.
		mDatePicker.init(prefYear, prefMonth, prefDay, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
				mYear = mDatePicker.getYear();
				mMonth = mDatePicker.getMonth();
				mDay = mDatePicker.getDayOfMonth();
				getSignOnDate(mYear, mMonth + 1, mDay);
				updateSignImage();
			}
		});
		mDatePicker.requestFocus();

		final ImageView ib = (ImageView) findViewById(R.id.sp_valid);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				mDatePicker.clearFocus();
				ib.requestFocus();

				// Recomputes from the picker here too, so the returned sign matches the shown date
				// even when no change event fired, as for the initial date of a new entry.
				mYear = mDatePicker.getYear();
				mMonth = mDatePicker.getMonth();
				mDay = mDatePicker.getDayOfMonth();
				getSignOnDate(mYear, mMonth + 1, mDay);
				// mName must be set before saveToPreferences, which stores it.
				mName = mEditTextName.getText().toString();
				saveToPreferences();

				final Intent intent = new Intent();
				// The caller gets the combined index under "sign", e.g. 14 for sign 4 with decan
				// 2, plus the decan alone and the name.
				intent.putExtra("sign", mSign * 3 + mDecan);
				intent.putExtra("decan", mDecan);
				intent.putExtra("name", mName);
				setResult(RESULT_OK, intent);

				finish();
			}
		});

		try {
			// The Hindi font is loaded only for the "hi_IN" locale; any failure, such as a missing
			// asset, is swallowed and the default typeface stays.
			String lang = prefs.getString("locale", "-");

			if (lang.equals("hi_IN")) {
				Typeface t = Typeface.createFromAsset(getAssets(), "DroidHindi.ttf");

				mtvSigne.setTypeface(t);
				mtvDec.setTypeface(t);
                mtvDate.setTypeface(t);

                TextView tv = (TextView) findViewById(R.id.textViewbd);
                tv.setTypeface(t);

    		}
		} catch (Exception e) {
			//Error loading font
		}
		// Shows the loaded or default sign and decan once at start.
		updateSignImage();
	}
	/**
	 * Shows the daily_remark purchase hint only when billing is offered and the notification is
	 * unpaid, and keeps "dnpaid" in step with billing events while the activity is open.
	 */
	private void setupBilling(final SharedPreferences preferences) {

		final View dailyRemarkView = findViewById(R.id.daily_remark);
		if (MyHoroscopeActivity.AMAZON_VERSION || MyHoroscopeActivity.SAMSUNG_VERSION) {
			dailyRemarkView.setVisibility(View.GONE);		
		} else {
			if (BillingService.userPaidDailyNotification(preferences)) {
				dailyRemarkView.setVisibility(View.GONE);
			} else {
				dailyRemarkView.setVisibility(View.VISIBLE);
				m_billingService = new BillingService(this);
				m_billingService.setBillingEventListener(new BillingService.OnBillingEventListener() {
					@Override
					public void OnQueryInventoryFinished(final boolean boughtOneMonthDN, final boolean boughtSubscriptionDN, final boolean boughtOneYear, final boolean boughtSubscription,final boolean successfullRequest) {
						// A failed inventory query leaves "dnpaid" untouched; a successful one
						// sets it from the two daily notification purchases only and ignores the
						// other flags.
						if (successfullRequest){					   
							if (boughtOneMonthDN || boughtSubscriptionDN) {
								preferences.edit().putBoolean("dnpaid", true).commit();
								dailyRemarkView.setVisibility(View.GONE);
							}else{
								preferences.edit().putBoolean("dnpaid", false).commit();
							}
						}
					}

					@Override
					public void OnPurchase(final String sku, final boolean success) {
						if (success) {
							if ("dailynotificationot".equals(sku) || "dailynotificationsub".equals(sku)) {
								preferences.edit().putBoolean("dnpaid", true).commit();
								dailyRemarkView.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void OnConsumeFinished(final String sku, final boolean success) {
						// Consuming the one-time item withdraws access: the flag is cleared and
						// the hint is shown again.
						if (success && "dailynotificationot".equals(sku)){
							preferences.edit().putBoolean("dnpaid", false).commit();
							dailyRemarkView.setVisibility(View.VISIBLE);
						}    			
					}

					@Override
					public void OnError(String message) {
					}
				});
			}
		}

	}
	/**
	 * Shows a dialog offering the daily notification purchase.
	 */
	public void showDailyNotificationPurchaseDialog() {
		// Each button starts a different purchase through launchPurchaseFlow, which does nothing
		// when no billing service was created.
		new AlertDialog.Builder(SignPicker.this)
		.setTitle(R.string.daily_notification_popup_title)
		.setMessage(R.string.daily_notification_popup_content)
		.setPositiveButton(R.string.one_month, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				launchPurchaseFlow("dailynotificationot");
			}

		})
		.setNegativeButton(R.string.subscribe, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				launchPurchaseFlow("dailynotificationsub");
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Maps "dailynotificationsub" to subscribeDailyNotification and "dailynotificationot" to
	 * buyDailyNotificationForOneYear, ignoring case; other ids and a null service do nothing.
	 */
	public void launchPurchaseFlow(String item_id){
		if (m_billingService!= null){
			if(item_id.equalsIgnoreCase("dailynotificationsub")){
				m_billingService.subscribeDailyNotification();
			}else if(item_id.equalsIgnoreCase("dailynotificationot")){
				m_billingService.buyDailyNotificationForOneYear();
			}	    	
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results that the billing service does not claim go on to the default handling.
		if (!m_billingService.handleActivityResult(requestCode, resultCode,intent)) {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	//Time Picker	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog tpd = null;
		if(id == TIME_DIALOG_ID){
			// Opens at the stored time, or at 10:00 when none is stored.
			int hour = prefs.getInt("dnHourOfDay", 10);
			int minutes = prefs.getInt("dnMinute", 0);
			isTimeSet = false;
			TimePickerDialog.OnTimeSetListener tsl = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute)
				{
					// The choice is stored, and the toggle is shown as on with the new time in its
					// label.
					prefs.edit().putInt("dnHourOfDay", hourOfDay).commit();
					prefs.edit().putInt("dnMinute", minute).commit();
					prefs.edit().putBoolean("dnenable", true).commit();
					isTimeSet  = true;
					toggleButton = (ToggleButton)findViewById(R.id.toggleButton);

					toggleButton.setTextOn(getResources().getString(R.string.daily_time).replace("#", Utils.leftPad(hourOfDay)+":"+Utils.leftPad(minute)));
					toggleButton.setChecked(true);
				}
			};
			tpd = new TimePickerDialog(this, tsl, hour, minutes,
					DateFormat.is24HourFormat(getApplicationContext()));

			tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// A dismissal without a confirmed time turns notifications off, both in the
					// toggle and in "dnenable".
					if(!isTimeSet){
						toggleButton.setChecked(false);
						prefs.edit().putBoolean("dnenable", false).commit();
					}
				}
			});
		}
		return tpd;
	}

	/**
	 * Runs through the handler, so the views are updated on its looper after the current work; any
	 * exception, such as an index outside the arrays, is swallowed and leaves the earlier text in
	 * place.
	 */
	private void updateSignImage() {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mtvSigne.setText(mSigntxt[mSign]);
					mtvDec.setText(mDecanName[mDecan]);

					// Each sign index has its own drawable; values outside 0 to 11 leave the image
					// unchanged.
					switch (mSign) {
					case 0:
						mIvsign.setImageResource( R.drawable.date_select_0);
						break;
					case 1:
						mIvsign.setImageResource( R.drawable.date_select_1);
						break;
					case 2:
						mIvsign.setImageResource( R.drawable.date_select_2);
						break;
					case 3:
						mIvsign.setImageResource( R.drawable.date_select_3);
						break;
					case 4:
						mIvsign.setImageResource( R.drawable.date_select_4);
						break;
					case 5:
						mIvsign.setImageResource( R.drawable.date_select_5);
						break;
					case 6:
						mIvsign.setImageResource( R.drawable.date_select_6);
						break;
					case 7:
						mIvsign.setImageResource( R.drawable.date_select_7);
						break;
					case 8:
						mIvsign.setImageResource( R.drawable.date_select_8);
						break;
					case 9:
						mIvsign.setImageResource( R.drawable.date_select_9);
						break;
					case 10:
						mIvsign.setImageResource( R.drawable.date_select_10);
						break;
					case 11:
						mIvsign.setImageResource( R.drawable.date_select_11);
						break;
					}

					// The decan picks the array and the sign picks the entry, e.g. sign 4 with
					// decan 2 shows mDec3txt[4].
					switch (mDecan) {
					case 0:
						mtvDate.setText(mDec1txt[mSign]);
						break;
					case 1:
						mtvDate.setText(mDec2txt[mSign]);
						break;
					case 2:
						mtvDate.setText(mDec3txt[mSign]);
						break;
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop(); 
		EasyTracker.getInstance(this).activityStop(this); 
	}

	/**
	 * Writes the chosen date and name under single keys, then updates the "picker_data" list and
	 * the daily notification settings; any exception is printed and ends the save at that point.
	 */
	private void saveToPreferences() {
		try {
			mYear = mDatePicker.getYear();
			mMonth = mDatePicker.getMonth();
			mDay = mDatePicker.getDayOfMonth();

			prefs.edit().putInt("picker_year", mYear).commit();
			prefs.edit().putInt("picker_month", mMonth).commit();
			prefs.edit().putInt("picker_day", mDay).commit();
			prefs.edit().putString("picker_name", mName).commit();

			// This string form is used only when appending a new entry; an edited entry is
			// replaced with the JSONArray built below.
			String[] pickerData = {	String.valueOf(mYear),
					String.valueOf(mMonth),
					String.valueOf(mDay),
					"\""+mName+"\"",
					String.valueOf(mDecan),
					String.valueOf(mSign * 3 + mDecan)};
			JSONArray pickerDataJsonArray = new JSONArray();
			pickerDataJsonArray.put(mYear);
			pickerDataJsonArray.put(mMonth);
			pickerDataJsonArray.put(mDay);
			pickerDataJsonArray.put(mName);
			pickerDataJsonArray.put(mDecan);
			pickerDataJsonArray.put(mSign * 3 + mDecan);

			String pickerData_string = prefs.getString("picker_data", null);

			JSONArray pickedOldData;
			if (pickerData_string == null) {
				pickedOldData = new JSONArray();
			} else {
				pickedOldData = new JSONArray(pickerData_string);
			}

			// For an edit, the list is copied with the element at position swapped for the new
			// entry; if position is not below the list length, no element is replaced, and an
			// empty result stores null under the key.
			if (position >= 0) {
				JSONArray pickedNewData = new JSONArray();
				for (int i = 0; i < pickedOldData.length(); i++) {
					try {
						pickedNewData.put(i == position ? pickerDataJsonArray : pickedOldData.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (pickedNewData.length() > 0) {
					prefs.edit().putString("picker_data", pickedNewData.toString()).commit();
				} else {
					prefs.edit().putString("picker_data", null).commit();
				}

			} else {
				// New entries go at the end, so their index is the list length before this call.
				pickedOldData.put(Arrays.asList(pickerData));
				prefs.edit().putString("picker_data", pickedOldData.toString()).commit();
			}
			
			// With notifications on, the settings are rebuilt for this entry's combined index and
			// the stored time; if they were on for this entry and are now off, the settings are
			// cleared.
			boolean areNotificationsActive = prefs.getBoolean("dnenable", false);
			if (areNotificationsActive) {
				int hour = prefs.getInt("dnHourOfDay", 10);
				int minutes = prefs.getInt("dnMinute", 0);
            	
            	DailyNotificationSettings notification = new DailyNotificationSettings(hour, minutes, mSign * 3 + mDecan);
            	DailyNotificationManager.getInstance(this).setNotificationSettings(notification);
            
			} else if (wereNotificationsActive) {
            	DailyNotificationManager.getInstance(this).setNotificationSettings(null);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calculate the zodiac sign and the decan from a date.
	 * 
	 * @param year
	 * @param month
	 *            number from 1.
	 * @param date
	 */
	private void getSignOnDate(final int year, final int month, final int date) {

		/* Signs list */
		/* 0 Aries */
		/* 1 Taurus */
		/* 2 Gemini */
		/* 3 Cancer */
		/* 4 Leo */
		/* 5 Virgo */
		/* 6 Libra */
		/* 7 Scorpio */
		/* 8 Sagittarius */
		/* 9 Capricorn */
		/* 10 Aquarius */
		/* 11 Pisces */

		int value = 0;
		// A date matching no range keeps sign 0 and decan 0. The checks are independent ifs rather
		// than else-ifs, so a date matching two of them would take the later one.
		int dec = 0;

		if (month == 3 && date >= 21 && month == 3 && date <= 31) {
			value = 0;
			dec = 0;
		}
		if (month == 4 && date >= 1 && month == 4 && date <= 10) {
			value = 0;
			dec = 1;
		}
		if (month == 4 && date >= 11 && month == 4 && date <= 20) {
			value = 0;
			dec = 2;
		}
		if (month == 4 && date >= 21 && month == 4 && date <= 30) {
			value = 1;
			dec = 0;
		}
		if (month == 5 && date >= 1 && month == 5 && date <= 10) {
			value = 1;
			dec = 1;
		}
		if (month == 5 && date >= 11 && month == 5 && date <= 20) {
			value = 1;
			dec = 2;
		}
		if (month == 5 && date >= 21 && month == 5 && date <= 31) {
			value = 2;
			dec = 0;
		}
		if (month == 6 && date >= 1 && month == 6 && date <= 11) {
			value = 2;
			dec = 1;
		}
		if (month == 6 && date >= 12 && month == 6 && date <= 21) {
			value = 2;
			dec = 2;
		}
		// && binds tighter than ||, so this reads as (June and day 22 or later) or (July and day 2
		// or earlier); 2 July gives sign 3, decan 0.
		if (month == 6 && date >= 22 || month == 7 && date <= 2) {
			value = 3;
			dec = 0;
		}
		if (month == 7 && date >= 3 && month == 7 && date <= 12) {
			value = 3;
			dec = 1;
		}
		if (month == 7 && date >= 13 && month == 7 && date <= 22) {
			value = 3;
			dec = 2;
		}
		if (month == 7 && date >= 23 || month == 8 && date <= 2) {
			value = 4;
			dec = 0;
		}
		if (month == 8 && date >= 3 && month == 8 && date <= 13) {
			value = 4;
			dec = 1;
		}
		// For example, 15 August arrives as month 8 (picker month 7 plus one) and lands here: sign
		// 4, decan 2, combined index 14.
		if (month == 8 && date >= 14 && month == 8 && date <= 23) {
			value = 4;
			dec = 2;
		}
		if (month == 8 && date >= 24 || month == 9 && date <= 3) {
			value = 5;
			dec = 0;
		}
		if (month == 9 && date >= 4 && month == 9 && date <= 13) {
			value = 5;
			dec = 1;
		}
		if (month == 9 && date >= 14 && month == 9 && date <= 23) {
			value = 5;
			dec = 2;
		}
		if (month == 9 && date >= 24 || month == 10 && date <= 3) {
			value = 6;
			dec = 0;
		}
		if (month == 10 && date >= 4 && month == 10 && date <= 13) {
			value = 6;
			dec = 1;
		}
		if (month == 10 && date >= 14 && month == 10 && date <= 23) {
			value = 6;
			dec = 2;
		}
		if (month == 10 && date >= 24 || month == 11 && date <= 2) {
			value = 7;
			dec = 0;
		}
		if (month == 11 && date >= 3 && month == 11 && date <= 12) {
			value = 7;
			dec = 1;
		}
		if (month == 11 && date >= 13 && month == 11 && date <= 22) {
			value = 7;
			dec = 2;
		}
		if (month == 11 && date >= 23 || month == 12 && date <= 1) {
			value = 8;
			dec = 0;
		}
		if (month == 12 && date >= 2 && month == 12 && date <= 11) {
			value = 8;
			dec = 1;
		}
		if (month == 12 && date >= 12 && month == 12 && date <= 21) {
			value = 8;
			dec = 2;
		}
		if (month == 12 && date >= 22 && month == 12 && date <= 31) {
			value = 9;
			dec = 0;
		}
		if (month == 1 && date >= 1 && month == 1 && date <= 10) {
			value = 9;
			dec = 1;
		}
		if (month == 1 && date >= 11 && month == 1 && date <= 20) {
			value = 9;
			dec = 2;
		}
		if (month == 1 && date >= 21 && month == 1 && date <= 30) {
			value = 10;
			dec = 0;
		}
		if (month == 1 && date >= 31 || month == 2 && date <= 9) {
			value = 10;
			dec = 1;
		}
		if (month == 2 && date >= 10 && month == 2 && date <= 19) {
			value = 10;
			dec = 2;
		}
		// Covers 20 February onward and also 1 March, so 1 March yields sign 11, decan 0, while 2
		// March falls to the next check.
		if (month == 2 && date >= 20 || month == 3 && date <= 1) {
			value = 11;
			dec = 0;
		}

		if (month == 3 && date >= 2 && month == 3 && date <= 10) {
			value = 11;
			dec = 1;
		}
		if (month == 3 && date >= 11 && month == 3 && date <= 20) {
			value = 11;
			dec = 2;
		}

		// The results go only to the fields; callers then run updateSignImage or read mSign and
		// mDecan.
		mDecan = dec;
		mSign = value;

	}

}
