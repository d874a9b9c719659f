package com.ixdalio.ellehoroscopelib.events;

import com.ixdalio.ellehoroscopelib.database.Person;

public class EventProfileListChanged {

	public Person profilAdded;
	
	/**
	 * 
	 * @param profilAdded: The profile that was added
	 */
	public EventProfileListChanged(Person profilAdded){
		this.profilAdded = profilAdded;
	}

}
