/*
 * Holds state common to event listeners; when the event listener factory creates one, its bind
 * step calls setSametimeSession with the owning session.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeEventListener;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;

/** Keeps the listener's session and whether it is listening. */
public abstract class AbstractEventListener implements SametimeEventListener {

	protected SametimeSession session;
	/**
	 * Nothing here sets it, so it starts false until a subclass changes it.
	 */
	protected boolean isListening;

	public void setSametimeSession(SametimeSession session) {
		this.session = session;
	}
}
