package com.ibm.rtc.meetings.core;

/**
 * An interface for providers that supply capabilities to a room.
 *
 */
public interface IRoomCapabilityProvider {
	
	/**
	 * The room capabilities (e.g. wandering or full screen) for the given server.
	 * 
	 * @param serverUrl
	 * @param spaceId
	 * @return
	 */
	public String getCapabilityForServer(String serverUrl, String spaceId);
}
