/*
 * Names the invite tool and the MediaInfo keys under which MeetingStatusHandler stores a meeting's
 * dash-encoded server, owner, room, browser and call data.
 */
package com.ibm.rtc.meetings.integration.actions;

import com.ibm.collaboration.realtime.meeting.CollaborationTool;

public class MeetingTool extends CollaborationTool {

	/**
	 * Media type given to MediaInfo when the invite tool is created.
	 */
	public final static String MEETING_INVITE_TOOL_NAME = "UME Invite Tool"; //$NON-NLS-1$

	public final static String MEETING_SERVER_URL = "meeting.serverurl"; //$NON-NLS-1$
	public final static String MEETING_SERVER_HOST_NAME = "meeting.serverName"; //$NON-NLS-1$
	public final static String MEETING_SERVER_PORT = "meeting.serverPort"; //$NON-NLS-1$
	public final static String MEETING_PERMANAME = "meeting.permaName"; //$NON-NLS-1$
	public final static String MEETING_OWNER = "meeting.owner"; //$NON-NLS-1$
	public final static String MEETING_ROOM_NAME = "meeting.roomName"; //$NON-NLS-1$
    public final static String MEETING_BROWSER_URL = "meeting.browserurl"; //$NON-NLS-1$
    public final static String MEETING_CALLDATA = "meeting.calldata"; //$NON-NLS-1$

}
