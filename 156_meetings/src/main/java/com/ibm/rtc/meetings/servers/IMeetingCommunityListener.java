/*
 * Callbacks for server community changes; added, available and changed receive the full server
 * config, while removal passes only the server id.
 */
package com.ibm.rtc.meetings.servers;

import com.ibm.rtc.meetings.util.MeetingServerConfig;

public interface IMeetingCommunityListener {
	public void communityAdded(final MeetingServerConfig serverConfig);
	
	public void communityRemoved(final String serverId);
	
	public void communityAvailable(final MeetingServerConfig serverConfig);
	
	public void communityChanged(final MeetingServerConfig serverConfig);
}
