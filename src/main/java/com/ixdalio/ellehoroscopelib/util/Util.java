package com.ixdalio.ellehoroscopelib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboInterstitialAd;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.advertising.system.ManagerCascadeAdsProvider;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.MdUtil;
import com.ixdalio.ellehoroscopelib.AdViewManager;
import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {

	/**
	 * Checksum of the horoscope requests: the MD5 of the text as lower-case hex.
	 */
	public static String md5(String message) {
		return MdUtil.md5(message);
	}

	/**
	 * @param dayIndex offset from today: 0 is today, -1 yesterday, 1 tomorrow
	 * @return that day's date, written in full in the user's language
	 */
	public static String getDateStringForDayindex(int dayIndex) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, dayIndex);
		return DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
	}

	/**
	 * A date such as a birthday, in the date format the user chose in the device settings
	 */
	public static String dateToString(Date date, Context context) {
		return android.text.format.DateFormat.getDateFormat(context).format(date);
	}

	/**
	 * The material date picker is broken on Samsung devices under Android 5
	 */
	public static boolean isMaterialDesignBrokenSamsungDevice() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	/**
	 * The centre square of a picture, scaled to width x height. A null picture gives null.
	 */
	public static Bitmap getSquarePicture(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, width, height, true);
	}

	/**
	 * The picture clipped to the circle that fits in it; outside the circle is transparent.
	 */
	public static Bitmap getclip(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * Decodes a drawable resource at the smallest power-of-two reduction that still covers
	 * reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Opens the mail apps on a problem report: subject with the app name, and below room for the
	 * user's text a footer with the app version, locale, device model, OS release and build.
	 */
	public static void bugReport(Context context) {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"appsupport@mail.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "bug report: " + context.getString(R.string.app_name));
		StringBuffer txt = new StringBuffer();
		txt.append("\n\n");
		txt.append("-----------------");
		txt.append("\n");
		txt.append(context.getString(R.string.app_name))
				.append(" version: ")
				.append(AppUtil.getVersionCode(context));
		txt.append("\n");
		txt.append("locale: ")
				.append(context.getResources().getConfiguration().locale.toString());
		txt.append("\n");
		txt.append("MODEL: ")
				.append(Build.MODEL);
		txt.append("\n");
		txt.append("OS: ")
				.append(Build.VERSION.RELEASE);
		txt.append("\n");
		txt.append("BUILD: ")
				.append(Build.DISPLAY);
		emailIntent.putExtra(Intent.EXTRA_TEXT, txt.toString());

		context.startActivity(Intent.createChooser(emailIntent, "Mail"));
	}

	/**
	 * The splash interstitial: the networks of the interstitial cascade that the ad server gives,
	 * with this app's ids.
	 */
	public static InterstitialAd getNewInterstitial(Activity activity) {
		AdFactory factory = new AdFactory();
		factory.addGlobalId(activity, AdNetwork.ADMOB_ADVANCED, activity.getString(R.string.admob_app_id));
		factory.addGlobalId(activity, AdNetwork.HUAWEI, activity.getString(R.string.huawei_app_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.ADMOB, activity.getString(R.string.admob_interstitial_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.DFP, activity.getString(R.string.dfp_ad_unit_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.FACEBOOK, activity.getString(R.string.facebook_placement_id_interstitial));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.MOPUB, activity.getString(R.string.mopub_interstitial_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.HUAWEI, activity.getString(R.string.huawei_interstitial));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.ADINCUBE, activity.getString(R.string.adincube_app_key));
		factory.setKeywords(activity.getString(R.string.ad_keywords));

		ManagerCascadeAdsProvider managerCascadeAdsProvider = new ManagerCascadeAdsProvider(activity);
		managerCascadeAdsProvider.restoreStateIfNeeded();
		Cascade cascade = managerCascadeAdsProvider.getCascadeForContainer(HoroscopeApplication.AD_PLACE_INTERSTITIAL);
		if (MainActivity.FORCE_ADVERT_PROVIDER != null) {
			cascade = new Cascade();
			cascade.addProvider(MainActivity.FORCE_ADVERT_PROVIDER);
		}
		String language = activity.getResources().getConfiguration().locale.toString().substring(0, 2);
		return new ComboInterstitialAd(activity, factory, cascade.toAdNetworkList(), null, language);
	}

	/**
	 * The manager of the two native ad pages of the daily pager, at their ad places.
	 */
	public static AdViewManager getNewAdViewManager(Activity activity) {
		return new AdViewManager(activity, HoroscopeApplication.AD_PLACE_NATIVE, HoroscopeApplication.AD_PLACE_NATIVE_2);
	}
}
