/*
 * Holds a server URL, user name, password and community ID as plain get/set properties; nothing is
 * checked or derived, so each field is null until set.
 */
package com.ibm.collaboration.realtime.instant.team.settings;

/**
 * The team-session server of one community, with the user name and password used there.
 */
public class ITSUrlData
{
	private String m_ServerURL;
	private String m_UserName;
	private String m_Password;
	private String m_CommunityID;

	public String getServerURL() { return m_ServerURL; }
	public void setServerURL(String serverURL) { m_ServerURL = serverURL; }
	public String getUserName() { return m_UserName; }
	public void setUserName(String userName) { m_UserName = userName; }
	public String getPassword() { return m_Password; }
	/**
	 * Stores and returns the password exactly as given, with no encoding.
	 */
	public void setPassword(String password) { m_Password = password; }
	public String getCommunityID() { return m_CommunityID; }
	public void setCommunityID(String communityID) { m_CommunityID = communityID; }
}
