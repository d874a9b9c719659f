/*
 * Provides the privacy-consent flow that reports its result through ConsentListener.
 * requestConsentInfoUpdate answers UNSET straight away, without showing anything.
 * showPrivacyDialog replaces the given activity's content with a full-screen notice: HTML text in
 * a WebView, with links sent out as intents and a background picked by package name and
 * orientation. Its OK button opens a yes/no dialog about using the birthday, whose answer comes
 * back as APPROVED or REFUSED.
 */
package com.ixdalio.ellehoroscopelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ViewUtil;

public class Privacy {

	public static final int REQUEST_CODE_PRIVACY = 47204;
	/**
	 * Copied once when this class loads, so later changes to HoroscopeApplication.LOG do not reach
	 * it.
	 */
	private static final boolean LOG = HoroscopeApplication.LOG;

	/**
	 * Only UNSET, APPROVED and REFUSED are produced by this class.
	 */
	public enum Personalization {UNSET, APPROVED, REFUSED, ADFREE}

	public interface ConsentListener {
		void onConsentReturn(Personalization result);
	}

	public void requestConsentInfoUpdate(Activity activity, int idmobileCollectorId, ConsentListener consentListener) {
		if (LOG) Log.d("IDMOBILE", "Privacy.requestConsentInfoUpdate");

		// Called synchronously, so the listener runs before this method returns.
		consentListener.onConsentReturn(Personalization.UNSET);

	}

	/**
	 * If the dialog is cancelled with back or an outside tap, neither button runs and the listener
	 * gets no result.
	 */
	private void showPrivacyBirthdayDialog(final Activity activity, final ConsentListener consentListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.privacy_birthday_title);
		builder.setMessage(R.string.privacy_birthday_text);
		builder.setNegativeButton(R.string.privacy_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				consentListener.onConsentReturn(Personalization.REFUSED);
			}
		});
		builder.setPositiveButton(R.string.privacy_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				consentListener.onConsentReturn(Personalization.APPROVED);
			}
		});
		builder.show();
	}

	public void showPrivacyDialog(final Activity activity, int idmobileCollectorId, ConsentListener consentListener) {
		if (LOG) Log.d("IDMOBILE", "Privacy.showPrivacyDialog");
		// Must come before setContentView below; Android rejects window feature requests once
		// content is set.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (activity instanceof AppCompatActivity) {
			((AppCompatActivity) activity).getSupportActionBar().hide();
		}
		ViewUtil.setDecorFitsSystemWindowsAndBars(activity.getWindow());

		activity.setContentView(R.layout.privacy);

		View root = activity.findViewById(R.id.privacy_root);
		ViewUtil.applyWindowInsets(root);

		Button ok = (Button)root.findViewById(R.id.privacy_button_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrivacyBirthdayDialog(activity, consentListener);
			}
		});

		WebView webview= (WebView) root.findViewById(R.id.privacy_text);

		webview.setBackgroundColor(Color.TRANSPARENT);
		// Returning true stops the WebView from navigating itself; every link is handed to an
		// intent instead.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (LOG) Log.d("IDMOBILE", "Privacy.shouldOverrideUrlLoading: url="+url);

				Intent intent = AppUtil.getUrlIntent(url);
				activity.startActivity(intent);

				return true;
			}
		});

		int orientation = activity.getResources().getConfiguration().orientation;
		if (activity.getPackageName().equals("com.ixdalio.horoscope")) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				root.setBackgroundResource(R.drawable.background_landscape);
			} else {
				root.setBackgroundResource(R.drawable.background_my);
			}

		} else {
			root.setBackgroundResource(R.drawable.back_rose);
		}

		// The WebView background is transparent over the drawable, so the text is wrapped in white
		// for contrast. The charset is given in the MIME type so non-ASCII text decodes correctly.
		String dataText = "<font color=\"white\">" + activity.getString(R.string.privacy_html)+ "</font>";
		webview.loadData(dataText, "text/html; charset=UTF-8", "UTF-8");
	}
}
