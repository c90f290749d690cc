/*
 * Gives the event names used when a meeting server is added, removed, becomes available or has its
 * settings changed.
 */
package com.ibm.rtc.meetings.servers;

public class MeetingServerConfigEvents {
	public static final String MEETING_SERVER_ADDED = "MeetingServerAdded";  //$NON-NLS-1$
	public static final String MEETING_SERVER_REMOVED = "MeetingServerRemoved";  //$NON-NLS-1$
	public static final String MEETING_SERVER_AVAILABLE = "MeetingServerAvailable";  //$NON-NLS-1$
	/**
	 * The value is "MeetingServerChanged", without the word "Settings" that the constant name has.
	 */
	public static final String MEETING_SERVER_SETTINGS_CHANGED = "MeetingServerChanged";  //$NON-NLS-1$

}
