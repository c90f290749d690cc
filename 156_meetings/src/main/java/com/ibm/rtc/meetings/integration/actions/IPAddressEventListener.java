/*
 * Records the local IP address chosen for the current connection route whenever the IM connection
 * location changes, by copying the event's SelectedRouteLocalIpAddr property into the meetings
 * preferences.
 */
package com.ibm.rtc.meetings.integration.actions;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IPAddressEventListener extends MessageEventAdapter {
	
	private static Logger logger  = Logger.getLogger(IPAddressEventListener.class.getName());

	public boolean handleMessageEvent(MessageEvent e) {

		if (e.matches(MessageEventConstants.ImConnectionStatusLocationChange)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Received ImConnectionStatusLocationChange Event, using the local IP Address");
			}
			PreferencesUtil.setCurrentConnectIPAddress((String)e.getProperty("SelectedRouteLocalIpAddr"));
		}
		
		// Returns false for every event, including the one it acted on.
		return false;
	}
}
