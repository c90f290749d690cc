package com.ibm.collaboration.realtime.notification;

/**
 * Hears of messages from the server's administrator.
 */
public interface AdminMessageListener {

	public void adminMessageReceived(AdminMessageEvent event);
}
