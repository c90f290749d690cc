package com.ibm.collaboration.realtime.instantshare.pages;

import com.ibm.collaboration.realtime.RtcSession;

/**
 * Told when the session to an alternate community server is signed in or out.
 */
public interface SessionListener {

	public void loggedIn(RtcSession session);

	public void loggedOut(int status);
}
