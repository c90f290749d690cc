/*
 * Keys and numeric limits shared by the calendar preference page and the defaults initializer.
 */
package com.ibm.collaboration.realtime.calendar.preferences;

public class PreferenceConstants {
	public static final String P_OUTLOOK_CALENDAR_AVAILABLE = "outlook_available";
	
	public static final String P_NOTES_CALENDAR_AVAILABLE = "notes_available";
	
	public static final String P_OUTLOOK_CALENDAR_ENABLED = "outlook_enabled";
	
	public static final String P_NOTES_CALENDAR_ENABLED = "notes_enabled";
	
	public static final String P_POLLING_INTERVAL = "interval";
	
	public static final String P_RANGE = "range";
	
	/**
	 * 60 * 1000 = 60000 milliseconds.
	 */
	public static final long MINUTE = 60 * 1000;
	
	/**
	 * Matches the literal 10 used by the initializer as the stored default.
	 */
	public static final int DEFAULT_CALENDAR_POLLING_INTERVAL = 10;
	
	/**
	 * The preference page rejects interval values outside MIN to MAX, that is 1 to 60.
	 */
	public static final int MAX_CALENDAR_POLLING_INTERVAL = 60; 
	
	public static final int MIN_CALENDAR_POLLING_INTERVAL = 1;
	
	public static final String CALENDAR_OUTLOOK_SEPERATOR = "!";
	
	public static final int DEFAULT_CALENDAR_RANGE = 2;
}
