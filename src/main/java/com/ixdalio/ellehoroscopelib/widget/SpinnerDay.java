/*
 * Maps a ten-item day selector to offsets from today. The Day constants run from two days back to
 * seven days ahead in declaration order, so index, ordinal and offset line up as offset = index −
 * 2. getDay and getDelta convert an index to a constant and a constant to an offset, and
 * previousDay/nextDay step one constant along that order.
 */
package com.ixdalio.ellehoroscopelib.widget;

public class SpinnerDay {

	public enum Day {
		BEFORE_YESTERDAY, YESTERDAY, TODAY, TOMORROW, DAY_AFTER_TOMORROW, TODAY_PLUS_3_DAYS, TODAY_PLUS_4_DAYS, TODAY_PLUS_5_DAYS, TODAY_PLUS_6_DAYS, TODAY_PLUS_7_DAYS
	};

	/**
	 * Index equals ordinal for 0 to 9; any other index falls back to TODAY. Example: index 5 gives
	 * TODAY_PLUS_3_DAYS.
	 */
	public static Day getDay(int i_index) {
		Day day = Day.TODAY;

		switch (i_index) {
		case 0:
			day = Day.BEFORE_YESTERDAY;
			break;
		case 1:
			day = Day.YESTERDAY;
			break;
		case 2:
		default:
			day = Day.TODAY;
			break;
		case 3:
			day = Day.TOMORROW;
			break;
		case 4:
			day = Day.DAY_AFTER_TOMORROW;
			break;
		case 5:
			day = Day.TODAY_PLUS_3_DAYS;
			break;
		case 6:
			day = Day.TODAY_PLUS_4_DAYS;
			break;
		case 7:
			day = Day.TODAY_PLUS_5_DAYS;
			break;
		case 8:
			day = Day.TODAY_PLUS_6_DAYS;
			break;
		case 9:
			day = Day.TODAY_PLUS_7_DAYS;
			break;
		}	
		return day;
	}
	
	/**
	 * Gives the offset in days from today, which is ordinal − 2: TODAY_PLUS_3_DAYS (ordinal 5)
	 * gives 3.
	 */
	public static int getDelta(Day i_day) {
		int d;
		switch(i_day) {
		case BEFORE_YESTERDAY:
			d = -2;
			break;
		case YESTERDAY:
			d = -1;
			break;
		case TOMORROW:
			d = 1;
			break;
		case DAY_AFTER_TOMORROW:
			d = 2;
			break;
			
		case TODAY_PLUS_3_DAYS:
			d = 3;
			break;
			
		case TODAY_PLUS_4_DAYS:
			d = 4;
			break;
			
		case TODAY_PLUS_5_DAYS:
			d = 5;
			break;
			
		case TODAY_PLUS_6_DAYS:
			d = 6;
			break;
		
		case TODAY_PLUS_7_DAYS:
			d=7;
			break;
			
		case TODAY:
		default:
			d = 0;
			break;
		}
		
		return d;
	}
	
	/**
	 * Returns null at the first constant, so callers must check the result; otherwise steps back
	 * one ordinal.
	 */
	public static Day previousDay (Day i_day) {
		Day d = null;
		
		if (i_day==Day.BEFORE_YESTERDAY) {
			
		}
		else {
			// exemple
			// today => yesterday
			d = Day.values()[i_day.ordinal()-1];
		}
		
		return d;
	}
	
	/**
	 * Returns null at TODAY_PLUS_7_DAYS, the last constant. Because it steps by ordinal,
	 * reordering the enum changes the result.
	 */
	public static Day nextDay(Day i_day) {
		Day d = null;
		
		if (i_day==Day.TODAY_PLUS_7_DAYS)
		{
			
		}
		else {
			// exemple:
			// today => tomorrow
			d = Day.values()[i_day.ordinal()+1];
		}
		
		return d;
	}
}
