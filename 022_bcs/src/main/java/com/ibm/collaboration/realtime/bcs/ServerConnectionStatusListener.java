package com.ibm.collaboration.realtime.bcs;

/**
 * Told when the connection to the broadcast server changes (one of the plug-in's MQ_STATUS_
 * codes, with the text to show).
 */
public interface ServerConnectionStatusListener {

	public void handleStatusChange(int status, String message);
}
