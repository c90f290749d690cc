package com.ibm.collaboration.realtime.contacts.search;

/**
 * A directory service that can also count the members of groups.
 */
public interface DirectoryService2 extends DirectoryService
{
	public GroupSizeLookup createGroupSizeLookup();
}
