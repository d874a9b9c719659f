package com.ixdalio.horoscopelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Share screen opened by MyHoroscopeActivity.share(): hands the extras "title" and "text" to the
 * share chooser, then closes.
 */
public class Launcher extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CharSequence title = getIntent().getCharSequenceExtra("title");
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, getIntent().getCharSequenceExtra("text"));
		startActivity(Intent.createChooser(share, getString(R.string.send)));
		finish();
	}

}
