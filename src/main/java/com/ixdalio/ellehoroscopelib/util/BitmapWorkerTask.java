package com.ixdalio.ellehoroscopelib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixdalio.ellehoroscopelib.database.DatabaseHandler;
import com.ixdalio.ellehoroscopelib.database.Person;

import java.lang.ref.WeakReference;

/**
 * Loads a person's picture off the UI thread and delivers a 128x128 clipped bitmap to the view.
 */
public class BitmapWorkerTask extends AsyncTask<Person, Void, Bitmap> {

	private final WeakReference<ImageView> imageViewReference;

	private Context mContext;

	private int width = 128;
	private int height = 128;

	public BitmapWorkerTask(ImageView imageView,Context context) {
		// Use a WeakReference to ensure the ImageView can be garbage collected
		imageViewReference = new WeakReference<ImageView>(imageView);
		mContext=context;
	}

	// Decode image in background.
	@Override
	protected Bitmap doInBackground(Person... params) {
		
		// Only the first Person passed to execute() is used; any others are ignored.
		Bitmap dbBitmap = DatabaseHandler.getImageBitmap(params[0],mContext);

		if (dbBitmap == null) {
			// A null result still reaches onPostExecute, which then sets a null bitmap on the
			// view.
			return null;
		}
		
		// Scales to exactly 128x128 whatever the source aspect ratio, without filtering.
		dbBitmap=Bitmap.createScaledBitmap(dbBitmap, width, height, false);
		return Util.getclip(dbBitmap);
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Runs on the UI thread; the view may have been collected or detached since the task
		// started.
		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				imageView.invalidate();
			}
		}
	}
}
