package com.ibm.collaboration.realtime.contacts.search;

/**
 * Queries the number of members of groups; one event comes per group.
 */
public interface GroupSizeLookup
{
	public void queryGroupSize(String[] groupIds);

	public void addGroupSizeLookupListener(GroupSizeLookupListener l);

	public void removeGroupSizeLookupListener(GroupSizeLookupListener l);
}
