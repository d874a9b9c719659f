/*
 * An image of the user's sign that opens the sign-picking dialog when tapped. It keeps the sign,
 * decan and sex positions last set through setDialogArguments and passes them to
 * DialogFragmentPickSign.getInstance. The dialog's result comes back through dialogListener, which
 * forwards it to the outer listener and redraws the image. While FirstEncounterManager reports a
 * first encounter, the view runs an attention animation, and a tap stops it.
 * setOnSignChangedListener also reconnects a dialog already held under "dia_sign", so a dialog
 * created again with the screen still reports to the new view.
 */
package com.ixdalio.ellehoroscopelib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person.AstrologicalDecan;
import com.ixdalio.ellehoroscopelib.database.Person.AstrologicalSign;
import com.ixdalio.ellehoroscopelib.database.Person.Sex;
import com.ixdalio.ellehoroscopelib.util.FirstEncounterManager;
import com.ixdalio.ellehoroscopelib.util.OnSignChangedListener;

public class ImageViewSign extends AppCompatImageView {
	
	private static final boolean LOG = HoroscopeApplication.LOG;

	private OnSignChangedListener lst = null;
	
	private boolean firstEncounterWithSignButton;
	
	/**
	 * Each position is 0 until setDialogArguments is called.
	 */
	private int signPassedToDialog = 0;
	private int sexPassedToDialog = 0;
	private int decanPassedToDialog = 0;

	/**
	 * Relay handed to every dialog. It calls lst first, so lst must be set before the user presses
	 * OK, or a NullPointerException follows.
	 */
	private final OnSignChangedListener dialogListener = new OnSignChangedListener() {
		public void signChanged(AstrologicalSign sign, AstrologicalDecan decan, Sex sex) {
			lst.signChanged(sign, decan, sex);
			setImage(sign, sex);
		}
	};

	public ImageViewSign(Context context) {
		super(context);
		if(LOG) {Log.d("IDMOBILE", "ImageViewSign.new: context=" + context);}
		init();
	}

	public ImageViewSign(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(LOG) {Log.d("IDMOBILE", "ImageViewSign.new: context=" + context);}
		init();
	}

	public ImageViewSign(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(LOG) {Log.d("IDMOBILE", "ImageViewSign.new: context=" + context);}
		init();
	}
	
	private void init() {
		// Read once when the view is built; while it is true, each tap records the encounter and
		// stops the animation.
		firstEncounterWithSignButton = FirstEncounterManager.firstEncounterWithButtonSign(getContext());		
		if(firstEncounterWithSignButton){					
			final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_click_me);
			startAnimation(animation);
		}
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(firstEncounterWithSignButton){					
					FirstEncounterManager.checkEncounterWithButtonSign(getContext());
					clearAnimation();
				}					

				// Each tap builds a new dialog from the stored positions, not from the image
				// currently shown.
				final DialogFragmentPickSign dialog = DialogFragmentPickSign.getInstance(signPassedToDialog, decanPassedToDialog, sexPassedToDialog);
				dialog.setOnSignChangedListenerWeakReference(dialogListener);
				// Used here only for logging; the next line looks the activity up again.
				final Activity activity = getActivity();
				if(LOG) {	Log.d("IDMOBILE", "ImageViewSign.onClick: activity=" + activity); }			
				// Needs the host activity to be a FragmentActivity. If getActivity returns null,
				// this line throws a NullPointerException.
				dialog.showDialog(((FragmentActivity) getActivity()).getSupportFragmentManager());
			}
		});
	}

	private Activity getActivity(){
		Context context = getContext();
		if(LOG) {Log.d("IDMOBILE", "ImageViewSign.getActivity: context=" + context);}
	    // Unwraps layers of ContextWrapper until an Activity is found, and returns null if the
	    // chain ends without one.
	    while (context instanceof ContextWrapper) {
	        if (context instanceof Activity) {
	            return (Activity)context;
	        }
	        context = ((ContextWrapper)context).getBaseContext();
	        if(LOG) {Log.d("IDMOBILE", "ImageViewSign.getActivity: context=" + context);}
	    }
	    return null;
	}

	/**
	 * Permet d'arrêter l'animation
	 */
	public void disableAnimation(){
		clearAnimation();
	}

	/**
	 * Change l'image du signe astrologique selon le sexe (masculin par défaut)
	 * @param sign le signe astrologique
	 * @param sex le sexe
	 */
	public void setImage(AstrologicalSign sign, Sex sex) {
		// A null sign leaves the current image unchanged, and a null sex falls back to the male
		// image.
		if(sign != null){
			if(sex != null){
				setImageResource(MainActivity.resourceProvider.getSign(sign, sex));
			} else {
				setImageResource(MainActivity.resourceProvider.getSign(sign, Sex.MALE));
			}
		}
	}
	
	/**
	 * Stored unchanged for the next tap; a dialog that is already open is not affected.
	 */
	public void setDialogArguments(int signPosition, int decanPosition, int sexPosition) {
		this.signPassedToDialog = signPosition;
		this.decanPassedToDialog = decanPosition;
		this.sexPassedToDialog = sexPosition;
	}

	public void setOnSignChangedListener(OnSignChangedListener lst){
		this.lst = lst;		
		// A dialog made again with the screen relays its choice through this new view.
		Fragment dialog = ((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("dia_sign");
		if (dialog != null) {
			((DialogFragmentPickSign) dialog).setOnSignChangedListenerWeakReference(dialogListener);
		}
	}
}
