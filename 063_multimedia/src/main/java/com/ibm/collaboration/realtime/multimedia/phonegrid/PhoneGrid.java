package com.ibm.collaboration.realtime.multimedia.phonegrid;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Main interface for the Phonegrid. Use this interface to create conferences
 * and perform audio related operations.
 * 
 *  In order to receive notification on various events related to 
 *  conferencing a {@link PhoneGridListener} callback must be registered 
 *  with the Phonegrid.
 */
public interface PhoneGrid {
	
	/**
	 * The capability for Sametime to list PhoneGrid capable users.
	 */
	public static final String CAPABILITY = "phonegrid"; //$NON-NLS-1$
	
	/**
	 * Start/stop audio loopback test.
	 * @param activate whether to turn loopback on/off.
	 * @throws PhoneGridException
	 * 
	 */
	public void startAudioTest(boolean activate) throws PhoneGridException;
	
	/**
	 * Initialize the PhoneGrid with the given options.
	 *
	 * @throws PhoneGridException Thrown if an error occurs during initialization
	 */
	public void init(int options) throws PhoneGridException;
	
	/**
	 * Initialize the Phonegrid
	 * 
	 * @param debug Whether to print debug information while running the Phonegrid
	 * @throws PhoneGridException Thrown if an error occurs during initialization
	 */
	public void init(int options, boolean debug) throws PhoneGridException;
	
	/**
	 * Initialize the PhoneGrid for video.
	 *
	 * @throws PhoneGridException Thrown if an error occurs during initialization
	 */
	public void initVideo(int options, boolean debug) throws PhoneGridException;
	
	/**
	 * Determine whether the recording facility of the Phonegrid is enabled.
	 * @throws PhoneGridException
	 */
	public boolean isRecordingAvailable() throws PhoneGridException;
	
	/**
	 * Determine whether the playout device on the local machine is available.
	 * @throws PhoneGridException
	 */
	public boolean isPlayoutAvailable() throws PhoneGridException;
	
	/**
	 * Stop audio loopback test.
	 */
	public void stopAudioTest();

	/**
	 * toggles whether debug information is reported or not.
	 * 
	 * @param debug
	 * @throws PhoneGridException
	 */
	public void setDebugMode(boolean debug) throws PhoneGridException;
	
	/**
	 * Gets the set of audio recording devices
	 *
	 * @return
	 * @throws PhoneGridException
	 */
	public String[] getAudioDevicesRecording() throws PhoneGridException;

	/**
	 * Gets the set of audio playout devices
	 *
	 * @return
	 * @throws PhoneGridException
	 */
	public String[] getAudioDevicesPlayout() throws PhoneGridException;

	/**
	 * sets the microphone source.
	 * 
	 * @param name
	 * @throws PhoneGridException
	 */
	public void setAudioDeviceIn(String name, boolean persist) throws PhoneGridException;

	/**
	 * sets the speaker source.
	 * 
	 * @param name
	 * @throws PhoneGridException
	 */
	public void setAudioDeviceOut(String name, boolean persist) throws PhoneGridException;

	
	/**
	 * sets the ring device.
	 * 
	 * @param name
	 * @throws PhoneGridException
	 */
	public void setAudioDeviceRing(String name, boolean persist) throws PhoneGridException;

	
	/**
	 * Returns the currently set In device (microphone) to be used during a session.
	 *
	 * @throws PhoneGridException
	 */
	public String getAudioDeviceIn() throws PhoneGridException;
	
	/**
	 * Returns the currently set Out device (speaker) to be used during a session.
	 *
	 * @throws PhoneGridException
	 */
	public String getAudioDeviceOut() throws PhoneGridException;
	
	/**
	 * Returns the currently set ring device to be used during a session.
	 *
	 * @throws PhoneGridException
	 */
	public String getAudioDeviceRing() throws PhoneGridException;
		
	/**
	 * sets the speaker, microphone and ring devices, persisting the three values, or not
	 * 
	 * @param inDeviceName 
	 * @param outDeviceName
	 * @param ringDeviceName
	 * @param persist
	 * @throws PhoneGridException
	 */
	public void setAudioDevices(String inDeviceName, String outDeviceName, String ringDeviceName, boolean persist) throws PhoneGridException;
	
	/**
	 * Sets DND mode.
	 *
	 * @param mode
	 */
	public void setDNDMode(boolean mode);
	
	/**
	 * Enables or disables VoiceMail.
	 *
	 * @param mode
	 */
	public void enableVoiceMail(boolean mode);

	/**
	 * Enables or disables sound alerts.
	 *
	 * @param enable
	 */
	public void setSoundAlertsEnabled(boolean enable);	
	
	/**
	 * gets the status of sound alerts.
	 * 
	 * @return
	 */
	public boolean isSoundAlertsEnabled(); 
	
	/**
	 * Enables or disables the microphone boost.
	 *
	 * @param enable
	 * @throws PhoneGridException
	 */
	public void setMicrophoneBoostEnabled(boolean enable) throws PhoneGridException;
	
	/**
	 * gets the status of microphone boost.
	 * 
	 * @return
	 */
	public boolean isMicrophoneBoostEnabled(); 
	
	/**
	 * Gets the DND mode.
	 *
	 * @return boolean mode
	 */
	public boolean getDNDMode();
	
	/**
	 * Sets-up the audio file that is played for the callee.
	 *
	 * @param name
	 * @throws PhoneGridException 
	 */
	public void setSoundCalleeRing(File name) throws PhoneGridException;
	
	/**
	 * Gets the name of the audio file that is currently used for the callee ring.
	 *
	 * @return String
	 */
	public String getSoundCalleeRing();
	
	/**
	 * Sets-up the audio file that is played for the caller.
	 *
	 * @param name
	 * @throws PhoneGridException 
	 */
	public void setSoundCallerRing(File name) throws PhoneGridException;
	
	/**
	 * Gets the name of the audio file that is currently used for the caller ring.
	 *
	 * @return String
	 */
	public String getSoundCallerRing();
	
	/**
	 * Sets-up the audio file that is played as busy tone.
	 *
	 * @param name
	 * @throws PhoneGridException 
	 */
	public void setSoundBusyTone(File name) throws PhoneGridException;
	
	/**
	 * Gets the name of the audio file that is currently used as busy tone.
	 *
	 * @return String
	 */
	public String getSoundBusyTone();
		
	/**
	 * Sets-up the audio file that is played when a call is paused.
	 *
	 * @param name
	 * @throws PhoneGridException 
	 */
	public void setSoundPauseCall(File name) throws PhoneGridException;
	
	/**
	 * Gets the name of the audio file that is currently used when a call is paused.
	 *
	 * @return String
	 */
	public String getSoundPauseCall();
		
	/**
	 * Sets-up the audio file that is played when a call is resumed.
	 *
	 * @param name
	 * @throws PhoneGridException 
	 */
	public void setSoundResumeCall(File name) throws PhoneGridException;
	
	/**
	 * Gets the name of the audio file that is currently used when a call is resumed.
	 *
	 * @return String
	 */
	public String getSoundResumeCall();
	
	/**
	 * Sets-up the audio file that is played when a call is hung up.
	 *
	 * @param name
	 * @throws PhoneGridException 
	 */
	public void setSoundHangUpCall(File name) throws PhoneGridException;
			
	/**
	 * Gets the name of the audio file that is currently used when a call is hung up.
	 *
	 * @return String
	 */
	public String getSoundHangUpCall();
	
	/**
	 * Determines whether Phonegrid can make use of SIP functionality.
	 */
	public boolean isSIPAvailable();
	
	/**
	 * Determines the status of the SIP enabled flag of the Phonegrid.
	 */
	public boolean isSIPEnabled();
	
	/**
	 * Enables SIP access at the application level.
	 *
	 * @param servers - an array of IP Addresses.
	 * @param username - the sip authenticated username.
	 * @param password - the sip authentication password.
	 * @param preferred - the preferred network interface to send sip messages on.
	 * @param port - the local port used by SIP
	 * 
	 * @throws PhoneGridException 
	 */
	public void enableSIP(String[] servers, String username, String password, String preferred, int port) throws PhoneGridException;
		
	/**
	 * Registers a certain URI related to the application
	 *
	 * @param uri - an sip uri
	 * @param timeout - the timeout for the registration.
	 * 
	 * @throws PhoneGridException 
	 */
	public void registerSIP(String uri, int timeout) throws PhoneGridException;
	
	/**
	 * Destroys this Phonegrid.
	 * @throws PhoneGridException 
	 */
	public void destroy() throws PhoneGridException;
	
	/**
	 * Toggle VAD on the Phonegrid.
	 * @param vad Whether to turn it on or off.
	 */
	public void toggleVAD(boolean vad);
	
	/**
	 * Returns the current status of VAD.
	 */
	public boolean getVADStatus();
	
	/**
	 * Toggle the Echo Cancellation of the GIPS engine.
	 * @param ec Whether to turn it on/off.
	 * @throws PhoneGridException Thrown if an error occurs in GIPS
	 */
	public void toggleEC(boolean ec) throws PhoneGridException;
		
	/**
	 * Toggle the Automatic Gain Control of the GIPS engine.
	 * @param ag Whether to turn it on/off.
	 * @throws PhoneGridException Thrown if an error occurs in GIPS
	 */
	public void toggleAG(boolean ag) throws PhoneGridException;
	
	/**
	 * Toggle the Noise Reduction of the GIPS engine.
	 * @param nr Whether to turn it on/off.
	 * @throws PhoneGridException Thrown if an error occurs in GIPS
	 */
	public void toggleNR(boolean nr) throws PhoneGridException;
	
	/**
	 * Sets the Noise Reduction level of the GIPS engine.
	 * @param level the noise reduction level.
	 * @throws PhoneGridException Thrown if an error occurs in GIPS
	 */
	public void setNR(int level) throws PhoneGridException;

	/**
	 * Set the speaker value in the Phonegrid.
	 *
	 * @param value
	 * @return int The current volume level.
	 * @throws PhoneGridException Thrown if an error occurs in GIPS
	 */
	public int setSpeakerVolume(int value) throws PhoneGridException;
	/**
	 * Get the speaker value of the current GIPS configuration.
	 *
	 * @return int The current volume level.
	 * @throws PhoneGridException Thrown if an error occurs in GIPS
	 */
	public int getSpeakerVolume() throws PhoneGridException;
	
	/**
	 * Set the microphone value in the Phonegrid.
	 *
	 * @param value
	 * @return int The current audio level.
	 * @throws PhoneGridException Thrown if an error occurs in GIPS
	 */
	public int setMicVolume(int value) throws PhoneGridException;
	/**
	 * Get the microphone value of the current GIPS configuration.
	 *
	 * @return int The current audio level.
	 * @throws PhoneGridException Thrown if an error occurs in GIPS
	 */
	public int getMicVolume() throws PhoneGridException;
	
	/**
	 * Set or disable the GIPS trace option. 
	 * 
	 * @param enabled true to set enabled, disable otherwise.
	 * @param name the trace file name.
	 * 
	 * @throws PhoneGridException Thrown if an error occurs in GIPS instantiation.
	 */
	public void setTrace(boolean enabled, String name) throws PhoneGridException;
		
	/**
	 * Creates a Conference Call.
	 * @param community A Community object that can be used to get Media Channels when required.
	 * @param servers
	 * @param owner
	 * @param maxCallers Maximum number of callers on this conference.
	 * @param channel
	 * @param participants
	 * @param subject The subject of the call. This may be displayed on a user interface.
	 * @throws PhoneGridException
	 */
	public ConferenceCall createConference(CommunityInternal community, String[] servers, boolean owner, int maxCallers, String channel, ConferenceCallListener[] participants, String subject) throws PhoneGridException;
		
	
	/**
	 * Adds an observer to this Phonegrid.
	 @param observer
	 */
	public void addCallObserver(PhoneGridListener observer);

	/**
	 * Gets the version of this PhoneGrid
	 * @return version
	 */
	public String getPhoneGridVersion();

	/**
	 * Enables rings during a conference session for any invites coming in.
	 *
	 *@param enable
	 */
	public void setConfInviteRing(boolean enable);

	/**
	 *Plays a local WAV file over the local speakers.
	 *
	 *@param filename the name of a WAV file.
	 *@throws PhoneGridException
	 */
	
	public void playWAVFileLocally(String filename) throws PhoneGridException;	
	
	/**
	 *Plays a local PCM file over the local speakers.
	 *
	 *@param fileName the name of a PCM file.
	 *@throws PhoneGridException
	 */
			
	public void playPCMFileLocally(String fileName) throws PhoneGridException;
	
	/**
	 * Overload of playWAVFileLocally(String) that takes the WAV data from an open stream rather
	 * than a file name. It declares the same PhoneGridException as the other play methods. Whether
	 * the stream is closed after playback is not part of this contract, so callers keep ownership
	 * of it.
	 */
	public void playWAVFileLocally(InputStream stream, byte[] bytes) throws PhoneGridException;
			
	/**
	 *Plays a local iLBC file over the local speakers.
	 *
	 *@param fileName the name of an iLBC file.
	 *@throws PhoneGridException
	 */
	public void playILBCFileLocally(String fileName) throws PhoneGridException;
	
	/**
	 * Returns true if the Phonegrid is playing a file locally.
	 * @return true if PhoneGrid is playing a file locally, false otherwise
	 */
	public boolean isPlayingFile();
	
	/**
	 * Stops playing a file locally.
	 */
	public void stopPlayingFile();
	
	/**
	 * Plays a local MP3 file over the local speakers.
	 *
	 * @param filename the name of an MP3 file
	 * @throws PhoneGridException
	 */
	public void playMP3FileLocally(String filename) throws PhoneGridException;
	
	/**
	 * Returns the duration of the file.
	 * @return duration
	 * @throws IOException
	 * @throws PhoneGridException 
	 */
	public long getFileDuration(String filename) throws IOException, PhoneGridException;
	
	/**
	 * Send an invite to call a telephone.
	 * 
	 * @param community Logged in community
	 * @param number remote tel number
	 * @param title title of the call used to display interface(s)
	 * @param message additional purpose message
	 * @param mode the invite mode
	 * @return TelephonyInvite object allowing callback methods to be called
	 * @throws PhoneGridException
	 */
	public TelephonyInvite sendTelephonyInvite(CommunityInternal community, String number, String title, String message, int mode) throws PhoneGridException;
	
	/**
	 * Sets the sound file for when someone leaves a conference.
	 */
	public void setSoundLeaveCall(File name) throws PhoneGridException;
		
	/**
	 * Sets the sound file for when someone joins a conference.
	 */
	public void setSoundJoinCall(File name) throws PhoneGridException;
	
	/**
	 * Sets the ring timeout in millis.
	 * @param timeoutInMiliseconds
	 */
	public void setRingTimeoutMs(long timeoutInMiliseconds);
	
}
