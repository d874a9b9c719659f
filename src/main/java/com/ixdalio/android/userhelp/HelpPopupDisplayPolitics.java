/*
 * Decides whether a help popup may appear from three inputs: a programmer switch given at
 * construction, a user permission and a shown count. The last two are read through
 * HelpDataPersistence when setHelpPopup runs and are written back through it on every change.
 * setHelpPopup must run first, because until then helpDataPersistence and helpPopup are null.
 */
package com.ixdalio.android.userhelp;

class HelpPopupDisplayPolitics {
    private HelpPopup helpPopup;
    private HelpDataPersistence helpDataPersistence;

    // if this boolean is set to true, the popup is always allowed to be shown.
    private static final boolean DEBUG_ALLWAYS_SHOW = false;

    // maximum number of time the popup can be shown
    private static final int MAX_NUMBER_TIMES_SHOWN = 1;

    private int numberTimesShown = 0;
    private boolean allowedByProgrammerToShowUp = true;
    /**
     * Starts false, but setHelpPopup replaces it with the stored value.
     */
    private boolean allowedByUserToShowUp = false;

    public HelpPopupDisplayPolitics(boolean isAllowedByProgramer){
        allowedByProgrammerToShowUp = isAllowedByProgramer;
    }

    public void setHelpPopup(HelpPopup helpPopup){
        this.helpPopup = helpPopup;
        helpDataPersistence = new HelpDataPersistence();
        allowedByUserToShowUp = helpDataPersistence.getUserPermission(helpPopup.getContext(), helpPopup.getId());
        numberTimesShown = helpDataPersistence.getNumberTimeShown(helpPopup.getContext(), helpPopup.getId());
    }

    /**
     * Re-enables the popup by setting the user flag and clearing the count, both in memory and
     * through HelpDataPersistence.
     */
    public void resetPopupPermissions(){
        allowedByUserToShowUp = true;
        numberTimesShown = 0;
        helpDataPersistence.resetPopupData(helpPopup.getContext(), helpPopup.getId());
    }

    public void increaseNumberTimeShown(){
        numberTimesShown ++;
        helpDataPersistence.setNumberTimeShown(helpPopup.getContext(),numberTimesShown, helpPopup.getId());
    }

    public void setUserPermission(boolean permitted){
        allowedByUserToShowUp = permitted;
        helpDataPersistence.setUserPermission(helpPopup.getContext(), allowedByUserToShowUp, helpPopup.getId());
    }

    public boolean isAllowedToBeShown(){
        // With MAX_NUMBER_TIMES_SHOWN at 1, the popup qualifies only while the count is 0. With
        // user and programmer permission true and a count of 0 the result is true; after one
        // increaseNumberTimeShown the count is 1 and the result is false.
        return DEBUG_ALLWAYS_SHOW || (allowedByUserToShowUp && allowedByProgrammerToShowUp && numberTimesShown < MAX_NUMBER_TIMES_SHOWN);
    }
}
