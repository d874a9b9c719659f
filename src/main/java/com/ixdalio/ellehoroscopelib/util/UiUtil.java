/*
 * Shows a dialog where the user picks a sign, a decan and a sex, with the widgets prefilled from
 * the given values. In MY_HOROSCOPE_VERSION mode the sex is fixed to male. Pressing OK closes the
 * dialog, reads the widgets and passes the choice to the listener. The listener is held only
 * through a static weak reference, so each call replaces it, and a listener that has been
 * collected is skipped.
 */
package com.ixdalio.ellehoroscopelib.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.widget.ButtonSex;
import com.ixdalio.ellehoroscopelib.widget.RadioGroupDecan;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;

import java.lang.ref.WeakReference;

public class UiUtil {
	
	/**
	 * This is shared by every open call, so it refers to the listener from the most recent call.
	 * Being weak, it does not keep that listener alive.
	 */
	private static WeakReference<OnSignChangedListener> onSignChangedListenerWeakReference;
	
	public static void openChangeSignDialog(Context context, OnSignChangedListener lst, Person.AstrologicalSign sign, Person.AstrologicalDecan decan, Person.Sex sex) {
		onSignChangedListenerWeakReference = new WeakReference<OnSignChangedListener>(lst);
		
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.change_sign_dialog);
		dialog.setTitle(R.string.dialog_change_sign_title);

		ButtonSex buttonSex = (ButtonSex)dialog.findViewById(R.id.buttonSex);
		// In this mode the sex button is hidden and the sign images always use MALE. Otherwise a
		// null sex leaves the spinner images as the layout sets them.
		if (MainActivity.MY_HOROSCOPE_VERSION) {
			buttonSex.setVisibility(View.GONE);
			((SpinnerAstrologicalSign)dialog.findViewById(R.id.spinnerChooseSign)).setImageForSex(Person.Sex.MALE);
		} else if (sex != null) {
			((SpinnerAstrologicalSign)dialog.findViewById(R.id.spinnerChooseSign)).setImageForSex(sex);
		}
		// Toggling sex redraws the sign images for the new sex and reports a user action to the
		// application.
		final ButtonSex.OnSexButtonClicked listener = new ButtonSex.OnSexButtonClicked() {
			@Override
			public void sexChanged(Person.Sex sex) {
				HoroscopeApplication.getInstance().notifyAction();
				((SpinnerAstrologicalSign)dialog.findViewById(R.id.spinnerChooseSign)).setImageForSex(sex);
			}
		};
		buttonSex.setOnSexButtonClicked(listener);

		// A null sign or decan leaves that widget at its layout default.
		if (sign != null) {
			((SpinnerAstrologicalSign)dialog.findViewById(R.id.spinnerChooseSign)).setSign(sign, false);
		}
		if (decan != null) {
			((RadioGroupDecan)dialog.findViewById(R.id.radioGroupDecan)).setDecan(decan);
		}

		Button okButton = (Button)dialog.findViewById(R.id.OKButton);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The widgets are read after dismiss, taken from the dialog's content view.
				dialog.dismiss();
				HoroscopeApplication.getInstance().notifyAction();

				SpinnerAstrologicalSign spinnerChooseSign = (SpinnerAstrologicalSign)dialog.findViewById(R.id.spinnerChooseSign);
				RadioGroupDecan radioGroupDecan = (RadioGroupDecan)dialog.findViewById(R.id.radioGroupDecan);
				ButtonSex buttonSex = (ButtonSex)dialog.findViewById(R.id.buttonSex);
				buttonSex.setOnSexButtonClicked(listener);

				Person.AstrologicalSign sign = spinnerChooseSign.getSign();
				Person.AstrologicalDecan decan = radioGroupDecan.getDecan();
				// The FEMALE start value is always replaced by one of the two branches below.
				Person.Sex sex = Person.Sex.FEMALE;
				if (MainActivity.MY_HOROSCOPE_VERSION) {
					sex = Person.Sex.MALE;
				} else {
					sex = buttonSex.getSex();
				}

				// If the listener has been collected, the chosen values are dropped with no
				// callback.
				if (onSignChangedListenerWeakReference.get() != null) {
					onSignChangedListenerWeakReference.get().signChanged(sign, decan, sex);
				}

			}
		});

		// show returns at once, and the result arrives later only through the OK handler.
		dialog.show();
	}
}
