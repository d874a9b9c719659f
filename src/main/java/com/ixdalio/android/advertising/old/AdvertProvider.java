/*
 * Identifies ad networks by the short name used in the fetched JSON and by a numeric code. Both
 * getInstance overloads map unmatched input to UNKNOWN.
 */
package com.ixdalio.android.advertising.old;

public enum AdvertProvider {
	DFP("dfp", 10), 
	FACEBOOK("facebook", 5), 
	UNKNOWN("unknown", -1),
	NONE("none", 0), 
	AMAZON("amazon", 9), 
	MOGOADS("mogoads", 1);
	
	public int codeProvider;
	public String pseudoProvider;
	
	AdvertProvider(String pseudo, int code)
	{
		codeProvider = code;
		pseudoProvider = pseudo;
	}
	
	
	public static AdvertProvider getInstance(int codeProv)
	{
		switch(codeProv) {
		case 0:
			return NONE;
		case 1:
			return MOGOADS;
		case 5:
			return FACEBOOK;
		case 9:
			return AMAZON;
		case 10:
			return DFP;
		default:
			return UNKNOWN;
		}
	}
	
	/**
	 * The match is exact and case-sensitive, so "DFP" gives UNKNOWN; a null pseudo throws
	 * NullPointerException from the string switch.
	 */
	public static AdvertProvider getInstance(String pseudo)
	{
		switch(pseudo)
		{
		case "dfp":
			return DFP;
		case "facebook":
			return FACEBOOK;
		case "amazon":
			return AMAZON;
		case "mogoads":
			return MOGOADS;
		case "none":
			return NONE;
		default:
			return UNKNOWN;
		}
	}
}
