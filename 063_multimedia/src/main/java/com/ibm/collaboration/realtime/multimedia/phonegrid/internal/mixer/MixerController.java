/*
 * Runs one audio and video conference on the local mixer. It keeps a table of current callers
 * keyed by user ID and gives every remote caller its own GIPS audio channel on the shared mixer
 * data port. The caller whose IP matches the mixer uses the conference channel from ConfClient
 * instead. Joins go through addCurrentCaller and leaves through removeCaller, while SIP call
 * events come in through processCallEvent, which maps dialog IDs to user IDs through
 * sipUIDtoUserID before acting. Mute, pause and private mode act on the channels directly, and
 * each change reaches MixerListener objects through scheduled Eclipse jobs, so listeners run later
 * on other threads. After destroy has run, the controller is removed from MixerManager and
 * checkValidity rejects any further join.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.audit.AuditFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.ConfClient;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.RemoteVideoScreen;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.StopVideoJob;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSCodec;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSTransport;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.MediaManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPCallEventHandler;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Cancel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Hangup;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent_Status;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Messages;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodecChangeListener;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.StartRemoteVideo;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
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

/**
 * Serves as the SIP call event handler for its own dialogs and as the media manager passed to each
 * channel's enableSendRcvVad.
 */
public class MixerController implements SIPCallEventHandler, MediaManager{

	/**
	 * Name given to every listener notification job.
	 */
	private static final String MIXER_NOTIFY = "Mixer Notify"; //$NON-NLS-1$
	public static final Logger logger = Logger.getLogger( MixerController.class.getPackage().getName() );
	private int mixerDataPort;
	/**
	 * Shared by all instances and used only to fill the private-mode key.
	 */
	private static Random rad = new SecureRandom();
	/**
	 * True while the host has paused. New channels then do not start playout, resumeCall does not
	 * restart playout, and unmuteUser does not reopen microphones.
	 */
	private boolean localPause = false;
	/**
	 * Compared with each IP of a joining caller to decide whether that caller is the local host.
	 */
	String mixerIP; //a mixer is created for a conference
	/**
	 * Holds lowercased user IDs. resumeCallForLocalHost does not restart playout for these users.
	 */
	private final HashSet mutedUsers = new HashSet();
	/**
	 * Saved so that resuming a host pause restores the host microphone to its muted or unmuted
	 * state.
	 */
	private boolean hostingUserMuted = false;
	String confID; // the name of the conference
	private String conferenceTopic = "N/A"; //$NON-NLS-1$
	private boolean privateMode = false;
	/**
	 * Fixed at construction. It is handed to every non-SIP audio channel and to remote video.
	 */
	private final byte[] encryptionKey;
	/**
	 * Becomes true once, when the third caller joins, and this class never resets it.
	 */
	private boolean conferenceMode = false;
	private String owner; //UI owner, not controlling the conference
	/**
	 * Read once when the class loads. addCurrentCaller and checkMaxCallerLimit both reject a join
	 * once the table size reaches it.
	 */
	private static int MAX_CALLERS = Client.getMaxCallers();
    /**
     * Static, so it is shared by every controller. addDialogUID fills it, SIP joins read it, and
     * call reports read it.
     */
    private static Hashtable globalUIDToSipAddress = new Hashtable(); // map global sip uids to sip addresses

	/**
	 * Moderators are also added to authorizedCallers. When the last one leaves, the conference is
	 * destroyed.
	 */
	private final Vector moderators = new Vector(); //userIDs
	private final Vector authorizedCallers = new Vector(); //userIDs
	private final Vector deniedCallers = new Vector(); //userIDs
	/**
	 * A key can carry a "_myself" or "{ip}" suffix for duplicate joins, so the key can differ from
	 * the ID the caller joined with.
	 */
	protected volatile Hashtable currentCallers = new Hashtable(); //Hashtable<String userId, Caller c>
	/**
	 * One entry per SIP dialog ID. Reverse lookups use Hashtable.contains, which tests values, not
	 * keys.
	 */
	private volatile Hashtable sipUIDtoUserID = new Hashtable(); //hashtable of sipUIDs <sipUID, userID>
	public ListenerList listeners = new ListenerList();	
	public ListenerList voiceActivityListeners = new ListenerList();	
	/**
	 * Volatile so that checkValidity and isDestroyed see the flag that destroy sets on another
	 * thread.
	 */
	private volatile boolean destroyed = false;
	/**
	 * Set when the local caller joins. This class never clears it.
	 */
	private Caller hostCaller;
	/**
	 * Counts successful startVideo calls. Only the first one fires videoEnabled(true), and
	 * stopVideo resets the count to zero once it drops to 1 or below.
	 */
	private int videoParticipants = 0;	
	
	/**
	 *Constructor for the MixerController
	 * @param mixerIP
	 * @param mixerDataPort
	 * @param id
	 * @param privateMode
	 */
	protected MixerController(String mixerIP, int mixerDataPort, String id, boolean privateMode){
		// In private mode each conference draws its own 128-byte key from the shared SecureRandom.
		if (privateMode) {
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.MixerController_2);
			encryptionKey = new byte[128];
			rad.nextBytes(encryptionKey);
		}
		else {
			// Outside private mode a one-byte array is kept, so getEncryptionKey never returns
			// null.
			encryptionKey = new byte[1];
			encryptionKey[0] = 0;
		}
        confID = id;    
        this.mixerDataPort = mixerDataPort;
        this.mixerIP = mixerIP;
        this.privateMode = privateMode;
	}

	public String getOwner() {
		return owner;
	}
	
	/**
	 * Check if a caller is allowed. Does not check sip callers!!!!!
	 * @param userID
	 * @return
	 */
	public boolean isCallerAllowed(String userID){
		// Public conferences admit any ID. Private conferences admit only IDs added through
		// addAllowedCaller or addModerator, compared by exact, case-sensitive Vector match.
		if(!privateMode) //public conference
			return true;
		else { //private conference			
			if(!authorizedCallers.contains(userID)){ //caller not in allowed callers list
				return false;
			}				
			else {
				return true;
			}					
		}
	}

	public void addCurrentCaller(String userID, String[] userIP, int userPort,
			int sendingReflectorPathId, int receivingReflectorPathId,
			boolean oldStyleEncryption, boolean useFipsEncryption, boolean isLocal) throws PhoneGridException {
		// Convenience form for a caller whose locality is already known: default codec, non-SIP,
		// already joined, DTMF payload 99.
		addCurrentCaller(userID, userIP, userPort,
				sendingReflectorPathId, receivingReflectorPathId,
				GIPSCodec.getDefaultCodec(), false, 99, true, 
				oldStyleEncryption, useFipsEncryption, isLocal);		
	}
	
	private void checkValidity() throws PhoneGridException {
		// Called under the instance lock at the start of a join, so no caller can be added once
		// destroy has set the flag.
		if (destroyed) throw new PhoneGridException(PhoneGridException.MIXER_DESTROYED);	
	}

	public void sendDTMF(int eventNR, int inBand) {
    	// Works on a clone so joins or leaves during the send do not disturb the enumeration. The
    	// host's conference channel and callers without a channel are skipped, and each remote
    	// channel sends with its caller's own DTMF payload.
    	Hashtable callers = (Hashtable) currentCallers.clone();
		Enumeration e = callers.elements();
		while (e.hasMoreElements()) {
			Caller caller = (Caller) e.nextElement();
			if (caller.getChannel() != null && !caller.isHostingMixer()) {				
				caller.getChannel().sendDTMF(eventNR, inBand, caller.getDtmfPayload()); //TODO check payloadtype
			}
		}		
	}

	/**
	 * Adds a caller to the conference
	 * @param userID
	 * @param userIP
	 * @param userPort
	 * @param sendingReflectorPathId
	 * @param receivingReflectorPathId
	 * @param codecName
	 * @param sipCaller
	 * @param dtmfPayload
	 * @param callerJoined
	 * @param oldStyleEncryption
	 * @param useFipsEncryption
	 * @throws PhoneGridException 
	 */
	public void addCurrentCaller(String userID, String[] userIP, int userPort,
			int sendingReflectorPathId, int receivingReflectorPathId,
			String codecName, boolean sipCaller, int dtmfPayload, boolean callerJoined, 
			boolean oldStyleEncryption, boolean useFipsEncryption) throws PhoneGridException {
		
		if (logger.isLoggable(Level.FINE)) logger.fine("check " + mixerIP + " in " + Arrays.toString(userIP)); //$NON-NLS-1$ //$NON-NLS-2$
		// The caller counts as local, and so becomes the host, when any of its IPs equals mixerIP.
		// For example, userIP {A, B} with mixerIP B gives true, and the loop stops at B.
		boolean isLocal = false;
		for (int i = 0; i < userIP.length; i++) {
			if (mixerIP.equals(userIP[i])) {
				isLocal = true;
				break;
			}
		}		
		addCurrentCaller(userID, userIP, userPort,
				sendingReflectorPathId, receivingReflectorPathId,
				GIPSCodec.getCodec(codecName), sipCaller, dtmfPayload, callerJoined, 
				oldStyleEncryption, useFipsEncryption, isLocal);		
	}
	
	public void updateCaller(String callSIPUID, String[] userIP, int userPort, 
			int sendingReflectorPathId, int receivingReflectorPathId, String codecName,
			int dtmfPayload) throws PhoneGridException {

		// Used when an existing SIP dialog changes its media settings. The caller's channel is
		// updated in place rather than rebuilt. Unknown dialogs and callers already gone are
		// ignored without error.
		if (!sipUIDtoUserID.containsKey(callSIPUID)) return;
		Caller c = (Caller) currentCallers.get(sipUIDtoUserID.get(callSIPUID));
		if (c == null) return;  
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE,
				NLS.bind(LogMessages.MixerController_3,
				new Object[]{callSIPUID, c.getUserID(), userIP[0], new Integer(userPort), codecName}));		
		c.setDtmfPayload(dtmfPayload);
		c.getChannel().setSendCodec(GIPSCodec.getCodec(codecName));
		// Only the first IP becomes the send target, while the whole IP list goes to the receiving
		// socket.
		c.getChannel().setSendingSocket(userIP[0], userPort, sendingReflectorPathId);
		c.getChannel().setReceivingSocket(userIP, userPort, receivingReflectorPathId);
	}


	private void addCurrentCaller(String userID, String[] userIP, int userPort,
			int sendingReflectorPathId, int receivingReflectorPathId,
			GIPSCodec codec, boolean sipCaller, int dtmfPayload, boolean callerJoined, 
			boolean oldStyleEncryption, boolean useFipsEncryption, boolean isLocal) throws PhoneGridException {			
		// The display name starts as the ID and is replaced only when a SIP caller is resolved
		// below.
		String displayName = userID;
		Caller c;		
		// Validity, admission, duplicate and size checks, plus the table insert, all run under the
		// instance lock, so two joins cannot both pass the checks. Listener notification happens
		// after the lock is released.
		synchronized (this){
			checkValidity();
		    // check if userID is a siptile:xxxx name
    		if (sipCaller && sipUIDtoUserID.containsKey(userID)) {
    			displayName = (String) sipDisplaynames.get(userID);
    			userID = (String) sipUIDtoUserID.get(userID);
    		}
            else if (sipCaller){
                // check if we mapped this dialog id to a sip address before
            	if (globalUIDToSipAddress.containsKey(userID)) {
                        String address = (String) globalUIDToSipAddress.get(userID); 
                        //set correct display name: 
                        displayName = Tools.getIDFromSIPAddress(address);
                        sipUIDtoUserID.put(userID, displayName); 
                } else { 
                	//either remote sip call or not our dialog ...
                    sipUIDtoUserID.put(userID, userID);
                }   
            }	
		    // Private-mode admission is checked on the resolved ID, and SIP callers skip it.
		    if (!isCallerAllowed(userID) && !sipCaller) {
		    	throw new PhoneGridException(PhoneGridException.OPERATION_NOT_ALLOWED);	    	
		    }
		    // An ID already present gets a distinct key. If the existing entry has no channel, the
		    // newcomer becomes ID_myself. If the existing channel filters a different first IP,
		    // the newcomer becomes ID{ip}; for example, "u1" already present from A and a new "u1"
		    // from B becomes "u1{B}". The same first IP is treated as the same endpoint and
		    // rejected.
		    if (currentCallers.containsKey(userID)){
		    	if (((Caller) currentCallers.get(userID)).getChannel() == null){ // local caller								
					userID += "_myself"; //$NON-NLS-1$
				}
				else {
					String[] ips = ((Caller) currentCallers.get(userID)).getChannel().getFilterIP();			
					if (ips[0].equals(userIP[0])) {
						throw new PhoneGridException(PhoneGridException.ALREADY_JOINED);
					}
					else {
						userID += "{" + userIP[0] + "}";					
					}				
				}			
		    }
		    // Checked after renaming, so a duplicate still uses a slot. If MAX_CALLERS were 4, a
		    // join arriving with 4 callers present would throw.
		    if(currentCallers.size() >= MAX_CALLERS){	
		    	throw new PhoneGridException(PhoneGridException.TOO_MANY_CALLERS);
		    }	    	
		    c = new Caller(userID, sipCaller);		
		    c.setDtmfPayload(dtmfPayload);
		    // Conference mode starts when the third caller arrives. The two existing remote
		    // channels join the mix here, skipping the host's conference channel. The new channel
		    // joins further down because conferenceMode is then true.
		    if(currentCallers.size() == 2 && !conferenceMode){
		    	conferenceMode = true;
		    	if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.MixerController_11);			    	

		    	Enumeration e = currentCallers.elements();
		    	while(e.hasMoreElements()){
		    		Caller cc = (Caller) e.nextElement();
		    		if (cc.getChannel() != null && !cc.isHostingMixer()) {
		    			cc.getChannel().addToConference();	    				
		    		}
		    	}
		    }
		    // The caller goes into the table before its channel is set, so unsynchronized readers
		    // can briefly see getChannel() return null.
		    currentCallers.put(userID, c);
		    if(isLocal) {				
		    	// The local caller gets no new channel. It becomes the host, and every remote
		    	// channel already present gets its microphone unmuted and playout started.
		    	c.setHostingMixer(true);
		    	hostCaller = c;
		        if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE,
					NLS.bind(LogMessages.MixerController_12,
					new Object[]{confID, userID, userIP[0], new Integer(userPort)}));

		         // start sending on all channels as the ordering
		         // of creation of the mixer and the adding of the user
		         // to the mixer is unknown
		    	Enumeration e = currentCallers.elements();
		    	while (e.hasMoreElements()) {
		    		Caller caller = (Caller) e.nextElement();
		    		if (caller.getChannel() != null) {
		    			caller.getChannel().muteMicrophone(false);
		    			caller.getChannel().startPlayout();
		    		}
		    	}
		    	// Bound after the loop, so that loop never touches the host's own conference
		    	// channel.
		    	c.setChannel(ConfClient.getChannel(confID));
			} 
		    else {
		    	if (logger.isLoggable(Level.FINE)) {
		    		 String msg = NLS.bind(LogMessages.MixerController_16,
		    				new Object[]{new Boolean(callerJoined), confID, userID, displayName}); 
		    		 msg += userIP[0] + ":" + userPort; //$NON-NLS-1$
		    		logger.log(Level.FINE, msg);
		    	}
		    	// Every remote caller gets a new channel on the transport for the mixer's shared
		    	// data port.
		    	GIPSChannel channel = GIPSChannel
	                	.createChannel(false, codec, false, GIPSTransport.getInstance(mixerDataPort));
	    		// Voice activity detection is turned on only for ISAC, and its callbacks go to
	    		// this controller.
	    		if (codec == GIPSCodec.ISAC) channel.enableSendRcvVad(true, this);
		    	else channel.enableSendRcvVad(false,this);
		    	// SIP channels get no key. Other channels use the conference key with the caller's
		    	// encryption style flags.
		    	if (!sipCaller) channel.setEncryptionKey(encryptionKey, oldStyleEncryption, useFipsEncryption);
		    	c.setChannel(channel);
		    	if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.MixerController_22 + mixerDataPort);
		    	// Receiving is set up and started before sending. Playout waits while the host is
		    	// paused, and the channel joins the mix only in conference mode.
		    	channel.setReceivingSocket(userIP, userPort, receivingReflectorPathId);
		    	channel.startListening();
		    	if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE,
		    			NLS.bind(LogMessages.MixerController_23, userIP[0], new Integer(userPort)));
		    	channel.setSendingSocket(userIP[0], userPort,
		    			sendingReflectorPathId);
		    	channel.startSend();
		    	if (!localPause) {
		    		channel.startPlayout();
		    	}
		    	if(conferenceMode){
		    		channel.addToConference();
		    	}
		    	
		    	try {
		    		// A failure playing the join tone is only logged and does not undo the join.
		    		channel.playSoundJoinCall();
				}
		    	catch (Throwable t) {
		    		if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, t.getMessage(), t);
				}
		    	
		    }
	    }

	    // A SIP caller that has already answered is marked picked up. Listeners are told about
	    // non-SIP joins and joined SIP callers; a SIP caller still ringing is announced later by
	    // the Answer event in processCallEvent. The reported ID is the possibly suffixed key, and
	    // -1 means there is no channel.
	    if (sipCaller && callerJoined) {  	
	    	c.setPickedUp();
	    }
	    if (!sipCaller || callerJoined) {  
	    	notifyListenersCallerJoined(c.getUserID(), displayName, c.getChannel() != null ? c.getChannel().getId() : -1);
	    }	
	}	
	
	public boolean isHostingMixer(String userID)
	{
		boolean returnValue = false;
		// Expects userID to be a current key, because the lookup result is used without a null
		// check.
		Caller c = (Caller) currentCallers.get(userID);
		if(c.isHostingMixer())
		{
			returnValue=true;
		}
		return returnValue;
	}
	public void addVideoCodecDetails(String userID, String codec, int port, int width, int height, int sendingReflectorVideoRTPId,
			int sendingReflectorVideoRTCPId)
	{
		  // Stores a caller's remote video parameters for startVideo to pass to StartRemoteVideo.
		  // Unknown IDs are ignored.
		  Caller c = (Caller) currentCallers.get(userID);
		  if (c != null) {
		    c.setVideoCodec(codec);
		    c.setVideoPort(port);
		    c.setVideoCodecWidth(width);
		    c.setVideoCodecHeight(height);
		    c.setSendingReflectorVideoRTPId(sendingReflectorVideoRTPId);    
		    c.setSendingReflectorVideoRTCPId(sendingReflectorVideoRTCPId);	    
		  }
		  
		
	}

	public void sendCodecChanged(String userID, Canvas remoteCanvas, String codec,
			int width, int height, int framerate) {
		logFine("send codec changed "+codec+" "+ width+" "+ height+" "+framerate);
		// Schedules a RemoteVideoScreen job for the caller's video channel and the canvas, with
		// the new codec, size and frame rate. The caller must be present.
		Caller c = (Caller) currentCallers.get(userID);
		new RemoteVideoScreen(remoteCanvas, c.getVideoChannel(), codec, width, height, framerate).schedule();
	}

	/**
	 * 
	 * @param userID
	 * @param sendCodec
	 * @param localVideoPort
	 * @param remoteCanvas
	 * @param recevingReflectorVideoRTPId
	 * @param recevingReflectorVideoRTCPId
	 * @param client
	 * @param codecChangeListener
	 * @throws PhoneGridException 
	 */
	public void startVideo(String userID, GIPSVideoCodec sendCodec,
			int localVideoPort, Canvas remoteCanvas,
			int recevingReflectorVideoRTPId, int recevingReflectorVideoRTCPId, 
			ConfClient client, GIPSVideoCodecChangeListener codecChangeListener) throws PhoneGridException 
	{
		// An unknown ID does nothing and leaves the participant count unchanged.
		if(currentCallers.containsKey(userID))
		{
			
			if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.MixerController_25 + userID );
			Caller c = (Caller) currentCallers.get(userID);
			if(logger.isLoggable(Level.INFO)) 
				logger.log(Level.INFO, NLS.bind(LogMessages.MixerController_26,
					new Object[]{userID, sendCodec.getRtpPayloadMime(),
					new Integer(localVideoPort) , new Integer(sendCodec.getWidth()),new Integer(sendCodec.getHeight()),
					c.getVideoCodec(), new Integer(c.getVideoPort()), 
					new Integer(c.getVideoCodecWidth()), new Integer(c.getVideoCodecHeight())}));
			// When the host asks, the loop takes the first other key in Hashtable order. Video
			// starts for it only if a canvas is given, its video is not yet started and
			// addVideoCodecDetails has recorded a codec. The break ends the loop after that first
			// candidate even if nothing was started.
			if(c.isHostingMixer())
			{
				// start video only for the first other caller
				Enumeration userIds = currentCallers.keys();
				while(userIds.hasMoreElements())
				{
					String userId = (String)userIds.nextElement(); 
					if((userID.compareTo(userId)==0))
						continue;
					
					logFine("user id = "+userId );
					c = (Caller) currentCallers.get(userId);
					// The remote video IP is the address this caller's audio channel sends to.
					String ip = c.getChannel().getSendingSocket().getAddress().getHostAddress();
					if(remoteCanvas != null && 
							!c.isVideoStarted() && c.getVideoCodec() != null)
						new StartRemoteVideo(c, client, c.getChannel(), ip, remoteCanvas, sendCodec,
								localVideoPort, 
									c.getVideoCodec(), c.getVideoPort(), c.getVideoCodecWidth(),
									c.getVideoCodecHeight(), getEncryptionKey(), 
									c.getSendingReflectorVideoRTPId(), c.getSendingReflectorVideoRTCPId(),
									recevingReflectorVideoRTPId, recevingReflectorVideoRTCPId, client
									.getSupportedVideoCodecsSorted(), client.isMonitoringEnabled(), client
									.getMonitoringFrequencyinMillis(), codecChangeListener).schedule();
					break;
				}
			}
			else
			{
				// A remote requester starts video for itself, without the codec check the host
				// branch makes.
				String ip = c.getChannel().getSendingSocket().getAddress().getHostAddress();
				if(!c.isVideoStarted() && remoteCanvas != null) 
					new StartRemoteVideo(c, client, c.getChannel(), ip, 
							remoteCanvas, sendCodec,
							localVideoPort, 
								c.getVideoCodec(), c.getVideoPort(), c.getVideoCodecWidth(),
								c.getVideoCodecHeight(), getEncryptionKey(), 
								c.getSendingReflectorVideoRTPId(), c.getSendingReflectorVideoRTCPId(),
								recevingReflectorVideoRTPId, recevingReflectorVideoRTCPId, client
								.getSupportedVideoCodecsSorted(), client.isMonitoringEnabled(), client
								.getMonitoringFrequencyinMillis(), codecChangeListener).schedule();
			}
			// Post-increment, so only the call that raises the count from 0 to 1 fires the event.
			// For example, two calls give a count of 2 and one notification.
			if (videoParticipants++ == 0) notifyListenersVideoEnabled(true);
		}
	}
	
	public Caller getHostCaller() {
		return hostCaller;
	}
	
	public void stopVideo(String userID) throws PhoneGridException
	{
		if(currentCallers.containsKey(userID))
		{
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE,
					"Stopping video for"+userID);
			Caller c = (Caller) currentCallers.get(userID);
			GIPSVideoChannel channel = c.getVideoChannel();
			if(channel != null){
				new StopVideoJob(channel);
			}
			
			// Clears the conference client's remote canvas for this conference.
			ConfClient confClient = ConfClient.getConfClient(getConfID());
			confClient.setRemoteCanvas(null);
			
			// Every caller is marked as not started. Every caller except the host also loses its
			// recorded codec, so the host branch of startVideo skips it until addVideoCodecDetails
			// runs again. The case-insensitive host comparison needs a host caller to exist.
			Enumeration currentCallerUserIds = currentCallers.keys();
			
			while(currentCallerUserIds.hasMoreElements())
			{
				String userId = (String)currentCallerUserIds.nextElement(); 
				 ((Caller) currentCallers.get(userId)).setVideoStarted(false);
				if (userId.compareToIgnoreCase(getHostCaller().getUserID()) == 0)continue;
				((Caller) currentCallers.get(userId)).setVideoCodec(null);				
			}
			 // Pre-decrement. With a count of 2, one stop leaves 1, which already resets the count
			 // to 0 and fires videoEnabled(false). From 0 the result is -1, which also resets to
			 // 0.
			 if (--videoParticipants <= 1) 
			 {
				 videoParticipants = 0;
				 notifyListenersVideoEnabled(false);
			 }
			 
			
		}
	}
	
	/**
	 * 
	 * @return array filled with the current callers.
	 */
	public Caller[] getCurrentCallers() {
		// Returns a snapshot array, so later table changes do not show up in it.
		return (Caller[]) currentCallers.values().toArray(new Caller[currentCallers.size()]);	
	}

	public boolean isCurrentSIPCaller(String sipUID) {
		// True only when the dialog is mapped and its user ID still has a caller entry.
		if (!sipUIDtoUserID.containsKey(sipUID)) {
			return false;
		}
		return currentCallers.containsKey(sipUIDtoUserID.get(sipUID)); 
	}

	/**
	 * Return the users recording
	 */
	public String[] getUsersRecording()
	{
		Vector vec = new Vector();
		// Scans a clone so concurrent joins or leaves do not disturb the loop.
		Hashtable callers = (Hashtable) currentCallers.clone();
		Enumeration e = callers.elements();
		while (e.hasMoreElements()) {
			Caller caller = (Caller) e.nextElement();
			if(caller.isRecordingCall()) {
				vec.add(caller.getUserID());
			}
		}
		return (String[]) vec.toArray(new String[vec.size()]);
	}
	
	public String[] getModerators() {
		return (String[]) moderators.toArray(new String[moderators.size()]);
	}
	
	public boolean removeCurrentCaller(String userID, boolean notifyCallerLeft) {
		// Always asks for hangup, so an answered SIP call is hung up, a ringing one is cancelled,
		// and the callerLeft notification is forced.
		return removeCurrentCaller(userID, true, notifyCallerLeft);
	}
	
	public void kickCurrentCaller(String userID) {
		// Unlike removeCurrentCaller, this sends a forced callerLeft even when no caller was
		// removed.
		removeCaller(userID, true);
		notifyListenersCallerLeft(userID, true);
	}
	
	public boolean removeCurrentCaller(String userID, boolean hangupSIPCall, boolean notifyCallerLeft) {
		boolean res = false;
		if (removeCaller(userID, hangupSIPCall)) {
			// Listeners are told only when something was actually removed. A hangup forces the
			// notification flag on.
			notifyListenersCallerLeft(userID, hangupSIPCall || notifyCallerLeft);
			res = true;
		}
		return res;
	}

	/**
	 * removes a caller of a conference, private or public
	 * @param userID
	 */
	private boolean removeCaller(String userID, boolean hangupSIPCall){
		// A reason of -1 means no reason code, so an unanswered SIP call removed this way sends no
		// invite response unless it is hung up.
		return removeCaller(userID, hangupSIPCall, -1);
	}

	private boolean removeCaller(String userID, boolean hangupSIPCall, int reason){
		// Evaluated before the removal. If the leaving user was the last moderator, the whole
		// conference is destroyed at the end of this method. removeModerator also notifies
		// listeners of the moderator's removal.
		boolean destroyCall = removeModerator(userID) && moderators.size() <= 0;

		boolean res = false;
		Caller c = (Caller) currentCallers.remove(userID);


		if(c != null) {
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE,
					NLS.bind(LogMessages.MixerController_38,
					userID, new Integer(currentCallers.size())));


			// Listeners hear that this caller's recording has stopped.
			if (c.isRecordingCall()) {
				notifyListenersRecordingCall(userID, false);
			}

			// A caller that is not the host owns its own GIPS channel and it is destroyed here.
			// The ConfClient channel for this conference is torn down as well once at most one
			// caller remains.
			if (!c.isHostingMixer()) {
				c.getChannel().stopSend(false);
				c.getChannel().stopListening();
				c.getChannel().stopPlayout();
				c.getChannel().destroy();

				GIPSChannel confClientChannel = ConfClient.getChannel(confID); 
				if (confClientChannel != null && currentCallers.size() <= 1) { 
					confClientChannel.stopSend(false);
					confClientChannel.stopListening();
					confClientChannel.stopPlayout();
					confClientChannel.destroy();	
				}

				if(logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, LogMessages.MixerController_42);
				GIPSVideoChannel videoChannel = c.getVideoChannel();
				new StopVideoJob(videoChannel);
				
				// The leave tone plays only when more than one caller remains. It uses a separate
				// temporary channel in a background job that keeps playout on for three seconds
				// and then destroys the channel.
				if (currentCallers.size() > 1) {					
					
					new Job("PlayLeaveTone"){
						protected IStatus run(IProgressMonitor arg0) {
							try {
								GIPSChannel c = GIPSChannel.createChannel(true);								
								c.startPlayout();
								c.playSoundLeaveCall();
								Thread.sleep(3000); 
								c.stopPlayout();
								c.destroy();
							}
							catch (Throwable t) {
								if (logger.isLoggable(Level.SEVERE)) 
									logger.log(Level.SEVERE, t.getMessage(), t);
							}
							return Status.OK_STATUS;
						}						
					}.schedule();
				}

				// The audit report is queued before the SIP map entries are dropped.
				sendCallReport(c);

				// For SIP callers, the dialog ID is looked up before the maps change. An answered
				// call is hung up if asked. A ringing call is cancelled with invite response 4 if
				// asked, or otherwise gets the given reason code unless it is -1. In every case
				// the dialog's three map entries are removed.
				if (c.isSipCall()) {
					String sipUID = getSipUIDFromUserID(userID);
					if (c.hasPickedUp()) { // active SIP call
						if (hangupSIPCall) hangupSIPCall(userID);
						sipUIDtoUserID.remove(sipUID);
						sipAdresses.remove(sipUID);
						sipDisplaynames.remove(sipUID);
					}
					else { 
						if (hangupSIPCall) {
							cancelSIPInvite(userID);
							notifyListenersInviteResponse(userID, 4); // cancel invite
						} else if (reason != -1) {
							notifyListenersInviteResponse(userID, reason); // cancel invite, send reason
						}
						
						sipUIDtoUserID.remove(sipUID);
						sipAdresses.remove(sipUID);
						sipDisplaynames.remove(sipUID);
					}
				}

				res = true;
			} else {
				// even if hosting mixer, stop all listening and sending
				if (c.isHostingMixer()) {
					// Removing the host tears down only the shared conference channel, and it
					// still counts as a removal.
					GIPSChannel confClientChannel = ConfClient.getChannel(confID); 
					if (confClientChannel != null) { 
						confClientChannel.stopSend(false);
						confClientChannel.stopListening();
						confClientChannel.stopPlayout();
						confClientChannel.destroy();	
					}
					if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.MixerController_43);					
					res = true;
				}
				else {
					if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE,
							NLS.bind(LogMessages.MixerController_44, userID, new Integer(currentCallers.size())));
					res = false;
				}
			}
		}		
		else if (sipUIDtoUserID.contains(userID)) {
			if (hangupSIPCall) {
				cancelSIPInvite(userID);
				notifyListenersInviteResponse(userID, 4); // cancel invite
			}
			res = false;
		}
		else {
			res = false;
		}
		// Runs after all cleanup. destroy calls back into removeCaller for the remaining callers
		// and returns at once if it is already under way.
		if (destroyCall) {
			destroy(Messages.call_terminated);
		}
		return res;
	}

	private void sendCallReport(final Caller c) {
		// sending audit events
		if (AuditFactory.isAvailable() && 
				 (!c.isSipCall() || (c.isSipCall() && c.hasPickedUp()))) {
			new Job("Audit CallFeedback") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor arg0) {
   					int callQuality = -1; // not measured
					
					// get host times 
					int calleTalkTime = c.getChannel().getTalkTime();
					
					// The host defaults to the community user's lowercased ID and becomes the host
					// caller's ID once one has joined. Host talk time stays -1 when there is no
					// host channel.
					String hostId = CommunityUtil.getDefaultCommunity().getUserId().toLowerCase();
					if (hostCaller != null) hostId = hostCaller.getUserID();
					 
					int hostTalkTime = -1;  
					if (hostCaller != null && hostCaller.getChannel() != null) {
						hostTalkTime = hostCaller.getChannel().getTalkTime();
					}
					
					// convert userID to sip:address if known
					String userId = c.getUserID().toLowerCase();
					if (globalUIDToSipAddress.containsKey(userId)) {
						userId = (String) globalUIDToSipAddress.get(userId);
					}
					
					
					// The end time is taken when the job runs, not when the caller left.
					AuditFactory.getInstance()
						.sendCallReport(confID, hostId, userId, mixerIP, 
								c.getChannel().getSendingSocket().getAddress().getHostAddress(),    
								c.getChannel().getCodec().getConstant(), c.getChannel().getBytesSent(), 
								c.getChannel().getBytesReceived(), c.getPickUpTimeMs(), 
								System.currentTimeMillis(), callQuality, c.getChannel().getPacketsSent(), c.getChannel().getPacketsReceived(), hostTalkTime, calleTalkTime);    
					return Status.OK_STATUS;
				}
        
			}.schedule();
		}
	}

	private String getSipUIDFromUserID(String userID) {
		// Hashtable.contains tests values. The keys are then scanned, and the first dialog in
		// enumeration order whose user ID matches wins. If no dialog matches, a warning is logged.
		if (sipUIDtoUserID.contains(userID)){
			Enumeration e = sipUIDtoUserID.keys();
			while (e.hasMoreElements()) {
				String uid = (String) e.nextElement();
				if (sipUIDtoUserID.get(uid).equals(userID)) return uid;
			}
		}
		if (logger.isLoggable(Level.WARNING)) logger.warning(LogMessages.MixerController_48 + userID);
		return "";  // Blank string if not found //$NON-NLS-1$
	}

	private void hangupSIPCall(String userID) {
		// Sends a hangup action for the user's dialog, only when SIP is available. The user must
		// still be mapped, which holds because removeCaller calls this before clearing the maps.
		if(SIPFactory.isSIPAvailable()){
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, NLS.bind(LogMessages.MixerController_50, userID, getSipUIDFromUserID(userID)));
			CallAction_Hangup action_Hangup = new CallAction_Hangup();
			action_Hangup.setOwnerUiDialogId(getSipUIDFromUserID(userID));
			SIPFactory.getInstance().processCallAction(action_Hangup);
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.MixerController_52 + getSipUIDFromUserID(userID));
		}        
		
	}

	private void cancelSIPInvite(String userID) {
		// Uses the same dialog lookup as hangupSIPCall but sends a cancel action, for dialogs that
		// have not been answered.
		if(SIPFactory.isSIPAvailable()){
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, NLS.bind(LogMessages.MixerController_53, userID, getSipUIDFromUserID(userID)));
			CallAction_Cancel event_Cancel = new CallAction_Cancel();
			event_Cancel.setOwnerUiDialogId(getSipUIDFromUserID(userID));
			SIPFactory.getInstance().processCallAction(event_Cancel);
		}
	}

	public void removeCurrentSIPCaller(String sipUID) {
		// Removes by dialog ID without sending a SIP hangup but with a forced callerLeft. Unmapped
		// dialogs are ignored.
		if(sipUIDtoUserID.get(sipUID) != null) {
			removeCurrentCaller((String) sipUIDtoUserID.get(sipUID), false, true);
		}
	}
	
	private void notifyListenersConferenceTerminated(final String msg) {
		// Each notifier schedules its own job that walks a snapshot of the listener list. An
		// exception from one listener is swallowed so the rest still get the event. Because every
		// event is a separate job, listeners may see it after the controller state has moved on.
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).conferenceTerminated(msg);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}
	
	private void notifyListenersSIPEventStatus(final String sipUID, final int eventCode) {
		// Runs on the calling thread rather than in a job, so listeners see the SIP status before
		// processCallEvent returns.
		Object[] ml = listeners.getListeners();
		for (int i = 0; i < ml.length; i++) {
			try {
				((MixerListener) ml[i]).sipEvent(sipUID, eventCode);
			} catch (Throwable e) {}
		}
	}

	private void notifyListenersModeratorAdded(final String userID) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).moderatorAdded(userID);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}
	
	private void notifyListenersModeratorRemoved(final String userID) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).moderatorRemoved(userID);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}

	private void notifyListenersCallerMuted(final String userID, final boolean selfMute) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).userMuted(userID, selfMute);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}
	
	private void notifyListenersVideoMuted(final String userID) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).userVideoMuted(userID);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}	
	private void notifyListenersVideoUnMuted(final String userID) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).userVideoUnMuted(userID);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}	
	private void notifyListenersCallerUnMuted(final String userID, final boolean selfUnmute) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).userUnMuted(userID, selfUnmute);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}
	
	private void notifyListenersCallerDenied(final String userID) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).callerDenied(userID);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}
	
	/**
	 * Listener failures here are logged at SEVERE instead of being silently dropped.
	 */
	private void notifyListenersCallerLeft(final String userID, final boolean forceNotification) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] mls = listeners.getListeners();
				boolean forceNotificationAll = false;
				for (int i = 0; i < mls.length; i++) {
					try {
						forceNotificationAll |= ((MixerListener) mls[i]).callerLeft(userID, forceNotification);
					} catch (Throwable t) { 
						if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, t.getMessage(), t);
					}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}
	
	private void notifyListenersVideoEnabled(final boolean started) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).videoEnabled(started);
					} catch (Throwable t) { 
						if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, t.getMessage(), t);
					}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}
	
	private void notifyListenersCallerJoined(final String userID, final String displayName, final int channel) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).callerJoined(userID, displayName, channel);
					} catch (Throwable t) { 
						if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, t.getMessage(), t);
					}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}
    
    private void notifyListenersCallPaused(final String userID) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).callPaused(userID);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
    }
    
    private void notifyListenersCallResumed(final String userID) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).callResumed(userID);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
    }

	private void notifyListenersRecordingCall(final String userID, final boolean rec) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).recordingCall(userID, rec);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
    }

    private void notifyListenersTopicChanged(final String topic) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
		    	Object[] ml = listeners.getListeners();
		    	for (int i = 0; i < ml.length; i++) {
		    		try {
		    			((MixerListener) ml[i]).conferenceTopicChanged(topic);
		    		} catch (Throwable e) {}
		    	}
				return Status.OK_STATUS;
			}			
		}.schedule();
    }

    /**
     * Public so that invite outcomes can be reported from elsewhere. removeCaller sends 4 for a
     * cancelled invite and otherwise passes on its reason code.
     */
    public void notifyListenersInviteResponse(final String userID, final int response) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).inviteResponse(userID, response);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
    }

	private void notifyListenersPrivateModeChanged(final boolean privateMode) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).privateModeChanged(privateMode);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}

	public void notifyListenersVideoStatus(final boolean enabled) {
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					try {
						((MixerListener) ml[i]).videoStatus(enabled);
					} catch (Throwable e) {}
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}

	public void removeListener(MixerListener m) {
		listeners.remove(m);
	}
	 
    public void addListener(MixerListener m) {
        listeners.add(m);
    }
	 
	public void addVoiceActivityListener(VoiceActivityListener val) {
        voiceActivityListeners.add(val);
	}
	 
	public void addAllowedCaller(String userID){
		// Allowing a user also clears that user from the denied list, and no duplicate is added.
		if (!authorizedCallers.contains(userID)) {
			authorizedCallers.add(userID);			
		}
		deniedCallers.remove(userID);		
	}
	
	public void denyCaller (String userID){
		// Denying revokes the permission, records the denial and removes any current entry, which
		// hangs up SIP calls. It always notifies callerDenied, even for a user who was not
		// connected.
		authorizedCallers.remove(userID);
		if (!deniedCallers.contains(userID)) deniedCallers.add(userID);
		removeCurrentCaller(userID, false);
		notifyListenersCallerDenied(userID);
	}
	
	public String[] getAllowedCallers() {
		return (String[]) authorizedCallers.toArray(new String[authorizedCallers.size()]);
	}
	
	public boolean isModerator(String userID) {
		return moderators.contains(userID);
	}

	public void addModerator(String userID) {
		// The listener event fires only for a new moderator. Every moderator is also added as an
		// allowed caller, so moderators pass the private-mode check.
		if (!moderators.contains(userID)) {
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.MixerController_55 + userID);
			moderators.add(userID);
			notifyListenersModeratorAdded(userID);
		}
		addAllowedCaller(userID);
	}	

	
	public boolean removeModerator(String userID) {
		// True only if the user was a moderator. removeCaller relies on this to detect that the
		// last moderator has left.
		if (moderators.remove(userID)) {
			notifyListenersModeratorRemoved(userID);
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isCallPrivate() {
		return privateMode;
	}
	
	public void setCallPrivate(boolean privateMode){
		// Only the flag changes. The encryption key stays as it was created, and current callers
		// stay connected.
		this.privateMode = privateMode;
		notifyListenersPrivateModeChanged(privateMode);
	}
	
	/**
	 * Destroys a Mixer.
	 *
	 */
	public synchronized void destroy(String msg) {
		// Synchronized and guarded by the flag, so a second call returns at once. Setting the flag
		// first makes checkValidity reject joins during teardown and lets the nested destroy call
		// from removeCaller return immediately.
		if (destroyed) return;
		destroyed = true;
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, NLS.bind(LogMessages.MixerController_56, conferenceTopic, confID));
 
		// Each caller is removed with hangup, so SIP calls are hung up or cancelled.
		Enumeration e = currentCallers.elements(); 
		while (e.hasMoreElements()) {
			removeCaller(((Caller) e.nextElement()).getUserID(), true);
		}

		// cancel pending SIP invites
		Enumeration e1 = sipUIDtoUserID.elements();
		while (e1.hasMoreElements()) {
			cancelSIPInvite((String) e1.nextElement());
		}
		
		if (SIPFactory.isSIPAvailable()) {
			SIPFactory.getInstance().detachCallEventHandler(this);
		}
		
		notifyListenersConferenceTerminated(msg);
		
		MixerManager.removeMixer(confID);
		
		destroyed = true;
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE,
				NLS.bind(LogMessages.MixerController_58, conferenceTopic, confID));
	}
	
	/**
	 * SIP address and display name for each dialog. They are keyed by dialog ID like
	 * sipUIDtoUserID and cleared together with it in removeCaller.
	 */
	private final Hashtable sipAdresses = new Hashtable();
	private final Hashtable sipDisplaynames = new Hashtable();

	public String getMixerIP() {
		return mixerIP;
	}

	public int getMixerDataPort() {
		return mixerDataPort;
	}

	public String getConfID() {
		return confID;
	}

	public void setOwner(String owner) {
		this.owner = owner;		
	}

	public String getConferenceTopic() {
		return conferenceTopic;
	}
	
	public void setConferenceTopic(String conferenceTopic) {
		this.conferenceTopic = conferenceTopic;
		notifyListenersTopicChanged(conferenceTopic);
	}

	public byte[] getEncryptionKey() {
		// The stored array itself is returned, not a copy.
		return encryptionKey;
	}
	
	public void muteUser(String userID, boolean selfMute) {
		// The lowercased ID is recorded even for unknown users, so a later host resume leaves
		// their playout off.
		mutedUsers.add(userID.toLowerCase());
		if(currentCallers.containsKey(userID))	{		
			if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.MixerController_60 + userID);
			Caller c = (Caller) currentCallers.get(userID);
			// Self-mute sticks: a later moderator mute does not clear it, and unmuteUser then
			// refuses an unmute that is not a self-unmute.
			if(!c.isSelfMuted()){
				c.setSelfMuted(selfMute);
			}
			// Muting the host mutes the microphone on every channel, so no channel sends the
			// host's voice. Muting a remote caller stops receiving and playing that caller's
			// audio.
			if(c.isHostingMixer()){
				hostingUserMuted = true;
		    	Hashtable callers = (Hashtable) currentCallers.clone();
		    	Enumeration e = callers.elements();
		    	while (e.hasMoreElements()) {
		    		Caller caller = (Caller) e.nextElement();
		    		if (caller.getChannel() != null) {
		    			caller.getChannel().muteMicrophone(true);
		    		}
		    	}			
			}else{
				c.getChannel().stopListening();
				c.getChannel().stopPlayout();	
			}
			notifyListenersCallerMuted(userID, selfMute);
		}
		
	}
	
	public void muteVideo(String userID, boolean selfMute)
	{
		// Only a remote caller's video rendering is stopped, and the host is skipped. Listeners
		// are told in every case, even for unknown IDs, and render errors go to Client.videoError
		// and the log.
		if(currentCallers.containsKey(userID))	{		
			if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.MixerController_60 + userID);
			Caller c = (Caller) currentCallers.get(userID);
			if(!c.isHostingMixer())
			{
					    if(c.getVideoChannel() != null){
					    	try {
								c.getVideoChannel().stopRender();
							} catch (GIPSVideoException e1) {
								Client.getInstance().videoError(e1);
								if(logger.isLoggable(Level.WARNING))
									logger.log(Level.WARNING, e1.getMessage(), e1);						
							}
					    }
			}
		}
		notifyListenersVideoMuted(userID);
	}
	
	public void unmuteVideo(String userID, boolean selfUnmute) throws PhoneGridException
	{
		// Restarts rendering only for a remote caller that has a video channel. Listeners are told
		// even for unknown IDs.
		if(currentCallers.containsKey(userID))	{		
			Caller c = (Caller) currentCallers.get(userID);
			if(!c.isHostingMixer())
			{
				if(c.getVideoChannel() != null)
					c.getVideoChannel().startRender();
			}
		}
		notifyListenersVideoUnMuted(userID);
	}
	
	public void unmuteUser(String userID, boolean selfUnmute) throws PhoneGridException {
		boolean sendNotify = true;
		mutedUsers.remove(userID.toLowerCase());
		if(currentCallers.containsKey(userID))	{
			Caller c = (Caller) currentCallers.get(userID);
			if(c.isHostingMixer()){
				hostingUserMuted = false;
				if (!localPause) {
					// Unmute invidual microphone only if we are not paused 
					Hashtable callers = (Hashtable) currentCallers.clone();
					Enumeration e = callers.elements();
					while (e.hasMoreElements()) {
						Caller caller = (Caller) e.nextElement();
						if (caller.getChannel() != null) {
							caller.getChannel().muteMicrophone(false);
						}
					}		
				}
		   } else {
		   	   // A moderator unmute of a self-muted caller does nothing and sends no event. The
		   	   // self-muted flag is not cleared here.
		   	   if (!selfUnmute && c.isSelfMuted()) {			   		
		   			sendNotify = false;
		   	   }
		   	   else {			   					   	   	
		   		   c.getChannel().startListening();
		   		   c.getChannel().startPlayout();
		   	   }
		   }
		   if (sendNotify) {
			   notifyListenersCallerUnMuted(userID, selfUnmute);		   	   
		   }
		}
	}

	private void pauseCallForLocalHost() {
		// A host pause mutes the microphone and stops playout on every channel, the conference
		// channel included. The flag then keeps new joins and resumes from restarting playout.
		localPause = true;
    	Hashtable callers = (Hashtable) currentCallers.clone();
    	Enumeration e = callers.elements();
    	while (e.hasMoreElements()) { 
    		Caller caller = (Caller) e.nextElement();
    		if (caller.getChannel() != null) {
    			caller.getChannel().muteMicrophone(true);
            	caller.getChannel().stopPlayout();
    		}
    	}
	}

    public void pauseCall(String userID) {
		// An unknown ID returns without notifying. A remote caller with a channel has only its own
		// channel taken out of the mix; the host, or a caller without a channel, triggers the
		// local pause that affects everyone.
		Caller c = (Caller) currentCallers.get(userID);
		if (c == null) return;
		if (!c.isHostingMixer() && c.getChannel() != null) {
			if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.MixerController_61 + userID);
			c.getChannel().stopPlayout();
			c.getChannel().stopListening();
			c.getChannel().stopSend(false);
			c.getChannel().removeFromConference();
			logFine("Pausing for user - at the mixer"+userID);
			logFine("video Channel = "+c.getVideoChannel());
		}
		else {
			pauseCallForLocalHost();
		}	
    	notifyListenersCallPaused(userID);			
    }

    public float getChannelOutputVolume(String userID) {
    	float returnValue = 0.0f;
		Caller c = (Caller) currentCallers.get(userID);
		// Returns 0 for an unknown caller, the host, or a caller without a channel.
		if ((c == null) || c.isHostingMixer() || (c.getChannel() == null)) return returnValue;
	    return c.getChannel().getChannelOutputVolumeScale();
    }
    
    public void setChannelOutputVolume(String userID, float level) {
		Caller c = (Caller) currentCallers.get(userID);
		// Ignored for unknown callers, the host and callers without a channel, matching the
		// getter.
		if ((c == null) || c.isHostingMixer() || (c.getChannel() == null)) return;
	    c.getChannel().setChannelOutputVolumeScale(level); 
	}
    
    public void resumeCall(String userID) throws PhoneGridException {
		Caller c = (Caller) currentCallers.get(userID);
		if (c == null) return;
		// Mirror of pauseCall. A remote channel restarts receiving and sending, plays out only if
		// the host is not paused, and is added back to the mix.
		if (!c.isHostingMixer() && c.getChannel() != null) {
			c.getChannel().startListening();
			c.getChannel().startSend();
			if (!localPause) c.getChannel().startPlayout();
			c.getChannel().addToConference(); 
		}
		else {
			resumeCallForLocalHost();
		}
		notifyListenersCallResumed(userID);
    }
    
    public void recordingCall(String userID, boolean rec) {
		Caller c = (Caller) currentCallers.get(userID);
		if(c == null) return;
		c.setRecordingCall(rec);
		notifyListenersRecordingCall(userID, rec);
    }

    private void resumeCallForLocalHost() throws PhoneGridException {
    	// Restores each microphone to the saved host mute state. Playout restarts only for users
    	// not in mutedUsers, matched by lowercased ID.
    	localPause = false;
    	Hashtable callers = (Hashtable) currentCallers.clone();
    	Enumeration e = callers.elements();
    	while (e.hasMoreElements()) {
    		Caller caller = (Caller) e.nextElement();
    		if (caller.getChannel() != null) {
    			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE,
    					NLS.bind(LogMessages.MixerController_62, caller.getUserID(), new Boolean(hostingUserMuted)));
    			
    			caller.getChannel().muteMicrophone(hostingUserMuted);
    			// Only restart playout for callers that are not muted
    			if (!mutedUsers.contains(caller.getUserID().toLowerCase())) {
    				caller.getChannel().startPlayout();
    			}
    		}
    	}
    }

    public void setSendingCodec(String userID, GIPSCodec codec) {
		Caller c = (Caller) currentCallers.get(userID);
		if(c != null) {
			if(c.getChannel() != null) {
				c.getChannel().setSendCodec(codec);
			}
		}
    }
    
	public boolean isConferenceMode() {
		return conferenceMode;
	}

	public void processCallEvent(CallEvent event) {
		int eventType = event.getEventType();
		// Events are matched by dialog ID, and dialogs never mapped by this controller are
		// skipped.
		if (!sipUIDtoUserID.containsKey(event.getOwnerUiDialogId())) {
			return; //we ignore messages we don't manage
		}
		String callerID = (String) sipUIDtoUserID.get(event.getOwnerUiDialogId());	
		String displayName = (String) sipDisplaynames.get(event.getOwnerUiDialogId());
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, NLS.bind(LogMessages.MixerController_64, event, callerID));
		// Dial and Answer both announce callerAdded. Only Answer also marks the caller picked up
		// and announces the join, and only the first time.
		if(eventType == CallEvent.CallEvent_Dial){
			notifyListenersCallerAdded(callerID, displayName);
		}
		
		else if(eventType == CallEvent.CallEvent_Status){
			int code = ((CallEvent_Status) event).getStatusCode();
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, NLS.bind(LogMessages.MixerController_67,
					new Integer(code), ((CallEvent_Status) event).getStatusString()));	
			// Codes 100, 180 and 183, plus the busy and not-accepted codes, leave the caller in
			// place. 408 removes the caller with reason 3, 403 and 404 with reason 5, and 415 with
			// no reason. A reason reaches listeners as an invite response only while the call is
			// unanswered, and these direct removals send no callerLeft. Every status code is then
			// forwarded to listeners.
			switch (code) {
				case 100 :
				case 180 :
					// 100 trying and 180 ringing
				case 183 :
					// 183 additional status update
					break;
				case 408 :
					// 408 Cannot reach caller
					removeCaller(callerID, false, 3);
					break;
				case CallEvent_Status.BUSY_HERE :
				case CallEvent_Status.NOT_ACCEPTED_HERE :
					// ignore reason
					break;
				case CallEvent_Status.FORBIDDEN :
					// 403 Remote caller refused the call
					removeCaller(callerID, false, 5);
					break;
				case 404 :
					// 404 Not found
					removeCaller(callerID, false, 5);
					break;
				case 415 :
					// Unsupported Media Type
					if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE,
							LogMessages.MixerController_69);
					removeCaller(callerID, false);
					break;
				default :
					if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING,
							LogMessages.MixerController_70 + event.toString());
			}
			notifyListenersSIPEventStatus(callerID, code);
		}
		else if(eventType == CallEvent.CallEvent_Answer) {
			//A caller dialed out to a sip caller has accepted the audio call 
			notifyListenersCallerAdded(callerID, displayName);
			Caller c = (Caller) currentCallers.get(callerID);
			if (c != null && !c.hasPickedUp()) {
				c.setPickedUp(); 
				notifyListenersCallerJoined(c.getUserID(), displayName, c.getChannel() != null ? c.getChannel().getId() : -1);
			} else if (c == null) {
				if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.MixerController_71 + callerID);
			}
		}
		
		else if(eventType == CallEvent.CallEvent_Reject){
			// Reject and Hangup remove the caller without sending a SIP hangup but force the
			// callerLeft notification.
			removeCurrentCaller(callerID, false, true);
		}
		else if(eventType == CallEvent.CallEvent_Cancel){			
			// nothing to do for this event
		}

		else if(eventType == CallEvent.CallEvent_Hangup){			
			removeCurrentCaller(callerID, false, true);
		}
		
		else if(eventType == CallEvent.CallEvent_Error){
			notifyListenersSIPEventStatus(callerID, CallEvent_Status.SERVER_INTERNAL_ERROR); // exit with code 500 (SERVER INTERNAL ERROR)
			removeCurrentCaller(callerID, false, true);
		}
		
		else{
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.MixerController_72);
		}		
	}
	
	private void notifyListenersCallerAdded(final String userID, final String displayName) {
		// Called for the SIP Dial and Answer events.
		new Job(MIXER_NOTIFY) { 
			protected IStatus run(IProgressMonitor arg0) {
				Object[] ml = listeners.getListeners();
				for (int i = 0; i < ml.length; i++) {
					((MixerListener) ml[i]).callerAdded(userID, displayName);
				}
				return Status.OK_STATUS;
			}			
		}.schedule();
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public void checkMaxCallerLimit() throws PhoneGridException {
		// Applies the same capacity test as addCurrentCaller without adding anyone.
		if(currentCallers.size() >= MAX_CALLERS){	
			throw new PhoneGridException(PhoneGridException.TOO_MANY_CALLERS);
		}		
	}

	public void addSIPInfo(String uid, String callID, String sipAddress, String displayName) {
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, NLS.bind(LogMessages.MixerController_73, new Object[]{uid, callID, displayName}));
		
		// remove previous sip session with callID 
		while (sipUIDtoUserID.contains(callID)) {
			Enumeration e = sipUIDtoUserID.keys();
			while (e.hasMoreElements()) {
				String luid = (String) e.nextElement();
				if (sipUIDtoUserID.get(luid).equals(callID)) {
					sipUIDtoUserID.remove(luid);
					break;
				}
			}
		}
		
		sipUIDtoUserID.put(uid, callID);
		sipAdresses.put(uid, sipAddress);
		sipDisplaynames.put(uid, displayName);		
	}

	public static void addDialogUID(String ownerUiDialogId, String fromSIPAddress) {
		// Static and shared by every controller. This class never removes entries from the map.
		globalUIDToSipAddress.put(ownerUiDialogId, fromSIPAddress);
	}

	private void logFine(String text)
	{
		// Checks the level first so the message is passed on only when FINE logging is on.
		if(logger.isLoggable(Level.FINE))
			logger.fine(text);
	}
	
}
