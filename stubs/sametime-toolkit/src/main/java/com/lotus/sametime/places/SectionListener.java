// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import java.util.EventListener;

/** Hears the users entering and leaving a section. */
public interface SectionListener extends EventListener {
	void usersEntered(SectionEvent event);

	void userLeft(SectionEvent event);

	void addAllowedUsersFailed(SectionEvent event);

	void removeAllowedUsersFailed(SectionEvent event);
}
