/*
 * String names for the four community events: added, removed, available and settings changed.
 */
package com.ibm.rtc.meetings.servers;

public class CommunityEvents {
	public static final String COMMUNITY_ADDED = "NewCommunityAdded";
	public static final String COMMUNITY_REMOVED = "CommunityRemoved";
	public static final String COMMUNITY_AVAILABLE = "CommunityAvailable";
	public static final String COMMUNITY_SETTINGS_CHANGED = "CommunityChanged";
}
