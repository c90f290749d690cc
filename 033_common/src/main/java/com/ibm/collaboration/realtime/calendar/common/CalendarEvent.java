package com.ibm.collaboration.realtime.calendar.common;

/**
 * Calendar event carrying a calendar entry.
 */
public class CalendarEvent {
	/**
	 * The entry is fixed at construction and is not checked for null.
	 */
	private final CalendarEntry entry;
	
	/**
	 * Construct the event
	 * @param entry the calendar entry associated with the event 
	 */
	public CalendarEvent(CalendarEntry entry) {
		this.entry = entry;
	}
		
	/**
	 * @return the calendar entry associated with the event
	 */
	public CalendarEntry getEntry() {
		return this.entry;
	}
}
