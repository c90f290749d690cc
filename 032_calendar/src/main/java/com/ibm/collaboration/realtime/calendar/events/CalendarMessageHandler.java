/*
 * Routes incoming message events to calendar actions. handleMessageEvent tests the event against
 * three CalendarPlugin codes in turn, copies the event's properties into a matching typed message,
 * and dispatches to the overloaded handleMessage. It returns true only when one code matched, so
 * any other event is left for other handlers. A sync request starts plugin synchronization, a
 * synched notice logs the received entries, and a status prompt opens the plugin's status dialog.
 */
package com.ibm.collaboration.realtime.calendar.events;

import com.ibm.collaboration.realtime.calendar.CalendarPlugin;
import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;
import com.ibm.collaboration.realtime.calendar.strings.LogMessages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CalendarMessageHandler extends MessageEventAdapter {
	private static final Logger logger = Logger.getLogger(CalendarPlugin.class.getPackage().getName());
	@Override
	public boolean handleMessageEvent(MessageEvent evt) {
		boolean handled = false;
		if (evt.matches(CalendarPlugin.CalendarSync)) {
			CalendarSyncMessage syncMsg = new CalendarSyncMessage();
			syncMsg.setPropertiesMap(evt.getPropertiesMap());
			handleMessage(syncMsg);
			handled = true;
		}
		else if (evt.matches(CalendarPlugin.CalendarSynched)) {
			CalendarSynchedMessage syncMsg = new CalendarSynchedMessage();
			syncMsg.setPropertiesMap(evt.getPropertiesMap());
			handleMessage(syncMsg);
			handled = true;
		} else if (evt.matches(CalendarPlugin.StatusPromptDialog)) {
			StatusPromptMessage spm = new StatusPromptMessage();
			spm.setPropertiesMap(evt.getPropertiesMap());
			handleMessage(spm);
			handled = true;
		}
		return handled;
	}
	public void handleMessage(StatusPromptMessage spm){
		// When no plugin instance exists the dialog is skipped rather than failing.
		if (CalendarPlugin.getDefault() != null)
			CalendarPlugin.getDefault().showStatusDialog();
	}
	public void handleMessage(CalendarSynchedMessage csm) {
		logger.log(Level.INFO, "CalendarSynched called");
		CalendarEntry[] entries = csm.getCalendarEntries();
		// A message without the entries property yields null, so only the call notice is logged.
		if(entries != null){
			for(int i = 0; i<entries.length;i++){
				if(logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, "entry {"+ i +"] " + entries[i]);
			}
		}
	}
	public void handleMessage(CalendarSyncMessage csm) {
		logger.log(Level.FINE, LogMessages.calsynch_called);
		// With no plugin instance, only the start and completion notices are logged.
		if (CalendarPlugin.getDefault() != null)
			CalendarPlugin.getDefault().calendarSynchronize();
		logger.log(Level.FINE, LogMessages.calsynch_complete);
	}
}
