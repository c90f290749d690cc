// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.buddylist;

import java.util.Vector;

/** A group the user made, holding its users. */
public class PrivateGroup extends BLGroup {

	private final Vector<BLUser> users = new Vector<BLUser>();

	PrivateGroup(String blId, String name, String desc, boolean open) {
		super(blId, name, desc, open);
	}

	public Vector<BLUser> getUsersInGroup() {
		return users;
	}
}
