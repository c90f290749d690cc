package com.ibm.collaboration.realtime.telephony.device;

import com.ibm.collaboration.realtime.telephony.event.TelephonyEvent;

/**
 * Represents a device event
 */
public interface DeviceEvent extends TelephonyEvent {
	/**
	 * Event type fired when playback must begin using the specified codec.
	 */
	public static final String EVENT_BEGIN_AUDIO_TEST = "beginAudioTest";

	/**
	 * Event type fired when playback ends using the specified codec.
	 */
	public static final String EVENT_END_AUDIO_TEST = "endAudioTest";

	/**
	 * Event type fired when the audio port changes for a voice chat device.
	 */
	public static final String EVENT_AUDIO_PORT_CHANGED = "audioPortChanged";

	/**
	 * Event type fired when a microphone device changes for a voice chat device.
	 */
	public static final String EVENT_MICROPHONE_DEVICE_CHANGED = "microphoneDeviceChanged";

	/**
	 * Event type fired when a microphone is muted.
	 */
	public static final String EVENT_MICROPHONE_MUTED = "microphoneMuted";
	
	/**
	 * Event type fired when microphone volume is changed.
	 */
	public static final String EVENT_MICROPHONE_VOLUME_CHANGED = "microphoneVolumeChanged";
	
	/**
	 * Event type fired when a microphone boost is enabled.
	 */
	public static final String EVENT_MICROPHONE_BOOST_ENABLED = "microphoneBoostEnabled";
	
	/**
	 * Event type fired when a microphone boost is disabled.
	 */
	public static final String EVENT_MICROPHONE_BOOST_DISABLED = "microphoneBoostDisabled";
	
	/**
	 * Event type fired when a microphone is unmuted.
	 */
	public static final String EVENT_MICROPHONE_UNMUTED = "microphoneUnmuted";
	
	/**
	 * Event type fired when a speaker is muted.
	 */
	public static final String EVENT_SPEAKER_MUTED = "speakerMuted";
	
	/**
	 * Event type fired when a speaker is unmuted.
	 */
	public static final String EVENT_SPEAKER_UNMUTED = "speakerUnmuted";
	
	/**
	 * Event type fired when speaker volume is changed.
	 */
	public static final String EVENT_SPEAKER_VOLUME_CHANGED = "speakerVolumeChanged";
	
	/**
	 * Event type fired when a speaker device changes for a voice chat device.
	 */
	public static final String EVENT_SPEAKER_DEVICE_CHANGED = "speakerDeviceChanged";

	/**
	 * Event type fired when the ring device changes for a voice chat device. 
	 */
	public static final String EVENT_RING_DEVICE_CHANGED = "ringDeviceChanged";

	/**
	 * Event type fired when voice activity detection is enabled.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_VOICE_DETECTION_ENABLED = "voiceDetectionEnabled";

	/**
	 * Event type fired when voice activity detection is disabled.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_VOICE_DETECTION_DISABLED = "voiceDetectionDisabled";

	/**
	 * Event type fired when the camera device changes for a voice chat video
	 * device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_CAMERA_DEVICE_CHANGED = "cameraDeviceChanged";

	/**
	 * Event type fired when the display device changes for a voice chat video
	 * device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_DISPLAY_DEVICE_CHANGED = "displayDeviceChanged";

	/**
	 * Event type fired when the video codec changes for a video device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_VIDEO_CODEC_CHANGED = "videoCodecChanged";

	/**
	 * Event type fired when the video port changes for a video device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_VIDEO_PORT_CHANGED = "videoPortChanged";

	/**
	 * Event type fired when the bit rate changes for a video device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_VIDEO_BIT_RATE_CHANGED = "videoBitRateChanged";

	/**
	 * Event type fired when the frame rate changes for a video device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_VIDEO_FRAME_RATE_CHANGED = "videoFrameRateChanged";
	
	/**
	 * Event type fired when the resolution changes for a video device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_VIDEO_RESOLUTION_CHANGED = "videoResolutionChanged";

	/**
	 * Event type fired when local video capture is enabled for a video device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_BEGIN_LOCAL_VIDEO_PREVIEW = "beginLocalVideoPreview";

	/**
	 * Event type fired when local video capture is disabled for a video device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_END_LOCAL_VIDEO_PREVIEW = "endLocalVideoPreview";

	/**
	 * Event type fired when playback must begin using the specified audio or video codec.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_BEGIN_VIDEO_TEST = "beginVideoTest";

	/**
	 * Event type fired when playback ends using the specified audio or video codec.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_END_VIDEO_TEST = "endVideoTest";

	/**
	 * Event type fired when the "Do Not Disturb" feature is enabled.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_DO_NOT_DISTURB_ENABLED = "doNotDisturbEnabled";
	
	/**
	 * Event type fired when the "Do Not Disturb" feature is disabled.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_DO_NOT_DISTURB_DISABLED = "doNotDisturbDisabled";
	
	/**
	 * Event type fired when the headset hold button is pressed.
	 */
	public static final String EVENT_HEADSET_HOLD_PRESSED = "headsetHoldPressed";

	/**
	 * Event type fired when the headset mute button is pressed.
	 */
	public static final String EVENT_HEADSET_MUTE_PRESSED = "headsetMutePressed";

	/**
	 * Event type fired when the headset talk button is pressed.
	 */
	public static final String EVENT_HEADSET_TALK_PRESSED = "headsetTalkPressed";

	/**
	 * Event type fired when the headset volume down button is pressed.
	 */
	public static final String EVENT_HEADSET_VOLUME_DOWN_PRESSED = "headsetVolumeDownPressed";

	/**
	 * Event type fired when the headset volume up button is pressed.
	 */
	public static final String EVENT_HEADSET_VOLUME_UP_PRESSED = "headsetVolumeUpPressed";

	/**
	 * Event type fired when an incoming call ring sound starts for a voice chat
	 * device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_BEGIN_RINGING = "beginRinging";

	/**
	 * Event type fired when an incoming call ring sound stops for a voice chat device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_END_RINGING = "endRinging";
	
	/**
	 * Event type fired when the Alert Sounds capability is enabled for voice chat device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_ALERT_SOUNDS_ENABLED = "alertSoundsEnabled";
	
	/**
	 * Event type fired when the Alert Sounds capability is disabled for voice chat device.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_ALERT_SOUNDS_DISABLED = "alertSoundsDisabled";

	/**
	 * Event type fired when a phone device is connected.
	 */
	public static final String EVENT_DEVICE_CONNECTED = "deviceConnected";

	/**
	 * Event type fired when a phone device is disconnected. 
	 */
	public static final String EVENT_DEVICE_DISCONNECTED = "deviceDisconnected";

	/**
	 * Event type fired when a camera is connected for a video device.
	 */
	public static final String EVENT_CAMERA_CONNECTED = "cameraConnected";

	/**
	 * Event type fired when a camera is disconnected for a video device. 
	 */
	public static final String EVENT_CAMERA_DISCONNECTED = "cameraDisconnected";

	/**
	 * Event type fired when call forwarding options are changed for a phone device. 
	 */
	public static final String EVENT_CALL_FORWARDING_CHANGED = "callForwardingChanged";

	/**
	 * Event type fired when the phone device changes. 
	 */
	public static final String EVENT_PHONE_DEVICE_CHANGED = "phoneDeviceChanged";

	/**
	 * Event type fired when a message waiting feature is enabled.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_MESSAGE_WAITING_ENABLED = "messageWaitingEnabled";
	
	/**
	 * Event type fired when a message waiting feature is disabled.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_MESSAGE_WAITING_DISABLED = "messageWaitingDisabled";
	
	/**
	 * Event type fired when the properties dialog is opened for a voice chat device
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_BEGIN_SHOW_PROPERTIES = "beginShowProperties";
	
	/**
	 * Event type fired when the properties dialog is closed for a voice chat device
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_END_SHOW_PROPERTIES = "endShowProperties";
	
	/**
	 * The event type of the device feature that has changed. This could be of a complex type.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_FEATURE_CHANGED = "featureChanged";
	
	/**
	 * The event type of the device feature that has been enabled.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_FEATURE_ENABLED = "featureEnabled";
	
	/**
	 * The event type of the device feature that has been disabled.
	 */
	@SuppressWarnings("PMD.ConstantsInInterface")
	public static final String EVENT_FEATURE_DISABLED = "featureDisabled";
	
	/**
	 * Sets the name of the device.
	 * 
	 * @param deviceName
	 *            The name of the device to query
	 */
	public void setDeviceName(String deviceName);

	/**
	 * Retrieves the name of the device.
	 * 
	 * @return The name of the device.
	 */
	public String getDeviceName();
	
	/**
	 * The name of the feature that has changed.
	 * @return the featureID name of the feature within the device, e.g. "webcamBrightness"
	 */
	public String getFeatureId();

	/**
	 * Sets the name of the feature. This is required if the event refers to a feature within the device.
	 * @param featureId the name of the feature, e.g. "webcamBrightness"
	 */
	public void setFeatureId(String featureId);
}
