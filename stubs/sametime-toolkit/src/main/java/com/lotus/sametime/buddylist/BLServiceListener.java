// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.buddylist;

/** Told of reading and writing the contact list kept on the server. */
public interface BLServiceListener {
	void blRetrieveSucceeded(BLEvent event);

	void blRetrieveFailed(BLEvent event);

	void blSetSucceeded(BLEvent event);

	void blSetFailed(BLEvent event);

	void blUpdated(BLEvent event);

	void blOverflowed(BLEvent event);

	void serviceAvailable(BLEvent event);

	void serviceUnavailable(BLEvent event);
}
