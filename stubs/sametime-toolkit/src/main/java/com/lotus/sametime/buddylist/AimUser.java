// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.buddylist;

import com.lotus.sametime.core.types.STId;

/** A contact reached through the AOL gateway. */
public class AimUser extends BLUser {

	AimUser(STId id, String blId, String name, String nickName) {
		super(id, blId, name, nickName);
	}
}
