/*
 * Builds one page of the daily horoscope pager as a RelativeLayout. The constructor stores the
 * argument Bundle, then inflates and fills the layout, adding biorhythm gauges when a birthday is
 * given and the package matches. The general title and text arrive through a NewDataLoader
 * callback. The love and work texts arrive through the shared daily-horoscope data manager, which
 * this view listens to only while attached to a window. Text size is shared through a static field
 * on the pager adapter and kept current by EventBus events, and the day index of the last detached
 * page is kept statically for the next instance.
 */
package com.ixdalio.ellehoroscopelib.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.NoFragmentSectionsPagerAdapter;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.events.EventTextSizeChanged;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.NewDataLoader;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.love_work.DataManagerDailyHoroscope;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.Biorythm;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyDataAllThemes;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyDataListener;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyMetaInfo;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.WebServiceError;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TextSectionView extends RelativeLayout implements HoroscopeDailyDataListener {

    /**
     * Bundle keys read by this view: position is the pager day index, sign, decan and sex are enum
     * ordinals, and birthday is epoch milliseconds passed to Date.
     */
    public static final String ARG_POSITION = "position";
    public static final String ARG_SIGN = "sign";
    public static final String ARG_DECAN = "decan";
    public static final String ARG_BIRTHDAY = "birthday";
    public static final String ARG_SEX = "sex";

    private static final boolean LOG = false;

    /**
     * Shared by every instance: written on detach and read by init, so a new page starts at the
     * last detached page's day unless its arguments carry ARG_POSITION.
     */
    private static Integer stateDay;
    /**
     * Pager index of the shown day; index 2 maps to day offset 0, so index 3 is offset +1 and
     * index 1 is offset -1.
     */
    private int dayAdapterPosition;

    public static final String STATE_DAY = "state_day";
    private TextView textViewTitleGeneral;
    private TextView textViewContentGeneral;
    private ViewLoveHearts viewLoveHearts;
    private TextView textViewContentLove;
    private TextView textViewContentWork;

    /**
     * True when the two-letter language code is in the supported list; it gates the love and work
     * sections and the data-manager callbacks.
     */
    private boolean showExtras;

    private Button buttonBiorythm;
    private NewDataLoader.OnHorocopeAvailableListener listenerMiddle;
    private NewDataLoader.OnHorocopeAvailableListener listenerPrevious;
    private NewDataLoader.OnHorocopeAvailableListener listenerNext;
    private NewDataLoader.OnRateValueAvailableListener listenerRating;

    private Bundle m_arguments;
    private String m_title;

    DataManagerDailyHoroscope dataManagerDailyHoroscope;
    /**
     * Meta info of the last request made by this view; callbacks for any other meta info are
     * ignored by comparing against it.
     */
    HoroscopeDailyMetaInfo requestedHoroscopeMetaInfo;

    /**
     * init reads the arguments through getArguments, so m_arguments must be assigned before it
     * runs.
     */
    public TextSectionView(Context context, Bundle arguments) {
        super(context);
        this.m_arguments = arguments;
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Pairs with the unregistration in onDetachedFromWindow, so a detached page receives
        // neither text-size events nor horoscope data.
        EventBus.getDefault().register(this);
        dataManagerDailyHoroscope.addHoroscopeDataListener(this);
        // Requests content on every attach, because any results delivered while the listener was
        // removed were never received.
        updateTextContent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
        dataManagerDailyHoroscope.removeHoroscopeDataListener(this);

        stateDay = dayAdapterPosition;
    }

    @Subscribe
    public void onEvent(EventTextSizeChanged event){
        // Apply text size to all fields
        NoFragmentSectionsPagerAdapter.textSize = event.textSize;
        textViewTitleGeneral.setTextSize(event.textSize);
        textViewContentGeneral.setTextSize(event.textSize);
        textViewContentLove.setTextSize(event.textSize);
        textViewContentWork.setTextSize(event.textSize);
    }


    public void init() {
        dataManagerDailyHoroscope = HoroscopeApplication.INSTANCE.getDataManagerDailyHoroscope();

        // Order matters: the static saved day is only the fallback, and an ARG_POSITION argument
        // overrides it.
        if (stateDay != null) {
            dayAdapterPosition = stateDay;
        }
        if (getArguments() != null && getArguments().containsKey(ARG_POSITION)) {
            dayAdapterPosition = getArguments().getInt(ARG_POSITION);
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so the findViewById calls below search inside
        // it.
        inflater.inflate(R.layout.fragment_pager_text, this, true);

        textViewTitleGeneral = (TextView) findViewById(R.id.textViewTitleGeneral);
        textViewContentGeneral = (TextView) findViewById(R.id.textViewContentGeneral);
        textViewContentLove = (TextView) findViewById(R.id.textViewContentLove);
        textViewContentWork = (TextView) findViewById(R.id.textViewContentWork);
        viewLoveHearts = (ViewLoveHearts) findViewById(R.id.view_love_hearts);

        buttonBiorythm = (Button) findViewById(R.id.button_biorythm);

        // Apply text size
        textViewTitleGeneral.setTextSize(NoFragmentSectionsPagerAdapter.textSize);
        textViewContentGeneral.setTextSize(NoFragmentSectionsPagerAdapter.textSize);
        textViewContentLove.setTextSize(NoFragmentSectionsPagerAdapter.textSize);
        textViewContentWork.setTextSize(NoFragmentSectionsPagerAdapter.textSize);


        // buttons
        buttonBiorythm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the view to have been created with a MainActivity context.
                final MainActivity context = (MainActivity) getContext();
                if (context != null) {
                    context.switchBiorhythm();
                }
            }
        });

        // Check current language
        SharedPreferences prefs = PreferencesUtil.getPreferences(getContext());
        String preferedLocal = prefs.getString("selectedLocal", null); //Default = local

        if(preferedLocal ==null){
            //use local default
            preferedLocal =getContext().getResources().getConfiguration().locale.toString(); // device language
        }

        // Keeps only the language part, so "fr_FR" becomes "fr", the form that getShowExtras
        // compares.
        preferedLocal = preferedLocal.substring(0, 2);

        showExtras = getShowExtras(preferedLocal);

        //compute biorythms
        long dayOffset = getArguments().getInt(ARG_POSITION) - 2;
        long birthday = getArguments().getLong(ARG_BIRTHDAY);

        String packageName = getContext().getPackageName();
        // Biorhythms are shown only for a positive birthday and only in the com.ixdalio.horoscope
        // package; otherwise the section and its button are hidden.
        if (birthday > 0 && packageName.equals("com.ixdalio.horoscope")) {

            findViewById(R.id.textViewBiorythm).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_biorhythm).setVisibility(View.VISIBLE);

            Date d1 = new Date(birthday); // birthday
            // Moving the birthday to midnight makes the day count below independent of the time of
            // birth.
            d1.setHours(0);
            d1.setMinutes(0);
            d1.setSeconds(0);
            // Shifts the current time by dayOffset whole days; the product is computed in long
            // because dayOffset is long.
            Date d2 = new Date(System.currentTimeMillis() + dayOffset*1000*60*60*24); // current time plus the dayOffset
            // Whole days since birth, truncated toward zero: a birthday at midnight and a d2 36
            // hours later gives 1.
            int daysBetween = (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));

            // physical
            BiorythmScaleView view0 = (BiorythmScaleView) findViewById(R.id.view_biorhythm_0);
            view0.setLevelCount(5);
            view0.setType(Biorythm.Type.PHYSICAL);
            view0.setDaysSinceBirth(daysBetween);
            float value = Biorythm.getBiorythmValue(Biorythm.Type.PHYSICAL, (double) daysBetween);
            // Converts the cycle value to a whole percent, so 0.734 rounds to 73 and shows as "73
            // %".
            long percent = Math.round(value * 100);
            ((TextView) findViewById(R.id.value_biorhythm_0)).setText(percent + " %");
            // The sign of the cycle's trend picks the label: zero gives flat, positive gives up
            // and negative gives down.
            if (Biorythm.getSign(Biorythm.Type.PHYSICAL, (double) daysBetween) == 0) {
                ((TextView) findViewById(R.id.sign_biorythm_0)).setText("flat");
            } else if (Biorythm.getSign(Biorythm.Type.PHYSICAL, (double) daysBetween) > 0) {
                ((TextView) findViewById(R.id.sign_biorythm_0)).setText("up");
            } else {
                ((TextView) findViewById(R.id.sign_biorythm_0)).setText("down");
            }

            // emotional
            BiorythmScaleView view1 = (BiorythmScaleView) findViewById(R.id.view_biorhythm_1);
            view1.setLevelCount(5);
            view1.setType(Biorythm.Type.EMOTIONAL);
            view1.setDaysSinceBirth(daysBetween);
            value = Biorythm.getBiorythmValue(Biorythm.Type.EMOTIONAL, (double) daysBetween);
            percent = Math.round(value * 100);
            ((TextView) findViewById(R.id.value_biorhythm_1)).setText(percent + " %");
            if (Biorythm.getSign(Biorythm.Type.EMOTIONAL, (double) daysBetween) == 0) {
                ((TextView) findViewById(R.id.sign_biorythm_1)).setText("flat");
            } else if (Biorythm.getSign(Biorythm.Type.EMOTIONAL, (double) daysBetween) > 0) {
                ((TextView) findViewById(R.id.sign_biorythm_1)).setText("up");
            } else {
                ((TextView) findViewById(R.id.sign_biorythm_1)).setText("down");
            }

            // Intellectual
            BiorythmScaleView view2 = (BiorythmScaleView) findViewById(R.id.view_biorhythm_2);
            view2.setLevelCount(5);
            view2.setType(Biorythm.Type.INTELLECTUAL);
            view2.setDaysSinceBirth(daysBetween);
            value = Biorythm.getBiorythmValue(Biorythm.Type.INTELLECTUAL, (double) daysBetween);
            percent = Math.round(value * 100);
            ((TextView) findViewById(R.id.value_biorhythm_2)).setText(percent + " %");
            if (Biorythm.getSign(Biorythm.Type.INTELLECTUAL, (double) daysBetween) == 0) {
                ((TextView) findViewById(R.id.sign_biorythm_2)).setText("flat");
            } else if (Biorythm.getSign(Biorythm.Type.INTELLECTUAL, (double) daysBetween) > 0) {
                ((TextView) findViewById(R.id.sign_biorythm_2)).setText("up");
            } else {
                ((TextView) findViewById(R.id.sign_biorythm_2)).setText("down");
            }

        } else {
            findViewById(R.id.textViewBiorythm).setVisibility(View.GONE);
            findViewById(R.id.layout_biorhythm).setVisibility(View.GONE);
            findViewById(R.id.biorhythm_button_layout).setVisibility(View.GONE);
        }

        // Starts loading at construction; onAttachedToWindow requests the content again once the
        // view is attached.
        updateTextContent();
    }

    /**
     * Applies the extras visibility, then starts two independent loads for the current day. The
     * data-manager request answers through onHoroscopeData or onHoroscopeError, and the
     * NewDataLoader request fills the general title and text.
     */
    private void updateTextContent() {
        if (showExtras) {
            showExtras();
        } else {
            hideExtras();
        }

        final int position = dayAdapterPosition;
        SpinnerDay.Day day = SpinnerDay.getDay(position);
        // The arguments hold enum ordinals, so a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        Person.AstrologicalSign sign = Person.AstrologicalSign.values()[getArguments().getInt(ARG_SIGN)];
        Person.AstrologicalDecan decan = Person.AstrologicalDecan.values()[getArguments().getInt(ARG_DECAN)];
        Person.Sex sex = Person.Sex.values()[getArguments().getInt(ARG_SEX)];
        Person p = new Person(sex, sign, decan);

        //trigger data update + listen for the horoscope data
        requestedHoroscopeMetaInfo = HoroscopeDailyMetaInfo.getCurrentMetaInfoForDayOffset(position-2);
        dataManagerDailyHoroscope.getHoroscopeDataAsnc(requestedHoroscopeMetaInfo, false);

        final NewDataLoader horoscopeProvider = new NewDataLoader(getContext());
        listenerMiddle = new NewDataLoader.OnHorocopeAvailableListener() {
            @Override
            public void OnHorocopeAvailable(boolean showInInterstitial, String title, String content) {
                textViewTitleGeneral.setText(title);
                textViewContentGeneral.setText(content);

                // Kept for getTitle, which returns null until this callback has run.
                m_title = title;
            }
        };
        listenerRating = new NewDataLoader.OnRateValueAvailableListener() {
            @Override
            public void onRateValueAvailable(boolean doShowRateDialog) {
                MainActivity activity = (MainActivity) getContext();
                // Hands the loader's rate-dialog decision to the hosting activity.
                activity.setDoShowRateDialog(doShowRateDialog);
            }
        };
        horoscopeProvider.loadHoroscopeAsync(p, day, listenerMiddle, listenerRating);
    }

    /**
     * Linear, case-sensitive scan of eight language codes; any other code, including an upper-case
     * form, returns false.
     */
    private boolean getShowExtras(String language) {
        final String[] supportedLanguages = {"en", "fr", "de", "it", "es", "pt", "ru", "ja"};
        for (String l : supportedLanguages) {
            if (l.equals(language)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onHoroscopeData(HoroscopeDailyMetaInfo horoscopeMetaInfo, HoroscopeDailyDataAllThemes horoscopes) {
        // Both checks are needed. Without extras the love and work views are hidden, and the
        // meta-info check drops any result for a request other than this view's latest one.
        if (showExtras && horoscopeMetaInfo.equals(requestedHoroscopeMetaInfo)) {
            Person.AstrologicalSign sign = Person.AstrologicalSign.values()[getArguments().getInt(ARG_SIGN)];
            textViewContentLove.setText(horoscopes.getHoroscopeLove(sign).text);
            textViewContentWork.setText(horoscopes.getHoroscopeWork(sign).text);
            // Out-of-range quality values are clamped to 1–5 by setLoveLevel.
            viewLoveHearts.setLoveLevel(horoscopes.getHoroscopeLove(sign).quality);
        }
    }

    @Override
    public void onHoroscopeError(HoroscopeDailyMetaInfo horoscopeMetaInfo, WebServiceError error) {
        if (showExtras && horoscopeMetaInfo.equals(requestedHoroscopeMetaInfo)) {
            // The same error message is shown in both the love and the work fields.
            textViewContentLove.setText(getContext().getString(error.getResourceMessage()));
            textViewContentWork.setText(getContext().getString(error.getResourceMessage()));
        }
    }

    private void showExtras() {
        findViewById(R.id.textViewGeneral).setVisibility(View.VISIBLE);
        findViewById(R.id.textViewLove).setVisibility(View.VISIBLE);
        findViewById(R.id.view_love_hearts).setVisibility(View.VISIBLE);
        findViewById(R.id.textViewContentLove).setVisibility(View.VISIBLE);
        findViewById(R.id.textViewWork).setVisibility(View.VISIBLE);
        findViewById(R.id.textViewContentWork).setVisibility(View.VISIBLE);
    }

    private void hideExtras() {
        // The general heading becomes INVISIBLE rather than GONE, so it keeps its space; the love
        // and work parts are removed from the layout.
        findViewById(R.id.textViewGeneral).setVisibility(View.INVISIBLE);
        findViewById(R.id.textViewLove).setVisibility(View.GONE);
        findViewById(R.id.view_love_hearts).setVisibility(View.GONE);
        findViewById(R.id.textViewContentLove).setVisibility(View.GONE);
        findViewById(R.id.textViewWork).setVisibility(View.GONE);
        findViewById(R.id.textViewContentWork).setVisibility(View.GONE);
    }

    /**
     * Returns the Bundle passed to the constructor, as given.
     */
    public Bundle getArguments() {
        return m_arguments;
    }

    public String getTitle() {
        return m_title;
    }

}
