package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * <code>CallEventListenerActionRunnable</code>
 * <p>
 * A listener that gets the global call and device events of one kind of call host, named by
 * its type.
 */
public interface CallEventListenerActionRunnable {

	public String getType();

	public void invalidateIncomingCall(String callId);

	public void processDeviceEvent(DeviceEvent deviceEvent) throws TelephonyServiceException;

	public void processGlobalCallEvent(CallEvent callEvent) throws TelephonyServiceException;
}
