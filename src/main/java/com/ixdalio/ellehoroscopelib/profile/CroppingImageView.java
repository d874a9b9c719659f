/*
 * SurfaceView that draws a bitmap through matrixImage behind grey bands at the top and bottom. The
 * bands leave a square window as wide as the view, with a 3x3 grid inside it. One finger drags the
 * image and two fingers pinch-zoom it about their midpoint. After a release, a new image or a
 * rotation, ResizerRunnable animates for up to 20 frames, 20 ms apart, scaling the image up to at
 * least minimalScaleFactor and sliding it so that it covers the window. cropImage maps the window
 * back through the matrix's scale and translation into bitmap pixels and returns that region.
 */
package com.ixdalio.ellehoroscopelib.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CroppingImageView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Alpha 190 of 255 lets the image show faintly through the bands and grid lines.
     */
    private Paint paintTransparentGrey;
    private Bitmap bitmap;
    private Matrix matrixImage;

    private SurfaceHolder mHolder;

    private float lastX;
    private float lastY;

    private Rect topRect;
    private Rect bottomRect;
    private float minimalScaleFactor;
    private ResizerRunnable resizerRunnable = new ResizerRunnable();

    /**
     * Set to -1 when a second finger goes down, so the next one-finger move re-anchors instead of
     * jumping.
     */
    private int firstPointerID;

    private double lastDistancePointers;

    public CroppingImageView(Context context){
        this(context, null);
    }

    public CroppingImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        mHolder = getHolder();
        mHolder.addCallback(this);
        this.setWillNotDraw(false);
        matrixImage = new Matrix();
        paintTransparentGrey = new Paint();
        paintTransparentGrey.setColor(Color.argb(190,60,60,60));
    }

    /**
     * Needs layout to have happened first, because it reads getWidth() and topRect.
     */
    public void setImageBitmap(Bitmap bitmap){
        if(bitmap != null){
            this.bitmap = bitmap;

            float size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // The scale at which the shorter side fills the window width; for example, width 1080
            // and a 512x768 bitmap give 2.109375.
            minimalScaleFactor = getWidth()/size;

            float [] values = new float[9];
            matrixImage.getValues(values);
            // Index 0 is the x scale, which equals the zoom as long as the matrix holds no
            // rotation.
            float currentScaleValue = values[0];
            // The scale is only ever raised here, never lowered.
            if(minimalScaleFactor>currentScaleValue){
                matrixImage.postScale(minimalScaleFactor/currentScaleValue, minimalScaleFactor/currentScaleValue);
            }

            matrixImage.getValues(values);
            float top = values[5];
            // Shifts the image so that its top edge sits on the window's top edge.
            matrixImage.postTranslate(0,topRect.bottom-top);

            resizerRunnable.reset();
            this.post(resizerRunnable);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        this.invalidate();
    }

    /**
     * Centres a square window vertically; for example, h 1920 and w 1080 give diff 420, bands
     * 0-420 and 1500-1920, and a 1080 px window.
     */
    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh){
        int diff = (int) (h - w);
        diff = diff/2;
        topRect = new Rect(0, 0, w, diff);
        bottomRect = new Rect(0,h-diff,w,h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Same band layout as onSizeChanged, computed from the surface frame.
        int width = (int) (holder.getSurfaceFrame().right - holder.getSurfaceFrame().left);
        int height = (int) (holder.getSurfaceFrame().bottom - holder.getSurfaceFrame().top);
        int diff = (int) (height - width);
        diff = diff/2;
        topRect = new Rect(0, 0, width, diff);
        bottomRect = new Rect(0,height-diff,width,height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Makes a rotated copy and leaves the matrix as it is, so the resizer re-fits the copy; a
     * 90-degree turn keeps the shorter side, so minimalScaleFactor still holds.
     */
    public void rotateImage(float nbDegrees){

        if(bitmap != null){
            Matrix m = new Matrix();
            m.postRotate(nbDegrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            resizerRunnable.reset();
            this.post(resizerRunnable);
        }

    }

    /**
     * Assumes topRect and bottomRect have already been set by a size or surface callback.
     */
    @Override
    public void onDraw(Canvas c){
        super.onDraw(c);
        c.drawColor(Color.BLACK);
        if(bitmap != null && !bitmap.isRecycled()){
            c.drawBitmap(bitmap, matrixImage, null);
        }

        paintTransparentGrey.setStrokeWidth(1);
        c.drawRect(topRect, paintTransparentGrey);
        c.drawRect(bottomRect, paintTransparentGrey);
        paintTransparentGrey.setStrokeWidth(3);
        // The grid lines split the window into thirds of its width using integer division.
        c.drawLine(topRect.right/3, topRect.bottom, topRect.right/3, bottomRect.top, paintTransparentGrey);
        c.drawLine(topRect.right*2/3, topRect.bottom, topRect.right*2/3, bottomRect.top, paintTransparentGrey);
        c.drawLine(0, topRect.bottom+(topRect.right/3), topRect.right, topRect.bottom+(topRect.right/3), paintTransparentGrey);
        c.drawLine(0, topRect.bottom+(topRect.right*2/3), topRect.right, topRect.bottom+(topRect.right*2/3), paintTransparentGrey);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){

        // Masking removes the pointer index bits so that multi-touch actions match the cases
        // below.
        switch(event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                resizerRunnable.kill();
                firstPointerID = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();

                break;
            // Releasing the finger restarts the snap-back animation from step 0.
            case MotionEvent.ACTION_UP:
                resizerRunnable.reset();
                this.post(resizerRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                resizerRunnable.kill();
                // Drags only while the pointer that set the anchor is still the first pointer;
                // otherwise it just re-anchors.
                if(event.getPointerCount()==1){

                    if(event.getPointerId(0) == firstPointerID){
                        float x = event.getX();
                        float y = event.getY();
                        matrixImage.postTranslate(x - lastX, y - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                    }else{
                        firstPointerID=event.getPointerId(0);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                }
                if(event.getPointerCount()==2){
                    double distancePointers = Math.sqrt(Math.pow(event.getY(0)-event.getY(1),2)+Math.pow(event.getX(0)-event.getX(1),2));
                    float x = (event.getX(0)+event.getX(1))/2;
                    float y = (event.getY(0)+event.getY(1))/2;

                    // Scales by the change in finger distance; for example, going from 200 to 300
                    // px zooms by 1.5 about the midpoint.
                    double diffRatio = distancePointers/lastDistancePointers;
                    matrixImage.postScale((float)diffRatio, (float)diffRatio, x, y);
                    lastDistancePointers = distancePointers;
                }
                break;
            // Records the starting distance so the first two-finger move has a ratio to use.
            case MotionEvent.ACTION_POINTER_DOWN:
                resizerRunnable.kill();
                firstPointerID = -1;
                if(event.getPointerCount()==2){
                    lastDistancePointers = Math.sqrt(Math.pow(event.getY(0)-event.getY(1),2)+Math.pow(event.getX(0)-event.getX(1),2));
                }
                break;

        }
        this.invalidate();
        // Returns true to keep receiving the rest of the gesture.
        return true;
    }

    public Bitmap cropImage(){
        // Sets stopped so the resizer stays halted until reset() is called.
        resizerRunnable.stopped = true;
        resizerRunnable.kill();

        float [] values = new float[9];
        matrixImage.getValues(values);
        float scale = values[0];
        float x = values[2];
        float y = values[5];

        Bitmap result = null;
        if(bitmap != null){
            // Inverts the matrix for each window edge and clamps to the bitmap; for example, scale
            // 2 and x -100 map window x 0 to 50 and window x 1080 to 590.
            Rect cropPart = new Rect(Math.max( 0 , reverseTransform(0,x,scale) ),
                    Math.max( 0, reverseTransform(topRect.bottom, y, scale) ),
                    Math.min(bitmap.getWidth(), reverseTransform(topRect.right, x, scale) ),
                    Math.min(bitmap.getHeight(), reverseTransform(bottomRect.top, y, scale) ));
            result = Bitmap.createBitmap(bitmap, cropPart.left, cropPart.top, cropPart.right-cropPart.left, cropPart.bottom-cropPart.top);
        }

        // Drops the reference, so later draws show only the background and a second call returns
        // null.
        bitmap = null;
        return result;
    }

    /**
     * Solves v = s*b + t for b, truncating toward zero.
     */
    private int reverseTransform(float v, float t, float s){
        return (int) ((v-t)/s);
    }

    private class ResizerRunnable implements Runnable {

        /**
         * Counts animation frames; at 20 the animation ends.
         */
        private int internalCounter = 0;
        public boolean stopped = false;

        @Override
        public void run() {

            // Each frame runs only while not stopped and a bitmap is present.
            if(internalCounter<20 && !stopped && bitmap != null){
                float [] values = new float[9];
                matrixImage.getValues(values);
                float currentScaleValue = values[0];
                float x = values[2];
                float y = values[5];

                float rightX = x + bitmap.getWidth()*currentScaleValue;
                float bottomY = y + bitmap.getHeight()*currentScaleValue;

                if(currentScaleValue<minimalScaleFactor){
                    // Closes the scale gap by its square root each frame, about the image centre,
                    // and on the last frame applies the full remaining ratio so it lands exactly.
                    if(internalCounter != 19){
                        matrixImage.postScale((float) Math.sqrt( minimalScaleFactor/currentScaleValue), (float) Math.sqrt(minimalScaleFactor/currentScaleValue), (rightX+x)/2, (y+bottomY)/2);
                    }else{
                        matrixImage.postScale(minimalScaleFactor/currentScaleValue, minimalScaleFactor/currentScaleValue, (rightX+x)/2, (y+bottomY)/2);
                    }
                }
                matrixImage.getValues(values);
                currentScaleValue = values[0];
                x = values[2];
                y = values[5];
                rightX = x + bitmap.getWidth()*currentScaleValue;
                bottomY = y + bitmap.getHeight()*currentScaleValue;

                float dx = 0, dy = 0;
                // Pulls the right edge out to the window's right side or the left edge back to 0,
                // and likewise the top edge up to or the bottom edge down to the window.
                if(rightX < topRect.right){
                    dx=topRect.right - rightX;
                }else if(x > 0){
                    dx = -x;
                }
                if(y > topRect.bottom){
                    dy=topRect.bottom-y;
                }else if(bottomY < bottomRect.top){
                    dy=bottomRect.top-bottomY;
                }
                if(internalCounter != 19){
                    // Moves a quarter of the gap each frame and half of it on the final frame.
                    matrixImage.postTranslate(dx/4, dy/4);
                }else{
                    matrixImage.postTranslate(dx/2, dy/2);
                }

                invalidate();
                internalCounter++;
                // Reposts itself every 20 ms, so the animation keeps running until the counter or
                // the stopped flag ends it.
                CroppingImageView.this.postDelayed(this, 20);
            }
        }

        public void kill(){
            this.stopped = true;
        }

        public void reset(){
            internalCounter=0;
            stopped = false;
        }
    }

}
