/*
 * Localized UI strings for the calendar plugin; NLS assigns each field from the messages bundle
 * when the class loads.
 */
package com.ibm.collaboration.realtime.calendar.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

import org.eclipse.osgi.util.NLS;

public class Messages extends RtcMessages {
	public static String notification_preferences_calendar;
	public static String calendarPreference;
	public static String whenCalendarMeeting;
	public static String whenMeetingOver;
	public static String calendarAlert;
	public static String calendarEntry;
	public static String setMyStatus;
	public static String setMyStatusTooltip;
	/**
	 * Labels used by the preference page for its two checkboxes and the interval field.
	 */
	public static String enableNotesCalendar;
	public static String enableOutlookCalendar;
	public static String calendarRefreshInterval;
	public static String notesPasswordDialogTitle;
	public static String notesPasswordDialogText;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages("com.ibm.collaboration.realtime.calendar.strings.messages", Messages.class); //$NON-NLS-1$
	}
}
