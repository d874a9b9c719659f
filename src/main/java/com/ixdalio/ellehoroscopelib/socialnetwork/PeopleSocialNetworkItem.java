/*
 * Holds one person shown in the import list: name, sex, birthday and picture URL, plus a selection
 * flag that starts false. The import task stores only entries whose flag is set.
 */
package com.ixdalio.ellehoroscopelib.socialnetwork;

import com.ixdalio.ellehoroscopelib.database.Person;

import java.net.URL;
import java.util.Date;

public class PeopleSocialNetworkItem {

	private String firstName;
	
	private String lastName;
	
	private Date birthDay;
	
	private Person.Sex sex;
	
	private boolean selected;
	
	private URL urlPicture;

	public PeopleSocialNetworkItem(String firstName, String lastName, Person.Sex sex, Date birthDay, URL urlPicture) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.sex = sex;
		this.birthDay = birthDay;
		this.urlPicture = urlPicture;
		setSelected(false);
	}
	
	public String getFullName() {
		// First and last name joined by one space.
		return firstName+" "+lastName;
	}
	
	public Date getBirthDay() {
		return birthDay;
	}
	
	public Person.Sex getSex() {
		return sex;
	}

	public URL getUrlPicture() {
		return urlPicture;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
