/*
 * A dialog lets the user choose sex, sign and decan, and sends the three choices to an
 * OnSignChangedListener when OK is pressed. The starting positions come in through getInstance as
 * fragment arguments and are decoded in onCreate, where saved state takes precedence. They are
 * then pushed into the three pickers in onCreateView. onSaveInstanceState writes the pickers'
 * current ordinals back under the same keys. A change in the sex picker swaps the images shown by
 * the sign spinner.
 */
package com.ixdalio.ellehoroscopelib.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixdalio.android.util.LogC;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person.AstrologicalDecan;
import com.ixdalio.ellehoroscopelib.database.Person.AstrologicalSign;
import com.ixdalio.ellehoroscopelib.database.Person.Sex;
import com.ixdalio.ellehoroscopelib.util.OnSignChangedListener;

public class DialogFragmentPickSign extends DialogFragment{
	
	ButtonSex buttonSex;
	RadioGroupDecan radioGroupDecan;
	
	private SpinnerAstrologicalSign spinnerAstrologicalSign;
	
	/**
	 * The argument bundle and the saved state use the same keys, so restoreState can read either
	 * one.
	 */
	private static final String STATE_SEX = "state_sex";
	private static final String STATE_SIGN = "state_sign";
	private static final String STATE_DECAN = "state_decan";
	
	private AstrologicalSign sign;
	private AstrologicalDecan decan;
	private Sex sex;
	
	/**
	 * Plain field holding the listener; it is null until its setter is called. A dialog that the
	 * system creates again also starts with it null, until a holder such as ImageViewSign sets it
	 * again.
	 */
	private OnSignChangedListener onSignChangedListenerWeakReference;
	
	/**
	 * The three ints are stored unchanged. restoreState decodes them later: sex with Sex.parse,
	 * sign through the spinner's position mapping and decan with AstrologicalDecan.parse.
	 */
	public static DialogFragmentPickSign getInstance(int signPosition, int decanPosition, int sexPosition) {
		DialogFragmentPickSign newDialogFragment = new DialogFragmentPickSign();
		Bundle args = new Bundle();
		
		args.putInt(STATE_SEX, sexPosition);
		args.putInt(STATE_SIGN, signPosition);
		args.putInt(STATE_DECAN, decanPosition);
		
		newDialogFragment.setArguments(args);
		return newDialogFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		final Bundle bundle = outState;
		
		// Reads the live pickers, so it needs onCreateView to have run first. On recreation these
		// values override the arguments.
		bundle.putInt(STATE_SEX, buttonSex.getSex().ordinal());
		bundle.putInt(STATE_SIGN, spinnerAstrologicalSign.getSign().ordinal());
		bundle.putInt(STATE_DECAN, radioGroupDecan.getDecan().ordinal());
	}

	private void restoreState(Bundle bundle) {
		// A null bundle is ignored, and each field is overwritten only when its key is present, so
		// a missing key keeps the earlier value.
		if (bundle != null){
			if (bundle.containsKey(STATE_SEX))
				sex = Sex.parse(bundle.getInt(STATE_SEX));
			if (bundle.containsKey(STATE_SIGN))
				sign = SpinnerAstrologicalSign.getSignForSpinnerSelectedPosition(bundle.getInt(STATE_SIGN));
			if (bundle.containsKey(STATE_DECAN))
				decan = AstrologicalDecan.parse(bundle.getInt(STATE_DECAN));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// The saved state is applied after the arguments, so a dialog made again keeps the
		// user's choice. getInstance always writes all three keys.
		restoreState(args);
		restoreState(savedInstanceState);
		
		// setStyle has to be called before the dialog is built, and onCreate runs before that
		// happens.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_light_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogC.d("DailyHoroscopeFragment", "DialogFragment: onCreateView FragmentId=" + Integer.toString(this.hashCode()));

		final View viewInflated = inflater.inflate(R.layout.change_sign_dialog, container, false);
		// getDialog() is non-null here because the fragment is shown as a dialog through show().
		getDialog().setTitle(R.string.dialog_change_sign_title);
		buttonSex = (ButtonSex) viewInflated.findViewById(R.id.buttonSex);
		radioGroupDecan = (RadioGroupDecan) viewInflated.findViewById(R.id.radioGroupDecan);
		spinnerAstrologicalSign = (SpinnerAstrologicalSign) viewInflated.findViewById(R.id.spinnerChooseSign);
		// For the com.ixdalio.horoscope package, the sex picker is hidden and male is used for
		// both the images and the result.
		final boolean myHoroscopeVersion = getActivity().getPackageName().equals("com.ixdalio.horoscope");
		if(myHoroscopeVersion) {
			buttonSex.setVisibility(View.GONE);
			spinnerAstrologicalSign.setImageForSex(Sex.MALE);		
		} else {
			// With a null sex, the spinner keeps the images it already had.
			if(sex != null){
				spinnerAstrologicalSign.setImageForSex(sex);
			}
		}		
		if(sign != null){			
			spinnerAstrologicalSign.setSign(sign, false);
		}
		if(decan != null){
			radioGroupDecan.setDecan(decan);
		}
		if (sex != null){			
			buttonSex.setSex(sex);
		}
		
		// From now on, every sex change redraws the sign images to match.
		ButtonSex.OnSexButtonClicked listener = new ButtonSex.OnSexButtonClicked() {
			
			public void sexChanged(Sex newSex) {
				spinnerAstrologicalSign.setImageForSex(newSex);
			}
		};
		buttonSex.setOnSexButtonClicked(listener);
		if(sign != null){			
			SpinnerAstrologicalSign spinnerSign = (SpinnerAstrologicalSign) viewInflated.findViewById(R.id.spinnerChooseSign);
			spinnerSign.setSign(sign, false);
		}
		if(decan != null){
			RadioGroupDecan radioDecan = (RadioGroupDecan) viewInflated.findViewById(R.id.radioGroupDecan);
			radioDecan.setDecan(decan);
		}
		final Button okButton = (Button) viewInflated.findViewById(R.id.OKButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The pickers are still held by the fields after dismiss(), so their selections
				// can be read below.
				dismiss();
				final AstrologicalSign sign = spinnerAstrologicalSign.getSign();
				final AstrologicalDecan decan = radioGroupDecan.getDecan();
				// For com.ixdalio.horoscope the result is always male, otherwise it is the
				// spinner's choice.
				Sex sex = Sex.FEMALE;
				if(myHoroscopeVersion) {
					sex = Sex.MALE;
				} else {
					sex = buttonSex.getSex();
				}
				// With no listener set, the choice is dropped once the dialog closes.
				if(onSignChangedListenerWeakReference != null){					
					onSignChangedListenerWeakReference.signChanged(sign, decan, sex);
				}
			}
		});
		return viewInflated;
	}
	
	public void showDialog(FragmentManager fragmentManager){
		final FragmentTransaction ft = fragmentManager.beginTransaction();
		// The earlier "dia_sign" fragment is removed in the same transaction that shows this one,
		// so this method leaves a single dialog under that tag.
		final Fragment prev = fragmentManager.findFragmentByTag("dia_sign");
		if (prev != null) {
			ft.remove(prev);
		}
		show(ft, "dia_sign");
	}
	
	/**
	 * ImageViewSign also calls this to reconnect a dialog that was created again along with the
	 * screen.
	 */
	public void setOnSignChangedListenerWeakReference(OnSignChangedListener onSignChangedListenerWeakReference) {
		this.onSignChangedListenerWeakReference = onSignChangedListenerWeakReference;
	}	
}
