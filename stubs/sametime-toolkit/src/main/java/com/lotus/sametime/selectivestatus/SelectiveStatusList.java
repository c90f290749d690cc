// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.selectivestatus;

import java.util.Vector;

import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STUser;

/** The users and groups who see me in the display status while my status is the trigger status. */
public class SelectiveStatusList {

	private final String listId;
	private final boolean persistent;
	private final boolean privacyOverridden;
	private final short triggerStatus;
	private final short displayStatus;
	private final Vector<STUser> users = new Vector<STUser>();
	private final Vector<STGroup> groups = new Vector<STGroup>();

	SelectiveStatusList(String listId, boolean persistent, boolean privacyOverridden, short triggerStatus,
			short displayStatus, STUser[] users) {
		this.listId = listId;
		this.persistent = persistent;
		this.privacyOverridden = privacyOverridden;
		this.triggerStatus = triggerStatus;
		this.displayStatus = displayStatus;
		addUsers(users);
	}

	public String getListId() {
		return listId;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public boolean isPrivacyOverridden() {
		return privacyOverridden;
	}

	public short getTriggerStatus() {
		return triggerStatus;
	}

	public short getDisplayStatus() {
		return displayStatus;
	}

	public synchronized STUser[] getUsers() {
		return users.toArray(new STUser[users.size()]);
	}

	public synchronized STGroup[] getGroups() {
		return groups.toArray(new STGroup[groups.size()]);
	}

	public synchronized void addUsers(STUser[] added) {
		for (STUser u : added)
			if (!users.contains(u))
				users.add(u);
	}

	public synchronized void addGroups(STGroup[] added) {
		for (STGroup g : added)
			if (!groups.contains(g))
				groups.add(g);
	}

	/** Removes all users and groups. */
	public synchronized void removeAll() {
		users.clear();
		groups.clear();
	}
}
