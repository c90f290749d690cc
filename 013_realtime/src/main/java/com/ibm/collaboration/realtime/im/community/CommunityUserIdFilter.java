/*
 * Accepts a community whose user id equals the stored user id exactly, with case counted;
 * CommunityResolver pairs it with host or name filters.
 */
package com.ibm.collaboration.realtime.im.community;

public class CommunityUserIdFilter implements ICommunityFilter 
{
	private final String userId;
	
	public CommunityUserIdFilter(String userId)
	{
		this.userId = userId;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityFilter#accept(com.ibm.collaboration.realtime.im.community.CommunityInternal)
	 */
	public boolean accept(CommunityInternal community) 
	{
		// A null community or one without a user id is rejected, so a null stored id never
		// matches.
		if (community != null && community.getUserId() != null)
		{
			return (community.getUserId().equals(userId));
		}
		
		return false;
	}

}
