package com.ibm.collaboration.realtime.contacts.search;

/**
 * Queries the members of a group. Results come to the group lookup listeners.
 */
public interface GroupContentLookup
{
	public void queryGroupContent(String groupId);

	public void addGroupLookupListener(GroupLookupListener l);

	public void removeGroupLookupListener(GroupLookupListener l);
}
