/*
 * Shows a level as a horizontal row of equal-width cells, each centring one icon. The setters for
 * level count, level and type store a value and call refresh only when it changes. Refresh does
 * nothing until a type with both icon ids is set, levelCount is positive and level is
 * non-negative. It rebuilds the cells when their count differs, then lights the icons up to the
 * level in the type's colour and greys the rest. setDaysSinceBirth turns the type's biorhythm
 * value into a level.
 */
package com.ixdalio.ellehoroscopelib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.Biorythm;

public class BiorythmScaleView extends LinearLayout {
    private static final boolean LOG = false;

    /**
     * 0 and -1 mean unset; refresh does nothing until both are set.
     */
    private int levelCount = 0;
    private int level = -1;
    private Biorythm.Type type = null;

    /**
     * 0 means no drawable; both ids are set only by setType.
     */
    private int onResId = 0;
    private int offResId = 0;

    public BiorythmScaleView(Context context) {
        super(context);
        init();
    }

    public BiorythmScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BiorythmScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    private void refresh() {
        if (type == null || onResId == 0 || offResId == 0) {
            return;
        }

        if (levelCount > 0 && level >= 0) {
            // Cells are reused while the count matches; any change drops them all and builds new
            // ones.
            if (getChildCount() != levelCount) {
                // Rebuild children RelativeLayout
                removeAllViews();

                // Each cell gets the same weight of 1, so the cells share the row's width equally.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                for (int i = 0; i < levelCount; i++) {
                    RelativeLayout r = new RelativeLayout(getContext());
                    r.setLayoutParams(lp);
                    addView(r);
                }
            }

            // Update children
            for (int i = 0; i < levelCount; i++) {
                ViewGroup r = (ViewGroup) getChildAt(i);
                ImageView iv;

                // A cell that does not hold exactly one child is cleared and given a fresh icon.
                if (r.getChildCount() == 1) {
                    iv = (ImageView) r.getChildAt(0);
                } else {
                    // Rebuild ImageView
                    r.removeAllViews();
                    iv = new ImageView(getContext());
                    int dimension = getContext().getResources().getDimensionPixelSize(R.dimen.view_biorythm_icon_width);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dimension, dimension);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    iv.setLayoutParams(lp);
                    r.addView(iv);
                }
                // Example: with 5 levels and level 2, icons 0 to 2 are lit and 3 to 4 are grey; a
                // level of levelCount or more lights every icon.
                setIcon(iv, i <= level);
            }

            postInvalidate();
        }
    }

    private void setIcon(ImageView iv, boolean on) {
        int color = on ? Biorythm.getColor(getContext(), type) : Color.GRAY;

        // The bitmap is decoded again for each icon on every refresh.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), on ? onResId : offResId);
        Drawable d = new BitmapDrawable(bitmap);
        // SRC_ATOP tints only the icon's opaque pixels, keeping its shape.
        d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        iv.setBackgroundDrawable(d);
    }

    public void setLevelCount(int levelCount) {
        if (this.levelCount != levelCount) {
            this.levelCount = levelCount;
            refresh();
        }
    }

    public void setLevel(int level) {
        // Negative levels are clamped to 0, so the first icon is still lit once refresh runs.
        if (level < 0) {
            level = 0;
        }

        if (this.level != level) {
            this.level = level;
            refresh();
        }
    }

    public void setType(Biorythm.Type type) {
        if (this.type != type) {
            this.type = type;

            // type must be non-null here: a switch on a null enum throws a NullPointerException
            // after the field is already set.
            switch (type) {
                case PHYSICAL:
                    setIconResIds(R.drawable.ico_bio_phys, R.drawable.ic_heart_empty);
                    break;
                case EMOTIONAL:
                    setIconResIds(R.drawable.ico_bio_emo, R.drawable.ic_heart_empty);
                    break;
                case INTELLECTUAL:
                    setIconResIds(R.drawable.ico_bio_intel, R.drawable.ic_heart_empty);
                    break;
            }

            // Runs after the icon ids are set, so the new drawables are used.
            refresh();
        }
    }

    public void setDaysSinceBirth(int daysSinceBirth) {
        // Example: levelCount 5 and a value of 0.5 gives floor(2.5) = 2, lighting three icons;
        // -0.3 gives floor(-1.5) = -2, which setLevel clamps to 0. Call setLevelCount first, since
        // a count of 0 always gives level 0.
        setLevel((int) Math.floor(levelCount * Biorythm.getBiorythmValue(type, daysSinceBirth)));
    }

    private void setIconResIds(int onResId, int offResId) {
        this.onResId = onResId;
        this.offResId = offResId;
    }
}
