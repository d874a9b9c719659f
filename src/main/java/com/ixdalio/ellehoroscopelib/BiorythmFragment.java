/*
 * Shows one person's biorhythm: a graph from their birth date to today, plus three scale views
 * with percentage readings for the physical, intellectual and emotional cycles. The person comes
 * from the sticky EventPersonChanged on EventBus. onCreateView reads it directly, and onEvent
 * receives it while the fragment is registered between onResume and onPause; each time,
 * updateContentView redraws everything. Picking a new birthday in the date dialog edits that same
 * Person and posts it again as a sticky event, which comes back through onEvent. A banner ad is
 * built only when billing shows neither ads-free product, and it follows the lifecycle and
 * purchase callbacks.
 */
package com.ixdalio.ellehoroscopelib;

import android.app.DatePickerDialog;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.advertising.system.ManagerCascadeAdsProvider;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.util.LogC;
import com.ixdalio.ellehoroscopelib.billing.OnAdsPurchaseChangeListener;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.events.EventNotifyAction;
import com.ixdalio.ellehoroscopelib.events.EventPersonChanged;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.Biorythm;
import com.ixdalio.ellehoroscopelib.util.Util;
import com.ixdalio.ellehoroscopelib.widget.BiorythmGraphView;
import com.ixdalio.ellehoroscopelib.widget.BiorythmScaleView;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BiorythmFragment extends Fragment implements OnAdsPurchaseChangeListener {

    /**
     * The Person object carried by the sticky event, not a copy, so the in-place edits made in
     * onDateSet change the object the event holds.
     */
    private Person person;

    private ViewGroup rootView = null;
    private TextView buttonBirthday;
    private ComboBannerAdView bannerAdView;
    private ViewGroup adLayout = null;

    /**
     * Set from the birthday in updateContentView and used to seed the date picker; onDateSet
     * overwrites only year, month and day, so the hour and minute of the birthday stay in it.
     */
    private Calendar cal = Calendar.getInstance();

    @Override
    public void onResume() {
        super.onResume();
        // Because onEvent is a sticky subscriber, registering at once delivers the current
        // EventPersonChanged, so the content is redrawn by onEvent as well as by the next line.
        EventBus.getDefault().register(this);
        updateContentView();

        // Covers a purchase made while the fragment was paused: the banner is destroyed and set to
        // null, so the resume call below is skipped.
        Billing billing = ((MainActivity) getActivity()).getBilling();
        if (billing.hasPaid("otadsfree") || billing.hasPaid("subadsfree")) {
            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
        }

        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events posted while paused are not received; the sticky one is delivered again on the
        // next register in onResume.
        EventBus.getDefault().unregister(this);

        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (HoroscopeApplication.LOG) Log.d("IDMOBILE",  "BiorythmFragment.onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (HoroscopeApplication.LOG) Log.d("IDMOBILE",  "BiorythmFragment.onCreateView: person=" + person);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_biorythm, container, false);

        // The custom background is used only when running under this package name, with a separate
        // drawable for landscape.
        if (getActivity().getPackageName().equals("com.ixdalio.horoscope")) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rootView.setBackgroundResource(R.drawable.background_landscape);
            } else {
                rootView.setBackgroundResource(R.drawable.background_my);
            }
        }

        adLayout = (ViewGroup) rootView.findViewById(R.id.adLayout);

        buttonBirthday = (TextView) rootView.findViewById(R.id.button_birthday);
        buttonBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextWrapper context = getActivity();
                // On devices that Util flags, the dialog is wrapped in the Holo light dialog theme
                // instead of the activity theme.
                if (Util.isMaterialDesignBrokenSamsungDevice()) {
                    context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
                }
                // The dialog opens on the date held in cal, which is the current birthday or the
                // last date picked.
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                // Set min and max dates
                Calendar minDate = Calendar.getInstance();
                // Selectable range runs from 1 February 1900 to one year after today; the limits
                // are applied only on API 11 and above.
                minDate.set(1900, Calendar.FEBRUARY, 1);
                Calendar maxDate = Calendar.getInstance();
                maxDate.add(Calendar.YEAR, 1);
                if (Build.VERSION.SDK_INT >= 11) {
                    datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                    datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                }

                datePickerDialog.show();
            }
        });

        // Requires that an EventPersonChanged was posted sticky earlier, because the fragment is
        // not registered yet and reads the event directly.
        person = EventBus.getDefault().getStickyEvent(EventPersonChanged.class).person;
        // Must run after rootView and buttonBirthday are assigned, since updateContentView reads
        // both.
        updateContentView();

        Billing billing = ((MainActivity) getActivity()).getBilling();
        if (!billing.hasPaid("otadsfree") && !billing.hasPaid("subadsfree")) {
            addBanner();
        }

        Analytics analytics = Analytics.getInstance(getContext());
        analytics.onPageView("biorythm");

        EventBus.getDefault().post(new EventNotifyAction());
        return rootView;
    }

    /**
     * Requires a non-null person and an inflated rootView; it recomputes all readings from the
     * birthday and the current time on every call.
     */
    private void updateContentView() {

        if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorythmFragment.updateContentView: person=" + person);

        cal.setTime(person.getBirthday());

        BiorythmGraphView biorythmGraphView = (BiorythmGraphView) rootView.findViewById(R.id.view_biorythmgraph);
        biorythmGraphView.setBirthDate(person.getBirthday());
        biorythmGraphView.setDisplayDate(new Date());
        buttonBirthday.setText(Util.dateToString(person.getBirthday(), getActivity()));
        // Whole days are counted by long division of the millisecond gap by 86,400,000 before the
        // cast; e.g. a birth 10.5 days ago gives 10. A future birthday, which the picker allows up
        // to a year ahead, gives a negative or zero count.
        int daysSinceBirth = (int) ((System.currentTimeMillis() - this.person.getBirthday().getTime()) / (1000 * 60 * 60 * 24));
        if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "TextSectionView.init: daysSinceBirth=" + daysSinceBirth);

        BiorythmScaleView biorythmView0 = (BiorythmScaleView) rootView.findViewById(R.id.view_biorythm_0);
        biorythmView0.setLevelCount(5);
        biorythmView0.setType(Biorythm.Type.PHYSICAL);
        biorythmView0.setDaysSinceBirth(daysSinceBirth);
        // The reading is scaled by 100 and rounded to an int; e.g. a value of 0.456 is shown as
        // "46 %".
        int calc0 = Math.round(Biorythm.getBiorythmValue(Biorythm.Type.PHYSICAL, daysSinceBirth) * 100f);
        ((TextView) rootView.findViewById(R.id.value_biorythm_0)).setText(calc0 + " %");

        BiorythmScaleView biorythmView1 = (BiorythmScaleView) rootView.findViewById(R.id.view_biorythm_1);
        biorythmView1.setLevelCount(5);
        biorythmView1.setType(Biorythm.Type.INTELLECTUAL);
        biorythmView1.setDaysSinceBirth(daysSinceBirth);
        int calc1 = Math.round(Biorythm.getBiorythmValue(Biorythm.Type.INTELLECTUAL, daysSinceBirth) * 100f);
        ((TextView) rootView.findViewById(R.id.value_biorythm_1)).setText(calc1 + " %");

        BiorythmScaleView biorythmView2 = (BiorythmScaleView) rootView.findViewById(R.id.view_biorythm_2);
        biorythmView2.setLevelCount(5);
        biorythmView2.setType(Biorythm.Type.EMOTIONAL);
        biorythmView2.setDaysSinceBirth(daysSinceBirth);
        int calc2 = Math.round(Biorythm.getBiorythmValue(Biorythm.Type.EMOTIONAL, daysSinceBirth) * 100f);
        ((TextView) rootView.findViewById(R.id.value_biorythm_2)).setText(calc2 + " %");

    }

    /**
     * Each call creates a new banner view and adds it to adLayout. Ad IDs come from string
     * resources, and the provider order comes from the cascade configured for the biorhythm banner
     * placement.
     */
    private void addBanner() {

        ManagerCascadeAdsProvider manager = new ManagerCascadeAdsProvider(getContext());
        Cascade cascade = manager.getCascadeForContainer(HoroscopeApplication.AD_PLACE_BIORYTHM_BANNER);
        if (AdFactory.LOG) Log.d("IDMOBILE", "BiorythmFragment.addBanner: cascade=" + cascade);
        // A forced provider replaces the configured cascade with a single-entry cascade.
        if (MainActivity.FORCE_ADVERT_PROVIDER != null) {
            cascade = new Cascade();
            cascade.addProvider(MainActivity.FORCE_ADVERT_PROVIDER);
        }

        AdFactory adFactory = new AdFactory();
        adFactory.addGlobalId(getContext(), AdNetwork.MOPUB, getString(R.string.mopub_native_id));
        adFactory.addGlobalId(getContext(), AdNetwork.ADMOB_ADVANCED, getString(R.string.admob_app_id));
        adFactory.addId(AdType.BANNER, AdNetwork.FACEBOOK, getString(R.string.facebook_placement_id_banner_annual));
        adFactory.addId(AdType.BANNER, AdNetwork.AMAZON, getString(R.string.amazon_app_key));
        adFactory.addId(AdType.BANNER, AdNetwork.MOGOADS, getString(R.string.mogoads_product_id));
        adFactory.addId(AdType.BANNER, AdNetwork.ADINCUBE, getString(R.string.adincube_app_key));
        adFactory.addId(AdType.BANNER, AdNetwork.ADMOB, getString(R.string.admob_banner_id));
        adFactory.addId(AdType.BANNER, AdNetwork.DFP, getString(R.string.dfp_id));
        adFactory.addId(AdType.BANNER, AdNetwork.MOPUB, getString(R.string.mopub_banner_id));
        adFactory.addGlobalId(getContext(), AdNetwork.HUAWEI, getString(R.string.huawei_app_id));
        adFactory.addId(AdType.BANNER, AdNetwork.HUAWEI, getString(R.string.huawei_banner_daily));
        adFactory.setKeywords(getString(R.string.ad_keywords));

        bannerAdView = new ComboBannerAdView(getActivity());
        bannerAdView.setAdFactory(adFactory);
        bannerAdView.setCascade(cascade.toAdNetworkList());
        bannerAdView.setAdSize(getString(R.string.bannerSize));
        // Passes the first two characters of the locale string, e.g. "en_US" becomes "en".
        bannerAdView.setLanguage(getResources().getConfiguration().locale.toString().substring(0, 2));
        bannerAdView.load();

        adLayout.addView(bannerAdView);
        adLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        LogC.d("IDMOBILE", "BiorythmFragment.onDestroyView: FragmentId=" + Integer.toString(this.hashCode()) + " to Activity=" + Integer.toString(getActivity().hashCode()));
        // The banner is destroyed here together with the view, but the field keeps its reference.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        super.onDestroyView();
    }

    /**
     * Called with the latest sticky event on each register and on every later post while
     * registered.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventPersonChanged event) {
        if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorythmFragment.onEvent: event=" + event);
        this.person = event.person;
        updateContentView();
    }

    @Override
    public void onAdsShouldDisappear() {
        if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorythmFragment.onAdsShouldDisappear");
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdsShouldAppear() {
        if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorythmFragment.onAdsShouldAppear");
        addBanner();
    }

    /**
     * Handles the birthday picked in the dialog, from the button set up in onCreateView.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorythmFragment.onDateSet: " + year + "-" + monthOfYear + "-" + dayOfMonth);

            // Only the date fields change, so cal keeps the birthday's time of day and differs
            // from it only by whole days.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            EventBus.getDefault().post(new EventNotifyAction());

            // Both sides are turned into day counts since the epoch in UTC by truncating division.
            // Re-picking the current birthday gives equal counts, and nothing is changed or
            // posted.
            if (person.getBirthday().getTime() / (1000 * 60L * 60 * 24) != cal.getTimeInMillis() / (1000 * 60L * 60 * 24)) {
                // modified date is not in the same day, then consider a different person
                person.setId(-1);
                person.setName(null);
                person.setPicturePath(null);
                person.setBirthDay(cal.getTime());
                EventBus.getDefault().postSticky(new EventPersonChanged(person, true));
            }
        }
    };

}
