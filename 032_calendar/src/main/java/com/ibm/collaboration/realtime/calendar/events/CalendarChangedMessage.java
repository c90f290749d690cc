/*
 * Message that carries one calendar entry as a named property, tagged with the plugin's
 * entry-changed event code.
 */
package com.ibm.collaboration.realtime.calendar.events;

import com.ibm.collaboration.realtime.calendar.CalendarPlugin;
import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

public class CalendarChangedMessage extends CalendarMessage {
	/**
	 * Same code the constructor passes up, exposed so receivers can match this message type.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = CalendarPlugin.CalendarEntryChanged; 

	public CalendarChangedMessage() {
		super(CalendarPlugin.CalendarEntryChanged);
	}

	public void setCalendarEntry(CalendarEntry calendarEntry) {
		setProperty("calendarEntry", calendarEntry);
	}

	public CalendarEntry getCalendarEntry() {
		// Must use the setter's key string, and the cast assumes only a CalendarEntry was stored
		// there.
		return (CalendarEntry) getProperty("calendarEntry");
	}
}
