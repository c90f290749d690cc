package com.ibm.collaboration.realtime.bcs;

/**
 * Told when the user's status in the chat community changes ("active", "busy", "inMeeting"...).
 */
public interface SametimeStatusListener {

	public void handleStatusChange(String status);
}
