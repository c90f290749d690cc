package com.ibm.collaboration.realtime.telephony.ui;

/**
 * Told when per-call listeners are added to or removed from CListener: action
 * "callListenerAdded" or "callListenerRemoved", data the call id.
 */
public interface CListenerObserver {

	public void listenerUpdate(String action, Object data);
}
