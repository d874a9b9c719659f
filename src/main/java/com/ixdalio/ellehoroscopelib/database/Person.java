/*
 * Holds a person's name, sex, birthday and picture path, and derives an astrological sign and
 * decan from the birthday. Setting the birthday, in any constructor or through setBirthDay,
 * recomputes sign and decan from the month and day in a fixed table of ranges. A null birthday
 * clears both. The sign and decan can also be set directly, but the next birthday change
 * overwrites them. DatabaseHandler persists people through the getters and rebuilds them through
 * the setters or the five-argument constructor.
 */
package com.ixdalio.ellehoroscopelib.database;

import android.content.Context;

import com.ixdalio.ellehoroscopelib.socialnetwork.PeopleSocialNetworkItem;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Person {

	/**
	 * The declaration order fixes each ordinal, from ARIES at 0 to PISCES at 11, and getDecanIndex
	 * builds on it.
	 */
	public enum AstrologicalSign{
		ARIES,
		TAURUS,
		GEMINI,
		CANCER,
		LEO,
		VIRGO,
		LIBRA,
		SCORPIO,
		SAGITTARIUS,
		CAPRICORN,
		AQUARIUS,
		PISCES;
		
		/**
		 * Matching ignores case, using Locale.US. Any unrecognised name returns null, and a null
		 * argument throws from toLowerCase.
		 */
		public static AstrologicalSign parse(String sign){
			String loweredSign = sign.toLowerCase(Locale.US);
			if("aries".equals(loweredSign)){
				return ARIES;
			}else if("taurus".equals(loweredSign)){
				return TAURUS;
			}else if("gemini".equals(loweredSign)){
				return GEMINI;
			}else if("cancer".equals(loweredSign)){
				return CANCER;
			}else if("leo".equals(loweredSign)){
				return LEO;
			}else if("virgo".equals(loweredSign)){
				return VIRGO;
			}else if("libra".equals(loweredSign)){
				return LIBRA;
			}else if("scorpio".equals(loweredSign)){
				return SCORPIO;
			}else if("sagittarius".equals(loweredSign)){
				return SAGITTARIUS;
			}else if("capricorn".equals(loweredSign)){
				return CAPRICORN;
			}else if("aquarius".equals(loweredSign)){
				return AQUARIUS;
			}else if("pisces".equals(loweredSign)){
				return PISCES;
			}
			return null;
		}

	}
	
	public enum AstrologicalDecan {
		FIRST_DECAN,
		SECOND_DECAN,
		THIRD_DECAN;
		
		/**
		 * Takes a 0-based index, so 0 is FIRST_DECAN; any value outside 0 to 2 gives null.
		 */
		public static AstrologicalDecan parse(int decan){
			switch (decan) {
			case 0:
				return FIRST_DECAN;
			case 1:
				return SECOND_DECAN;
			case 2:
				return THIRD_DECAN;
			default:
				return null;
			}
		}
	}		

	public enum Sex{
		MALE,
		FEMALE;
		
		/**
		 * The accepted numbers equal the ordinals that DatabaseHandler writes, so 0 is MALE and 1
		 * is FEMALE.
		 */
		public static Sex parse(int sex){
			switch (sex) {
			case 0:
				return MALE;
			case 1:
				return FEMALE;
			default:
				return null;
			}
		}
	}
	
	/**
	 * -1 marks a person with no database id yet; DatabaseHandler returns the id from addPerson
	 * rather than storing it here.
	 */
	private int _id = -1;
	private String _name;
	private Sex _sex;
	private Date _birthDay;
	/**
	 * Derived by initSignAndDecan, or set directly by the sign-based constructor, setSign and
	 * setDecan.
	 */
	private AstrologicalSign _sign;
	private AstrologicalDecan _decan;
	private String _picturePath;

	/**
	 * No birthday is set here, so sign and decan stay null until setBirthDay is called.
	 */
	public Person(){
		setSex(Sex.MALE);
	}
	
	public Person(int id, String name, Date birthDay, Sex sex, String picturePath){
		setId(id);
		setName(name);
		setBirthDay(birthDay);
		setSex(sex);
		setPicturePath(picturePath);
		initSignAndDecan();
	}

	public Person(String name, Date birthDay, Sex sex, String picturePath){
		setName(name);
		setBirthDay(birthDay);
		setSex(sex);
		setPicturePath(picturePath);
		initSignAndDecan();
	}

	/**
	 * setBirthDay(null) clears sign and decan, so the given values must be assigned after it, as
	 * here.
	 */
	public Person(Sex sex, AstrologicalSign sign, AstrologicalDecan decan){
		setName(null);
		setBirthDay(null);
		setSex(sex);
		setPicturePath(null);
		_sign = sign;
		_decan = decan;
	}
	
	public Person(Date birthDay, Sex sex){
		setName(null);
		setBirthDay(birthDay);
		setSex(sex);
		setPicturePath(null);
		initSignAndDecan();
	}
	
	/**
	 * The picture is downloaded into local storage while the object is being built. If the
	 * download fails, the path is null and getImageBitmap shows a placeholder.
	 */
	public Person(PeopleSocialNetworkItem item, Context context){
		setName(item.getFullName());
		setBirthDay(item.getBirthDay());
		setSex(item.getSex());
		setPicturePath(DatabaseHandler.saveImage(item.getUrlPicture(), context));
		initSignAndDecan();
	}
	
	/**
	 * Numbers the 36 decans from 0 to 35 in sign order, for example LEO (4) in SECOND_DECAN (1)
	 * gives 4 * 3 + 1 = 13. Both sign and decan must be non-null.
	 */
	public int getDecanIndex(){
		int correctedSign = _sign.ordinal() * 3;
		return correctedSign+ _decan.ordinal();
	}
	/**
	 * Recomputing here replaces any sign or decan set earlier through setSign or setDecan.
	 */
	public void setBirthDay(Date birthDay) {
		_birthDay = birthDay;
		initSignAndDecan();
	}

	private void initSignAndDecan() {
		if (_birthDay == null) {
			_sign = null;
			_decan = null;
			return;
		}
		// Calendar.getInstance uses the device's default time zone, so the same Date can yield a
		// different day, and therefore a different decan, in another zone.
		Calendar c = Calendar.getInstance();
		c.setTime(_birthDay);

		int month = c.get(Calendar.MONTH) + 1; // Jan = 0
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Sign and decan boundaries by month and day
		if (month == 3 && day >= 21 && month == 3 && day <= 31) {
			_sign = AstrologicalSign.ARIES;
			_decan = AstrologicalDecan.FIRST_DECAN;
		}
		if (month == 4 && day >= 1 && month == 4 && day <= 10) {
			_sign = AstrologicalSign.ARIES;
			_decan = AstrologicalDecan.SECOND_DECAN;
		}
		if (month == 4 && day >= 11 && month == 4 && day <= 20) {
			_sign = AstrologicalSign.ARIES;
			_decan = AstrologicalDecan.THIRD_DECAN;
		}
		if (month == 4 && day >= 21 && month == 4 && day <= 30) {
			_sign = AstrologicalSign.TAURUS;
			_decan = AstrologicalDecan.FIRST_DECAN;
		}
		if (month == 5 && day >= 1 && month == 5 && day <= 10) {
			_sign = AstrologicalSign.TAURUS;
			_decan = AstrologicalDecan.SECOND_DECAN;
		}
		if (month == 5 && day >= 11 && month == 5 && day <= 20) {
			_sign = AstrologicalSign.TAURUS;
			_decan = AstrologicalDecan.THIRD_DECAN;
		}
		if (month == 5 && day >= 21 && month == 5 && day <= 31) {
			_sign = AstrologicalSign.GEMINI;
			_decan = AstrologicalDecan.FIRST_DECAN;
		}
		if (month == 6 && day >= 1 && month == 6 && day <= 11) {
			_sign = AstrologicalSign.GEMINI;
			_decan = AstrologicalDecan.SECOND_DECAN;
		}
		if (month == 6 && day >= 12 && month == 6 && day <= 21) {
			_sign = AstrologicalSign.GEMINI;
			_decan = AstrologicalDecan.THIRD_DECAN;
		}
		// && binds tighter than ||, so this reads as June 22 onward or July 1 to 2; June 25
		// becomes CANCER, FIRST_DECAN. Every calendar day falls in exactly one of these ranges, so
		// the order of the if statements does not matter.
		if (month == 6 && day >= 22 || month == 7 && day <= 2) {
			_sign = AstrologicalSign.CANCER;
			_decan = AstrologicalDecan.FIRST_DECAN;
		}
		if (month == 7 && day >= 3 && month == 7 && day <= 12) {
			_sign = AstrologicalSign.CANCER;
			_decan = AstrologicalDecan.SECOND_DECAN;
		}
		if (month == 7 && day >= 13 && month == 7 && day <= 22) {
			_sign = AstrologicalSign.CANCER;
			_decan = AstrologicalDecan.THIRD_DECAN;
		}
		if (month == 7 && day >= 23 || month == 8 && day <= 2) {
			_sign = AstrologicalSign.LEO;
			_decan = AstrologicalDecan.FIRST_DECAN;
		}
		if (month == 8 && day >= 3 && month == 8 && day <= 13) {
			_sign = AstrologicalSign.LEO;
			_decan = AstrologicalDecan.SECOND_DECAN;
		}
		if (month == 8 && day >= 14 && month == 8 && day <= 23) {
			_sign = AstrologicalSign.LEO;
			_decan = AstrologicalDecan.THIRD_DECAN;
		}
		if (month == 8 && day >= 24 || month == 9 && day <= 3) {
			_sign = AstrologicalSign.VIRGO;
			_decan = AstrologicalDecan.FIRST_DECAN;
		}
		if (month == 9 && day >= 4 && month == 9 && day <= 13) {
			_sign = AstrologicalSign.VIRGO;
			_decan = AstrologicalDecan.SECOND_DECAN;
		}
		if (month == 9 && day >= 14 && month == 9 && day <= 23) {
			_sign = AstrologicalSign.VIRGO;
			_decan = AstrologicalDecan.THIRD_DECAN;
		}
		if (month == 9 && day >= 24 || month == 10 && day <= 3) {
			_sign = AstrologicalSign.LIBRA;
			_decan = AstrologicalDecan.FIRST_DECAN;
		}
		if (month == 10 && day >= 4 && month == 10 && day <= 13) {
			_sign = AstrologicalSign.LIBRA;
			_decan = AstrologicalDecan.SECOND_DECAN;
		}
		if (month == 10 && day >= 14 && month == 10 && day <= 23) {
			_sign = AstrologicalSign.LIBRA;
			_decan = AstrologicalDecan.THIRD_DECAN;
		}
		if (month == 10 && day >= 24 || month == 11 && day <= 2) {
			_sign = AstrologicalSign.SCORPIO;
			_decan = AstrologicalDecan.FIRST_DECAN;
		}
		if (month == 11 && day >= 3 && month == 11 && day <= 12) {
			_sign = AstrologicalSign.SCORPIO;
			_decan = AstrologicalDecan.SECOND_DECAN;
		}
		if (month == 11 && day >= 13 && month == 11 && day <= 22) {
			_sign = AstrologicalSign.SCORPIO;
			_decan = AstrologicalDecan.THIRD_DECAN;
		}
		if (month == 11 && day >= 23 || month == 12 && day <= 1) {
			_sign = AstrologicalSign.SAGITTARIUS;
			_decan = AstrologicalDecan.FIRST_DECAN;
		}
		if (month == 12 && day >= 2 && month == 12 && day <= 11) {
			_sign = AstrologicalSign.SAGITTARIUS;
			_decan = AstrologicalDecan.SECOND_DECAN;
		}
		if (month == 12 && day >= 12 && month == 12 && day <= 21) {
			_sign = AstrologicalSign.SAGITTARIUS;
			_decan = AstrologicalDecan.THIRD_DECAN;
		}
		// CAPRICORN spans the year boundary: December 22 to 31 is its first decan, and January
		// continues it below.
		if (month == 12 && day >= 22 && month == 12 && day <= 31) {
			_sign = AstrologicalSign.CAPRICORN;
			_decan = AstrologicalDecan.FIRST_DECAN;
		}
		if (month == 1 && day >= 1 && month == 1 && day <= 10) {
			_sign = AstrologicalSign.CAPRICORN;
			_decan = AstrologicalDecan.SECOND_DECAN;
		}
		if (month == 1 && day >= 11 && month == 1 && day <= 20) {
			_sign = AstrologicalSign.CAPRICORN;
			_decan = AstrologicalDecan.THIRD_DECAN;
		}
		if (month == 1 && day >= 21 && month == 1 && day <= 30) {
			_sign = AstrologicalSign.AQUARIUS;
			_decan = AstrologicalDecan.FIRST_DECAN;
		}
		// January 31 alone joins February 1 to 9 in AQUARIUS, SECOND_DECAN.
		if (month == 1 && day >= 31 || month == 2 && day <= 9) {
			_sign = AstrologicalSign.AQUARIUS;
			_decan = AstrologicalDecan.SECOND_DECAN;
		}
		if (month == 2 && day >= 10 && month == 2 && day <= 19) {
			_sign = AstrologicalSign.AQUARIUS;
			_decan = AstrologicalDecan.THIRD_DECAN;
		}
		// Runs from February 20 through March 1, so a leap day, February 29, also becomes PISCES,
		// FIRST_DECAN.
		if (month == 2 && day >= 20 || month == 3 && day <= 1) {
			_sign = AstrologicalSign.PISCES;
			_decan = AstrologicalDecan.FIRST_DECAN;
		}
		if (month == 3 && day >= 2 && month == 3 && day <= 10) {
			_sign = AstrologicalSign.PISCES;
			_decan = AstrologicalDecan.SECOND_DECAN;
		}
		if (month == 3 && day >= 11 && month == 3 && day <= 20) {
			_sign = AstrologicalSign.PISCES;
			_decan = AstrologicalDecan.THIRD_DECAN;
		}
	}

	@Override
	public String toString() {
		// The picture path is left out of this text.
		return "Person [_id=" + _id
				+ ", _name=" + _name
				+ ", _sex=" + _sex
				+ ", _birthDay=" + _birthDay
				+ ", _sign=" + _sign
				+ ", _decan=" + _decan + "]";
	}

	public Date getBirthday() {
		return _birthDay;
	}
	
	public AstrologicalDecan getDecan(){
		return _decan;
	}
	
	public int getId() {
		return _id;
	}
	
	public String getName(){
		return _name;
	}

	public String getPicturePath() {
		return _picturePath;
	}

	public Sex getSex(){
		return _sex;
	}
	
	public AstrologicalSign getSign() {
		return _sign;
	}

	/**
	 * Sets the decan without checking it against the birthday; the next setBirthDay replaces it.
	 */
	public void setDecan(AstrologicalDecan decan){
		_decan = decan;
	}

	public void setId(int id) {
		_id = id;
	}
	
	public void setName(String name) {
		_name = name;
	}

	public void setPicturePath(String picturePath) {
		_picturePath = picturePath;
	}

	public void setSex(Sex sex) {
		_sex = sex;
	}

	/**
	 * Like setDecan, this bypasses the birthday, and the next setBirthDay replaces the value.
	 */
	public void setSign(AstrologicalSign sign) {
		_sign = sign;
	}

}
