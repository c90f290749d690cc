package com.ibm.collaboration.realtime.im.community;

/**
 * Interface for matching on various community properties.
 */
public interface ICommunityFilter
{
	/**
	 * Check whether a given community matches the criteria associated with this filter.
	 * 
	 * @param community The community to test.
	 * @return <code>true</code> if the community matches the criteria associated with this filter; otherwise, <code>false</code>.
	 */
	public boolean accept(CommunityInternal community);
}
