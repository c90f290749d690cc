/*
 * Common base for calendar messages: subclasses fix the event code, and CALENDAR_ENTRIES keys the
 * synched entry array.
 */
package com.ibm.collaboration.realtime.calendar.events;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.messages.Message;

public class CalendarMessage extends Message{
	static public final String CALENDAR_ENTRIES = "calendarEntries";

	public CalendarMessage(MessageEventCode code) {
		super(code);
	}
}
