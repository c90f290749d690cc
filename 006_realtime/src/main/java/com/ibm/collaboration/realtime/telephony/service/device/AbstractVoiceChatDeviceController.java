/*
 * Abstract voice-chat controller that pairs AbstractDeviceController's address and listener
 * handling with VoiceChatDeviceController. The video-chat controller extends it.
 */
package com.ibm.collaboration.realtime.telephony.service.device;

import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;

public abstract class AbstractVoiceChatDeviceController extends
		AbstractDeviceController implements VoiceChatDeviceController
{
	protected AbstractVoiceChatDeviceController()
	{
		super();
	}
}
