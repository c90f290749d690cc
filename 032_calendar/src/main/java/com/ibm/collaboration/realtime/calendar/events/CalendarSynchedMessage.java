/*
 * Typed message reporting a completed sync, exposing the synched entries stored in its properties.
 */
package com.ibm.collaboration.realtime.calendar.events;

import com.ibm.collaboration.realtime.calendar.CalendarPlugin;
import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;

public class CalendarSynchedMessage extends CalendarMessage {

	public CalendarSynchedMessage() {
		super(CalendarPlugin.CalendarSynched);
	}
	public CalendarEntry[] getCalendarEntries(){
		// Returns null when the property is absent; a value of another type throws
		// ClassCastException.
		return (CalendarEntry[])getProperty(CALENDAR_ENTRIES);
	}
}
