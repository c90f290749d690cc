/*
 * Callback contract for meeting-server changes; added, available and changed receive a
 * MeetingServerConfig, while removal receives only the server id.
 */
package com.ibm.rtc.meetings.servers;

import com.ibm.rtc.meetings.util.MeetingServerConfig;

public interface IMeetingServerListener {
	void meetingServerAdded(MeetingServerConfig server);
	void meetingServerRemoved(String serverId);
	void meetingServerAvailable(MeetingServerConfig server);
	void meetingServerChanged(MeetingServerConfig server);
}
