// Stand-in for the meeting-server client toolkit: who the meeting server says has logged in.
package com.ibm.rtccore.connection;

public class UserLoginContext {

	private final String userName;
	private final String userEmailId;

	public UserLoginContext(String userName, String userEmailId) {
		this.userName = userName;
		this.userEmailId = userEmailId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserEmailId() {
		return userEmailId;
	}
}
