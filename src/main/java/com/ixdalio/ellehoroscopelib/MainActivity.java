/*
 * Abstract host activity that shows one current person's horoscope in a single content fragment,
 * switching between a daily forecast and a biorhythm view. onCreate restores saved state, then
 * setupUi registers analytics ids, starts billing, parses an optional deep link (language, sign,
 * decan, day), applies a locale, builds the drawer and action bar, and picks the current person.
 * The person travels as sticky EventPersonChanged posts on EventBus, which onEvent stores in
 * preferences when asked and paints into the action bar. The activity is subscribed only between
 * onResume and onPause, so events posted during setup arrive on registration because they are
 * sticky. Billing results are forwarded as ad show or hide calls to whichever fragment carries
 * TAG_FRAGMENT.
 */
package com.ixdalio.ellehoroscopelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.billing.BillingListener;
import com.ixdalio.android.userhelp.ManagerViewHelpPopup;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.LogC;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.ellehoroscopelib.billing.OnAdsPurchaseChangeListener;
import com.ixdalio.ellehoroscopelib.database.DatabaseHandler;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.events.EventNewPopupManager;
import com.ixdalio.ellehoroscopelib.events.EventNotifyAction;
import com.ixdalio.ellehoroscopelib.events.EventPersonChanged;
import com.ixdalio.ellehoroscopelib.events.EventProfileListChanged;
import com.ixdalio.ellehoroscopelib.menu.ExpandableListViewMenu;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;
import com.ixdalio.ellehoroscopelib.menu.item.ShareItem;
import com.ixdalio.ellehoroscopelib.util.BitmapWorkerTask;
import com.ixdalio.ellehoroscopelib.util.OnSignChangedListener;
import com.ixdalio.ellehoroscopelib.util.ResourceProvider;
import com.ixdalio.ellehoroscopelib.widget.DialogFragmentPickSign;
import com.ixdalio.ellehoroscopelib.widget.DialogNewApplication;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base activity showing the daily horoscope view and the biorhythm view.
 *
 */
public abstract class MainActivity extends AppCompatActivity implements BillingListener, OnAdsPurchaseChangeListener,
						DialogNewApplication.OnClickButtonDownloadListener {

	// set this to null to disable forcing ad providers for debug purposes
	public static final AdvertProvider FORCE_ADVERT_PROVIDER = null;

	// Wait this amount of horos displayed before call rate dialog when comming from start
	private final int AMOUNT_VIEW_BEFORE_RATE_DIALOG = 40;

	/**
	 * Store code handed to Analytics.setAppStore in setupUi; getAppItems does not consult it and
	 * always returns the Google list.
	 */
	public static final int STORE = 0;

	public static final boolean DEBUG = false;

	// No key is shipped: the purchase signature check stays in force and fails
	public static final String INAPP_BILLING_KEY = null;

	/**
	 * Same as myHoroscopeVersion, for the classes that have no MainActivity at hand
	 */
	public static boolean MY_HOROSCOPE_VERSION;

	/**
	 * Values of displayMode; the mode is saved under STATE_DISPLAY_MODE and flipped by
	 * switchBiorhythm.
	 */
	private static final int DISPLAY_MODE_FORECAST = 0;

	private static final int DISPLAY_MODE_BIORHYTHM = 1;

	/**
	 * Overwritten on restore and by both fragment loaders, so it always matches the last fragment
	 * requested.
	 */
	private int displayMode = DISPLAY_MODE_FORECAST;

	/**
	 * Request code matched in onActivityResult, where a RESULT_OK repopulates the drawer and
	 * expands the profile group (group 1).
	 */
	public static final int ADD_SOMEONE_REQUEST = 1;

	/**
	 * Static, so the last id outlives one activity instance; -1 means no stored database person.
	 */
	private static int idCurrentUser = -1;

	/**
	 * A person with id > 0 is a database row; any other is nameless and is fully described by sex,
	 * sign and decan, which is all that gets saved to the bundle and preferences for it.
	 */
	private Person currentPerson;

	/**
	 * Both fragments use this one tag, so a lookup by it finds whichever view is shown; setupUi
	 * relies on that to skip re-adding after recreation, and the ad callbacks use it to find their
	 * listener.
	 */
	private final String TAG_FRAGMENT = "horoscopTag";

	private final String PREF_FIRST_LAUNCH = "first_time";

	private final String STATE_DISPLAY_MODE = "state_display_mode";

	private final String STATE_PERSON_ID = "state_person_id";

	/**
	 * Records whether a deep-link sign and decan were both chosen, so a restored instance rebuilds
	 * them and onStart does not show the pick dialog again.
	 */
	private final String STATE_DEEP_LINK_PICKED = "state_deep_link_picked";

	/**
	 * Preference keys for the person shown at start: either a database id, or, when the id is -1,
	 * the three ordinals of a nameless person.
	 */
	private final String PREF_PERSON_ID = "pref_person_id";

	private final String PREF_PERSON_SIGN = "pref_person_sign";

	private final String PREF_PERSON_DECAN = "pref_person_decan";

	private final String PREF_PERSON_SEX = "pref_person_sex";

	/**
	 * Public keys used both in the saved bundle and in launch intent extras; they hold ordinals,
	 * and the sign is read back through SpinnerAstrologicalSign.getSignForSpinnerSelectedPosition.
	 */
	public static final String STATE_PERSON_SIGN = "state_person_sign";

	public static final String STATE_PERSON_DECAN = "state_person_decan";

	public static final String STATE_PERSON_SEX = "state_person_sex";

	/**
	 * Set only in setupUi when the launch URI has a matching scheme and host; it makes back finish
	 * the activity, disables help popups and suppresses the rate and new-app dialogs.
	 */
	public boolean isDeepLinking = false;
	/**
	 * FEMALE when the deep-link host is "ellehoroscope", MALE when it is "horoscope".
	 */
	private Person.Sex deepLinkingSex = null;
	/**
	 * Null until given by a path segment, restored from the bundle, or picked in the onStart
	 * dialog.
	 */
	private Person.AstrologicalSign deepLinkingSign = null;
	private Person.AstrologicalDecan deepLinkingDecan = null;
	/**
	 * Passed as the "day" argument to every daily fragment; stays 0 without a fourth path segment.
	 */
	private int deepLinkingDayIndex = 0;

	/**
	 * Preference key for the text size, copied into NoFragmentSectionsPagerAdapter.textSize during
	 * setup with DEFAULT_SIZE_TEXT as fallback.
	 */
	public static final String SIZE_TEXT = "state_size_text";

	/**
	 * Preference keys for the expanded state of drawer groups 1, 2 and 3; a missing key means
	 * expanded.
	 */
	public static final String PREF_STATE_MENU_PROFIL = "p_s_m_profil";

	public static final String PREF_STATE_MENU_APPS = "p_s_m_apps";

	public static final String PREF_STATE_MENU_SETTINGS = "p_s_m_settings";

	public static final int DEFAULT_SIZE_TEXT = 18;

	public static ResourceProvider resourceProvider;

	/**
	 * True only when the package name equals one fixed value; it selects the action bar color, the
	 * default sex, the settings drawer group, the rate link and whether the new-app dialog may
	 * appear.
	 */
	private boolean myHoroscopeVersion;

	/**
	 * When true, both the rate dialog and the new-app dialog are held back.
	 */
	private boolean doShowHelp = false;

	/**
	 * Keeps the rate dialog to at most one showing per activity instance.
	 */
	private boolean rateDialogShown = false;

	/**
	 * Set after the first setDoShowRateDialog call, so only that first call per instance can count
	 * a view or show the dialog.
	 */
	private boolean startNotified = false;

	/**
	 * Always the Google list; the other store lists are not reached from this method.
	 */
	public List<MenuListItem> getAppItems() {
		List<MenuListItem> items = getGoogleMenuItems();
		return items;
	}

	/**
	 * Per-store drawer entries supplied by subclasses.
	 */
	public abstract List<MenuListItem> getGoogleMenuItems();

	public abstract List<MenuListItem> getAmazonMenuItems();

	public abstract List<MenuListItem> getSamsungMenuItems();

	public abstract List<MenuListItem> getHuaweiMenuItems();

	private DrawerLayout mDrawerLayout;

	private ExpandableListViewMenu mDrawerList;

	private TextView textViewPersonSelected;

	private ImageView imageViewPersonSelected;

	/**
	 * Created in setupUi, so it is null before that, which is why onPostCreate checks it.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	private SharedPreferences preferences;

	/**
	 * Null unless a preferred or deep-link language was applied; reapplied on configuration
	 * changes and handed to the drawer when it repopulates.
	 */
	private Locale mLocale = null;

	private ManagerViewHelpPopup managerViewHelpPopup;

	/**
	 * Created in setupUi with this activity as listener and destroyed in onDestroy; null before
	 * setup.
	 */
	private Billing billing;

	public boolean isBiorhythmActive() {
		return displayMode == DISPLAY_MODE_BIORHYTHM;
	}

	/**
	 * Empty hook that subclasses may override to react to a shown page.
	 */
	public void onPageViewed(Person p, int dayOffset) {
	}

	/**
	 * Converts 250 dp and 280 dp to pixels for the group indicator bounds; at density 2.0 the
	 * bounds become 500 and 560 px.
	 */
	public void initMenuIcon() {
		// leftDrawer icon
		float density = getResources().getDisplayMetrics().density;
		int positionLayoutHeader = (int) (250 * density);
		int widthLayoutHeader = (int) (280 * density);
		mDrawerList.setIndicatorBoundsRelative(positionLayoutHeader, widthLayoutHeader);
	}

	/**
	 * Shows each share action only when its app is available; VK wins over Facebook, so at most
	 * one of those two is visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions_shareonly, menu);
		MenuItem mnitem_whats =  menu.findItem(R.id.share_whats);
		MenuItem mnitem_tweet =  menu.findItem(R.id.tweet);
		MenuItem mnitem_fb =  menu.findItem(R.id.share_facebook);
		MenuItem mnitem_vk =  menu.findItem(R.id.share_vk);

		mnitem_whats.setVisible(ShareItem.whatsappAvailable(this));
		mnitem_tweet.setVisible(ShareItem.twitterAvailable(this));

		if ( ShareItem.vkAvailable(this) ) {
			mnitem_fb.setVisible(false);
			mnitem_vk.setVisible(true);
		} else if ( ShareItem.facebookAvailable(this) ) {
			mnitem_fb.setVisible(true);
			mnitem_vk.setVisible(false);
		} else {
			mnitem_fb.setVisible(false);
			mnitem_vk.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	// Handles the drawer toggle and the share actions
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The drawer toggle gets the home button first; share actions are checked only when it
		// declines.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == R.id.tweet) {
			ShareItem.tweetHoroscope(this);
			return true;
		}
		if (item.getItemId() == R.id.share_facebook) {
			ShareItem.shareFBHoroscope(this);
			return true;
		}
		if (item.getItemId() == R.id.share_whats) {
			ShareItem.shareWhatsappHoroscope(this);
			return true;
		}
		if (item.getItemId() == R.id.share_vk) {
			ShareItem.shareVKpHoroscope(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	/**
	 * With no current person only the mode and deep-link flag are written, so a restore reads -1
	 * for the id and the person keys and leaves the person null.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// do not call onSave before we have a currentPerson
		outState.putInt(STATE_DISPLAY_MODE, displayMode);
		outState.putBoolean(STATE_DEEP_LINK_PICKED, deepLinkingSign != null && deepLinkingDecan != null);
		if (currentPerson != null) {
			if (currentPerson.getId() > 0) {
				outState.putInt(STATE_PERSON_ID, currentPerson.getId());
			} else {
				outState.putInt(STATE_PERSON_ID, -1);
				outState.putInt(STATE_PERSON_DECAN, currentPerson.getDecan().ordinal());
				outState.putInt(STATE_PERSON_SIGN, currentPerson.getSign().ordinal());
				outState.putInt(STATE_PERSON_SEX, currentPerson.getSex().ordinal());
			}
		}
	}

	/**
	 * Rebuilds the person from a database id when positive, otherwise from ordinals; any missing
	 * or out-of-range ordinal (sign outside 0 to 11, decan outside 0 to 2, sex outside 0 to 1)
	 * leaves the person null so setupPersonAtStart falls back to other sources.
	 */
	private void doRestoreInstanceState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			displayMode = savedInstanceState.getInt(STATE_DISPLAY_MODE);
			idCurrentUser = savedInstanceState.getInt(STATE_PERSON_ID, -1);
			if (idCurrentUser > 0) {
				DatabaseHandler db = new DatabaseHandler(this);
				currentPerson = db.getPerson(idCurrentUser);
			} else {
				int sign = savedInstanceState.getInt(STATE_PERSON_SIGN, -1);
				int decan = savedInstanceState.getInt(STATE_PERSON_DECAN, -1);
				int sex = savedInstanceState.getInt(STATE_PERSON_SEX, -1);
				if (sign <= 11 && sign >= 0 && decan >= 0 && decan <= 2 && sex <= 1 && sex >= 0) {
					currentPerson = new Person(Person.Sex.parse(sex), SpinnerAstrologicalSign.getSignForSpinnerSelectedPosition(sign), Person.AstrologicalDecan.parse(decan));
				}
			}
			// Copying sign and decan back marks the deep-link choice as made, which onStart checks
			// before offering the pick dialog.
			if (savedInstanceState.getBoolean(STATE_DEEP_LINK_PICKED, false) && currentPerson != null) {
				deepLinkingSign = currentPerson.getSign();
				deepLinkingDecan = currentPerson.getDecan();
			}
		}
	}

	/**
	 * State is restored before setupUi so a restored person outranks the preference and database
	 * fallbacks in setupPersonAtStart.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (HoroscopeApplication.LOG) {
			Log.d("IDMOBILE", "MainActivity.onCreate: savedInstanceState=" + savedInstanceState);
		}
		doRestoreInstanceState(savedInstanceState);
		// The static copy lets classes without this activity read the same flag.
		myHoroscopeVersion = getPackageName().equals("com.ixdalio.horoscope");
		MY_HOROSCOPE_VERSION = myHoroscopeVersion;
		// Locks to portrait unless the allow_rotation resource is true.
		if(!getResources().getBoolean(R.bool.allow_rotation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	 	
		setupUi();
	}

	/**
	 * Order matters: the deep link and locale are settled before the drawer is built, and the
	 * person is chosen before the fragment and action bar are shown.
	 */
	private void setupUi() {

		if (HoroscopeApplication.LOG) {
			Log.d("IDMOBILE", "MainActivity.setupUi");
		}

		Analytics.setAppStore(STORE);
		Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, getString(R.string.ga_tracking_id));
		Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, getString(R.string.flurry_api_key));
		Analytics.addId(Analytics.AnalyticsNetwork.FACEBOOK, getString(R.string.facebook_app_id));
		Analytics.addId(Analytics.AnalyticsNetwork.IDMOBILE, getPackageName());

		// Billing results come back to onBillingSetup and onPurchase on this activity.
		billing = new Billing(this);
		billing.setup(this, HoroscopeApplication.INAPP, HoroscopeApplication.SUBS, this);

		// Layout is drawn behind the status bar and the nav bar
		ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
		setContentView(R.layout.activity_main);
		// Apply insets (padding) because system bars are transparent
		ViewUtil.applyWindowInsets(findViewById(R.id.drawer_layout));

		NoFragmentSectionsPagerAdapter.textSize = PreferencesUtil.getPreferences(this).getInt(
						SIZE_TEXT, MainActivity.DEFAULT_SIZE_TEXT);

		String preferenceLocale = null;

		// Parse the deep link, if any
		Intent intent = getIntent();
		String deepLinkLocalCode = null;
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				String scheme = data.getScheme(); // "myhoroscope"
				String host = data.getAuthority(); // "horoscope"
				if (("myhoroscope".equals(scheme) || "ellehoroscope".equals(scheme)) &&
								("horoscope".equals(host) || "ellehoroscope".equals(host))) {
					isDeepLinking = true;
					if ("ellehoroscope".equals(host)) {
						deepLinkingSex = Person.Sex.FEMALE;
					} else {
						deepLinkingSex = Person.Sex.MALE;
					}
					List<String> params = data.getPathSegments();
					if (params.size() > 0) {
						deepLinkLocalCode = params.get(0);
					}
					if (params.size() > 1) {
						deepLinkingSign = Person.AstrologicalSign.parse(params.get(1));
					}
					if (params.size() > 2) {
						deepLinkingDecan = Person.AstrologicalDecan.parse(
										Integer.parseInt(params.get(2)) - 1);
					}
					if (params.size() > 3) {
						deepLinkingDayIndex = Integer.parseInt(params.get(3));
					}
				}
			}
		}

		preferences = PreferencesUtil.getPreferences(this);
		String restoreLocale = preferences.getString("restore_locale", null);

		// A deep link carrying a language other than "default" first saves the device locale under
		// restore_locale (only if not already saved), so the next ordinary launch can switch back
		// and then delete that key.
		if (isDeepLinking && !"default".equals(deepLinkLocalCode)) {

			if (restoreLocale == null) {
				Configuration config = getBaseContext().getResources().getConfiguration();
				String lang = config.locale.toString();
				SharedPreferences.Editor editor =
								PreferencesUtil.getPreferences(this).edit().putString("restore_locale", lang);
				// commit returns false when the write fails; apply then queues the same edit
				// asynchronously.
				if (!editor.commit()) {
					Log.e("IDMOBILE", "MainActivity.setupUi: Editor not committed. Calling apply...");
					editor.apply();
				}
			}

			preferenceLocale = deepLinkLocalCode;

		} else {
			// Without a pending restore the user's own choice from updateLocale is used, or null
			// for the device language.
			if (restoreLocale == null) {
				// Normal case, double language
				preferenceLocale = preferences.getString("selectedLocal",  null);

			} else {
				preferenceLocale = restoreLocale;
				// Deep linking restored
				SharedPreferences.Editor editor = preferences.edit().remove("restore_locale");
				if (!editor.commit()) {
					Log.e("IDMOBILE", "MainActivity.setupUi: Editor not committed. Calling apply...");
					editor.apply();
				}
			}
		}

		// Only the first two characters are applied, so "pt_BR" gives Locale("pt"); a code shorter
		// than two characters makes substring throw.
		String lang;
		if (preferenceLocale == null) {
			lang = getBaseContext().getResources().getConfiguration().locale.toString().substring(0, 2);
		} else {
			lang = preferenceLocale.substring(0, 2);
			mLocale = new Locale(preferenceLocale.substring(0, 2));
			Locale.setDefault(mLocale);
			android.content.res.Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = mLocale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}

		// Group 0 is always expanded; groups 1 and 2 follow their saved state, and group 3 only
		// exists in that version.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Set the adapter for the list view
		mDrawerList = (ExpandableListViewMenu) findViewById(R.id.left_drawer);
		mDrawerList.setDrawerLayout(mDrawerLayout);
		mDrawerList.expandGroup(0);

		// Profil
		boolean expend = preferences.getBoolean(PREF_STATE_MENU_PROFIL, true);
		if (expend == false) {
			mDrawerList.collapseGroup(1);
		} else {
			mDrawerList.expandGroup(1);
		}
		// Other apps
		expend = preferences.getBoolean(PREF_STATE_MENU_APPS, true);
		if (expend == false) {
			mDrawerList.collapseGroup(2);
		} else {
			mDrawerList.expandGroup(2);
		}
		if (HoroscopeApplication.LOG) {
			Log.d("IDMOBILE", "MainActivity.setupUi: lang=" + lang);
		}
		// Settings menu group only exists in the myHoroscope version
		if (myHoroscopeVersion) {
			expend = preferences.getBoolean(PREF_STATE_MENU_SETTINGS, true);
			if (expend == false) {
				mDrawerList.collapseGroup(3);
			} else {
				mDrawerList.expandGroup(3);
			}
		}

		mDrawerList.setBackgroundColor(getResources().getColor(R.color.light_grey));

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_custom_view_home);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// The returned value is not used here; a ClassCastException is logged instead of thrown
		// when the application is another class.
		try {
			((HoroscopeApplication) getApplication()).isFirstSession();
		} catch (ClassCastException cce) {
			Log.e("IDMOBILE", "MainActivity.setupUi: ClassCastException accessing HoroscopeApplication, application=" + getApplication());
		}

		// Help popups are switched off during deep linking, and the manager is posted sticky so
		// subscribers that register later still receive it.
		managerViewHelpPopup = new ManagerViewHelpPopup(MainActivity.this);

		managerViewHelpPopup.setEnabled(!isDeepLinking);
		EventBus.getDefault().postSticky(new EventNewPopupManager(managerViewHelpPopup));

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /*host Activity */mDrawerLayout, /* DrawerLayout object */R.string.drawer_open, /* "open drawer" description for accessibility */

				R.string.drawer_close /* "close drawer" description for accessibility */) {
			// Closing the drawer cancels drawer hints and queues content hints again; opening does
			// the reverse, then each notifies the manager.
			@Override
			public void onDrawerClosed(final View view) {
				super.onDrawerClosed(view);
				managerViewHelpPopup.cancelHelpPopup(getResources().getInteger(R.integer.id_add_profile));
				managerViewHelpPopup.cancelHelpPopup(getResources().getInteger(R.integer.id_switch_annual));
				managerViewHelpPopup.showPopupWhenPossible(getResources().getInteger(R.integer.id_change_decan), true);
				managerViewHelpPopup.showPopupWhenPossible(getResources().getInteger(R.integer.id_change_sign), true);
				managerViewHelpPopup.showPopupWhenPossible(getResources().getInteger(R.integer.id_swipe_horo), true);
				managerViewHelpPopup.notifyManagerDataChanged();
			}

			@Override
			public void onDrawerOpened(final View drawerView) {
				super.onDrawerOpened(drawerView);
				managerViewHelpPopup.showPopupWhenPossible(getResources().getInteger(R.integer.id_add_profile), true);
				managerViewHelpPopup.showPopupWhenPossible(getResources().getInteger(R.integer.id_switch_annual), true);
				managerViewHelpPopup.cancelHelpPopup(getResources().getInteger(R.integer.id_change_decan));
				managerViewHelpPopup.cancelHelpPopup(getResources().getInteger(R.integer.id_change_sign));
				managerViewHelpPopup.cancelHelpPopup(getResources().getInteger(R.integer.id_swipe_horo));
				managerViewHelpPopup.notifyManagerDataChanged();
			}
		};

		// Must run after mDrawerList is set, since it sets the list's indicator bounds.
		initMenuIcon();

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Posts the chosen person as a sticky event, which this activity itself receives once it
		// registers in onResume.
		setupPersonAtStart();

		// After recreation the fragment manager already holds the tagged fragment, so a new one is
		// added only when none exists.
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.findFragmentByTag(TAG_FRAGMENT) == null) {
			loadDailyHoroscopeFragment();
		}
		if (HoroscopeApplication.LOG) {
			Log.d("IDMOBILE", "MainActivity.setupUi: calling updatePersonView");
		}
		// Passing true also refreshes the drawer icons for the starting person.
		updatePersonView(true);
	}

	/**
	 * A deep link lacking sign or decan asks for them; the listener is attached on every start
	 * because a restored dialog has none.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (isDeepLinking) {
			LogC.d("MainActivity", "onStart: deepLinkingSign=" + deepLinkingSign + " deepLinkingDecan=" + deepLinkingDecan);
			if (deepLinkingSign == null || deepLinkingDecan == null) {
				// A dialog still open, or made again with the activity, gets the listener back
				// instead of a second dialog.
				FragmentManager fm = getSupportFragmentManager();
				DialogFragmentPickSign shown = (DialogFragmentPickSign) fm.findFragmentByTag("dialog");
				DialogFragmentPickSign frag = shown != null ? shown : new DialogFragmentPickSign();
				frag.setOnSignChangedListenerWeakReference(
								new OnSignChangedListener() {
									@Override
									public void signChanged(Person.AstrologicalSign sign, Person.AstrologicalDecan decan, Person.Sex sex) {
										if (HoroscopeApplication.LOG) {
											Log.d("IDMOBILE", "MainActivity.signChanged");
										}
										currentPerson = new Person(sex, sign, decan);
										deepLinkingSign = sign;
										deepLinkingDecan = decan;
										deepLinkingSex = sex;
										EventBus.getDefault().postSticky(new EventPersonChanged(currentPerson, false));
										loadDailyHoroscopeFragment();
									}
								});
				if (shown == null) {
					FragmentTransaction ft = fm.beginTransaction();
					frag.show(ft, "dialog");
				}
			}
		}
		// The ad manager lives on the application object and may be null, hence the checks here
		// and in the other lifecycle methods.
		if (((HoroscopeApplication) getApplication()).getAdViewManager() != null) {
			((HoroscopeApplication) getApplication()).getAdViewManager().resume();
		}
	}

	@Override
	protected void onStop() {
		if (((HoroscopeApplication) getApplication()).getAdViewManager() != null) {
			((HoroscopeApplication) getApplication()).getAdViewManager().pause();
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; a deep-link session then finishes instead of following
		// the usual back behavior.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			if (isDeepLinking) {
				finish();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onResume() {
		LogC.i("MainActivity", "onResume: isDeepLinking=" + isDeepLinking);
		super.onResume();
		// On registration greenrobot EventBus delivers the latest sticky event to each sticky
		// subscriber, including those posted during setupUi.
		EventBus.getDefault().register(this);
		if (((HoroscopeApplication) getApplication()).getAdViewManager() != null) {
			((HoroscopeApplication) getApplication()).getAdViewManager().resume();
		}
	}

	@Override
	protected void onPause() {
		if (managerViewHelpPopup != null) {
			managerViewHelpPopup.cancelAllHelpPopups();
		}
		LogC.i("MainActivity", "onPause: isDeepLinking=" + isDeepLinking);
		if (((HoroscopeApplication) getApplication()).getAdViewManager() != null) {
			((HoroscopeApplication) getApplication()).getAdViewManager().pause();
		}
		super.onPause();
		// Unregistering after super pairs with onResume; non-sticky events posted while paused are
		// not delivered here.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		LogC.i("MainActivity", "onDestroy: isDeepLinking=" + isDeepLinking);
		if (billing != null) {
			// Billing and the shared ad manager are released; clearing the ad manager on the
			// application makes later checks see null.
			billing.destroy();
		}
		if (((HoroscopeApplication) getApplication()).getAdViewManager() != null) {
			((HoroscopeApplication) getApplication()).getAdViewManager().destroy();
			((HoroscopeApplication) getApplication()).setAdViewManager(null);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);

		// A configuration change can return resources to the system locale, so the chosen one is
		// applied again.
		if (mLocale != null) {
			// reapply the chosen locale
			Locale.setDefault(mLocale);
			android.content.res.Configuration configTmp = getBaseContext().getResources().getConfiguration();
			configTmp.locale = mLocale;
			getBaseContext().getResources().updateConfiguration(configTmp, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (HoroscopeApplication.LOG) {
			Log.d("IDMOBILE", this + ".onActivityResult: requestCode=" + requestCode);
		}
		switch (requestCode) {
			case ADD_SOMEONE_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					if (mDrawerList != null) {
						mDrawerList.populateListView(mLocale);
						mDrawerList.expandGroup(1);
					}
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Priority: a complete deep link, then valid intent extras, then any restored person, then the
	 * stored id or ordinals, then the first database person, then a nameless default.
	 */
	private void setupPersonAtStart() {
		DatabaseHandler db = new DatabaseHandler(this);
		if (isDeepLinking && deepLinkingSign != null && deepLinkingDecan != null) {
			currentPerson = new Person(deepLinkingSex, deepLinkingSign, deepLinkingDecan);
		} else {
			if (getIntent() != null && getIntent().getExtras() != null) {
				// Retrieve the currentPerson passed in the intent extras
				Bundle extras = getIntent().getExtras();
				int sign = extras.getInt(STATE_PERSON_SIGN, -1);
				int decan = extras.getInt(STATE_PERSON_DECAN, -1);
				int sex = extras.getInt(STATE_PERSON_SEX, -1);
				if (sign <= 11 && sign >= 0 && decan >= 0 && decan <= 2 && sex <= 1 && sex >= 0) {
					currentPerson = new Person(Person.Sex.parse(sex), SpinnerAstrologicalSign.getSignForSpinnerSelectedPosition(sign), Person.AstrologicalDecan.parse(decan));
				}
			}
		}

		// Else get currentPerson from preferences
		if (currentPerson == null) {
			int idPersonInPref = PreferencesUtil.getPreferences(this).getInt(PREF_PERSON_ID, -1);
			if (idPersonInPref > 0) {
				idCurrentUser = idPersonInPref;
				currentPerson = db.getPerson(idCurrentUser);
			} else {
				int sign = PreferencesUtil.getPreferences(this).getInt(PREF_PERSON_SIGN, -1);
				int decan = PreferencesUtil.getPreferences(this).getInt(PREF_PERSON_DECAN, -1);
				int sex = PreferencesUtil.getPreferences(this).getInt(PREF_PERSON_SEX, -1);
				// Stored ordinals are only checked for -1, the missing-key default, not
				// range-checked as bundle values are.
				if (sign != -1 && decan != -1 && sex != -1) {
					currentPerson = new Person(Person.Sex.parse(sex), SpinnerAstrologicalSign.getSignForSpinnerSelectedPosition(sign), Person.AstrologicalDecan.parse(decan));
				}
			}
		}

		// if not in intent nor preferences nor savedInstance, currentPerson is the default one who is the
		// first one created in DB if it exists
		if (currentPerson == null) {
			currentPerson = db.getFirstPerson();
		}

		// if we did not find any currentPerson in DB, create a nameless one based on gender
		if (currentPerson == null) {
			// Nameless default: id -1, empty name, MALE in that version and FEMALE otherwise, set
			// to Aries, first decan.
			currentPerson = new Person(-1, "", null, myHoroscopeVersion ? Person.Sex.MALE : Person.Sex.FEMALE, null);
			currentPerson.setDecan(Person.AstrologicalDecan.FIRST_DECAN);
			currentPerson.setSign(Person.AstrologicalSign.ARIES);
		}

		// notify everyone
		EventBus.getDefault().postSticky(new EventPersonChanged(currentPerson, false));
	}

	/**
	 * Use this function whenever currentPerson has changed
	 * action bar title, action bar image and right panel color change
	 * 
	 * @param sexChanged
	 *            true if sex changed, in this case left menu is refreshed
	 */
	private void updatePersonView(boolean sexChanged) {
		if (HoroscopeApplication.LOG) {
			Log.d("IDMOBILE", "MainActivity.updatePersonView: refreshMenu=" + sexChanged + " currentPerson=" + currentPerson);
		}
		// get views in action bar
		textViewPersonSelected = (TextView) findViewById(R.id.textViewActionBarTitle);
		imageViewPersonSelected = (ImageView) findViewById(R.id.actionBarImage);

		// hide imageview if in nameless mode
		boolean isVisible = currentPerson.getId() > 0;
		imageViewPersonSelected.setVisibility(isVisible ? View.VISIBLE : View.GONE);

		// hide name if nameless and fill it if necessary
		boolean isVisibleName = currentPerson.getName() != null;
		textViewPersonSelected.setVisibility(isVisibleName ? View.VISIBLE : View.GONE);
		// The bitmap is drawn asynchronously by BitmapWorkerTask into the image view.
		textViewPersonSelected.setText(currentPerson.getName() != null ? currentPerson.getName() : "");

		// draw image
		new BitmapWorkerTask(imageViewPersonSelected, this).execute(currentPerson);

		// get action bar
		View customView = getSupportActionBar().getCustomView();

		// get parent of action bar
		ViewParent parent = customView.getParent();
		// With no parent there is nothing to color, so the method stops before the menu refresh
		// and color steps.
		if (parent == null) {
			return;
		}

		if (!myHoroscopeVersion && sexChanged) {
			// Posting to the main looper runs invalidateViews after the current work, so the
			// drawer redraws its icons for the new sex.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// force refresh to change icons
					mDrawerList.invalidateViews();
				}
			});
		}

		// Change color of actionbar
		if (myHoroscopeVersion) {
			((View) parent).setBackgroundColor(getResources().getColor(R.color.blue_my));
		} else {
			((View) parent).setBackgroundColor((currentPerson.getSex() == Person.Sex.MALE) ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.pink));
		}
	}

	/**
	 * Function that switches between daily view and biorhythm view.
	 */
	public void switchBiorhythm() {
		// help cleanup
		managerViewHelpPopup.removePopup(getResources().getInteger(R.integer.id_change_decan));
		// Content hints are removed before the content fragment is replaced.
		managerViewHelpPopup.removePopup(getResources().getInteger(R.integer.id_change_sign));
		managerViewHelpPopup.removePopup(getResources().getInteger(R.integer.id_swipe_horo));

		// cleanup done, let's transit to new fragment
		if (displayMode == DISPLAY_MODE_FORECAST) {
			displayMode = DISPLAY_MODE_BIORHYTHM;
			loadBiorhythmFragment();
		} else {
			displayMode = DISPLAY_MODE_FORECAST;
			loadDailyHoroscopeFragment();
		}
		// The drawer is repopulated after the switch so its entries match the new mode.
		populateLeftMenu();
	}

	/**
	 * Update the locale used by this app and reload the views.
	 * 
	 * @param selectedLocale
	 *            the locale in which to set the app text
	 */
	public void updateLocale(final String selectedLocale) {
		Configuration config = getBaseContext().getResources().getConfiguration();
		// Compares the device language with the whole argument, so "fr_FR" against language "fr"
		// still counts as a change; an empty string or identical language does nothing.
		if (!"".equals(selectedLocale) && !config.locale.getLanguage().equals(selectedLocale)) {
			mLocale = new Locale(selectedLocale.substring(0, 2));
			Locale.setDefault(mLocale);
			config.locale = mLocale;
			// Saved under selectedLocal, which setupUi reads on the next creation.
			SharedPreferences.Editor editor = preferences.edit().putString("selectedLocal", selectedLocale);
			if (!editor.commit()) {
				Log.e("IDMOBILE", "MainActivity.updateLocale: Editor not committed. Calling apply...");
				editor.apply();
			}

			getBaseContext().getResources().updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());
			// Recreation rebuilds all views with the new configuration.
			refresh();
		}
	}

	private void refresh() {
		if (getIntent() == null) {
			new Intent(this, MainActivity.class);
		}
		// recreate goes through onSaveInstanceState and onCreate again, so the person and display
		// mode survive.
		recreate();
	}

	/**
	 * Replace currently displayed fragment with a new daily horoscope fragment tagged TAG_FRAGMENT
	 * 
	 * @return true
	 */
	private boolean loadDailyHoroscopeFragment() {
		if (HoroscopeApplication.LOG) {
			Log.d("IDMOBILE", "MainActivity.loadDailyHoroscopeFragment");
		}
		displayMode = DISPLAY_MODE_FORECAST;
		DailyHoroscopeFragment fragment = new DailyHoroscopeFragment();
		Bundle args = new Bundle();
		// The deep-link day index, 0 without one, chooses the day the fragment opens on.
		args.putInt("day", deepLinkingDayIndex);
		fragment.setArguments(args);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, TAG_FRAGMENT).commitAllowingStateLoss();
		return true;
	}

	/**
	 * Replace currently displayed fragment with a new biorhythm fragment tagged TAG_FRAGMENT
	 * 
	 * @return true
	 */
	private boolean loadBiorhythmFragment() {
		displayMode = DISPLAY_MODE_BIORHYTHM;
		BiorhythmFragment fragment = new BiorhythmFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
						.beginTransaction()
						.replace(R.id.content_frame, fragment,
										TAG_FRAGMENT).commitAllowingStateLoss();
		return true;
	}

	/**
	 * Force refresh of left menu
	 */
	public void populateLeftMenu() {
		// Reloads drawer items with the current locale.
		Log.d("IDMOBILE", "MainActivity.populateLeftMenu");
		mDrawerList.populateListView(mLocale);
	}

	/**
	 * Sticky, so the last posted person arrives as soon as the activity registers in onResume.
	 */
	@Subscribe(sticky = true)
	public void onEvent(EventPersonChanged event) {
		if (HoroscopeApplication.LOG) {
			Log.d("IDMOBILE", "MainActivity.onEvent: event=" + event);
		}

		// Check whether the sex changed
		boolean sexChanged = true;
		// sexChanged is true with no previous person or sex, or when the sex ordinal differs,
		// which makes updatePersonView refresh drawer icons.
		if (currentPerson == null || currentPerson.getSex() == null || currentPerson.getSex().ordinal() != event.person.getSex().ordinal()) {
			sexChanged = true;
		} else {
			sexChanged = false;
		}
		currentPerson = event.person;

		// Update sharedpreference if needed
		SharedPreferences.Editor editor = PreferencesUtil.getPreferences(this).edit();
		// Only events asking for it are persisted; deep-link and startup posts pass false.
		if (event.savePersonIntoPreferences) {
			if (HoroscopeApplication.LOG) {
				Log.d("IDMOBILE", "MainActivity.onEvent: currentPerson=" + currentPerson);
			}
			// Put either the id of a currentPerson from DB
			if (currentPerson.getId() > 0) {
				editor.putInt(PREF_PERSON_ID, currentPerson.getId());
			} else { // or save the nameless currentPerson attributes
				// Example: a nameless female Leo in her second decan stores id -1 plus the three
				// ordinals, which setupPersonAtStart reads back next launch.
				editor.putInt(PREF_PERSON_ID, -1)
					.putInt(PREF_PERSON_DECAN, currentPerson.getDecan().ordinal())
					.putInt(PREF_PERSON_SIGN, currentPerson.getSign().ordinal())
					.putInt(PREF_PERSON_SEX, currentPerson.getSex().ordinal());
			}
			if (!editor.commit()) {
				Log.e("IDMOBILE", "MainActivity.updateLocale: Editor not committed. Calling apply...");
				editor.apply();
			}
		}

		if (HoroscopeApplication.LOG) {
			Log.d("IDMOBILE", "MainActivity.onEvent: calling updatePersonView");
		}
		// refresh the views showing currentPerson
		updatePersonView(sexChanged);
	}

	/**
	 * Method that gets called everytime a person is added or deleted. This sets
	 * the display to new person.
	 * 
	 * @param event
	 *            EventProfileListChanged
	 */
	@Subscribe
	public void onEvent(EventProfileListChanged event) {
		if (HoroscopeApplication.LOG) {
			Log.d("IDMOBILE", "MainActivity.onEvent: event=" + event);
		}
		int profilGroupNumber = 1;
		int childNumberBeforeResync = mDrawerList.getExpandableListAdapter().getChildrenCount(profilGroupNumber);

		// A nameless current person, or one with the same id, switches to the added profile and
		// saves it through a sticky person event.
		if (currentPerson.getId() <= 0 || currentPerson.getId() == event.profilAdded.getId()) {
			EventBus.getDefault().postSticky(new EventPersonChanged(event.profilAdded, true));
		}

		mDrawerList.populateListView(mLocale);
		// force pref menu to open only when a new item appears in the list
		if (childNumberBeforeResync < mDrawerList.getExpandableListAdapter().getChildrenCount(profilGroupNumber)) {
			mDrawerList.expandGroup(profilGroupNumber);
		}
	}

	/**
	 * Languages are matched by substring on the full locale string such as "en_US"; any flag
	 * blocking dialogs, a purchase of either ad-free SKU, or a prior download tap skips it.
	 */
	public void showDialogNewHoroscopeIfNecessary() {
		String lang = Locale.getDefault().toString();
		boolean noAds = billing != null && (billing.hasPaid("otadsfree") || billing.hasPaid("subadsfree"));
		boolean discoverApp = lang.contains("en") || lang.contains("fr") || lang.contains("ja") || lang.contains("ru") || lang.contains("it") || lang.contains("es") || lang.contains("pt") || lang.contains("de");

		if (myHoroscopeVersion && noAds == false && discoverApp
								&& !isDeepLinking && !rateDialogShown && !doShowHelp) {
			boolean dialogAlreadyCanceled = preferences.getBoolean("dia_new_horo_shown_once", false);
			int shownTimes = preferences.getInt("dia_new_horo_shown_times", 0);
			// With the counter starting at 0, the dialog can appear at most three times (counts 0,
			// 1, 2) before the limit stops it.
			if (!dialogAlreadyCanceled && shownTimes <= 2) {
				DialogNewApplication newApplication = new DialogNewApplication();
				newApplication.showDialog(getSupportFragmentManager());
				preferences.edit().putInt("dia_new_horo_shown_times", shownTimes + 1).commit();
			}
		}
	}

	/**
	 * Marks the dialog as done, so showDialogNewHoroscopeIfNecessary never shows it again, then
	 * opens the store page for another package.
	 */
	@Override
	public void onClickButtonDownload() {
		SharedPreferences.Editor editor = preferences.edit().putBoolean("dia_new_horo_shown_once", true);
		if (!editor.commit()) {
			Log.e("IDMOBILE", "MainActivity.onClickButtonDownload: Editor not committed. Calling apply...");
			editor.apply();
		}
		Intent intent = AppUtil.getAppIntent(0, "com.ixdalio.horoscopepremium", "android_horoscope");
		startActivity(intent);
		intent.setAction(Intent.ACTION_VIEW);
	}

	/**
	 * The "rating" counter starts at 1 and grows by one per qualifying call; the call that finds
	 * it at 40 shows the dialog instead of counting.
	 */
	public void setDoShowRateDialog(final boolean doShowRateDialog) {
		// Call rate dialog after AMOUNT_VIEW_BEFORE_RATE_DIALOG displays of horoscop
		LogC.i("MainActivity", "setDoShowRateDialog: doShowRateDialog=" + doShowRateDialog
			+ " isDeepLinking=" + isDeepLinking + " rateDialogShown=" + rateDialogShown
			+ " doShowHelp=" + doShowHelp + " startNotified=" + startNotified);
		// startNotified is set below even when nothing qualifies, so each activity instance counts
		// at most once.
		if (doShowRateDialog && !isDeepLinking && !rateDialogShown && !doShowHelp && !startNotified) {
			int actualRate = preferences.getInt("rating", 1);
			LogC.d("MainActivity", "setDoShowRateDialog: rate=" + actualRate);
			if (actualRate == AMOUNT_VIEW_BEFORE_RATE_DIALOG) {
				rateDialogShown = true;
				showRateDial();
			} else {
				SharedPreferences.Editor editor = (preferences.edit().putInt("rating", actualRate + 1));
				if (!editor.commit()) {
					Log.e("IDMOBILE", "MainActivity.setDoShowRateDialog: Editor not committed. Calling apply...");
					editor.apply();
				}
			}
		}
		startNotified = true;
	}

	/**
	 * "Later" resets the counter to 1 to begin another 40-view wait; "cancel" sets 41, which never
	 * equals 40 again because the counter only grows.
	 */
	private void showRateDial() {
		LogC.i("MainActivity", "showRateDial");
		AlertDialog ad = new AlertDialog.Builder(this).setTitle(R.string.rating_title).setIcon(R.drawable.icon).setMessage(R.string.rating_text)
						.setPositiveButton(R.string.rating_accept, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								try {
									rate("dialog");
								} catch (Exception e) {
									// nothing here
								}
							}
						}).setNeutralButton(R.string.rating_later, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								SharedPreferences.Editor editor = preferences.edit().putInt("rating", 1);
								if (!editor.commit()) {
									Log.e("IDMOBILE", "MainActivity.onClick: Editor not committed. Calling apply...");
									editor.apply();
								}
							}
						}).setNegativeButton(R.string.rating_cancel, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								SharedPreferences.Editor editor = preferences.edit().putInt("rating", 41);
								if (!editor.commit()) {
									Log.e("IDMOBILE", "MainActivity.onClick: Editor not committed. Calling apply...");
									editor.apply();
								}
							}
						}).create();
		// A window token that is no longer valid makes show throw BadTokenException, which is
		// caught so the activity does not crash.
		try {
			ad.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writing 41 stops future rate dialogs before the store page for this package opens, tagged by
	 * version.
	 */
	public void rate(final String from) {
		// Stop the dialog
		SharedPreferences.Editor editor = preferences.edit().putInt("rating", 41);
		if (!editor.commit()) {
			Log.e("IDMOBILE", "MainActivity.rate: Editor not committed. Calling apply...");
			editor.apply();
		}
		// launch rate
		Intent intent = AppUtil.getAppIntent(0, getPackageName(), myHoroscopeVersion ? "android_horoscope" : "android_ellehoroscope");
		startActivity(intent);
	}

	/**
	 * Either ad-free SKU among the owned purchases hides ads; otherwise ads are shown.
	 */
	@Override
	public void onBillingSetup(List<String> purchasedSku) {
		if (purchasedSku.contains("otadsfree") || purchasedSku.contains("subadsfree")) {
			onAdsShouldDisappear();
		} else {
			onAdsShouldAppear();
		}
	}

	/**
	 * Only the two ad-free SKUs trigger a change; any other purchase leaves ads as they are.
	 */
	@Override
	public void onPurchase(String sku) {
		if (sku.equals("otadsfree") || sku.equals("subadsfree")) {
			onAdsShouldDisappear();
		}
	}

	@Override
	public void onAdsShouldDisappear() {
		LogC.d("IDMOBILE", "Activity notified : making ads disappear");
		// The tagged fragment must implement OnAdsPurchaseChangeListener or this cast throws; a
		// null fragment is skipped.
		OnAdsPurchaseChangeListener listener =
						(OnAdsPurchaseChangeListener) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
		if (listener != null) {
			listener.onAdsShouldDisappear();
		}
	}

	@Override
	public void onAdsShouldAppear() {
		LogC.d("IDMOBILE", "Activity notified : making ads appear");
		OnAdsPurchaseChangeListener listener =
						(OnAdsPurchaseChangeListener) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
		// A missing fragment is reported to analytics as an error instead of failing.
		if (listener == null) {
			Analytics.getInstance(this).onError("mainactivity-purchasechangedlistener-null");
		} else {
			listener.onAdsShouldAppear();
		}
	}

	@Subscribe(sticky = true)
	public void onEvent(EventNotifyAction e) {
	}

	/**
	 * Returns null when billing has not been created yet or has no price for the SKU.
	 */
	public String getPrice(String inappSku) {
		if (HoroscopeApplication.LOG) {
			Log.i("IDMOBILE", "MainActivity.getPrice: sku=" + inappSku + " billing=" + billing);
		}
		String price = null;
		if (billing != null) {
			price = billing.getPrice(inappSku);
		}
		return price;
	}

	/**
	 * Null until setupUi has run.
	 */
	public Billing getBilling() {
		return billing;
	}

}
