package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.im.community.CommunityHostFilter;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityProviderIdFilter;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityFilter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCall;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.Reflector;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSCodec;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSVadCallback;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.VoiceActivityListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Messages;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.VideoProperties;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

public class ConferenceCallImpl implements ConferenceCall, PhoneGridSessionListener,
		VoiceActivityListener {

	public static final Logger logger = Logger.getLogger(ConferenceCallImpl.class.getPackage().getName());
	private String topic;
	private String[] mixerIPs;
	private int mixerPort;
	/**
	 * Passed to the local video start as the bit-rate cap.
	 */
	private int maximumBitRate = 1024;
	private String owner;
	private byte[] encryptionKey;
	private boolean privateMode = false;
	private volatile boolean connected = false;
	private volatile boolean terminated = false;
	private boolean isVideoCall = false;
	private boolean callersJoined = false;
	public ListenerList observers  = new ListenerList();
	private PhoneGridSession pgs = null;
	private ConfClient confClient = null;
	private boolean recordingCall = false;
	private final Vector currentCallers = new Vector();
	/**
	 * Shared by every call in the process. A call stays in this list from construction until
	 * destroy.
	 */
	private static Vector currentCalls = new Vector();
	private final Vector moderators = new Vector();
	private final Vector mutedUsers = new Vector();

        long startTime;
	String confID;
        private Hashtable properties = null;
	String localUserId;
	private int sendingReflectorPathId = -1;
	private int receivingReflectorPathId =-1;
	private boolean autoPaused;
	/**
	 * Maps a mixer channel number to the user on it, for talking detection.
	 */
	private String[] channels = new String[32];
	private Reflector reflector = null;
        
        public Object getProperty(String key)
        {
            // A null key or an empty property table returns null.
            if (properties == null || key == null)
                return null;
            return  properties.get(key);          
        }
        
        /**
         * The table is a Hashtable, so a null key or value throws NullPointerException.
         */
        public void setProperty(String key, Object value)
        {
            if (properties == null)
                properties = new Hashtable();
            properties.put(key, value);
        }
	/**
	 * The constructor registers this call with the session, the static call list and the VAD
	 * callback. It then schedules the conference-ready notice for the listeners passed in.
	 */
	public ConferenceCallImpl(PhoneGridSession pgs,
			ConferenceCallListener[] coi) {
		this.pgs = pgs;
		this.pgs.addObserver(this);
		currentCalls.add(this);
		confID = this.pgs.getConfID();
		localUserId = pgs.getCommunity().getUserId();
		addConferenceObserver(coi);
		GIPSVadCallback.getInstance().addListener(this);
		notifyObserversConferenceReady();
	}

	public String getUID() {
		return this.confID;
	}
	public static int getCurrentNumberOfActiveCalls() {
		return currentCalls.size();
	}

	/**
	 * Each listener is told it is observing this call right after it is added.
	 */
	public void addConferenceObserver(ConferenceCallListener[] ccl) {
		for (int i=0; i<ccl.length; i++) {
			observers.add(ccl[i]);
			ccl[i].observing(this);
		}
	}

	public void removeConferenceObserver(ConferenceCallListener co) {
		observers.remove(co);
	}
        
        /**
	 * Sets the codec quality to medium (iLBC).
	 */
	public void setCodecQualityMedium() {
		if (confClient != null)
			confClient.setCodec(GIPSCodec.ILBC);

	}

	/**
	 * Sets the codec quality to best (IPCM-wb).
	 */
	public void setCodecQualityBest() {
		if (confClient != null)
			confClient.setCodec(GIPSCodec.IPCMWB);
	}

	/**
	 * Sets the codec quality to high (iSAC).
	 */
	public void setCodecQualityHigh() {
		if (confClient != null)
			confClient.setCodec(GIPSCodec.ISAC);
	}

	public boolean allowUser(String userID) throws PhoneGridException {
		if (this.pgs == null)
			return false;

		this.pgs.allowUser(userID);
		return true;
	}
	/**
	 * Returns 0 on success and -1 when there is no session or the session send fails. The tone is
	 * played back locally only after the server send succeeds.
	 */
	public int sendDTMF(int eventNR, int inBand) {
		if (this.pgs != null)	{
			try {
				this.pgs.sendDTMF(eventNR, inBand);
				this.confClient.playDTMF(eventNR);
				return 0;
			} catch (PhoneGridException e) {
				return -1;
			}
		}
		return -1;
	}


	public boolean isVideoCall() {
		return isVideoCall;
	}

	public void setVideoCall(boolean isVideoCall) {
		this.isVideoCall = isVideoCall;
	}

	/**
	 * A server failure is only logged. Local video is muted whatever the server answered.
	 */
	public void muteVideo(boolean localVideoSelfMuted) {

		try {
			pgs.muteVideo(localUserId);
		} catch (PhoneGridException e) {
			if(logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
		}
		muteLocalVideo(true, localVideoSelfMuted);
	}
	public void unmuteVideo(boolean localVideoSelfMuted) {
		try {
			pgs.unmuteVideo(localUserId);
		} catch (PhoneGridException e) {
			if(logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
		}

		muteLocalVideo(false, localVideoSelfMuted);
	}

	/**
	 * Mutes/unmutes the video sent from this machine.
	 * @param muteState <CODE>true</CODE> to mute.
	 * @param localVideoSelfMuted whether the local user muted the video himself.
	 */
	private void muteLocalVideo(boolean muteState, boolean localVideoSelfMuted) {
		if (confClient!= null)
			confClient.muteLocalVideo(muteState,  localVideoSelfMuted);
	}

	/**
	 * Mutes the microphone of this machine to all the participants of the conference.
	 */
	public void muteMicrophone() {
		muteMicrophone(true);
		try {
			pgs.muteUser(localUserId);
                } catch (PhoneGridException e) {
			if(logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Unmutes the microphone of this machine to all participants of the conference.
	 */
	public void unmuteMicrophone() {
		muteMicrophone(false);
		try {
			pgs.unmuteUser(localUserId);
		} catch (PhoneGridException e) {
			if(logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
		}

	}

	/**
	 * Mutes/unmutes the microphone of this machine to all the participants of the conference.
	 * @param mute State.
	 */
	private void muteMicrophone(boolean mute) {
			if (confClient != null)
				confClient.muteMicrophone(mute);

	}
	/**
	 * Returns <CODE>true</CODE> if the microphone of this machine is muted to all
	 * the participants of the conference.
	 * @return Status of the microphone.
	 */
	public boolean isMicrophoneMuted() {
			if (confClient != null)
				return confClient.isMicrophoneMuted();
		return false;
	}
	/**
	 * Plays a file as the microphone of this machine. The microphone can be
	 * optionally mixed with the file stream.
	 * @param filename The filename of the file to play.
	 * @param mixWithMic If <CODE>true</CODE>, the microphone will be mixed with the file stream.
	 * @param localPlay If <CODE>true</CODE>, the file will be played locally on the speakers of this machine.
	 * @param format The format of the input stream to be played.
	 * @throws PhoneGridException if the playback failed.
	 */
	private void playFileAsMicrophone(String filename, boolean mixWithMic, boolean localPlay, int format)
		throws PhoneGridException {
			if (confClient != null)
				confClient.playFileAsMicrophone(filename, mixWithMic, localPlay, format);
	}

	/**
	 * Play a WAV content as microphone for the conference.
	 *
	 * @param is InputStream with the WAV content.
	 * @param wavHeader Header of the WAV format.
	 * @param mixWithMic <CODE>true</CODE>, if the microphone should be mixed with the file
	 * @throws PhoneGridException if the playback failed.
	 */
	public void playWAVAsMicrophone(InputStream is, byte[] wavHeader, boolean mixWithMic)
		throws PhoneGridException {

		if (confClient != null)
			confClient.playWAVAsMicrophone(is, wavHeader, mixWithMic);
	}
	/**
	 * Play a PCM file as microphone.
	 * @param filename of the PCM file.
	 * @param mixWithMic If <CODE>true</CODE>, the microphone will be merged with the content of the file.
	 * @param localPlay If <CODE>true</CODE>, the file will be played locally on the speakers of this machine
	 * @throws PhoneGridException if the playback failed.
	 */
	public void playPCMAsMicrophone(String filename, boolean mixWithMic, boolean localPlay)
		throws PhoneGridException {

		playFileAsMicrophone(filename, mixWithMic, localPlay, 0);
	}
	/**
	 * Play an ILBC formated file as microphone.
	 * @param filename of the ILBC file.
	 * @param mixWithMic If <CODE>true</CODE>, the microphone will be merged with the content of the file.
	 * @param localPlay If <CODE>true</CODE>, the file will be played locally on the speakers of this machine
	 * @throws PhoneGridException if the playback failed.
	 */
	public void playILBCAsMicrophone(String filename, boolean mixWithMic, boolean localPlay)
		throws PhoneGridException {

		playFileAsMicrophone(filename, mixWithMic, localPlay, 2);
	}
	/**
	 * Play a WAV formatet file as microphone.
	 * @param filename of the WAV file.
	 * @param mixWithMic If <CODE>true</CODE>, the microphone will be merged with the content of the file.
	 * @param localPlay If true, the file will be played locally on the speakers of this machine
	 * @throws PhoneGridException if the playback failed.
	 */
	public void playWAVAsMicrophone(String filename, boolean mixWithMic, boolean localPlay)
		throws PhoneGridException {
			playFileAsMicrophone(filename, mixWithMic, localPlay, 1);
	}
        /**
	 * Play a MP3 formatet file as microphone.
	 * @param filename of the MP3 file.
	 * @param mixWithMic If <CODE>true</CODE>, the microphone will be merged with the content of the file.
	 * @param localPlay If true, the file will be played locally on the speakers of this machine
	 * @throws PhoneGridException if the playback failed.
	 */
	public void playMP3AsMicrophone(String filename, boolean mixWithMic, boolean localPlay)
		throws PhoneGridException {
			playFileAsMicrophone(filename, mixWithMic, localPlay, 3);
	}

	/**
	 * Stops the playback of the file as microphone for this machine.
	 */
	public void stopPlayingFileAsMicrophone() {
			if (confClient != null)
				confClient.stopPlayingFileAsMicrophone();

	}
	public String getConfID() {
		return confID;
	}
	/**
	 * Pauses at most one other call: the first connected one with a different conference id. It is
	 * paused with the auto flag, so destroy can resume it later. This synchronizes on this call
	 * only, while currentCalls is a static list shared by every call.
	 */
	private synchronized void pauseExistingCalls() throws PhoneGridException {
		if (this.currentCalls.size()>0) {
			Object[] calls = this.currentCalls.toArray();
			for (int i=0; i<calls.length; i++)	{
				ConferenceCallImpl cc = (ConferenceCallImpl)calls[i];
				if (cc.connected && !cc.getConfID().equals(confID)) 	 {
					if(logger.isLoggable(Level.INFO)) logger.log(Level.FINE, NLS.bind(LogMessages.ConferenceCallImpl_0, cc.getConfID(), cc.pgs.getMixerID()));
					cc.pause(true);
                                        if (cc.isVideoCall)
                                        	cc.muteVideo(false);
					break;

				}
			}

		}
	}

 	/**
	 * Start video channel for this Conference.
	 * @param videoProperties The video properties
	 * @param localCanvas The canvas to write the local video.
	 * @param remoteCanvas The canvas to write the incoming video.
	 * @param supportedVideoCodecsSorted: sorted list of GIPSVideoCodec objects
	 * @throws PhoneGridException if the call is not connected.
	 */
	public void startVideo(VideoProperties videoProperties,
		Canvas localCanvas, Canvas remoteCanvas, List supportedVideoCodecsSorted)
		throws PhoneGridException {
		if (this.connected && this.confClient != null) {

			int port = Client.getServerVideoPort();

			// Get the selected codec
			GIPSVideoCodec codec = videoProperties.getSelectedGIPSCodec();

			// Start Local Video
			this.confClient.startVideo(videoProperties, localCanvas,
					remoteCanvas, port, supportedVideoCodecsSorted, getMaximumBitRate());

			// Get info from server - videoCodec, videoServerPort,
			// videoWidth, videoHeight
			String res = this.pgs.startVideo(
				codec.getRtpPayloadMime(),
				codec.getWidth(),
				codec.getHeight(),
				port);

			if(logger.isLoggable(Level.INFO)) logger.log(Level.INFO, LogMessages.ConferenceCallImpl_3 + res);

			String[] args = Tools.getTokens(res);

			// The server reply is a token list: codec, port, width and height, then optionally the
			// reflector RTP id and RTCP id in tokens 4 and 5. Those two ids stay -1 when fewer
			// than six tokens come back.
			if (args.length > 1) {
				// Mixer sent back info for a valid video.
				String remoteEndpointVideoCodec = args[0];
				int remoteEndpointPort = Integer.parseInt(args[1]);
				int remoteEndpointVideoWidth = Integer.parseInt(args[2]);
				int remoteEndpointVideoHeight = Integer.parseInt(args[3]);

				if(logger.isLoggable(Level.INFO)) logger.log(Level.INFO, LogMessages.ConferenceCallImpl_4);
				int sendingReflectorVideoRTPId = -1, sendingReflectorVideoRTCPId = -1;

				if (args.length >= (6)) {
					sendingReflectorVideoRTPId = Integer.parseInt(args[4]);
					sendingReflectorVideoRTCPId = Integer.parseInt(args[5]);
				}

				// Only the first mixer address is used for video.
				this.confClient.startVideoChannel(mixerIPs[0],
						remoteEndpointVideoCodec, remoteEndpointPort,
						remoteEndpointVideoWidth, remoteEndpointVideoHeight,
						sendingReflectorVideoRTPId, sendingReflectorVideoRTCPId,
						this.pgs);

				if(logger.isLoggable(Level.INFO)) logger.log(Level.INFO, LogMessages.ConferenceCallImpl_5);
			}
			// When the session has no mixer, the video status goes through the session instead.
			try {
				this.pgs.getMixer().notifyListenersVideoStatus(true);
			} catch(PhoneGridException pe) {
				// no mixer
				this.pgs.videoStatus(true);
			}
		} else {
			// Error 12: the call is not connected, or the ConfClient has not been created yet.
			throw new PhoneGridException(PhoneGridException.CONNECTION_CLOSED);
		}
	}

	/**
	 * Stop video channel.
	 * @throws PhoneGridException if the call wasn't connected.
	 */
	public void stopVideo() throws PhoneGridException {
		if (this.connected && this.confClient != null) {
			// For a call not marked as video, stopping video does nothing and does not throw.
			if(this.isVideoCall)
				this.pgs.stopVideo();
		} else {
			throw new PhoneGridException(PhoneGridException.CONNECTION_CLOSED);
		}
	}
       /**
        * Turns a dotted version into one number by joining its first three parts as text, so
        * "7.5.1" gives 751 and "8.0.0" gives 800. Strings with fewer than three parts give 0.
        */
       private int getNumberVersion(String verStr)
	{
		int verNum = 0;
		String[] verSplit = verStr.split("\\.");
		if(verSplit.length >= 3)
		{
			String numStr = verSplit[0]+verSplit[1]+verSplit[2];
			verNum = Integer.parseInt(numStr);
		}
		return verNum;
	}
	static boolean isVersionAtLeast(String verStr, String minStr) {
		String[] a = verStr.split("\\.");
		String[] b = minStr.split("\\.");
		try {
			for (int i = 0; i < b.length; i++) {
				int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
				int y = Integer.parseInt(b[i]);
				if (x != y)
					return x > y;
			}
			return true;
		} catch (NumberFormatException e) {
			return verStr.compareTo(minStr) >= 0;
		}
	}
	/**
	 * Connects the conference.
	 * @throws PhoneGridException if failed to connect.
	 */
        public synchronized boolean connect() throws PhoneGridException {
		// Clearing terminated allows a destroyed call to be connected again.
		terminated = false;
		boolean sendRcvVad = false;
		boolean useOldStyleEncryption = false;
		// Announces the local user, taken from the Sametime community rather than from
		// localUserId, with no display name.
		String myId = CommunityAdapter.getSametimeCommunity().getUserId();
		notifyObserversCallerAdded(myId, null);
		// The version parts are compared as numbers.
		// Versions from "1.2.1" upward turn on send/receive VAD.
		if (isVersionAtLeast(pgs.getVersion(), "1.2.1"))
			sendRcvVad = true;
		// Sessions whose joined version number is below 751 get the old-style encryption. That
		// includes a version string that could not be split into three parts, because it yields 0.
		int pgsVersion = getNumberVersion(pgs.getVersion());
		if (pgsVersion < 751)
			useOldStyleEncryption = true;
		logFine("ConfClient useOldStyleEncryption = " + useOldStyleEncryption);
		// The ConfClient is built only once per call and reused on later connects. It takes the
		// receiving reflector path id and the encryption key as they stand at this moment.
		if (confClient == null) {
			confClient = new ConfClient(confID, localUserId, Client.getInstance()
					.getUserIP()[0], Client.getServerPort(), receivingReflectorPathId, mixerIPs,
					mixerPort, encryptionKey, sendRcvVad, useOldStyleEncryption, CommunityUtil.isUsingTlsConnection(this.pgs.getCommunity()));
		}
		// Order matters here. The server is told about the join first, then other connected calls
		// are paused, and only then is local media connected. In mixer server mode other calls are
		// not paused at all.
		this.pgs.joinConferenceCall(confID, Client.getInstance().getUserIP(), Client
				.getServerPort());

		if (! GIPSChannel.isMixerServerMode())
		{
			pauseExistingCalls();
		}
		confClient.connect(mixerIPs[0],  this.getMixerPort(), sendingReflectorPathId);
		connected = confClient.isConnected();

		// A media connection that failed still leaves the server-side join in place. The caller
		// learns of the failure only through this exception.
		if (!connected) {
			throw new PhoneGridException(Errors.connection_failed);
		}
		return connected;
	}
	/**
	 * Each notification runs in its own Eclipse Job, so listeners hear of it after this method
	 * returns and on another thread.
	 */
	private void notifyObserversConferenceReady() {

		new Job("Call notify") {
			// The listener array is copied when the Job is created. Listeners added after
			// scheduling miss this event. Each listener's failure is logged, and the other
			// listeners are still called.
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).conferenceReady();
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log( Level.FINE, LogMessages.ConferenceCallImpl_8, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	private void notifyObserversCallerLeft(final String userID) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).callerLeft(userID);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_8, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	private void notifyObserversCallerJoined(final String userID, final String displayName) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).callerJoined(userID, displayName);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_10, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
        
	private void notifyObserversCallerAdded(final String callerID, final String displayName) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).callerAdded(callerID, displayName);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_12, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversModeratorAdded(final String userID) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).callerModeratorSet(userID);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_14, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	private void notifyObserversCallPaused(final String userID) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).callerPaused(userID);
						// Every listener gets callerPaused. callPaused is sent as well only when
						// the paused user is the local one.
						if (userID.equals(localUserId))
							((ConferenceCallListener)coi[i]).callPaused();
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_16, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	private void notifyObserversCallResumed(final String userID) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).callerResumed(userID);
						if (userID.equals(localUserId))
							((ConferenceCallListener)coi[i]).callResumed();
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_18, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	protected void notifyObserversRecordingCall(final String userID, final boolean recording) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).userRecordingCall(userID, recording);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_20, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	/**
	 * Unlike the other notifications, this one runs synchronously on the caller's thread.
	 */
	protected void notifyObserversSIPEventStatus(final String callUID, final int statusCode) {

			final Object[] coi = observers.getListeners();

			for (int i=0; i<coi.length; i++) {
				try {
					((ConferenceCallListener)coi[i]).sipEventStatus(callUID, statusCode);
				} catch (Throwable t) {

					if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_21, t);
				}
			}

	}

	protected void notifyObserversInviteResponse(final String userID, final int response) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						// Response codes: 0 error, 1 accepted, 2 declined, 3 no response, 4
						// cancelled, 7 invited. Every other code is treated as no response.
						switch (response){
							case 0:
								((ConferenceCallListener)coi[i]).callerInviteError(userID);
								break;
							case 1:
								((ConferenceCallListener)coi[i]).callerInviteAccepted(userID);
								break;
							case 2:
								((ConferenceCallListener)coi[i]).callerInviteDeclined(userID);
								break;
							case 3:
								((ConferenceCallListener)coi[i]).callerInviteNoResponse(userID);
								break;
							case 4:
								((ConferenceCallListener)coi[i]).callerInviteCancelled(userID);
								break;
							case 7:
								((ConferenceCallListener)coi[i]).callerInvited(userID);
								break;
							default:
								((ConferenceCallListener)coi[i]).callerInviteNoResponse(userID);
						}
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_23, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversModeratorRemoved(final String userID) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).callerModeratorUnset(userID);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_25, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversVideoMuted(final String userID) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).userVideoMuted(userID);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_27, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversVideoUnMuted(final String userID) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).userVideoUnMuted(userID);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_27, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversUserMuted(final String userID, final boolean selfMute) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).callerMuted(userID, selfMute);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_27, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversVideoEnabled(final boolean videoEnabled) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).videoEnabled(videoEnabled);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_29, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversUserUnMuted(final String userID, final boolean selfUnmute) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).callerUnmuted(userID, selfUnmute);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_31, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	private void notifyObserversPrivateModeChanged(final boolean mode) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).privateModeChanged(mode);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_33, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversTopicChanged(final String topic) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).topicChanged(topic);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_35, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversConferenceTerminated(final int code, final String msg) {

		new Job("Call notify") {
			final Object[] coi = observers.getListeners();

			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<coi.length; i++) {
					try {
						((ConferenceCallListener)coi[i]).conferenceTerminated(code, msg);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_37, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}


	void notifyObserversOutdatedVersion(final String version) {

		new Job("Call notify") {
			final Object[] ccl = observers.getListeners();
			protected IStatus run(IProgressMonitor arg0) {
				for (int i=0; i<ccl.length; i++) {
					try {
						((ConferenceCallListener)ccl[i]).outdatedVersion(version);
					} catch (Throwable t) {

						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_39, t);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * The list is replaced, not merged. displayNames must have at least as many entries as
	 * callers. The local user is stored but not announced.
	 */
	protected void setCurrentCallers(String[] callers, String[] displayNames) {
		synchronized (this.currentCallers) {
			currentCallers.clear();
			for (int i=0; i<callers.length; i++) {
				currentCallers.add(callers[i]);
				if (!this.localUserId.equals(callers[i]))
					notifyObserversCallerJoined(callers[i], displayNames[i]);
			}

		}

	}
	/**
	 * Replaces the moderator list and announces every entry, the local user included.
	 */
	protected void setModerators(String[] callers) {
		synchronized (this.moderators) {
			this.moderators.clear();
			for (int i=0; i<callers.length; i++) {
				this.moderators.add(callers[i]);
				notifyObserversModeratorAdded(callers[i]);
			}
		}
	}

	/**
	 * Deny the permission to join the conference for a single caller.
	 * @param userID The CallerID of the caller.
	 * @return <code>true</code> if the caller permission was changed succesfuly.
	 * @throws PhoneGridException if an error occurred.
	 */
	public boolean denyUser(String userID) throws PhoneGridException {
		if (this.pgs == null)
			return false;

		this.pgs.denyUser(userID);
		return true;
	}

	/**
	 * Leaves the conference.
	 * @return <code>true</code> if this call succeeded.
	 */
	public synchronized boolean leaveConference() {
		return leaveConference(false);
	}

	/**
	 * Leaves the conference.
	 * @param playSound <code>true</code> to play the hang-up sound.
	 * @return <code>true</code> if this call succeeded.
	 */
	private synchronized boolean leaveConference(boolean playSound) {       
		// connected is cleared before the server is told, so a repeated leave returns false. The
		// finally block drops local media even when the server leave fails, and in that case the
		// method returns false.
		if (this.confClient != null && this.connected) {
			if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, NLS.bind(LogMessages.ConferenceCallImpl_40, new Boolean(playSound)));
			if (playSound)
				Client.getInstance().playSoundHangUp();
			connected = false;
			try {
                            if (pgs != null)
				pgs.leaveConferenceCall();
			} catch (PhoneGridException e) {
				return false;
			} finally {
				confClient.disconnect(playSound);
			}
			return true;
		}
		if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_42);
		return false;
	}
	private void closeConnection()
	{
	    if (pgs != null)
	    {
                try
                {                   
                    if (callersJoined)                   
                        callersJoined = false;                                  
                    if (pgs != null)
                    {
                    	if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_43 + pgs.getMixerID());
                        pgs.close(true);
                    }
                }
                catch (Exception ex)
                {
                    if(logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
                finally
                {
                    // pgs is cleared even when close throws. Methods that check pgs for null then
                    // return false or do nothing.
                    pgs = null;
                }    
	    }        
	}
	public synchronized void destroy(boolean playSound) {
		if (terminated == false)
		{
		if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_44 + playSound);
			if (confClient != null) {
                            logFine("Conf Client destroy");
			    // The count passed here still includes this call, because the call is removed from
			    // currentCalls only further down.
			    confClient.destroy(currentCalls.size());
                        }
			// The VAD listener is removed before the session is closed, so no talking events reach
			// this call during teardown.
			GIPSVadCallback.getInstance().removeListener(this);
	        closeConnection();
			// The hang-up sound plays only when a ConfClient was ever created.
			if (confClient != null && (playSound == true)) {
				Client.getInstance().playSoundHangUp();
			}
			// Set before this call is removed from currentCalls. A second destroy is then a no-op,
			// and connectionClosed and error skip their notifications.
			terminated = true;
			currentCalls.remove(this);
			if (this.currentCalls.size()>0) {
				// Resumes only the first remaining call that was auto-paused, and restores its
				// video if it is a video call the user did not self-mute. Calls the user paused by hand stay paused.
				Object[] calls = this.currentCalls.toArray();
				for (int i=0; i<calls.length; i++) {
					ConferenceCallImpl cc = (ConferenceCallImpl)calls[i];
					if (cc.autoPaused) {
						if (logger.isLoggable(Level.INFO))
							logger.log(Level.FINE, NLS.bind(LogMessages.ConferenceCallImpl_45 , cc.getConfID(), cc.pgs.getMixerID()));
						try {
							cc.resume();
                                                        if (cc.isVideoCall && cc.confClient != null && !cc.confClient.isLocalVideoSelfMuted())
                        				cc.unmuteVideo(false);
						} catch (PhoneGridException ex) {
							if(logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, ex.getMessage(), ex);
						}
						break;
					}
				}
			}
		}
	}

	public boolean isTerminated() {
		return terminated;
	}
	public void connectionClosed(int reason) {

		String msg = Errors.connection_closed;
		// Reasons 0 to 4 get their own message, and any other reason keeps the generic
		// connection-closed text. The raw reason is passed on to listeners unchanged.
		switch (reason) {
		case 0:
			msg = Errors.connection_broken;
			break;
		case 1:
			msg = Messages.call_rejected;
			break;
		case 2:
			msg = Messages.call_terminated;
			break;
		case 3:
			msg = Messages.call_terminated_other_party;
			break;
		case 4:
			msg = Errors.connection_failed;
			break;
		}
		// Holding the lock means only one terminated notification is scheduled before destroy sets
		// terminated. destroy is synchronized too, and the lock is reentrant.
		synchronized (this) {
			if (!terminated) {
				notifyObserversConferenceTerminated(reason, msg);
				destroy(true);
			}
		}
	}
	/**
	 * The error was received when trying to communicate with the sever.
	 * @param msg the error message.
	 */
	public void error(String msg) {
		if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_48+ msg);
		synchronized (this) {
			if (!terminated) {
				// Server errors are reported with code 3, the same code used when the other party
				// ends the call.
				notifyObserversConferenceTerminated(3, msg);
				destroy(true);
			}
		}
	}
	/**
	 * Informs the client version is outdated.
	 *
	 * @param version outdated
	 */
	public void outdatedVersion(String version){
		notifyObserversOutdatedVersion(version);
	}

	/**
	 * Gets the allowed list of callers to the conference and returns them in an array.
	 * @return A conference caller list.
	 */
	public String[] getAllowedCallers() {
		if (this.pgs != null)
			return this.pgs.getAllowedCallers();

		return new String[0];
	}

	/**
	 * Sets or removes the moderator status of a caller in the conference.
	 * @param userID The CallerID of the caller to change the status.
	 * @param enable <code>true</code> if the permission was given, <code>false</code> otherwise.
	 * @return <code>true</code> if the call succeeded.
	 * @throws PhoneGridException if an error occurred.
	 */
	public boolean setModerator(String userID, boolean enable) throws PhoneGridException {
		if (this.pgs == null)
			return false;

		this.pgs.setModerator(userID, enable);
		return true;
	}

	/**
	 * Returns the duration of the call in milliseconds, counted from when the first other caller joined.
	 * @return The duration of the call in milliseconds.
	 */
	 public long getDuration(){
		// startTime is set only in callerJoined. The clock is read twice, so the value checked and
		// the value returned can differ slightly.
		if (startTime > 0 && System.currentTimeMillis() - startTime > 0)
			return (System.currentTimeMillis() - startTime);
		else
			return -1;

	} 
	/**
	 * Gets the list of moderators in a conference and returns them in an array.
	 * @return The list of moderators in a conference.
	 */
	public String[] getModerators() {
		synchronized (this.moderators) {
			return (String[])this.moderators.toArray(new String[this.moderators.size()]);
		}

	}

	/**
	 * Gets the name of the callerID who set up the conference call.
	 * @return The name of the callerID who set up the conference call.
	 */
	public String getOwner() {
		return this.owner;
	}

	/**
	 * Gets the conference topic.
	 * @return The conference topic.
	 */
	public String getTopic() {
		return this.topic;
	}

	/**
	 * Invites a sametime user to the conference.
	 * @param userID
	 * @param communityHost Community host containing the list of sametime users to join.
	 * @param msg A message to send when inviting the user.
	 * @return The invite result returned by the server.
	 * @throws PhoneGridException
	 */
        public int inviteUser(String userID, String communityHost, String msg) throws PhoneGridException{

            return invitePhoneGridUser(userID, communityHost, null, msg);

	}
	public int inviteUser(String userID, String communityHost,
				String communityId, String msg) throws PhoneGridException{

		return invitePhoneGridUser(userID, communityHost, communityId, msg);
	}

         /**
	 * Invites a sametime user to the conference.
	 * @param userID
	 * @param communityHost Community host containing the list of sametime users to join.
	 * @param communityId A Community Id to use; if <code>null</code> it is looked up by host.
	 * @param msg A message to send when inviting the user.
	 * @return The invite result returned by the server.
	 * @throws PhoneGridException
	 */
        private int invitePhoneGridUser(String userID, String communityHost,
			String communityId, String msg) throws PhoneGridException {
		if (userID.equals(localUserId))
			throw new PhoneGridException(PhoneGridException.ALREADY_JOINED);		// can't invite oneself

		if (communityId == null) {

			CommunityHostFilter hostFilter = new CommunityHostFilter(communityHost);
			CommunityProviderIdFilter providerFilter =
					new CommunityProviderIdFilter("sametime");
			ICommunityFilter[] filters = new ICommunityFilter[]{hostFilter, providerFilter};
			CommunityInternal[] matchingCommunities =
					CommunityUtil.getCommunityMgr().filterCommunities(filters);

			if (matchingCommunities.length>=1) {
				communityId = matchingCommunities[0].getId();
			}
		}

		if (communityId != null) {
			String cap = CommunityAdapter.getVoipCapability(userID, communityId);
			if (cap==null) {
				if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, NLS.bind(LogMessages.ConferenceCallImpl_50, userID, communityHost));
				throw new PhoneGridException(PhoneGridException.VOIP_UNSUPPORTED);		// the user has no VoIP capability
			}
			if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_52 + userID);

			// The session's reply must be a decimal integer. Any other reply throws
			// NumberFormatException.
			return Integer.parseInt(this.pgs.inviteUser(userID, msg));
		} else {
			if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_53 + communityHost);
			throw new PhoneGridException(PhoneGridException.IM_SERVICE_NOT_AVAILABLE);			// can't find any sametime communities with the given host
		}

	}
	public void cancelInvite(String userID)throws PhoneGridException{
            this.pgs.cancelInvite(userID);
            
        }

	/**
	 * Invites a caller to the conference by his SIP number.
	 * @param sipAddress
	 * @param callerID
	 * @param displayName
	 * @return A SIP <code>callID</code> in case the call was successfully placed.
	 * @throws PhoneGridException if SIP is not available or the call is not set up.
	 */
	public String inviteSIP(String sipAddress, String callerID, String displayName) throws PhoneGridException {
		if (!SIPFactory.isSIPAvailable())
			throw new PhoneGridException(PhoneGridException.SIP_UNSUPPORTED);

		// Error 22 means SIP is unavailable, and error 19 means there is no session or conference
		// id.
		if (this.pgs != null && this.confID != null) {
			return this.pgs.callSIPNumber(sipAddress, callerID, displayName);
        } else {
	    	throw new PhoneGridException(PhoneGridException.AUTHENTICATION_FAULT);
	    }
   	}

	public void ringResponse(int response){};

	/**
	 * <code>true</code> if this call is connected.
	 * @return The connected status of this call.
	 */
	public boolean isConnected() {
		if (connected && !terminated)
			return true;
		else
			return false;
	}

	/**
	 * <code>true</code> if the caller is a moderator.
	 * @param userID The CallerID of the caller to check.
	 * @return The moderator status of <code>userID</code>.
	 */
	public boolean isModerator(String userID) {
		return moderators.contains(userID);
	}

	/**
	 * <code>true</code> if the caller is muted.
	 * @param userID The CallerID of the caller to check.
	 * @return The muted status of <code>userID</code>.
	 */
	public boolean isMuted(String userID) {
		return mutedUsers.contains(userID);
	}

	/**
	 * <code>true</code> if the conference is private.
	 * @return <code>true</code> if this call is private.
	 */
	public boolean isPrivate() {
		return this.privateMode;
	}

	protected void setPrivate(boolean b) {
		this.privateMode = b;
	}
	/**
	 * Kick a single caller from the conference call.
	 * @param userID The CallerID of the caller.
	 * @return <code>true</code> if this call succeeded.
	 * @throws PhoneGridException if an error occurred.
	 */
	public boolean kickUser(String userID) throws PhoneGridException {
		if (this.pgs == null)
			return false;

		this.pgs.kickUser(userID);
		return true;
	}

	/**
	 * Mutes the video stream of a selected caller.
	 * @param userID The CallerID of the caller to mute.
	 * @return <code>true</code> if this call succeeded.
	 * @throws PhoneGridException if an error occurred.
	 */
	public boolean muteUserVideo(String userID) throws PhoneGridException {
		if (pgs == null)
			return false;

		this.pgs.muteVideo(userID);
		return true;
	}

	/**
	 * Unmutes the video stream of a selected caller from the conference call.
	 * @param userID The CallerID of the caller to unmute.
	 * @return <code>true</code> if this call succeeded.
	 * @throws PhoneGridException if an error occurred.
	 */
	public boolean unmuteUserVideo(String userID) throws PhoneGridException {
		if (this.pgs == null)
			return false;

		this.pgs.unmuteVideo(userID);
		return true;
	}

	/**
	 * Mute a caller microphone in the conference call.
	 * @param userID The CallerID of the caller to mute.
	 * @return <code>true</code> if this call succeeded.
	 * @throws PhoneGridException if an error occurred.
	 */
	public boolean muteUser(String userID) throws PhoneGridException {
		if (this.pgs == null)
			return false;

		this.pgs.muteUser(userID);
		return true;
	}

	/**
	 * Unmutes a caller microphone in the conference.
	 * @param userID The CallerID of the caller to unmute.
	 * @return <code>true</code> if this call succeeded.
	 * @throws PhoneGridException if an error occurred.
	 */
	public boolean unmuteUser(String userID) throws PhoneGridException {
		if (this.pgs == null)
			return false;

		this.pgs.unmuteUser(userID);
		return true;
	}

	public byte[] getEncryptionKey() {
		return encryptionKey;
	}

	protected void setEncryptionKey(byte[] encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	public String[] getMixerIPs() {
		return mixerIPs;
	}

	protected void setMixerIPs(String[] mixerIPs) {
		this.mixerIPs = mixerIPs;
	}

	public int getMixerPort() {
		return mixerPort;
	}

	protected void setMixerPort(int mixerPort) {
		this.mixerPort = mixerPort;
	}

	/**
	 * Change a the topic of the conference.
	 * @param topic The new topic.
	 * @return <code>true</code> if the call succeeded.
	 * @throws PhoneGridException
	 */
	public boolean changeTopic(String topic) throws PhoneGridException {
		// The local topic changes only after the session accepts it. The method returns true even
		// when there is no session.
		if (this.pgs != null) {
			this.pgs.setTopic(topic);

			this.topic = topic;
		}
		return true;
	}

	protected void setTopic(String topic) {
		this.topic = topic;
	}
	protected void setOwner(String owner) {
		this.owner = owner;
	}

	protected void topicChanged(String topic) {
		this.topic = topic;
		notifyObserversTopicChanged(topic);
	}

	protected void conferenceTerminated(String msg) {
		if (terminated == false) {
			// Code 5 marks a conference ended by the server.
			notifyObserversConferenceTerminated(5, msg);
			destroy(true);
		}
	}


	protected void callerLeft(String userID) {

		// Local media is dropped only when the local user is in the caller list and the call is
		// still connected.
		if (this.currentCallers.remove(userID)) {
			if (this.localUserId.equals(userID)) {
				if (this.connected)
					confClient.disconnect(false);

			}
            }

		notifyObserversCallerLeft(userID);
		// For a video call, any caller leaving ends this call. destroy runs first, and the
		// terminated notification is scheduled after it.
		if (isVideoCall()) {
			destroy(true);
			notifyObserversConferenceTerminated(3, Messages.call_terminated_other_party);
		}
	}

	protected void callerJoined(String userID, String displayName, int channel) {
		if (!this.currentCallers.contains(userID)) {
			this.currentCallers.add(userID);
		}
		// Channel numbers outside 0..31 are still counted as joined. They are simply not mapped
		// for talking detection.
		if (channel >= 0 && channel < this.channels.length)
			this.channels[channel] = userID;
		
		// The duration clock starts when the first caller other than the local user joins. User
		// ids are compared without regard to case here.
		if (!callersJoined) {
			if (!this.localUserId.equalsIgnoreCase(userID)) {
				callersJoined = true;
				startTime = System.currentTimeMillis();
			}
		}
		// A caller who rejoins starts out unmuted in this list.
		mutedUsers.remove(userID);
		notifyObserversCallerJoined(userID, displayName);

		// If you joined the conference and you are a moderator then notify the application
		if (userID.equals(this.localUserId)) {
			if (moderators.contains(userID))
				notifyObserversModeratorAdded(userID);
		}
	}

	/**
	 * You are notified here about all the callers/destinations added by the initiator of
	 * a conference or when a switch between calls was done.
	 * @param callerID
	 * @param displayName
	 */
	public void callerAdded(String callerID, String displayName)
	{
		notifyObserversCallerAdded(callerID, displayName);
	}

	/**
	 * Returns true if user is on the call
	 * @param callerID
	 */
	public boolean isOnCall(String callerID) {
		return this.currentCallers.contains(callerID);
	}

	protected void moderatorAdded(String userID) {
		if (!moderators.contains(userID)) {
			moderators.add(userID);
			notifyObserversModeratorAdded(userID);
		}
	}

	protected void moderatorRemoved(String userID) {

		if (moderators.contains(userID)) {
			moderators.remove(userID);
			notifyObserversModeratorRemoved(userID);
		}
	}


	/**
	 * Duplicate mute notices are ignored. The local microphone is muted here only when someone
	 * else muted the local user. A self-mute has already been applied locally by muteMicrophone.
	 */
	protected void userMuted(String userID, boolean selfMute) {
		if (!mutedUsers.contains(userID)) {
			mutedUsers.add(userID);
			if (userID.equals(localUserId)) {
				if (!selfMute)
					muteMicrophone(true);
			}
			notifyObserversUserMuted(userID, selfMute);
		}
	}
	
	public void videoEnabled(boolean enabled) {
		
		if (confClient != null) {
			if (!enabled) {
            try {
                // Disabling stops the local video channel. Enabling only notifies listeners.
                confClient.stopVideo(currentCalls.size());
            } catch (GIPSVideoException e) {
                if(logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
            }
            }
		}
		notifyObserversVideoEnabled(enabled);
	}
	
	public void sendCodecChanged(String codecMime, int width, int height, int fps) {
		logFine("send codec changed " + codecMime +" " + width + " " + height + " " + fps);
		new RemoteVideoScreen(confClient.getRemoteCanvas(), confClient.getVideoChannel(), codecMime, width, height, fps).schedule();  
	}
	public void videoStarted() {
		notifyObserversVideoEnabled(true);

	}
	public void videoStopped() {
		notifyObserversVideoEnabled(false);
	}

	/**
	 * Mirrors userMuted. Unmute notices for users not in the muted list are ignored.
	 */
	protected void userUnMuted(String userID, boolean selfUnmute) {
		if (mutedUsers.contains(userID)) {
			mutedUsers.remove(userID);
			if (userID.equals(localUserId) && !selfUnmute)
				muteMicrophone(false);
			notifyObserversUserUnMuted(userID, selfUnmute);
		}
	}

	/**
	 * Mute notices for the local user are ignored, with ids compared without regard to case. Video
	 * errors are reported to the Client and logged, not thrown.
	 */
	protected void muteVideo(String userID) {
		try {
			if (localUserId.compareToIgnoreCase(userID) != 0) {
				if (confClient!= null) {
					confClient.muteRemoteVideo(true);
					notifyObserversVideoMuted(userID);
				}
			}
		} catch (GIPSVideoException ex) {
			Client.getInstance().videoError(ex);
			if(logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, ex.getMessage(), ex);
		}
	}

	protected void unmuteVideo(String userID) {
		try {
		if (localUserId.compareToIgnoreCase(userID) != 0) {
			if (confClient!= null) {
				confClient.muteRemoteVideo(false);
				notifyObserversVideoUnMuted(userID);
			}
		}
		} catch (GIPSVideoException ex) {
			Client.getInstance().videoError(ex);
			if(logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, ex.getMessage(), ex);
		}
	}
	protected void callPaused(String userID) {
		notifyObserversCallPaused(userID);
	}
	protected void callResumed(String userID) {
		notifyObserversCallResumed(userID);
	}
	protected void recordingCall(String userID, boolean rec) {
		notifyObserversRecordingCall(userID, rec);
	}
	protected void sipStatus(String callUID, int code) {
		notifyObserversSIPEventStatus(callUID, code);
	}

	/**
	 * Returns an array of all the callers connected to the conference.
	 * @return array of all the callers connected to the conference.
	 */
	public String[] getCallers() {
		return (String[])this.currentCallers.toArray(new String[this.currentCallers.size()]);
	}

	protected void privateModeChanged(boolean b) {
		this.privateMode = b;
		notifyObserversPrivateModeChanged(b);
	}

	/**
	 * Starts to record the call.
	 * @param filename Filename of the file to save this recording.
	 * @param compress <code>true</code> to record PCMU-compressed WAV instead of raw WAV.
	 * @throws PhoneGridException if an error occurred.
	 */
	public void startRecordingCall(String filename, boolean compress)
		throws PhoneGridException {
		// Error 6 means there is no ConfClient. The server is told about the recording before it
		// starts locally, so a failed notice stops the recording from starting.
		if (confClient != null) {
			pgs.notifyRecordingCall(this.localUserId, true);
			recordingCall = true;
			if (compress == true) {
				confClient.startRecording(filename, GIPSCodec.WAV_PCMU);
			} else {
				confClient.startRecording(filename, GIPSCodec.WAV_RAW);
			}
		} else {
			throw new PhoneGridException(PhoneGridException.ASSERT_ERROR);
		}
	}

	/**
	 * Stops the recording of this call.
	 */
	public void stopRecordingCall() {
		// The local recording stops first, and a failure to tell the server is only logged.
		if (confClient != null) {
			recordingCall = false;
			confClient.stopRecording();
			try {
				pgs.notifyRecordingCall(this.localUserId, false);
			} catch (PhoneGridException ex) {
				if(logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * <code>true</code> if the call is recording to a file.
	 * @return The recording status of the call.
	 */
	public boolean isRecordingCall() {
		return recordingCall;
	}

	/**
	 * <code>true</code> if the microphone of this machine is playing a file as input.
	 * @return The status of the playout.
	 */
	public boolean isPlayingFileAsMicrophone() {
		if (confClient != null) {
			return confClient.isPlayingFileAsMicrophone();
		} else {
			return false;
		}
	}

	/**
	 * Pauses the call.
	 * @throws PhoneGridException
	 */
	public boolean pause() throws PhoneGridException {
		return pause(false);
	}

	/**
	 * Returns false without changes when there is no ConfClient or the call is already paused. The
	 * server is told before local media is paused. Outgoing video is muted as not self-muted, so
	 * resume can restore it.
	 */
	private boolean pause(boolean autoPaused) throws PhoneGridException {
		if (confClient != null && !confClient.isCallPaused()) {
			this.autoPaused = autoPaused;
			this.pgs.pauseCall();
                        if (this.isVideoCall())
                        	this.muteVideo(false);
			Client.getInstance().playSoundPause();
			confClient.pause();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * <code>true</code> if the call is on a pause state.
	 * @return <code>true</code> if the call is on a pause state.
	 */
	public boolean isCallPaused() {
		if (confClient != null) {
			return confClient.isCallPaused();
		} else {
			return false;
		}
	}

	/**
	 * Resumes the call.
	 * @throws PhoneGridException
	 */
	public boolean resume() throws PhoneGridException {
		// autoPaused is cleared even when no ConfClient exists. That keeps destroy from resuming
		// this call later.
		this.autoPaused = false;
		if (confClient != null) {
			if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.ConferenceCallImpl_54 + this.confID);
			// Resuming this call pauses another connected call first, so at most one call stays
			// live outside mixer server mode.
			if (! GIPSChannel.isMixerServerMode())
			{
				this.pauseExistingCalls();
			}
			this.pgs.resumeCall();
                        // Video that the local user muted himself stays muted after resume.
                        if (this.isVideoCall && !confClient.isLocalVideoSelfMuted()) {
                        	this.unmuteVideo(false); // only if not self muted
                        	this.notifyObserversVideoUnMuted(localUserId);
                        }

			Client.getInstance().playSoundResume();
			confClient.resume();
			return true;
		} else {
			return false;
		}
	}

	public ConfClient getConfClient() {
		return confClient;
	}

        public CommunityInternal getCommunity() {
            return pgs.getCommunity();
        }

        public int getSendingReflectorPathId() {
            return sendingReflectorPathId;
        }

        public void setSendingReflectorPathId(int sendingReflectorPathId) {
            this.sendingReflectorPathId = sendingReflectorPathId;
        }

	public int getReceivingReflectorPathId() {
		return receivingReflectorPathId;
	}

	/**
	 * The new id reaches an existing ConfClient right away. If there is none yet, it is used when
	 * connect creates one.
	 */
	public void setReceivingReflectorPathId(int receivingReflectorPathId) {
		this.receivingReflectorPathId = receivingReflectorPathId;
		if (confClient != null)
			confClient.setReceivingReflectorPathId(receivingReflectorPathId);
	}

	/*
	 * Called when talking or not talking is detected on a channel
	 */
	public void vadDetection(int channel, boolean talking) {

		if (channels[channel] != null) {
			if(logger.isLoggable(Level.FINEST)) logger.log(Level.FINEST, NLS.bind(LogMessages.ConferenceCallImpl_55, new Integer(channel), new Boolean(talking)));
			final Object[] coi = observers.getListeners();
			for (int i=0; i<coi.length; i++) {
				try {
					((ConferenceCallListener)coi[i]).talking(channels[channel], talking);
				} catch (Throwable e) {
				}
			}
		}
	}

	public Reflector getReflector() {
		return reflector;
	}

	public void setReflector(Reflector reflector) {
		this.reflector = reflector;
	}

	public int getMaximumBitRate() {
		return maximumBitRate;
	}
	/***
	 * Assign the maximumBitRate this call will take
	 *
	 * @param  maxBitRate the maximum bit rate
	 */
	public void setMaximumBitRate(int maxBitRate) {
		this.maximumBitRate = maxBitRate;
	} 
	
	/**
	 * The mixer volume scale is twice the one callers see. A mixer value of 1.0 reads as 0.5, and
	 * setting 0.5 stores 1.0. Returns 0 when there is no mixer or the mixer lookup fails.
	 */
	public float getChannelOutputVolume(String userId) {
		float returnValue = 0f;
        try {
            if (pgs.getMixer() != null) {
                returnValue = pgs.getMixer().getChannelOutputVolume(userId);
            }
        } catch (PhoneGridException e) {
        	if(logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
        }
        return returnValue/2;
	}
	
	public void setChannelOutputVolume(String userId, double volume) {

		try {
            if (pgs.getMixer() != null) {
            	pgs.getMixer().setChannelOutputVolume(userId, (float)(volume*2));
            }
        } catch (PhoneGridException e) {
        	if(logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
        }		
	}
    private void logFine(String message) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(message);
        }
    }
}
