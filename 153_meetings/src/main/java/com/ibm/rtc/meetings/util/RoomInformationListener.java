/*
 * Listener interface declaring one no-argument callback, informationUpdated, returning nothing.
 */
package com.ibm.rtc.meetings.util;

public interface RoomInformationListener {

	public void informationUpdated();
	
}
