// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

/** Told when the awareness service comes up (after sign-in) and goes down. */
public interface AwarenessServiceListener {
	void serviceAvailable(AwarenessServiceEvent event);

	void serviceUnavailable(AwarenessServiceEvent event);
}
