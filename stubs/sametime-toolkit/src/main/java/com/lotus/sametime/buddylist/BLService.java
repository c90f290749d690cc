// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.buddylist;

import com.lotus.sametime.core.comparch.STCompApi;

/** Reads the contact list kept on the server; the answer comes through the listeners. */
public interface BLService extends STCompApi {

	void addBLServiceListener(BLServiceListener listener);

	void removeBLServiceListener(BLServiceListener listener);

	void getBuddyList();
}
