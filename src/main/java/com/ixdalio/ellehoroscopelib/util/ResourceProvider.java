/*
 * Maps a sign and sex to an integer, such as a resource id.
 */
package com.ixdalio.ellehoroscopelib.util;

import com.ixdalio.ellehoroscopelib.database.Person;

public interface ResourceProvider {

	public int getSign(Person.AstrologicalSign sign, Person.Sex sex);
	
}
