package com.ibm.collaboration.realtime.presence;

import java.util.EventObject;

import com.ibm.collaboration.realtime.PresentityKey;

/**
 * Tells that a subscription to a presentity (a person or a group) succeeded or failed.
 */
public class SubscribeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final PresentityKey key;
	private final int reason;

	public SubscribeEvent(Object source, PresentityKey key, int reason) {
		super(source);
		this.key = key;
		this.reason = reason;
	}

	public PresentityKey getKey() {
		return key;
	}

	public int getReason() {
		return reason;
	}
}
