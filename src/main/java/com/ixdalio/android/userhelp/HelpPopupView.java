/*
 * Builds a help popup and places it beside an anchor view. showIfEnoughPlace inflates a frame
 * layout chosen by the relative position and puts the caller's content layout inside it. It then
 * measures the result and computes an offset from the anchor. Two PopupWindows are shown only if
 * the popup fits the screen: a mask sized to the anchor that dims what lies behind it, and the
 * popup itself. A global layout listener on the anchor calls redrawPopup on later layout passes to
 * move both windows, or closes them through HelpPopup when the popup no longer fits.
 */
package com.ixdalio.android.userhelp;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ixdalio.spikemoreapps.R;

import java.lang.ref.WeakReference;

class HelpPopupView {

    /**
     * Held weakly so this object does not keep the anchor and its Activity alive; get() returns
     * null once the view is collected, so every use checks it.
     */
    private WeakReference<View> anchorView;
    /**
     * The caller's content layout, which is separate from the local layoutID that picks the
     * surrounding frame.
     */
    private int layoutId;
    private HelpPopup.PopupRelativePosition relativePosition;

    private HelpPopup helpPopup;

    /**
     * Both windows stay null until a popup has fit once, and are replaced on each successful show.
     */
    private PopupWindow popupWindow;
    private PopupWindow popupMask;

    public HelpPopupView(View anchorView,int layoutContent, HelpPopup.PopupRelativePosition relativePosition){
        this.anchorView = new WeakReference<View>(anchorView);
        this.layoutId = layoutContent;
        this.relativePosition = relativePosition;
    }

    public void setHelpPopup(HelpPopup helpPopup){
        this.helpPopup = helpPopup;
    }

    public View getViewAnchor(){
        return anchorView.get();
    }

    /**
     * Returns true only when the anchor still exists and the popup fits inside the display;
     * otherwise nothing is shown. helpPopup must already be set, because the context comes from
     * it.
     */
    public boolean showIfEnoughPlace(){
        if(anchorView.get()!=null) {
            int layoutID = 0;

            switch (relativePosition) {
                case RIGHT:
                    layoutID = R.layout.help_popup_right;
                    break;
                case LEFT:
                    layoutID = R.layout.help_popup_left;
                    break;
                case TOP:
                    layoutID = R.layout.help_popup_top;
                    break;
                case BOTTOM:
                    layoutID = R.layout.help_popup_bottom;
                    break;
                case CENTER:
                    layoutID = R.layout.help_popup_center;
                    break;
            }
            View popupView = helpPopup.getContext().getLayoutInflater().inflate(layoutID, null);
            PointerView pointer = (PointerView) popupView.findViewById(R.id.pointer);

            View contentPopup = helpPopup.getContext().getLayoutInflater().inflate(layoutId, null);

            FrameLayout frameLayout = (FrameLayout) popupView.findViewById(R.id.content_popup);
            frameLayout.addView(contentPopup);
            // Measuring with UNSPECIFIED on both axes gives the popup its natural size, which the
            // offsets and the fit check need before any window exists.
            popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            Button buttonHelpDismiss = (Button) popupView.findViewById(R.id.button_ok);

            buttonHelpDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpPopup.onPopupDismissedByUser();
                }
            });

            DisplayMetrics displayMetrics = new DisplayMetrics();
            // The screen size from the Activity's default display, in pixels, is the bound used by
            // isPopupInsideWindow.
            helpPopup.getContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int[] sizeAnchor = {anchorView.get().getWidth(), anchorView.get().getHeight()};
            int[] sizeWindow = {displayMetrics.widthPixels, displayMetrics.heightPixels};
            int[] sizePopup = {popupView.getMeasuredWidth(), popupView.getMeasuredHeight()};
            int[] locationOnScreenAnchorView = new int[2];
            anchorView.get().getLocationOnScreen(locationOnScreenAnchorView);

            int [] offset = {0,0};

            // Offsets are relative to the anchor's bottom-left corner, where showAsDropDown puts
            // the popup's top-left. Take RIGHT with an anchor 120 wide and 100 high and a popup 60
            // high: x is 120 and y is -50 - 30 = -80. The popup's top then sits 20 below the
            // anchor's top, so both share a vertical centre.
            switch (relativePosition) {
                case RIGHT:
                    pointer.setDirection(PointerView.DirectionPointer.LEFT);
                    offset[0] = sizeAnchor[0];
                    offset[1] = -(sizeAnchor[1] / 2) - (sizePopup[1] / 2);
                    break;
                case LEFT:
                    pointer.setDirection(PointerView.DirectionPointer.RIGHT);
                    offset[0] = -sizePopup[0];
                    offset[1] = -(sizeAnchor[1] / 2) - (sizePopup[1] / 2);
                    break;
                case TOP:
                    pointer.setDirection(PointerView.DirectionPointer.BOTTOM);
                    offset[0] = (sizeAnchor[0] / 2) - (sizePopup[0] / 2);
                    offset[1] = -(sizeAnchor[1]) - (sizePopup[1]);
                    break;
                case BOTTOM:
                    pointer.setDirection(PointerView.DirectionPointer.TOP);
                    offset[0] = (sizeAnchor[0] / 2) - (sizePopup[0] / 2);
                    offset[1] = 0;
                    break;
                // No pointer direction is set for this case; the popup is centred on the anchor on
                // both axes.
                case CENTER:
                    offset[0] = (sizeAnchor[0] / 2) - (sizePopup[0] / 2);
                    offset[1] = -(sizeAnchor[1]/2) - (sizePopup[1]/2);
                    break;
            }

            // A listener is registered on every call. When layout changes while the popup is
            // showing, it is repositioned; the first pass with no popup showing removes the
            // listener.
            anchorView.get().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (popupWindow != null && popupWindow.isShowing()) {
                        redrawPopup();
                    }
                    else if (anchorView.get() != null) {
                        // removeOnGlobalLayoutListener exists from API 16; earlier versions only
                        // offer removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= 16) {
                            anchorView.get().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            anchorView.get().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });

            if (isPopupInsideWindow(locationOnScreenAnchorView, offset, sizePopup, sizeAnchor, sizeWindow)) {

                View maskView = helpPopup.getContext().getLayoutInflater().inflate(R.layout.help_popup_highlighter, null);
                popupMask = new PopupWindow(maskView, sizeAnchor[0], sizeAnchor[1]);
                popupMask.setOutsideTouchable(true);
                // A y offset of minus the anchor height lifts the mask from below the anchor onto
                // it, so it covers exactly the anchor's rectangle.
                popupMask.showAsDropDown(anchorView.get(),0,-sizeAnchor[1]);

                popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(anchorView.get(), offset[0], offset[1]);

                // Handles view dimming
                if( Build.VERSION.SDK_INT < 23 ){
                    // Before API 23 the mask's content view is the window root, so its layout
                    // params are the window's. FLAG_DIM_BEHIND with dimAmount 0.5 then dims what
                    // lies behind the mask window at half strength.
                    View container = popupMask.getContentView();
                    WindowManager wm = (WindowManager) helpPopup.getContext().getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams p = (WindowManager.LayoutParams)container.getLayoutParams();
                    p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                    p.dimAmount = 0.5f;
                    wm.updateViewLayout(container, p);
                }else {
                    // From API 23 PopupWindow wraps the content in a decor view, so the window's
                    // layout params sit on the parent instead.
                    View container = (View) popupMask.getContentView().getParent();
                    WindowManager wm = (WindowManager) helpPopup.getContext().getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams p = (WindowManager.LayoutParams)container.getLayoutParams();
                    p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                    p.dimAmount = 0.5f;
                    wm.updateViewLayout(container, p);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Repeats the offset computation of showIfEnoughPlace using the anchor's current size and
     * position. It reuses the popup size measured there and leaves the pointer direction
     * unchanged.
     */
    private void redrawPopup() {
        if( anchorView.get() != null && popupWindow != null && popupWindow.isShowing() ) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            helpPopup.getContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int[] sizeAnchor = {anchorView.get().getWidth(), anchorView.get().getHeight()};
            int[] sizeWindow = {displayMetrics.widthPixels, displayMetrics.heightPixels};
            int[] sizePopup = {popupWindow.getContentView().getMeasuredWidth(), popupWindow.getContentView().getMeasuredHeight()};
            int[] locationOnScreenAnchorView = new int[2];
            anchorView.get().getLocationOnScreen(locationOnScreenAnchorView);

            int [] offset = {0,0};

            switch (relativePosition) {
                case RIGHT:
                    offset[0] = sizeAnchor[0];
                    offset[1] = -(sizeAnchor[1] / 2) - (sizePopup[1] / 2);
                    break;
                case LEFT:
                    offset[0] = -sizePopup[0];
                    offset[1] = -(sizeAnchor[1] / 2) - (sizePopup[1] / 2);
                    break;
                case TOP:
                    offset[0] = (sizeAnchor[0] / 2) - (sizePopup[0] / 2);
                    offset[1] = -(sizeAnchor[1]) - (sizePopup[1]);
                    break;
                case BOTTOM:
                    offset[0] = (sizeAnchor[0] / 2) - (sizePopup[0] / 2);
                    offset[1] = 0;
                    break;
                case CENTER:
                    offset[0] = (sizeAnchor[0] / 2) - (sizePopup[0] / 2);
                    offset[1] = -(sizeAnchor[1]/2) - (sizePopup[1]/2);
                    break;
            }

            if (isPopupInsideWindow(locationOnScreenAnchorView, offset, sizePopup, sizeAnchor, sizeWindow)) {
                // The mask moves with the same minus-anchor-height offset so it stays over the
                // anchor.
                popupWindow.update(anchorView.get(), offset[0], offset[1], sizePopup[0], sizePopup[1]);
                popupMask.update(anchorView.get(), 0, -sizeAnchor[1], sizeAnchor[0], sizeAnchor[1]);
            } else {
                // If the new position would leave the screen, the popup closes through the same
                // path as its OK button. That path also stores the user's refusal and lets the
                // manager try its queue.
                helpPopup.onPopupDismissedByUser();
            }
        }
    }

    /**
     * Rebuilds the popup's screen rectangle the way showAsDropDown places it: left is anchor x
     * plus offset x, top is anchor y plus anchor height plus offset y. For example, with an anchor
     * at x 900 that is 120 wide, a RIGHT popup 100 wide spans 1020 to 1120 and fails on a screen
     * 1080 pixels wide. Edges lying exactly on the screen border still count as inside.
     */
    public static boolean isPopupInsideWindow(int[] locationOnScreenAnchorView, int[] offset, int[] popupSize, int[] anchorSize, int [] windowSize) {
        int leftPopup = locationOnScreenAnchorView[0] + offset[0];
        int topPopup = locationOnScreenAnchorView[1] + anchorSize[1] + offset[1];
        int[] popupCoordinates = {leftPopup, topPopup, leftPopup + popupSize[0], topPopup + popupSize[1]};

        if (popupCoordinates[0] >= 0
                && popupCoordinates[1] >= 0
                && popupCoordinates[2] <= windowSize[0]
                && popupCoordinates[3] <= windowSize[1]) {
            return true;
        }
        return false;
    }

    /**
     * Either window may be null if nothing has fit yet, so each is dismissed only when present.
     */
    public void close() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        if (popupMask != null) {
            popupMask.dismiss();
        }
    }
}
