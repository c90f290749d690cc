package com.ibm.rtc.meetings.core;

/**
 * NotificationEvents
 *
 * This class holds global event names used by the Meeting Engine NotificationCenter. These events are of a global
 * nature only. For example, all toolbars need to listen for the "refreshGlobalToolbar" so they can be refreshed when
 * necessary.
 * 
 */
public class NotificationEvents {

	/**
	 * Listeners match on this exact string, so changing it disconnects existing subscribers.
	 */
	public static final String REFRESH_GLOBAL_TOOLBAR = "refreshGlobalToolbar";
	
}
