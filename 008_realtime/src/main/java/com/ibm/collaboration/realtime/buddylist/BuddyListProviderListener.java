/*
 * Callback registered on a BuddyListProvider to receive its BuddyListProviderEvent notifications.
 */
package com.ibm.collaboration.realtime.buddylist;

public interface BuddyListProviderListener {
	public void handleBuddyListProviderEvent(BuddyListProviderEvent e);
}
