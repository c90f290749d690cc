/*
 * Preference-store keys and fixed defaults for calendar settings, with Outlook and Notes calendars
 * each having an available flag and an enabled flag.
 */
package com.ibm.collaboration.realtime.privacy;

public class PreferenceConstants {
	public static final String P_OUTLOOK_CALENDAR_AVAILABLE = "outlook_available"; //$NON-NLS-1$
	public static final String P_NOTES_CALENDAR_AVAILABLE = "notes_available"; //$NON-NLS-1$
	public static final String P_OUTLOOK_CALENDAR_ENABLED = "outlook_enabled"; //$NON-NLS-1$
	public static final String P_NOTES_CALENDAR_ENABLED = "notes_enabled"; //$NON-NLS-1$
	public static final String P_POLLING_INTERVAL = "interval"; //$NON-NLS-1$
	public static final String P_RANGE = "range"; //$NON-NLS-1$
	
	/**
	 * One minute in milliseconds: 60 seconds times 1000.
	 */
	public static final long MINUTE = 60000;
	/**
	 * The default of 10 lies inside the MIN 1 to MAX 60 bounds below.
	 */
	public static final int DEFAULT_CALENDAR_POLLING_INTERVAL = 10;
	public static final int MAX_CALENDAR_POLLING_INTERVAL = 60;
	public static final int MIN_CALENDAR_POLLING_INTERVAL = 1;
	public static final String CALENDAR_OUTLOOK_SEPERATOR = "!"; //$NON-NLS-1$
	public static final int DEFAULT_CALENDAR_RANGE = 2;
}
