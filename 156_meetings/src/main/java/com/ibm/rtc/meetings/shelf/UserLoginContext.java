/*
 * Holds the login name, password and server host a user typed, all set once through the
 * constructor; name and password are read back through getters, and a user id can be set later.
 */
package com.ibm.rtc.meetings.shelf;

/*
 * UserLoginContext is a holder for the login
 * information the user entered
 */
public class UserLoginContext {
	private String userLoginName = null;
	private String userPassword = null;
	private String userID = null;
	private String serverHostName = null;
	
	public UserLoginContext(String loginName, String pwd, String server) {
		userLoginName = loginName;
		userPassword = pwd;
		serverHostName = server;
	}
	public void setUserID(String unid) {
		userID = unid;
	}
	
	public String getUserEnteredLoginName() {
		return userLoginName;
		
	}
	
	public String getUserPassword() {
		return userPassword;
	}
}
