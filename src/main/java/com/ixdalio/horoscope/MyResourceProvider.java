/*
 * Maps each of the twelve astrological signs to this app's large sign drawable, ignoring the
 * gender argument.
 */
package com.ixdalio.horoscope;

import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.util.ResourceProvider;

public class MyResourceProvider implements ResourceProvider {

	@Override
	public int getSign(Person.AstrologicalSign s, Person.Sex gender) {
		if (s != null) {
			switch (s) {
			case ARIES:
				return R.drawable.aries_my;
			case TAURUS:
				return R.drawable.taurus_my;
			case GEMINI:
				return R.drawable.gemini_my;
			case CANCER:
				return R.drawable.cancer_my;
			case LEO:
				return R.drawable.leo_my;
			case VIRGO:
				return R.drawable.virgo_my;
			case LIBRA:
				return R.drawable.libra_my;
			case SCORPIO:
				return R.drawable.scorpio_my;
			case SAGITTARIUS:
				return R.drawable.sagitarus_my;
			case CAPRICORN:
				return R.drawable.capricorn_my;
			case AQUARIUS:
				return R.drawable.aquarius_my;
			case PISCES:
				return R.drawable.pisces_my;				
			}
		}
		// A null sign returns 0, which Android never uses as a valid resource id, so callers must
		// check for it before using the result.
		return 0;
	}
	
}
