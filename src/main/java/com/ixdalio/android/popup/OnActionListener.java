/*
 * Single no-argument callback interface, run when an action occurs.
 */
package com.ixdalio.android.popup;

public interface OnActionListener {
    public void onAction();
}
