// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.comparch;

/** Gets every event the session's dispatcher sends. */
public interface STEventListener {
	void processSTEvent(STEvent event);
}
