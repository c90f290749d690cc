// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STPrivacyList;

/** My privacy list, or why a change of it was refused. */
public class MyPrivacyEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final STPrivacyList privacyList;
	private final Integer reason;

	public MyPrivacyEvent(Object source, int id, STPrivacyList privacyList, int reason) {
		super(source, id);
		this.privacyList = privacyList;
		this.reason = reason;
	}

	public STPrivacyList getPrivacyList() {
		return privacyList;
	}

	public Integer getReason() {
		return reason;
	}
}
