package com.ibm.rtc.meetings.core;

/**
 * An interface to get a meeting engine session.
 *
 */
public interface SessionProvider {
	
	/**
	 * Get the meeting engine session.
	 * @return the meeting session
	 */
	public Session getSession();

}
