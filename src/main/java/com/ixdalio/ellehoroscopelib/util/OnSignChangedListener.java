/*
 * Callback that receives a sign, decan and sex whenever a sign changes.
 */
package com.ixdalio.ellehoroscopelib.util;

import com.ixdalio.ellehoroscopelib.database.Person;

public interface OnSignChangedListener {

	public void signChanged(Person.AstrologicalSign sign, Person.AstrologicalDecan decan, Person.Sex sex);
	
}
