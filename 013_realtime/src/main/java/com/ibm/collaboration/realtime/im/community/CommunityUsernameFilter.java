/*
 * Accepts a community whose username matches the stored username ignoring case, as
 * CommunityResolver uses it for the user part of a host:user alias.
 */
package com.ibm.collaboration.realtime.im.community;

public class CommunityUsernameFilter implements ICommunityFilter 
{
	private final String username;
	
	public CommunityUsernameFilter(String username)
	{
		this.username = username;
	}	
		
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityFilter#accept(com.ibm.collaboration.realtime.im.community.CommunityInternal)
	 */
	public boolean accept(CommunityInternal community) 
	{
		// A community without a username is rejected; "Bob" and "bob" match.
		if (community.getUsername() != null && community.getUsername().equalsIgnoreCase(username))
		{
			return true;
		}
		return false;
	}

}
