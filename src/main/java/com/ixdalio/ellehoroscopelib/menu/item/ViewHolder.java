/*
 * Holds a menu row's views so that items can read them from the row's tag and refill them.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    public TextView titleTextView;
    public TextView hintTextView;
    public ImageView leftImageView;
    public ImageView rightImageView;
}
