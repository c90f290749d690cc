// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

/** Told of the status of the users a watch list holds. */
public interface StatusListener {
	void userStatusChanged(StatusEvent event);

	void groupCleared(StatusEvent event);
}
