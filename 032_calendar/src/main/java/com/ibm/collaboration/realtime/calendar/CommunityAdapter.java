/*
 * Asks the calendar plugin to clean up its meeting status timer when a community login event has
 * type 1; other event types are ignored.
 */
package com.ibm.collaboration.realtime.calendar;

import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;

public class CommunityAdapter extends CommunityListenerAdapter {
	
	public void handleCommunityLoginEvent(CommunityLoginEvent e) {
		switch (e.getType()) {
		case 1:
			// The plugin instance can be null, so it is checked before use.
			if(null != CalendarPlugin.getDefault()) {
				CalendarPlugin.getDefault().cleanUpMeetingStatusTimer();
			}
			break;
		default:
			break;
		}
		
	}
}
