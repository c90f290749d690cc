package com.ibm.collaboration.realtime.presence;

import java.util.EventObject;

import com.ibm.collaboration.realtime.PresentityKey;

/**
 * A change of one presentity as the presence service reports it to a document.
 */
public class PresenceServicePresentityEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final PresentityKey key;

	public PresenceServicePresentityEvent(Object source, PresentityKey key) {
		super(source);
		this.key = key;
	}

	public PresentityKey getKey() {
		return key;
	}
}
