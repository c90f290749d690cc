/*
 * Plain bean for a chat partner's ID, name, identify mode and fixed language; fixedLang starts as
 * the empty string rather than null, while the other strings start null and identifyMode starts at
 * 0.
 */
package com.ibm.collaboration.realtime.instant.team.translation;

/** A chat partner and the language his messages are translated from. */
public class LangUser
{
	private String userId;
	private String userName;
	private int identifyMode;
	private String fixedLang = "";

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public int getIdentifyMode() { return identifyMode; }
	public void setIdentifyMode(int identifyMode) { this.identifyMode = identifyMode; }
	public String getFixedLang() { return fixedLang; }
	public void setFixedLang(String fixedLang) { this.fixedLang = fixedLang; }
}
