/*
 * Call event for one capability whose support changed; the constructor fixes the event type to the
 * capability-change constant, and the two values have no setters after that.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.event.CapabilityEvent;

public class CapabilityEventImpl
	extends CallEventImpl
	implements CapabilityEvent
{

	private static final long serialVersionUID = 1L;

	private final String _capability;
	private final boolean _isSupported;

	CapabilityEventImpl(String capability, boolean isSupported)
	{
		super();
		setEventType(EVENT_CAPABILITY_CHANGE);
		_capability = capability;
		_isSupported = isSupported;
	}

	public String getCapability()
	{
		return _capability;
	}

	public boolean isSupported()
	{
		return _isSupported;
	}
}
