/*
 * Callback, registered via BuddyListService.addBuddyListListener, that receives BuddyListEvent
 * notifications.
 */
package com.ibm.collaboration.realtime.buddylist;

public interface BuddyListListener {
	public void handleBuddyListEvent(BuddyListEvent e);
}
