/*
 * Keeps help popups keyed by identifier and shows them one at a time. A popup can show only after
 * showPopupWhenPossible is called with forceDisplay; that call queues it and posts work on its
 * anchor, which marks the view ready and retries. When the shown popup is dismissed,
 * onPopupDismissed clears the current flag and tries queued popups in order until one shows. While
 * disabled, every method except cancelAllHelpPopups does nothing.
 */
package com.ixdalio.android.userhelp;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class ManagerViewHelpPopup {
    private boolean enabled = true;
    private Activity activity;

    private boolean currentlyDisplayingPopup = false;
    /**
     * 0 stands for no popup shown, alongside currentlyDisplayingPopup.
     */
    private int currentlyDisplayedPopupID = 0;

    private HashMap<Integer, HelpPopup> mapHelpPopups = new HashMap<Integer, HelpPopup>(0);
    /**
     * Per id, set false on add and set true only once the posted runnable has run.
     */
    private HashMap<Integer, Boolean> mapViewReady = new HashMap<Integer, Boolean>(0);

    /**
     * Ids waiting to show, tried from the front.
     */
    private ArrayList<Integer> popupThatWantToBeDisplayed = new ArrayList<Integer>(0);


    public ManagerViewHelpPopup(Activity curActivity) {
        activity = curActivity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Adding an id that is already registered replaces the old popup and resets its ready flag.
     */
    public void addPopup(HelpPopup helpPopup) {
        if (enabled) {
            helpPopup.setManagerAndInit(this);
            mapViewReady.put(helpPopup.identifier, false);
            mapHelpPopups.put(helpPopup.identifier, helpPopup);
        }
    }

    public void removePopup(int id) {
        if (enabled) {
            cancelHelpPopup(id);
            mapHelpPopups.remove(new Integer(id));
            mapViewReady.remove(new Integer(id));
        }
    }

    public void onPopupDismissed() {
        if (enabled) {
            currentlyDisplayingPopup = false;
            currentlyDisplayedPopupID = 0;

            for (int idx = 0; idx < popupThatWantToBeDisplayed.size(); idx++) {
                if (showPopupWhenPossible(popupThatWantToBeDisplayed.get(idx), false)) {
                    // Removing and then breaking means at most one queued popup is shown, and no
                    // element is skipped after the list shifts.
                    popupThatWantToBeDisplayed.remove(idx);
                    break;
                }
            }
        }
    }

    public boolean showPopupWhenPossible(final int idPopup, boolean forceDisplay) {
        if (enabled && mapHelpPopups.get(idPopup) != null) {
            if (mapHelpPopups.get(idPopup).isAllowedToBeShown()) {
                // mapViewReady.get returns null for an id it does not hold, so it is checked
                // before unboxing.
                if (!currentlyDisplayingPopup && mapViewReady.get(idPopup) != null && mapViewReady.get(idPopup)) {
                    currentlyDisplayedPopupID = idPopup;
                    // The id is recorded even when the popup does not fit; the flag then stays
                    // false, so later requests are not blocked.
                    currentlyDisplayingPopup = mapHelpPopups.get(idPopup).showIfEnoughPlace();
                    return currentlyDisplayingPopup;
                } else if (forceDisplay && !popupThatWantToBeDisplayed.contains(idPopup)) {
                    if (!currentlyDisplayingPopup || currentlyDisplayedPopupID != idPopup) {
                        popupThatWantToBeDisplayed.add(idPopup);

                        View addUserView = mapHelpPopups.get(idPopup).getAnchorView();
                        if (addUserView != null) {
                            // The retry runs later from the anchor's message queue and shows the
                            // popup only if nothing else is showing then. If the anchor is gone,
                            // the id stays queued without a ready flag.
                            addUserView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mapViewReady.put(idPopup, true);
                                    showPopupWhenPossible(idPopup, false);
                                }
                            });
                        }

                    }
                }
            }
        }
        return false;
    }

    public void cancelHelpPopup(int id) {
        if (enabled) {

            if (popupThatWantToBeDisplayed.contains(id)) {
                // Boxing to Integer selects ArrayList.remove(Object); remove(int) would treat the
                // id as an index.
                popupThatWantToBeDisplayed.remove(new Integer(id));
            }

            if (mapHelpPopups.get(id) != null && currentlyDisplayingPopup && currentlyDisplayedPopupID == id) {
                mapHelpPopups.get(id).closePopup();
                currentlyDisplayingPopup = false;
                currentlyDisplayedPopupID = 0;
            }
        }
    }

    public void notifyManagerDataChanged() {
        // Retries each queued id with force on. A queued id is never queued twice, so only the
        // immediate-show path can succeed, and the first success ends the loop.
        for (int i = 0; i < popupThatWantToBeDisplayed.size(); i++) {
            if (showPopupWhenPossible(popupThatWantToBeDisplayed.get(i), true)){
                popupThatWantToBeDisplayed.remove(i);
                break;
            }
        }
    }

    // Drops all pending popups and closes the one currently shown.
    public void cancelAllHelpPopups(){
        popupThatWantToBeDisplayed.clear();
        if (mapHelpPopups.get(currentlyDisplayedPopupID) != null && currentlyDisplayingPopup) {

            mapHelpPopups.get(currentlyDisplayedPopupID).closePopup();
            currentlyDisplayingPopup = false;
            currentlyDisplayedPopupID = 0;
        }

    }

    // Resets the stored display data of the given popups
    public void resetHelpPopups(int[] ids) {
        // Ids with no registered popup are reset directly through HelpDataPersistence using the
        // manager's activity.
        if (enabled) {
            for (int i = 0; i <ids.length; i++) {
                if (mapHelpPopups.get(ids[i]) != null) {
                    mapHelpPopups.get(ids[i]).resetUserPermissions();
                } else {
                    HelpDataPersistence helpDataPersistence = new HelpDataPersistence();
                    helpDataPersistence.resetPopupData(activity, ids[i]);
                }
            }
        }
    }
}
