package com.ibm.collaboration.realtime.webkit.http.server.service.buddylist;

import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.people.BuddyList;

/** Receives the user's contact list once it is read, or the failure. */
public interface BuddyListListener {
	public void buddyListRetrieved(BuddyList bl);

	public void buddyListRetrieveFailed(SametimeError error);
}
