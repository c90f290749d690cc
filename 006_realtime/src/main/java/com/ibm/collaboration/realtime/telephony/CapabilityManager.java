package com.ibm.collaboration.realtime.telephony;

import java.beans.PropertyChangeListener;

/**
 * Answers the capability checks of a call and tells listeners when a capability of the call
 * changes (the property name is the capability, the new value its support as a Boolean).
 */
public interface CapabilityManager extends Capability
{
	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);
}
