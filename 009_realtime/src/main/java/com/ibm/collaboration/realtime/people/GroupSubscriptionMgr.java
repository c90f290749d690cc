package com.ibm.collaboration.realtime.people;

/**
 * Interface to the client UI to perform WATCH/IGNORE of groups.
 *
 */
public interface GroupSubscriptionMgr {

	/**
	 * Sets the delegate that handles group subscription events.
	 * 
	 * @param groupSubscriptionDelegate Plug-in point for Group SubscriptionDelegate
	 */
	public void setGroupSubscriptionDelegate(GroupSubscriptionDelegate groupSubscriptionDelegate);
	
	/**
	 * Delegates to GroupSubscriptionDelegate.
	 *
	 * @param sGroup the SubscribableGroup object
	 */
	public void handleWatchRequest(SubscribableGroup sGroup);
	/**
	 * Delegates to GroupSubscriptionDelegate.
	 * 
	 * @param sGroup the SubscribableGroup object
	 */
	public void handleIgnoreRequest(SubscribableGroup sGroup);
}
