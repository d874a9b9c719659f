/*
 * Runs the main horoscope screen, built as an abstract side-menu activity. onStart checks the
 * network and asks DataLoader to fetch the day's data, and DataLoader calls back into
 * notifyLoaded. That callback builds the screen once through initGUI and then calls repaint. A
 * 36-item gallery covers 12 signs with 3 decans each: position p maps to sign p / 3 and decan p %
 * 3, and that position drives all the text and images shown. Swipes, touches and a polling thread
 * keep the gallery position and the text in step. SharedPreferences holds purchase flags, the
 * chosen locale, the last position and counters for the help and rating prompts; billing, ads,
 * popups and language restarts all read or write these flags.
 */
package com.ixdalio.horoscopelib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.SideMenuActivity;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.horoscopelib.menu.LeftMenuAdapter;
import com.ixdalio.horoscopelib.menu.MenuListItem;
import com.ixdalio.horoscopelib.menu.RightMenuAdapter;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Concrete subclasses must supply getLocalizedMenuItems. The deprecated APIs used here include
 * Gallery and the ConnectivityManager background-data setting.
 */
@SuppressWarnings("deprecation")
public abstract class MyHoroscopeActivity extends SideMenuActivity implements
		DataLoader.IdataLoaded {

	/**
	 * Static store and key settings, shared by every instance. The store flags choose the store
	 * code (0 default, 1 AMAZON_VERSION, 2 SAMSUNG_VERSION) used in onCreate, rate and showApp,
	 * and they also choose the share text.
	 */
	protected static volatile String INAPP_BILLING_KEY = null;
	protected static volatile String FLURRYKEY = "";
	protected static volatile String APP_API_ID = "";
	protected static boolean AMAZON_VERSION = false;
	protected static boolean SAMSUNG_VERSION = false;
	protected static boolean SHOW_RATING = true;
	protected static boolean SHOW_MORE_APPS = true;
	/**
	 * mDefLocale is the device locale string captured in onCreate. It is the fallback when an
	 * app-chosen locale cannot be applied.
	 */
	private static String mDefLocale;
	private static String mLocale;
	/**
	 * Static, so it survives across instances. onPause sets it and onStart clears it, so a plain
	 * resume skips the network reload in onStart.
	 */
	private static boolean mPause;
	public static final boolean DEBUG = false;
	/**
	 * The arrays without the suffix hold strings in the active locale: 12 per decan table, 12 sign
	 * names and 3 decan names. The _def arrays hold the same strings loaded before any locale
	 * switch and take their place if reloading fails.
	 */
	private String[] mDec1txt;
	private String[] mDec2txt;
	private String[] mDec3txt;
	private String[] mDecanName;
	private Bitmap[] mIsigns;
	private String[] mSigntxt;
	private String[] mDec1txt_def;
	private String[] mDec2txt_def;
	private String[] mDec3txt_def;
	private String[] mDecanName_def;
	private String[] mSigntxt_def;
	private GestureDetector mGestureDetector;
	private Gallery mGallery;
	private TextView mTviewTitle;
	private ImageView mIviewSign;
	private TextView mTviewSign;
	private TextView mTviewDecan;
	private TextView mTviewDecanDesc;
	private TextView mTviewSignDesc;
	private SharedPreferences mPrefs;
	private String mName;
	/**
	 * mPosItem is the gallery position, 0 to 35. mDecan is recomputed from it as mPosItem % 3 in
	 * repaint and slide.
	 */
	private int mPosItem = 0;
	private int mDecan = 0;
	/**
	 * Fling thresholds. The horizontal speed must exceed 200 px/s and be more than 1.5 times the
	 * vertical speed to count as a sign change.
	 */
	public static final int MIN_VELOCITY_X = 200;
	public static final double VELOCITY_RATIO = 1.5;
	/**
	 * Polling thread started in initGUI. Setting this field to null is how onDestroy and onStop
	 * stop its loop.
	 */
	volatile Thread mThread;
	private Toast mToast;
	private Handler mHandler;
	/**
	 * Time of the last touch or selection. The poller waits until 500 ms have passed since this
	 * time before repainting, so text does not update in the middle of a scroll.
	 */
	private long mScrollTime;
	/**
	 * True while a drag is in progress. repaint then leaves the title and horoscope text alone;
	 * the poller clears the flag once scrolling settles.
	 */
	private boolean mBusyScroll;
	/**
	 * mInit becomes true once initGUI has run. mFirstAnim becomes true when the first slide-in
	 * animation ends, and until then gallery selection changes are ignored.
	 */
	private boolean mInit;
	private boolean mFirstAnim;
	private boolean mRestorFont;
	/**
	 * Alpha given to gallery images that are not selected. The selected image gets 255.
	 */
	private static final int DEF_ALPHA = 150;
	public static final Gallery.LayoutParams mGallLayout = new Gallery.LayoutParams(
			Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
	private Typeface mTypeface;
	/**
	 * Options-menu ids. onOptionsItemSelected maps them to share (request 1), the sign picker
	 * (request 2) and the language list (request 5).
	 */
	private static final int MENU_SHARE = Menu.FIRST;
	private static final int MENU_LANG = Menu.FIRST + 1;
	private static final int MENU_DATE_PICK = Menu.FIRST + 2;
	private static final int MENU_HELP = Menu.FIRST + 3;
	private InterstitialAd interstitial;

	/**
	 * Position last painted by the poller. A touch resets it to -1 so the current position is
	 * painted again even if it has not changed.
	 */
	private long mLastIdSelected = -1;
	private PopupManager popupManager;
	private BillingService m_billingService;
	/**
	 * Set in onCreate when neither the help nor the rating dialog is expected. setupPopupManager
	 * reads it once to choose between notifyStart and load.
	 */
	private boolean notifyStart;

	public MyHoroscopeActivity() {
		super();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The prefs file is named after the package. It holds "locale", "paid", "dnpaid",
		// "billingSupported", "rating", "nfirsthelp", "ndecan", "nsign" and "nName".
		super.onCreate(savedInstanceState);
		mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		// Store code: 0 default, 1 when AMAZON_VERSION is set, 2 when SAMSUNG_VERSION is set.
		// AMAZON_VERSION wins if both are set.
		int store = 0;
		if (AMAZON_VERSION) {
			store = 1;
		} else if (SAMSUNG_VERSION) {
			store = 2;
		}
		Analytics.setAppStore(store);
		Analytics.setGoogleAnalyticsTrackingID(getString(R.string.ga_tracking_id));

		// With AMAZON_VERSION set, no billing service is created. launchPurchaseFlow,
		// onActivityResult and onDestroy all check for null because of this.
		if (!AMAZON_VERSION) {
			// Initialize the BillingService.
			m_billingService = new BillingService(this);
			m_billingService.setBillingEventListener(
					new BillingService.OnBillingEventListener() {
						@Override
						public void OnQueryInventoryFinished(
								boolean boughtOneMonthDN,
								boolean boughtSubscriptionDN,
								boolean boughtOneYear, boolean boughtSubscription,
								boolean successfullRequest) {
							// Purchase flags are rewritten only after a successful inventory
							// query. A failed query leaves the stored "paid" and "dnpaid" values
							// as they were.
							if (successfullRequest) {
								// if we managed to query Google Play
								// successfully, signal success.
								mPrefs.edit().putBoolean("billingSupported", true).commit();
								// The user already paid.
								if (boughtOneYear || boughtSubscription) {
									mPrefs.edit()
											.putBoolean("paid", true).commit();
									removeADS();
								} else {
									mPrefs.edit().putBoolean("paid", false)
											.commit();
								}
								// Either daily-notification purchase also calls removeADS, just as
								// the ad-free purchases do.
								if (boughtOneMonthDN || boughtSubscriptionDN) {
									mPrefs.edit()
											.putBoolean("dnpaid", true).commit();
									removeADS();
								} else {
									mPrefs.edit().putBoolean("dnpaid", false)
											.commit();
								}
							}
						}

						@Override
						public void OnPurchase(String item_id, boolean success) {
							// A successful ad-free purchase marks the user paid and removes ads at
							// once. A daily-notification purchase only sets "dnpaid".
							if (success) {
								if ((item_id == "otadsfree" || item_id == "subadsfree")) {
									mPrefs.edit().putBoolean("paid", true)
											.commit();
									removeADS();
								}
								if ((item_id == "dailynotificationot" || item_id == "dailynotificationsub")) {
									mPrefs.edit().putBoolean("dnpaid", true)
											.commit();
								}
							}
						}

						@Override
						public void OnConsumeFinished(String item_id,
								boolean success) {
							// After a one-time item is consumed, its flag is cleared again.
							if (success
									&& item_id == "otadsfree")
								mPrefs.edit().putBoolean("paid", false)
										.commit();
							if (success
									&& item_id == "dailynotificationot")
								mPrefs.edit().putBoolean("dnpaid", false)
										.commit();
						}

						@Override
						public void OnError(String functionName) {
							// Any billing error marks billing as unsupported. billingSuported
							// reports this stored flag.
							mPrefs.edit().putBoolean("billingSupported", false)
									.commit();
						}
					});
		}

		// Requests a 32-bit window format. If the call throws, the default format stays in place.
		try {
			getWindow().setFormat(PixelFormat.RGBA_8888);
		} catch (Exception e) {
		}

		// A stored locale of "-" means none was chosen, and the device locale is used.
		String locale = mPrefs.getString("locale", "-");
		mDecanName_def = new String[3];
		mDec1txt_def = new String[12];
		mDec2txt_def = new String[12];
		mDec3txt_def = new String[12];
		mSigntxt_def = new String[12];
		// Must run before setLocaleResources, so the fallback arrays hold strings from the
		// device's own configuration.
		loadTextResourceDefault();

		mDefLocale = getResources().getConfiguration().locale.toString();

		if (locale.equals("-"))
			mLocale = mDefLocale;
		else
			mLocale = locale;
		// Switches Locale.getDefault and the base context configuration. Strings read after this,
		// as in reloadTextResource, come from the chosen locale.
		setLocaleResources(mLocale);

		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		mHandler = new Handler();

		mPause = false;

		// recover old state
		int dec = mPrefs.getInt("ndecan", -1);
		int sig = mPrefs.getInt("nsign", -1);
		if (dec != -1)
			mDecan = dec;
		if (sig != -1)
			mPosItem = sig;

		mDec1txt = new String[12];
		mDec2txt = new String[12];
		mDec3txt = new String[12];
		mDecanName = new String[3];
		mName = new String();
		mSigntxt = new String[12];

		// One sign image is decoded per sign. The array is indexed by sign (mPosItem / 3) in
		// repaint.
		BitmapFactory.Options options = new BitmapFactory.Options();

		mIsigns = new Bitmap[12];

		mIsigns[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign0, options);
		mIsigns[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign1, options);
		mIsigns[2] = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign2, options);
		mIsigns[3] = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign3, options);
		mIsigns[4] = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign4, options);
		mIsigns[5] = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign5, options);
		mIsigns[6] = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign6, options);
		mIsigns[7] = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign7, options);
		mIsigns[8] = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign8, options);
		mIsigns[9] = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign9, options);
		mIsigns[10] = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign10, options);
		mIsigns[11] = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign11, options);

		reloadTextResource();

		// Shows the loading layout until notifyLoaded calls initGUI and swaps in main_none.
		setContentView(R.layout.main_loading);

		// Predicts whether a help or rating dialog will follow the first animation. It repeats the
		// rating condition used in repaint, but without incrementing the counter.
		if (popupManager == null) {
			boolean firstHelp = mPrefs.getBoolean("nfirsthelp", false);
			boolean showHelp = false;
			boolean showRate = false;
			// first time showing dialog then ads otherwise rating then ads
			if (!firstHelp) {
				showHelp = true;
			} else {
				if (SHOW_RATING && DataLoader.getInstance().getMustRate()) {
					int rate = mPrefs.getInt("rating", 1);
					if (rate == 3) {
						if (!AMAZON_VERSION) {
							showRate = true;
						}
					}
				}
			}
			notifyStart = !(showHelp || showRate);
		}

		// cancel the pending update alarm
		OnUpdate.cancelAlarm(this);
	}

	/**
	 * Ids match case-insensitively. Unknown ids, or a missing billing service, do nothing.
	 */
	public void launchPurchaseFlow(String item_id) {
		if (m_billingService != null) {
			if (item_id.equalsIgnoreCase("subadsfree")) {
				m_billingService.subscribe();
			} else if (item_id
					.equalsIgnoreCase("otadsfree")) {
				m_billingService.buyApplicationForOneYear();
			} else if (item_id
					.equalsIgnoreCase("dailynotificationsub")) {
				m_billingService.subscribeDailyNotification();
			} else if (item_id
					.equalsIgnoreCase("dailynotificationot")) {
				m_billingService.buyDailyNotificationForOneYear();
			}
		}
	}

	/**
	 * true moves right, false moves left, one step at a time within 0..35. At the ends nothing
	 * happens: 35 does not move right and 0 does not move left. Example: position 17 (sign 5,
	 * decan 2) moving right gives 18, which is sign 6, decan 0. A D-pad key event is then passed
	 * to the gallery so it animates.
	 */
	private void slide(boolean orientation) {
		if (orientation) {
			if (mPosItem + 1 != 36) {
				mPosItem++;
				mDecan = mPosItem % 3;
				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		} else if (mPosItem - 1 != -1) {
			mPosItem--;
			mDecan = mPosItem % 3;
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}
	}

	public boolean isAmazonVersion() {
		return AMAZON_VERSION;
	}

	public boolean isSamsungVersion() {
		return SAMSUNG_VERSION;
	}

	/**
	 * Fills the fallback arrays. An exception is swallowed, so entries after the failing one stay
	 * null.
	 */
	private void loadTextResourceDefault() {
		try {
			mDecanName_def[0] = getResources().getString(R.string.decan_1);
			mDecanName_def[1] = getResources().getString(R.string.decan_2);
			mDecanName_def[2] = getResources().getString(R.string.decan_3);
			// sign
			mSigntxt_def[0] = getResources().getString(R.string.sign0);
			mSigntxt_def[1] = getResources().getString(R.string.sign1);
			mSigntxt_def[2] = getResources().getString(R.string.sign2);
			mSigntxt_def[3] = getResources().getString(R.string.sign3);
			mSigntxt_def[4] = getResources().getString(R.string.sign4);
			mSigntxt_def[5] = getResources().getString(R.string.sign5);
			mSigntxt_def[6] = getResources().getString(R.string.sign6);
			mSigntxt_def[7] = getResources().getString(R.string.sign7);
			mSigntxt_def[8] = getResources().getString(R.string.sign8);
			mSigntxt_def[9] = getResources().getString(R.string.sign9);
			mSigntxt_def[10] = getResources().getString(R.string.sign10);
			mSigntxt_def[11] = getResources().getString(R.string.sign11);
			// decan1
			mDec1txt_def[0] = getResources().getString(R.string.dec0_1);
			mDec1txt_def[1] = getResources().getString(R.string.dec1_1);
			mDec1txt_def[2] = getResources().getString(R.string.dec2_1);
			mDec1txt_def[3] = getResources().getString(R.string.dec3_1);
			mDec1txt_def[4] = getResources().getString(R.string.dec4_1);
			mDec1txt_def[5] = getResources().getString(R.string.dec5_1);
			mDec1txt_def[6] = getResources().getString(R.string.dec6_1);
			mDec1txt_def[7] = getResources().getString(R.string.dec7_1);
			mDec1txt_def[8] = getResources().getString(R.string.dec8_1);
			mDec1txt_def[9] = getResources().getString(R.string.dec9_1);
			mDec1txt_def[10] = getResources().getString(R.string.dec10_1);
			mDec1txt_def[11] = getResources().getString(R.string.dec11_1);
			// decan2
			mDec2txt_def[0] = getResources().getString(R.string.dec0_2);
			mDec2txt_def[1] = getResources().getString(R.string.dec1_2);
			mDec2txt_def[2] = getResources().getString(R.string.dec2_2);
			mDec2txt_def[3] = getResources().getString(R.string.dec3_2);
			mDec2txt_def[4] = getResources().getString(R.string.dec4_2);
			mDec2txt_def[5] = getResources().getString(R.string.dec5_2);
			mDec2txt_def[6] = getResources().getString(R.string.dec6_2);
			mDec2txt_def[7] = getResources().getString(R.string.dec7_2);
			mDec2txt_def[8] = getResources().getString(R.string.dec8_2);
			mDec2txt_def[9] = getResources().getString(R.string.dec9_2);
			mDec2txt_def[10] = getResources().getString(R.string.dec10_2);
			mDec2txt_def[11] = getResources().getString(R.string.dec11_2);
			// decan3
			mDec3txt_def[0] = getResources().getString(R.string.dec0_3);
			mDec3txt_def[1] = getResources().getString(R.string.dec1_3);
			mDec3txt_def[2] = getResources().getString(R.string.dec2_3);
			mDec3txt_def[3] = getResources().getString(R.string.dec3_3);
			mDec3txt_def[4] = getResources().getString(R.string.dec4_3);
			mDec3txt_def[5] = getResources().getString(R.string.dec5_3);
			mDec3txt_def[6] = getResources().getString(R.string.dec6_3);
			mDec3txt_def[7] = getResources().getString(R.string.dec7_3);
			mDec3txt_def[8] = getResources().getString(R.string.dec8_3);
			mDec3txt_def[9] = getResources().getString(R.string.dec9_3);
			mDec3txt_def[10] = getResources().getString(R.string.dec10_3);
			mDec3txt_def[11] = getResources().getString(R.string.dec11_3);
		} catch (Exception e) {
		}
	}

	/**
	 * Reloads every display string in the current locale. If any lookup throws, all five arrays
	 * are replaced by the fallback arrays, so no mix of locales is left behind.
	 */
	private void reloadTextResource() {
		try {
			mDecanName[0] = getResources().getString(R.string.decan_1);
			mDecanName[1] = getResources().getString(R.string.decan_2);
			mDecanName[2] = getResources().getString(R.string.decan_3);
			// sign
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
			// decan1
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
			// decan2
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
			// decan3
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

		} catch (Exception e) {
			// The arrays are shared by reference from here on, not copied.
			mDecanName = mDecanName_def;
			mSigntxt = mSigntxt_def;
			mDec1txt = mDec1txt_def;
			mDec2txt = mDec2txt_def;
			mDec3txt = mDec3txt_def;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the thread ends the poller's loop at its next check, within about 50 ms.
		mThread = null;
		if (popupManager != null) {
			popupManager.abort();
			popupManager = null;
		}
		if (m_billingService != null) {
			try {
				m_billingService.dispose();
			} catch (Exception e) {
				Log.e(MyHoroscopeActivity.class.getSimpleName(), "onDestroy: exception disposing billing service", e);
			}
		}
	}

	/**
	 * Applies the given locale string. If that fails, it retries with the device locale.
	 * mLocaleConf records the locale applied, which onConfigurationChanged re-applies later.
	 */
	private void setLocaleResources(String locale) {
		try {
			mLocaleConf = toLocale(locale);
			Locale.setDefault(mLocaleConf);
			Configuration config = getBaseContext().getResources()
					.getConfiguration();
			config.locale = mLocaleConf;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e) {
			Log.e(MyHoroscopeActivity.class.getSimpleName(), "setLocaleResources: exception updating configuration with locale " + locale + " using default locale " + mDefLocale, e);
			// in case of error take back regional locale
			try {
				mLocaleConf = toLocale(mDefLocale);
				Locale.setDefault(mLocaleConf);
				Configuration config = getBaseContext().getResources()
						.getConfiguration();
				config.locale = mLocaleConf;
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
			} catch (Exception e2) {
				Log.e(MyHoroscopeActivity.class.getSimpleName(), "setLocaleResources: exception updating configuration with default locale " + mDefLocale, e2);
			}
		}
	}

	/**
	 * Splits on "_" into at most three parts. Examples: "pt_BR" gives language pt and country BR;
	 * "de" gives language de only; "a_b_c" keeps just "a" and "b".
	 */
	private static Locale toLocale(String locale) {
		String[] parts = locale.split("_", 3);
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(locale);
	}

	/** Used to configure the menu **/
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens, so titles resolve in the locale currently in
		// use.
		menu.clear();
		menu.add(0, MENU_SHARE, 0, R.string.send).setIcon(R.drawable.menu_share);
		menu.add(0, MENU_DATE_PICK, 0,
				getString(R.string.your_sign) + "?").setIcon(R.drawable.menu_sign);
		menu.add(0, MENU_LANG, 0, R.string.lang).setIcon(R.drawable.menu_lang);
		menu.add(0, MENU_HELP, 0, R.string.help).setIcon(R.drawable.menu_help);
		return true;
	}

	/**
	 * Reads the currently displayed sign, decan and horoscope text, so the screen must already
	 * have been built by initGUI. Example title: "(Sign - Decan)". The text is that title, " : ",
	 * then the horoscope and the store links. Launcher runs under request code 1, and
	 * onActivityResult ignores that code.
	 */
	public void share() {
		Intent ilaucher = new Intent(getApplicationContext(), Launcher.class);
		CharSequence title = "(" + mTviewSignDesc.getText() + " - "
				+ mTviewDecan.getText() + ")";
		final String GP_URL = "https://play.google.com/store/apps/details?id=com.ixdalio.horoscope";
		final String AS_URL = "https://itunes.apple.com/app/idAPPSTORE_APP_ID_PLACEHOLDER?mt=8&uo=4";
		final String WP_URL = "http://windowsphone.com/s?appid=WINDOWS_PHONE_APP_ID_PLACEHOLDER";
		ilaucher.putExtra("title", title);
		if (AMAZON_VERSION) {
			ilaucher.putExtra("text", title + " : " + mTviewSign.getText()
					+ " *** Amazon Store: http://www.amazon.com/Sample-Vendor-Star-Reader/dp/AMAZON_APP_ID_PLACEHOLDER/");
		} else if (SAMSUNG_VERSION) {
			ilaucher.putExtra("text", title + " : " + mTviewSign.getText()
					+ " *** Google Play: " + GP_URL + " *** AppStore " + AS_URL + " *** Windows Phone Store " + WP_URL);
		} else {
			ilaucher.putExtra("text", title + " : " + mTviewSign.getText()
					+ " *** Google Play: " + GP_URL + " *** AppStore " + AS_URL + " *** Windows Phone Store " + WP_URL);
		}
		startActivityForResult(ilaucher, 1);
	}

	/** Handle menu item select **/

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
		case MENU_SHARE:
			/* Share your horoscope */
			try {
				share();
			} catch (Exception e) {
			}
			break;
		case MENU_HELP:
			showHelpDial();
			break;
		case MENU_LANG:
			startActivityForResult(new Intent(getBaseContext(), ListLang.class),
					5);
			break;
		case MENU_DATE_PICK:
			startActivityForResult(new Intent(getBaseContext(),
					SignPicker.class), 2);
			break;
		default:
			processed = false;
			break;
		}

		return processed;
	}

	/**
	 * The positive button buys the one-time daily notification item and the negative button buys
	 * the subscription.
	 */
	public void showDailyNotificationPurchaseDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.daily_notification_popup_title)
				.setMessage(R.string.daily_notification_popup_content)
				.setPositiveButton(R.string.one_month,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								launchPurchaseFlow("dailynotificationot");
							}

						})
				.setNegativeButton(R.string.subscribe,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								launchPurchaseFlow("dailynotificationsub");
							}

						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Sets "rating" to 9, above the threshold of 3, so the rating prompt never returns. It then
	 * opens this package's store page for the current store code and logs the origin.
	 */
	public void rate(String origin) {
		int store = 0;
		if (AMAZON_VERSION) {
			store = 1;
		} else if (SAMSUNG_VERSION) {
			store = 2;
		}

		mPrefs.edit().putInt("rating", 9).commit();

		Intent i = AppUtil.getAppIntent(store, getPackageName());
		getSlideHolder().close();
		startActivity(i);

		Analytics.getInstance(this).onEvent("rate", origin);
	}

	/**
	 * The dialog is posted to the handler, so it is built on the main thread. "Later" sets the
	 * counter back to 1 so the count starts over. "Cancel" sets it to 9, which stops further
	 * prompts.
	 */
	private void showRateDial() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog ad = new AlertDialog.Builder(MyHoroscopeActivity.this)
				.setTitle(R.string.rating_title).setIcon(R.drawable.icon)
						.setMessage(R.string.rating_text)
						.setPositiveButton(R.string.rating_accept,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											rate("dialog");
										} catch (Exception e) {

										}
									}
								})
						.setNeutralButton(R.string.rating_later,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										mPrefs.edit().putInt("rating", 1)
												.commit();
									}
								})
						.setNegativeButton(R.string.rating_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										mPrefs.edit().putInt("rating", 9)
												.commit();
									}
								}).create();
				ad.show();
			}
		});

	}

	/** Called with "Help" button is pressed. */
	public void showHelpDial() {
		// On the first OK, "nfirsthelp" is set and the sign picker opens under request 2. After
		// that, OK only closes the dialog.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) MyHoroscopeActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog,
						(ViewGroup) findViewById(R.id.layout_root));
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						MyHoroscopeActivity.this);
				builder.setView(layout);
				final AlertDialog alertDialog = builder.create();
				alertDialog.setButton(MyHoroscopeActivity.this.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								alertDialog.cancel();
								boolean firstHelp = mPrefs.getBoolean(
										"nfirsthelp", false);
								if (!firstHelp) {
									mPrefs.edit().putBoolean("nfirsthelp", true)
											.commit();
									startActivityForResult(new Intent(
											MyHoroscopeActivity.this, SignPicker.class), 2);
								}

							}
						});
				alertDialog.show();
			}
		});
	}

	/**
	 * Opens the store page of another package for the current store code and logs it.
	 */
	public void showApp(String app) {
		int store = 0;
		if (AMAZON_VERSION) {
			store = 1;
		} else if (SAMSUNG_VERSION) {
			store = 2;
		}
		Intent i = AppUtil.getAppIntent(store, app);
		getSlideHolder().close();
		startActivity(i);
		Analytics.getInstance(this).onEvent("show-app", app);
	}

	/**
	 * Opens the URL in a viewer and logs it, then finishes this activity.
	 */
	public void showUrl(String url) {
		getSlideHolder().close();
		Intent i = AppUtil.getUrlIntent(url);
		getSlideHolder().close();
		startActivity(i);
		Analytics.getInstance(this).onEvent("show-url", url);

		finish();
	}

	/**
	 * Reads Build.VERSION by reflection. It tries the int SDK_INT first, then parses the string
	 * SDK field, and returns 0 if both fail.
	 */
	public static int getVersion() {
		int version;
		try {
			version = Class.forName("android.os.Build$VERSION")
					.getField("SDK_INT").getInt(null);
		} catch (Exception e) {
			// fall back to the older string field
			try {
				version = Integer.parseInt((String) Class
						.forName("android.os.Build$VERSION").getField("SDK")
						.get(null));
			} catch (Exception e1) {
				version = 0;
			}
		}
		return version;
	}

	/**
	 * Only below API 15 with locale "hi_IN", an asset font is applied to the sign, title, day and
	 * description views. mRestorFont records this so a later call with another locale restores
	 * mTypeface, the font captured in initGUI.
	 */
	private void checkHindiFonts() {
		// hindi need extra font
		if (MyHoroscopeActivity.getVersion() < 15) {
			String locale = mPrefs.getString("locale", "-");
			if (locale.equals("hi_IN")) {
				Typeface t = Typeface.createFromAsset(getAssets(),
						"DroidHindi.ttf");
				mTviewSign.setTypeface(t);
				mTviewTitle.setTypeface(t);
				((TextView) findViewById(R.id.tvDay1)).setTypeface(t);
				((TextView) findViewById(R.id.tvDay2)).setTypeface(t);
				((TextView) findViewById(R.id.tvDay3)).setTypeface(t);
				((TextView) findViewById(R.id.tvDay4)).setTypeface(t);
				((TextView) findViewById(R.id.tvDay5)).setTypeface(t);
				((TextView) findViewById(R.id.TextViewSign)).setTypeface(t);
				((TextView) findViewById(R.id.TextViewdecan)).setTypeface(t);
				((TextView) findViewById(R.id.TextViewdecandesc))
						.setTypeface(t);
				mRestorFont = true;
			} else if (mRestorFont) {
				mTviewSign.setTypeface(mTypeface);
				mTviewTitle.setTypeface(mTypeface);
				((TextView) findViewById(R.id.tvDay1)).setTypeface(mTypeface);
				((TextView) findViewById(R.id.tvDay2)).setTypeface(mTypeface);
				((TextView) findViewById(R.id.tvDay3)).setTypeface(mTypeface);
				((TextView) findViewById(R.id.tvDay4)).setTypeface(mTypeface);
				((TextView) findViewById(R.id.tvDay5)).setTypeface(mTypeface);
				((TextView) findViewById(R.id.TextViewSign))
						.setTypeface(mTypeface);
				((TextView) findViewById(R.id.TextViewdecan))
						.setTypeface(mTypeface);
				((TextView) findViewById(R.id.TextViewdecandesc))
						.setTypeface(mTypeface);
			}
		}
	}

	/**
	 * Results that the billing service handles are not passed to super. Every result, handled or
	 * not, still goes through the request-code checks below.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Pass on the activity result to the helper for handling
		if (m_billingService != null && !m_billingService.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		// Request 5 comes from the language list. The new locale is saved and the launch intent is
		// scheduled through AlarmManager 200 ms ahead; then the activity finishes, so the app
		// restarts with the new locale applied from onCreate.
		if (requestCode == 5) {
			// Catch lang cahnge
			try {
				if (data != null) {
					String locale = data.getStringExtra("lang");
					if (locale != null) {
						// force closure using intent and alarm
						mPrefs.edit().putString("locale", locale).commit();
						mLocale = locale;
						AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						Intent intent = new Intent(Intent.ACTION_MAIN);
						PackageManager manager = getPackageManager();
						Intent i = manager.getLaunchIntentForPackage(getPackageName());
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						mgr.set(AlarmManager.RTC,
								System.currentTimeMillis() + 200,
								PendingIntent.getActivity(this, 0, i,
										Intent.FLAG_ACTIVITY_NEW_TASK));
						finish();
					}
				}
			} catch (Exception e) {
				// If the restart fails, the chosen locale is applied to this running instance
				// instead.
				Log.e(MyHoroscopeActivity.class.getSimpleName(), "onActivityResult: exception restarting after language change", e);
				// apply the chosen language in place
				setLocaleResources(mLocale);
				reloadTextResource();
				repaint();
			}
		} else {
			try {
				// Request 1 (share) needs no action.
				if (requestCode == 1) {
					// share
				} else if (requestCode == 2) {
					// result
					if (resultCode == RESULT_OK) {
						// The "sign" extra is used as a gallery position (0..35) and divided by 3
						// to find the sign name. Example: 7 gives sign 2 and gallery item 7. The
						// update is posted to the main thread. repaint recomputes mDecan from the
						// position, and the left menu's people list is closed and opened again.
						int sign = data.getIntExtra("sign", 1);
						final int decan = data.getIntExtra("decan", 1);
						final String name = data.getStringExtra("name");
						final int fsign = sign;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									getSlideHolder().closeLeft();
									mDecan = decan;
									mPosItem = fsign;
									mName = name;
									mToast.setText(getString(R.string.your_sign)
											+ ": " + mSigntxt[fsign / 3] + " "
											+ mDecanName[decan]);
									mToast.show();
									mGallery.setSelection(fsign);
									repaint();
									((LeftMenuAdapter) MyHoroscopeActivity.this
											.getLeftMenuAdapter())
											.closePeople();
									((LeftMenuAdapter) MyHoroscopeActivity.this
											.getLeftMenuAdapter()).openPeople();
								} catch (Exception e) {
								}
							}
						});
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Releases data only when the activity is really finishing, not when it is just stopped
		// behind another screen.
		if (isFinishing()) {
			mThread = null;
			clean();
		}
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Drops references to the text arrays, bitmaps and name. Any later repaint then skips the text
	 * because mDecanName is null.
	 */
	private void clean() {
		mDec2txt = null;
		mDec3txt = null;
		mDecanName = null;
		mIsigns = null;
		mSigntxt = null;
		mDec1txt = null;
		mDec2txt = null;
		mDec3txt = null;
		mName = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// save
			mPrefs.edit().putInt("ndecan", mDecan).commit();
			mPrefs.edit().putInt("nsign", mPosItem).commit();
			mPrefs.edit().putString("nName", mName).commit();
		} catch (Exception e) {
		}
		// Tells the next onStart that this is a resume, not a fresh start.
		mPause = true;
	}

	/**
	 * Opens the URL in a new task and finishes this activity.
	 */
	public void exitAndOpenUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse(url));
		startActivity(i);
		finish();
	}

	/**
	 * Sets the position and moves the gallery. The poller repaints once mPosItem differs from the
	 * last painted position and 500 ms have passed since mScrollTime.
	 */
	public void onPersonSelected(int decan, int positionItem) {
		getSlideHolder().close();
		mDecan = decan;
		mPosItem = positionItem;
		mGallery.setSelection(mPosItem);
	}

	/**
	 * Makes the ad container visible, inflates the AdMob layout into it and loads a request, with
	 * the emulator registered as a test device. Load, failure and click events go to Analytics.
	 */
	public void setAdmobBanner(Activity activity) {
		final ViewGroup mainLayout = (ViewGroup) findViewById(R.id.LinearLayout1);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainLayout.setVisibility(View.VISIBLE);
		ViewGroup adLayout = (ViewGroup) mainLayout
				.findViewById(R.id.ad_layout);
		adLayout.setVisibility(View.VISIBLE);

		// Add the adView to it

		inflater.inflate(R.layout.admob, adLayout, true);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Analytics.getInstance(MyHoroscopeActivity.this).onEvent("adx-banner-failed", String.valueOf(errorCode));
			}

			@Override
			public void onAdLeftApplication() {
				Analytics.getInstance(MyHoroscopeActivity.this).onEvent("adx-banner-clicked");
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLoaded() {
				Analytics.getInstance(MyHoroscopeActivity.this).onEvent("adx-banner-loaded");
			}
		});
		adView.loadAd(adRequest);
		
		Analytics.getInstance(MyHoroscopeActivity.this).onEvent("adx-banner-loading");
	}

	/**
	 * adsID comes from DataLoader.getPubId. 3 loads a web-view ad, 1 uses AdMob, and any other
	 * value shows no banner.
	 */
	public void setBanner(final Activity activity, int adsID) {
		final ViewGroup mainLayout = (ViewGroup) findViewById(R.id.LinearLayout1);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (adsID) {
		case 3:
			mainLayout.setVisibility(View.VISIBLE);
			ViewGroup adLayout3 = (ViewGroup) mainLayout
					.findViewById(R.id.ad_layout);
			adLayout3.setVisibility(View.VISIBLE);
			View v = inflater.inflate(R.layout.mogoads, adLayout3, true);
			final WebView wv = (WebView) v.findViewById(R.id.WebView_mogoads);
			wv.setBackgroundColor(getResources().getColor(R.color.black));
			// Returns true for every URL, so the web view never navigates by itself. Only URLs
			// containing "mogo:extlink:" act: the text after that prefix opens in an external
			// viewer, and the activity finishes.
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// external links are opened outside the app, then the activity closes
					if (url.contains("mogo:extlink:")) {
						String nurl = url.substring("mogo:extlink:".length());
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addCategory(Intent.CATEGORY_BROWSABLE);
						i.setComponent(null);
						i.setData(Uri.parse(nurl));
						activity.startActivity(i);
						activity.finish();
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// The web view is shown only after its page has finished loading.
					wv.setVisibility(View.VISIBLE);
				}
			});
			// The language is cut to two letters: "fr_fr" becomes "fr". An empty value becomes
			// "de".
			String lang = DataLoader.getLang().toLowerCase();
			if (lang.length() > 2)
				lang = lang.substring(0, 2);
			if (lang.equals(""))
				lang = "de";
			wv.loadUrl("http://www.ads.example/webapps/webapps_ads.php?prod_id=4&sub_prod=1&plateform="
					+ 2 + "&lang=" + lang);
			break;
		case 1:
			// ADMOB
			setAdmobBanner(activity);
			break;
		default:
			break;
		}
	}

	/**
	 * Empties the banner container. Interstitials stop showing because the popup manager's show
	 * callback is cleared.
	 */
	private void removeADS() {
		try {
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
			adLayout.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (popupManager != null) {
			popupManager.setShowInterstitial(null);
		}
	}

	/**
	 * The locale last applied by setLocaleResources. It is null until that method first runs.
	 */
	private Locale mLocaleConf = null;

	/** Init GUI after data load **/
	public void initGUI() {
		/* The main layout */
		setContentView(R.layout.main_none);
		
		// Builds the loaded screen. It is called only once, guarded by mInit in notifyLoaded,
		// because it starts the polling thread.
		setLeftSideMenu(new LeftMenuAdapter(this));
		setRightSideMenu(new RightMenuAdapter(this));
		
		/* Swipping layout */
		if (mGestureDetector == null) {
			// Created once and fed by dispatchTouchEvent. Example: velocityX = -300 and velocityY
			// = 100 give a ratio of 3, above 1.5, so the view slides right. A velocityY of 0 makes
			// the float ratio infinite, so any horizontal fling fast enough passes.
			mGestureDetector = new GestureDetector(
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							if (velocityX < -MIN_VELOCITY_X
									&& Math.abs(velocityX / velocityY) > VELOCITY_RATIO) {
								System.out.println("Slide left");
								slide(true);
							} else if (velocityX > MIN_VELOCITY_X
									&& Math.abs(velocityX / velocityY) > VELOCITY_RATIO) {
								System.out.println("Slide right");
								slide(false);
							}
							return false;
						}
					});
		}

		/* The gallery */
		mGallery = (Gallery) findViewById(R.id.gallery);
		mGallery.setSpacing(1);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view,
					int position, long id) {
				// Selection changes are ignored until the first slide-in animation has ended.
				if (!mFirstAnim)
					return;
				// Dims every visible child and brightens the selected one. It also records the
				// position and the time, which the poller uses.
				int cnt = parent.getChildCount();
				for (int i = 0; i < cnt; i++) {
					((ImageView) parent.getChildAt(i)).setAlpha(DEF_ALPHA);
				}
				mPosItem = position;
				((ImageView) view).setAlpha(255);
				mScrollTime = System.currentTimeMillis();
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
		mGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mScrollTime = System.currentTimeMillis();
				// On the first touch of a drag, the title and horoscope text fade out and stay
				// faded (fill-after). Resetting mLastIdSelected makes the poller repaint, and fade
				// them back in, once scrolling settles.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!mBusyScroll) {
						mBusyScroll = true;
						Animation anim1 = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.fade_out);
						anim1.setFillAfter(true);
						mTviewTitle.startAnimation(anim1);
						mTviewSign.startAnimation(anim1);
						mLastIdSelected = -1;
					}
				}
				return false;
			}
		});
		mGallery.setCallbackDuringFling(true);
		mGallery.setHorizontalFadingEdgeEnabled(true);
		mGallery.setAdapter(new ImageAdapter(this));
		// Stays hidden until the first repaint makes it visible and moves it to the saved
		// position.
		mGallery.setVisibility(View.INVISIBLE);

		// text
		mTviewTitle = (TextView) findViewById(R.id.Title);
		mTviewSign = (TextView) findViewById(R.id.Text);
		// Keeps the layout's original typeface so checkHindiFonts can restore it later.
		if (mTypeface == null)
			mTypeface = mTviewSign.getTypeface();
		mTviewSignDesc = (TextView) findViewById(R.id.TextViewSign);
		mIviewSign = (ImageView) findViewById(R.id.sign);
		mIviewSign.setVisibility(View.INVISIBLE);

		mTviewDecan = (TextView) findViewById(R.id.TextViewdecan);
		mTviewDecanDesc = (TextView) findViewById(R.id.TextViewdecandesc);

		/* day picker */
		TextView tvday1 = ((TextView) findViewById(R.id.tvDay1));
		TextView tvday2 = ((TextView) findViewById(R.id.tvDay2));
		TextView tvday3 = ((TextView) findViewById(R.id.tvDay3));
		TextView tvday4 = ((TextView) findViewById(R.id.tvDay4));
		TextView tvday5 = ((TextView) findViewById(R.id.tvDay5));
		tvday1.setText(getResources().getString(R.string.beforeYesterDay));
		tvday2.setText(getResources().getString(R.string.yesterday));
		tvday3.setText(getResources().getString(R.string.today));
		tvday4.setText(getResources().getString(R.string.tomorrow));
		tvday5.setText(getResources().getString(R.string.afterTomorrow));

		// Every 50 ms, checks whether the position has changed since the last paint and whether
		// 500 ms have passed since the last touch or selection. When both are true, it clears the
		// busy flag and posts repaint to the main thread.
		mThread = new Thread() {
			@Override
			public void run() {
				while (mThread != null) {
					if (mLastIdSelected != mPosItem) {
						if (System.currentTimeMillis() - mScrollTime > 500) {
							mLastIdSelected = mPosItem;
							mBusyScroll = false;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									repaint();
								}
							});
						}
					}
					try {
						Thread.sleep(50);
					} catch (Exception e) {
					}
				}
			}
		};
		mThread.start();

		checkHindiFonts();

		// Banners are added only when userPaid returns false.
		if (!userPaid()) {
			setBanner(this, DataLoader.getInstance().getPubId());
		}
	}

	/**
	 * The pro package always counts as paid. Other packages rely on the "paid" flag set by
	 * billing.
	 */
	public boolean userPaid() {
		if (getPackageName().equals("com.ixdalio.horoscopepro")) {
			return true;
		}
		return mPrefs.getBoolean("paid", false);
	}

	public boolean billingSuported() {
		return mPrefs.getBoolean("billingSupported", false);
	}

	public boolean userPaidDailyNotification() {
		return BillingService.userPaidDailyNotification(mPrefs);
	}

	/**
	 * Hides the selector with an animation and then loads another day. Day ids 1..5 map to offsets
	 * -2..2; for example, 4 gives +1. An id of -1 only hides the selector, and any other id loads
	 * offset 0.
	 */
	private void hideDaySelector(final LinearLayout llSel, final int idday) {
		Animation anim1 = AnimationUtils.loadAnimation(this,
				R.anim.dayselector_hide);
		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				llSel.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		llSel.startAnimation(anim1);

		// "-" means no locale was chosen, so the device locale string is passed to the loader.
		String locale = mPrefs.getString("locale", "-");
		if (locale.equals("-"))
			locale = getResources().getConfiguration().locale.toString();
		if (idday == -1)
			return;
		int delta = 0;
		switch (idday) {
		case 1:
			delta = -2;
			break;
		case 2:
			delta = -1;
			break;
		case 3:
			delta = 0;
			break;
		case 4:
			delta = 1;
			break;
		case 5:
			delta = 2;
			break;
		}
		DataLoader.getInstance()
				.fetchDataOtherDay(this, locale, mPrefs, delta);
	}

	/**
	 * Asks the loader for the day at the given offset, then repaints right away with the data the
	 * loader currently holds.
	 */
	public void switchDay(int delta) {
		String locale = mPrefs.getString("locale", "-");
		if (locale.equals("-"))
			locale = getResources().getConfiguration().locale.toString();
		DataLoader.getInstance()
				.fetchDataOtherDay(this, locale, mPrefs, delta);

		repaint();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the app-chosen locale after configuration changes, so rotation and similar
		// events keep the language picked in the app.
		try {
			// keep the locale chosen in the app
			if (mLocaleConf != null) {
				newConfig.locale = mLocaleConf;
				Locale.setDefault(mLocaleConf);
				getBaseContext()
						.getResources()
						.updateConfiguration(newConfig,
								getBaseContext().getResources()
										.getDisplayMetrics());
			}
		} catch (Exception e) {
		}
	}

	/** called at each startup **/
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);

		// After a pause the screen is already built, so no reload is needed.
		if (mPause) {
			// resumed after a pause
			mPause = false;
			return;
		}

		// some init
		mFirstAnim = false;

		// Without a connection, the alert's OK button finishes the activity. Otherwise the fetch
		// runs asynchronously and later calls notifyLoaded.
		if (!checkForValidConnection()) {
			showAlert(getResources().getString(R.string.updating),
					getResources().getString(R.string.no_connection));
		} else {
			showMessage(getResources().getString(R.string.updating));
			// init async loading
			DataLoader.getInstance().fetchData(this, mLocale, mPrefs);
		}
	}

	/**
	 * True only when background data is allowed and the active network is Wi-Fi or mobile and is
	 * connected. Any other network type returns false.
	 */
	public boolean checkForValidConnection() {
		boolean mOk = false;
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			if ((activeNetwork != null)
					&& (connectivity.getBackgroundDataSetting()) == true) {
				int netType = activeNetwork.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					mOk = activeNetwork.isConnected();
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					mOk = activeNetwork.isConnected();
				}
			}
		}
		return mOk;
	}

	@Override
	public void notifyLoaded(boolean error) {
		// On failure, only a toast is shown. The loading layout stays in place and the GUI is not
		// built.
		if (error) {
			try {
				showMessage(getResources().getString(R.string.failed_page));
			} catch (Exception e) {
			}
			return;
		}

		// The locale and strings are re-applied before painting, so the text matches the data just
		// loaded.
		setLocaleResources(mLocale);
		reloadTextResource();

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mInit) {
					initGUI();
					mInit = true;
				}
				// Posted once more so it runs after the layout built by initGUI. Setting the same
				// layout params again requests a new layout of the top scroll area.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// hack
						LinearLayout ll = (LinearLayout) findViewById(R.id.LinearTopScroll);
						ViewGroup.LayoutParams lp = ll.getLayoutParams();
						ll.setLayoutParams(lp);
					}
				});
				repaint();
				// An "updated" flag opens the left menu one second later and is cleared, so this
				// happens once per flag.
				if (mPrefs != null
						&& mPrefs.getBoolean("updated", false) == true) {
					mPrefs.edit().putBoolean("updated", false).commit();
					if (mHandler != null) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (getSlideHolder() != null) {
									getSlideHolder().openLeft();
								}
							}
						}, 1000);
					}
				}
			}
		});
	}

	/**
	 * Posted to the main thread. OK closes the activity.
	 */
	public void showAlert(final String title, final String mess) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog ad = new AlertDialog.Builder(MyHoroscopeActivity.this)
						.setTitle(title).setIcon(R.drawable.icon)
						.setMessage(mess)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finish();
									}
								}).create();
				ad.show();
			}
		});
	}

	/**
	 * Reuses one toast object, so a new message replaces the text of the one showing.
	 */
	public void showMessage(final String mess) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mToast.setText(mess);
				mToast.show();
			}
		});
	}

	/**
	 * Called from the first repaint. Paid users get null load and show callbacks, so no
	 * interstitial is loaded or shown.
	 */
	private void setupPopupManager() {
		popupManager = new PopupManager(this, 0, mLocale, getString(R.string.ga_tracking_id), true);

		if (userPaid()) {
			popupManager.setLoadInterstitial(null);
			popupManager.setShowInterstitial(null);
		} else {
			// Each run creates a new interstitial, loads it, and tells the popup manager once it
			// has loaded.
			popupManager.setLoadInterstitial(new Runnable() {
				@Override
				public void run() {
					interstitial = new InterstitialAd(MyHoroscopeActivity.this);
					interstitial.setAdUnitId(getString(R.string.adx_interstitial_id));
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitial.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							Analytics.getInstance(MyHoroscopeActivity.this).onEvent("adx-interstitial-loaded");
							popupManager.onInterstitialLoaded();
						}
						@Override
						public void onAdFailedToLoad(int errorCode) {
							Analytics.getInstance(MyHoroscopeActivity.this).onEvent("adx-interstitial-failed", String.valueOf(errorCode));
						}
						@Override
						public void onAdLeftApplication() {
							Analytics.getInstance(MyHoroscopeActivity.this).onEvent("adx-interstitial-clicked");
						}
						@Override
						public void onAdOpened() {
							Analytics.getInstance(MyHoroscopeActivity.this).onEvent("adx-interstitial-shown");
						}
						@Override
						public void onAdClosed() {
						}
					});
					interstitial.loadAd(adRequest);
					Analytics.getInstance(MyHoroscopeActivity.this).onEvent("adx-interstitial-loading");
				}
			});
			// Shows only an interstitial that has finished loading; otherwise it does nothing.
			popupManager.setShowInterstitial(new Runnable() {
				@Override
				public void run() {
					if (interstitial != null && interstitial.isLoaded()) {
						interstitial.show();
						
						Analytics.getInstance(MyHoroscopeActivity.this).onEvent("adx-interstitial-showing");
					}
				}
			});
		}
		
		// notifyStart is used at most once per activity instance and is cleared here.
		if (notifyStart) {
			notifyStart = false;
			popupManager.notifyStart();
		} else {
			popupManager.load(true, null); 
		}
	}

	/** repaint the view **/
	public void repaint() {
		// Does nothing until initGUI has run, which notifyLoaded calls, so early calls from
		// switchDay or the poller are ignored.
		if (!mInit)
			return;

		// First paint only: creates the popup manager, slides in the text and title, fades in the
		// scroll view and shows the gallery at the saved position.
		if (!mFirstAnim) {
			// slide title and horoscope
			if (popupManager == null) {
				setupPopupManager();
			}
			
			TextView tv = (TextView) findViewById(R.id.Text);
			Animation anim1 = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.slide_in_down);
			anim1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Once the slide-in ends, gallery selection handling turns on and the sign
					// image fades in. The help dialog shows if it was never confirmed. Otherwise,
					// when rating is allowed, the counter climbs by 1 per start up to 3, and at 3
					// the rating dialog opens.
					mFirstAnim = true;
					mIviewSign.setVisibility(View.VISIBLE);
					mIviewSign.startAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fade_in_long));

					boolean firstHelp = mPrefs
							.getBoolean("nfirsthelp", false);
					
					// first time showing dialog then ads otherwise rating then ads
					if (!firstHelp) {
						showHelpDial();
					} else {
						if (SHOW_RATING
								&& DataLoader.getInstance().getMustRate()) {
							int rate = mPrefs.getInt("rating", 1);
							if (rate == 3) {
								if (!AMAZON_VERSION) {
									showRateDial();
								}
							} else if (rate < 3) {
								mPrefs.edit().putInt("rating", rate + 1)
										.commit();
							}
						}
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});
			tv.startAnimation(anim1);
			tv.setVisibility(View.VISIBLE);

			TextView title = (TextView) findViewById(R.id.Title);
			title.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.slide_in_down));

			ScrollView sc = (ScrollView) findViewById(R.id.ScrollView);
			sc.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_in));

			Gallery g = (Gallery) findViewById(R.id.gallery);
			g.setVisibility(View.VISIBLE);
			if (mPosItem != -1) {
				g.setSelection(mPosItem);
			}
		}

		// Decan and sign both come from the position. Example: position 17 gives decan 17 % 3 = 2
		// and sign 17 / 3 = 5, so mt3, ms3 and mDec3txt[5] are shown.
		mDecan = mPosItem % 3;

		DataLoader.Sign sign = DataLoader.getInstance().getSign(mPosItem / 3);
		if (sign != null) {
			try {
				// A null mDecanName means clean has run, so the text update is skipped.
				if (mDecanName != null) {
					setTitleName(DataLoader.getInstance().getDateString());
					mTviewDecan.setText(mDecanName[mDecan]);

					switch (mDecan) {
					case 0:
						// During a drag only the decan description, sign name and image change;
						// the faded title and horoscope text are left as they are.
						if (!mBusyScroll) {
							mTviewTitle.setText(sign.mt1);
							mTviewSign.setText(sign.ms1);
						}
						mTviewDecanDesc.setText(mDec1txt[mPosItem / 3]);
						break;
					case 1:
						if (!mBusyScroll) {
							mTviewTitle.setText(sign.mt2);
							mTviewSign.setText(sign.ms2);
						}
						mTviewDecanDesc.setText(mDec2txt[mPosItem / 3]);
						break;
					case 2:
						if (!mBusyScroll) {
							mTviewTitle.setText(sign.mt3);
							mTviewSign.setText(sign.ms3);
						}
						mTviewDecanDesc.setText(mDec3txt[mPosItem / 3]);
						break;
					}
					mTviewSignDesc.setText(mSigntxt[mPosItem / 3]);
					mIviewSign.setImageBitmap(mIsigns[mPosItem / 3]);

					// Fades the text back in after a settled scroll, reversing the fade-out
					// started on touch.
					if (!mBusyScroll && mFirstAnim) {
						mTviewTitle
								.startAnimation(AnimationUtils.loadAnimation(
										getApplicationContext(),
										R.anim.fade_in_long));
						mTviewSign.startAnimation(AnimationUtils
								.loadAnimation(getApplicationContext(),
										R.anim.fade_in_long));
					}
				}
			} catch (Exception e) {
			}
		}

		// need update when changing locale
		try {
			((TextView) findViewById(R.id.tvDay1))
					.setText(R.string.beforeYesterDay);
			((TextView) findViewById(R.id.tvDay2))
					.setText(R.string.yesterday);
			((TextView) findViewById(R.id.tvDay3)).setText(R.string.today);
			((TextView) findViewById(R.id.tvDay4)).setText(R.string.tomorrow);
			((TextView) findViewById(R.id.tvDay5))
					.setText(R.string.afterTomorrow);
		} catch (Exception e) {
		}

		String pickerData_string = mPrefs.getString("picker_data", null);
		try {
			JSONArray pickerJsonArray = pickerData_string == null ? new JSONArray()
					: new JSONArray(pickerData_string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The view tree gets the event first. The gesture detector then sees every touch, so
		// flings can change the sign. The return value is the detector's result, or false before
		// initGUI creates it.
		super.dispatchTouchEvent(ev);
		return mGestureDetector == null ? false : mGestureDetector
				.onTouchEvent(ev);
	}

	/**
	 * Supplies the 36 gallery images in position order, sign by sign and three decans each, so
	 * position p shows the image for sign p / 3 and decan p % 3.
	 */
	public class ImageAdapter extends BaseAdapter {

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new ImageView is built on each call instead of reusing convertView. The selected
		 * position is drawn at full alpha and all others at DEF_ALPHA.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView i = new ImageView(mContext);
			i.setImageResource(mImageIds[position]);
			i.setScaleType(ImageView.ScaleType.CENTER);
			i.setLayoutParams(MyHoroscopeActivity.mGallLayout);
			i.setAlpha(position == mPosItem ? 255 : DEF_ALPHA);
			return i;
		}

		private Context mContext;

		int mGalleryItemBackground;

		private Integer[] mImageIds = { R.drawable.ms0_1, R.drawable.ms0_2,
				R.drawable.ms0_3, R.drawable.ms1_1, R.drawable.ms1_2,
				R.drawable.ms1_3, R.drawable.ms2_1, R.drawable.ms2_2,
				R.drawable.ms2_3, R.drawable.ms3_1, R.drawable.ms3_2,
				R.drawable.ms3_3, R.drawable.ms4_1, R.drawable.ms4_2,
				R.drawable.ms4_3, R.drawable.ms5_1, R.drawable.ms5_2,
				R.drawable.ms5_3, R.drawable.ms6_1, R.drawable.ms6_2,
				R.drawable.ms6_3, R.drawable.ms7_1, R.drawable.ms7_2,
				R.drawable.ms7_3, R.drawable.ms8_1, R.drawable.ms8_2,
				R.drawable.ms8_3, R.drawable.ms9_1, R.drawable.ms9_2,
				R.drawable.ms9_3, R.drawable.ms10_1, R.drawable.ms10_2,
				R.drawable.ms10_3, R.drawable.ms11_1, R.drawable.ms11_2,
				R.drawable.ms11_3 };
	}

	/**
	 * Abstract, so each concrete activity must supply its menu items in the current locale.
	 */
	public abstract List<MenuListItem> getLocalizedMenuItems();

}
