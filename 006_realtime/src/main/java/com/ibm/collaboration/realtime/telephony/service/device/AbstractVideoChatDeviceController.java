/*
 * Abstract video-chat controller built on the voice-chat controller. It inherits address and
 * listener handling and adds the VideoChatDeviceController interface.
 */
package com.ibm.collaboration.realtime.telephony.service.device;

import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;

public abstract class AbstractVideoChatDeviceController extends
		AbstractVoiceChatDeviceController implements VideoChatDeviceController
{
	protected AbstractVideoChatDeviceController()
	{
		super();
	}
}
