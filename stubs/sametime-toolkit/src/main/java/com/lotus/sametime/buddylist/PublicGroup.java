// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.buddylist;

import com.lotus.sametime.core.types.STId;

/** A group of the directory, named in the list by its directory id. */
public class PublicGroup extends BLGroup {

	PublicGroup(String blId, String name, String desc, boolean open) {
		super(blId, name, desc, open);
	}

	public STId getId() {
		return new STId(getBLId(), "");
	}
}
