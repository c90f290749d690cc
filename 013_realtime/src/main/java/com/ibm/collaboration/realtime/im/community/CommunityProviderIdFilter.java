/*
 * Accepts a community whose provider id equals the stored provider id, ignoring case.
 */
package com.ibm.collaboration.realtime.im.community;

public class CommunityProviderIdFilter implements ICommunityFilter 
{
	private final String providerId;
	
	public CommunityProviderIdFilter(String providerId)
	{
		this.providerId = providerId;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityFilter#accept(com.ibm.collaboration.realtime.im.community.CommunityInternal)
	 */
	public boolean accept(CommunityInternal community) 
	{
		// A stored "ABC" accepts provider id "abc"; a null stored id rejects every community,
		// since equalsIgnoreCase(null) is false.
		return (community.getProviderId().equalsIgnoreCase(providerId));
	}

}
