package com.ibm.collaboration.realtime.contacts.search;

import java.util.EventListener;

/**
 * Told of the results of a group content query.
 */
public interface GroupLookupListener extends EventListener
{
	public void handleGroupContentLookupEvent(GroupContentLookupEvent event);
}
