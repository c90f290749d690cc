package com.ibm.collaboration.realtime.contacts.search;

import java.util.EventListener;

/**
 * Told of the results of a group size query.
 */
public interface GroupSizeLookupListener extends EventListener
{
	public void handleGroupSizeLookupEvent(GroupSizeLookupEvent event);
}
