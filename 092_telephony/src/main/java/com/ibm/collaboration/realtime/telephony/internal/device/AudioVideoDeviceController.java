package com.ibm.collaboration.realtime.telephony.internal.device;

import com.ibm.collaboration.realtime.telephony.device.DeviceListener;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.List;

import org.eclipse.swt.widgets.Canvas;

public interface AudioVideoDeviceController extends VideoChatDeviceController {
	/*
	 * Constants to use when getting or setting the value of optional features
	 */
	public static final String CAPABILITY_ALERTS = "alerts";
	/**
	 * Callers and implementations must agree on these exact strings. Renaming a constant is
	 * harmless, but changing a value has to be matched in every implementation that tests it.
	 */
	public static final String CAPABILITY_AUDIO_CODEC = "audioCodec";
	/**
	 * Guards startAudioTest, stopAudioTest and isAudioTestInProgress.
	 */
	public static final String CAPABILITY_AUDIO_TEST = "audioTest";
	/**
	 * Guards getBitRate and setBitRate. Values offered by getSupportedBitRates are Integer
	 * objects.
	 */
	public static final String CAPABILITY_BIT_RATE = "bitRate";
	/**
	 * Guards setCameraDevice, whose ids come from getAvailableCameraDevices.
	 */
	public static final String CAPABILITY_CAMERA_DEVICE = "cameraDevice";
	/**
	 * Guards setDisplayDevice, whose ids come from getAvailableDisplayDevices.
	 */
	public static final String CAPABILITY_DISPLAY_DEVICE = "displayDevice";
	/**
	 * Guards setDoNotDisturb and isDoNotDisturb.
	 */
	public static final String CAPABILITY_DO_NOT_DISTURB = "doNotDisturb";
	/**
	 * Covers the generic path of getFeature, setFeature, isFeatureEnabled and setFeatureEnabled
	 * for implementation-specific features.
	 */
	public static final String CAPABILITY_FEATURE_ID = "featureId";
	/**
	 * Guards getFrameRate and setFrameRate. Values offered by getSupportedFrameRates are Integer
	 * objects.
	 */
	public static final String CAPABILITY_FRAME_RATE = "frameRate";
	/**
	 * Reading and setting ports are separate capabilities, so an implementation may report a port
	 * it does not let callers change.
	 */
	public static final String CAPABILITY_GET_AUDIO_PORT = "getAudioPort";
	public static final String CAPABILITY_GET_VIDEO_PORT = "getVideoPort";
	/**
	 * Guards startLocalPreview, stopLocalPreview and isLocalPreviewInProgress.
	 */
	public static final String CAPABILITY_LOCAL_VIDEO_PREVIEW = "localVideoPreview";
	/**
	 * Guards setMicrophoneBoostEnabled and isMicrophoneBoostEnabled.
	 */
	public static final String CAPABILITY_MICROPHONE_BOOST = "microphoneBoost";
	/**
	 * Guards setMicrophoneDevice, which setAudioDevices also covers.
	 */
	public static final String CAPABILITY_MICROPHONE_DEVICE = "microphoneDevice";
	/**
	 * Guards absolute microphone volume in the range 0 to 100. The relative steps have their own
	 * capability.
	 */
	public static final String CAPABILITY_MICROPHONE_VOLUME = "microphoneVolume";
	/**
	 * Guards muteMicrophone, unmuteMicrophone and isMicrophoneMuted.
	 */
	public static final String CAPABILITY_MUTE_MICROPHONE = "muteMicrophone";
	/**
	 * Guards muteSpeaker, unmuteSpeaker and isSpeakerMuted.
	 */
	public static final String CAPABILITY_MUTE_SPEAKER = "muteSpeaker";
	/**
	 * Guards playIncomingRing. Its sound comes from setIncomingRingSound.
	 */
	public static final String CAPABILITY_PLAY_INCOMING_RING = "playIncomingRing";
	/**
	 * Guards getResolution and setResolution. Values offered by getSupportedResolutions are
	 * VideoResolution objects.
	 */
	public static final String CAPABILITY_RESOLUTION = "resolution";
	/**
	 * Guards setRingDevice, which setAudioDevices also covers.
	 */
	public static final String CAPABILITY_RING_DEVICE = "ringDevice";
	public static final String CAPABILITY_SET_AUDIO_PORT = "setAudioPort";
	/**
	 * Relative volume means the increase and decrease methods, whose step size the implementation
	 * chooses. This is separate from setting an absolute value.
	 */
	public static final String CAPABILITY_SET_MICROPHONE_VOLUME_RELATIVE = "setMicrophoneVolumeRelative";
	public static final String CAPABILITY_SET_SPEAKER_VOLUME_RELATIVE = "setSpeakerVolumeRelative";
	public static final String CAPABILITY_SET_VIDEO_PORT = "setVideoPort";
	/**
	 * Guards showProperties.
	 */
	public static final String CAPABILITY_SHOW_PROPERTIES = "showProperties";
	/**
	 * Each sound capability pairs with one set-sound method. Playback also depends on
	 * isAlertSoundsEnabled.
	 */
	public static final String CAPABILITY_SOUND_BUSY = "soundBusy";
	public static final String CAPABILITY_SOUND_CALLER_JOINED = "soundCallerJoined";
	public static final String CAPABILITY_SOUND_CALLER_LEFT = "soundCallerLeft";
	public static final String CAPABILITY_SOUND_HANGUP = "soundHangup";
	public static final String CAPABILITY_SOUND_PAUSE = "soundPause";
	public static final String CAPABILITY_SOUND_RESUME = "soundResume";
	/**
	 * Ring sounds are set by setIncomingRingSound and setOutgoingRingSound and started by the play
	 * methods.
	 */
	public static final String CAPABILITY_SOUND_RING_IN = "soundRingIn";
	public static final String CAPABILITY_SOUND_RING_OUT = "soundRingOut";
	/**
	 * Guards setSpeakerDevice, which setAudioDevices also covers.
	 */
	public static final String CAPABILITY_SPEAKER_DEVICE = "speakerDevice";
	/**
	 * Guards absolute speaker volume in the range 0 to 100.
	 */
	public static final String CAPABILITY_SPEAKER_VOLUME = "speakerVolume";
	/**
	 * Guards getVideoCodec and setVideoCodec. Codec ids come from getSupportedVideoCodecs.
	 */
	public static final String CAPABILITY_VIDEO_CODEC = "videoCodec";
	/**
	 * Guards startVideoTest, stopVideoTest and isVideoTestInProgress.
	 */
	public static final String CAPABILITY_VIDEO_TEST = "videoTest";
	/**
	 * Guards setVoiceActivityDetectionEnabled and isVoiceActivityDetectionEnabled.
	 */
	public static final String CAPABILITY_VOICE_DETECTION = "voiceDetection";
	
	/**
	 * Adds a {@link com.ibm.collaboration.realtime.telephony.device.DeviceListener DeviceListener} to the list of currently-regitered listeners.
	 * <p>
	 * 
	 * @param listener
	 *            a non-null listener to register.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error adding this listener
	 */
	@Override
	void addListener(DeviceListener listener) throws TelephonyServiceException;
	
	/**
	 * Decrease the microphone volume by an amount determined by the implementation or toolkit. This has no effect if the microphone volume is already at
	 * its lowest possible level.
	 * <p>
	 * Note that on some platforms
	 * {@link #setMicrophoneVolume(double newVolume) setMicrophoneVolume} has no effect.
	 * </p>
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error decreasing the microphone volume
	 */
	@Override
	void decreaseMicrophoneVolume() throws TelephonyServiceException;
	
	/**
	 * Decrease the speaker volume by an amount determined by the implementation or toolkit. This has no effect if the speaker volume is already at its
	 * lowest possible level.
	 * <p>
	 * Note that on some platforms
	 * {@link #setSpeakerVolume(double) setSpeakerVolume} has no effect.
	 * </p>
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error decreasing the speaker volume
	 */
	@Override
	void decreaseSpeakerVolume() throws TelephonyServiceException;
	
	/**
	 * Returns the audio codec that is currently being used.
	 * 
	 * @return A String value representing the audio codec currently being used.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the current audio codec.
	 */
	@Override
	String getAudioCodec() throws TelephonyServiceException;
	
	/**
	 * Counterpart of setAudioPort. The port is a String, so callers that need a number parse it
	 * themselves.
	 */
	@Override
	String getAudioPort() throws TelephonyServiceException;
	
	/**
	 * Returns a list of {@link com.ibm.collaboration.realtime.telephony.device.Device Device} objects that indicates the avaiable camera devices on the system.
	 * 
	 * @return a <code>List</code> object representing all available physical camera devices compatible with the AudioVideo implementation.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the list of available camera devices.
	 */
	@Override
	List getAvailableCameraDevices() throws TelephonyServiceException;
	
	/**
	 * Returns a list of {@link com.ibm.collaboration.realtime.telephony.device.Device Device} objects that indicates the avaiable display devices on the system.
	 * 
	 * @return a <code>List</code> object representing all available physical display devices compatible with the AudioVideo implementation.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the list of available display devices.
	 */
	@Override
	List getAvailableDisplayDevices() throws TelephonyServiceException;
	
	/**
	 * Returns a list of {@link com.ibm.collaboration.realtime.telephony.device.Device Device} objects that indicates the avaiable microphone devices on the system.
	 * 
	 * @return a <code>List</code> object representing all available physical microphone devices compatible with the AudioVideo implementation.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the list of available microphone devices.
	 */
	@Override
	List getAvailableMicrophoneDevices() throws TelephonyServiceException;
	
	/**
	 * Returns a list of {@link com.ibm.collaboration.realtime.telephony.device.Device Device} objects that indicates the avaiable ring devices on the system.
	 * 
	 * @return a <code>List</code> object representing all available physical ring devices compatible with the AudioVideo implementation.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the list of available ring devices.
	 */
	List getAvailableRingDevices() throws TelephonyServiceException;
	
	/**
	 * Returns a list of {@link com.ibm.collaboration.realtime.telephony.device.Device Device} objects that indicates the avaiable speaker devices on the system.
	 * 
	 * @return a <code>List</code> object representing all available physical speaker devices compatible with the AudioVideo implementation.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the list of available speaker devices.
	 */
	@Override
	List getAvailableSpeakerDevices() throws TelephonyServiceException;
	
	/**
	 * Returns the video bit rate that is currently being used.
	 * 
	 * @return An integer value representing the bit rate currently being used.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the bit rate.
	 */
	@Override
	int getBitRate() throws TelephonyServiceException;
	
	/**
	 * Returns the sound to play when a call is busy.
	 * 
	 * @return a <code>String</code> object representing a sound to play when a call is busy.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the sound to play when a call is busy.
	 */
	@Override
	String getBusySound() throws TelephonyServiceException;
	
	/**
	 * Returns the sound to play when a caller joins the call.
	 * 
	 * @return a <code>String</code> object representing the sound to play when a caller joins the call.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the sound to play when a caller joins the call.
	 * @see #setCallerJoinedSound(String)
	 * @see #isFeatureEnabled(String feature)
	 */
	@Override
	String getCallerJoinedSound() throws TelephonyServiceException;
	
	/**
	 * Returns the sound to play when a caller leaves the call.
	 * 
	 * @return a <code>String</code> object representing the sound to play when a caller leaves the call.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the sound to play when a caller leaves the call.
	 * @see #setCallerLeftSound(String)
	 * @see #isFeatureEnabled(String feature)
	 */
	@Override
	String getCallerLeftSound() throws TelephonyServiceException;
	
	/**
	 * Returns the id of the camera providing the outgoing video stream.
	 * 
	 * @return a <code>String</code> identifying the camera providing the outgoing video stream.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the camera providing outgoing video.
	 */
	@Override
	String getCameraDevice() throws TelephonyServiceException;
	
	/**
	 * @return the local IP address that the device will bind to or an empty string for all addresses.
	 */
	@Override
	String getDeviceAddress();
	
	/**
	 * Returns the id of the display device for all video streams.
	 * 
	 * @return a <code>String</code> identifying the display device for all video streams.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the display device for video streams.
	 */
	@Override
	String getDisplayDevice() throws TelephonyServiceException;
	
	/**
	 * Returns the value of an optional device feature specified by the optional <code>featureId</code> parameter.
	 * This may be used to interrogate the value of implementation-specific features.
	 * 
	 * @param featureId
	 * @return an object that can be cast to a <code>String</code>, <code>Boolean</code>, or <code>Integer</code>, depending on the feature being
	 *         modified.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the value of the feature.
	 * @throws UnsupportedFeatureException
	 * @see com.ibm.collaboration.realtime.telephony.device.UnsupportedFeatureException
	 * 
	 */
	@Override
	Object getFeature(String featureId) throws TelephonyServiceException;
	
	/**
	 * Returns the frame rate in use. A rate passed to setFrameRate should come from
	 * getSupportedFrameRates.
	 */
	@Override
	int getFrameRate() throws TelephonyServiceException;
	
	/**
	 * Returns the sound to play when a call is terminated.
	 * 
	 * @return a <code>String</code> object representing the sound to play when a call is terminated.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the sound to play when a call is terminated.
	 */
	@Override
	String getHangUpSound() throws TelephonyServiceException;
	
	/**
	 * Returns the sound set by setIncomingRingSound and started by playIncomingRing. Whether it
	 * plays also depends on isAlertSoundsEnabled.
	 */
	@Override
	String getInomingRingSound() throws TelephonyServiceException;
	
	/**
	 * Returns the id of the microphone providing the outgoing audio stream.
	 * 
	 * @return a <code>String</code> identifying the microphone providing the outgoing audio stream.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the microphone providing outgoing audio.
	 */
	@Override
	String getMicrophoneDevice() throws TelephonyServiceException;
	
	/**
	 * Returns the microphone volume.
	 * <p>
	 * Note that on some platforms
	 * {@link #setMicrophoneVolume(double newVolume) setMicrophoneVolume} has no effect.
	 * </p>
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the microphone volume.
	 */
	@Override
	double getMicrophoneVolume() throws TelephonyServiceException;
	
	/**
	 * Returns the sound to play when making an outgoing call.
	 * 
	 * @return a <code>String</code> object representing the sound to play when making an outgoing call.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the sound to play when making an outgoing call.
	 */
	@Override
	String getOutgoingRingSound() throws TelephonyServiceException;
	
	/**
	 * Returns the sound to play when a call is paused.
	 * 
	 * @return a <code>String</code> object representing the sound to play when a call is paused.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the sound to play when a call is paused.
	 */
	@Override
	String getPauseCallSound() throws TelephonyServiceException;
	
	/**
	 * Returns the resolution to use for all the video streams
	 * 
	 * @return a <code>VideoResolution</code> object representing the resolution to use for all the video streams.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the resolution to use for video streams.
	 */
	
	VideoResolution getResolution() throws TelephonyServiceException;
	
	/**
	 * Returns the sound to play when a call is resumed.
	 * 
	 * @return a <code>String</code> object representing the sound to play when a call is resumed.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the sound to play when a call is resumed.
	 */
	@Override
	String getResumeCallSound() throws TelephonyServiceException;
	
	/**
	 * Returns the id of the ring device.
	 * 
	 * @return a <code>String</code> identifying the ring device.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the ring device.
	 */
	@Override
	String getRingDevice() throws TelephonyServiceException;
	
	/**
	 * Returns the id of the speaker device providing the incoming audio stream.
	 * 
	 * @return a <code>String</code> identifying the speaker providing incoming audio.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the speaker providing incoming audio.
	 * 
	 */
	@Override
	String getSpeakerDevice() throws TelephonyServiceException;
	
	/**
	 * Returns the speaker volume.
	 * <p>
	 * Note that on some platforms
	 * {@link #setSpeakerVolume(double) setSpeakerVolume} has no effect.
	 * </p>
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the speaker volume.
	 */
	@Override
	double getSpeakerVolume() throws TelephonyServiceException;
	
	/**
	 * Returns a list of audio codecs that may be selected by the application for use by the AudioVideo implementation. Each item in the list is a <code>String</code> object
	 * specified by some standard or convention in the following format:
	 * <LI>vendor/codec/specifier/revision
	 * <br>For example: vendor1/myCodec/HQ/1.1
	 * 
	 * @return A <code>List</code> object representing all available audio codecs supported by the AudioVideo implementation.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the list of supported audio codecs.
	 */
	@Override
	List getSupportedAudioCodecs() throws TelephonyServiceException;
	
	/**
	 * Returns a list of bit rates that may be selected by the application for use by the AudioVideo implementation.
	 * Each item in the list is an <code>Integer</code> object representing the bit rate.
	 * 
	 * @return A <code>List</code> object containing all available bit rates.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the list of supported bit rates.
	 */
	@Override
	List getSupportedBitRates() throws TelephonyServiceException;
	
	/**
	 * Returns a list of frame rates that may be selected by the application for use by the AudioVideo implementation. Each item in the list is an <code>Integer</code> object
	 * representing the frame rate.
	 * 
	 * @return A <code>List</code> object containing all available frame rates.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the list of supported frame rates.
	 */
	@Override
	List getSupportedFrameRates() throws TelephonyServiceException;
	
	/**
	 * Returns a list of internal {@link com.ibm.collaboration.realtime.telephony.internal.device.VideoResolution VideoResolution} objects that may be selected by the application for use by the AudioVideo implementation. Each item in the list is a <code>VideoResolution</code> object
	 * specified by some standard or convention, such as:
	 * <LI>width x height
	 * <br>For example: 160x120
	 * 
	 * @return A <code>List</code> object containing all available resolutions.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the list of supported resolutions.
	 */
	@Override
	List getSupportedResolutions() throws TelephonyServiceException;
	
	/**
	 * Returns a list of sound file types that may be selected by the application for sound playback on the AudioVideo implementation. Each item in the list is a <code>String</code>
	 * object specified by some standard or convention, such as:
	 * <LI>wav
	 * 
	 * @return A list of <code>String</code> objects representing the supported sound file types. The sound file types are specified without the "." prefix.
	 */
	@Override
	List getSupportedSoundFileTypes();
	
	/**
	 * Returns a list of video codecs that may be selected by the application for use by the AudioVideo implementation. Each item in the list is a <code>String</code> object
	 * specified by some standard or convention in the following format:
	 * <LI>vendor/codec/specifier/revision
	 * <br>For example: vendor1/myCodec/HQ/1.1
	 * 
	 * @return A <code>List</code> object containing all available video codecs.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the list of supported video codecs.
	 */
	@Override
	List getSupportedVideoCodecs() throws TelephonyServiceException;
	
	/**
	 * Returns a list of {@link com.ibm.collaboration.realtime.telephony.device.Device Device} objects indicating camera devices that are not available on the system.
	 * They are in a disconnected or broken state.
	 * 
	 * @return a <code>List</code> object representing broken or disconnected camera devices.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the list of unavailable camera devices.
	 */
	List getUnavailableCameraDevices() throws TelephonyServiceException;
	
	/**
	 * Returns the video codec that is currently being used.
	 * 
	 * @return a <code>String</code> representing the video codec currently being used.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error getting the video codec.
	 */
	@Override
	String getVideoCodec() throws TelephonyServiceException;
	
	/**
	 * Counterpart of setVideoPort. The port is a String, as with the audio port.
	 */
	@Override
	String getVideoPort() throws TelephonyServiceException;
	
	/**
	 * Increase the microphone volume by an amount determined by the implementation or toolkit. This has no effect if it is already at its highest possible level.
	 * <p>
	 * Note that on some platforms
	 * {@link #setMicrophoneVolume(double newVolume) setMicrophoneVolume} has no effect.
	 * </p>
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error increasing the microphone volume.
	 */
	@Override
	void increaseMicrophoneVolume() throws TelephonyServiceException;
	
	/**
	 * Increase the speaker volume by an amount determined by the implementation or toolkit. This has no effect if it is already at its highest possible level.
	 * <p>
	 * Note that on some platforms
	 * {@link #setSpeakerVolume(double) setSpeakerVolume} has no effect.
	 * </p>
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error increasing the speaker volume.
	 */
	@Override
	void increaseSpeakerVolume() throws TelephonyServiceException;
	
	/**
	 * Whether the alert sounds feature is enabled on playback. Calls playIncomingRing(), playOutgoingRing() or playCallSound() to play sound.
	 * 
	 * @return true if it is enabled.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 * @see #setAlertSoundsEnabled(boolean)
	 */
	@Override
	boolean isAlertSoundsEnabled() throws TelephonyServiceException;
	
	/**
	 * Whether audio test in progress.
	 * 
	 * @return true if yes
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 */
	@Override
	boolean isAudioTestInProgress() throws TelephonyServiceException;
	
	/**
	 * Whether a specified capability is supported by this implementation.
	 * 
	 * @param capabilityId
	 * @return true if the capability is supported, or false otherwise.
	 * @see #CAPABILITY_AUDIO_CODEC
	 * @see #CAPABILITY_AUDIO_TEST
	 * @see #CAPABILITY_BIT_RATE
	 * @see #CAPABILITY_CAMERA_DEVICE
	 * @see #CAPABILITY_DISPLAY_DEVICE
	 * @see #CAPABILITY_DO_NOT_DISTURB
	 * @see #CAPABILITY_FEATURE_ID
	 * @see #CAPABILITY_FRAME_RATE
	 * @see #CAPABILITY_LOCAL_VIDEO_PREVIEW
	 * @see #CAPABILITY_MICROPHONE_BOOST
	 * @see #CAPABILITY_MICROPHONE_DEVICE
	 * @see #CAPABILITY_MICROPHONE_VOLUME
	 * @see #CAPABILITY_MUTE_MICROPHONE
	 * @see #CAPABILITY_MUTE_SPEAKER
	 * @see #CAPABILITY_PLAY_INCOMING_RING
	 * @see #CAPABILITY_RESOLUTION
	 * @see #CAPABILITY_RING_DEVICE
	 * @see #CAPABILITY_SPEAKER_DEVICE
	 * @see #CAPABILITY_SPEAKER_VOLUME
	 * @see #CAPABILITY_VIDEO_CODEC
	 * @see #CAPABILITY_VIDEO_TEST
	 * @see #CAPABILITY_VOICE_DETECTION
	 * 
	 */
	@Override
	boolean isCapabilitySupported(String capabilityId);
	
	/**
	 * Whether the DoNotDisturb feature is enabled.
	 * 
	 * @return true if it is enabled.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error determining if a do-not-disturb feature is enabled.
	 * 
	 */
	@Override
	boolean isDoNotDisturb() throws TelephonyServiceException;
	
	/**
	 * Returns whether a specified optional feature is enabled.
	 * 
	 * @param featureId
	 * @return True if the feature is enabled, or false if the feature is disabled.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error determining if a optional feature is enabled.
	 * @exception UnsupportedFeatureException
	 * @see com.ibm.collaboration.realtime.telephony.device.UnsupportedFeatureException
	 */
	@Override
	boolean isFeatureEnabled(String featureId) throws TelephonyServiceException;
	
	/**
	 * Returns whether local video preview is in progress.
	 * 
	 * @return True if yes.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error determining if a local preview for video is in progress.
	 * @see #startLocalPreview(Canvas)
	 * @see #stopLocalPreview()
	 */
	@Override
	boolean isLocalPreviewInProgress() throws TelephonyServiceException;
	
	/**
	 * Specifies microphone boost is enabled.
	 * 
	 * @return True if microphone boost is enabled, false if microphone boost is disabled.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error determining if microphone boost is enabled.
	 * @see #setMicrophoneBoostEnabled(boolean)
	 */
	@Override
	boolean isMicrophoneBoostEnabled() throws TelephonyServiceException;
	
	/**
	 * Whether the microphone is muted.
	 * 
	 * @return true if it is muted.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error determining of microphone is muted.
	 */
	@Override
	boolean isMicrophoneMuted() throws TelephonyServiceException;
	
	/**
	 * Whether the speaker sound is muted.
	 * 
	 * @return true if it is muted.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error determining if speaker sound is muted.
	 */
	@Override
	boolean isSpeakerMuted() throws TelephonyServiceException;
	
	/**
	 * Declares no TelephonyServiceException, so callers can ask before offering video without
	 * handling device errors.
	 */
	boolean isVideoSupported();
	
	/**
	 * Whether video test in progress.
	 * 
	 * @return true if yes
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 */
	@Override
	boolean isVideoTestInProgress() throws TelephonyServiceException;
	
	/**
	 * Whether Voice Activity Detection is enabled.
	 * 
	 * @return true if it is enabled.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 */
	@Override
	boolean isVoiceActivityDetectionEnabled() throws TelephonyServiceException;
	
	/**
	 * Turn the microphone mute on. Sound from the microphone will not be heard.
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error muting the microphone.
	 */
	@Override
	void muteMicrophone() throws TelephonyServiceException;
	
	/**
	 * Turn the speaker mute on. Sound from the speaker will not be heard.
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error muting the speaker.
	 */
	@Override
	void muteSpeaker() throws TelephonyServiceException;
	
	/**
	 * Starts playing the incoming ring sound
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error playing the incoming ring sound.
	 */
	void playIncomingRing() throws TelephonyServiceException;
	
	/**
	 * Starts playing the outgoing ring sound.
	 * 
	 * @see #setOutgoingRingSound(String) 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error playing the outgoing ring sound.
	 */
	public void playOutgoingRing() throws TelephonyServiceException;
	
	/**
	 * Removes a {@link com.ibm.collaboration.realtime.telephony.device.DeviceListener DeviceListener} from the list of currently-regitered listeners.
	 * <p>
	 * 
	 * @param listener
	 *            listener to remove.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error removing this listener
	 */
	@Override
	void removeListener(DeviceListener listener) throws TelephonyServiceException;
	
	/**
	 * Whether to enable the alert sounds feature on playback. Does not start playing of the sound. Calls playIncomingRing(), playOutgoingRing() or
	 * playCallSound() to play sound.
	 * <p>
	 * Sound files are specified by calling the following "set" methods:
	 * <ul>
	 * <li>setCallerJoinedSound(String filename)</li>
	 * <li>setCallerLeftSound(String filename)</li>
	 * <li>setBusySound(String filename)</li>
	 * <li>setIncomingRingSound(String filename)</li>
	 * <li>setOutgoingRingSound(String filename)</li>
	 * <li>setHangUpSound(String filename)</li>
	 * <li>setPauseCallSound(String filename)</li>
	 * <li>setResumeCallSound(String filename)</li>
	 * </ul>
	 * 
	 * @param enable
	 *            turns alert sounds on or off.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the alert sounds feature.
	 * @see #isAlertSoundsEnabled()
	 * 
	 */
	@Override
	void setAlertSoundsEnabled(boolean enable) throws TelephonyServiceException;
	
	/**
	 * Selects an audio codec to be used by the AudioVideo implementation. You may retrieve a list of available audio codecs by calling
	 * getSupportedAudioCodecs().
	 * 
	 * @param codecId Unique identifier of the audio codec to use.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the audio codec.
	 * @see #getSupportedAudioCodecs()
	 * @see #getAudioCodec()
	 */
	@Override
	void setAudioCodec(String codecId) throws TelephonyServiceException;
	
	/**
	 * Sets the port as a String. It is guarded by CAPABILITY_SET_AUDIO_PORT, which is separate
	 * from the read capability.
	 */
	@Override
	void setAudioPort(String port) throws TelephonyServiceException;
	
	/**
	 * Sets the AudioVideo implementation's video bit rate.
	 * 
	 * @param bitRate
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the bit rate.
	 */
	@Override
	void setBitRate(int bitRate) throws TelephonyServiceException;
	
	/**
	 * Set the default sound to play when a call is busy.
	 * 
	 * @param filename
	 *            String object specifying the name of a sound file in the plugin runtime folder that will be used by the AudioVideo implementation.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the sound to busy.
	 */
	@Override
	void setBusySound(String filename) throws TelephonyServiceException;
	
	/**
	 * Specify the sound to play when a participant joins the call.
	 * 
	 * @param filename
	 *            full path to the sound file
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error specifying the sound to play when a joins the call.
	 * @see #getCallerJoinedSound()
	 * @see #isFeatureEnabled(String feature)
	 */
	@Override
	void setCallerJoinedSound(String filename) throws TelephonyServiceException;
	
	/**
	 * Specify the sound to play when a participant leaves the call.
	 * 
	 * @param fileName
	 *            full path to the sound file
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error specifying the sound to play when a caller leaves the call.
	 * @see #getCallerLeftSound()
	 * @see #isFeatureEnabled(String feature)
	 */
	@Override
	void setCallerLeftSound(String fileName) throws TelephonyServiceException;
	
	/**
	 * Specifies the camera providing the outgoing video stream. You may retrieve a list of available cameras by calling getAvailableCameraDevices().
	 * @param deviceId A string containing a camera id identifying the device.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the camera.
	 * @see #getAvailableCameraDevices()
	 */
	@Override
	void setCameraDevice(String deviceId) throws TelephonyServiceException;
	
	/**
	 * Set the display device to be used for all the video streams. You may retrieve a list of available displays by calling getAvailableDisplayDevices().
	 * 
	 * @param deviceId A string containing a display id identifying the device.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the display.
	 * @see #getAvailableDisplayDevices()
	 */
	@Override
	void setDisplayDevice(String deviceId) throws TelephonyServiceException;
	
	/**
	 * Enables the "Do Not Disturb" feature.
	 * 
	 * @param enable boolean specifying whether to enable the feature.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the Do Not Disturb feature.
	 * 
	 */
	@Override
	void setDoNotDisturb(boolean enable) throws TelephonyServiceException;
	
	/**
	 * Sets the value of an device feature specified by the optional <code>featureId</code> parameter.
	 * This may be used to modify the value of implementation-specific features.
	 * 
	 * @param featureId
	 * @param value
	 *            Object that can be cast to a <code>String</code>, <code>Boolean</code>, or <code>Integer</code>, depending on the feature being
	 *            modified.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the value of the feature.
	 * @exception UnsupportedFeatureException
	 * @see com.ibm.collaboration.realtime.telephony.device.UnsupportedFeatureException
	 */
	@Override
	void setFeature(String featureId, Object value) throws TelephonyServiceException;
	
	/**
	 * Enables an optional feature of the device. Features vary from device to device. This method may be used to enable features, such as
	 * SIP hold, that must be explicitly enabled.
	 * 
	 * @param featureId String value identifying the feature to be enabled.
	 * @param enable
	 *            boolean value specifying whether to enable the feature.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error enabling a feature.
	 * @exception UnsupportedFeatureException
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.UnsupportedFeatureException
	 */
	@Override
	void setFeatureEnabled(String featureId, boolean enable) throws TelephonyServiceException;
	
	/**
	 * Set the video frame rate to use.
	 * 
	 * @param frameRate
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the frame rate.
	 */
	@Override
	void setFrameRate(int frameRate) throws TelephonyServiceException;
	
	/**
	 * Set the default sound to play when a call is terminated.
	 * 
	 * @param filename
	 *            String object specifying the name of a sound file in the plugin runtime folder that will be used by the AudioVideo implementation.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the Hang Up sound.
	 */
	@Override
	void setHangUpSound(String filename) throws TelephonyServiceException;
	
	/**
	 * Set the default incoming ring sound.
	 */
	@Override
	void setIncomingRingSound(String filename) throws TelephonyServiceException;
	
	/**
	 * Turn microphone boost on or off. Note that turning microphone boost on will cause strong background noise to be heard.
	 * Note that on some platforms this feature has no effect.
	 * 
	 * @param enable
	 *            True to turn microphone boost on, False to turn microphone boost off.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error enabling microphone boost.
	 * @see #isMicrophoneBoostEnabled()
	 */
	@Override
	void setMicrophoneBoostEnabled(boolean enable) throws TelephonyServiceException;
	
	/**
	 * Specifies the microphone providing the outgoing audio stream. You may retrieve a list of available microphones by calling getAvailableMicrophoneDevices().
	 * @param deviceId A string containing a microphone id identifying the device.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the microphone.
	 * @see #getAvailableMicrophoneDevices()
	 */
	@Override
	void setMicrophoneDevice(String deviceId) throws TelephonyServiceException;
	
	/**
	 * Sets the microphone volume.
	 * <p>
	 * Note that on some platforms
	 * {@link #setMicrophoneVolume(double newVolume) setMicrophoneVolume} has no effect.
	 * </p>
	 * 
	 * @param volume
	 *            new microphone volume setting. Volume range from <code>0</code> (mute) to <code>100</code> (loudest). Values outside this range
	 *            should be treated as bad input.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the microphone volume.
	 */
	@Override
	void setMicrophoneVolume(double volume) throws TelephonyServiceException;
	
	/**
	 * Set the default ringing sound when making an outgoing call.
	 * 
	 * @param filename
	 *            String object specifying the full path that will be used by the AudioVideo implementation as the outgoing ringing sound.
	 *            Must be one of the sound file formats specified in getSupportedSoundFileTypes.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the sound to play when making an outgoing call.
	 */
	@Override
	void setOutgoingRingSound(String filename) throws TelephonyServiceException;
	
	/**
	 * Set the default sound to play when a call is paused.
	 * 
	 * @param filename
	 *            String object specifying the full path name of a sound file that will be used by the AudioVideo implementation.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error pausing.
	 */
	@Override
	void setPauseCallSound(String filename) throws TelephonyServiceException;
	
	/**
	 * Sets the resolution to use for all video outgoing video streams. You may retrieve a list of supported resolutions
	 * by calling getSupportedResolutions().
	 * 
	 * @param VideoResolution A VideoResolution object representing the video resolution.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the resolution.
	 * @see #getSupportedResolutions()
	 */
	void setResolution(VideoResolution VideoResolution) throws TelephonyServiceException;
	
	/**
	 * Set the default sound to play when a call is resumed.
	 * 
	 * @param filename
	 *            String object specifying the full path name of a sound file that will be used by the AudioVideo implementation.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the resume call sound.
	 */
	@Override
	void setResumeCallSound(String filename) throws TelephonyServiceException;
	
	/**
	 * Specifies the ring device. You may retrieve a list of available ring devices by calling getAvailableRingDevices().
	 * @param deviceId A string containing an id identifying the audio device.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the ring device.
	 */
	@Override
	void setRingDevice(String deviceId) throws TelephonyServiceException;
	
	/**
	 * Specifies the speaker providing the incoming audio stream. You may retrieve a list of available speakers by calling getAvailableSpeakerDevices().
	 * @param deviceId A string containing a speaker id identifying the device.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the speaker.
	 * @see #getAvailableSpeakerDevices()
	 */
	@Override
	void setSpeakerDevice(String deviceId) throws TelephonyServiceException;
	
	/**
	 * Sets the speaker volume.
	 * <p>
	 * Note that on some platforms
	 * {@link #setSpeakerVolume(double) setSpeakerVolume} has no effect.
	 * </p>
	 * 
	 * @param volume
	 *            new volume setting. Volume range from <code>0</code> (mute) to <code>100</code> (loudest). Values outside this range should be
	 *            treated as bad input.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the speaker volume.
	 */
	@Override
	void setSpeakerVolume(double volume) throws TelephonyServiceException;
	
	/**
	 * Sets the AudioVideo implementation's video codec.
	 * 
	 * @param codecId A unique id specifying the video codec to use.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the video codec.
	 */
	@Override
	void setVideoCodec(String codecId) throws TelephonyServiceException;
	
	/**
	 * Sets the port as a String. It is guarded by CAPABILITY_SET_VIDEO_PORT, which is separate
	 * from the read capability.
	 */
	@Override
	void setVideoPort(String port) throws TelephonyServiceException;
	
	/**
	 * @param detection
	 *            On to turn on voice activity detection. When turned on, the speaker is automatically muted periodically whenever voice sound is not
	 *            detected. This allows more bandwidth for the other participants by reducing the noise interference of an always active speaker.
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 * @see #isVoiceActivityDetectionEnabled()
	 */
	@Override
	void setVoiceActivityDetectionEnabled(boolean detection) throws TelephonyServiceException;
	
	/**
	 * Shows AudioVideo device properties dialog window (or whatever the device controller implementation's device properties are)
	 * for one to set and examine the device properties.
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 * 
	 */
	@Override
	void showProperties() throws TelephonyServiceException;
	
	/**
	 * Starts to continuously read from microphone chunk by chunk, encode, decode and play.
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the audio test.
	 * @see #stopAudioTest()
	 * @see #isAudioTestInProgress()
	 */
	@Override
	void startAudioTest() throws TelephonyServiceException;
	
	/**
	 * Starts to capture code from camera and display in the given canvas.
	 * 
	 * @param canvas
	 *            Canvas to use to display the local video preview
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the local preview of video on the specified canvas.
	 * @see #stopLocalPreview()
	 * @see #isLocalPreviewInProgress()
	 */
	@Override
	void startLocalPreview(Canvas canvas) throws TelephonyServiceException;
	
	/**
	 * Starts to show the video test.
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error setting the video test.
	 * @see #stopVideoTest()
	 * @see #isVideoTestInProgress()
	 */
	@Override
	void startVideoTest() throws TelephonyServiceException;
	
	/**
	 * Stops the audio test.
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error ending the audio test.
	 * @see #startAudioTest()
	 */
	@Override
	void stopAudioTest() throws TelephonyServiceException;
	
	/**
	 * Stops playing the incoming ring sound or audio stream.
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *            if there is an error stopping incoming ring.
	 */
	void stopIncomingRing() throws TelephonyServiceException;
	
	/**
	 * Stops the local preview.
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error ending the local preview.
	 * @see #startLocalPreview(Canvas canvas)
	 */
	@Override
	void stopLocalPreview() throws TelephonyServiceException;
	
	/**
	 * Stops the video test.
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error ending the video test.
	 * @see #startVideoTest()
	 */
	@Override
	void stopVideoTest() throws TelephonyServiceException;
	
	/**
	 * Turn the microphone mute off. Sound from the microphone will be heard.
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error unmuting the microphone.
	 */
	@Override
	void unmuteMicrophone() throws TelephonyServiceException;
	
	/**
	 * Turn the speaker mute off. Sound from the speaker will be heard.
	 * 
	 * @exception com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException
	 *                if there is an error unmuting the speaker.
	 */
	@Override
	void unmuteSpeaker() throws TelephonyServiceException;
	
	/**
	 * Sets microphone, speaker and ring device in one call, using ids from the matching
	 * getAvailable methods. Unlike the single-device setters, it declares no
	 * TelephonyServiceException.
	 */
	void setAudioDevices(String microphoneDevice, String speakerDevice, String ringDevice);
}
