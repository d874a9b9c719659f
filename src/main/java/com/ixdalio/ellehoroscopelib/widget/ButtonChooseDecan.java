/*
 * A horizontal row of three image buttons lets the user pick one decan of a sign. init builds the
 * buttons, each dimmed to half alpha; a click dims all three, brightens the clicked one and
 * reports the matching decan to the registered listener. setImage loads the three images for a
 * sign from a flat table and then highlights the given decan through setSelectedDecan. The same
 * alpha rule therefore applies whether the change comes from the user or from code.
 */
package com.ixdalio.ellehoroscopelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person.AstrologicalDecan;
import com.ixdalio.ellehoroscopelib.database.Person.AstrologicalSign;

public class ButtonChooseDecan extends LinearLayout{
	
	private ImageButton[] mButtonDecan;
	/**
	 * Set by setOnDecanClickedListener; while it is null, a click only moves the highlight.
	 */
	private OnDecanCliked lst;
    	
    public static interface OnDecanCliked {
    	public void decanClicked(AstrologicalDecan decanChoiced);
    }

	public ButtonChooseDecan(Context context) {
		super(context);
		init(context);
	}

	public ButtonChooseDecan(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
		
	/**
	 * Three images per sign, rows in the order of AstrologicalSign ordinals: 12 rows give 36
	 * entries, and the image for sign ordinal s and decan i sits at s*3+i. For example, ordinal 1
	 * with the second decan gives index 1*3+1 = 4.
	 */
	int[] identifiersDecan = new int[] {
			R.drawable.decanaries1, R.drawable.decanaries2, R.drawable.decanaries3,
			R.drawable.decantaurus1, R.drawable.decantaurus2, R.drawable.decantaurus3,
			R.drawable.decangemini1, R.drawable.decangemini2, R.drawable.decangemini3,
			
			R.drawable.decancancer1, R.drawable.decancancer2, R.drawable.decancancer3,
			R.drawable.decanleo1, R.drawable.decanleo2, R.drawable.decanleo3,
			R.drawable.decanvirgo1, R.drawable.decanvirgo2, R.drawable.decanvirgo3,
			
			R.drawable.decanlibra1, R.drawable.decanlibra2, R.drawable.decanlibra3,
			R.drawable.decanscorpio1, R.drawable.decanscorpio2, R.drawable.decanscorpio3,
			R.drawable.decansagittarius1, R.drawable.decansagittarius2, R.drawable.decansagittarius3,
			
			R.drawable.decancapricorn1, R.drawable.decancapricorn2, R.drawable.decancapricorn3,
			R.drawable.decanaquarius1, R.drawable.decanaquarius2, R.drawable.decanaquarius3,
			R.drawable.decanpisces1, R.drawable.decanpisces2, R.drawable.decanpisces3,
			
		};
	
	private void init(final Context context) {
		setOrientation(HORIZONTAL);
		
		// Index 0, 1 and 2 stand for the first, second and third decan, both in the click handler
		// and in setSelectedDecan.
		mButtonDecan = new ImageButton[3];
		
		for(int i = 0; i < 3; i++) {			
			mButtonDecan[i] = new ImageButton(context);
			mButtonDecan[i].setPadding(0, 0, 0, 0);
			mButtonDecan[i].setBackgroundResource(R.drawable.button_decan);
			
			// Half alpha marks an unselected decan and full alpha the chosen one, so every button
			// starts unselected.
			setButtonAlpha(0.5f, mButtonDecan[i]);
			
			// When the large_layout boolean resource is true, a right padding of 10 pixels
			// replaces the zero padding set above, spacing the buttons apart.
			if(getResources().getBoolean(R.bool.large_layout)){
				mButtonDecan[i].setPadding(0, 0, 10, 0);
			}			
			
			// Copy of the loop index that the anonymous listener can capture, since it needs a
			// final value.
			final int nDecan = i;
			mButtonDecan[i].setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Dimming every button before brightening the clicked view leaves exactly one
					// button at full alpha after a click.
					for(int n = 0; n < mButtonDecan.length; n++) {
						setButtonAlpha(0.5f, mButtonDecan[n]);
					}
					setButtonAlpha(1.0f, v);
					if(lst != null) {						
						switch (nDecan) {
						case 0:		lst.decanClicked(AstrologicalDecan.FIRST_DECAN); break;
						case 1:		lst.decanClicked(AstrologicalDecan.SECOND_DECAN); break;
						case 2:		lst.decanClicked(AstrologicalDecan.THIRD_DECAN); break; 
						}
					}
				}
			});			
			addView(mButtonDecan[i]);
		}		
	}	

	/**
	 * Change l'image des boutons selon le signe
	 * @param decan le décan sélectionné
	 * @param sign le signe astrologique
	 */
	public void setImage(AstrologicalDecan decan, AstrologicalSign sign, Context context) {		
		
		for(int i = 0; i < 3; i++) {			
			// Sign ordinal 11 reads indexes 33 to 35, the last row; a null sign throws a
			// NullPointerException here.
			mButtonDecan[i].setImageResource(identifiersDecan[sign.ordinal() * 3 + i]);
		}
		
		// Called after the images change, so the highlight matches the decan passed in.
		setSelectedDecan(decan);
		
	}	

	/**
	 * Change une des images sélectionnées
	 * @param decan
	 */
	public void setSelectedDecan(AstrologicalDecan decan) {
		//l'alpha prend tout les Decans
		for (int n = 0; n < mButtonDecan.length; n++) {
			setButtonAlpha(0.5f, mButtonDecan[n]);
		}
		// A null decan throws a NullPointerException from this enum switch.
		switch (decan) {
			case FIRST_DECAN:	setButtonAlpha(1.0f, mButtonDecan[0]);	break;
			case SECOND_DECAN:	setButtonAlpha(1.0f, mButtonDecan[1]);	break;
			case THIRD_DECAN:	setButtonAlpha(1.0f, mButtonDecan[2]);	break;
		}
	}
	
	/**
	 * Applique l'alpha sur une View
	 * @param alphaValue
	 * @param button
	 */	
	private void setButtonAlpha (float alphaValue, View button) {
		button.setAlpha(alphaValue);
	}

	/**
	 * Replaces any earlier listener; passing null stops the notifications.
	 */
	public void setOnDecanClickedListener(OnDecanCliked lst) {
		this.lst = lst;
	}	
	
	
}
