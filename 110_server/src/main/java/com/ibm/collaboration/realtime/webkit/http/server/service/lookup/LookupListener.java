package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

/** Receives the results of a name lookup. */
public interface LookupListener {
	public void handleLookupEvent(LookupEvent event);
}
