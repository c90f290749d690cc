package com.ibm.collaboration.realtime.contacts.search;

import java.util.EventObject;

/**
 * The result of querying the details of a user. Type 0: succeeded, the user info holds them;
 * type 1: failed.
 */
public class UserInfoLookupEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final int type;
	private final String user;
	private final ContactInfo userInfo;

	public UserInfoLookupEvent(Object source, int type, String user, ContactInfo userInfo)
	{
		super(source);
		this.type = type;
		this.user = user;
		this.userInfo = userInfo;
	}

	public UserInfoLookupEvent(Object source, int type, String user)
	{
		this(source, type, user, null);
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Returns the id of the user that was queried.
	 */
	public String getUser()
	{
		return user;
	}

	public ContactInfo getUserInfo()
	{
		return userInfo;
	}
}
