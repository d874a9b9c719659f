/*
 * A settings dialog for the daily horoscope notification. onCreateView loads the saved
 * NotificationData into a time picker, sign spinner, decan group, sex button and enable checkbox.
 * Pressing OK stores the edited values and reprograms the alarm through the package's
 * AlarmManager, and Cancel only dismisses. showDialog removes any dialog already shown under the
 * "dia_notif" tag before showing this one, so only one instance is on screen.
 */
package com.ixdalio.ellehoroscopelib.dailynotification;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.widget.ButtonSex;
import com.ixdalio.ellehoroscopelib.widget.RadioGroupDecan;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;

public class DialogManagerNotifications extends DialogFragment implements View.OnClickListener{


    ButtonSex buttonSex;
    Button buttonOk, buttonCancel;
    CheckBox checkBox;
    TextView textEnable;
    TimePicker timePicker;

    SpinnerAstrologicalSign spinnerAstrologicalSign;
    RadioGroupDecan radioGroupDecan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a normal dialog style with the light dialog theme from resources.
        setStyle(STYLE_NORMAL, R.style.dialog_light_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_manager_notifications, container);

        LinearLayout genderLayout = (LinearLayout) v.findViewById(R.id.gender_layout);
        // The gender row is hidden in the MY_HOROSCOPE_VERSION build; onClick then saves MALE
        // regardless of the button.
        genderLayout.setVisibility(MainActivity.MY_HOROSCOPE_VERSION ? View.GONE : View.VISIBLE);
        buttonSex = (ButtonSex) v.findViewById(R.id.buttonSex);
        timePicker = (TimePicker) v.findViewById(R.id.notif_hour);
        checkBox = (CheckBox) v.findViewById(R.id.notif_enabled);
        spinnerAstrologicalSign = (SpinnerAstrologicalSign) v.findViewById(R.id.notif_sign);
        radioGroupDecan = (RadioGroupDecan) v.findViewById(R.id.notif_decan);
        buttonOk = (Button) v.findViewById(R.id.notif_ok);
        buttonCancel = (Button) v.findViewById(R.id.notif_cancel);
        textEnable = (TextView) v.findViewById(R.id.text_enable);


        // Load settings
        NotificationData newNotificationData = NotificationData.getFromPreferences(getActivity());

        // Load data into UI
        timePicker.setCurrentHour(newNotificationData.hours);
        timePicker.setCurrentMinute(newNotificationData.minutes);
        // The picker shows the stored hour in 24-hour form, matching the 0 to 23 value that
        // AlarmManager passes to HOUR_OF_DAY.
        timePicker.setIs24HourView(true);
        // Sign images start as male; the sex button listener below swaps them when the user
        // changes sex.
        spinnerAstrologicalSign.setImageForSex(Person.Sex.MALE);
        spinnerAstrologicalSign.setSign(SpinnerAstrologicalSign.getSignForSpinnerSelectedPosition(newNotificationData.sign), false);
        radioGroupDecan.setDecan(Person.AstrologicalDecan.parse(newNotificationData.decan));
        checkBox.setChecked(newNotificationData.notificationsEnabled);
        // The label mirrors the checkbox now and after every change through the listener below.
        textEnable.setText(checkBox.isChecked() ? getString(R.string.daily_on) : getString(R.string.daily_off));

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                textEnable.setText(isChecked ? getString(R.string.daily_on) : getString(R.string.daily_off));
            }
        });

        ButtonSex.OnSexButtonClicked sexButtonListener = new ButtonSex.OnSexButtonClicked() {

            @Override
            public void sexChanged(Person.Sex sex) {
                HoroscopeApplication.getInstance().notifyAction();
                spinnerAstrologicalSign.setImageForSex(sex);
            }
        };

        buttonSex.setOnSexButtonClicked(sexButtonListener);
        buttonSex.setSex(Person.Sex.parse(newNotificationData.sex));
        buttonCancel.setOnClickListener(this);
        buttonOk.setOnClickListener(this);
        getDialog().setTitle(getString(R.string.settings));
        return v;
    }


    @Override
    public void onClick(View v) {
        // Any click that is not Cancel is treated as OK, since only these two buttons register
        // this listener.
        if(v.equals(buttonCancel)){
            dismiss();
        } else {
            // Save settings
            boolean enabled = checkBox.isChecked();
            int sign = spinnerAstrologicalSign.getSign().ordinal();
            int decan = radioGroupDecan.getDecan().ordinal();
            // Disabling gender
            int sex = MainActivity.MY_HOROSCOPE_VERSION ? Person.Sex.MALE.ordinal() : buttonSex.getSex().ordinal();

            // Save and program the alam
            NotificationData newNotificationData = new NotificationData();
            // setData takes minutes before hours, so swapping these arguments would schedule the
            // wrong time.
            newNotificationData.setData(enabled, sign, sex, decan, timePicker.getCurrentMinute(), timePicker.getCurrentHour());
            // Saved before the alarm is set so AlarmSetterBootReceiver later rebuilds the same
            // schedule from preferences.
            newNotificationData.saveData(getActivity());
            AlarmManager newAlarmManager = new AlarmManager(getActivity());
            newAlarmManager.setAlarm(newNotificationData);

            dismiss();
        }


    }

    /**
     * Removing the previous fragment in the same transaction that shows this one keeps a single
     * "dia_notif" dialog.
     */
    public void showDialog(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag("dia_notif");
        if (prev != null) {
            ft.remove(prev);
        }

        this.show(ft, "dia_notif");
    }
}
