/*
 * Shows the daily horoscope of the current person as a swipeable pager of day pages, with the
 * sign, decan, description, pictures and an optional banner around it. Whether ads are on depends
 * on the ad-free purchase: with ads, the adapter adds ad pages and pager positions stop matching
 * day numbers one to one. The person comes from a sticky EventPersonChanged. Changing the sign or
 * decan posts a new sticky event, which returns through onEvent to updateContentView, and that
 * call rebuilds the adapter and the labels. dayIndex holds the current pager position and is
 * shared by onCreate, the page listener, updateContentView and the saved state. EventBus is
 * registered only between onResume and onPause.
 */
package com.ixdalio.ellehoroscopelib;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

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
import com.ixdalio.ellehoroscopelib.util.OnSignChangedListener;
import com.ixdalio.ellehoroscopelib.util.Util;
import com.ixdalio.ellehoroscopelib.widget.ButtonChooseDecan;
import com.ixdalio.ellehoroscopelib.widget.ImageViewSign;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DailyHoroscopeFragment extends Fragment implements OnAdsPurchaseChangeListener {

    private static final boolean LOG = false;

    public static final String ARG_PERSON_ID = "person_id";
    /**
     * Also the key under which the saved state keeps dayIndex, which there is already a pager
     * position rather than a day offset.
     */
    public static final String ARG_PERSON_DAY = "day";

    private ImageViewSign imageViewSign;
    private ViewPager viewPager;
    private ButtonChooseDecan buttonChooseDecan;
    private ImageView imageProfileTablet;
    private TextView textViewDate;
    private TextView textViewSign;
    private TextView textViewDecan;
    private TextView textViewDateDescription;
    /**
     * Current pager position; the default 2 maps through getDateStringForItem to day offset 0.
     */
    private int dayIndex = 2;
    private View mRootView = null;
    private LinearLayout backgroundLayout;
    /**
     * Person currently shown; set from the sticky event in onCreateView and replaced in onEvent.
     */
    private Person lastPerson;

    private NoFragmentSectionsPagerAdapter sectionPagerAdapter;

    ViewPager.OnPageChangeListener onPageChangeListener = null;

    /**
     * True only when the package name equals one app id; picks the background handling and the
     * in-app ad id.
     */
    boolean myHoroscopeVersion;
    /**
     * Created in onResume on the main thread; onAdsShouldDisappear posts to it, so it is null
     * until the first onResume.
     */
    private Handler handler;

    private ViewGroup adLayout = null;
    /**
     * Null whenever no banner exists; addBanner creates it, while onResume (after purchase),
     * onDestroyView and onAdsShouldDisappear destroy it.
     */
    private ComboBannerAdView bannerAdView = null;

    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler();
        // Registering delivers the stored EventPersonChanged to onEvent at once, so the content is
        // refreshed there and again on the next line.
        EventBus.getDefault().register(this);
        updateContentView();

        Billing billing = ((MainActivity)getActivity()).getBilling();
        if ((billing != null) && (billing.hasPaid("otadsfree") || billing.hasPaid("subadsfree"))) {
            // stop ads if user purchased antiads products
            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
        }

        // Reached only if the banner survived the purchase check above.
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Paired with the register in onResume; no person changes are received while paused.
        EventBus.getDefault().unregister(this);
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_PERSON_DAY)) {
            // The argument is a day offset. For example, day 1 gives dayIndex 3, or 4 while ads are
            // on, as each ad page before the day (positions 3 and 9) moves it one page on.
            dayIndex = getArguments().getInt(ARG_PERSON_DAY) + 2;
            Billing billing = ((MainActivity)getActivity()).getBilling();
            if (billing != null && !(billing.hasPaid("otadsfree") || billing.hasPaid("subadsfree"))) {
                // Both tests use the value before the shift; for example day 6 gives 8, which
                // passes both and becomes 10.
                dayIndex += (dayIndex >= NoFragmentSectionsPagerAdapter.POSITION_AD ? 1 : 0) + (dayIndex >= NoFragmentSectionsPagerAdapter.POSITION_AD_2 - 1 ? 1 : 0);
            }
        }

        // The saved value replaces the argument because it is already a shifted pager position.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_PERSON_DAY)) {
            dayIndex = savedInstanceState.getInt(ARG_PERSON_DAY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        outState.putInt(ARG_PERSON_DAY, dayIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_horoscope, container, false);
        mRootView = rootView;
        this.imageProfileTablet = (ImageView) rootView.findViewById(R.id.imageViewPictureTablet);
        this.backgroundLayout = (LinearLayout) rootView.findViewById(R.id.backgroundLayout);

        // Get views from the inflated layout
        textViewDate = (TextView) rootView.findViewById(R.id.textViewDate);
        textViewSign = (TextView) rootView.findViewById(R.id.textViewSign);
        textViewDecan = (TextView) rootView.findViewById(R.id.textViewDecan);
        textViewDateDescription = (TextView) rootView.findViewById(R.id.textViewDateDescription);
        buttonChooseDecan = (ButtonChooseDecan) rootView.findViewById(R.id.ButtonChooseDecan_decan);
        imageViewSign = (ImageViewSign) rootView.findViewById(R.id.signImage);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        adLayout = (ViewGroup) rootView.findViewById(R.id.adLayout);

        // background image
        myHoroscopeVersion = getActivity().getPackageName().equals("com.ixdalio.horoscope");
        if (myHoroscopeVersion) {
            Configuration newConfig = getResources().getConfiguration();
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                rootView.setBackgroundResource(R.drawable.background_landscape);
            else
                rootView.setBackgroundResource(R.drawable.background_my);
        }

        buttonChooseDecan.setOnDecanClickedListener(new ButtonChooseDecan.OnDecanCliked() {

            @Override
            public void decanClicked(Person.AstrologicalDecan decan) {
                // refresh the popups selection
                EventBus.getDefault().post(new EventNotifyAction());
                // A new person is posted only when the decan really changes; it keeps the sex and
                // sign and takes the new decan. The field is updated only when the sticky event
                // comes back through onEvent.
                if (lastPerson.getDecan().ordinal() != decan.ordinal()) {
                    Person lastPerson = new Person(Person.Sex.parse(DailyHoroscopeFragment.this.lastPerson.getSex().ordinal()),
                            SpinnerAstrologicalSign.getSignForSpinnerSelectedPosition(DailyHoroscopeFragment.this.lastPerson.getSign().ordinal()),
                            Person.AstrologicalDecan.parse(decan.ordinal()));
                    EventBus.getDefault().postSticky(new EventPersonChanged(lastPerson, true));
                }
            }
        });

        // A sticky EventPersonChanged must already have been posted, since the result is
        // dereferenced directly.
        lastPerson = EventBus.getDefault().getStickyEvent(EventPersonChanged.class).person;
        sectionPagerAdapter = new com.ixdalio.ellehoroscopelib.NoFragmentSectionsPagerAdapter(getActivity(),
                lastPerson, getResources());

        Billing billing = ((MainActivity)getActivity()).getBilling();
        // Ad pages are enabled unless either ad-free product was bought; billing is not
        // null-checked here, unlike in onCreate.
        sectionPagerAdapter.enableAds(! (billing.hasPaid("otadsfree") || billing.hasPaid("subadsfree")));
        viewPager.setAdapter(sectionPagerAdapter);

        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int pos) {

            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Storing the position lets updateContentView and the saved state return to this
                // page.
                dayIndex = pos;

                if ((billing.hasPaid("otadsfree") || billing.hasPaid("subadsfree"))) { // no ad, regular naming
                    textViewDate.setText(getDateStringForItem(pos));
                } else {  // ad, we need to recalculate the pos
                    // Converts the pager position to the day index that getDateStringForItem
                    // expects once ad pages sit in between.
                    int posWithoutAd = com.ixdalio.ellehoroscopelib.NoFragmentSectionsPagerAdapter.getIndexDataWhenAd(dayIndex);

                    // An ad page shows "-" and hides and pauses the banner; any other page shows
                    // and resumes it and refreshes the popups.
                    if ((pos == NoFragmentSectionsPagerAdapter.POSITION_AD) || (pos == NoFragmentSectionsPagerAdapter.POSITION_AD_2)) // it's an ad
                    {
                        textViewDate.setText("-");
                        if (bannerAdView != null)
                            hideBanner();
                    } else {
                        textViewDate.setText(getDateStringForItem(posWithoutAd));
                        if (bannerAdView != null)
                            showBanner();
                        EventBus.getDefault().post(new EventNotifyAction());
                    }
                }
                // for statistics
                ((MainActivity)getActivity()).onPageViewed(lastPerson, pos - 2);
            }

        };

        viewPager.addOnPageChangeListener(onPageChangeListener);

        // The banner exists only while ads are on; addBanner also refuses to create a second one.
        if (! (billing.hasPaid("otadsfree") || billing.hasPaid("subadsfree")))
            addBanner();

        // A sticky EventNewPopupManager must exist. Each popup is keyed by its integer resource
        // id, and asking to show it right after adding lets the manager decide when it appears.
        EventNewPopupManager eventNewPopupManager = EventBus.getDefault().getStickyEvent(EventNewPopupManager.class);
        HelpPopup popupSign = new HelpPopup(getActivity(),
                getResources().getInteger(R.integer.id_change_sign),
                imageViewSign,
                R.layout.help_popup_sign,
                HelpPopup.PopupRelativePosition.RIGHT);
        eventNewPopupManager.managerViewPopup.addPopup(popupSign);
        eventNewPopupManager.managerViewPopup.showPopupWhenPossible(getResources().getInteger(R.integer.id_change_sign), true);

        HelpPopup popupDecan = new HelpPopup(getActivity(),
                getResources().getInteger(R.integer.id_change_decan),
                buttonChooseDecan,
                R.layout.help_popup_decan,
                HelpPopup.PopupRelativePosition.BOTTOM);
        eventNewPopupManager.managerViewPopup.addPopup(popupDecan);
        eventNewPopupManager.managerViewPopup.showPopupWhenPossible(getResources().getInteger(R.integer.id_change_decan), true);

        HelpPopup popupSwipe = new HelpPopup(getActivity(),
                getResources().getInteger(R.integer.id_swipe_horo),
                viewPager,
                R.layout.help_popup_change_day,
                HelpPopup.PopupRelativePosition.CENTER);
        eventNewPopupManager.managerViewPopup.addPopup(popupSwipe);
        eventNewPopupManager.managerViewPopup.showPopupWhenPossible(getResources().getInteger(R.integer.id_swipe_horo), true);

        // Builds a person from the chosen sign, decan and sex and posts it sticky, taking the same
        // path as a decan change.
        imageViewSign.setOnSignChangedListener(new OnSignChangedListener() {
            @Override
            public void signChanged(Person.AstrologicalSign sign, Person.AstrologicalDecan decan, Person.Sex sex) {
                Person edited = new Person(Person.Sex.parse(sex.ordinal()), SpinnerAstrologicalSign.getSignForSpinnerSelectedPosition(sign.ordinal()), Person.AstrologicalDecan.parse(decan.ordinal()));
                EventBus.getDefault().postSticky(new EventPersonChanged(edited, true));
            }
        });

        return rootView;
    }

    /**
     * If the view needs to be updated
     */
    @Subscribe(sticky = true)
    public void onEvent(EventPersonChanged newEvent) {
        lastPerson = newEvent.person;
        updateContentView();
    }

    /**
     * Rebuilds the whole screen from lastPerson and dayIndex; it needs the views from onCreateView
     * and is run from onResume and onEvent.
     */
    private void updateContentView() {

        // Only large layouts show the profile picture. It is visible when a picture path is set,
        // and it is cropped square to 130 pixels, scaled and clipped.
        if (getResources().getBoolean(R.bool.large_layout)) {
            if (imageProfileTablet != null) {
                imageProfileTablet.setVisibility(lastPerson.getPicturePath() != null ? View.VISIBLE : View.GONE);
                Bitmap bitmap = Util.getSquarePicture(DatabaseHandler.getImageBitmap(lastPerson, getActivity()), 130, 130);
                if (bitmap!= null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 130, 130, false);
                    bitmap = Util.getclip(bitmap);
                    imageProfileTablet.setImageBitmap(bitmap);
                }
            }
        }

        if (!myHoroscopeVersion) {
            // The gendered background is decoded off the main thread; see BackgroundWorkerTask.
            new BackgroundWorkerTask(backgroundLayout).execute(lastPerson.getSex() == com.ixdalio.ellehoroscopelib.database.Person.Sex.FEMALE ? R.drawable.back_rose : R.drawable.back_bleu);
        }

        // Detaching and then re-attaching the adapter after the person and ad flag change makes
        // the pager drop and recreate its pages.
        viewPager.setAdapter(null);

        sectionPagerAdapter.setPerson(lastPerson);

        Billing billing = ((MainActivity)getActivity()).getBilling();
        sectionPagerAdapter.enableAds(! (billing.hasPaid("otadsfree") || billing.hasPaid("subadsfree")));
        viewPager.setAdapter(sectionPagerAdapter);

        // Same date logic as onPageSelected, but the banner is not shown or hidden here.
        if ((billing.hasPaid("otadsfree") || billing.hasPaid("subadsfree"))) { // no ad, regular naming
            textViewDate.setText(getDateStringForItem(dayIndex));
        } else {  // ad, we need to recalculate the pos
            int posWithoutAd = com.ixdalio.ellehoroscopelib.NoFragmentSectionsPagerAdapter.getIndexDataWhenAd(dayIndex);

            if ((dayIndex == NoFragmentSectionsPagerAdapter.POSITION_AD) || (dayIndex == NoFragmentSectionsPagerAdapter.POSITION_AD_2)) // it's an ad
            {
                textViewDate.setText("-");
            } else {
                textViewDate.setText(getDateStringForItem(posWithoutAd));
            }
        }

        // Restores the page that was shown before the rebuild.
        viewPager.setCurrentItem(dayIndex);

        // for statistics
        ((MainActivity)getActivity()).onPageViewed(lastPerson, dayIndex - 2);

        // Name arrays are indexed by enum ordinal, so their order must follow the enums.
        String signName = getResources().getStringArray(R.array.astrological_sign_array)[lastPerson.getSign().ordinal()];
        textViewSign.setText(signName);

        String decanName = getResources().getStringArray(R.array.astrological_decan_array)[lastPerson.getDecan().ordinal()];
        textViewDecan.setText(decanName);

        // Three entries per sign, one for each decan: sign ordinal 2 with decan ordinal 1 reads
        // index 7.
        String decanAndSignText = getResources().getStringArray(R.array.astrological_sign_decan_array)[lastPerson.getSign().ordinal()*3+lastPerson.getDecan().ordinal()];

        textViewDateDescription.setText(decanAndSignText);

        buttonChooseDecan.setImage(lastPerson.getDecan(), lastPerson.getSign(), getActivity());

        imageViewSign.setImage(lastPerson.getSign(), lastPerson.getSex());
        imageViewSign.setDialogArguments(lastPerson.getSign().ordinal(), lastPerson.getDecan().ordinal(), lastPerson.getSex().ordinal());
    }

    /**
     * Takes a data index, not a pager position when ads are on; for example, item 3 gives day
     * offset 1.
     */
    public static String getDateStringForItem(int item) {
        return Util.getDateStringForDayindex(item - 2);
    }

    /**
     * Decodes a drawable resource into a sampled bitmap of about 100 by 100 on a worker thread,
     * then sets it as the view's background on the main thread. Being an inner class, it keeps a
     * reference to the fragment while it runs.
     */
    class BackgroundWorkerTask extends AsyncTask<Integer, Void, Drawable> {

        private int data = 0;
        private Resources res;

        private final WeakReference<View> viewReference;

        public BackgroundWorkerTask(View imageView) {
            // Use a WeakReference to ensure the view can be garbage collected
            viewReference = new WeakReference<>(imageView);
            // Resources are read on the creating thread, while the fragment is attached, because
            // doInBackground runs on a worker thread.
            res = getResources();
        }

        @Override
        protected Drawable doInBackground(Integer... params) {
            data = params[0];
            Bitmap bitmap = Util.decodeSampledBitmapFromResource(res, params[0], 100, 100);

            Drawable result = new BitmapDrawable(res, bitmap);
            return result;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (viewReference != null && drawable != null) {
                // The view may already have been collected after the fragment's view was torn
                // down; in that case nothing is set.
                final View view = viewReference.get();
                if (view != null) {
                    view.setBackground(drawable);
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        LogC.d("DailyHoroscopeFragment", "DailyHoroscopeFragment: onDestroyView FragmentId=" + Integer.toString(this.hashCode()) + " to Activity="+Integer.toString(getActivity().hashCode()));
        if (viewPager != null) {
            // Removes the listener and destroys the banner so neither outlives the view they
            // belong to.
            viewPager.removeOnPageChangeListener(onPageChangeListener);
            onPageChangeListener = null;
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        super.onDestroyView();
    }

    private void addBanner() {
        // The guard keeps repeated calls, for example from onAdsShouldAppear, from stacking
        // several banners.
        if ((adLayout != null) && (bannerAdView == null)) {
            Cascade cascade = new ManagerCascadeAdsProvider(getContext()).getCascadeForContainer(HoroscopeApplication.AD_PLACE_DAILY_BANNER);
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "DailyHoroscopeFragment.addBanner: cascade="+cascade);
            }

            // A forced provider replaces the whole configured cascade with that one network.
            if (MainActivity.FORCE_ADVERT_PROVIDER != null) {
                // keep only one provider
                cascade = new Cascade();
                cascade.addProvider(MainActivity.FORCE_ADVERT_PROVIDER);
            }

            // Each network gets its ids from string resources; some also need an app-wide id
            // before their banner id.
            AdFactory factory = new AdFactory();
            factory.addGlobalId(getContext(), AdNetwork.MOPUB, getString(R.string.mopub_native_id));
            factory.addGlobalId(getContext(), AdNetwork.ADMOB_ADVANCED, getString(R.string.admob_app_id));

            factory.addId(AdType.BANNER, AdNetwork.FACEBOOK, getString(R.string.facebook_placement_id_banner_daily));
            factory.addId(AdType.BANNER, AdNetwork.AMAZON, getString(R.string.amazon_app_key));
            factory.addId(AdType.BANNER, AdNetwork.MOGOADS, getString(R.string.mogoads_product_id));
            factory.addId(AdType.BANNER, AdNetwork.ADINCUBE, getString(R.string.adincube_app_key));
            factory.addId(AdType.BANNER, AdNetwork.ADMOB, getString(R.string.admob_banner_id));
            factory.addId(AdType.BANNER, AdNetwork.DFP, getString(R.string.dfp_id));
            factory.addId(AdType.BANNER, AdNetwork.MOPUB, getString(R.string.mopub_banner_id));
            factory.addGlobalId(getContext(), AdNetwork.HUAWEI, getString(R.string.huawei_app_id));
            factory.addId(AdType.BANNER, AdNetwork.HUAWEI, getString(R.string.huawei_banner_daily));
            // The in-app banner id depends on the app variant.
            String inAppId = myHoroscopeVersion ? "my-horoscope" : "women-horoscope";
            factory.addId(AdType.BANNER, AdNetwork.INAPP, inAppId);

            Billing billing = ((MainActivity) getActivity()).getBilling();
            if (billing != null) {
                // Passes the billing object and both ad-free product ids to the ad library.
                AdFactory.setBillingInfos(billing, "otadsfree", "subadsfree");
            }

            factory.setKeywords(getString(R.string.ad_keywords));

            bannerAdView = new ComboBannerAdView(getActivity());
            bannerAdView.setAdFactory(factory);
            bannerAdView.setCascade(cascade.toAdNetworkList());
            bannerAdView.setAdSize(getString(R.string.bannerSize));

            Locale current = getResources().getConfiguration().locale;
            // Uses the first two characters of the locale string, for example "fr_FR" gives "fr".
            bannerAdView.setLanguage(current.toString().substring(0, 2));

            // The banner starts loading before it is attached and made visible.
            bannerAdView.load();
            adLayout.addView(bannerAdView);
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideBanner() {
        if (adLayout != null) {
            if (bannerAdView != null) {
                bannerAdView.pause();
            }
            // INVISIBLE keeps the banner's space in the layout, so the pager does not resize when
            // paging past an ad.
            adLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showBanner() {
        if (adLayout != null) {
            adLayout.setVisibility(View.VISIBLE);
            if (bannerAdView != null) {
                bannerAdView.resume();
            }
        }
    }

    @Override
    public void onAdsShouldDisappear() {
        LogC.d("BILLING","Ads should disappear");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerAdView != null) {
                    LogC.d("IDMOBILE", "destroying banner");
                    bannerAdView.destroy();
                    bannerAdView = null;
                    adLayout.removeAllViews();
                    adLayout.setVisibility(View.GONE);
                }
                if (sectionPagerAdapter != null) {
                    sectionPagerAdapter.enableAds(false);
                    sectionPagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onAdsShouldAppear() {
        LogC.d("IDMOBILE", "Ads should appear");
        // Only the banner is added here; the pager's ad pages return the next time
        // updateContentView runs.
        addBanner();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only when rotation is allowed. Portrait gives the date a 40-pixel top padding and
        // landscape none, and that variant's background follows the orientation.
        if (getResources().getBoolean(R.bool.allow_rotation)) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                TextView tv = ((TextView) getView().findViewById(R.id.textViewDate));
                if (tv != null)
                    tv.setPadding(0, 40, 0, 0);
                if (myHoroscopeVersion) {
                    mRootView.setBackgroundResource(R.drawable.background_my);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                TextView tv = ((TextView) getView().findViewById(R.id.textViewDate));
                if (tv != null)
                    tv.setPadding(0, 0, 0, 0);
                if (myHoroscopeVersion) {
                    mRootView.setBackgroundResource(R.drawable.background_landscape);
                }
            } else {
                Log.e("IDMOBILE", "DailyHoroscopeFragment.onConfigurationChanged: unsupported orientation, newConfig.orientation=" + newConfig.orientation);
            }
        }

        super.onConfigurationChanged(newConfig);
    }
}
