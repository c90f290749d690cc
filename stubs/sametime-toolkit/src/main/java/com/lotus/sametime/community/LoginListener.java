// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

import java.util.EventListener;

/** Told when the session signs in and out. */
public interface LoginListener extends EventListener {
	void loggedIn(LoginEvent event);

	void loggedOut(LoginEvent event);
}
