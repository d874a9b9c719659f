/*
 * Lets the user rotate and crop an image passed as the launching intent's data URI, then saves the
 * crop as a JPEG in the cache directory and returns its path. onCreate converts 128 and 256
 * density-independent units into pixel limits for the saved file and for the on-screen image.
 * onResume starts a BitmapLoader thread, which reads the image and its stored orientation, shrinks
 * and rotates it, and posts it to the CroppingImageView on the main thread. The three buttons
 * share onClick: the rotate buttons pass through to the view, and crop ends the activity with
 * RESULT_OK and a "path" extra, or with RESULT_CANCELED.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.appcompat.widget.AppCompatImageButton;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixdalio.android.view.CroppingImageView;
import com.ixdalio.spikemoreapps.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityCropImage extends Activity implements View.OnClickListener {

    private Uri uriImage;
    private CroppingImageView imageCroppingView;
    private AppCompatImageButton buttonCrop,rotateLeft,rotateRight;
    private float maxSizeCropping, maxSizeSave;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();

        // the size in pixels to which we are going to crop the image
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // With density 2.0 the saved crop is limited to 256 px per side and the loaded image's
        // shorter side to 512 px.
        maxSizeSave = 128.f * metrics.density;
        maxSizeCropping = 256.f * metrics.density;

        // The URI is only stored here; the loader thread reads it later, each time the activity
        // resumes.
        uriImage = getIntent().getData();
        setContentView(R.layout.activity_image_cropper);

        imageCroppingView = (CroppingImageView) findViewById(R.id.image_to_crop);

        buttonCrop = (AppCompatImageButton) findViewById(R.id.button_crop);
        rotateLeft = (AppCompatImageButton) findViewById(R.id.rotate_left);
        rotateRight = (AppCompatImageButton) findViewById(R.id.rotate_right);
        rotateRight.setOnClickListener(this);
        rotateLeft.setOnClickListener(this);
        buttonCrop.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this activity decodes the image from the URI
        // again and replaces what the view showed.
        loadBitmapIntoCroppingView();
    }

    @Override
    public void onPause() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onPause();
    }

    /**
     * Views are matched against the three button fields; a click from any other view does nothing.
     */
    public void onClick(View v) {
        if (v.equals(rotateLeft)) {
            imageCroppingView.rotateImage(-90);
        } else if (v.equals(rotateRight)) {
            imageCroppingView.rotateImage(90);
        } else if (v.equals(buttonCrop)) {

            // The file name is fixed, so each crop overwrites the file left by the previous one.
            File pictureFile = new File(getCacheDir(), "/cropped.jpg");
            try {
                pictureFile.createNewFile();

                // A null crop ends the activity as cancelled, and the empty file created above is
                // left in the cache.
                Bitmap croppedBitmap = imageCroppingView.cropImage();
                if (croppedBitmap == null) {
                    setResult(RESULT_CANCELED, null);
                    finish();
                } else {
                    // halve the image until both sides fit within maxSizeSave
                    croppedBitmap = resizeBitmapToMinimalSize(croppedBitmap, maxSizeSave);
                    // saving it to a file !
                    try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        // The whole JPEG, at quality 80, is encoded into memory first and then
                        // written to the file in one call.
                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, buffer);
                        byte[] croppedImageData = buffer.toByteArray();
                        fos.write(croppedImageData);
                    } catch (IOException e) {
                        // The return skips the RESULT_OK block below, so a failed write always
                        // ends as cancelled.
                        e.printStackTrace();
                        setResult(RESULT_CANCELED, null);
                        finish();
                        return;
                    }
                    Intent data = new Intent();
                    data.putExtra("path", pictureFile.getAbsolutePath());
                    setResult(RESULT_OK, data);
                    finish();
                }
            } catch (IOException e) {
                // Reached when createNewFile throws; only the trace is printed, no result is set
                // and the activity stays open.
                e.printStackTrace();
            }
        }
    }


    private void loadBitmapIntoCroppingView() {

        // Each call starts a new thread that is never joined; its result reaches the view later
        // through a main-thread Handler post.
        BitmapLoader bl = new BitmapLoader(getContentResolver());
        Thread t = new Thread(bl);
        t.start();
    }


    private class BitmapLoader implements Runnable {

        ContentResolver resolver;

        public BitmapLoader(ContentResolver res) {
            this.resolver = res;
        }

        public void run() {
            Bitmap loaded = null;
            try {

                String[] ORIENTATION_COLUMN = {MediaStore.Images.Media.ORIENTATION};
                // Only the first row's orientation is used; a null cursor or an empty result
                // leaves 0, which means no rotation.
                Cursor cur = getContentResolver().query(uriImage, ORIENTATION_COLUMN, null, null, null);

                int orientation = 0;
                if (cur != null && cur.moveToFirst()) {
                    orientation = cur.getInt(cur.getColumnIndex(ORIENTATION_COLUMN[0]));
                }
                if (cur != null) {
                    cur.close();
                }
                

                // The image is decoded at full size, and any scaling happens afterwards on the
                // decoded bitmap.
                loaded = MediaStore.Images.Media.getBitmap(resolver, uriImage);
                // Scaling keys on the shorter side. With a 512 px cap, 3000x2000 gives a scale of
                // 0.256, which yields 768x512. The stored orientation is applied in this branch,
                // which also runs for smaller images that need rotating.
                final float minSide = Math.min(loaded.getHeight(), loaded.getWidth());

                if (minSide > maxSizeCropping || orientation != 0) {
                    // Capped at 1 so that images are never enlarged: 300x200 with orientation 90
                    // and a 512 px cap keeps scale 1 and becomes 200x300.
                    final float scale = Math.min(1f, maxSizeCropping / minSide);
                    final Matrix matrixScale = new Matrix();
                    matrixScale.setScale(scale, scale);
                    // postRotate applies the rotation after the scale, and createBitmap with
                    // filtering on builds the rotated and resized copy.
                    matrixScale.postRotate(orientation);

                    final Bitmap smallerBitmap = Bitmap.createBitmap(loaded, 0, 0, loaded.getWidth(), loaded.getHeight(),
                            matrixScale, true);
                    // The source is recycled once the copy exists, because only the copy is used
                    // from here on.
                    loaded.recycle();
                    loaded = smallerBitmap;
                }


            } catch (Exception e) {
                // On failure, loaded is null, or it is the unscaled bitmap if decoding succeeded
                // first, and that value is still posted to the view.
                e.printStackTrace();
            }
            final Bitmap result = loaded;
            // Views may only be changed on the main thread, so the result goes through a Handler
            // bound to the main looper.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                public void run() {
                    imageCroppingView.setImageBitmap(result);

                    // The loader keeps its bitmap in a local, so the field stays null and onPause
                    // does not recycle the bitmap being displayed.
                    bitmap = null;

                }
            });
        }
    }




    /** @return the same bitmap, or a new one scaled down by a power of two so that both sides fit within minimalSize */
    private Bitmap resizeBitmapToMinimalSize(Bitmap bmp, float minimalSize) {

        // With a 700x500 crop and a 256 px limit, factor goes 1, 2, 4, and at 4 the sides are
        // 175x125, which fit, so the copy is scaled by 0.25. The test uses integer division.
        int factor = 1;
        while(bmp.getHeight()/factor > minimalSize || bmp.getWidth()/factor > minimalSize){
            factor *=2;
        }
        // The input is returned as it is when it already fits; otherwise it is recycled below, so
        // callers must use only the returned bitmap.
        if(factor==1){
            return bmp;
        }

        final Matrix matrixScale = new Matrix();
        final float ratio = 1f / factor;
        matrixScale.setScale(ratio, ratio);
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrixScale, true);
        bmp.recycle();
        return bitmap;
    }

}
