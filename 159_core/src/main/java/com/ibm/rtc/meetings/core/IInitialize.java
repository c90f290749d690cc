package com.ibm.rtc.meetings.core;

/**
 * An interface to initialize, such as meeting content.
 *
 */
public interface IInitialize {
	
	/**
	 * Initialize something.
	 * 
	 * @param session
	 */
	public void init(Session session);

}
