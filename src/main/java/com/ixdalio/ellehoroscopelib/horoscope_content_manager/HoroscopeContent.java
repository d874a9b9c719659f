/*
 * Holds the parsed result of a horoscope download: a title and a text for each sign and decan
 * pair, a rating flag and an error state. HoroscopeParser fills it through initTitle, initContent
 * and setRating, or returns a fresh one marked with setError; readers check getErrorFlag before
 * calling getHoroscope.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager;

import com.ixdalio.ellehoroscopelib.database.Person;

/**
 * Class contenant le résultat d'un parsing de l'horoscope
 * 
 *
 */
public class HoroscopeContent {
	

	
	public static class Content{
		public String title;
		public String content;
	}
	
	private String[] title; 
	private String[] textContent;
	private int pubID; 
	private String date;
	private boolean rating;
	private boolean errorFlag = false;
	private String errorMessage = null;
	
	public HoroscopeContent(){
		// One slot per sign and decan pair, so both arrays are sized decans times signs.
		title = new String[Person.AstrologicalDecan.values().length * Person.AstrologicalSign.values().length];
		textContent = new String[Person.AstrologicalDecan.values().length * Person.AstrologicalSign.values().length];
		pubID = -1; 
		date = null; 
		rating = false;
		errorFlag = false;
	}
	
	public void initTitle(Person.AstrologicalSign sign, Person.AstrologicalDecan decan, String title){
		// The slot index is sign ordinal times 3 plus decan ordinal, so sign ordinal 2 with decan
		// ordinal 1 maps to slot 7.
		this.title[sign.ordinal()*3 + decan.ordinal()] = title;
	}
	
	public void initContent(Person.AstrologicalSign sign, Person.AstrologicalDecan decan, String textContent){
		this.textContent[sign.ordinal()*3 + decan.ordinal()] = textContent;
	}
	
	public Content getHoroscope(Person.AstrologicalSign sign, Person.AstrologicalDecan decan){
		Content content = new Content();
		content.title = this.title[sign.ordinal()*3 + decan.ordinal()];
		// A slot never initialized comes back as a null field in the returned Content.
		content.content = this.textContent[sign.ordinal()*3 + decan.ordinal()];
		return content;
	}
	
	public boolean getErrorFlag(){
		return errorFlag;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	public boolean isRating(){
		return rating;
	}
	
	public void setError(String message){
		errorFlag = true;
		errorMessage = message;
	}

	public void setRating(boolean rating) {
		this.rating = rating;
	}
	
}
