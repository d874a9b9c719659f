/*
 * Carries no data; only its type tells it apart from other events.
 */
package com.ixdalio.ellehoroscopelib.events;

public class EventNotifyAction {
	
	public EventNotifyAction(){
	}

}
