/*
 * Shows the annual horoscope for the current person (sign, decan, sex), plus an optional ad
 * banner. The person comes from the sticky EventPersonChanged on the EventBus: onCreateView reads
 * it once, and the sticky subscriber delivers it again after onResume registers the fragment. Each
 * delivery runs updateContentView, which fills labels and images and then picks the matching entry
 * from a locale-specific JSON asset. Sign and decan choices are not applied directly; they post a
 * new sticky EventPersonChanged that returns through onEvent. The banner is built only for users
 * without an ads-free purchase, follows the fragment's pause, resume and destroy, and is switched
 * by the purchase-change callbacks.
 */
package com.ixdalio.ellehoroscopelib;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.advertising.system.ManagerCascadeAdsProvider;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.userhelp.HelpPopup;
import com.ixdalio.android.util.LogC;
import com.ixdalio.ellehoroscopelib.billing.OnAdsPurchaseChangeListener;
import com.ixdalio.ellehoroscopelib.database.DatabaseHandler;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.events.EventNewPopupManager;
import com.ixdalio.ellehoroscopelib.events.EventNotifyAction;
import com.ixdalio.ellehoroscopelib.events.EventPersonChanged;
import com.ixdalio.ellehoroscopelib.events.EventTextSizeChanged;
import com.ixdalio.ellehoroscopelib.menu.item.ShareItem;
import com.ixdalio.ellehoroscopelib.util.OnSignChangedListener;
import com.ixdalio.ellehoroscopelib.util.Util;
import com.ixdalio.ellehoroscopelib.widget.ButtonChooseDecan;
import com.ixdalio.ellehoroscopelib.widget.ImageViewSign;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnAdsPurchaseChangeListener so that a purchase change can remove the banner or add it
 * back while the fragment is alive.
 */
public class AnnualHoroscopeFragment extends Fragment implements
		OnAdsPurchaseChangeListener {

	/**
     * Year of the annual horoscope asset files to load
     */
	private static final int ANNUAL_HOROSCOPE_YEAR = 2021;
	/**
	 * Kept so onConfigurationChanged can swap the background of the root view on rotation.
	 */
	private View mRootView = null;
	private LinearLayout backgroundLayout;
	private ButtonChooseDecan buttonChooseDecan;
	private ImageView imageProfileTablet;
	private ImageViewSign imageViewSign;
	private TextView textViewContentAnnualHoroscope;
	private TextView textViewDateDescription;
	private TextView textViewDecan;
	private TextView textViewSign;
	private TextView textViewTitleAnnualHoroscope;
	private ViewGroup adLayout = null;
	private ComboBannerAdView bannerAdView = null;
	/**
	 * The person currently displayed. It is set from the sticky event in onCreateView and again in
	 * onEvent, and it is read by the decan listener, updateContentView and the JSON matching.
	 */
	private Person lastPerson;

	@Override
	public void onResume() {
		super.onResume();
		// Registration here makes the sticky subscriber fire at once with the latest
		// EventPersonChanged, so a change posted while the fragment was paused is shown on resume.
		// The unregister in onPause stops updates while the fragment is not in the foreground.
		EventBus.getDefault().register(this);
		if (bannerAdView != null) {
			bannerAdView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		if (bannerAdView != null) {
			bannerAdView.pause();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Acts only when the allow_rotation resource is true. The date view gets 40 px of top
		// padding in portrait and none in landscape, and the orientation-specific background
		// applies only to the one package named here.
		if (getResources().getBoolean(R.bool.allow_rotation)) {

			String packageName = getActivity().getPackageName();
			boolean isHoroscope = packageName.equals("com.ixdalio.horoscope");

			// Checks the orientation of the screen
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				TextView tv = (TextView) getView().findViewById(
						R.id.textViewDate);
				if (tv != null) {
					tv.setPadding(0, 40, 0, 0);
				}
				if (isHoroscope) {
					mRootView.setBackgroundResource(R.drawable.background_my);
				}
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				TextView tv = (TextView) getView().findViewById(
						R.id.textViewDate);
				if (tv != null) {
					tv.setPadding(0, 0, 0, 0);
				}
				if (isHoroscope) {
					mRootView
							.setBackgroundResource(R.drawable.background_landscape);
				}
			} else {
				// Should not happen
				Log.e("IDMOBILE",
						"AnnualHoroscopeFragment.onConfigurationChanged: unsupported orientation, newConfig.orientation="
								+ newConfig.orientation);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_annual_horoscope,
				container, false);
		mRootView = view;
		imageProfileTablet = (ImageView) view
				.findViewById(R.id.imageViewPictureTablet);
		backgroundLayout = (LinearLayout) view
				.findViewById(R.id.backgroundLayout);
		textViewSign = (TextView) view.findViewById(R.id.textViewSign);
		textViewDecan = (TextView) view.findViewById(R.id.textViewDecan);
		textViewDateDescription = (TextView) view
				.findViewById(R.id.textViewDateDescription);
		textViewContentAnnualHoroscope = (TextView) view
				.findViewById(R.id.content_annual_horoscope);
		buttonChooseDecan = (ButtonChooseDecan) view
				.findViewById(R.id.ButtonChooseDecan_decan);
		textViewTitleAnnualHoroscope = (TextView) view
				.findViewById(R.id.title_annual_horoscope);
		adLayout = (ViewGroup) view.findViewById(R.id.adLayout);

		// Picks the fixed background for the initial orientation. Later rotations are handled in
		// onConfigurationChanged.
		if (getActivity().getPackageName().equals("com.ixdalio.horoscope")) {
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				view.setBackgroundResource(R.drawable.background_landscape);
			} else {
				view.setBackgroundResource(R.drawable.background_my);
			}
		}

		// The starting size comes from the static value in NoFragmentSectionsPagerAdapter. Later
		// changes arrive through EventTextSizeChanged.
		textViewTitleAnnualHoroscope
				.setTextSize(NoFragmentSectionsPagerAdapter.textSize);
		textViewContentAnnualHoroscope
				.setTextSize(NoFragmentSectionsPagerAdapter.textSize);
		imageViewSign = (ImageViewSign) view.findViewById(R.id.signImage);

		// This local looks up the same view as the field assigned above, so both refer to one
		// button.
		ButtonChooseDecan buttonChooseDecan = (ButtonChooseDecan) view
				.findViewById(R.id.ButtonChooseDecan_decan);
		buttonChooseDecan
				.setOnDecanClickedListener(new ButtonChooseDecan.OnDecanCliked() {
					@Override
					public void decanClicked(Person.AstrologicalDecan decan) {
						// Notifies any listener of the event
						EventBus.getDefault().post(new EventNotifyAction());
						// Posts only when the decan actually changed. It keeps the sex and sign
						// and rebuilds the Person from ordinals, with the sign ordinal used as the
						// spinner position. The view updates when the sticky event comes back
						// through onEvent.
						if (lastPerson.getDecan().ordinal() != decan.ordinal()) {
							Person p = new Person(Person.Sex.parse(lastPerson
									.getSex().ordinal()),
									SpinnerAstrologicalSign
											.getSignForSpinnerSelectedPosition(lastPerson
													.getSign().ordinal()),
									Person.AstrologicalDecan.parse(decan.ordinal()));
							EventBus.getDefault().postSticky(
									new EventPersonChanged(p, true));
						}
					}
				});
		// The sticky event is read directly so the view can be filled before onResume registers
		// the subscriber.
		lastPerson = EventBus.getDefault()
				.getStickyEvent(EventPersonChanged.class).person;

		imageViewSign.setOnSignChangedListener(new OnSignChangedListener() {
			@Override
			public void signChanged(Person.AstrologicalSign sign,
									Person.AstrologicalDecan decan, Person.Sex sex) {
				// Notifies any listener of the event
				EventBus.getDefault().post(new EventNotifyAction());
				// Builds the new Person from the chosen sign, decan and sex ordinals. Like the
				// decan button, it does not update the view directly but relies on the posted
				// sticky event.
				Person p = new Person(Person.Sex.parse(sex.ordinal()),
						SpinnerAstrologicalSign
								.getSignForSpinnerSelectedPosition(sign
										.ordinal()),
						Person.AstrologicalDecan.parse(decan.ordinal()));

				EventBus.getDefault().postSticky(
						new EventPersonChanged(p, true));
			}
		});

		// Fills the view immediately. The sticky delivery after onResume fills it again with the
		// same or a newer person.
		updateContentView(lastPerson);

		Billing billing = ((MainActivity) getActivity()).getBilling();
		// The banner is added only when neither purchase id is owned. onAdsShouldAppear and
		// onAdsShouldDisappear handle changes later on.
		if (!billing.hasPaid("otadsfree")
				&& !billing.hasPaid("subadsfree")) {
			addBanner();
		}

		// Popup admin
		EventNewPopupManager event = EventBus.getDefault().getStickyEvent(
				EventNewPopupManager.class);
		// Registers two help popups with the manager taken from the sticky EventNewPopupManager.
		// Each is keyed by an integer resource id and anchored to the sign image on its right and
		// to the decan button below it.
		HelpPopup myPopup = new HelpPopup(getActivity(),
				getResources().getInteger(R.integer.id_change_sign),
				imageViewSign, R.layout.help_popup_sign,
				HelpPopup.PopupRelativePosition.RIGHT);
		event.managerViewPopup.addPopup(myPopup);
		event.managerViewPopup.showPopupWhenPossible(
				getResources().getInteger(R.integer.id_change_sign), true);
		myPopup = new HelpPopup(getActivity(),
				getResources().getInteger(R.integer.id_change_decan),
				buttonChooseDecan, R.layout.help_popup_decan,
				HelpPopup.PopupRelativePosition.BOTTOM);
		event.managerViewPopup.addPopup(myPopup);
		event.managerViewPopup.showPopupWhenPossible(
				getResources().getInteger(R.integer.id_change_decan), true);

		return view;
	}

	@Override
	public void onDestroyView() {
		LogC.d("DailyHoroscopeFragment",
				"DailyHoroscopeFragment: onDestroyView FragmentId="
						+ Integer.toString(hashCode()) + " to Activity="
						+ Integer.toString(getActivity().hashCode()));
		// The banner is destroyed together with the view. The field keeps its reference here,
		// unlike in onAdsShouldDisappear.
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
		super.onDestroyView();
	}

	private void loadContentAnnualHoroscope() {
		// Only the first two characters of the locale are used. For example, "fr_FR" becomes "fr"
		// and the asset opened is "annual_<year>_fr.json".
		String locale = Locale.getDefault().toString();
		InputStream is = null;
		BufferedReader reader = null;
		String json = null;

		try {
			is = getActivity().getAssets().open(
					"annual_" + ANNUAL_HOROSCOPE_YEAR
							+ "_" + locale.substring(0, 2) + ".json");
			// Lines are appended without separators, so line breaks in the file are dropped before
			// parsing.
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer sbJson = new StringBuffer();
			String sLine = null;
			while ((sLine = reader.readLine()) != null) {
				sbJson.append(sLine);
			}
			json = sbJson.toString();
		} catch (IOException ex) {
			Log.e("IDMOBILE",
					"AnnualHoroscopeFragment.loadContentAnnualHoroscope: IOException reading JSON file",
					ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					// ignore
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		// Read fallback English
		if (json == null) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.content_not_available),
					Toast.LENGTH_SHORT).show();

			try {
				is = getActivity().getAssets().open(
						"annual_" + ANNUAL_HOROSCOPE_YEAR + "_en.json");
				reader = new BufferedReader(new InputStreamReader(is));
				StringBuffer sbJson = new StringBuffer();
				String sLine = null;
				while ((sLine = reader.readLine()) != null) {
					sbJson.append(sLine);
				}
				json = sbJson.toString();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
						// ignore
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		try {
			// Any parse failure, including one caused by both reads failing, is caught below and
			// logged. In that case the title and content keep their previous text.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); ++i) {
				JSONObject object = array.getJSONObject(i);
				// An entry matches when its integer "decan" and "sign" fields equal the person's
				// enum ordinals, e.g. sign 0 with decan 1. The loop does not stop at a match, so a
				// later entry with the same pair would override an earlier one. The matched texts
				// also go into the static ShareItem fields used for sharing.
				if (object.getInt("decan") == lastPerson.getDecan().ordinal()
						&& object.getInt("sign") == lastPerson.getSign()
								.ordinal()) {
					textViewContentAnnualHoroscope.setText(object
							.getString("content"));
					textViewTitleAnnualHoroscope
							.setText(object.getString("title"));
					ShareItem.contentAnnual = object.getString("content");
					ShareItem.titleAnnual = object.getString("title");
				}
			}
		} catch (Exception ex) {
			Log.e("IDMOBILE",
					"AnnualHoroscopeFragment.loadContentAnnualHoroscope: Exception parsing JSON",
					ex);
		}
	}

	/**
	 * This function is in charge of updating all elements of the view
	 */
	private void updateContentView(Person perso) {

		// Only the large layout shows the profile picture. It is hidden when the person has no
		// picture path, and otherwise squared and scaled to 130 by 130 px, then clipped by
		// Util.getclip.
		if (getResources().getBoolean(R.bool.large_layout)) {

			if (imageProfileTablet != null) {
				imageProfileTablet.setVisibility(lastPerson.getPicturePath() == null ? View.GONE
						: View.VISIBLE);
				Bitmap bitmapImage = DatabaseHandler.getImageBitmap(lastPerson, getActivity());
				bitmapImage = Util.getSquarePicture(bitmapImage, 130, 130);
				Bitmap fileBitmapClip = Util.getclip(Bitmap.createScaledBitmap(
						bitmapImage, 130, 130, false));
				imageProfileTablet.setImageBitmap(fileBitmapClip);
			}

		}
		// Only packages other than com.ixdalio.horoscope get a decoded background chosen by sex.
		// That package uses the fixed backgrounds set in onCreateView and onConfigurationChanged.
		if (!getActivity().getPackageName().equals("com.ixdalio.horoscope"))
			new BackgroundWorkerTask(backgroundLayout)
					.execute(lastPerson.getSex() == Person.Sex.FEMALE ? R.drawable.back_rose
							: R.drawable.back_bleu);

		// The sign and decan names come from resource arrays indexed by enum ordinal, so the array
		// order must match the enum order.
		String[] signArray = getResources().getStringArray(
				R.array.astrological_sign_array);
		String sCurrentSignName = signArray[perso.getSign().ordinal()];
		textViewSign.setText(sCurrentSignName);

		String[] decanArray = getResources().getStringArray(
				R.array.astrological_decan_array);
		String sCurrentDecanName = decanArray[perso.getDecan().ordinal()];
		textViewDecan.setText(sCurrentDecanName);

		// There are three decans per sign in the combined array. For example, sign ordinal 4 with
		// decan ordinal 2 gives index 4 * 3 + 2 = 14.
		int iIndexDate = perso.getSign().ordinal() * 3
				+ perso.getDecan().ordinal();
		String[] decateDescriptionArray = getResources().getStringArray(
				R.array.astrological_sign_decan_array);
		String sCurrentDecanDescription = decateDescriptionArray[iIndexDate];
		textViewDateDescription.setText(sCurrentDecanDescription);

		buttonChooseDecan.setImage(perso.getDecan(), perso.getSign(),
				getActivity());
		imageViewSign.setImage(lastPerson.getSign(), lastPerson.getSex());

		// Runs after the labels are set. It matches against lastPerson rather than the parameter,
		// which is the same object for both callers.
		loadContentAnnualHoroscope();

		// Hands the current sign, decan and sex ordinals to the sign image so its dialog opens on
		// the current choice.
		imageViewSign.setDialogArguments(lastPerson.getSign().ordinal(),
				lastPerson.getDecan().ordinal(), lastPerson.getSex().ordinal());
	}

	/**
	 * Adds a banner ad view to the ad layout.
	 */
	private void addBanner() {

		AdFactory adFactory;
		// The cascade is the ordered list of ad networks configured for the yearly banner
		// container.
		Cascade cascade = new ManagerCascadeAdsProvider(getContext())
				.getCascadeForContainer(HoroscopeApplication.AD_PLACE_YEARLY_BANNER);

		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "AnnualHoroscopeFragment.addBanner: cascade="
					+ cascade);
		}

		// A forced provider replaces the cascade
		if (MainActivity.FORCE_ADVERT_PROVIDER != null) {
			cascade = new Cascade();
			cascade.addProvider(MainActivity.FORCE_ADVERT_PROVIDER);
		}

		adFactory = new AdFactory();
		// Register Ids needed
		adFactory.addGlobalId(getContext(), AdNetwork.MOPUB,
				getString(R.string.mopub_native_id));
		adFactory.addGlobalId(getContext(), AdNetwork.ADMOB_ADVANCED,
				getString(R.string.admob_app_id));
		adFactory.addId(AdType.BANNER, AdNetwork.FACEBOOK,
				getString(R.string.facebook_placement_id_banner_annual));
		adFactory.addId(AdType.BANNER, AdNetwork.AMAZON,
				getString(R.string.amazon_app_key));
		adFactory.addId(AdType.BANNER, AdNetwork.MOGOADS,
				getString(R.string.mogoads_product_id));
		adFactory.addId(AdType.BANNER, AdNetwork.ADINCUBE,
				getString(R.string.adincube_app_key));
		adFactory.addId(AdType.BANNER, AdNetwork.ADMOB,
				getString(R.string.admob_banner_id));
		adFactory.addId(AdType.BANNER, AdNetwork.DFP, getString(R.string.dfp_id));
		adFactory.addId(AdType.BANNER, AdNetwork.MOPUB,
				getString(R.string.mopub_banner_id));

		adFactory.addGlobalId(getActivity(), AdNetwork.HUAWEI,
				getString(R.string.huawei_app_id));
		adFactory.addId(AdType.BANNER, AdNetwork.HUAWEI,
				getString(R.string.huawei_banner_yearly));

		adFactory.setKeywords(getString(R.string.ad_keywords));
		bannerAdView = new ComboBannerAdView(getActivity());
		bannerAdView.setAdFactory(adFactory);
		bannerAdView.setCascade(cascade.toAdNetworkList());
		bannerAdView.setAdSize(getString(R.string.bannerSize));
		// The two-letter language comes from the resource configuration locale, e.g. "en_US" gives
		// "en".
		bannerAdView.setLanguage(getResources().getConfiguration().locale
				.toString().substring(0, 2));

		// The ad starts loading before the view is attached, then the layout is made visible to
		// show it.
		bannerAdView.load();
		adLayout.addView(bannerAdView);
		adLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Listener of the bus event that are used to update the view
	 */
	@Subscribe(sticky = true)
	public void onEvent(EventPersonChanged event) {
		// Sticky, so registering in onResume delivers the last posted person even if it was posted
		// while the fragment was paused.
		lastPerson = event.person;
		updateContentView(lastPerson);
	}

	@Subscribe
	public void onEvent(EventTextSizeChanged event) {
		// Applies the new size to the title and body only; the sign and decan labels keep their
		// size.
		textViewTitleAnnualHoroscope.setTextSize(event.textSize);
		textViewContentAnnualHoroscope.setTextSize(event.textSize);
	}

	/**
	 * Decodes a background drawable resource asynchronously
	 */
	class BackgroundWorkerTask extends AsyncTask<Integer, Void, Drawable> {
		// Weak reference to a view
		private final WeakReference<View> viewReference;
		/**
		 * Holds the drawable resource id passed to execute, read from the first parameter.
		 */
		private int data = 0;
		private Resources res;

		public BackgroundWorkerTask(View view) {
			// Use a WeakReference to ensure the view can be garbage
			// collected
			viewReference = new WeakReference<View>(view);
			// Resources are captured when the task is created from updateContentView, so
			// doInBackground never calls back into the fragment from the worker thread.
			res = getResources();
		}

		// Decode image in background.
		@Override
		protected Drawable doInBackground(Integer... params) {
			data = params[0];
			// The bitmap is decoded with sampling toward a 100 by 100 px request, which keeps
			// memory low, and is then stretched as the layout background.
			Bitmap bitmap = Util.decodeSampledBitmapFromResource(res, data,
					100, 100);
			Drawable backg = new BitmapDrawable(res, bitmap);
			return backg;
		}

		// Once complete, we can put the background on the view.
		@Override
		protected void onPostExecute(Drawable backg) {
			// The view may have been collected while decoding ran. In that case nothing is set.
			if (viewReference != null && backg != null) {
				final View view = viewReference.get();
				if (view != null) {
					// setBackground exists only from Jelly Bean on, so older versions use
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						view.setBackgroundDrawable(backg);
					} else {
						view.setBackground(backg);
					}
				}
			}
		}
	}

	@Override
	public void onAdsShouldDisappear() {
		// Acts only when a banner exists. Setting the field to null makes the later pause, resume
		// and destroy calls skip it.
		if (bannerAdView != null) {
			bannerAdView.destroy();
			bannerAdView = null;
			adLayout.removeAllViews();
			adLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAdsShouldAppear() {
		// Builds a new banner through the same path that onCreateView uses for users without a
		// purchase.
		addBanner();
	}
}
