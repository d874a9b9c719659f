/*
 * Shows a five-heart rating row. init inflates the row and caches the five ImageViews along with
 * two drawables: a red-tinted full heart and an empty heart. setLoveLevel then shows the full
 * heart in the first level slots and the empty heart in the rest.
 */
package com.ixdalio.ellehoroscopelib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.ixdalio.ellehoroscopelib.R;

public class ViewLoveHearts extends LinearLayout {

    private Drawable heartEmpty;
    private Drawable heartFull;
    private ImageView[] heartViews;

    public ViewLoveHearts(Context context) {
        super(context);
        init();
    }

    public ViewLoveHearts(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewLoveHearts(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ViewLoveHearts(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.view_love_hearts, this);

        heartFull = ContextCompat.getDrawable(getContext(), R.drawable.ic_heart);
        // Tints the full heart red; all filled slots share this one Drawable instance and its
        // filter.
        heartFull.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        heartEmpty = ContextCompat.getDrawable(getContext(), R.drawable.ic_heart_empty);

        // Slots are stored in layout order, so index i holds heart i+1.
        heartViews = new ImageView[5];
        heartViews[0] = (ImageView) findViewById(R.id.heart1);
        heartViews[1] = (ImageView) findViewById(R.id.heart2);
        heartViews[2] = (ImageView) findViewById(R.id.heart3);
        heartViews[3] = (ImageView) findViewById(R.id.heart4);
        heartViews[4] = (ImageView) findViewById(R.id.heart5);
    }

    /**
     * Set love level [1-5].
     * @param level love level, clamped to [1-5]
     */
    public void setLoveLevel(int level){
        if(level<1){
            level = 1;
        }
        if(level>5){
            level = 5;
        }

        // With level 3, indexes 0–2 get the full heart and 3–4 the empty one; because of the
        // clamp, 0 or a negative level still shows one full heart.
        for(int i = 0; i<=4; i++){
            if(i<level){
                heartViews[i].setImageDrawable(heartFull);
            }else{
                heartViews[i].setImageDrawable(heartEmpty);
            }
        }
    }
}
