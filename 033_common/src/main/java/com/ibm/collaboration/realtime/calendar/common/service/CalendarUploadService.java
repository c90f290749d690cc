package com.ibm.collaboration.realtime.calendar.common.service;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;

import java.util.Hashtable;

/**
 * This interface is used by other components to get information about the calendar entries
 * that are being uploaded.
 *
 */
public interface CalendarUploadService {
	
	/**
	 * A literal, unlike CalendarServiceProvider.SVC_TYPE, so renaming this interface leaves it
	 * unchanged; its text names the common package, not common.service.
	 */
	static public final 	String SVC_TYPE =  "com.ibm.collaboration.realtime.calendar.common.CalendarUploadService";

	/**
	 * Is calendaring on the client enabled?
	 * @return true if calendaring is enabled
	 */
	public boolean isEnabled();
	
	/**
	 *
	 * The calendar synch is about to start - this will return all the calendar entries in local storage
	 * 
	 * @return a hashtable of calendar entries
	 */
	public Hashtable<String, CalendarEntry> calendarSynchStarted();

	/**
	 *
	 * The calendar synch has completed
	 * @param successFul - true if the synch was successful
	 */
	public void calendarSynchComplete(boolean successFul);
	
	/**
	 * 
	 * A calendar entry was uploaded
	 * @param entry
	 */
	public void calendarEntryChanged(CalendarEntry entry);
	
	/**
	 * Calendar was changed.
	 * @param entry_list
	 */
	public void calendarChanged(Hashtable entry_list);
}
