package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

/** Receives the members of a public group. */
public interface GroupLookupListener {
	public void handleGroupContentLookupEvent(GroupContentLookupEvent event);
}
