package com.ibm.collaboration.realtime.contacts.search;

import java.util.EventListener;

/**
 * Told of the results of a name lookup.
 */
public interface LookupListener extends EventListener
{
	public void handleLookupEvent(LookupEvent event);
}
