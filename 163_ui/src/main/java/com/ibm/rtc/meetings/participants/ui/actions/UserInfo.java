package com.ibm.rtc.meetings.participants.ui.actions;

/**
 * Holds one directory lookup result. userId holds the mail value; displayName may be null.
 */
public class UserInfo 
{
	/**
	 * The user ID
	 */
	public String userId;
	
	/**
	 * The user Display Name
	 */
	public String displayName;
}
