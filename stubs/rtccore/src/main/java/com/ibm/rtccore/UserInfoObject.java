// Stand-in for the meeting-server client toolkit: what the meeting server answered to a join.
package com.ibm.rtccore;

public class UserInfoObject {

	private final String loginID;
	private final String userDisplayName;
	private final String roomName;

	public UserInfoObject(String loginID, String userDisplayName, String roomName) {
		this.loginID = loginID;
		this.userDisplayName = userDisplayName;
		this.roomName = roomName;
	}

	public String getLoginID() {
		return loginID;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public String getRoomName() {
		return roomName;
	}
}
