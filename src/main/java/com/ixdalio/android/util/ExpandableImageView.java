package com.ixdalio.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <p>
 * An ImageView that keeps the aspect ratio of its drawable (or of its
 * background when no drawable is set) when it is measured. One side is taken
 * from the layout constraints and the other side is fit proportionately.
 * </p>
 * <p>
 * Changes to the scale type and to adjustViewBounds are ignored, the size is
 * computed in {@link #onMeasure(int, int)} instead.
 * </p>
 */
public class ExpandableImageView extends ImageView {
    @SuppressWarnings("unused")
    private static final boolean LOG = false;
    @SuppressWarnings("unused")
    private static final String TAG = "IDMOBILE";

    public ExpandableImageView(Context context) {
        super(context);
    }
    public ExpandableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ExpandableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // ignored so that nothing from the outside changes the scale type
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // ignored, the size is computed in onMeasure instead
    }

    /**
     * Returns {width, height} of the drawable, or of the background when no drawable is set. Both
     * are 0 when neither exists.
     */
    private int[] getIntrinsicDimensions() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            // if the ImageView doesn't have drawable set directly,
            // try to get it from the background drawable
            drawable = getBackground();
        }

        int width = 0;
        int height = 0;
        if (drawable != null) {
            // get what is considered the intrinsic size of the image
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
        return new int[] { width, height };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthModeSpec = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
        int heightModeSpec = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpec = MeasureSpec.getSize(heightMeasureSpec);

        int[] intrinsicDimensions = getIntrinsicDimensions();
        // A zero or negative side gives no usable aspect ratio, so the plain ImageView measuring
        // is used and this method returns at once.
        if (intrinsicDimensions[0] <= 0 || intrinsicDimensions[1] <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Both candidates come from the original spec sizes, before any branch below changes them.
        // For example, a 200x100 drawable with spec sizes 400 wide and 300 high gives
        // computedWidth 600 and computedHeight 200.
        int computedWidth = Math.round(heightSpec * (float) intrinsicDimensions[0] / intrinsicDimensions[1]);
        int computedHeight = Math.round(widthSpec * (float) intrinsicDimensions[1] / intrinsicDimensions[0]);

        if (widthModeSpec == MeasureSpec.EXACTLY) {
            // When both sides are exact, one side keeps its size and the other shrinks so the
            // result fits inside both. With the numbers above, 600 > 400, so the height becomes
            // 200 and the view is 400x200.
            if (heightModeSpec == MeasureSpec.EXACTLY) {
                // The image control is told exactly what dimensions to fill on
                // both width and height.
                if (computedWidth > widthSpec) {
                    // if the request size would be larger than allowed on this
                    // axis, use the other axis instead
                    heightSpec = computedHeight;
                } else if (computedWidth < widthSpec) {
                    // Here the ratio is narrower than the box. For example, spec 400x100 gives
                    // computedWidth 200, so the view is 200x100, which is narrower than the exact
                    // width it was given.
                    widthSpec = computedWidth;
                } // else the ratio already fits, keep both sizes
            } else if (heightModeSpec == MeasureSpec.AT_MOST) {
                // The image control must have the exact width, but could have
                // varying height if the computedHeight is lower then the
                // available height.
                heightSpec = Math.min(computedHeight, heightSpec);
            } else {
                // The image control must have the exact width, but could have
                // varying height and there are no other limits on its height.
                DebugUtil.assertIfDebug(heightModeSpec == MeasureSpec.UNSPECIFIED);
                // The height follows only the exact width. A 200x100 drawable at width 400 gets
                // height 200.
                heightSpec = computedHeight;
            }
        } else if (heightModeSpec == MeasureSpec.EXACTLY) {
            if (widthModeSpec == MeasureSpec.AT_MOST) {
                // The image control must have the exact height, but could have
                // varying width if the computedWidth is lower then the
                // available width.
                widthSpec = Math.min(computedWidth, widthSpec);
            } else {
                // The image control must have the exact height, but could have
                // varying width and there are no other limits on its width.
                DebugUtil.assertIfDebug(widthModeSpec == MeasureSpec.UNSPECIFIED);
                // The width follows only the exact height. A 200x100 drawable at height 300 gets
                // width 600.
                widthSpec = computedWidth;
            }
        } else {
            if (widthModeSpec == MeasureSpec.AT_MOST) {
                // With both sides capped, the same fit-inside rule as the exact case keeps the
                // result within both maximums. When computedWidth exceeds the width cap,
                // computedHeight is below the height cap.
                if (heightModeSpec == MeasureSpec.AT_MOST) {
                    // Both width and height must be adjusted to an at most size
                    if (computedWidth > widthSpec) {
                        // if the request size would be larger than allowed on this
                        // axis, use the other axis instead
                        heightSpec = computedHeight;
                    } else if (computedWidth < widthSpec) {
                        widthSpec = computedWidth;
                    } // else the ratio already fits, keep both sizes
                } else {
                    // The image control has a maximum width but no constraints
                    // on height.
                    DebugUtil.assertIfDebug(heightModeSpec == MeasureSpec.UNSPECIFIED);
                    heightSpec = computedHeight;
                }
            } else {
                if (heightModeSpec == MeasureSpec.AT_MOST) {
                    // The image control has a maximum height but no constraints
                    // on width.
                    DebugUtil.assertIfDebug(widthModeSpec == MeasureSpec.UNSPECIFIED);
                    widthSpec = computedWidth;
                } else {
                    // The image control has no constraints on width nor height
                    DebugUtil.assertIfDebug(widthModeSpec == MeasureSpec.UNSPECIFIED
                            && heightModeSpec == MeasureSpec.UNSPECIFIED);
                    // use the intrinsic size of the drawable
                    widthSpec = intrinsicDimensions[0];
                    heightSpec = intrinsicDimensions[1];
                }
            }
        }
        // Every path that doesn't return early ends here. The sizes are stored as computed, so
        // they can be smaller than an EXACTLY spec.
        setMeasuredDimension(widthSpec, heightSpec);
    }
}
