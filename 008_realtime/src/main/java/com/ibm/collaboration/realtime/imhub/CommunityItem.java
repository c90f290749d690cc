package com.ibm.collaboration.realtime.imhub;

/**
 * A community as a row of the communities table: its name, type and status texts.
 */
public interface CommunityItem {
	public String getName();

	public String getType();

	public String getStatus();
}
