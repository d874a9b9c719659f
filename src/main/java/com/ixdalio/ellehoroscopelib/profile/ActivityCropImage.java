/*
 * Crop screen for an image whose Uri arrives as the intent data. On each resume a background
 * thread loads the image, scales it down so its shorter side is at most 256 density-scaled pixels,
 * rotates it by the MediaStore orientation, and hands it to CroppingImageView on the main thread.
 * The rotate buttons turn the image by 90 degrees. The crop button takes the square window, halves
 * it repeatedly until both sides fit within 128 density-scaled pixels, and writes it as JPEG
 * quality 80 to cropped.jpg in the cache dir. The file path is returned in the "path" extra with
 * RESULT_OK, and failures return RESULT_CANCELED.
 */
package com.ixdalio.ellehoroscopelib.profile;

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
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.ellehoroscopelib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityCropImage extends Activity implements View.OnClickListener {

    private CroppingImageView imageCroppingView;
    private Bitmap bitmap;
    private Uri uriImage;
    private AppCompatImageButton buttonCrop;
    private AppCompatImageButton rotateLeft;
    private AppCompatImageButton rotateRight;

    private float maxSizeCropping;
    private float maxSizeSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Saved images are capped in pixels by density; for example, density 2.0 gives 256 px.
        maxSizeSave = 128 * metrics.density;
        // The loaded image's shorter side is capped at twice the save limit; density 2.0 gives 512
        // px.
        maxSizeCropping = 256 * metrics.density;

        Intent callerIntent = getIntent();
        uriImage = callerIntent.getData();

        ViewUtil.setDecorFitsSystemWindowsAndBars(this.getWindow());
        setContentView(R.layout.activity_image_cropper);
        ViewUtil.applyWindowInsets(findViewById(R.id.root));

        imageCroppingView = findViewById(R.id.image_to_crop);
        buttonCrop = findViewById(R.id.button_crop);
        rotateLeft = findViewById(R.id.rotate_left);
        rotateRight = findViewById(R.id.rotate_right);
        rotateRight.setOnClickListener(this);
        rotateLeft.setOnClickListener(this);
        buttonCrop.setOnClickListener(this);
    }

    /**
     * Starts a fresh load every time the activity resumes, so the view is given the image again
     * after any pause.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Buttons are told apart by identity; the crop branch ends the activity with a result except
     * when creating the file throws.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(rotateLeft)) {
            imageCroppingView.rotateImage(-90);
        } else if (v.equals(rotateRight)) {
            imageCroppingView.rotateImage(90);
        } else if (v.equals(buttonCrop)) {

            // The same cache file name is used for every crop, so each crop overwrites the
            // previous one.
            File createdImage = new File(getCacheDir(), "/cropped.jpg");

            try {
                createdImage.createNewFile();


                // cropImage returns null when the view holds no bitmap, and that case cancels.
                Bitmap bitmap = imageCroppingView.cropImage();
                if (bitmap == null) {
                    setResult(Activity.RESULT_CANCELED, null);
                    finish();
                } else {
                    Bitmap smaller = resizeBitmapToMinimalSize(bitmap, maxSizeSave);
                    try (FileOutputStream fos = new FileOutputStream(createdImage)) {
                        // The JPEG is compressed fully in memory and then written to the file in
                        // one call.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        smaller.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        fos.write(bos.toByteArray());
                    } catch (IOException e) {
                        e.printStackTrace();
                        setResult(Activity.RESULT_CANCELED, null);
                        finish();
                        return;
                    }

                    Intent data = new Intent();
                    data.putExtra("path", createdImage.getAbsolutePath());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }

            } catch (IOException e) {
                // An IOException from createNewFile is only logged; no result is set and the
                // activity stays open.
                e.printStackTrace();
            }

        }
    }


    /**
     * Each call starts a new, unmanaged thread; the result reaches the view through a main-looper
     * post in BitmapLoader.
     */
    private void loadBitmapIntoCroppingView() {
        BitmapLoader backgroundLoad = new BitmapLoader(getContentResolver());
        Thread thread = new Thread(backgroundLoad);
        thread.start();
    }

    /**
     * Doubles an integer divisor until both truncated sides fit within max. For example, 1000x800
     * with max 256 tries 2 (500x400), then 4 (250x200), and scales by 0.25. The input is recycled
     * only when a new bitmap is made; with a divisor of 1 the same bitmap is returned.
     */
    private Bitmap resizeBitmapToMinimalSize(Bitmap bitmap, float max) {
        int factor = 1;
        while ((int) (bitmap.getHeight() / factor) > max || (int) (bitmap.getWidth() / factor) > max) {
            factor *= 2;
        }
        if(factor != 1){
            Matrix m = new Matrix();
            m.setScale(1f/factor,1f/factor);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            bitmap.recycle();
            return result;
        }

        return bitmap;
    }

    private class BitmapLoader implements Runnable {

        ContentResolver resolver;

        public BitmapLoader(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public void run() {

            // A value of -1 means no orientation was found; only positive values cause a rotation.
            int orientation = -1;
            Bitmap bitmap = null;
            try {

                String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                Cursor cur = getContentResolver().query(uriImage, orientationColumn, null, null, null);
                if (cur != null) {
                    try {
                        if (cur.moveToFirst()) {
                            // Reads the orientation from the first row only, and the cursor is
                            // closed in finally even if the read throws.
                            orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                        }
                    } finally {
                        cur.close();
                    }
                }

                bitmap = MediaStore.Images.Media.getBitmap(resolver, uriImage);

                // Uses the shorter side. For example, 3000x2000 with a 512 cap gives factor 0.256,
                // which scales the image to 768x512.
                float size = Math.min(bitmap.getHeight(), bitmap.getWidth());
                if (size > maxSizeCropping || orientation > 0) {
                    // The factor is capped at 1, so an image that only needs rotating is never
                    // enlarged.
                    float factor = Math.min(1f, maxSizeCropping / size);
                    Matrix m = new Matrix();
                    m.setScale(factor, factor);
                    if (orientation > 0) {
                        // The rotation is applied after the scale, about the origin; createBitmap
                        // places the transformed result so that it fits.
                        m.postRotate(orientation);
                    }
                    Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    bitmap.recycle();
                    bitmap = result;
                }

            } catch (Exception e) {
                // Exceptions are only logged; whatever bitmap was reached is still passed on, and
                // null leads to a canceled result.
                e.printStackTrace();
            }

            final Bitmap loaded = bitmap;
            (new Handler(Looper.getMainLooper())).post(new Runnable() {

                @Override
                public void run() {
                    if (loaded == null) {
                        setResult(Activity.RESULT_CANCELED, null);
                        finish();
                        return;
                    }
                    imageCroppingView.setImageBitmap(loaded);
                    // The loader keeps its bitmap in a local, so the field stays null and onPause
                    // will not recycle the bitmap being shown.
                    ActivityCropImage.this.bitmap = null;
                }
            });

        }
    }

}
