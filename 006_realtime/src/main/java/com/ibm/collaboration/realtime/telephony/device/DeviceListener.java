package com.ibm.collaboration.realtime.telephony.device;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * Receives the events of a device controller.
 */
public interface DeviceListener
{
	public void processDeviceEvent(DeviceEvent event) throws TelephonyServiceException;
}
