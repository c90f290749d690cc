/*
 * Abstract video-device controller that pairs AbstractDeviceController's address and listener
 * handling with the VideoDeviceController interface.
 */
package com.ibm.collaboration.realtime.telephony.service.device;

import com.ibm.collaboration.realtime.telephony.device.VideoDeviceController;

public abstract class AbstractVideoDeviceController extends
		AbstractDeviceController implements VideoDeviceController
{
	protected AbstractVideoDeviceController()
	{
		super();
	}
}
