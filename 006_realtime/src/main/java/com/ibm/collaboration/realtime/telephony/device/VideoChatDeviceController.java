package com.ibm.collaboration.realtime.telephony.device;

/**
 * Controller used for managing a video chat device
 */
public interface VideoChatDeviceController extends VoiceChatDeviceController,
		VideoDeviceController {

}
