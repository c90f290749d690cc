/*
 * Supplies the concrete device objects for the DeviceFactory API, returning a new
 * CallForwardingOptionsImpl, DeviceEventImpl or VideoResolutionImpl on each call. Those classes
 * have package-private constructors, so code outside this package cannot construct them directly.
 */
package com.ibm.collaboration.realtime.internal.telephony.device;

import com.ibm.collaboration.realtime.telephony.device.CallForwardingOptions;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceFactory;
import com.ibm.collaboration.realtime.telephony.device.VideoResolution;

/**
 * Factory for device objects.
 * <P>
 */
public class DeviceFactoryImpl
	extends DeviceFactory
{

	@Override
	public CallForwardingOptions createCallForwardingOptions()
	{
		return new CallForwardingOptionsImpl();
	}

	@Override
	public DeviceEvent createDeviceEvent()
	{
		return new DeviceEventImpl();
	}

    @Override
    public VideoResolution createVideoResolution()
    {
        return new VideoResolutionImpl();
    }

}
