// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.comparch;

/** Told of each component loaded into a session. */
public interface ComponentListener {
	void componentLoaded(STCompApi component);
}
