package com.ibm.collaboration.realtime.sample.recentbuddies;

/**
 * Interface for a listener for bound properties associated with the
 * RecentBuddy class, such as nickname or lastChatTime.
 */
public interface IRecentBuddyListener {
	/**
	 * Notification that a bound property has changed.
	 * 
	 * @param buddy	The affected buddy, or null if not known.
	 * @param property	The name of the changed property.
	 */
	public void handleBuddyPropertyChange(RecentBuddy buddy, String property);
}
