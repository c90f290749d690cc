// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.capability;

import com.lotus.sametime.core.types.STLoginId;

/** The value one login of a user gives a capability. */
public class Capability {

	private final STLoginId loginId;
	private final byte[] value;

	public Capability(STLoginId loginId, byte[] value) {
		this.loginId = loginId;
		this.value = value;
	}

	public STLoginId getLoginId() {
		return loginId;
	}

	public byte[] getValue() {
		return value;
	}
}
