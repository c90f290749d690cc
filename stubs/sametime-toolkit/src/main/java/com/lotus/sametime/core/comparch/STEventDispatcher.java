// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.comparch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sends the session's events to the listeners registered for all of them. */
public class STEventDispatcher {

	private final List<STEventListener> listeners = new CopyOnWriteArrayList<STEventListener>();

	public void addSTEventListener(STEventListener listener) {
		listeners.add(listener);
	}

	public void removeSTEventListener(STEventListener listener) {
		listeners.remove(listener);
	}

	public void dispatch(STEvent event) {
		for (STEventListener l : listeners)
			l.processSTEvent(event);
	}
}
