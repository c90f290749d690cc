/*
 * Tracks the capabilities of one call. Queries go to the call itself. Capability events passed to
 * processCallEvent are re-sent to property change listeners, with the capability name as property
 * and the call as source.
 */
package com.ibm.collaboration.realtime.telephony.impl;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CapabilityEvent;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Capabilities of one call: answers from the call's provider, and tells the property change
 * listeners (property = capability name) when a capability event changes one.
 */
public class CapabilityManagerImpl implements CapabilityManagerInternal {

	private final CallInternal _call;
	private final PropertyChangeSupport _support;

	public CapabilityManagerImpl(CallInternal call) {
		_call = call;
		// The call, not this manager, is the source of every event listeners receive.
		_support = new PropertyChangeSupport(call);
	}

	@Override
	public boolean isCapabilitySupported(String capability) {
		return _call.isCapabilitySupported(capability);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		_support.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		_support.removePropertyChangeListener(listener);
	}

	@Override
	public void processCallEvent(CallEvent event) {
		// Call events of other types are ignored.
		if (event instanceof CapabilityEvent) {
			CapabilityEvent capabilityEvent = (CapabilityEvent) event;
			boolean supported = capabilityEvent.isSupported();
			// The old value is taken as the opposite of the new one. PropertyChangeSupport drops
			// events whose old and new values are equal, and this makes it always fire, even when
			// a repeated event brings no change.
			_support.firePropertyChange(capabilityEvent.getCapability(), !supported, supported);
		}
	}
}
