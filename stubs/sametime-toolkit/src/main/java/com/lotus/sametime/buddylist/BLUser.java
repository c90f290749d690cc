// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.buddylist;

import com.lotus.sametime.core.types.STId;

/** A user of a contact list: its id, the name the list holds, and the nickname given. */
public class BLUser {

	private final STId id;
	private final String blId;
	private final String name;
	private final String nickName;

	BLUser(STId id, String blId, String name, String nickName) {
		this.id = id;
		this.blId = blId;
		this.name = name;
		this.nickName = nickName;
	}

	public STId getId() {
		return id;
	}

	public String getBLId() {
		return blId;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}
}
