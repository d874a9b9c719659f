/*
 * Shows a loading screen, settles consent and privacy choices, optionally shows an interstitial ad
 * to unpaid users, then opens the main horoscope activity and finishes. onCreate draws the loading
 * view, takes the person's sign, decan and sex from saved state or intent extras, and checks paid
 * purchases. Unpaid users go through ConsentHelper first, while paid users go straight to the
 * privacy check. Users who have not accepted see a privacy page and two dialogs, and accepted
 * unpaid users get an ad preload raced against a 5-second timer. The flags activityShown,
 * interstitialShown and interstitialCanceled are shared by the timer, the ad callbacks and
 * onResume, and every path ends in startMainActivity.
 */
package com.ixdalio.ellehoroscopelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboInterstitialAd;
import com.ixdalio.android.advertising.system.interstitial.HelperComboInterstitialDisplay;
import com.ixdalio.android.advertising.system.interstitial.HelperMoreappsDisplay;
import com.ixdalio.android.advertising.system.interstitial.ManagerPopupDisplay;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.popup.ManagerPopupInterval;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ConsentHelper;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.ellehoroscopelib.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SplashscreenActivity extends Activity {


    /**
     * Set once in onCreate, true when Billing reports at least one paid SKU; it skips both the
     * consent check and the ad.
     */
    private boolean hasPaid = false;

    /**
     * Boxed so null means never set; a bundle without the key yields -1 instead, and those -1
     * values are still forwarded.
     */
    private Integer sign;
    private Integer decan;
    private Integer sex;

    private PrivacyDao privacyDao;


    /**
     * False until the first onResume, so a later onResume can be recognised as a return to this
     * screen.
     */
    private boolean activityShown = false;
    /**
     * Set only when the ad reports showing before the wait ended, so a later resume means the user
     * came back from the ad.
     */
    private boolean interstitialShown = false;
    /**
     * Set by the timer, onPause and startMainActivity; once true, a late ad success neither sets
     * interstitialShown nor cancels the timer.
     */
    private boolean interstitialCanceled = false;
    /**
     * Fallback that opens the main activity after 5000 ms if the ad has not taken over; created
     * only in setupInterstitialOrStartMainActivity.
     */
    private Timer waitTimer;


    /**
     * Stays null unless an ad is set up, hence the null checks in the lifecycle methods; non-null
     * also stops a second setup.
     */
    private ManagerPopupDisplay managerPopupDisplay;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves nothing unless all three values are set, so a partly known person is never written
        // out.
        if (sign != null && decan != null && sex != null) {
            outState.putInt("state_person_decan", decan);
            outState.putInt("state_person_sign", sign);
            outState.putInt("state_person_sex", sex);
        }
    }

    private void doRestoreInstanceState(Bundle inState) {
        // Null on a fresh launch; a restored bundle missing a key gives -1 for that value.
        if (inState != null) {
            sign = inState.getInt("state_person_sign", -1);
            decan = inState.getInt("state_person_decan", -1);
            sex = inState.getInt("state_person_sex", -1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window animation style for this splash window.
        getWindow().setWindowAnimations(0);

        // Builds the loading view before any consent or billing work, so something is on screen
        // while those run.
        setupSplashscreen();

        doRestoreInstanceState(savedInstanceState);

        // Runs after the restore, so any extras bundle replaces all three values, using -1 for
        // keys it lacks, even when saved state had them.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            sign = bundle.getInt("state_person_sign", -1);
            decan = bundle.getInt("state_person_decan", -1);
            sex = bundle.getInt("state_person_sex", -1);
        }

        privacyDao = new PrivacyDao(this);

        Billing billing = new Billing(this);
        hasPaid = (billing.getPaidSkus().size() > 0);

        if (!hasPaid) {
            // ConsentHelper gets a runnable that shows the privacy page and a callback that stores
            // needConsentButton on the application and continues to the privacy check.
            final Runnable setupPrivacyRunnable = new Runnable() {
                @Override
                public void run() {
                    setupPrivacyScreen();
                }
            };
            final Runnable showPrivacyRunnable = new Runnable() {
                @Override
                public void run() {
                    showPrivacyScreenOrStartMainActivity();
                }
            };
            final ConsentHelper.OnNext onNext = new ConsentHelper.OnNext() {
                @Override
                public void onNext(boolean needConsentButton) {
                    if (HoroscopeApplication.LOG) {
                        Log.d("IDMOBILE", "onNext: needConsentButton:" + needConsentButton);
                    }
                    ((HoroscopeApplication) getApplication()).setNeedConsentButton(needConsentButton);
                    showPrivacyScreenOrStartMainActivity();
                }
            };
            final ConsentHelper consentHelper = new ConsentHelper(this, setupPrivacyRunnable, onNext);
            consentHelper.checkConsent();
        } else {
            showPrivacyScreenOrStartMainActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (HoroscopeApplication.LOG)
            Log.d("IDMOBILE", "SplashscreenActivity.onResume: activityShown:" + activityShown + " interstitialShown:" + interstitialShown);

        // First resume only sets the flag; on a later resume with interstitialShown true, the ad
        // was closed without its dismiss callback, so the main activity starts here.
        if (activityShown) {
            if (interstitialShown) {
                if (HoroscopeApplication.LOG)
                    Log.d("IDMOBILE", "SplashscreenActivity.onResume: user closed interstitial ad an onAdDismissedFullScreenContent was not called");
                startMainActivity();
                return; // abort
            }
        } else {
            activityShown = true;
        }

        if (managerPopupDisplay != null) {
            managerPopupDisplay.resume();
        }
    }

    @Override
    protected void onPause() {
        // A cancelled Timer cannot be rescheduled, and managerPopupDisplay is already set, so no
        // new fallback timer is made after a pause.
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        // Marks the wait as over, so an ad that finishes loading while paused is not recorded as
        // shown.
        interstitialCanceled = true;
        if (managerPopupDisplay != null) {
            managerPopupDisplay.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (managerPopupDisplay != null) {
            managerPopupDisplay.destroy();
        }
        super.onDestroy();
    }

    private void showPrivacyScreenOrStartMainActivity() {
        // Accepted privacy enables ad cookies; otherwise the full privacy page replaces the
        // loading view.
        if (privacyDao.getAcceptPrivacy()) {
            AdFactory.setUseCookies(this, true);
            Boolean useIdentifier = privacyDao.getUseIdentifiers();
            if (HoroscopeApplication.LOG)
                Log.d("IDMOBILE", "SplashscreenActivity.onCreate: useIdentifier=" + useIdentifier);
            // Null means the user never answered the identifier dialog, so both choices follow the
            // stored opt-out: optOut true gives identifiers false and birthday false.
            if (useIdentifier == null) {
                boolean optOut = privacyDao.getOptOut();
                if (HoroscopeApplication.LOG)
                    Log.d("IDMOBILE", "SplashscreenActivity.onCreate: optOut=" + optOut);
                privacyDao.setUseIdentifiers(!optOut);
                privacyDao.setUseBirthday(!optOut);
            }
            // Paid users skip the ad and open the main activity directly.
            if (hasPaid) {
                startMainActivity();
            } else {
                setupInterstitialOrStartMainActivity();
            }
        } else {
            setupPrivacyScreen();
        }
    }

    private void setupSplashscreen() {
        if (HoroscopeApplication.LOG)
            Log.d("IDMOBILE", "SplashscreenActivity.showPrivacyScreen: SDK_INT=" + Build.VERSION.SDK_INT);

        // Uses the same layout as the privacy page, but the text and accept button are hidden and
        // the title shows the loading text.
        boolean allowRotation = getResources().getBoolean(R.bool.allow_rotation);
        if (!allowRotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());

        setContentView(R.layout.privacy);

        View privacyRoot = findViewById(R.id.privacy_root);

        ViewUtil.applyWindowInsets(privacyRoot);

        setupBackground(privacyRoot);

        TextView titleView = (TextView) privacyRoot.findViewById(R.id.privacy_title);
        titleView.setText(R.string.loading);

        View webTextView = privacyRoot.findViewById(R.id.privacy_text);
        webTextView.setVisibility(View.GONE);

        View acceptButton = privacyRoot.findViewById(R.id.privacy_button_ok);
        acceptButton.setVisibility(View.GONE);
    }

    private void setupPrivacyScreen() {
        boolean allowRotation = getResources().getBoolean(R.bool.allow_rotation);
        if (!allowRotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());

        // Setting the layout again replaces the loading view tree, so every view below is looked
        // up afresh.
        setContentView(R.layout.privacy);

        View privacyRoot = findViewById(R.id.privacy_root);

        ViewUtil.applyWindowInsets(privacyRoot);

        setupBackground(privacyRoot);

        // The icon is decoded from assets; an IOException leaves the layout's own image in place.
        try {
            InputStream inputStream = getAssets().open("icon_512.png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            ImageView icon = (ImageView) findViewById(R.id.privacy_icon);
            icon.setImageBitmap(bitmap);
            inputStream.close();
        } catch (IOException ignored) {
        }

        Button acceptButton = (Button) privacyRoot.findViewById(R.id.privacy_button_ok);
        acceptButton.setVisibility(View.VISIBLE);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting saves the choice, then asks only what is missing: birthday and
                // identifiers both true open the main activity, birthday true alone opens the
                // device dialog, otherwise the birthday dialog comes first and leads to the device
                // dialog.
                privacyDao.saveAcceptPrivacy(true);
                Boolean useBirthday = privacyDao.getUseBirthday();
                Boolean useIdentifier = privacyDao.getUseIdentifiers();
                if (useBirthday != null && useBirthday) {
                    if (useIdentifier != null && useIdentifier) {
                        startMainActivity();
                    } else {
                        showPrivacyDeviceDialog();
                    }
                } else {
                    showPrivacyBirthdayDialog();
                }
            }
        });

        View titleView = privacyRoot.findViewById(R.id.privacy_title);
        titleView.setVisibility(View.VISIBLE);

        WebView webTextView = (WebView) privacyRoot.findViewById(R.id.privacy_text);
        webTextView.setVisibility(View.VISIBLE);
        // A transparent background lets the root background drawn by setupBackground show through
        // the text.
        webTextView.setBackgroundColor(0);
        webTextView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (HoroscopeApplication.LOG)
                    Log.d("IDMOBILE", "SplashscreenActivity.shouldOverrideUrlLoading: url=" + url);
                Intent intent;
                // Links with the app: scheme open the in-app privacy screen or the legal URL; any
                // other link opens by URL, and returning true keeps the WebView from navigating
                // itself.
                if (url.equals("app:privacy")) {
                    intent = new Intent(SplashscreenActivity.this, PrivacyActivity.class);
                } else if (url.equals("app:legal")) {
                    intent = AppUtil.getUrlIntent(getString(com.ixdalio.android.R.string.privacy_url));
                } else {
                    intent = AppUtil.getUrlIntent(url);
                }
                startActivity(intent);
                return true;
            }
        });

        // setDefaultFontSize takes a density-independent size, so the pixel dimension is divided
        // by density: 42 px at density 3.0 gives 14.
        float density = getResources().getDisplayMetrics().density;
        int size = getResources().getDimensionPixelSize(R.dimen.privacy_text);
        int fontSize = Math.round(size / density);
        if (HoroscopeApplication.LOG) {
            Log.d("IDMOBILE", "SplashscreenActivity.showPrivacyScreen: density=" + density + " size=" + fontSize);
        }
        webTextView.getSettings().setDefaultFontSize(fontSize);

        // The HTML string is formatted with the app name before loading.
        String strPrivacy = getString(R.string.privacy_html, getString(R.string.app_name));
        webTextView.loadData(strPrivacy, "text/html; charset=UTF-8", "UTF-8");
    }

    private void setupBackground(View privacyRoot) {
        // Orientation is read when the view is built, so the chosen background matches the current
        // rotation.
        int orientation = getResources().getConfiguration().orientation;

        // The "com.ixdalio.horoscope" package gets orientation-specific backgrounds; every other
        // package uses back_rose.
        if (getPackageName().equals("com.ixdalio.horoscope")) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (HoroscopeApplication.LOG)
                    Log.d("IDMOBILE", "SplashscreenActivity.showPrivacyScreen: MY_HOROSCOPE_VERSION landscape");
                privacyRoot.setBackgroundResource(R.drawable.background_landscape);
            } else {
                if (HoroscopeApplication.LOG)
                    Log.d("IDMOBILE", "SplashscreenActivity.showPrivacyScreen: MY_HOROSCOPE_VERSION portrait");
                privacyRoot.setBackgroundResource(R.drawable.background_my);
            }
        } else {
            if (HoroscopeApplication.LOG)
                Log.d("IDMOBILE", "SplashscreenActivity.showPrivacyScreen: not MY_HOROSCOPE_VERSION");
            privacyRoot.setBackgroundResource(R.drawable.back_rose);
        }
    }


    private void showPrivacyBirthdayDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        String appName = getString(R.string.app_name);
        b.setTitle(getString(R.string.privacy_birthday_title, appName));
        b.setMessage(getString(R.string.privacy_birthday_text, appName));
        // Either answer stores the birthday choice and moves on to the device dialog.
        b.setNegativeButton(R.string.privacy_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseBirthday(false);
                showPrivacyDeviceDialog();
            }
        });
        b.setPositiveButton(R.string.privacy_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseBirthday(true);
                showPrivacyDeviceDialog();
            }
        });
        b.show();
    }

    private void showPrivacyDeviceDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        String appName = getString(R.string.app_name);
        b.setTitle(getString(R.string.privacy_device_title, appName));
        b.setMessage(getString(R.string.privacy_device_text, appName));
        // Either answer stores the identifier choice and opens the main activity; analytics
        // collection follows this value in startMainActivity.
        b.setNegativeButton(R.string.privacy_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseIdentifiers(false);
                startMainActivity();
            }
        });
        b.setPositiveButton(R.string.privacy_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseIdentifiers(true);
                startMainActivity();
            }
        });
        b.show();
    }

    private void setupInterstitialOrStartMainActivity() {
        // Checked again because this method may be reached with the paid flag already known.
        if (hasPaid) {
            startMainActivity();
        } else if (managerPopupDisplay == null) {
            waitTimer = new Timer();
            // TimerTask runs on a background thread, so it flags the wait as over there and posts
            // startMainActivity to the UI thread.
            waitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    interstitialCanceled = true;
                    Log.d("IDMOBILE", "SplashScreenActivity setupInterstitialOrStartMainActivity: interstitialCanceled");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startMainActivity();
                        }
                    });
                }
            }, 5000);
            // The cast requires Util.getNewInterstitial to return a ComboInterstitialAd here.
            ComboInterstitialAd interstitialAd = (ComboInterstitialAd) Util.getNewInterstitial(this);
            ManagerPopupInterval managerPopupInterval = new ManagerPopupInterval(this);
            // Interval settings are restored before the helpers and ManagerPopupDisplay are built
            // on top of the same ManagerPopupInterval.
            managerPopupInterval.restoreConfigFromPreferencesIfNecessary();
            HelperComboInterstitialDisplay interstitialDisplayHelper = new HelperComboInterstitialDisplay(interstitialAd, managerPopupInterval);
            MoreappsManager moreappsManager = new MoreappsManager(this, 0, getString(R.string.ga_tracking_id));
            HelperMoreappsDisplay moreappsDisplayHelper = new HelperMoreappsDisplay(moreappsManager, managerPopupInterval);
            managerPopupDisplay = new ManagerPopupDisplay(this, managerPopupInterval, interstitialDisplayHelper, moreappsDisplayHelper);

            Log.d("IDMOBILE", "SplashScreenActivity.setupInterstitialOrStartMainActivity: starting preloading");
            // preloadInterstitial returns whether loading started; when it returns false, no
            // callback is awaited and the main activity opens at once.
            boolean active = managerPopupDisplay.preloadInterstitial(new TaskListener() {
                @Override
                public void onSucceed(Object result) {
                    if (HoroscopeApplication.LOG)
                        Log.d("IDMOBILE", "SplashscreenActivity.setupInterstitialOrStartMainActivity.onSucceed: calling showInterstitialIfPossible");

                    // Once the wait has started the main activity, the late ad is not shown over it.
                    boolean showing = !isFinishing() && managerPopupDisplay.showInterstitialIfPossible(new TaskListener() {
                        @Override
                        public void onSucceed(Object result) {
                            if (HoroscopeApplication.LOG)
                                Log.d("IDMOBILE", "SplashscreenActivity.showInterstitialIfPossible.onSucceed: starting MainActivity");
                            startMainActivity();
                        }

                        @Override
                        public void onCancelled() {
                            if (HoroscopeApplication.LOG)
                                Log.d("IDMOBILE", "SplashscreenActivity.showInterstitialIfPossible.onCancelled: starting MainActivity");
                            startMainActivity();
                        }

                        @Override
                        public void onFailed(Object cause) {
                            if (HoroscopeApplication.LOG)
                                Log.d("IDMOBILE", "SplashscreenActivity.showInterstitialIfPossible.onFailed: starting MainActivity");
                            startMainActivity();
                        }
                    });

                    if (HoroscopeApplication.LOG)
                        Log.d("IDMOBILE", "SplashscreenActivity.setupInterstitialOrStartMainActivity.onSucceed: showing=" + showing);
                    // The ad takes over only if it began showing before the timer fired or a
                    // pause: e.g. loaded at 3 s, the timer is cancelled and the ad's callbacks or
                    // onResume open the main activity. Loaded at 6 s, the timer has already
                    // finished the activity, so showing is false and startMainActivity returns at
                    // once.
                    if (showing && !interstitialCanceled && waitTimer != null) {
                        interstitialShown = true;
                        waitTimer.cancel();
                    } else if (!showing) {
                        if (HoroscopeApplication.LOG)
                            Log.d("IDMOBILE", "SplashscreenActivity.setupInterstitialOrStartMainActivity.onSucceed: starting MainActivity");
                        startMainActivity();
                    }
                }

                @Override
                public void onCancelled() {
                    if (HoroscopeApplication.LOG)
                        Log.d("IDMOBILE", "SplashscreenActivity.setupInterstitialOrStartMainActivity.onCancelled: starting MainActivity");
                    startMainActivity();
                }

                @Override
                public void onFailed(Object cause) {
                    if (HoroscopeApplication.LOG)
                        Log.d("IDMOBILE", "SplashscreenActivity.setupInterstitialOrStartMainActivity.onFailed: cause=" + cause + " starting MainActivity");
                    startMainActivity();
                }
            });
            if (!active) {
                startMainActivity();
            }
        }
    }

    /**
     * Several paths can call this: the timer, each ad callback, onResume, the dialogs and the paid
     * path. Only the first call does anything: it cancels the timer and flags the wait as
     * cancelled, then finishes the splash even when the target class is missing.
     */
    private void startMainActivity() {
        // Guard that makes repeated calls from the timer, ad callbacks, dialogs or onResume
        // harmless once finish has run.
        if (isFinishing()) {
            return;
        }
        if (HoroscopeApplication.LOG)
            Log.d("IDMOBILE", "SplashscreenActivity.startMainActivity: getPackageName=" + getPackageName());
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        interstitialCanceled = true;

        // Analytics collection follows the stored identifier choice, which may still be null when
        // passed on.
        Boolean canUseIdentifier = privacyDao.getUseIdentifiers();
        Analytics.setAnalyticsCollectionEnabled(canUseIdentifier);

        final String activityClassName;
        // The target activity is picked by package name and loaded by name at runtime, so this
        // class needs no compile-time reference to either one.
        if (getPackageName().equals("com.ixdalio.horoscope")) {
            activityClassName = "com.ixdalio.horoscope.MyHoroscope";
        } else {
            activityClassName = "com.ixdalio.ellehoroscope.ElleHoroscope";
        }
        final Class<? extends Activity> activityClass;
        try {
            //noinspection unchecked
            activityClass = (Class<? extends Activity>) Class.forName(activityClassName);
            Intent intent = new Intent(this, activityClass);
            // Person values are forwarded only when all three are set, matching the rule in
            // onSaveInstanceState.
            if (sign != null && decan != null && sex != null) {
                intent.putExtra("state_person_sign", sign);
                intent.putExtra("state_person_decan", decan);
                intent.putExtra("state_person_sex", sex);
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            if (HoroscopeApplication.LOG)
                Log.e("IDMOBILE", "SplashscreenActivity.startMainActivity: ClassNotFoundException ", e);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the splash cannot be left mid-flow; every other key keeps the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
