package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.people.actions.GroupAction;

import java.util.List;

/**
 * This service provides a unified management interface for managing your Groups.
 * User group information is managed as model objects and this service provides an 
 * abstraction to create, read, update and delete operations against those objects.  
 * 
 */
public interface IGroupService {
	/**
	 * This is the lookup key for the service: the fully qualified interface name,
	 * "com.ibm.collaboration.realtime.people.IGroupService". Moving or renaming the interface
	 * changes the key that every registrant and caller uses. The value comes from getName() rather
	 * than a literal, so it is not a compile-time constant and other classes read it at run time
	 * instead of inlining it. Callers rely on these cache rules. getNewPrivateGroup returns a
	 * group that is not cached until it is added. getGroupById returns null for an unknown id and
	 * can never find a group whose id is null. addGroups keeps a group that is already cached
	 * instead of replacing it. The three-argument getGroup creates a missing group; the four- and
	 * five-argument forms create or cache one only when their flags ask for it.
	 */
	public static final String SVC_TYPE = IGroupService.class.getName();
	
	/**
	 * Get something to construct a new group, don't add it to the cache until the add method is called
	 * @return new Private Group
	 */
	public PrivateGroup getNewPrivateGroup();
	
	/**
	 * Retrieves a specific group by an arbitrary identifier assigned from 
	 * outside this service <p>Note: A group can have an identifier or ID 
	 * of <code>null</code> and thus not be retrievable through this method
	 * 
	 * @param id the id of the group to retrieve
	 * @return a Group object that has the matching identifier or <code>null</code>
	 * if the matching group could not be found
	 */
	public GroupInternal getGroupById(String id);
	
	
	/**
	 * Returns an array containing the Group objects currently managed
	 * by this service
	 * 
	 * @return an array containing all the groups this service manages
	 */
	public Group[] getAllGroups();

	/**
	 * Returns an array containing the PublicGroup objects that currently
	 * managed by this service that belong to the given community
	 * 
	 * @param communityName name of the community whose Public Groups you are interested in
	 * @return a list of PublicGroups belonging to the community
	 */
	public PublicGroup[] getPublicGroupsByCommunity(String communityName);
	
	/**
	 * Returns list of Group Actions this service currently provides
	 * 
	 * @return list of group actions
	 */
	public List<GroupAction> getGroupActions();
	
	/**
	 * Removes the given group from the cache
	 * @param group
	 * @return boolean - if success, return true
	 */
	public boolean removeGroup(Group group);
	
	/**
	 * Refreshes an external group.
	 *
	 * @param externalGroup the external group
	 */
	public void refreshExternalGroup(IExternalGroup externalGroup);
	
	/**
	 * Gets the group for the specified group type, group name, community name
	 * and creates a new group if it does not exist
	 *
     * @param id      id - the id of the group
     * @param type    Group Type - TYPE_PUBLIC, TYPE_PRIVATE, TYPE_EXTERNAL
     * @param communityId  communityId - the id of the community to which the groups belong - or null 
     * @return Group 
     */
	public GroupInternal getGroup(String id, String type, String communityId);	
	
	/**
	 * Gets the group for the specified group type, group name, community name
	 * and creates a new group it if does not exist, if boolean create is set to true
	
     * @param id      id - the id of the group
     * @param type    Group Type - TYPE_PUBLIC, TYPE_PRIVATE, TYPE_EXTERNAL
     * @param communityId  communityId - the id of the community to which the groups belong - or null 
     * @param create  whether to create the group if it does not exist
     * @return Group 
     */
	public GroupInternal getGroup(String id, String type, String communityId, boolean create);	
	
	/**
	 * Gets the group for the specified group type, group name, community name
	 * and creates a new group if it does not exist, if boolean create is set to true
	 * a Group can also be created and not be cached, if boolean cache is set to false
	 *
     * @param id      id - the id of the group
     * @param type    Group Type - TYPE_PUBLIC, TYPE_PRIVATE, TYPE_EXTERNAL
     * @param communityId  communityId - the id of the community to which the groups belong - or null 
     * @param create  whether to create the group if it does not exist
     * @param cache   whether to cache the group
     * @return Group 
     */
	public GroupInternal getGroup(String id, String type, String communityId, boolean create, boolean cache);	
	
	/**
	 * Ignores an array of groups.
	 *
	 * @param groups the groups
	 * @param shouldPersist - true if the ignore should be persisted
	 */
	public void ignore(Group[] groups, boolean shouldPersist);

	/**
	 * Adds listeners to be notified of Group layer events such
	 * as adding or removing a Group from the cache
	 *
	 * @param toAdd the to add
	 */
	public void registerGroupListener(IGroupListener toAdd);

	/**
	 * Removes IGroupListeners from the cache
	 * @param toRemove the group listener to remove 
	 */
	public void unregisterGroupListener(IGroupListener toRemove);

	/**
	 * Allows a group to be added to the cache so that the instance of the
	 * group will be used going forward if a request is made for a group with the same name
	 * @param group
	 */
	public void cacheGroup(Group group);
	
	/**
	 * Adds a collection of groups to be watched
	 *
	 * @param groups the groups
	 */
	public void watch(Group[] groups);
	
	/**
	 * appends an array of groups to the cache but does not remove a group that already exists
	 * @param groups
	 */
	public void addGroups(Group[] groups);
	
	/**
	 * removes an array of groups from the cache
	 * @param groups array of groups to removed
	 */
	public void removeGroups(Group[] groups);
	
	/**
	 * removes all of the cache objects of a particular community
	 * @param communityName
	 */
	public void removeAllGroups(String communityName);

}
