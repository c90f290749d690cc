package com.ibm.collaboration.realtime.buddylist;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;

import java.util.List;

/**
 * Root groups form the top of the tree and hold the people. Person queries take a subresource flag
 * that decides whether subresource entries are counted. Pass the same flag when comparing the
 * results of getPersonCount, getAllPersons and containsPerson.
 */
public interface BuddyList {

	/**
	 * Adds the root group in JSAPI hierarchy to the Buddy List tree
	 * 
	 * @param group to be added
	 */
    void addRootGroup(Group group);

    /**
     * Removes the root group from JSAPI hierarchy.
     * 
     * @param group to be removed
     */
    void removeRootGroup(Group group);

    /**
     * Removes all of the groups from this BuddyList.
     */
    void clear();

    /**
     * Returns <tt>true</tt> if this BuddyList contains the specified group.
     * 
     * @param group
     * @return true if group is in the BuddyList, else false.
     */
    boolean containsGroup(Group group);

    /**
     * Returns <tt>true</tt> if this BuddyList contains the specified person.
     * 
     * @param person
     * @param subresource
     * @return true if person is in the BuddyList, else false.
     */
    boolean containsPerson(Person person, boolean subresource);

    /**
     * Returns all the groups present in this BuddyList.
     * 
     * @return<code>Group[]</code> containing all the groups present in this
     *                             BuddyList.
     */
    Group[] getAllGroups();

    /**
     * @param subresource
     * @return <code>Person[]</code> containing all the persons present in this
     *         BuddyList.
     */
    Person[] getAllPersons(boolean subresource);
    
    /**
     * Returns all the persons present in this BuddyList.
     * 
     * @param namedProps
     * @param subresource
     * @return <code>Person[]</code> containing all the persons present in this
     *         BuddyList.
     */
    Person[] getAllPersons(String[] namedProps, boolean subresource);

    /**
     * Returns all the private groups present in this BuddyList.
     * 
     * @return <code>PrivateGroup[]</code> containing all the private groups
     *         present in this BuddyList.
     */
    PrivateGroup[] getAllPrivateGroups();

    /**
     * Returns all the public groups present in this BuddyList.
     * 
     * @return <code>PublicGroup[]</code> containing all the public groups
     *         present in this Buddylist.
     */
    PublicGroup[] getAllPublicGroups();
    
    /**
     * Returns the group corresponding to the specified unique id.
     *
     * @param id
     *            of the Group
     * @return <code>Group</code> matching the specified id,
     *         or <code>null</code> if none.
     */
    Group getGroupById(String id);

    /**
     * Returns the number of groups present in this BuddyList.
     * 
     * @return total number of groups.
     */
    int getGroupCount();

    /**
     * Returns the number of persons present in this BuddyList.
     * 
     * @param subresource
     *            true if including subresource parameter, else false
     * @return the total number of persons
     */
    int getPersonCount(boolean subresource);

    /**
     * Returns the number of persons matching the specified properties, present
     * in this BuddyList.
     * 
     * @param namedProps
     * @param subresource
     *            true if including subresource parameter, else false
     * @return the total number of person for the given properties
     */
    int getPersonCount(String[] namedProps, boolean subresource);
    
    /**
     * Gets the root group matching the specified <code>names</code>.
     * 
     * @param names group names to match root with
     * @return the root group matching <code>names</code>, or null if there isn't any.
     */
    Group getRootGroup(String names);

    /**
     * @return the root groups as an array
     */
    Group[] getRootGroups();
    
    /**
     * @return the root groups as a List
     */
    List<? extends Group> getRootGroupsAsList();
    
    /**
     * Returns <tt>true</tt> if this BuddyList contains no groups.
     *
     * @return <tt>true</tt> if this BuddyList contains no groups
     */
    boolean isEmpty();
    
    /**
     * Return a list of groups that the specified person belongs to.
     * 
     * @param person 
     * @param subresource
     *            subresource parameters is included in the search
     * @return an array of groups where the person is a member
     */
    Group[] getGroups(Person person, boolean subresource);

    /**
     * Remove the specified person from the BuddyList.
     * 
     * @param person
     */
    void removePerson(Person person);

    /**
     * Resets all the root groups in this BuddyList to the specified groups.
     * 
     * @param groups the array of groups to which to set this BuddyList
     */
    void resetRootGroups(Group[] groups);
    
    /**
     * Sorts this BuddyList
     */
    void sort();

    /**
     * Attaches an arbitrary object to this list under a name. Every holder of the list shares one
     * namespace, so choose names that will not collide with another caller's data.
     */
    public void setData(String name, Object data);
    
    /**
     * Returns the object stored under name by setData. The type is Object, so the caller casts
     * back to whatever type it stored.
     */
    public Object getData(String name);
    
    /**
     * Drops the entry for name and returns it as an Object, like getData.
     */
    public Object removeData(String name);
}
