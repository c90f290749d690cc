/*
 * A message event listener whose one override ignores the event it is given.
 */
package com.ibm.collaboration.realtime.invitations;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;

public class InvitationsMessageEventListener extends MessageEventAdapter {
	@Override
	public boolean handleMessageEvent(final MessageEvent event) {
		// Returns false for every event without reading it.
		return false;
	}
}
