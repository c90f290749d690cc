/*
 * Abstract phone-device controller that joins AbstractDeviceController's address and listener
 * handling to the PhoneDeviceController interface.
 */
package com.ibm.collaboration.realtime.telephony.service.device;

import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;

public abstract class AbstractPhoneDeviceController extends
		AbstractDeviceController implements PhoneDeviceController
{
	protected AbstractPhoneDeviceController ()
	{
		super();
	}

}
