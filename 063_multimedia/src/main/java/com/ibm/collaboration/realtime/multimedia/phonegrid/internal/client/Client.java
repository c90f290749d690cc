package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCall;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGrid;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSTransport;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerController;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server.IMServerEngine;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPCallEventHandler;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPInterface;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Registration;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent_Cancel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent_Dial;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent_Status;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInviteInternal;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoFactory;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoTransport;
import com.ibm.mpeg4.audio.AudioInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class Client implements PhoneGrid, SIPCallEventHandler {
	static final public Logger logger = Logger.getLogger(Client.class.getPackage().getName());
	/**
	 * Ordered local addresses; entry 0 is the preferred one used for SIP and the network audio
	 * test.
	 */
	private String[] serverIP = new String[0];

	private static Client instance = null;

	// GIPS and SIP Variables
	private static String logFileGIPS;
	private static String videoTraceFile, videoJNIFile;

	// Play channel for local file playback
	Object playChannelLock = new Object();
	/**
	 * Guarded by playChannelLock; at most one local playback channel exists at a time.
	 */
	GIPSChannel playChannel = null;

	// Do Not Disturb mode (SIP Only)
	private boolean dndMode = false;
	private boolean voiceMailForward = false;

	// Observer to IM api to pass messages to app
	protected ListenerList listeners = new ListenerList();

	private GIPSChannel testOutChannel;

	private GIPSChannel testInChannel;

	/**
	 * Volatile because it is read outside the synchronized init and destroy, for example in
	 * startAudioTest.
	 */
	private volatile boolean isRunning = false;

	private String deviceURIInternal;

	private String sipProxy;

	protected String currentServerIP;

	private String[] sipIDs = new String[] { "N/A" };

	private int sipPort = 5060;

	private final Object testChannelLock = new Object();

	private boolean sipEnabled;

	private boolean privateNetworkDetected = false;

	private String displayName;

	private String callerIDExternal;

	private String callerIDInternal;

	private static final int DEFAULT_PORT = 20830;

	// maximum number of callers in a call
	private static final int MAX_CALLERS = 5;

	// maximum number of callers in a video call
	private static final int MAX_VIDEO_CALLERS = 2;

	/**
	 * Static, so every caller sees the port chosen by init or updateAudioPort.
	 */
	private static int port = DEFAULT_PORT; // which port to communicate on

	private static int serverVideoPort = 20832; // which port to communicate on

	
	private static String itn;

	private static final int PORT_UPDATE_SCHEDULE_TIME = 4000;

	private boolean isIPv6 = false;

	// trace files are placed in the workspace logs directory, stamped with the load time
	static {
		try {
			long time = System.currentTimeMillis();
			String path = Platform.getLocation().toFile().getAbsolutePath()
					+ File.separator + "logs" + File.separator;
			logFileGIPS = path + "GIPSTrace" + time + ".txt";
			videoTraceFile = path + "GIPSVideoTrace" + time + ".txt";
			videoJNIFile = path + "GIPSVideoJNI" + time + ".txt";
		} catch (Exception ex) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Computes addresses early so getUserIP answers before init; init recomputes them against the
	 * community host.
	 */
	private Client() {
		Community community = CommunityUtil.getDefaultCommunity();
		String host = null;
		if (community != null) {
			host = community.getHost();
		}
		this.serverIP = getLocalIpAddresses(host);
	}

	public void setNR(int nrLevel) throws PhoneGridException {
		GIPSGeneral.setNRLevel(nrLevel);
	}

	/**
	 * Toggle Do Not Disturb mode
	 * 
	 * @param b
	 */
	public void setDNDMode(boolean b) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.Client_3 + b);
		}
		// Stored even without SIP support, so getDNDMode reflects the last request either way.
		dndMode = b;
		if (SIPFactory.isSIPAvailable()) {
			SIPFactory.getInstance().setDNDMode(b);
		}
	}

	public void setRingTimeoutMs(long timeoutMs) {
		CallInviteImpl.setInviteTimeOut(timeoutMs);
	}

	public boolean getDNDMode() {
		return dndMode;
	}

	public boolean isMicrophoneBoostEnabled() {
		return !GIPSGeneral.disableMicBoost;
	}

	public void enableVoiceMail(boolean b) {
		voiceMailForward = b;

	}

	public void toggleAG(boolean b) throws PhoneGridException {
		GIPSGeneral.setAGStatus(b);
	}

	/**
	 * Toggle Echo Cancellation
	 * 
	 * @param b
	 *            Enabled or disable EC
	 */
	public void toggleEC(boolean b) throws PhoneGridException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.Client_4 + b);
		}
		GIPSGeneral.setECStatus(b);
	}

	/**
	 * Toggle Noise Reduction
	 * 
	 * @param b
	 */
	public void toggleNR(boolean b) throws PhoneGridException {
		GIPSGeneral.setNRStatus(b);

	}

	/**
	 * Returns the microphone volume
	 * 
	 * @return volume
	 * 
	 */
	public int getMicVolume() throws PhoneGridException {
		return GIPSGeneral.getMicVolume();
	}

	/**
	 * Sets the microphone volume
	 * 
	 * @param vol
	 * @throws PhoneGridException
	 */
	public int setMicVolume(int vol) throws PhoneGridException {
		return GIPSGeneral.setMicVolume(vol);
	}

	/**
	 * Returns the speaker volume
	 * 
	 * @return volume
	 * 
	 */
	public int getSpeakerVolume() throws PhoneGridException {
		return GIPSGeneral.getSpeakerVolume();
	}

	/**
	 * Sets the speaker volume
	 * 
	 * @param vol
	 * @throws PhoneGridException
	 */
	public int setSpeakerVolume(int vol) throws PhoneGridException {
		return GIPSGeneral.setSpeakerVolume(vol);
	}

	public void muteAllChannelPlayout() {
		GIPSChannel.stopAllChannelPlayout();
	}

	/**
	 * Failures are logged, not thrown, so callers cannot tell whether playout resumed.
	 */
	public void unmuteAllChannelPlayout() {
		try {
			GIPSChannel.startAllChannelPlayout();
		} catch (PhoneGridException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/**
	 * Toggles voice activity detection on all channels
	 * 
	 * @param b
	 */
	public void toggleVAD(boolean b) {
		GIPSChannel.setVADAllChannels(b);
	}

	/**
	 * Returns the available playout devices
	 * 
	 * @return String[] playout devices
	 * @throws PhoneGridException
	 */
	public String[] getAudioDevicesPlayout() throws PhoneGridException {
		return GIPSGeneral.getDevicesAudioOut();
	}

	/**
	 * Returns the available recording devices
	 * 
	 * @return String[] list of audio devices
	 * @throws PhoneGridException
	 */
	public String[] getAudioDevicesRecording() throws PhoneGridException {
		return GIPSGeneral.getDevicesAudioIn();
	}

	/**
	 * Sets the audio devices
	 * 
	 * @param deviceIn
	 *            The device to use for audio recording
	 * @param deviceOut
	 *            The device to use for playout
	 * @param deviceRing
	 *            the audio device to use for ringing
	 * @param disableMicBoost
	 *            disable xp microphone boost
	 * @throws PhoneGridException
	 */
	public void setAudioDevices(String deviceIn, String deviceOut,
			String deviceRing, boolean disableMicBoost)
			throws PhoneGridException {
		GIPSGeneral.setSoundDevices(deviceIn, deviceOut, deviceRing,
				disableMicBoost, false);
	}

	/**
	 * Sets the recording device, the first available one if null
	 * 
	 * @param deviceIn
	 *            The device to use for audio recording
	 * @throws PhoneGridException
	 */
	public void setAudioDeviceIn(String deviceIn, boolean tempSetting)
			throws PhoneGridException {
		// Null selects the first device; an empty device list throws
		// ArrayIndexOutOfBoundsException.
		if (deviceIn == null) {
			deviceIn = GIPSGeneral.getDevicesAudioIn()[0];
		}
		GIPSGeneral.setSoundDeviceIn(deviceIn, tempSetting);
	}

	/**
	 * Sets the playout device, the first available one if null
	 * 
	 * @param deviceOut
	 *            The device to use for playout
	 * @throws PhoneGridException
	 */
	public void setAudioDeviceOut(String deviceOut, boolean tempSetting)
			throws PhoneGridException {
		if (deviceOut == null) {
			deviceOut = GIPSGeneral.getDevicesAudioOut()[0];
		}
		GIPSGeneral.setSoundDeviceOut(deviceOut, tempSetting);
	}

	/**
	 * Sets the ring device, the first available playout device if null
	 * 
	 * @param device
	 *            The device to use for audio ringing
	 * @throws PhoneGridException
	 */
	public void setAudioDeviceRing(String device, boolean tempSetting)
			throws PhoneGridException {
		if (device == null) {
			device = GIPSGeneral.getDevicesAudioOut()[0];
		}
		GIPSGeneral.setSoundDeviceRing(device, tempSetting);
	}

	/**
	 * Enables or disables the microphone boost
	 * 
	 */
	public void setMicrophoneBoostEnabled(boolean enabled)
			throws PhoneGridException {
		GIPSGeneral.setMicrophoneBoostEnabled(enabled);

	}

	/**
	 * Whether voice activity detection is enabled on all channels
	 */
	public boolean getVADStatus() {
		return GIPSChannel.isVADEnabledAllChannels();
	}

	/**
	 * Enable or disable sound alerts
	 * 
	 * @param enabled
	 */
	public void setSoundAlertsEnabled(boolean enabled) {
		GIPSGeneral.enableSoundAlerts(enabled);
	}

	/**
	 * Whether sound alerts are enabled
	 * 
	 */
	public boolean isSoundAlertsEnabled() {
		return GIPSGeneral.isSoundAlertsEnabled();
	}

	/**
	 * Returns users by default input audio device selection
	 */

	public String getAudioDeviceIn() throws PhoneGridException {
		return GIPSGeneral.getSoundDeviceIn();
	}

	/**
	 * Returns users by default output audio device selection
	 */

	public String getAudioDeviceOut() throws PhoneGridException {
		return GIPSGeneral.getSoundDeviceOut();
	}

	/**
	 * Returns users by default audio device selection for playing audio alert
	 * 
	 */

	public String getAudioDeviceRing() throws PhoneGridException {
		return GIPSGeneral.getSoundDeviceRing();
	}

	/**
	 * Sets sound to be played when a call is dialed but the other party is busy.
	 * @param pathname
	 * @throws PhoneGridException
	 */
	public void setSoundBusyTone(File pathname) throws PhoneGridException {		
		GIPSGeneral.setSoundBusyTone(pathname);
	}

	/**
	 * Gets sound to be played when a call is dialed but the other party is busy
	 */
	public String getSoundBusyTone() {
		//Can be null before init
		if (GIPSGeneral.getSoundBusyCall() == null) {
			return null;
		}
		return GIPSGeneral.getSoundBusyCall().toString();
	}
	
	
	/**
	 * Sets sound to be played on the callee's side when a call is received
	 * @param file
	 * @throws PhoneGridException
	 */
	public void setSoundCalleeRing(File file) throws PhoneGridException {		
		GIPSGeneral.setSoundCalleeRing(file);
	}
	
	public String getSoundLeaveCall() {
		//Can be null before init
		if (GIPSGeneral.getSoundLeaveCall() == null) {
			return null;
		}
		return GIPSGeneral.getSoundLeaveCall().toString();
	}

	public void setSoundLeaveCall(File pathname) throws PhoneGridException {		
		GIPSGeneral.setSoundLeaveCall(pathname);
	}
	
	public String getSoundJoinCall() {
		//Can be null before init
		if (GIPSGeneral.getSoundJoinCall() == null) {
			return null;
		}
		return GIPSGeneral.getSoundJoinCall().toString();
	}

	public void setSoundJoinCall(File pathname) throws PhoneGridException {		
		GIPSGeneral.setSoundJoinCall(pathname);
	}
	
	
	public String getSoundCalleeRing() {
		//Can be null before init
		if (GIPSGeneral.getSoundCalleeRing() == null) {
			return null;
		}
		return GIPSGeneral.getSoundCalleeRing().toString();
	}
	
	/**
	 * Sets sound to be played on the caller's side when a call is placed
	 * @param file
	 * @throws PhoneGridException
	 */
	public void setSoundCallerRing(File file) throws PhoneGridException {		
		GIPSGeneral.setSoundCallerRing(file);
	}
	public String getSoundCallerRing() {
		//Can be null before init
		if (GIPSGeneral.getSoundCallerRing() == null) {
			return null;
		}
		return GIPSGeneral.getSoundCallerRing().toString();
	}
	
	/**
	 * Sets sound to be played when others hang up and the user is not connected to anyone,
	 * or when the user him/her self hangs up 
	 * @param file
	 * @throws PhoneGridException
	 */
	public void setSoundHangUpCall(File file) throws PhoneGridException {		
		GIPSGeneral.setSoundHangUpCall(file);
	}
	
	/**
	 * Gets sound to be played when others hang up and the user is not connected to anyone,
	 * or when the user him/her self hangs up 
	 */
	public String getSoundHangUpCall() {
		//Can be null before init
		if (GIPSGeneral.getSoundHangUpCall() == null) {
			return null;
		}
		return GIPSGeneral.getSoundHangUpCall().toString();
	}


	/**
	 * Sets sound to be played when the user is connected and the connection is severed / broken 
	 * @param file
	 * @throws PhoneGridException
	 */
	public void setSoundPauseCall(File file) throws PhoneGridException {		
		GIPSGeneral.setSoundPauseCall(file);
	}
	
	/**
	 * Gets sound to be played when the user is connected and the connection is severed / broken 
	 */
	public String getSoundPauseCall() {
		//Can be null before init
		if (GIPSGeneral.getSoundPauseCall() == null) {
			return null;
		}
		return GIPSGeneral.getSoundPauseCall().toString();
	}

	/**
	 * Sets sound to be played when the user is connected and the connection is restored after being severed / broken 
	 * @param file
	 * @throws PhoneGridException
	 */
	public void setSoundResumeCall(File file) throws PhoneGridException {		
		GIPSGeneral.setSoundResumeCall(file);
	}
	
	/**
	 * Gets sound to be played when the user is connected and the connection is restored after being severed / broken 
	 */
	public String getSoundResumeCall() {
		//Can be null before init
		if (GIPSGeneral.getSoundResumeCall() == null) {
			return null;
		}
		return GIPSGeneral.getSoundResumeCall().toString();
	}
	
	
	/**
	 * gets the PhoneGrid version
	 * 
	 */
	public String getPhoneGridVersion() {
		return Tools.getVersion();
	}

	/**
	 * Gets an instance of the PhoneGrid client. You must call the
	 * {@link PhoneGrid#init()} method on the instance before using it.
	 * 
	 * @param debugMode
	 * @return
	 */
	public synchronized static Client getInstance(boolean debugMode) {

		// Lazy singleton guarded by the class lock. A debug request turns tracing on even for an
		// existing instance, but nothing here turns it off.
		if (instance == null) {
			instance = new Client();
		}
		if (debugMode) {
			try {
				instance.setTrace(true, logFileGIPS);
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns an instance of the PhoneGrid client. You must call the
	 * {@link PhoneGrid#init()} method on the instance before using it.
	 * 
	 * @return
	 */

	public synchronized static Client getInstance() {
		return Client.getInstance(false);
	}

	/**
	 * Convenience method to set the default mixer debug trace to a GIPSTrace
	 * file in the workspace logs directory
	 * 
	 * @param debugMode
	 * @throws PhoneGridException
	 */
	public void setDebugMode(boolean debugMode) throws PhoneGridException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.Client_5 + debugMode);
		}
		if (debugMode) {
			setTrace(true, logFileGIPS);
		}
	}

	/**
	 * Allows the tracing of errors and warnings to a file
	 * 
	 * @param mode
	 *            set true for tracing, false for no tracing
	 * @param fileName
	 *            the full path of the trace file
	 * @throws PhoneGridException
	 */
	public void setTrace(boolean mode, String fileName)
			throws PhoneGridException {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.Client_6 + fileName);
		}
		GIPSGeneral.setTrace(mode, fileName);
	}

	/**
	 * Enables SIP support
	 * 
	 * @param sipIDs
	 * @param displayName
	 *            The SIP display name to be used in callerID
	 * @param callerIDInternal
	 *            The SIP CallerID to use when calling local phones
	 * @param callerIDExternal
	 *            The SIP CallerID to use when calling exernal phones
	 * @param sipPort
	 * @throws PhoneGridException
	 */
	public void enableSIP(String[] sipIDs, String displayName, String callerIDInternal,
			String callerIDExternal, int sipPort) throws PhoneGridException {
		// SIP availability is checked before the running state; both must hold before any field is
		// changed.
		if (!SIPFactory.isSIPAvailable()) {
			throw new PhoneGridException(PhoneGridException.SIP_UNSUPPORTED);
		}
		if (!isRunning) {
			throw new PhoneGridException(PhoneGridException.PHONEGRID_NOT_INITIALIZED);

		}
		this.sipPort = sipPort; // set port
		this.sipIDs = sipIDs;
		if (displayName == null ) {
			// When displayName is null, sipIDs must hold at least one entry.
			displayName = sipIDs[0];
		}
		this.displayName = displayName;
		this.callerIDInternal = callerIDInternal;
		this.callerIDExternal = callerIDExternal;
		this.deviceURIInternal = displayName + "<sip:" + callerIDInternal + "@" + currentServerIP + ">";

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.Client_10 + deviceURIInternal);
		}
		SIPFactory.getInstance()
				.configureDeviceURI(currentServerIP,sipPort,"UDP","Header-Mode-Typical",deviceURIInternal,callerIDExternal);
		SIPFactory.getInstance().attachCallEventHandler(this);
		
		// Set only after configuration succeeded, so registerSIP refuses if any step above threw.
		this.sipEnabled = true;
	}

	/**
	 * Updates the callerID<p>
	 * Useful to change the callerID for internal or external SIP phone call while running
	 * @param internal
	 * @throws PhoneGridException
	 */
	public void setCallerIdInternal(boolean internal)
			throws PhoneGridException {
		if (!SIPFactory.isSIPAvailable()) {
			throw new PhoneGridException(PhoneGridException.SIP_UNSUPPORTED);
		}

		SIPFactory.getInstance().setCallerID(
				internal ? this.callerIDInternal : this.callerIDExternal);
	}


	/**
	 * Register SIP services
	 * 
	 * @param expireTime
	 *            registration duration in seconds
	 * @throws PhoneGridException
	 */
	public void registerSIP(String proxy, int expireTime)
			throws PhoneGridException {
		if (!sipEnabled) {
			throw new PhoneGridException(PhoneGridException.SIP_NOT_INITIALIZED);
		}
		// Reconfigures first because currentServerIP may have changed since enableSIP, for example
		// through updateServerIP.
		SIPInterface factory = SIPFactory.getInstance();
		factory.configureDeviceURI(currentServerIP,sipPort,"UDP","Header-Mode-Typical",deviceURIInternal,callerIDExternal);
		this.sipProxy = proxy;
		boolean res = true;
	
			// One registration per SIP ID.
			for (int i = 0; i < getRequestURIs().length; i++) {
				res = registerSIPProxy(deviceURIInternal, getRequestURIs()[i],
						expireTime) && res;
			}
			if (!res)
				logger.log(Level.WARNING, NLS.bind(LogMessages.err_sip_registration, proxy));
	}


	/**
	 * Removes registrations by re-registering with a one-second expiry. The handler is detached
	 * first, so no events arrive during teardown. Does nothing unless registerSIP has set a proxy.
	 */
	private void unregisterSIP() {
		if (sipIDs != null && sipProxy != null) {
			SIPFactory.getInstance().detachCallEventHandler(this);
			for (int i = 0; i < getRequestURIs().length; i++) {
				// register with 1 is fine too
				registerSIPProxy(deviceURIInternal, getRequestURIs()[i],
						1);
			}
		}
	}

	/**
	 * Example: sipIDs {"100", "200"} and proxy "px" give {"sip:100@px", "sip:200@px"}.
	 */
	private String[] getRequestURIs() {
		String[] res = new String[sipIDs.length];
		for (int i = 0; i < sipIDs.length; i++) {
			res[i] = "sip:" + sipIDs[i] + "@" + sipProxy;
		}
		return res;
	}

	/**
	 * @throws PhoneGridException
	 */
	public synchronized void init() throws PhoneGridException {
		init(DEFAULT_PORT, false);
	}

	public synchronized void init(int port) throws PhoneGridException {
		init(port, false);
	}

	/**
	 * Whether the playout device is available
	 */
	public boolean isPlayoutAvailable() throws PhoneGridException  {
		return GIPSGeneral.isPlayoutAvailable();
	}
	
	/**
	 * Whether the recording device is available
	 */
	public boolean isRecordingAvailable() throws PhoneGridException {
		return GIPSGeneral.isRecordingAvailable();
	}
	
	/**
	 * A single IPv6 address switches the client to IPv6 mode for good; nothing in this class sets
	 * isIPv6 back to false. The result is that flag, not only the type of this address.
	 */
	public boolean getIPType(String ipAddr) {
		try {
			InetAddress ia = InetAddress.getByName(ipAddr);
			if (ia instanceof Inet6Address) {
				isIPv6 = true;

			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return isIPv6;
	}
	
	/**
	 * Starts the client. Tries to bind the given port and, if that fails,
	 * every second port after it up to port + 10000.
	 * @param port
	 * @param oss
	 * @throws PhoneGridException
	 */
	public synchronized void init(int port, boolean oss)
			throws PhoneGridException {
		// The engine is initialised on every call, including when already running; only the
		// transport and server setup below is guarded by isRunning.
		GIPSGeneral.init(oss);
		if (!isRunning) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.Client_17);
			}

			// Probes every second port from the requested one. Example: init(20830) tries 20830,
			// 20832 and so on up to 30828, which is at most 5000 attempts.
			final int RANGE_MAX = port + 10000;
			for (; port < RANGE_MAX; port += 2) {
				GIPSTransport gipsTransport = GIPSTransport
						.getInstance(port);
				if (gipsTransport != null && !gipsTransport.hasException()) {
					// Here the parameter port shadows the static field, so the winning value has
					// to be stored through Client.port explicitly.
					Client.port = port;
					break;
				}
			}

			// we couldn't find an available local port to listen on
			if (GIPSTransport.getInstance(getServerPort()) == null) {
				isRunning = false;
				throw new PhoneGridException(NLS.bind(
						LogMessages.err_server_start_udp,
						Integer.toString(getServerPort())),
						PhoneGridException.SERVER_ERROR);
			}
			
			// The IM server starts on a background job, so its failures reach listeners through
			// notifyObserversError rather than being thrown from init.
			Job imServerEngStartup = new Job("IMServerEngine Startup") {
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					try {
						IMServerEngine.getInstance().start(true);
					} catch (PhoneGridException e) {
						Client.getInstance().notifyObserversError(e.getCode(),
								e.getMessage(), 0);
					}
					return Status.OK_STATUS;
				}
			};
			imServerEngStartup.setSystem(true);
			imServerEngStartup.schedule();

			Community community = CommunityUtil.getDefaultCommunity();
			String host = null;
			if (community != null) {
				host = community.getHost();
			}

			this.serverIP = getLocalIpAddresses(host);
			if (serverIP.length > 0) {
				currentServerIP = serverIP[0];
				Job job = new Job("Phone grid client updateServerIP Job") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						// Reads currentServerIP when the job runs, not when it is scheduled.
						// Passing the head of the list makes it the mixer address and builds
						// deviceURIInternal.
						Client.this.updateServerIP(null, currentServerIP);
						return Status.OK_STATUS;
					}
				};
				job.setSystem(true); // hide job from UI job progress
				job.schedule();
			} else {
				// Thrown after the transport is bound and the server job is scheduled; isRunning
				// stays false, so the next init probes ports again.
				throw new PhoneGridException(PhoneGridException.IM_SERVICE_NOT_AVAILABLE);
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.Client_20);
			}

			// Set last, so enableSIP and startAudioTest refuse to run until init has fully
			// completed.
			isRunning = true;

		}

	}

	/**
	 * The IPv6 list is used only when the community host resolves to an IPv6 address and that list
	 * is non-empty. An unresolvable host is logged, and the default list is used.
	 */
	private String [] getLocalIpAddresses(String remoteHost) {
		boolean isRemoteHostIpv6 = false; 
		if (remoteHost != null) {
			try {
				InetAddress ia = InetAddress.getByName(remoteHost);
				if (ia instanceof Inet6Address) {
					isRemoteHostIpv6 = true;
				}
			} catch (UnknownHostException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		List localIpAddresses = Tools.getIpAddresses();
		if (isRemoteHostIpv6) {
			List ipv6Addresses = Tools.getIpAddresses(2);
			if (ipv6Addresses != null && ipv6Addresses.size() > 0) {
				localIpAddresses = ipv6Addresses;
			}
		}
		return (String[])localIpAddresses.toArray(new String[localIpAddresses.size()]);
	}
	
	public void initVideo(int videoPort, boolean debug_mode) throws PhoneGridException {

		// Same probing as init, in steps of 2. Example: 20832 tries up to 30830, and the result is
		// stored in the static serverVideoPort.
		final int RANGE_MAX = videoPort + 10000;
		for (; videoPort < RANGE_MAX; videoPort += 2) {
			GIPSVideoTransport gipsTransport = GIPSVideoTransport.getInstance(videoPort);
			if (gipsTransport != null && !gipsTransport.hasException()) {
				Client.serverVideoPort = videoPort;
				break;
			}
		}

		// we couldn't find an available local port to listen on
		if (GIPSVideoTransport.getInstance(getServerVideoPort()) == null) {
			throw new PhoneGridException(NLS.bind(LogMessages.err_server_start_udp,
					Integer.toString(getServerVideoPort())), PhoneGridException.SERVER_ERROR);
		}
		//Turn on GIPS video logging 
		if (debug_mode) {
			setVideoTrace(debug_mode, videoTraceFile, videoJNIFile);
		}

	}
	
	/**
	 * Sets the gipsvideo trace and JNI log locations
	 * @param mode
	 * @param traceFileName
	 * @param jniFileName
	 */
	public void setVideoTrace(boolean mode, String traceFileName, String jniFileName) 
	throws PhoneGridException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.Client_6 +traceFileName);
		}
		// On Mac the setup runs asynchronously on the SWT display thread, elsewhere on the
		// caller's thread. A false mode does nothing, so it does not turn tracing off.
		if (mode) {
			if (Tools.isMac()) {
				Display.getDefault().asyncExec( new SetupGIPSDebug(jniFileName, traceFileName));
			}
			else {
				handleSetupGIPSDebug(jniFileName, traceFileName);
			}
		}
	}
	
	private class SetupGIPSDebug implements Runnable {
		
		private String jniFileName = null;
		private String traceFileName = null;

		public SetupGIPSDebug(String jniFileName, String traceFileName) {
			 this.jniFileName = jniFileName;
			 this.traceFileName = traceFileName;
		}

		public void run() {
			handleSetupGIPSDebug(jniFileName, traceFileName);
		}
		
	}
	
	protected void handleSetupGIPSDebug(String jniFileName, String traceFileName) {
		File file = new File(jniFileName);
		// Parent directories of both log files are created before their paths are handed to the
		// video engine.
		file.getParentFile().mkdirs();
		file = new File(traceFileName);
		file.getParentFile().mkdirs();
		GIPSVideo gipsVideo = GIPSVideoFactory.getGipsVideo();
		try {
			gipsVideo.setJNILoggingLocation(jniFileName);
			if (traceFileName != null)
				gipsVideo.setTraceFile(traceFileName);
			gipsVideo.setTrace(2);
		} catch (GIPSVideoException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns false without SIP support. Each registration gets a fresh random dialog ID, and the
	 * proxy is addressed with a "sip:" prefix.
	 */
	private boolean registerSIPProxy(String device_uri, String request_uri,
			int expSeconds) {

		if (!SIPFactory.isSIPAvailable()) {
			return false;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.Client_21,
					request_uri, sipProxy));
		}

		CallAction_Registration actionRegister = new CallAction_Registration();
		actionRegister.setDeviceURI(device_uri);
		actionRegister.setOwnerUiDialogId(Tools.getRandomId());
		actionRegister.setExpireTime(expSeconds);
		actionRegister.setProxyServerAddress("sip:" + sipProxy);
		actionRegister.setRequestURI(request_uri);
		actionRegister.setActionPriority(1);
		return SIPFactory.getInstance().processCallAction(actionRegister);
	}

	/**
	 * Convenience method to stop the IMServerEngine and de-register SIP
	 * 
	 * @throws PhoneGridException
	 */
	public synchronized void destroy() throws PhoneGridException {
		// Order matters: the IM server stops and isRunning is cleared before the engine and the
		// transport on the current port are torn down. SIP is unregistered and mixers are stopped
		// last. A second call only logs.
		if (isRunning) {
			IMServerEngine.getInstance().stop();
			isRunning = false;
			GIPSGeneral.destroy();
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.Client_24);
			}
			GIPSTransport.getInstance(Client.getServerPort()).destroy();
			if (isSIPAvailable()) {
				unregisterSIP();
			}
			MixerManager.stopAllMixers();
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.Client_25);
			}
		}
	}

	/**
	 * This method is used to register the phonegrid listener
	 * 
	 * @param listener
	 */
	public void addCallObserver(PhoneGridListener listener) {
		// The Eclipse ListenerList ignores a listener that is already registered.
		listeners.add(listener);
	}

	/**
	 *
	 * @param community
	 *            The community containing the other endpoint
	 * @param contactId
	 *            The contact who will receive the invite
	 * @param message
	 *            Optional message for the callee
	 * @throws PhoneGridException
	 */
	public TelephonyInvite sendTelephonyInvite(CommunityInternal community,
			String contactId, String telDisplayName, String message,
			int numInvitees) throws PhoneGridException {
		// open a session
		final PhoneGridSession pgs = new PhoneGridSession(community, contactId,
				Tools.getRandomId());
		pgs.open();
		// wait until the session is opened
		while (!pgs.isOpen()) {
			try {
				if (pgs.hasException()) {
					throw pgs.getException();
				}
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.Client_26);
		}
		TelephonyInviteInternal invite = pgs.inviteTelephony(
				telDisplayName, message, numInvitees);
		invite.setVersion(pgs.getVersion());
		// The session serves only to obtain the invite and is closed before the invite is
		// returned.
		pgs.close(true);
		return invite;
	}

	/**
	 * Sends a telephony invite for a conference: as the other form, with the conference's media,
	 * meeting room, provider, moderator and key.
	 */
	public TelephonyInvite sendTelephonyInvite(CommunityInternal community,
			String contactId, String telDisplayName, String message,
			int numInvitees, int mediaFlag, String meetingRoomId, String serviceProviderId,
			String moderatorId, String encryptionKey) throws PhoneGridException {
		final PhoneGridSession pgs = new PhoneGridSession(community, contactId,
				Tools.getRandomId());
		pgs.open();
		while (!pgs.isOpen()) {
			try {
				if (pgs.hasException()) {
					throw pgs.getException();
				}
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		TelephonyInviteInternal invite = pgs.inviteTelephony(telDisplayName, message, numInvitees,
				Integer.toString(mediaFlag), meetingRoomId, serviceProviderId, moderatorId, encryptionKey);
		invite.setVersion(pgs.getVersion());
		pgs.close(true);
		return invite;
	}

	/**
	 *
	 * @param community
	 *            The community containing the other endpoint
	 * @param contactId
	 *            The contact who will receive the invite
	 * @param message
	 *            Optional message for the callee
	 * @throws PhoneGridException
	 */
	public TelephonyInvite sendConferenceTelephonyInvite(CommunityInternal community,
			String contactId, String telDisplayName, String message,
			int numInvitees) throws PhoneGridException {
		// open a session
		final PhoneGridSession pgs = new PhoneGridSession(community, contactId, telDisplayName);
		pgs.open();
		// wait until the session is opened
		while (!pgs.isOpen()) {
			try {
				if (pgs.hasException()) {
					throw pgs.getException();
				}
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.Client_26);
		}
		TelephonyInviteInternal invite;
		try {
			invite = pgs.inviteTelephony(
					telDisplayName, message, numInvitees);
			invite.setVersion(pgs.getVersion());
		} finally {
			pgs.close(true);
		}
		return invite;
	}

	/**
	 * Withdraws a telephony invite sent to a contact for a place: the cancel names the place, and
	 * the contact's client stops ringing for it.
	 *
	 * @param community
	 *            The community containing the other endpoint
	 * @param contactId
	 *            The contact who received the invite
	 * @param placeId
	 *            The place the invite was for
	 * @throws PhoneGridException
	 */
	public void sendTelephonyInviteCancel(CommunityInternal community,
			String contactId, final String placeId) throws PhoneGridException {
		final PhoneGridSession pgs = new PhoneGridSession(community, contactId, placeId);
		// Sent from a job: the caller may be the display thread, which the session needs to open.
		new Job("Phone grid invite cancel") {
			protected IStatus run(IProgressMonitor monitor) {
				pgs.open();
				try {
					while (!pgs.isOpen()) {
						if (pgs.hasException()) {
							throw pgs.getException();
						}
						Thread.sleep(100);
					}
					if (!pgs.isAuthenticated()) {
						pgs.authenticate();
					}
					pgs.cancelInvite(placeId);
				} catch (PhoneGridException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				} catch (InterruptedException e) {
				} finally {
					try {
						pgs.close(true);
					} catch (PhoneGridException e) {
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * This method is used to create a conference call when no one has been
	 * invited yet
	 * 
	 * @param community -
	 *            community the request is sent over
	 * @throws PhoneGridException
	 */
	public ConferenceCall createConference(CommunityInternal community,
			String[] userIDs, boolean privateMode, int numberOfCallers,
			String description, ConferenceCallListener[] coi, String confUID)
			throws PhoneGridException {
		// Blank or null descriptions become "N/A". userIDs is read only in private mode.
		if (!CommunityAdapter.isImServiceAvailable()) {
			throw new PhoneGridException(PhoneGridException.IM_SERVICE_NOT_AVAILABLE);
		}
		if (description == null) {
			description = "N/A";
		} else if (description.trim().length() == 0) {
			description = "N/A";
		}
		String confID = confUID;
		PhoneGridSession pgs = null;
		
		// The conference is admitted to the mixer before the session is opened.
		MixerManager.allowConf(confUID);
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.Client_29
					+ community.getUserId());
		}
		// The session is opened against the local user, who is also made owner below.
		pgs = new PhoneGridSession(community, community.getUserId(), confID);
		pgs.open();
		// wait until the session is opened
		while (!pgs.isOpen()) {
			try {
				if (pgs.hasException()) {
					throw pgs.getException();
				}
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		if (!pgs.isAuthenticated()) {
			pgs.authenticate();
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.Client_30);
		}
		ConferenceCallImpl cc = pgs.createConferenceCall(coi, confID, description);
		cc.setPrivate(privateMode);
		if (privateMode) {
			for (int i = 0; i < userIDs.length; i++) {
				cc.allowUser(userIDs[i]);
			}
		}

		cc.setOwner(community.getUserId());
		return cc;
	}

	public String[] getUserIP() {
		return serverIP;
	}

	/**
	 * Pass the CallInvite object to the phonegrid listeners. 
	 * 
	 * @param cii
	 */

	public void notifyObserversCallInviteIncoming(final CallInvite cii) {
		new Job("Incoming call") {
			private Object[] pgl;

			{
				// The listener snapshot is taken when the job is created, so a listener added
				// before the job runs is not called.
				pgl = listeners.getListeners();
			}

			@Override
			protected IStatus run(IProgressMonitor arg0) {

				// Listeners run on a job thread; a throwing listener is ignored so the remaining
				// ones are still called.
				for (int i = 0; i < pgl.length; i++) {
					try {
						((PhoneGridListener) pgl[i]).conferenceCallIncoming(cii);
					} catch (Throwable t) {
					}
				}
				return Status.OK_STATUS;
			}

		}.schedule();
	}

	/**
	 * Passes an incoming telephony invite to the phonegrid listeners and
	 * returns the first non-null answer
	 */

	public TelephonyInvite notifyObserversTelephonyInviteIncoming(
			String communityId, String contactId, String meetingName,
			String message, int numInvitees, String productRelease) {
		// Runs synchronously on the caller's thread. The first listener that returns non-null wins
		// and later ones are not asked; if none answers, the result is null.
		TelephonyInvite tii = null;
		Object[] pgl = listeners.getListeners();
		for (int i = 0; i < pgl.length; i++) {
			try {
				tii = ((PhoneGridListener) pgl[i]).telephonyInviteIncoming(communityId, contactId, meetingName, message, numInvitees, productRelease);
				if (tii != null) {
					return tii;
				}
			} catch (Throwable t) {
			}
		}
		return tii;
	}

	/**
	 * Tells the phonegrid listeners that the telephony invite for a place was withdrawn
	 */
	public void notifyObserversTelephonyInviteCancelled(String placeId) {
		Object[] pgl = listeners.getListeners();
		for (int i = 0; i < pgl.length; i++) {
			try {
				((PhoneGridListener) pgl[i]).telephonyInviteCancelled(placeId);
			} catch (Throwable t) {
			}
		}
	}

	/*
	 * Notifies the phonegrid listeners of an error
	 * 
	 * @param code error code
	 * @param msg error message
	 */
	public void notifyObserversError(final int code, final String msg, final int level) {
		new Job("Error notify") {
			private Object[] pgl;

			{
				// Snapshot taken at creation, as in notifyObserversCallInviteIncoming; errors are
				// delivered asynchronously.
				pgl = listeners.getListeners();
			}

			@Override
			protected IStatus run(IProgressMonitor arg0) {
				for (int i = 0; i < pgl.length; i++) {
					try {
						((PhoneGridListener) pgl[i]).error(code, msg, level);
					} catch (Throwable t) {
					}
				}
				return Status.OK_STATUS;
			}
			
		}.schedule();
	}

	public void videoError(GIPSVideoException gipsVideoException) {
		int reason = gipsVideoException.getReason();
		String errorMessage = null;
		// Reason codes without a case here get the generic message. The reason itself is passed on
		// as the error code, with level 0.
		switch (reason) {
		case 12000:
			errorMessage = Errors.gips_12000;
			break;
		case 12001:
		case 12090:
			errorMessage = NLS.bind(Errors.gips_rtcp_error, Integer.toString(reason));
			break;
		case 12003:
			errorMessage = Errors.gips_12003;
			break;
		case 12010:
		case 12012:
			errorMessage = NLS.bind(Errors.gips_create_channel_error, Integer.toString(reason));
			break;
		case 12021:
		case 12022:
		case 12023:
		case 12024:
		case 12025:
		case 12042:
			errorMessage = NLS.bind(Errors.gips_show_graph_error, Integer.toString(reason));
			break;
		case 12030:
		case 12033:
		case 12040:
		case 12044:
			errorMessage = NLS.bind(Errors.gips_send_codec_error, Integer.toString(reason));
			break;
		case 12031:
		case 12045:
			errorMessage = NLS.bind(Errors.gips_receive_codec_error, Integer.toString(reason));
			break;
		case 12041:
		case 12102:
			errorMessage = NLS.bind(Errors.gips_capture_device_error, Integer.toString(reason));
			break;
		case 12054:
			errorMessage = NLS.bind(Errors.gips_stop_renderer_error, Integer.toString(reason));
			break;
		case 12060:
		case 12063:
			errorMessage = NLS.bind(Errors.gips_send_error, Integer.toString(reason));
			break;
		case 12061:
			errorMessage = NLS.bind(Errors.gips_socket_error, Integer.toString(reason));
			break;
		case 12065:
			errorMessage = NLS.bind(Errors.gips_stop_send_error, Integer.toString(reason));
			break;
		case 12101:
			errorMessage = NLS.bind(Errors.gips_12101, Integer.toString(reason));
			break;
		default:
			errorMessage = NLS.bind(Errors.gips_generic_error, Integer.toString(reason));
			break;
		}
		getInstance().notifyObserversError(reason, errorMessage, 0);
	}

	/**
	 * Capture the IP in a very specific order.<p>
	 * Private network IPs are placed first once a private network has been
	 * detected; other new IPs are appended.<p>
	 */
	public void updateServerIP(String communityId, String newIP) {
		InetAddress ia;
		try {
			ia = InetAddress.getByName(newIP);
			// skip loopback and multicast IPv6 addresses
			if(isIPv6 && ia instanceof Inet6Address) {
				// Textual prefix checks on the literal; only strings that begin with "::1" or
				// "ff00" are dropped.
				if (newIP.indexOf("::1")==0 || newIP.indexOf("ff00")==0){
					 if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.Client_35 + newIP);
						}
					return;
				}
			}else{
				// Check for broadcasting addresses
				// 255 255.255.255 ignore
				// 169.254.*      ignore
				// 127.0.0.*
				if (newIP.indexOf("255.")==0 || newIP.indexOf("127.")==0  || newIP.startsWith("169.254")){
				 if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.Client_35 + newIP);
				}
				 return;
				}
			}

			// Only an address of the family the client is in (see isIPv6) is added to or reordered
			// in serverIP; one of the other family leaves the list as it is.
			if(isIPv6 == ia instanceof Inet6Address) {
				boolean found = false;
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.Client_36 + newIP);
				}
				for (int i = 0; i < serverIP.length; i++) {
					if (newIP.equals(serverIP [i])) {
							if (i != 0) {
								if (isPrivateNetwork(newIP) || (!privateNetworkDetected)) {
									serverIP [i] = serverIP [0];
									serverIP [0] = newIP;
								}
							}
						found = true;
						break;
					}
				}
				//if it's a new ip
				if (!found) {
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, NLS.bind(LogMessages.info_new_ip, newIP));
					}
					String [] newServerIP = new String[serverIP.length + 1];
					if ((isPrivateNetwork(newIP) || (!privateNetworkDetected))){
						newServerIP[0] = newIP;
						for (int i = 0; i < serverIP.length; i++) {
							newServerIP[i + 1] = serverIP[i];
						}
					} else {
						newServerIP[serverIP.length] = newIP;
						for (int i = 0; i < serverIP.length; i++) {
							newServerIP[i] = serverIP[i];
						}
					}
					serverIP = newServerIP;
				}
			}
			
			// For the other family, the current address falls back to the head of the list. For
			// the same family, newIP becomes current even when it was appended rather than moved
			// to the front, so currentServerIP need not equal serverIP[0].
			if(isIPv6 != ia instanceof Inet6Address) {
				if(isPrivateNetwork(serverIP [0]) || (!privateNetworkDetected)) {
					MixerManager.setMixerIP(serverIP [0]);
				}
				// Once true, this flag is never cleared in this class, so from then on a public
				// address can no longer take the front slot or the mixer address.
				privateNetworkDetected |= isPrivateNetwork(serverIP [0]);
				currentServerIP = serverIP [0];
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.Client_37
							+ Arrays.asList(serverIP));
				}
			} else {
				if(isPrivateNetwork(newIP) || (!privateNetworkDetected)) {
					MixerManager.setMixerIP(newIP);
				}
				privateNetworkDetected |= isPrivateNetwork(newIP);
				currentServerIP = newIP;
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.Client_37
							+ Arrays.asList(serverIP));
				}

			}
			// Rebuilt on every accepted update so that later SIP registrations carry the current
			// local address; this form quotes the display name.
			deviceURIInternal = "\""+displayName + "\"<sip:" + callerIDInternal	+ "@" + currentServerIP + ">";
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public boolean isDndMode() {
		return dndMode;
	}

	public boolean isVoiceMailForward() {
		return voiceMailForward;
	}

	public void setConfInviteRing(boolean enable) {
		CallInviteImpl.setConfInviteRing(enable);
	}

	public void startAudioTest(boolean localNetwork) throws PhoneGridException {
		// Any earlier test is stopped first. The in-channel listens on the server port, and the
		// out-channel sends to the same address and port, so the microphone audio comes back to
		// the speaker. Requires init; after init serverIP is non-empty.
		synchronized (testChannelLock) {
			if (instance != null && isRunning) {
				stopAudioTest();
				String ip = "127.0.0.1"; // local loop back
				if (!localNetwork) { // test on the network
					ip = serverIP[0];
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, NLS.bind(LogMessages.Client_43,
							ip, new Integer(port)));
				}

				this.testInChannel = GIPSChannel.createChannel(false);
				testInChannel.setReceivingSocket(new String[] { ip }, port, -1);
				testInChannel.startListening();
				testInChannel.startPlayout();

				testOutChannel = GIPSChannel.createChannel(false);
				testOutChannel.setSendingSocket(ip, port,
						-1);
				testOutChannel.startSend();
			} else {
				throw new PhoneGridException(PhoneGridException.PHONEGRID_NOT_INITIALIZED);
			}
		}
	}

	public void stopAudioTest() {
		synchronized (testChannelLock) {
			if (testInChannel != null) {
				testInChannel.stopPlayout();
				testInChannel.stopListening();
				testInChannel.destroy();
				testInChannel = null;
			}
			if (testOutChannel != null) {
				testOutChannel.stopSend(false);
				testOutChannel.destroy();
				testOutChannel = null;
			}
		}
	}	
	
	/**
	 * Destroys any active playback channel and wakes a thread blocked in a playWAVFileLocally
	 * wait. That thread then sees null and does not destroy the channel a second time.
	 */
	public void stopPlayingFile() {
		synchronized (playChannelLock) {
			//Need to clear out the previous play channel first
			if (playChannel != null) {
				playChannel.stopPlayingFile();				
				playChannel.destroy();	
				playChannel = null;
				//If there was a previous playchannel, need to notify all waiting threads (i.e. one of these
				//threads is the one getting interrupted)
				playChannelLock.notify();
			}
		}
	}
	/**
	 * Blocks the caller until playback ends or stopPlayingFile clears the channel. wait(250)
	 * releases playChannelLock, which lets stopPlayingFile and isPlayingFile get in, and rechecks
	 * four times a second. stopTimeMs is narrowed to int, so it must stay below 2147483648 ms.
	 */
	public void playWAVFileLocally(String fileName, float playoutScaling, long startTimeMs, long stopTimeMs) throws PhoneGridException {
		stopPlayingFile();
		synchronized (playChannelLock) {
			playChannel = GIPSChannel.createChannel(true);
			playChannel.startPlayout();
			playChannel.playFile(fileName, false, playoutScaling, 
					1, startTimeMs, (int)stopTimeMs);
			try {
				while (playChannel != null && playChannel.isPlayingFile()) {
					playChannelLock.wait(250);
				}
			} catch (InterruptedException e) {
				
			}
			if (playChannel != null) {
				playChannel.destroy();	
				playChannel = null;
			}
		}
	}

	public void setFileVolumeScaling(float playoutScaling) throws PhoneGridException {
		synchronized (playChannelLock) {
			if (playChannel != null && playChannel.isPlayingFile())
				playChannel.setFilePlayoutScaling(playoutScaling);
		}
	}

	public int getPlaybackPositon() throws PhoneGridException {
		int result = 0;
		synchronized (playChannelLock) {
			if (playChannel != null && playChannel.isPlayingFile() )
				result = playChannel.getPlaybackPosition();
		}
		return result;
	}

	public void playWAVFileLocally(String fileName) throws PhoneGridException {
		stopPlayingFile();
		synchronized (playChannelLock) {
			playChannel = GIPSChannel.createChannel(true);
			playChannel.startPlayout();
			playChannel.playFile(fileName, false, 1.0f, 1);
			try {
				while (playChannel != null && playChannel.isPlayingFile()) {
					playChannelLock.wait(250);
				}
			} catch (InterruptedException e) {
			}
			if (playChannel != null) {
				playChannel.destroy();
				playChannel = null;
			}
		}
	}
	
	public void playSoundHangUp() {
		if (GIPSGeneral.isSoundAlertsEnabled() && GIPSGeneral.getSoundHangUpCall() != null) {
			try {
				playWAVFileLocally(GIPSGeneral.getSoundHangUpCall().getAbsolutePath());
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}
	
	public void playSoundPause() {
		if (GIPSGeneral.isSoundAlertsEnabled() && GIPSGeneral.getSoundPauseCall() != null) {
			try {
				playWAVFileLocally(GIPSGeneral.getSoundPauseCall().getAbsolutePath());
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}

	public void playSoundResume() {
		if (GIPSGeneral.isSoundAlertsEnabled() && GIPSGeneral.getSoundResumeCall() != null) {
			try {
				playWAVFileLocally(GIPSGeneral.getSoundResumeCall().getAbsolutePath());
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}
	
	public void playSoundCallerRing() {
		if (GIPSGeneral.isSoundAlertsEnabled() && GIPSGeneral.getSoundCallerRing() != null) {
			try {
				playWAVFileLocally(GIPSGeneral.getSoundCallerRing().getAbsolutePath());
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}
	
	public void playSoundBusyTone() {
		if (GIPSGeneral.isSoundAlertsEnabled() && GIPSGeneral.getSoundBusyCall() != null) {
			try {
				playWAVFileLocally(GIPSGeneral.getSoundBusyCall().getAbsolutePath());
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}
	
	public void playILBCFileLocally(String fileName) throws PhoneGridException {
		stopPlayingFile();
		synchronized (playChannelLock) {
			try {
				playChannel = GIPSChannel.createChannel(true);
				playChannel.startPlayout();
				playChannel.playFile(fileName, false, 1.0f, 2);
				while (playChannel != null && playChannel.isPlayingFile()) {
					playChannelLock.wait(250);
				}
			} catch (PhoneGridException ex) {
				throw ex;
			} catch (InterruptedException e) {
			} finally {
				if (playChannel != null)
					playChannel.destroy();
				playChannel = null;
			}
		}

	}

	public void playPCMFileLocally(String fileName) throws PhoneGridException {
		stopPlayingFile();
		synchronized (playChannelLock) {
			try {
				playChannel = GIPSChannel.createChannel(true);
				playChannel.startPlayout();
				playChannel.playFile(fileName, false, 1.0f, 0);
				while (playChannel != null && playChannel.isPlayingFile()) {
					playChannelLock.wait(250);
				}
			} catch (PhoneGridException ex) {
				throw ex;
			} catch (InterruptedException e) {
			} finally {
				if (playChannel != null)
					playChannel.destroy();
				playChannel = null;
			}
		}
	}

	public long getFileDuration(String filename) throws IOException, PhoneGridException {
    	// The extension is matched anywhere in the name and is case-sensitive. "a.mp3.wav" takes
    	// the MP3 branch, and "A.WAV" falls through to the exception.
    	if (filename.indexOf(".mp3") != -1) {
	    	AudioInputStream ais = new AudioInputStream(filename);
	    	try {
	    	return ais.getDuration();
	    	} finally {
	    		ais.close();
	    	}
    	} else if (filename.indexOf(".wav") != -1) {
    		// Uses the same file-format selector, 1, that playWAVFileLocally passes for WAV
    		// playback.
    		return GIPSGeneral.getPlaybackFileDuration(filename, 1);
    	} else {
    		throw new PhoneGridException(PhoneGridException.UNSUPPORTED_FORMAT);
    	}
    }

	public void playMP3FileLocally(final String filename) throws PhoneGridException {
		try {
			final AudioInputStream ais = new AudioInputStream(filename);
			boolean scheduled = false;
			try {
			// Estimated PCM byte size for the WAV header. The duration is cut to whole seconds
			// first. Example: 3500 ms at 44100 Hz, 16 bits, 2 channels gives 3 × 44100 × 16 / 8 ×
			// 2 = 529200 bytes.
			int fileSize = (int) ((ais.getDuration() / 1000) * ais.getSampleRate()
					* (ais.getBitsPerSample()) / 8 * ais.getNumChannels());
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.Client_47, filename, new Integer(fileSize)));
			}
			// need to be able to interrupt
			playWAVFileLocally(ais, ais.getWaveHeader(fileSize));			
			// The stream variant of playWAVFileLocally returns at once, so this job waits for
			// playback to end and then closes the stream; the caller is not blocked.
			new Job("PlayMp3File") {
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					synchronized (playChannelLock) {
						try {
							while (playChannel != null && playChannel.isPlayingFile()) {
								playChannelLock.wait(250);
							}
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE, LogMessages.Client_50+ filename);
							}
						}
						catch (InterruptedException e1) {
						} finally {
							try {
								if (ais!=null) {
									ais.close();
								}
							} catch (IOException e1) {			
							}
						}
					}
					return Status.OK_STATUS;
				}				
			}.schedule();			
			scheduled = true;
			} finally {
				if (!scheduled) {
					try {
						ais.close();
					} catch (IOException e1) {
					}
				}
			}
		} catch (IOException e) {
			throw new PhoneGridException(e);
		}
	}
 
	public boolean isPlayingFile() {
		//lock readind this, since other threads are potentially playing files
		synchronized (playChannelLock) {
			return playChannel != null && playChannel.isPlayingFile();
		}
	}

		/**
		 * Non-blocking: playback is watched on a job that destroys the channel when it ends. On a
		 * start failure the channel is destroyed here and the exception rethrown.
		 */
		public void playWAVFileLocally(final InputStream inputStream, byte[] wavHeader) throws PhoneGridException {
			stopPlayingFile();
			synchronized (playChannelLock) {
				try {
					playChannel = GIPSChannel.createChannel(true);
					playChannel.startPlayout();
					playChannel.playFile(inputStream, wavHeader, 1, 1.0f);
					new Job("PlayWavFile") {
						@Override
						protected IStatus run(IProgressMonitor arg0) {
							synchronized (playChannelLock) {
								try {
									while (playChannel != null && playChannel.isPlayingFile()) {
										playChannelLock.wait(250);
									}
								}
								catch (InterruptedException e) {
								} finally {
									if (playChannel != null)
										playChannel.destroy();
									playChannel = null;					
								}
							}
							return Status.OK_STATUS;
						}				
					}.schedule();			
				} catch (PhoneGridException ex) {
					if (playChannel != null)
						playChannel.destroy();
					playChannel = null;
					throw ex;
				}
			}
		}

	public void processCallEvent(CallEvent event) {
		if (logger.isLoggable(Level.FINE)) {
			logger
					.log(Level.FINE, NLS.bind(LogMessages.Client_52, event,
							event.getOwnerUiDialogId()));

		}
		int eventType = event.getEventType();
		// 0 - dial, 5 - status, 2 - cancel; other events are ignored
		if (eventType == CallEvent.CallEvent_Dial) {
			processIncomingCall((CallEvent_Dial) event);

		} else if (eventType == CallEvent.CallEvent_Status) {
			processStatus((CallEvent_Status) event);

		} else if (eventType == CallEvent.CallEvent_Cancel) {
			processCancel(((CallEvent_Cancel) event).getOwnerUiDialogId());
		}
	}

	private void processIncomingCall(CallEvent_Dial event) {
		if (logger.isLoggable(Level.FINE)) {
			logger
					.log(Level.FINE, NLS.bind(LogMessages.Client_54, event
							.getDestAddress(),
							event.getOwnerUiDialogId()));
		}
		// initiate the call invite to pass to the ui 
		String confID = event.getOwnerUiDialogId();
		// The SIP dialog ID doubles as conference ID and place ID, and the remote address is both
		// inviter and owner.
		CallInviteImpl ci = new CallInviteImpl(confID);

		ci.setSipCall(true);
		ci.setInviter(event.getDestAddress());
		ci.setCallOwner(event.getDestAddress());
		// The dialog is recorded with the mixer before the listeners are notified.
		MixerController.addDialogUID(event.getOwnerUiDialogId(),
				event.getDestAddress());
		ci.setPlaceId(event.getOwnerUiDialogId());
		// notify the listeners
		notifyObserversCallInviteIncoming(ci);

	}

	private void processCancel(String dialogId) {
		CallInviteImpl ci = CallInviteImpl.getInvite(dialogId);
		if (ci != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.Client_56 + dialogId);
			}
			ci.cancel();
		}
	}

	private void processStatus(CallEvent_Status cs) {
		int statusCode = cs.getStatusCode();
		// 100 - Trying
		// 180 - Ringing
		// 183 - Progress

		if ((statusCode == 100) || (statusCode == 180) || (statusCode == 183)) {
			// just continue for now
		} else if (statusCode == 408) {
			// request timeout
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.Client_57);
			}
			// A timed-out request ends the pending invite the same way a remote cancel does.
			processCancel(cs.getOwnerUiDialogId());
		} else if (statusCode == 404) {
			// request recipient not found
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.Client_58);
			}
		} else if (statusCode == 415) {
			// Unsupported media type
			// do nothing
		} else {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, LogMessages.Client_59
						+ cs.getStatusCode());
			}

		}

	}

	public boolean isSIPAvailable() {
		return SIPFactory.isSIPAvailable();
	}

	public boolean isSIPEnabled() {
		return this.sipEnabled;
	}

	public static int getServerPort() {
		logFine("Returning audio port " +port);
		return port;
	}

	public static int getServerVideoPort() {
		logFine("Returning video port " +serverVideoPort);
		return serverVideoPort;
	}

	public int getIncomingCallTimeoutMs() {
		// Narrowed to int; timeouts above 2147483647 ms do not fit.
		return (int) CallInviteImpl.getInviteTimeOut();
	}

	public static int getMaxCallers() {
		return MAX_CALLERS;
	}

	public static int getMaxVideoCallers() {
		return MAX_VIDEO_CALLERS;
	}

	public static boolean isPrivateNetwork(String ipAddress) {
		String subnet = PhonegridPlugin.getDefault().getPluginPreferences().getString("PRIVATE_SUBNET");
		if (subnet == null) {
			return false;
		}
		if (ipAddress.indexOf(subnet) == 0){
			return true;
		} else {
			return false;
		}
	}

	public static String getItn() {
		return itn;
	}

	public static void setItn(String itn) {
		// Null is ignored and keeps the previous value.
		if(itn != null) {
			Client.itn = itn;
		}
	}

	private static void logFine(String message) {
		if (Client.logger.isLoggable(Level.FINE)) {
			Client.logger.fine(message);
		}
	}



	public void updateAudioPort(int audioPort) {
		new UpdateAudioJob(audioPort).schedule();
	}

	public void updateVideoPort(int videoPort) {
		new UpdateVideoJob(videoPort).schedule();
	}

	class UpdateAudioJob extends Job {

		private int audioPort;

		public UpdateAudioJob(int audioPort) {
			super("Update Audio Port");
			this.audioPort = audioPort;
		}
		@Override
		protected IStatus run(IProgressMonitor arg0) {
			// The port changes only while no call is active; otherwise it retries every 4000 ms
			// until none is. The static port is updated before the transport moves, so
			// getServerPort reports the new value.
			if (ConferenceCallImpl.getCurrentNumberOfActiveCalls() == 0) {
				int oldPort = port;
				port = audioPort;
				GIPSTransport.listenOnNewPort(oldPort, audioPort);
			}else {
				schedule(PORT_UPDATE_SCHEDULE_TIME);
			}
			return Status.OK_STATUS;
		}
	}

	class UpdateVideoJob extends Job {

		private int videoPort;

		public UpdateVideoJob(int videoPort) {
			super("Update Video Port");
			this.videoPort = videoPort;
		}
		@Override
		protected IStatus run(IProgressMonitor arg0) {
			// Same deferral as the audio port, applied to the video transport.
			if (ConferenceCallImpl.getCurrentNumberOfActiveCalls() == 0) {
				int oldPort = serverVideoPort;
				serverVideoPort = videoPort;
				GIPSVideoTransport.listenOnNewPort(oldPort, videoPort);
			}else {
				schedule(PORT_UPDATE_SCHEDULE_TIME);
			}
			return Status.OK_STATUS;
		}

	}


}
