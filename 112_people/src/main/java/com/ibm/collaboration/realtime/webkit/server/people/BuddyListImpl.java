/*
 * Holds a contact list as a list of groups, either handed in or built from the toolkit's server
 * list. The toolkit constructor wraps each private group with the person cache for its members and
 * each public group with a fixed community id. It registers every wrapped group in the group cache
 * and keeps server order. getGroups copies into a new array, so callers can't change the list
 * through it.
 */
package com.ibm.collaboration.realtime.webkit.server.people;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ibm.collaboration.realtime.webkit.people.AbstractBuddyList;
import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.people.GroupCache;
import com.ibm.collaboration.realtime.webkit.people.PersonCache;
import com.lotus.sametime.buddylist.BL;
import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.PrivateGroup;
import com.lotus.sametime.buddylist.PublicGroup;

/** The user's contact list: its private and public groups, each kept in the group cache. */
public class BuddyListImpl extends AbstractBuddyList {

	private final List<Group> groups;

	/**
	 * The given list is kept as is, so the caller's later changes show here.
	 */
	public BuddyListImpl(List<Group> groups) {
		this.groups = groups;
	}

	/** Takes the groups of the server's list; public groups belong to the given community. */
	public BuddyListImpl(BL bl, PersonCache personCache, GroupCache groupCache) {
		this(new ArrayList<Group>());
		for (Iterator<BLGroup> iter = bl.getblGroups().iterator(); iter.hasNext();) {
			BLGroup blGroup = iter.next();
			Group group;
			if (blGroup instanceof PrivateGroup) {
				group = new PrivateGroupImpl((PrivateGroup) blGroup, personCache);
			} else if (blGroup instanceof PublicGroup) {
				group = new PublicGroupImpl((PublicGroup) blGroup, "st1750482576");
			} else {
				// Groups of any other kind are neither cached nor listed.
				continue;
			}
			groupCache.addGroup(group);
			groups.add(group);
		}
	}

	public Group[] getGroups() {
		return groups.toArray(new Group[groups.size()]);
	}

	public boolean isEmpty() {
		return groups.isEmpty();
	}
}
