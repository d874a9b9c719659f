/*
 * Names the ad providers that can appear in a provider list, each with a lowercase pseudo and a
 * numeric code. getInstance maps the "pseudo" values from the fetched JSON to constants. Anything
 * else, including "unknown", becomes UNKNOWN, which BannerDisplayManager skips.
 */
package com.ixdalio.android.advertising;

public enum AdvertProvider {
	DFP("dfp",10),
	FACEBOOK("facebook",2),
	UNKNOWN("unknown",-1),
	NONE("none", 0),
	AMAZON("amazon", 9),
	MOGOADS("mogoads", 1); 
	
	public int codeProvider;
	public String pseudoProvider;
	
	private AdvertProvider(String p, int c){
		this.codeProvider = c;
		this.pseudoProvider = p;
	}

	public static AdvertProvider getInstance(String pseudo){
		AdvertProvider advertProvider;
		switch (pseudo) {
			case "dfp" :
				advertProvider = AdvertProvider.DFP;
				break;
			case "facebook" :
				advertProvider = AdvertProvider.FACEBOOK;
				break;
			case "amazon" :
				advertProvider = AdvertProvider.AMAZON;
				break;
			case "mogoads" :
				advertProvider = AdvertProvider.MOGOADS;
				break;
			case "none" :
				advertProvider = AdvertProvider.NONE;
				break;
			default:
				advertProvider = AdvertProvider.UNKNOWN;
				break;

		}
		return advertProvider;
	}
}
