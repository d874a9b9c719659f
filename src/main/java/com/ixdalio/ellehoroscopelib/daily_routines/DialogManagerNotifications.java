/*
 * Settings dialog in which the user turns the daily notification on or off and picks its time,
 * sign, decan and sex. onCreateView fills the widgets from NotificationConfig, using the person
 * from the sticky EventPersonChanged event as the fallback for values not yet saved. On OK,
 * onClick saves a new config, then cancels the scheduled work and, if notifications are enabled,
 * schedules it again through BootCompletedReceiver; Cancel only dismisses. A warning layout stays
 * visible only while the enable box is checked.
 */
package com.ixdalio.ellehoroscopelib.daily_routines;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.events.EventPersonChanged;
import com.ixdalio.ellehoroscopelib.widget.ButtonSex;
import com.ixdalio.ellehoroscopelib.widget.RadioGroupDecan;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;

import org.greenrobot.eventbus.EventBus;

public class DialogManagerNotifications extends DialogFragment implements View.OnClickListener{

    private Button buttonOk;
    private Button buttonCancel;
    private SpinnerAstrologicalSign spinnerAstrologicalSign;
    private RadioGroupDecan radioGroupDecan;
    private ButtonSex buttonSex;
    /**
     * Set in onCreateView and read again in onClick to decide which sex is saved.
     */
    private boolean myHoroscopeVersion;
    private TimePicker timePicker;
    private CheckBox checkBox;
    private TextView textEnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog_light_fragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // In "com.ixdalio.horoscope" the sex choice is hidden and MALE is always saved.
        myHoroscopeVersion = getContext().getPackageName().equals("com.ixdalio.horoscope");
        View view = inflater.inflate(R.layout.dialog_manager_notifications, container);
        // The sticky event holds the last person posted, if any; without one, unsaved sign, sex
        // and decan default to 0.
        EventPersonChanged eventPersonChanged = EventBus.getDefault().getStickyEvent(EventPersonChanged.class);

        LinearLayout buttonSexLayout = view.findViewById(R.id.gender_layout);
        buttonSexLayout.setVisibility( myHoroscopeVersion ? View.GONE : View.VISIBLE );

        buttonSex = view.findViewById(R.id.buttonSex);
        timePicker = view.findViewById(R.id.notif_hour);
        checkBox = view.findViewById(R.id.notif_enabled);
        spinnerAstrologicalSign = view.findViewById(R.id.notif_sign);
        radioGroupDecan = view.findViewById(R.id.notif_decan);
        buttonOk = view.findViewById(R.id.notif_ok);
        buttonCancel = view.findViewById(R.id.notif_cancel);
        textEnable = view.findViewById(R.id.text_enable);

        Person person = null;
        if( null != eventPersonChanged ) person = eventPersonChanged.person;
        final NotificationConfig cfg = NotificationConfig.getFromPreferences(getActivity(), person);
        // With no saved time the picker shows 10 o'clock and a random minute from 0 to 49, as
        // produced by NotificationConfig.
        timePicker.setCurrentHour( cfg.hours );
        timePicker.setCurrentMinute( cfg.minutes );
        timePicker.setIs24HourView( true );
        // Sign images start as the male set; the sex listener registered below swaps them when the
        // user changes the sex.
        spinnerAstrologicalSign.setImageForSex(Person.Sex.MALE );
        // cfg.sign is read as a spinner position and mapped to a sign the same way DailyWorker
        // maps it.
        spinnerAstrologicalSign.setSign(
                SpinnerAstrologicalSign.getSignForSpinnerSelectedPosition(cfg.sign), false );
        radioGroupDecan.setDecan( Person.AstrologicalDecan.parse(cfg.decan) );
        checkBox.setChecked( cfg.notificationsEnabled );
        // The on/off label is set once here and then again on every change of the box.
        textEnable.setText( getString(checkBox.isChecked() ? R.string.daily_on : R.string.daily_off) );
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                textEnable.setText( getString(b ? R.string.daily_on : R.string.daily_off) );
                // getView() returns the root view created by onCreateView, which holds the warning
                // layout.
                setWarningVisibility( getView() );
            }
        });

        ButtonSex.OnSexButtonClicked onSexButtonClickedListener = new ButtonSex.OnSexButtonClicked() {
            @Override
            public void sexChanged(Person.Sex sex) {
                spinnerAstrologicalSign.setImageForSex(sex);
            }
        };
        buttonSex.setOnSexButtonClicked( onSexButtonClickedListener );
        buttonSex.setSex(Person.Sex.parse(cfg.sex));

        buttonCancel.setOnClickListener(this);
        buttonOk.setOnClickListener(this);
        getDialog().setTitle( getString(R.string.settings) );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        setWarningVisibility( getView() );
    }

    @Override
    public void onClick(View view) {
        // Only Cancel and OK use this listener, so any click other than Cancel is treated as OK.
        if ( view.equals( buttonCancel ) ) {
            dismiss();
        } else {
            boolean enabled = checkBox.isChecked();
            int signId = spinnerAstrologicalSign.getSign().ordinal();
            int decanId = radioGroupDecan.getDecan().ordinal();
            // Where the sex picker is hidden, MALE is saved whatever the button holds.
            Person.Sex sex = myHoroscopeVersion ? Person.Sex.MALE : buttonSex.getSex();
            int sexId = sex.ordinal();

            NotificationConfig cfg = new NotificationConfig();
            // setData takes minutes before hours, so the picker's minute is passed first.
            cfg.setData(enabled, signId, sexId, decanId, timePicker.getCurrentMinute(), timePicker.getCurrentHour());
            // Saved before rescheduling, so the next DailyWorker run reads these values from
            // preferences.
            cfg.saveData( getActivity() );
            if( enabled ) {
                // Cancelling first drops the previously stored request so only the new one stays
                // pending.
                BootCompletedReceiver.cancelNotificationAlarm(getContext());
                BootCompletedReceiver.setNotificationAlarm(getContext(), cfg.hours, cfg.minutes);
            } else {
                BootCompletedReceiver.cancelNotificationAlarm(getContext());
            }
            dismiss();
        }
    }

    private void setWarningVisibility( View parent ) {
        // Called from the checkbox listener and from onResume; parent must be the dialog's root
        // view.
        ViewGroup foregroundServiceLayout = parent.findViewById(R.id.layout_foregroundservice);
        if( checkBox.isChecked() ) {
            foregroundServiceLayout.setVisibility( View.VISIBLE );
        } else {
            foregroundServiceLayout.setVisibility( View.GONE );
        }
    }

    /**
     * Any dialog already shown under the tag "dia_notif" is removed in the same transaction that
     * shows this one, so repeated calls leave a single instance.
     */
    public void showDialog(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("dia_notif");
        if (prev != null) {
            ft.remove(prev);
        }
        show(ft, "dia_notif");
    }

}
