/*
 * Receives ContactFilterEvents, which ContactFilterImpl delivers to listeners one at a time.
 */
package com.ibm.collaboration.realtime.filter;

public interface ContactFilterListener {
	public void handleContactFilterEvent(ContactFilterEvent event);
}
