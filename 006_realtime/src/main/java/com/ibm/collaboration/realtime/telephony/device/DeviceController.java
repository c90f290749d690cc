package com.ibm.collaboration.realtime.telephony.device;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * Controller used for managing an audio or video device, such as a microphone,
 * speaker, or camera
 */
public interface DeviceController extends DeviceNotifier {
	/**
	 * The capability that indicates whether an audio device is capable of
	 * setting the microphone volume.
	 */
	public static final String CAPABILITY_MICROPHONE_VOLUME = "microphoneVolume";

	/**
	 * The capability that indicates whether an audio device is capable of microphone boost.
	 */
	public static final String CAPABILITY_MICROPHONE_BOOST = "microphoneBoost";
	
	/**
	 * The capability that indicates whether an audio device is capable of muting the microphone input volume.
	 */
	public static final String CAPABILITY_MUTE_MICROPHONE = "muteMicrophone";

	/**
	 * The capability that indicates whether an audio device is capable of
	 * adjusting the microphone volume relatively by volume increments set by
	 * the operating system.
	 */
	public static final String CAPABILITY_SET_MICROPHONE_VOLUME_RELATIVE = "setMicrophoneVolumeRelative";

	/**
	 * The capability that indicates whether an audio device is capable of
	 * setting the speaker volume.
	 */
	public static final String CAPABILITY_SPEAKER_VOLUME = "speakerVolume";

	/**
	 * The capability that indicates whether an audio device is capable of muting the speaker output volume.
	 */
	public static final String CAPABILITY_MUTE_SPEAKER = "muteSpeaker";

	/**
	 * The capability that indicates whether an audio device is capable of
	 * adjusting the speaker volume relatively by volume increments set by
	 * the operating system.
	 */
	public static final String CAPABILITY_SET_SPEAKER_VOLUME_RELATIVE = "setSpeakerVolumeRelative";

	/**
	 * The capability that indicates whether an audio device is capable of
	 * "Do Not Disturb" functionality.
	 */
	public static final String CAPABILITY_DO_NOT_DISTURB = "doNotDisturb";
	
	/**
	 * The capability that indicates whether an audio device is capable of
	 * displaying a properties dialog.
	 */
	public static final String CAPABILITY_SHOW_PROPERTIES = "showProperties";
	
	/**
	 * The capability that indicates whether an audio device is capable of
	 * setting feature properties.
	 */
	public static final String CAPABILITY_FEATURE_ID = "featureId";
	
	/**
	 * Returns whether the capability specified is supported.
	 * 
	 * @param capabilityId
	 *            An ID for the capability of interest (e.g.,
	 *            CAPABILITY_MICROPHONE_VOLUME)
	 * @return Whether the capability is supported
	 */
	public boolean isCapabilitySupported(String capabilityId);

	/**
	 * Returns the address for the device managed by this controller.
	 * 
	 * @return The address for the device managed by this controller
	 */
	public String getDeviceAddress();

	/**
	 * Indicates whether the microphone is currently muted.
	 * @return Whether the microphone is muted and not receiving input.
	 * @throws TelephonyServiceException if there is a problem getting the microphone muting mode.
	 */
	public boolean isMicrophoneMuted() throws TelephonyServiceException;
	
	/**
	 * Mute the microphone.
	 * @throws TelephonyServiceException if there is a problem muting the microphone.
	 */
	public void muteMicrophone() throws TelephonyServiceException;

	/**
	 * Unmute the microphone.
	 * @throws TelephonyServiceException if there is a problem unmuting the microphone.
	 */
	public void unmuteMicrophone() throws TelephonyServiceException;

	/**
	 * Indicates whether microphone boost is enabled.
	 * @return Whether microphone boost is enabled.
	 * @throws TelephonyServiceException if there is a problem getting the microphone boost status.
	 */
	public boolean isMicrophoneBoostEnabled() throws TelephonyServiceException;
	
	/**
	 * Enable or disable the microphone boost.
	 * @throws TelephonyServiceException if there is a problem changing the microphone boost.
	 */
	public void setMicrophoneBoostEnabled(boolean enabled) throws TelephonyServiceException;
	
	/**
	 * Sets the microphone volume, if the CAPABILITY_MICROPHONE_VOLUME
	 * capability is supported. Unmutes the microphone if it is muted.
	 * 
	 * @param volume
	 *            The new microphone volume
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the microphone volume
	 */
	public void setMicrophoneVolume(double volume)
			throws TelephonyServiceException;

	/**
	 * Returns the microphone volume, if the CAPABILITY_MICROPHONE_VOLUME
	 * capability is supported. The microphone volume is set in the range [0.0, 1.0]
	 * 
	 * @return The microphone volume, or -1.0 if the microphone volume could not
	 *         be retrieved
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the microphone volume
	 */
	public double getMicrophoneVolume() throws TelephonyServiceException;

	/**
	 * Increases the microphone volume by self-defined increments due to the CAPABILITY_SET_MICROPHONE_VOLUME_RELATIVE
	 * capability being supported.
	 * @throws TelephonyServiceException if microphone volume does not support relative volume setting.
	 */
	public void increaseMicrophoneVolume() throws TelephonyServiceException;

	/**
	 * Decreases the microphone volume by self-defined increments due to the CAPABILITY_SET_MICROPHONE_VOLUME_RELATIVE
	 * capability being supported.
	 * @throws TelephonyServiceException if microphone volume does not support relative volume setting.
	 */
	public void decreaseMicrophoneVolume() throws TelephonyServiceException;
	
	/**
	 * Indicates whether the speaker is currently muted.
	 * @return Whether the speaker is muted and not playing sound.
	 * @throws TelephonyServiceException if there is a problem getting the speaker volume.
	 */
	public boolean isSpeakerMuted() throws TelephonyServiceException;
	
	/**
	 * Mute the speaker.
	 * @throws TelephonyServiceException if there is a problem muting the speaker.
	 */
	public void muteSpeaker() throws TelephonyServiceException;

	/**
	 * Unmute the speaker.
	 * @throws TelephonyServiceException if there is a problem unmuting the speaker.
	 */
	public void unmuteSpeaker() throws TelephonyServiceException;
	
	/**
	 * Sets the speaker volume, if the CAPABILITY_SPEAKER_VOLUME capability is
	 * supported. Unmutes the speaker if it is muted.
	 * 
	 * @param volume
	 *            The new speaker volume
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the speaker volume
	 */
	public void setSpeakerVolume(double volume) throws TelephonyServiceException;

	/**
	 * Returns the speaker volume, if the CAPABILITY_SPEAKER_VOLUME capability
	 * is supported. The speaker volume is set in the range [0.0, 1.0]
	 * 
	 * @return The speaker volume, or -1.0 if the speaker volume could not be
	 *         retrieved
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the speaker volume
	 */
	public double getSpeakerVolume() throws TelephonyServiceException;
	
	/**
	 * Increases the speaker volume by self-defined increments due to the CAPABILITY_SET_SPEAKER_VOLUME_RELATIVE
	 * capability being supported.
	 * @throws TelephonyServiceException if speaker volume does not support relative volume setting.
	 */
	public void increaseSpeakerVolume() throws TelephonyServiceException;

	/**
	 * Decreases the speaker volume by self-defined increments due to the CAPABILITY_SET_SPEAKER_VOLUME_RELATIVE
	 * capability being supported.
	 * @throws TelephonyServiceException if speaker volume does not support relative volume setting.
	 */
	public void decreaseSpeakerVolume() throws TelephonyServiceException;

	/**
	 * Indicates whether "Do Not Disturb" has been enabled.
	 * @return Whether "Do Not Disturb" has been enabled.
	 * @throws TelephonyServiceException if there is a problem getting the "Do Not Disturb" status.
	 */
	public boolean isDoNotDisturb() throws TelephonyServiceException;
	
	/**
	 * Set whether "Do Not Disturb" is selected;
	 * @param enabled Whether "Do Not Disturb" has been enabled.
	 * @throws TelephonyServiceException if there is a problem changing the "Do Not Disturb" status.
	 */
	public void setDoNotDisturb(boolean enabled) throws TelephonyServiceException;
	
	/**
	 * Returns the value indicated by the feature ID.
	 * 
	 * @return The indicated value.
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the feature value.
	 */
	public Object getFeature(String featureId) throws TelephonyServiceException;

	/**
	 * Sets the value indicated by the feature ID.
	 * 
	 * @param featureId ID of the property.
	 * @param value Value of the property.
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the feature value.
	 */
	public void setFeature(String featureId, Object value) throws TelephonyServiceException;
	
	/**
	 * Indicates whether the indicated Feature is enabled.
	 * @return Whether the Feature is enabled.
	 * @throws TelephonyServiceException if there is a problem getting the feature value.
	 */
	public boolean isFeatureEnabled(String featureId) throws TelephonyServiceException;
	
	/**
	 * Enable or disable a Feature.
	 * @throws TelephonyServiceException if there is a problem changing the feature value
	 */
	public void setFeatureEnabled(String featureId, boolean enabled) throws TelephonyServiceException;

	/**
	 * Shows the properties dialog for a device.
	 * @throws TelephonyServiceException if there is a problem showing the properties window for the device.
	 */
	public void showProperties() throws TelephonyServiceException;
}
