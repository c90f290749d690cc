/*
 * Typed message asking the handler to show the status dialog, fixed to the StatusPromptDialog
 * code.
 */
package com.ibm.collaboration.realtime.calendar.events;

import com.ibm.collaboration.realtime.calendar.CalendarPlugin;

public class StatusPromptMessage extends CalendarMessage {

	public StatusPromptMessage() {
		super(CalendarPlugin.StatusPromptDialog);
	}

}
