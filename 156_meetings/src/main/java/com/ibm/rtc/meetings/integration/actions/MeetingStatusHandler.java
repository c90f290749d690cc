/*
 * Meeting status listener that, when its meeting session is created, attaches a meeting invite
 * tool carrying the meeting's server, owner and room details. The constructor captures all values;
 * sessionCreated encodes each with encodeDash, stores it in a MediaInfo under the MeetingTool
 * keys, builds the tool through ToolFactory and adds it to the meeting. The other status callbacks
 * do nothing.
 */
package com.ibm.rtc.meetings.integration.actions;

import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusListener;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

class MeetingStatusHandler implements MyMeetingStatusListener{
    
    private static final Logger _logger = Logger.getLogger(MeetingStatusHandler.class.getName());
	
	private final String meetingOwner;
	private final String meetingPermaName;
	private final String meetingName;
	private final String hostUrl;
	private final String hostName;
	private final String hostPort;
    private final String browserUrl;
    private final String callData;
	
	public MeetingStatusHandler(String meetingOwner, String meetingPermaName, String meetingName,
			String hostUrl,	String hostName, String hostPort, String browserUrl, String callData){
		this.meetingOwner = meetingOwner;
		this.meetingPermaName = meetingPermaName;
		this.meetingName = meetingName;
		this.hostUrl = hostUrl;
		this.hostName = hostName;
		this.hostPort = hostPort;
        this.browserUrl = browserUrl;
        this.callData = callData;
	}
	
	public void sessionCreated(MyMeetingStatusEvent event){
	    if(_logger.isLoggable(Level.FINE)){
	        _logger.log(Level.FINE, "Session Created, Creating Tool");
        }
		MediaInfo mediaInfo = new MediaInfo(MeetingTool.MEETING_INVITE_TOOL_NAME);
		mediaInfo.put(MeetingTool.MEETING_SERVER_URL, encodeDash(hostUrl));
		mediaInfo.put(MeetingTool.MEETING_OWNER, encodeDash(meetingOwner));
		mediaInfo.put(MeetingTool.MEETING_PERMANAME, encodeDash(meetingPermaName));
		mediaInfo.put(MeetingTool.MEETING_ROOM_NAME, encodeDash(meetingName));
		mediaInfo.put(MeetingTool.MEETING_SERVER_HOST_NAME, encodeDash(hostName));
		mediaInfo.put(MeetingTool.MEETING_SERVER_PORT,encodeDash(hostPort));
		mediaInfo.put(MeetingTool.MEETING_BROWSER_URL, encodeDash(browserUrl));
		// Call data is added only when present; the other values are always stored, a null
		// becoming an empty string.
		if(callData!=null && callData.length()>0){
		  mediaInfo.put(MeetingTool.MEETING_CALLDATA, encodeDash(callData));
	    }
	    // The cast requires the factory to return a MeetingTool for this media info, otherwise a
	    // ClassCastException is thrown.
	    MeetingTool theTool = (MeetingTool)ToolFactory.createTool(mediaInfo, event.getMeeting(), "Sametime");
	    Tool[] tools = new Tool[] {theTool};
	    event.getMeeting().addTools(tools);
	}
	
	/**
	 * Replaces every dash with <stdash>; for example "room-1" becomes "room<stdash>1", and null
	 * becomes "". Neither pattern holds regex special characters here, so replaceAll matches them
	 * literally.
	 */
	public static String encodeDash(String str) {	
		if (str == null) {
			return "";
		}
		return str.replaceAll("-", "<stdash>");
	}
	
	/**
	 * Reverses encodeDash: "room<stdash>1" gives "room-1", and null also gives "".
	 */
	public static String decodeDash(String str) {
		if ( str == null){
			return "";
		}
		return str.replaceAll("<stdash>", "-");
	}
	
	public void joined(MyMeetingStatusEvent event){
		
	}
	
	public void upgradedToNWay(MyMeetingStatusEvent event) {
		
	}
	
	public void joinFailed(MyMeetingStatusEvent event){
		
	}
	
	public void left(MyMeetingStatusEvent event){
		
	}
}
