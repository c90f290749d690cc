// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.types;

import java.util.Vector;

/** Who may see my status: an excluding list names those who may not, an including list those who may. */
public class STPrivacyList {

	private final boolean excluding;
	private final Vector<STUser> users = new Vector<STUser>();

	public STPrivacyList(boolean excluding) {
		this.excluding = excluding;
	}

	public boolean isExcluding() {
		return excluding;
	}
}
