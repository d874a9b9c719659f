/*
 * Shows a single full-screen button. On a click it builds a sample JSON object of string, boolean,
 * int and double values and starts ActivityReport with its text under KEY_ARGUMENTS_DEV. The
 * outcome returns through onActivityResult under request code 333 and is logged.
 */
package com.ixdalio.bugreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLaunch extends Activity  implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button button = new Button(this);
		setContentView(button);
		button.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		// If a put throws, the stack trace is printed and the keys added so far are still sent.
		JSONObject json = new JSONObject();
		try {
			json.put("key1", "une valeur");
			json.put("key2", true);
			json.put("key3", 12341);
			json.put("key4", 22111.2323);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// ActivityReport reads this string and, when its extra-info box is checked, sends it
		// base64-encoded as usageInfos.
		bundle.putString(ActivityReport.KEY_ARGUMENTS_DEV, json.toString());
		Intent intent = new Intent(ActivityLaunch.this, ActivityReport.class);
		intent.putExtras(bundle);
		// 333 must match the check in onActivityResult.
		startActivityForResult(intent, 333);
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 333) {
	         switch (resultCode) {
	         case RESULT_OK:
	             Log.d("REPORT", "Result ok");
	        	 break;
	         case RESULT_CANCELED:
	             Log.d("REPORT", "Result cancelled");
	        	 break;
	         case ActivityReport.RESULT_ERROR:
	             // Only RESULT_ERROR comes with an intent, which ActivityReport fills with the
	             // message under KEY_ERROR.
	             Log.d("REPORT", "Result error" + data.getExtras().getString(ActivityReport.KEY_ERROR));
	        	 break;
	         }
	    }
	}
	
}
