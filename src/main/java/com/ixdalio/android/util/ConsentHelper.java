package com.ixdalio.android.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks the consent platform (Funding Choices) whether the user must give consent here, shows its
 * form when it is required, then goes on with onNext. When the platform can't answer, the app's
 * own privacy screen is shown instead.
 */
public class ConsentHelper {

	public interface OnNext {
		/**
		 * @param needConsentButton the user must be able to open the consent form again later
		 */
		void onNext(boolean needConsentButton);
	}

	private final Activity activity;
	private final Runnable showPrivacy;
	private final OnNext onNext;

	public ConsentHelper(Activity activity, Runnable showPrivacy, OnNext onNext) {
		this.activity = activity;
		this.showPrivacy = showPrivacy;
		this.onNext = onNext;
	}

	public void checkConsent() {
		final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
		consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					@Override
					public void onConsentInfoUpdateSuccess() {
						UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentForm.OnConsentFormDismissedListener() {
							@Override
							public void onConsentFormDismissed(FormError error) {
								if (error != null) {
									Log.w("IDMOBILE", "ConsentHelper.checkConsent: " + error.getMessage());
								}
								onNext.onNext(consentInformation.getPrivacyOptionsRequirementStatus()
										== ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
							}
						});
					}
				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(FormError error) {
						Log.w("IDMOBILE", "ConsentHelper.checkConsent: " + error.getMessage());
						showPrivacy.run();
					}
				});
	}

	public void showConsentForm() {
		UserMessagingPlatform.showPrivacyOptionsForm(activity, new ConsentForm.OnConsentFormDismissedListener() {
			@Override
			public void onConsentFormDismissed(FormError error) {
				if (error != null) {
					Log.w("IDMOBILE", "ConsentHelper.showConsentForm: " + error.getMessage());
				}
			}
		});
	}
}
