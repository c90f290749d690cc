/*
 * Carries a device-level telephony event: a device name and a feature id, on top of the event
 * type, details and provider data kept by TelephonyEventImpl. Both fields start null and are set
 * without checks.
 */
package com.ibm.collaboration.realtime.internal.telephony.device;

import com.ibm.collaboration.realtime.internal.telephony.event.TelephonyEventImpl;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;

/**
 * Event that indicates a change in the state of a telephony device.
 * <P>
 */
public class DeviceEventImpl
	   extends TelephonyEventImpl
	implements DeviceEvent
{

	private static final long serialVersionUID = 1L;
	private String _deviceName = null;
	private String _featureId = null;

	DeviceEventImpl()
	{
	}

	public String getDeviceName()
	{
		return _deviceName;
	}

	public String getFeatureId()
	{
		return _featureId;
	}

	public void setDeviceName(String name)
	{
		_deviceName = name;
	}

	public void setFeatureId(String id)
	{
		_featureId = id;
	}
}
