/*
 * Holds a buddy list as an ordered list of root groups, where private groups can nest sub groups
 * and other groups are leaves, and answers queries by recursive depth-first walks over that tree.
 * When the live flag is set, adding, removing and resetting root groups is also passed to the
 * BuddyListMgr singleton so its tree stays in step. Besides the groups, it carries community
 * configs, a version, last-updated text, and external and server modification IDs that are checked
 * against ImHub preferences. It also holds a lazily created map of attached data. Most queries
 * iterate over a fresh array from getRootGroups rather than over the internal list itself.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupComparator;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.BaseGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BuddyListImpl implements BuddyList, Cloneable {
	private String lastUpdated;
	
	private List<CommunityConfig> communityConfigs;
	
	private String version;

	/**
	 * Kept in insertion order until sort runs. addRootGroup rejects entries equal to an existing
	 * one. sort and resetRootGroups replace this list object, so a list obtained earlier from
	 * getRootGroupsAsList stops reflecting this buddy list.
	 */
	private ArrayList<Group> rootGroups = new ArrayList<Group>();
	
    /**
     * When true, root group additions, removals and resets are mirrored to BuddyListMgr; set only
     * through setIsLive.
     */
    private boolean isLive;
    
    /**
     * The external modification ID of this buddy list (might be <code>null</code>)
     */
    private String externalModificationId;
    
    /**
     *The server modification ID of this buddy list (might be <code>null</code>)
     */
    private String serverModificationId;
    
    /**
     * Map for attached data
     */
    private HashMap<String, Object> dataMap;

	/**
	 * Sets whether this is a live buddy list
	 * @param isLive <code>true</code> if this is a live buddy list, <code>false</code> otherwise
	 */
	protected void setIsLive(boolean isLive) {
		this.isLive = isLive;
	}
	
    /**
	 * @see com.ibm.collaboration.realtime.buddylist.BuddyList#addRootGroup(com.ibm.collaboration.realtime.people.Group)
	 */
	public void addRootGroup(Group group) {	
		if (group == null) {
			return;
		}
		
		// Duplicates are found with equals, so adding a group equal to an existing root does
		// nothing and the manager is not notified either.
		if (!rootGroups.contains(group)) {
			rootGroups.add(group);
			
			if (isLive) {
				BuddyListMgr.getInstance().addRootGroup(group);
			}
		}
	}
    
	/**
	 * @see com.ibm.collaboration.realtime.buddylist.BuddyList#removeRootGroup(com.ibm.collaboration.realtime.people.Group)
	 */
	public void removeRootGroup(Group group) {
		if (group == null) {
			return;
		}
		
		if (rootGroups.contains(group)) {
			rootGroups.remove(group);
			
			if (isLive) {
				BuddyListMgr.getInstance().removeRootGroup(group);
			}
		}
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.buddylist.BuddyList#getRootGroups()
	 */
	public Group[] getRootGroups() {
		// Returns a new array on each call, so callers can loop over it while the underlying list
		// changes.
		return rootGroups.toArray(new Group[rootGroups.size()]);
	}
	
	/**
	 * Returns the root group with the specified name.
	 * 
	 * @param name the name of the group to return; must be non null.
	 * @return the root group or <code>null</code> if not found
	 */
	public Group getRootGroup(String name) {
		for (Group group : rootGroups) {
			// Matching ignores case, so "Friends" finds a root named "friends"; the first match in
			// list order wins.
			if (group.getName().equalsIgnoreCase(name)) {
				return group;
			}
		}
		
		return null;
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.buddylist.BuddyList#getGroups(com.ibm.collaboration.realtime.people.Person, boolean)
	 */
	public Group[] getGroups(Person person, boolean deep) {
		ArrayList<Group> groups = new ArrayList<Group>();
		
		Group[] rootGroups = getRootGroups();
		
		for (Group group : rootGroups) {
			// In deep mode a root that is not private is skipped entirely; in shallow mode its own
			// membership is checked. Private roots go to the recursive helper either way.
			if (deep) {
				if (GroupUtil.isPrivateGroup(group)) {
					getGroups((PrivateGroup)group, person, deep, groups);
				}
			} else {
				if (GroupUtil.isPrivateGroup(group)) {
					getGroups((PrivateGroup)group, person, deep, groups);
				}
				else {
					if (group.containsPerson(person)) {
						groups.add(group);
					}
				}
			}
		}
		
		return groups.toArray(new Group[groups.size()]);
	}
	
	/**
	 * Adds the private group if it holds the person, then checks each sub group and recurses into
	 * private ones. Example: root P and its private sub group Q both hold the person, giving [P,
	 * Q]. Q is added in the loop, and the contains check at the top of the recursion keeps it from
	 * being added twice. A public sub group holding the person is added only when deep is false.
	 */
	private void getGroups(PrivateGroup groupParam, Person person, boolean deep, ArrayList<Group> groups) {
		if (groupParam.containsPerson(person) && !groups.contains(groupParam)) {
			groups.add(groupParam);
		}
		
		for (Group group : groupParam.getSubGroups()) {
			if (deep) {
				if (GroupUtil.isPrivateGroup(group)) {
					if (group.containsPerson(person)) {
						groups.add(group);
					}
				}
			} else {
				if (group.containsPerson(person)) {
					groups.add(group);
				}
			}
			
			if (GroupUtil.isPrivateGroup(group)) {
				getGroups((PrivateGroup)group, person, deep, groups);
			}
		}
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.buddylist.BuddyList#containsPerson(com.ibm.collaboration.realtime.people.Person, boolean)
	 */
	public boolean containsPerson(Person person, boolean deep) {
		// Uses the same deep and shallow rules as getGroups but stops at the first group that
		// holds the person.
		Group[] rootGroups = getRootGroups();
		
		for (Group group : rootGroups) {
			if (deep) {
				if (GroupUtil.isPrivateGroup(group)) {
					if (containsPerson((PrivateGroup)group, person, deep)) {
						return true;
					}
				}
			} else {
				if (GroupUtil.isPrivateGroup(group)) {
					if (containsPerson((PrivateGroup)group, person, deep)) {					
						return true;
					}
				} else {
					if (group.containsPerson(person)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	private boolean containsPerson(PrivateGroup groupParam, Person person, boolean deep) {
		if (groupParam.containsPerson(person)) {
			return true;
		}
		
		for (Group group : groupParam.getSubGroups()) {
			if (deep) {
				if (GroupUtil.isPrivateGroup(group)) {
					if (group.containsPerson(person)) {
						return true;
					}
				}
			} else {
				if (group.containsPerson(person)) {
					return true;
				}
			}

			if (GroupUtil.isPrivateGroup(group)) {
				if (containsPerson((PrivateGroup)group, person, deep)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.buddylist.BuddyList#containsGroup(com.ibm.collaboration.realtime.people.Group)
	 */
    public boolean containsGroup(Group groupP) {
    	Group[] rootGroups = getRootGroups();
    	
    	// Compares groups with equals and searches depth-first. Only PrivateGroup instances are
    	// descended, since they are the only groups with sub groups here.
    	for (Group g : rootGroups) {
			if (g.equals(groupP)) {
				return true;
			}
			
			if (g instanceof PrivateGroup &&
					containsGroup((PrivateGroup)g, groupP)) {
				return true;
			}
		}
    
    	return false;
    }
    
    private static boolean containsGroup(PrivateGroup groupP, Group g) {
    	for (Group group : groupP.getSubGroups()) {
			if (group.equals(g)) {
				return true;
			}
			
			if (group instanceof PrivateGroup &&
					containsGroup((PrivateGroup)group, g)) {
				return true;
			}
		}
    	
    	return false;
    }
    
	/**
	 * @see com.ibm.collaboration.realtime.buddylist.BuddyList#removePerson(com.ibm.collaboration.realtime.people.Person)
	 */
	public void removePerson(Person person) {
		Group[] rootGroups = getRootGroups();
		
		// Only private groups are changed; a root that is not private keeps its members.
		for (Group group : rootGroups) {
			if (group instanceof PrivateGroup) {
				removePerson((PrivateGroup)group, person);
			}
		}
	}
	
	/**
	 * Removes the specified person from the specified group and all of its
	 * private sub groups.
	 */
	private void removePerson(PrivateGroup groupParam, Person person) {
		// Works post-order: all private sub groups are cleared before this group itself.
		for (Group group : groupParam.getSubGroups()) {
			if (group instanceof PrivateGroup) {
				removePerson((PrivateGroup)group, person);
			}
		}
		
		if (groupParam.containsPerson(person)) {
			groupParam.removePerson(person);
		}
	}
	
	public List<Group> getRootGroupsAsList() {
		// Returns the internal list itself, so changes made through it skip the duplicate check
		// and the live notification.
		return rootGroups;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public boolean isEmpty() {
		// Counts only root groups, so a list whose roots hold no persons is still not empty.
		if (rootGroups.size() <= 0) {
			return true;
		}
		return false;
	}

	public List<CommunityConfig> getCommunityConfigs() {
		return communityConfigs;
	}
	
	public void setCommunityConfigs(List<CommunityConfig> communityConfigs) {
		this.communityConfigs = communityConfigs;
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.buddylist.BuddyList#clear()
	 */
	public void clear() {
		// Empties only the local list; the manager is not told even when live.
		rootGroups.clear();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void resetRootGroups(Group[] groups) {
		// A new list is created first. When live, the manager's tree is reset to an empty Node so
		// that the following addRootGroup calls rebuild it. A null array leaves the list empty,
		// and duplicates in the array collapse to one entry.
		rootGroups = new ArrayList<Group>();
		
		if (isLive) {
			BuddyListMgr.getInstance().getImHubTreeMgr().resetRootNode(new Node());
		}
		
		if (groups != null) {
			for (int i = 0; i < groups.length; i++) {
				addRootGroup(groups[i]);
			}
		}
	}
	
	public int getPersonCount(boolean deep) {
		// With deep true, a person in two groups is counted once; with deep false, each occurrence
		// is counted.
		Person[] persons = getAllPersons(deep);
		return persons.length;
	}
	
	public int getPersonCount(String[] personTypes, boolean deep) {
		Person[] persons = getAllPersons(personTypes, deep);
		return persons.length;
	}
	
	public int getGroupCount() {
		Group[] groups = getAllGroups();
		return groups.length;
	}
	
	public PrivateGroup[] getAllPrivateGroups() {
		// The cast below assumes every group whose getType equals "private" is a PrivateGroup.
		Group[] groups = getAllGroups("private");
		PrivateGroup[] privGroups = new PrivateGroup[groups.length];
		for (int i = 0; i < groups.length; ++i) {
			privGroups[i] = (PrivateGroup)groups[i];
		}
		return privGroups;
	}
	
	public PublicGroup[] getAllPublicGroups() {
		Group[] groups = getAllGroups("public");
		PublicGroup[] publicGroups = new PublicGroup[groups.length];
		for (int i = 0; i < groups.length; ++i) {
			publicGroups[i] = (PublicGroup)groups[i];
		}
		return publicGroups;
	}
	
	public Group[] getAllGroups() {
		return getAllGroups(null);
	}
	
	/**
	 * A null groupType collects every group.
	 */
	private Group[] getAllGroups(String groupType) {
		ArrayList<Group> groups = new ArrayList<Group>();
		
		Group[] rootGroups = getRootGroups();
		
		for (Group group : rootGroups) {
			getAllGroups(groupType, group, groups);
		}
		
		return groups.toArray(new Group[groups.size()]);
	}
	
	/**
	 * Pre-order: the group is added before its sub groups. A private group that does not match the
	 * type is still descended, so matching groups nested under it are found.
	 */
	private void getAllGroups(String groupType, Group group, List<Group> groups) {
		if (groupType == null) {
			groups.add(group);
		}
		else if (groupType.equals(group.getType())) {
			groups.add(group);
		}
		
		if (GroupUtil.isPrivateGroup(group)) {
			Group[] subGroups = ((PrivateGroup)group).getSubGroups();
			for (int i = 0; i < subGroups.length; i++) {
				getAllGroups(groupType, subGroups[i], groups);
			}
		}
	}
	
	public Group getGroupById(String groupId) {
		Group[] rootGroups = getRootGroups();
		
		for (Group group : rootGroups) {
			Group result = getGroupById(group, groupId);
			if (result != null) {
				return result;
			}
		}
		
		return null;
	}
	
	public Group getGroupById(Group group, String groupId) {
		// Every visited group must have a non-null ID. The first match in pre-order is returned,
		// with roots taken in list order.
		if (group.getId().equals(groupId)) {
			return group;
		}
		
		if (GroupUtil.isPrivateGroup(group)) {
			Group[] subGroups = ((PrivateGroup)group).getSubGroups();
			for (int i = 0; i < subGroups.length; i++) {
				Group result = getGroupById(subGroups[i], groupId);
				if (result != null) {
					return result;
				}
			}
		}
		
		return null;
	}
	
	public Person[] getAllPersons(boolean deep) {
		return getAllPersons(null, deep);
	}
	
	public Person[] getAllPersons(String[] personTypes, boolean deep) {
		List<String> personTypesList = null;
		// A null or empty type array means no filtering; the types are copied into a list so that
		// contains can be used.
		if (personTypes != null &&
				personTypes.length > 0) {
			personTypesList = new ArrayList<String>();
			
			for (int i = 0; i < personTypes.length; i++) {
				personTypesList.add(personTypes[i]);
			}
		}

		ArrayList<Person> persons = new ArrayList<Person>();
		
		Group[] rootGroups = getRootGroups();
		
		for (Group group : rootGroups) {
			getAllPersons(group, persons, personTypesList, deep);
		}
		
		return persons.toArray(new Person[persons.size()]);
	}
	
	private void getAllPersons(Group group, List<Person> persons, List<String> personTypes, boolean deep) {
		// A group whose type is not listed is skipped together with its whole subtree. Example:
		// with types {"private"}, a public sub group under a private root contributes nothing.
		if (personTypes != null &&
				!personTypes.contains(group.getType())) {
			return;
		}

		Person[] personArray = group.getPersons();
		// Groups that return null or empty person arrays are tolerated.
		if (personArray != null && personArray.length > 0) {
			for (Person person : personArray) {
				if (deep) {
					// Duplicates are removed with a linear List.contains, so this step grows
					// quadratically with the number of persons.
					if (!persons.contains(person)) {
						persons.add(person);
					}
				} else {
					persons.add(person);
				}
			}
		}
		
		if (GroupUtil.isPrivateGroup(group)) {
			Group[] subGroups = ((PrivateGroup)group).getSubGroups();
			for (int i = 0; i < subGroups.length; i++) {
				getAllPersons(subGroups[i], persons, personTypes, deep);
			}
		}
	}

	public void sort() {
		Group[] groups = getRootGroups();
		
		ArrayList<Group> sortedGroups = new ArrayList<Group>(groups.length);
		
		// Each root must implement GroupInternal; its contents are sorted before the roots
		// themselves are ordered by GroupComparator.
		for (Group group : groups) {
			((GroupInternal)group).sort();
			sortedGroups.add(group);
		}
		
		Collections.sort(sortedGroups, GroupComparator.getInstance());
		
		rootGroups = sortedGroups;
	}
	
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies field references, so the data map, version and IDs are shared with
		// the original.
		BuddyListImpl clone = (BuddyListImpl)super.clone();
		
		ArrayList<Group> clonedRootGroups = new ArrayList<Group>();
		for (Group group : rootGroups) {
			// BaseGroup roots are cloned; any other root object is shared between the two lists.
			if (group instanceof BaseGroup) {
				Group cloned = (Group)((BaseGroup)group).clone();
				clonedRootGroups.add(cloned);
			} else {
				clonedRootGroups.add(group);
			}
		}
		
		clone.rootGroups = clonedRootGroups;
		
		// Only an ArrayList is copied, and only shallowly; any other list type, or null, stays
		// shared.
		if (communityConfigs instanceof ArrayList<?>) {
			clone.communityConfigs = (List<CommunityConfig>) ((ArrayList<CommunityConfig>)communityConfigs).clone();
		}
		
		return clone;
	}
	
	public int hashCode() {
		// Every instance hashes to the same value, which stays consistent with equals. With
		// assertions enabled, calling this throws AssertionError instead.
		assert false : "hashCode not designed";
		return 42; // any arbitrary constant will do
	}
    
    public boolean equals(Object obj) {		
		if (!(obj instanceof BuddyListImpl)) {
			return false;
		}
		
		// Compares only root groups, pairwise and in order. The same groups in a different order
		// are unequal, and configs, versions and IDs are ignored.
		Group[] rootGroups1 = getRootGroups();
		Group[] rootGroups2 = ((BuddyListImpl)obj).getRootGroups();
		
		if (rootGroups1.length != rootGroups2.length) {
			return false;
		}
		
		for (int i = 0; i < rootGroups1.length; i++) {
			if (!rootGroups1[i].equals(rootGroups2[i])) {
				return false;
			}
		}

		return true;
	}

	public void setExternalModificationId(String externalModificationId) {
		this.externalModificationId = externalModificationId;
	}

	public String getExternalModificationId() {
		return externalModificationId;
	}
	
	public boolean containsUnprocessedExtModId() {
		// A null or empty ID never counts as unprocessed. Otherwise it counts as unprocessed only
		// when indexOf on the "processedExternalModificationIds" preference returns -1.
		if (getExternalModificationId() == null ||
				getExternalModificationId().equals("")) {
			return false;
		}
		else {
			int index = ImHub.getDefault().getPref("processedExternalModificationIds").indexOf(getExternalModificationId());
			if (index == -1) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	public void setData(String key, Object value) {
		// Null keys are ignored, so getData and removeData with a null key return null.
		if (key != null) {
			getDataMap().put(key, value);
		}
	}
	
	public Object getData(String key) {
		return getDataMap().get(key);
	}
	
	public Object removeData(String key) {
		return getDataMap().remove(key);
	}

	private HashMap<String, Object> getDataMap() {
		// Created on first use by any of the data accessors, including getData.
		if (dataMap == null) {
			dataMap = new HashMap<String, Object>();
		}
		return dataMap;
	}

	public void setServerModificationId(String serverModificationId) {
		this.serverModificationId = serverModificationId;
	}

	public String getServerModificationId() {
		return serverModificationId;
	}
	
	public boolean containsUnprocessedServerModId() {
		// Same rule as for the external ID, checked against the "processedServerModificationIds"
		// preference.
		if (getServerModificationId() == null ||
				getServerModificationId().equals("")) {
			return false;
		}
		else {
			int index = ImHub.getDefault().getPref("processedServerModificationIds").indexOf(getServerModificationId());
			if (index == -1) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	public CommunityConfig getFirstCommunityConfig() {
		// Returns the first config in list order, or null when there is no list or it is empty.
		if (getCommunityConfigs() == null ||
				getCommunityConfigs().isEmpty()) {
			return null;
		}
		
		return getCommunityConfigs().get(0);
	}
}
