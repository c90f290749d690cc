// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.types;

/** The community server a login is on; a watch list can hold it to hear of its attributes. */
public class STServer extends STObject implements com.lotus.sametime.awareness.STWatchedObject {

	public STServer(STId id, String name, String description) {
		super(id, name, description);
	}
}
