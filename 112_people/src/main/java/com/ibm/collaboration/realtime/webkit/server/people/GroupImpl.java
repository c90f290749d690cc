package com.ibm.collaboration.realtime.webkit.server.people;

import com.lotus.sametime.buddylist.BLGroup;

/**
 * The name and description of a group kept on the server contact list, shared by the public and
 * private group implementations.
 */
public class GroupImpl {

	private BLGroup stGroup;

	public GroupImpl(BLGroup stGroup) {
		this.stGroup = stGroup;
	}

	public String getName() {
		return stGroup.getName();
	}

	public String getDescription() {
		return stGroup.getDesc();
	}
}
