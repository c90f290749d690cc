// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.buddylist;

import java.util.Vector;

/** A contact list: its groups in order. */
public class BL {

	private final Vector<BLGroup> groups = new Vector<BLGroup>();

	public Vector<BLGroup> getblGroups() {
		return groups;
	}

	void addGroup(BLGroup group) {
		groups.add(group);
	}
}
