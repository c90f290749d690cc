// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STUserStatus;

/** My status as the server now holds it. */
public class MyStatusEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final STUserStatus status;

	public MyStatusEvent(Object source, STUserStatus status) {
		super(source, 1);
		this.status = status;
	}

	public STUserStatus getStatus() {
		return status;
	}
}
