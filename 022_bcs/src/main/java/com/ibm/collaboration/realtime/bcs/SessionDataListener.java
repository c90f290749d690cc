package com.ibm.collaboration.realtime.bcs;

/**
 * Told when the data of a broadcast session (a poll, for example) changes.
 */
public interface SessionDataListener {

	public void sessionDataChanged();
}
