/*
 * Adds only an analytics name to the base people list screen.
 */
package com.ixdalio.ellehoroscopelib.socialnetwork;

public class VKImport_1_6_8 extends ListPeopleActivity {

	@Override
	protected String getNameEventAnalytics() {
		return "import-vk";
	}

}
