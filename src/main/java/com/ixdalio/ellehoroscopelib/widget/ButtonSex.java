/*
 * A spinner in which position 0 stands for female and position 1 for male. getSex and setSex
 * convert between sex and position, and the selection listener set in init passes each new
 * selection to the registered callback.
 */
package com.ixdalio.ellehoroscopelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.ixdalio.ellehoroscopelib.database.Person.Sex;

public class ButtonSex extends Spinner { 

	
	public static interface OnSexButtonClicked{
		public void sexChanged(Sex newSex);
	}
	
	private OnSexButtonClicked lst = null;
	
	public ButtonSex(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ButtonSex(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ButtonSex(Context context) {
		super(context);
		init(context);
	}
	
	private void init(final Context context) {
				
		this.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int newSelection, long id) {
				// Positions other than 0 and 1 are ignored. The spinner also reports selections
				// made through setSelection, so setSex can reach the callback.
				switch (newSelection) {
				case 0:
					if(lst != null) {
						lst.sexChanged(Sex.FEMALE);
					}
					break;
				case 1:
					if(lst != null) {
						lst.sexChanged(Sex.MALE);
					}
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}

	public Sex getSex() {
		Sex sex = null;
		// Any other position, including -1 when nothing is selected, falls back to female.
		switch (this.getSelectedItemPosition()) {
		case 0:
			sex = Sex.FEMALE;
			break;
		case 1:
			sex = Sex.MALE;
			break;
		default:
			sex = Sex.FEMALE;
			break;
		}
		return sex;
	}	
	
	public void setSex(Sex sex) {
		// A null sex throws a NullPointerException from this enum switch.
		switch (sex) {
		case FEMALE:
			this.setSelection(0);
			break;
		case MALE:
			this.setSelection(1);
			break;
		}
	}
	
	/**
	 * Replaces any earlier callback; with null, selections are no longer reported.
	 */
	public void setOnSexButtonClicked(OnSexButtonClicked lst) {
		this.lst = lst;
	}
	
}
