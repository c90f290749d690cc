// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.capability;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STUser;

/**
 * A capability of a user that changed or went, with the value of each login; or my capability
 * that could not be set or removed (its id is then the capability's).
 */
public class CapabilityEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final STUser user;
	private final int capabilityId;
	private final Capability[] capabilities;
	private final byte[] value;
	private final int reason;

	public CapabilityEvent(Object source, int id, STUser user, int capabilityId, Capability[] capabilities,
			byte[] value, int reason) {
		super(source, id);
		this.user = user;
		this.capabilityId = capabilityId;
		this.capabilities = capabilities;
		this.value = value;
		this.reason = reason;
	}

	public STUser getSTUser() {
		return user;
	}

	public int getCapabilityId() {
		return capabilityId;
	}

	public Capability[] getCapabilities() {
		return capabilities;
	}

	public byte[] getValue() {
		return value;
	}

	public int getReason() {
		return reason;
	}
}
