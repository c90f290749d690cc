// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.comparch;

/**
 * A component of a session: it gets the server's messages and the session's login and logout, and
 * talks to the server through the session's link.
 */
public abstract class STComp implements STCompApi {

	protected final STSession session;

	protected STComp(STSession session) {
		this.session = session;
	}

	public STSession getSession() {
		return session;
	}

	protected ServerLink link() {
		return session.getLink();
	}

	/** A message from the server; components pick the commands they handle. */
	protected void received(String command, String[] args) {
	}

	/** The session signed in to the server. */
	protected void loggedIn() {
	}

	/** The session signed out or lost the server. */
	protected void loggedOut(int reason) {
	}
}
