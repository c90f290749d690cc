// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import com.lotus.sametime.core.comparch.STEvent;

/** Users who entered a section, or the one who left it. */
public class SectionEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final UserInPlace[] users;

	public SectionEvent(Section section, int id, UserInPlace[] users) {
		super(section, id);
		this.users = users;
	}

	public UserInPlace[] getUsers() {
		return users;
	}

	public UserInPlace getUser() {
		return users.length > 0 ? users[0] : null;
	}
}
