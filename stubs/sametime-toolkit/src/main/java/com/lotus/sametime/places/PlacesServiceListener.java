// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

/** Told when the places service comes up or goes down with the login. */
public interface PlacesServiceListener {
	void serviceAvailable(PlacesServiceEvent evt);

	void serviceUnavailable(PlacesServiceEvent evt);
}
