// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.buddylist;

import com.lotus.sametime.core.comparch.STEvent;

/** The contact list read, or why reading it failed. */
public class BLEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final BL bl;
	private final int reason;

	public BLEvent(Object source, int id, BL bl, int reason) {
		super(source, id);
		this.bl = bl;
		this.reason = reason;
	}

	public BL getBL() {
		return bl;
	}

	public int getReason() {
		return reason;
	}
}
