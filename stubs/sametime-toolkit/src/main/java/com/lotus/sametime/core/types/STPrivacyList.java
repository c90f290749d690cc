// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.types;

import java.util.Hashtable;

/** Who may see my status: an excluding list names those who may not, an including list those who may. */
public class STPrivacyList {

	private final boolean excluding;
	private final Hashtable<String, STUser> users = new Hashtable<String, STUser>();
	private final Hashtable<String, STGroup> groups = new Hashtable<String, STGroup>();

	public STPrivacyList(boolean excluding) {
		this.excluding = excluding;
	}

	public boolean isExcluding() {
		return excluding;
	}

	public void addUser(STUser user) {
		users.put(user.getId().getId(), user);
	}

	public void addGroup(STGroup group) {
		groups.put(group.getId().getId(), group);
	}

	/** The users of the list by their ids. */
	public Hashtable<String, STUser> getPeople() {
		return users;
	}

	/** The groups of the list by their ids. */
	public Hashtable<String, STGroup> getGroups() {
		return groups;
	}
}
