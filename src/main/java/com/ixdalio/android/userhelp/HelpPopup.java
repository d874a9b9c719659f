/*
 * Groups everything about one help popup. HelpPopup holds the Activity and an integer identifier,
 * and passes work to two helpers: HelpPopupDisplayPolitics decides whether the popup may appear,
 * and HelpPopupView builds it and places it next to an anchor view. ManagerViewHelpPopup wires a
 * popup in through setManagerAndInit, which hands this object to both helpers so they can reach
 * the context and the id. That call must come before showing, dismissing or resetting.
 */
package com.ixdalio.android.userhelp;

import android.app.Activity;
import android.view.View;

public class HelpPopup {
    private ManagerViewHelpPopup managerViewPopup;

    private HelpPopupDisplayPolitics helpPopupDisplayPolitics;
    private HelpPopupView helpPopupView;
    private Activity activity;

    /**
     * Key for the manager's maps and for this popup's stored display data.
     */
    public int identifier;

    public enum PopupRelativePosition {
        RIGHT,
        LEFT,
        TOP,
        BOTTOM,
        CENTER
    }

    /**
     * The two shorter constructors fill in CENTER placement and a programmer permission of true.
     */
    public HelpPopup(Activity contextActivity, int identifierRscString, View anchorView, int layoutPopup, PopupRelativePosition popupPosition, boolean allowedByProgramer){
        activity = contextActivity;
        helpPopupDisplayPolitics = new HelpPopupDisplayPolitics(allowedByProgramer);
        helpPopupView = new HelpPopupView(anchorView, layoutPopup, popupPosition);
        identifier = identifierRscString;
    }
    public HelpPopup(Activity contextActivity, int identifierRscString, View anchorView, int layoutPopup, PopupRelativePosition popupPosition){
        this(contextActivity, identifierRscString, anchorView, layoutPopup, popupPosition, true);
    }

    public HelpPopup(Activity contextActivity, int identifierRscString,View anchorView, int layoutPopup){
        this(contextActivity, identifierRscString, anchorView, layoutPopup, PopupRelativePosition.CENTER);
    }

    public Activity getContext(){
        return activity;
    }

    public int getId(){
        return identifier;
    }

    /**
     * Closes both windows and records that the user turned this popup off, then lets the manager
     * try its queued popups. managerViewPopup stays null until setManagerAndInit has run.
     */
    public void onPopupDismissedByUser(){
        helpPopupView.close();
        helpPopupDisplayPolitics.setUserPermission(false);
        managerViewPopup.onPopupDismissed();
    }

    public void setManagerAndInit(ManagerViewHelpPopup managerViewPopup){
        this.managerViewPopup = managerViewPopup;
        helpPopupDisplayPolitics.setHelpPopup(this);
        helpPopupView.setHelpPopup(this);
    }


    public View getAnchorView(){
        return helpPopupView.getViewAnchor();
    }

    public boolean isAllowedToBeShown(){
        return helpPopupDisplayPolitics.isAllowedToBeShown();
    }

    /**
     * The shown count goes up before the view tries to fit the popup, so an attempt that returns
     * false still counts.
     */
    public boolean showIfEnoughPlace(){
        helpPopupDisplayPolitics.increaseNumberTimeShown();
        return helpPopupView.showIfEnoughPlace();
    }

    public void closePopup(){
        helpPopupView.close();
    }

    public void resetUserPermissions(){
        helpPopupDisplayPolitics.resetPopupPermissions();
    }
}
