package com.ibm.collaboration.realtime;

import java.util.EventObject;

/**
 * One of my capabilities changed or was removed, or a change failed with the server's reason
 * code.
 */
public class SelfCapabilityEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Self self;

	private final String capabilityKey;

	private final String capabilityValue;

	private final int reason;

	public SelfCapabilityEvent(Object source, Self self, String capabilityKey, String capabilityValue, int reason) {
		super(source);
		this.self = self;
		this.capabilityKey = capabilityKey;
		this.capabilityValue = capabilityValue;
		this.reason = reason;
	}

	public Self getSelf() {
		return self;
	}

	public String getCapabilityKey() {
		return capabilityKey;
	}

	public String getCapabilityValue() {
		return capabilityValue;
	}

	public int getReason() {
		return reason;
	}
}
