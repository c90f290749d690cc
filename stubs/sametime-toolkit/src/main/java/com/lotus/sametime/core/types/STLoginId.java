// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.types;

/** The id of one login of a user. */
public class STLoginId extends STId {

	public STLoginId(String id, String communityName) {
		super(id, communityName);
	}
}
