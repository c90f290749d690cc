package com.ibm.collaboration.realtime.people;

/**
 * Defines the interface which should be implemented by classes which are interested
 * in receiving WATCH/IGNORE group subscription events. GroupSubscriptionDelegate
 * should be plugged into GroupSubscriptionMgr via setGroupSubscriptionDelegate
 * method.
 *
 */
public interface GroupSubscriptionDelegate {

	/**
	 * Handles a group subscription event.
	 * 
	 * @param groupSubscriptionEvent the group subscription event received
	 */
	public void handleGroupSubscriptionEvent(GroupSubscriptionEvent groupSubscriptionEvent);
}
