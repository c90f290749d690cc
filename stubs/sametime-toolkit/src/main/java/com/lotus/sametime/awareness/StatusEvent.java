// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STGroup;

/** Watched users whose status changed, or a group that was cleared. */
public class StatusEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final STWatchedUser[] watchedUsers;
	private final STGroup group;

	public StatusEvent(Object source, int id, STWatchedUser[] watchedUsers, STGroup group) {
		super(source, id);
		this.watchedUsers = watchedUsers;
		this.group = group;
	}

	public STWatchedUser[] getWatchedUsers() {
		return watchedUsers;
	}

	public STGroup getGroup() {
		return group;
	}
}
