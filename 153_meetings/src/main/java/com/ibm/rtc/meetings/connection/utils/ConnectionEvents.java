/*
 * Names for the two network state events, unavailable and available.
 */
package com.ibm.rtc.meetings.connection.utils;

public class ConnectionEvents {
	public static final String NETWORK_NOT_AVAILABLE = "NetworkUnavailable";
	
	public static final String NETWORK_AVAILABLE = "NetworkAvailable";
}
