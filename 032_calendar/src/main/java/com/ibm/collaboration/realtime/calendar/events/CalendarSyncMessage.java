/*
 * Typed message for a calendar sync request, fixed to the CalendarSync event code.
 */
package com.ibm.collaboration.realtime.calendar.events;

import com.ibm.collaboration.realtime.calendar.CalendarPlugin;

public class CalendarSyncMessage extends CalendarMessage {
	public CalendarSyncMessage() {
		super(CalendarPlugin.CalendarSync);
	}
}
