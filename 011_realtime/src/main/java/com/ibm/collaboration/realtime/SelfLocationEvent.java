package com.ibm.collaboration.realtime;

import java.util.EventObject;

/**
 * My location changed or was removed, or a change failed with the server's reason code.
 */
public class SelfLocationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Self self;

	private final int reason;

	public SelfLocationEvent(Object source, Self self) {
		this(source, self, 0);
	}

	public SelfLocationEvent(Object source, Self self, int reason) {
		super(source);
		this.self = self;
		this.reason = reason;
	}

	public Self getSelf() {
		return self;
	}

	public int getReason() {
		return reason;
	}
}
