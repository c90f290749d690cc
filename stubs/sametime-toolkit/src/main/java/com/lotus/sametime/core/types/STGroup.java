// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.types;

/** A group of the community's directory. */
public class STGroup extends STObject {

	public STGroup(STId id, String name, String description) {
		super(id, name, description);
	}
}
