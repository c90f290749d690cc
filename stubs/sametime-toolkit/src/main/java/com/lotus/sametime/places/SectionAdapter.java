// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

/** A section listener that does nothing; subclasses override what they hear. */
public class SectionAdapter implements SectionListener {
	public void usersEntered(SectionEvent event) {
	}

	public void userLeft(SectionEvent event) {
	}

	public void addAllowedUsersFailed(SectionEvent event) {
	}

	public void removeAllowedUsersFailed(SectionEvent event) {
	}
}
