package com.ibm.collaboration.realtime.telephony.device;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.List;

/**
 * Controller used for managing a voice chat device which contains microphone and speaker devices
 */
public interface VoiceChatDeviceController extends DeviceController {
	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * playing an audio test to a specified media destination.
	 */
	public static final String CAPABILITY_AUDIO_TEST = "audioTest";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * retrieving the audio port to be used for transmission and receipt of
	 * audio.
	 */
	public static final String CAPABILITY_GET_AUDIO_PORT = "getAudioPort";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * setting the audio port to be used for transmission and receipt of audio.
	 */
	public static final String CAPABILITY_SET_AUDIO_PORT = "setAudioPort";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * retrieving available speaker devices.
	 */
	public static final String CAPABILITY_SPEAKER_DEVICE = "speakerDevice";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * retrieving available microphone devices.
	 */
	public static final String CAPABILITY_MICROPHONE_DEVICE = "microphoneDevice";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * retrieving the audio codec utilized during transmission and receipt of
	 * audio.
	 */
	public static final String CAPABILITY_AUDIO_CODEC = "audioCodec";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * retrieving the ring device utilized for incoming calls.
	 */
	public static final String CAPABILITY_RING_DEVICE = "ringDevice";
	
	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * enabling or disabling alert sounds (ringing, falling, busy).
	 */
	public static final String CAPABILITY_ALERTS = "alerts";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * enabling or disabling voice activity detection for downlink audio.
	 */
	public static final String CAPABILITY_VOICE_DETECTION = "voiceDetection";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * enabling or disabling sounds used for outgoing calls.
	 */
	public static final String CAPABILITY_SOUND_RING_OUT = "soundRingOut";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * enabling or disabling sounds used for incoming calls.
	 */
	public static final String CAPABILITY_SOUND_RING_IN = "soundRingIn";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * enabling or disabling sounds when a call is busy.
	 */
	public static final String CAPABILITY_SOUND_BUSY = "soundBusy";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * enabling or disabling sounds when a call ends or drops.
	 */
	public static final String CAPABILITY_SOUND_HANGUP = "soundHangup";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * enabling or disabling sounds when a caller joins the call.
	 */
	public static final String CAPABILITY_SOUND_CALLER_JOINED = "soundCallerJoined";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * enabling or disabling sounds when a caller leaves the call.
	 */
	public static final String CAPABILITY_SOUND_CALLER_LEFT = "soundCallerLeft";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * enabling or disabling sounds when a call is paused.
	 */
	public static final String CAPABILITY_SOUND_PAUSE = "soundPause";

	/**
	 * The capability that indicates whether a voice chat device is capable of
	 * enabling or disabling sounds when a call is resumed.
	 */
	public static final String CAPABILITY_SOUND_RESUME = "soundResume";

	/**
	 * Starts an audio test, if the CAPABILITY_AUDIO_TEST capability is supported.
	 * 
	 * @throws TelephonyServiceException
	 *             if there is a problem starting the audio test
	 */
	public void startAudioTest() throws TelephonyServiceException;

	/**
	 * Indicates whether an audio test is currently in progress.
	 * 
	 * @return Whether the audio test is in progress
	 * @throws TelephonyServiceException
	 *             if there is a problem getting whether there is a test in
	 *             progress
	 */
	public boolean isAudioTestInProgress() throws TelephonyServiceException;
	
	/**
	 * Stops the audio test, if the CAPABILITY_AUDIO_TEST capability is
	 * supported.
	 * 
	 * @throws TelephonyServiceException
	 *             if there is a problem stopping the audio test
	 */
	public void stopAudioTest() throws TelephonyServiceException;

	/**
	 * Retrieves the audio port.
	 * 
	 * @return The audio port
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the audio port
	 */
	public String getAudioPort() throws TelephonyServiceException;

	/**
	 * Sets the audio port, if the CAPABILITY_SET_AUDIO_PORT capability is
	 * supported.
	 * 
	 * @param audioPort
	 *            The new audio port
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the audio port
	 */
	public void setAudioPort(String audioPort)
			throws TelephonyServiceException;

	/**
	 * Retrieves a list of available speaker devices, if the
	 * CAPABILITY_SPEAKER_DEVICE capability is supported.
	 * 
	 * @return A list representing available speaker devices
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the available speaker devices
	 */
	public List getAvailableSpeakerDevices() throws TelephonyServiceException;

	/**
	 * Retrieves the currently used speaker device, if the
	 * CAPABILITY_SPEAKER_DEVICE capability is supported.
	 * 
	 * @return A string representing the friendly name of the current speaker
	 *         device
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the speaker device
	 */
	public String getSpeakerDevice() throws TelephonyServiceException;

	/**
	 * Sets the speaker device, if the CAPABILITY_SPEAKER_DEVICE capability is
	 * supported.
	 * 
	 * @param speakerDevice
	 *            The friendly name for the speaker device
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the speaker device
	 */
	public void setSpeakerDevice(String speakerDevice)
			throws TelephonyServiceException;

	/**
	 * Retrieves a list of available microphone devices, if
	 * the CAPABILITY_MICROPHONE_DEVICE capability is supported.
	 * 
	 * @return A list of available microphone devices
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the list of available
	 *             microphone devices
	 */
	public List getAvailableMicrophoneDevices()
			throws TelephonyServiceException;

	/**
	 * Retrieves the currently used microphone device, if the
	 * CAPABILITY_MICROPHONE_DEVICE capability is supported.
	 * 
	 * @return A string representing the friendly name of the current microphone
	 *         device
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the microphone device
	 */
	public String getMicrophoneDevice() throws TelephonyServiceException;

	/**
	 * Sets the microphone device, if the CAPABILITY_MICROPHONE_DEVICE
	 * capability is supported.
	 * 
	 * @param microphoneDevice
	 *            The friendly name for the microphone device
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the microphone device
	 */
	public void setMicrophoneDevice(String microphoneDevice)
			throws TelephonyServiceException;

	/**
	 * Retrieves a list of supported audio codecs, if the
	 * CAPABILITY_AUDIO_CODEC capability is supported.
	 * 
	 * @return A list of supported audio codecs
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the supported audio codecs
	 */
	public List getSupportedAudioCodecs() throws TelephonyServiceException;

	/**
	 * Retrieves the audio codec utilized for the voice chat device, if the
	 * CAPABILITY_AUDIO_CODEC capability is supported.
	 * 
	 * @return The audio codec utilized for the voice chat device
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the audio codec
	 */
	public String getAudioCodec() throws TelephonyServiceException;

	/**
	 * Sets the audio codec for the voice chat device, if the
	 * CAPABILITY_AUDIO_CODEC capability is supported.
	 * 
	 * @param audioCodec
	 *            The audio codec to be used by the voice chat device.
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the audio codec
	 */
	public void setAudioCodec(String audioCodec)
			throws TelephonyServiceException;

	/**
	 * Retrieves the ring device utilized on the voice chat device, if the
	 * CAPABILITY_RING_DEVICE capability is supported.
	 * 
	 * @return The ring device utilized on the voice chat device
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the ring device
	 */
	public String getRingDevice() throws TelephonyServiceException;

	/**
	 * Sets the ring device for the voicechat device, if the
	 * CAPABILITY_RING_DEVICE capability is supported.
	 * 
	 * @param ringDevice
	 *            The ring device to be used by the voice chat device.
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the ring device
	 */
	public void setRingDevice(String ringDevice)
			throws TelephonyServiceException;

	/**
	 * Indicates whether the alert sounds (ringing, falling, busy) are enabled 
	 * 
	 * @return Whether ring device sending sounds is enabled
	 * @throws TelephonyServiceException
	 *             if there is a problem getting whether the ring device is sending sounds
	 */
	public boolean isAlertSoundsEnabled() throws TelephonyServiceException;

	/**
	 * Enables or disables the alert sounds (ringing, falling, busy)
	 * 
	 * @param enabled whether the alert sounds (ringing, falling, busy) are enabled
	 * @throws TelephonyServiceException
	 *             if there is a problem enabling or disabling the alert sounds capability
	 */
	public void setAlertSoundsEnabled(boolean enabled) throws TelephonyServiceException;

	/**
	 * Indicates whether voice activity detection is enabled for downlink audio.
	 * 
	 * @return Whether voice activity detection is enabled for downlink audio
	 * @throws TelephonyServiceException
	 *             if there is a problem detecting whether voice activity detection
	 *             is enabled for downlink audio
	 */
	public boolean isVoiceActivityDetectionEnabled() throws TelephonyServiceException;

	/**
	 * Enables or disables the voice activity detection for downlink audio 
	 *        
	 * @param enabled whether voice activity detection is enabled
	 * @throws TelephonyServiceException
	 *             if there is a problem enabling or disabling the voice activity detection
	 *             for downlink audio capability
	 */
	public void setVoiceActivityDetectionEnabled(boolean enabled) throws TelephonyServiceException;

	/**
	 * Returns a list of supported file types for a sound file (.wav for
	 * example).
	 * 
	 * @return A list of supported file types for a sound file
	 */
	public List getSupportedSoundFileTypes();

	/**
	 * Retrieves the file path of the sound used for outgoing calls, if supported.
	 * @return The file path of the sound used to play when dialing out.
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the sound
	 */
	public String getOutgoingRingSound() throws TelephonyServiceException;
	
	/**
	 * Sets the new file path of the sound used for outgoing calls, if supported.
	 * The sound file must be of a type listed by getSupportedSoundFileTypes.
	 * @param tonePath
	 *            The new file path of the outgoing call sound
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the outgoing call sound
	 */
	public void setOutgoingRingSound(String tonePath)
			throws TelephonyServiceException;
	
	/**
	 * Retrieves the file path of the sound used for incoming calls, if supported.
	 * @return The file path of the sound used to play when an incoming call happens.
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the sound
	 */
	public String getInomingRingSound() throws TelephonyServiceException;
	
	/**
	 * Sets the new file path of the sound used for incoming call sounds, if supported.
	 * The sound file must be of a type listed by getSupportedSoundFileTypes.
	 * @param tonePath
	 *            The new file path of the sound to use for incoming calls
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the incoming call sound
	 */
	public void setIncomingRingSound(String tonePath)
			throws TelephonyServiceException;
	
	/**
	 * Retrieves the file path of the sound used when a call is busy, if supported.
	 * @return The file path of the sound used to play when the call is busy.
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the sound
	 */
	public String getBusySound() throws TelephonyServiceException;
	
	/**
	 * Sets the new file path of the sound used when a call is busy, if supported.
	 * The sound file must be of a type listed by getSupportedSoundFileTypes.
	 * @param tonePath
	 *            The new file path of the sound to use when a call is busy.
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the busy sound
	 */
	public void setBusySound(String tonePath)
			throws TelephonyServiceException;
	
	/**
	 * Retrieves the file path of the sound used when a call ends or drops, if supported.
	 * @return The file path of the sound used to play when the call ends or drops.
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the sound
	 */
	public String getHangUpSound() throws TelephonyServiceException;
	
	/**
	 * Sets the new file path of the sound used when a call ends or drops, if supported.
	 * The sound file must be of a type listed by getSupportedSoundFileTypes.
	 * @param tonePath
	 *            The new file path of the sound to use when a call ends or drops.
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the call ends or drops sound
	 */
	public void setHangUpSound(String tonePath)
			throws TelephonyServiceException;
	
	/**
	 * Retrieves the file path of the sound used when a caller is added to the call, if supported.
	 * @return The file path of the sound used to play when the user is added to the call.
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the sound
	 */
	public String getCallerJoinedSound() throws TelephonyServiceException;
	
	/**
	 * Sets the new file path of the sound used when a caller is added to the call, if supported.
	 * The sound file must be of a type listed by getSupportedSoundFileTypes.
	 * @param tonePath
	 *            The new file path of the sound to use when a caller is added to the call.
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the user added to call sound
	 */
	public void setCallerJoinedSound(String tonePath)
			throws TelephonyServiceException;
	
	/**
	 * Retrieves the file path of the sound used when a caller is removed from the call, if supported.
	 * @return The file path of the sound used to play when the user is removed from the call.
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the sound
	 */
	public String getCallerLeftSound() throws TelephonyServiceException;
	
	/**
	 * Sets the new file path of the sound used when a caller is removed from the call, if supported.
	 * The sound file must be of a type listed by getSupportedSoundFileTypes.
	 * @param tonePath
	 *            The new file path of the sound to use when a caller is removed from the call.
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the user removed from call sound
	 */
	public void setCallerLeftSound(String tonePath)
			throws TelephonyServiceException;
	
	/**
	 * Retrieves the file path of the sound used when call is paused, if supported.
	 * @return The file path of the sound used to play when the call is paused.
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the sound
	 */
	public String getPauseCallSound() throws TelephonyServiceException;
	
	/**
	 * Sets the new file path of the sound used when a call is paused, if supported.
	 * The sound file must be of a type listed by getSupportedSoundFileTypes.
	 * @param tonePath
	 *            The new file path of the sound to use when a call is paused.
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the pause call sound
	 */
	public void setPauseCallSound(String tonePath)
			throws TelephonyServiceException;
	
	/**
	 * Retrieves the file path of the sound used when a call is resumed, if supported.
	 * @return The file path of the sound used to play when the call is resumed.
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the sound
	 */
	public String getResumeCallSound() throws TelephonyServiceException;
	
	/**
	 * Sets the new file path of the sound used when a call is resumed, if supported.
	 * The sound file must be of a type listed by getSupportedSoundFileTypes.
	 * @param tonePath
	 *            The new file path of the sound to use when a call is resumed.
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the resumed call sound
	 */
	public void setResumeCallSound(String tonePath)
			throws TelephonyServiceException;
}
