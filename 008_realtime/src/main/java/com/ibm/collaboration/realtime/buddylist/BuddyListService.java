package com.ibm.collaboration.realtime.buddylist;

import com.ibm.collaboration.realtime.people.Group;

/**
 * This service manages the current buddy list.
 */
public interface BuddyListService {
    /**
     * Duration for a status message to be automatically replaced by the next
     * message stored in queue.
     */
    public final static long DEFAULT_STATUS_MSG_DURATION = 10 * 1000;

	/**
	 * Registers a listener for BuddyListEvent notifications, such as resets and local or remote
	 * saves.
	 */
	public void addBuddyListListener(BuddyListListener l);
	/**
	 * Pass the same instance that was given to addBuddyListListener.
	 */
	public void removeBuddyListListener(BuddyListListener l);
	
	/**
	 * Adds or replaces specified Group in/to current Buddy List
	 * 
	 * @param group to be added
	 */
	void addRootGroup(Group group);
	
    /**
     * Adds the specified groups to current Buddy List
     *
     * @param groups
     */
    void addRootGroups(Group[] groups);

    /**
     * Removes specified Group from current Buddy List
     * 
     * @param group to be removed
     */
    void removeRootGroup(Group group);

    /**
     * @return a read-only reference to the BuddyList maintained by this Service
     */
    BuddyList getBuddyList();

    /**
     * @return a clone of the BuddyList maintained by this Service
     */
    BuddyList getBuddyListClone();

    /**
     * Resets the current buddy list with the new buddyList
     * 
     * @param buddyList new list
     * @param save true if resetting the logical buddy list also saves the list,
     *            else false.
     */
    void resetBuddyList(BuddyList buddyList, boolean save);

    /**
     * Commands saving of the currently maintained Buddy List to the requested
     * destination
     * 
     * @param remote true to save remotely, else false to save locally
     */
    void saveBuddyList(boolean remote);

    /**
     * Creates and returns an empty BuddyList
     * 
     * @return an empty BuddyList
     */
    BuddyList createNewBuddyList();
    
    /**
     * Sets the buddy list status message, overriding the current status message
     * immediately.
     * 
     * @param statusMsg the status message
     */
    void setStatusBarMessage(String statusMsg);

    /**
     * Sets the buddy list status message for the specified duration.
     * 
     * @param statusMsg
     * @param duration
     */
    void setStatusBarMessage(String statusMsg, long duration);
}
