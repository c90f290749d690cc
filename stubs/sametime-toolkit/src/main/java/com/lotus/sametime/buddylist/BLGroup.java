// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.buddylist;

/** A group of a contact list: its id in the list, its name and whether it is shown open. */
public class BLGroup {

	private final String blId;
	private final String name;
	private final String desc;
	private final boolean open;

	BLGroup(String blId, String name, String desc, boolean open) {
		this.blId = blId;
		this.name = name;
		this.desc = desc;
		this.open = open;
	}

	public String getBLId() {
		return blId;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public boolean getGroupOpenStatus() {
		return open;
	}
}
