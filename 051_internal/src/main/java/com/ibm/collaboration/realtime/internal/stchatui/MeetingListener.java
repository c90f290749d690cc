package com.ibm.collaboration.realtime.internal.stchatui;

import java.net.URL;

/** Receives the outcome of a MeetingLauncher: the meeting's address to open, or the failure. */
public interface MeetingListener {

	public void launchMeeting(MeetingInfo meetingInfo, URL urlToLaunch);

	public void meetingCreationFailed(MeetingInfo info, int reason);
}
