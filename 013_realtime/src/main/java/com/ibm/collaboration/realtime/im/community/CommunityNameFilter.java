/*
 * Accepts a community only when its name equals the stored name exactly, with case counted.
 */
package com.ibm.collaboration.realtime.im.community;

public class CommunityNameFilter implements ICommunityFilter 
{
	private final String commName;
	
	public CommunityNameFilter(String commName)
	{
		this.commName = commName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityFilter#accept(com.ibm.collaboration.realtime.im.community.CommunityInternal)
	 */
	public boolean accept(CommunityInternal community) 
	{
		// A null stored name rejects every community, and a community with a null name fails
		// equals.
		if (commName != null && commName.equals(community.getName()))
		{
			return true;
		}
		return false;
	}

}
