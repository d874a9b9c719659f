/*
 * Event object holding a ManagerViewHelpPopup reference, stored exactly as passed to its
 * constructor.
 */
package com.ixdalio.ellehoroscopelib.events;

import com.ixdalio.android.userhelp.ManagerViewHelpPopup;

public class EventNewPopupManager {
	
	public ManagerViewHelpPopup managerViewPopup;
	
	public EventNewPopupManager(ManagerViewHelpPopup managerViewPopup){
		this.managerViewPopup = managerViewPopup;
	}

}
