package com.ibm.rtc.meetings.participants.ui.quickfind;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

/**
 * A person found through the meeting server's user lookup: shows the display name and keeps the
 * user id, tagged with the meeting-person service so its filter admits it.
 */
public class MeetingPersonQuickFindResult extends QuickFindResult {

	private String userId;
	private String displayName;

	public MeetingPersonQuickFindResult(String userId, String displayName) {
		super(displayName);
		this.userId = userId;
		this.displayName = displayName;
		setServiceName(MeetingPersonQuickFindService.SERVICE_NAME);
		setSearchString(MeetingPersonQuickFindService.SERVICE_NAME);
	}

	public String getUserId() {
		return userId;
	}

	public String getDisplayName() {
		return displayName;
	}
}
