/*
 * A translucent dialog with no title bar and a single OK button; pressing OK calls the host's
 * download callback and then dismisses the dialog. The host has to implement
 * OnClickButtonDownloadListener, because onAttach casts the activity or context to it. showDialog
 * shows the dialog under the "dia_new_app" tag and removes any earlier instance first.
 */
package com.ixdalio.ellehoroscopelib.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixdalio.ellehoroscopelib.R;

public class DialogNewApplication extends DialogFragment implements View.OnClickListener{

	OnClickButtonDownloadListener listener; 
	Button buttonOk;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement the callback. Both onAttach
		// overloads store the same host, so either one can set the field.
		listener = (OnClickButtonDownloadListener)activity;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		listener = (OnClickButtonDownloadListener)context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View viewCreated = inflater.inflate(R.layout.dialog_new_app, container, false);
		buttonOk = (Button) viewCreated.findViewById(R.id.OKButton);
		// The fragment itself handles the click, and onClick checks which view was pressed.
		buttonOk.setOnClickListener(this);
		return viewCreated;
	}	
	
	public void showDialog(FragmentManager fragmentManager){
		final FragmentTransaction ft = fragmentManager.beginTransaction();
		final Fragment prev = fragmentManager.findFragmentByTag("dia_new_app");
		if (prev != null) {
			// Removing the old instance in the same transaction keeps a single "dia_new_app"
			// dialog on screen.
			ft.remove(prev);
		}
		show(ft, "dia_new_app");
	}

	public void onClick(View v) {
		// Only OK is wired to this handler; the check keeps any other view from triggering the
		// callback.
		if(v.equals(buttonOk)) {				
			// The host is told before the dialog is dismissed.
			listener.onClickButtonDownload();
			dismiss();
		}		
	}
	
	public interface OnClickButtonDownloadListener{
		void onClickButtonDownload();
	}
}
