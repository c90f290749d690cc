/*
 * Base for device controllers. It adds a settable device address to the listener handling
 * inherited from AbstractDeviceNotifier.
 */
package com.ibm.collaboration.realtime.telephony.service.device;

import com.ibm.collaboration.realtime.telephony.device.DeviceController;

public abstract class AbstractDeviceController extends AbstractDeviceNotifier
		implements DeviceController
{
	/**
	 * Stays null until setDeviceAddress is called. getDeviceAddress returns whatever was last
	 * stored, including null.
	 */
	private String _deviceAddress = null;

	protected AbstractDeviceController ()
	{
		super();
	}

	@Override
	public String getDeviceAddress()
	{
		return _deviceAddress;
	}

	public void setDeviceAddress(String address)
	{
		_deviceAddress = address;
	}

}
