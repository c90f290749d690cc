package com.ibm.collaboration.realtime.telephony.device;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * Something that sends device events to registered listeners.
 */
public interface DeviceNotifier
{
	public void addListener(DeviceListener listener) throws TelephonyServiceException;

	public void removeListener(DeviceListener listener) throws TelephonyServiceException;
}
