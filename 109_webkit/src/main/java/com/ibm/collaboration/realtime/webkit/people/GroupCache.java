package com.ibm.collaboration.realtime.webkit.people;

/**
 * <p>
 * This interface provides methods to cache groups.
 * </p>
 * 
 * @see AbstractBuddyList
 */
public interface GroupCache {

	/**
	 * Add a group to the cache under the given id.
	 * 
	 * @param groupId
	 * @param group
	 */
	public boolean addGroup(String groupId, Group group);

	/**
	 * This method gets a group.
	 * 
	 * @param groupId
	 */
	public Group getGroup(String groupId);
	
	/**
	 * This method adds a Group to the cache.
	 * 
	 * @param group
	 */
	public boolean addGroup(Group group);

}
