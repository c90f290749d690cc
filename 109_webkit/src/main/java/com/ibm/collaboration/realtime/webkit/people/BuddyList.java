package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.collaboration.realtime.webkit.JSONIsable;

/**
 * The contact list of a user: its groups in order.
 */
public interface BuddyList extends JSONIsable {

	public Group[] getGroups();
}
