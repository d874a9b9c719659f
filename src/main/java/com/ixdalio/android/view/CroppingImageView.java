/*
 * Shows a bitmap under a square crop window framed by two grey bands, lets the user drag and pinch
 * it, and cuts out the square. onSizeChanged and surfaceCreated size the bands, touch events edit
 * the shared matrixImage directly, and ResizerRunnable eases that matrix back until the image
 * covers the window after a new bitmap, a rotation or a lifted finger. cropImage maps the window
 * edges back through the matrix into bitmap pixels. setImageBitmap reads topRect and getWidth(),
 * so it needs a completed layout pass first.
 */
package com.ixdalio.android.view;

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
	
	private Bitmap bitmap;
	/**
	 * topRect's bottom is the crop window's top edge and its right is the window side; for a
	 * 1080x1920 view the bands are 0..420 and 1500..1920, leaving a 1080 square.
	 */
	private Rect topRect;
	private Rect bottomRect;
	private float lastX, lastY;
	/**
	 * Pointer spacing from the previous two-finger event, used as the divisor for the incremental
	 * pinch ratio.
	 */
	private double lastDistancePointers;
	private int firstPointerID;
	/**
	 * Scale at which the bitmap's shorter side equals the view width, so the square can always be
	 * filled.
	 */
	private float minimalScaleFactor;
	private Matrix matrixImage;
	private Paint paintTransparentGrey;
	private ResizerRunnable resizerRunnable = new ResizerRunnable();
	
    private SurfaceHolder mHolder;
	
	public CroppingImageView(Context context) {
		this(context, null);
	}
	
    public CroppingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // init the surface view
        mHolder = getHolder();
        mHolder.addCallback(this);
        setWillNotDraw(false);
        
        matrixImage = new Matrix();
        
        paintTransparentGrey = new Paint();
        // Alpha 190 of 255 dims the image outside the window without hiding it.
        paintTransparentGrey.setColor(Color.argb(190, 60, 60, 60));
	}    
    
    public void setImageBitmap(Bitmap inBitmap) {
    	if(inBitmap != null) {
    		bitmap = inBitmap;
    		// find the minimal needed matrix transformation
    		int widthBitmap = bitmap.getWidth();
    		int heightBitmap = bitmap.getHeight();
    		int minDimension = Math.min(widthBitmap, heightBitmap);
    		// A 4000x3000 bitmap in a 1080-wide view gives 1080 / 3000 = 0.36.
    		minimalScaleFactor = getWidth() / (float) minDimension;
    		float[] values = new float[9];
    		// Only scale and translation are ever applied to the matrix, so MSCALE_X is the
    		// current uniform scale; it only grows here, never shrinks.
    		matrixImage.getValues(values);
    		float scale = values[Matrix.MSCALE_X];
    		if(minimalScaleFactor > scale) {
    			matrixImage.postScale(minimalScaleFactor / scale, minimalScaleFactor / scale);
    		}
    		// align the top of the image with the top of the crop area
    		matrixImage.getValues(values);
    		float transY = values[Matrix.MTRANS_Y];
    		// Moves the image's top edge onto the window's top edge; horizontal placement is left
    		// to the runnable.
    		matrixImage.postTranslate(0, topRect.bottom - transY);
    		// animate the image into a valid position
    		resizerRunnable.reset();
    		post(resizerRunnable);
    	}
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		invalidate();
    }
    
    @Override
    public void onSizeChanged (int width, int height, int oldWidth, int oldHeight) {
    	int heightBorder = (height - width) / 2;
    	topRect = new Rect(0, 0, width, heightBorder);
    	bottomRect = new Rect(0, height - heightBorder, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
		// Repeats the band layout from the surface frame, in case the surface is created with a
		// size onSizeChanged did not report.
		int width = holder.getSurfaceFrame().right - holder.getSurfaceFrame().left;
		int height = holder.getSurfaceFrame().bottom - holder.getSurfaceFrame().top;
    	int heightBorder = (height - width) / 2;
    	topRect = new Rect(0, 0, width, heightBorder);
    	bottomRect = new Rect(0, height - heightBorder, width, height);
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    
    public void rotateImage(float rotation) {
    	if(bitmap != null) {
    		Matrix m = new Matrix();
    		m.postRotate(rotation);
     		// A 90 degree turn swaps width and height; matrixImage is left as is, so the runnable
     		// pulls the new shape back over the window.
     		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        	resizerRunnable.reset();
     		post(resizerRunnable);
    	}
    }
    
	@Override
	public void onDraw (Canvas canvas) {
		super.onDraw(canvas);
		// draw black as background
		canvas.drawColor(Color.BLACK);
		
		// draw the bitmap with the current matrix
		if(bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, matrixImage, null);
		}
		
		// draw the borders
		paintTransparentGrey.setStrokeWidth(1);
		canvas.drawRect(topRect, paintTransparentGrey);
		canvas.drawRect(bottomRect, paintTransparentGrey);
		paintTransparentGrey.setStrokeWidth(3);
		// Divides the square window into thirds; integer division drops remainders, so lines may
		// sit a pixel off.
		canvas.drawLine(topRect.right / 3, topRect.bottom, topRect.right / 3, bottomRect.top, paintTransparentGrey);
		canvas.drawLine(topRect.right * 2 / 3, topRect.bottom, topRect.right * 2 / 3, bottomRect.top, paintTransparentGrey);
		canvas.drawLine(0, topRect.bottom + topRect.right / 3, topRect.right, topRect.bottom + topRect.right / 3, paintTransparentGrey);
		canvas.drawLine(0, topRect.bottom + topRect.right * 2 / 3, topRect.right, topRect.bottom + topRect.right * 2 / 3, paintTransparentGrey);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float distanceX, distanceY;
	
		// ACTION_MASK strips the pointer index bits so second-finger down and up events match
		// their cases.
		int actionPerformedMask = event.getAction() & MotionEvent.ACTION_MASK;
		
		switch (actionPerformedMask) {
		case MotionEvent.ACTION_DOWN:
			// Stops any easing so it does not fight the finger.
			resizerRunnable.kill();
			firstPointerID = event.getPointerId(0);
			lastX = event.getX();
			lastY = event.getY();
			break;
		
		case MotionEvent.ACTION_UP:
    		resizerRunnable.reset();
    		post(resizerRunnable);
			break;
       
		case MotionEvent.ACTION_MOVE:
			resizerRunnable.kill();
			if(event.getPointerCount() == 1) {
				// If the finger left over has a different id, rebase on it instead of translating
				// by the gap between two fingers.
				if(event.getPointerId(0) == firstPointerID)  {
					distanceX = event.getX() - lastX;
					distanceY = event.getY() - lastY;
					matrixImage.postTranslate(distanceX, distanceY);
					lastX = event.getX();
					lastY = event.getY();
				} else {
					firstPointerID = event.getPointerId(0);
					lastX = event.getX();
					lastY = event.getY();
				}
			}
			if(event.getPointerCount() == 2) {
				double distancePointers = Math.sqrt(Math.pow(event.getY(0) - event.getY(1), 2) + Math.pow(event.getX(0) - event.getX(1), 2));
				float meanX = (event.getX(0) + event.getX(1)) / 2;
				float meanY = (event.getY(0) + event.getY(1)) / 2;
				// Ratio of current to previous spacing, applied around the fingers' midpoint; 300
				// to 330 pixels scales by 1.1.
				float scale = (float) (distancePointers / lastDistancePointers);
				matrixImage.postScale(scale, scale, meanX, meanY);
				lastDistancePointers = distancePointers;
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:	
			resizerRunnable.kill();
			if(event.getPointerCount() == 2) {
				lastDistancePointers = Math.sqrt(Math.pow(event.getY(0) - event.getY(1), 2) + Math.pow(event.getX(0) - event.getX(1), 2));
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Rebase the drag on a finger that stays down so the image does not jump.
			int remainingIndex = event.getActionIndex() == 0 ? 1 : 0;
			firstPointerID = event.getPointerId(remainingIndex);
			lastX = event.getX(remainingIndex);
			lastY = event.getY(remainingIndex);
			break;
		}
		
		invalidate();
		
		return true;
	}
	
	/**
	 * Each run moves the matrix part way toward a valid position and reposts itself 20 ms later,
	 * for at most 20 frames; kill only sets a flag checked at the start of the next run.
	 */
	private class ResizerRunnable implements Runnable {
		
		private int internalCounter = 0;
		public boolean stopped = false;
		
		public void reset() {
			internalCounter = 0;
			stopped = false;
		}
		
		public void kill() {
			stopped = true;
		}
		
		@Override
		public void run() {
			// reset zeroes the counter, so a fresh 20-frame sequence starts on every post.
			if(internalCounter < 20 && !stopped && bitmap != null) {
				// ensure that the smallest side of the image is never smaller than the crop width
				float scale, transX, transY;
				float meanX, meanY;
				float[] values = new float[9];
				matrixImage.getValues(values);
				scale = values[Matrix.MSCALE_X];
				transX = values[Matrix.MTRANS_X];
				transY = values[Matrix.MTRANS_Y];
				float rX = transX + bitmap.getWidth() * scale;
				float lX = transX;
				float tY = transY;
				float bY = transY + bitmap.getHeight() * scale;
				if(scale < minimalScaleFactor) {
					meanX = (float) ((rX + lX) / 2.);
					meanY = (float) ((tY + bY) / 2.);
					if(internalCounter != 19) {
						// The square root closes half the scale gap in log terms each frame: scale
						// 0.09 toward 0.36 has ratio 4, so one step gives 0.18; frame 19 applies
						// the full ratio to land exactly on the minimum.
						matrixImage.postScale((float) Math.sqrt(minimalScaleFactor / scale), (float) Math.sqrt(minimalScaleFactor / scale), meanX, meanY);
					} else {
						matrixImage.postScale(minimalScaleFactor / scale, minimalScaleFactor / scale, meanX, meanY);
					}
				}

				matrixImage.getValues(values);
				scale = values[Matrix.MSCALE_X];
				transX = values[Matrix.MTRANS_X];
				transY = values[Matrix.MTRANS_Y];
				rX = transX + bitmap.getWidth() * scale;
				lX = transX;
				tY = transY;
				bY = transY + bitmap.getHeight() * scale;
				
				float neededTransX = 0;
				float neededTransY = 0;
				
				// keep the image covering the crop area horizontally
				if(rX < topRect.right) {
					neededTransX = topRect.right - rX;
				} else {
					if(lX > 0 ) {
						neededTransX = -lX;
					}
				}
				
				// keep the image covering the crop area vertically
				if(tY > topRect.bottom) {
					neededTransY = topRect.bottom - tY;
				} else {
					if(bY < bottomRect.top) {
						neededTransY = bottomRect.top - bY;
					}
				}
				
				if(internalCounter != 19) {
					// Each frame moves a quarter of the remaining gap (100 pixels gives 25); the
					// last frame moves half.
					matrixImage.postTranslate(neededTransX / 4 , neededTransY / 4);
				} else {
					matrixImage.postTranslate(neededTransX / 2 , neededTransY / 2);
				}
				
				invalidate();
				
				internalCounter += 1;
				postDelayed(this, 20);
			}
		}
	}
	
	public Bitmap cropImage() {
		resizerRunnable.stopped = true;
		resizerRunnable.kill();
		float scale, transX, transY;
		Bitmap cropped = null;
		float[] values = new float[9];
		matrixImage.getValues(values);
		scale = values[Matrix.MSCALE_X];
		transX = values[Matrix.MTRANS_X];
		transY = values[Matrix.MTRANS_Y];
		// Window edges go back into bitmap pixels and are clamped to the bitmap; with transX -200
		// and scale 0.5, screen x 0 and 1080 map to 400 and 2560.
		if(bitmap != null) {
			// we want to cut a rectangle in the image
			Rect imageRect = new Rect(
					Math.max(0, reverseTransform(0, transX, scale)), 
					Math.max(0, reverseTransform(topRect.bottom, transY, scale)),
					Math.min(bitmap.getWidth(), reverseTransform(topRect.right, transX, scale)), 
					Math.min(bitmap.getHeight(), reverseTransform(bottomRect.top, transY, scale)));
			cropped =  Bitmap.createBitmap(bitmap, imageRect.left, imageRect.top, imageRect.right - imageRect.left, imageRect.bottom - imageRect.top);
		}
		// After cropping the view holds no bitmap, so it draws only black and rotate or easing do
		// nothing until a new bitmap is set.
		bitmap = null;
		return cropped;
	}
	
	private int reverseTransform(float x, float trans, float scale) {
		// Inverts x' = x * scale + trans; the int cast truncates toward zero.
		return (int) ((x - trans) / scale);
	}
}
