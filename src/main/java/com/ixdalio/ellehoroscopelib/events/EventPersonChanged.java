/*
 * Event carrying a Person and the savePersonIntoPreferences flag chosen by the sender, both stored
 * as given without checks.
 */
package com.ixdalio.ellehoroscopelib.events;

import com.ixdalio.ellehoroscopelib.database.Person;

public class EventPersonChanged {

	public Person person;
	public boolean savePersonIntoPreferences;
	
	public EventPersonChanged(Person person, boolean savePersonIntoPreferences){
		this.person = person;
		this.savePersonIntoPreferences = savePersonIntoPreferences;
	}

}
