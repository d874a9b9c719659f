/*
 * Shows the privacy settings screen. Two checkboxes mirror PrivacyDao's stored choices about using
 * the birthday and device identifiers and write each change back at once; the identifiers box also
 * switches analytics collection on or off. Intro and section texts are formatted with the app
 * name. The consent form button is visible only when HoroscopeApplication's needConsentButton flag
 * is set at the time onCreate runs.
 */
package com.ixdalio.ellehoroscopelib;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ConsentHelper;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.android.util.ViewUtil;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());

        setContentView(R.layout.activity_horoscope_privacy);
        ViewUtil.applyWindowInsets(findViewById(R.id.root_layout));
        setTitle(com.ixdalio.android.R.string.privacy_policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final PrivacyDao privacyDao = new PrivacyDao(this);

        CheckBox birthdayCheckBox = (CheckBox) findViewById(R.id.birthday_checkbox);
        // A null value means the user never chose, so the checkbox keeps its layout default.
        if (privacyDao.getUseBirthday() != null) {
            birthdayCheckBox.setChecked(privacyDao.getUseBirthday());
        }

        // Attached after the saved state is restored, so the initial setChecked does not write
        // back or toggle analytics.
        birthdayCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                privacyDao.setUseBirthday(isChecked);
            }
        });


        CheckBox deviceCheckBox = (CheckBox) findViewById(R.id.device_checkbox);
        if (privacyDao.getUseIdentifiers() != null) {
            deviceCheckBox.setChecked(privacyDao.getUseIdentifiers());
        }

        deviceCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                privacyDao.setUseIdentifiers(isChecked);
                // Analytics collection follows the identifiers choice immediately, not just on the
                // next launch.
                Analytics.setAnalyticsCollectionEnabled(isChecked);
            }
        });

        String appName = getString(R.string.app_name);

        TextView introText = (TextView) findViewById(R.id.intro);
        introText.setText(getString(R.string.privacy_config_intro, appName));

        TextView birthdayTitle = (TextView) findViewById(R.id.birthday_title);
        birthdayTitle.setText(getString(R.string.privacy_config_birthday_title, appName));

        TextView birthdayText = (TextView) findViewById(R.id.birthday_text);
        birthdayText.setText(getString(R.string.privacy_config_birthday_text, appName));

        TextView deviceText = (TextView) findViewById(R.id.device_text);
        deviceText.setText(getString(R.string.privacy_config_device_text, appName));

        // Read once here; if the flag changes later, the screen shows it only after the activity
        // is recreated.
        boolean showConsentButton = ((HoroscopeApplication) getApplication()).needConsentButton();
        if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "PrivacyActivity.onCreate: show:"+showConsentButton);
        findViewById(R.id.fundingchoices).setVisibility(showConsentButton ? View.VISIBLE : View.GONE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply closes this activity and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickOnDone(View view) {
        finish();
    }


    public void onClickOnViewPrivacy(View view) {
        startActivity(AppUtil.getUrlIntent(getString(com.ixdalio.android.R.string.privacy_url)));
    }


    public void onClickOnFundingChoices(View view) {
        // Both callbacks do nothing, so this screen takes no further action after the consent form
        // closes.
        ConsentHelper helper = new ConsentHelper(this, new Runnable() {
            @Override
            public void run() {
                // no-op
            }
        }, new ConsentHelper.OnNext() {
            @Override
            public void onNext(boolean isAllowedToMonitorSDK) {
                // no-op
            }
        });

        helper.showConsentForm();
    }



}
