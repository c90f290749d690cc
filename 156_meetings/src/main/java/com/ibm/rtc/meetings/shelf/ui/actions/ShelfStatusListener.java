package com.ibm.rtc.meetings.shelf.ui.actions;

/**
 * An interface for Actions that need to be notified when the login status of the shelf changes
 */
public interface ShelfStatusListener {

	/**
	 * Enable/disable the action based on boolean.
	 * @param enabled
	 */
	public void shelfLoggedIn(boolean enabled);
	
}
