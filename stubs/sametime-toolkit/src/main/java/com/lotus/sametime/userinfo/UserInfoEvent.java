// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.userinfo;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STUser;

/** The details of a user asked for, or why they could not be had. */
public class UserInfoEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final STUser user;
	private final UserInfoField[] result;
	private final int reason;

	public UserInfoEvent(Object source, int id, STUser user, UserInfoField[] result, int reason) {
		super(source, id);
		this.user = user;
		this.result = result;
		this.reason = reason;
	}

	public STUser getUserId() {
		return user;
	}

	public UserInfoField[] getQueryResult() {
		return result;
	}

	public int getReason() {
		return reason;
	}
}
