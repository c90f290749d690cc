/*
 * Runs one end of a text-command link, carried by a MsgSession, between a client that hosts a
 * conference and a remote peer; the same class serves as either end. As host it decodes incoming
 * requests (authentication, creating or getting a conference, joining, moderation, video, invites
 * and ringing), applies them to the MixerController found by the peer's conference ID, and answers
 * "OK ..." or "ERROR <code>". As client its public methods build the same commands, send them
 * through sendRequest and parse the replies. Mixer events reach it as a MixerListener and go to
 * the peer as one-way notifications, while incoming notifications go to activeConf, the observers
 * or the mixer. Guarded requests need the AUTHENTICATED state, reached through AUTH_ST, CHALLENGE
 * or one of the authenticate methods. Audio and video can also be moved onto ICE sessions,
 * negotiated through notifications, whose sockets replace the caller's channel sockets once the
 * matching start flag is set under its mutex.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.im.community.CommunityHostFilter;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityProviderIdFilter;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityFilter;
import com.ibm.collaboration.realtime.multimedia.ice.util.MediaSessionAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.Reflector;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.IMSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.LocalSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.Msg;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.MsgSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.MsgSessionListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.MsgSessionService;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.Caller;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerController;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.TokenService;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server.User;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Protocol;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.reflector.ReflectorServices;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Dial;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInviteInternal;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannelImpl;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodecChangeListener;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.ProductVersion;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

public class PhoneGridSession implements PhoneSession, MixerListener, MsgSessionListener, GIPSVideoCodecChangeListener
{
	private static final String SPACE = " ";
	/**
	 * Commands are split on whitespace, so each user ID, label or phone number that contains
	 * spaces is sent with SPACE_HOLDER in place of each space and restored on receipt; for example
	 * "Ann Lee" travels as "Ann_0_Lee". Free text such as topics and messages is sent as Base64
	 * instead.
	 */
	private static final String SPACE_HOLDER = "_0_";
	public static final Logger logger = Logger.getLogger(PhoneGridSession.class.getPackage().getName());
	/**
	 * Plugin preference store shared by every session. The static block below only adds defaults,
	 * so a value the user has stored still wins when startICE, processJoinConf, processStartVideo
	 * and the session-ready methods read these keys.
	 */
	private static final Preferences _pluginPrefs = PhonegridPlugin.getDefault().getPluginPreferences();
	private static final String AUDIO_MEDIA_TYPE = "audio";
	private static final String VIDEO_MEDIA_TYPE = "video";
	
	/**
	 * Component numbers passed to getDatagramSocket of an ICE session, to fetch its RTP socket and
	 * its RTCP socket when a channel is swapped onto them.
	 */
	private static final int RTP = 1;
	private static final int RTCP = 2;
	private static final String PREF_ICE_ENABLED = "ice.enabled";
	private static final String PREF_ICE_AUDIO_ENABLED = "ice.audio.enabled";
	private static final String PREF_ICE_AUDIO_SWAP = "ice.audio.swap";
	private static final String PREF_ICE_AUDIO_TIMEOUT = "ice.audio.timeout";
	private static final String PREF_ICE_VIDEO_ENABLED = "ice.video.enabled";
	private static final String PREF_ICE_VIDEO_SWAP = "ice.video.swap";
	private static final String PREF_ICE_VIDEO_TIMEOUT = "ice.video.timeout";
	/**
	 * startICE copies both of these into each media session's properties, as sessionTimeout and
	 * negotiationTimeout, in milliseconds.
	 */
	private static final String PREF_ICE_SESSION_TIMEOUT = "ice.session.timeout";
	private static final String PREF_ICE_NEGOTIATION_TIMEOUT = "ice.negotiation.timeout";

	/**
	 * Set only by openFailed; processInvite polls hasException while it waits for a ring session
	 * to open, and getException supplies the error that it then throws.
	 */
	private boolean sessionHasException = false;
	/**
	 * Shared by all sessions: maps an invited user ID to the RingLock of its pending ring, so an
	 * INVITE_CANCEL or KICK_USER arriving on any link can find and wake the job waiting for the
	 * answer. processInvite and its ringing job remove the entry when they finish; a second invite
	 * of the same ID replaces it.
	 */
	static Hashtable ringLocks = new Hashtable();
	/**
	 * Bytes whose MD5withRSA signature processChallenge checks against the peer's public key.
	 */
	private byte[] challenge;
	private PhoneGridException myException = null;
	/**
	 * Conference object for this link, set by createConferenceCall and getConferenceCall; most
	 * incoming conference notifications reach it only while it is non-null and are dropped
	 * otherwise.
	 */
	private ConferenceCallImpl activeConf = null;
	/**
	 * Guards notifyCallerLeft, so closing this link after its own user leaves runs at most once.
	 */
	private boolean sessionClosed = false;
	protected ListenerList observers = new ListenerList();
	/**
	 * Version reported by the peer; it stays "0.0.0" until authenticate or processAuthST stores
	 * one, and processJoinConf turns it into a number to decide whether the peer counts as an
	 * older client.
	 */
	private String version = "0.0.0";
	private MsgSession session;
	/**
	 * Remote ID of an outgoing session; authenticate uses it as the TokenService key. Sessions
	 * built around an incoming MsgSession leave it null.
	 */
	private String mixerID;
	/**
	 * Identity of the peer on this link and the conference it belongs to. getMixer finds the mixer
	 * by this conference ID, so mixer requests fail until a conference ID has been set;
	 * processAuthST replaces the whole object with a new User.
	 */
	private User user;
	/**
	 * Link states: a host moves from NEW_USER to AUTHENTICATED through AUTH_ST, and from
	 * WAITING_CHALLENGE to AUTHENTICATED through CHALLENGE. Every other guarded request needs
	 * AUTHENTICATED.
	 */
	private static final int NEW_USER = 0;
	private static final int WAITING_CHALLENGE = 1;
	private static final int AUTHENTICATED = 2;
	// Default invite time-out used if the ring response carries none
	private static final long DEFAULT_INVITE_TIMEOUT = 30000;
	/**
	 * Starts as NEW_USER unless the constructor finds the MsgSession already authenticated.
	 */
	private int state = NEW_USER;
	/**
	 * Incoming call invite built by processRing. While it is non-null, further RING requests get a
	 * plain "OK 7" without a new invite; STOPRING cancels it and sessionClosed rejects it if still
	 * valid.
	 */
	private CallInviteImpl callInvite;
	private CommunityInternal community;
	
	/**
	 * ICE media sessions keyed by "audio" or "video". There is at most one per type, since
	 * startICE and processIceOffer replace any earlier entry and closeMediaSession removes it.
	 */
	private Map<String, PhoneGridMediaSession> _media = new Hashtable<String, PhoneGridMediaSession>();
	/**
	 * _audioStarted tells audioSessionReady that the caller's audio channel exists.
	 * joinConferenceCall and processJoinConf set it, closeMediaSession clears it, and
	 * audioSessionReady reads and waits on it under _audioMutex.
	 */
	private final Object _audioMutex = new Object();
	private boolean _audioStarted = false;
	private GIPSChannel _audioChannel = null;
	/**
	 * Video counterpart of the audio fields: videoStatus sets _videoStarted, and videoStatus,
	 * processIceFail and closeMediaSession notify _videoMutex to release a waiting
	 * videoSessionReady.
	 */
	private final Object _videoMutex = new Object();
	private boolean _videoStarted = false;
	private GIPSVideoChannelImpl _videoChannel = null;

  static {
    // set default ICE configuration if no persisted settings...
    setPreference(PREF_ICE_ENABLED, "true");
    // Defaults in milliseconds: creating an ICE session may take 10000 and negotiating it 60000,
    // while the audio and video timeouts bound how long the session-ready methods wait for their
    // start flag.
    setPreference(PREF_ICE_SESSION_TIMEOUT,"10000"); 
    setPreference(PREF_ICE_NEGOTIATION_TIMEOUT,"60000"); 
    //
    setPreference(PREF_ICE_AUDIO_ENABLED, "true");
    setPreference(PREF_ICE_AUDIO_SWAP, "true");
    setPreference(PREF_ICE_AUDIO_TIMEOUT, "30000"); // used to wait for audio start notification
    setPreference(PREF_ICE_VIDEO_ENABLED, "true");
    setPreference(PREF_ICE_VIDEO_SWAP, "true");
    setPreference(PREF_ICE_VIDEO_TIMEOUT, "30000"); // used to wait for video start notification
  }
  
  /**
   * Registers value only as the default, and only when the store has neither a value nor a default
   * for key, so a stored setting is never overwritten. The second log line shows the value now in
   * force.
   */
  private static void setPreference(String key, String value){
    if (!_pluginPrefs.contains(key)) {
      if (logger.isLoggable(Level.FINE))
        logger.fine(new StringBuilder().append("set ").append(key).append("=").append(value).toString());
      _pluginPrefs.setDefault(key, value);
    }
    if (logger.isLoggable(Level.FINE))
      logger.fine(new StringBuilder().append(key).append("=").append(_pluginPrefs.getString(key)).toString());
  }
  
  /**
   * Null until a conference ID has been set on the user; getMixer fails in that case too.
   */
  public String getConfID() {
	  return user.getConfID();
  }
  
  public String getMixerID()
  {
      return mixerID;
  }
  
  /**
   * Wraps an existing MsgSession opened by the peer and starts listening to it. contactId becomes
   * the peer's user ID and may be "N/A"; processCreateConf later replaces that placeholder with
   * the requested ID.
   */
  public PhoneGridSession(MsgSession st, CommunityInternal community, String contactId)
  {
	if (logger.isLoggable(Level.FINE))
		logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_3, contactId, community));
    session = st;
    this.community = community;
    
    session.addMsgListener(this);
    
    if (session.isAuthenticated())
    	state = AUTHENTICATED;
    user = new User(contactId);
  }
  
  public String getUserId(){
      if(user != null)
          return user.getUserID();
          
      return null;
  }
  
  /**
   * Used when the peer's ID is not yet known; processAuthST or processCreateConf supplies it
   * later.
   */
  public PhoneGridSession(MsgSession st, CommunityInternal community)
  {
	  this(st, community, "N/A");
  }
  
  /**
   * Opens a new outgoing MsgSession to remoteId, as processInvite does to ring an invitee. mixerID
   * keeps remoteId for the token lookup in authenticate. The conference ID is stored at once, so
   * getMixer works for this ring session.
   */
  public PhoneGridSession(CommunityInternal community, String remoteId, String confID)
  throws PhoneGridException
  {
	  if(logger.isLoggable(Level.FINE))
		  logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_7, remoteId, community.getHost()));
	  this.community = community;
	  
	  mixerID = remoteId;
	  
	  session = MsgSessionService.createSession(remoteId.trim(), community);
	  session.addMsgListener(this);
	  if (session.isAuthenticated())
		  state = AUTHENTICATED;
	  user = new User(remoteId);
	  user.setConfID(confID);

	  if(logger.isLoggable(Level.FINE))
		  logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_10, remoteId, community.getHost()));
  }

  /**
   * Listener callback for a failed open: observers hear reason 4, and the stored exception ends
   * processInvite's wait loop for this session.
   */
  public void openFailed()
  {
	  notifyObserversConnectionClosed(4);
	  sessionHasException = true;
	  myException = new PhoneGridException(Errors.connection_failed, PhoneGridException.CONNECTION_REFUSED);
  }

	public boolean isAuthenticated()
	{
		if (state == AUTHENTICATED)
			return true;
		else
			return false;
	}

	/**
	 * Requests are answered through handleRequest and notifications are handled without a reply;
	 * other message types are ignored here, because sendRequest reads its reply from the return
	 * value of sendData. A PhoneGridException escapes handleRequest only when even the error reply
	 * could not be sent. If the connection was closed, observers are then told with reason 0.
	 */
	public void msgReceived(Msg msg)
	{
		if (msg.getType() == Msg.NOTIFICATION)
		{
			handleNotification(msg);
		}
		else if (msg.getType() == Msg.REQUEST)
		{
			try
			{
				handleRequest(msg);
			}
			catch (PhoneGridException e)
			{
				if (e.getCode() == PhoneGridException.CONNECTION_CLOSED)
					notifyObserversConnectionClosed(0);
			}
		}
	}



/**
 * Decodes the command as UTF-8, falling back to the platform charset, turns the same Msg into the
 * response, and answers with the text built by processRequestInput. Any PhoneGridException thrown
 * while parsing or processing becomes the reply "ERROR <code>", which sendRequest on the peer
 * turns back into an exception with that code.
 */
private void handleRequest(Msg msg) throws PhoneGridException {
  try {
    String commandLine;
    try {
      commandLine = new String(msg.getIncoming(), "UTF8");
    } catch (Throwable t) {
      if (logger.isLoggable(Level.SEVERE))
        logger.log(Level.SEVERE, t.getMessage(), t);
      commandLine = new String(msg.getIncoming());
    }
    
    msg.setType(Msg.RESPONSE);
    
    final String[] args = Tools.getTokens(commandLine);
    int command = Protocol.getCommand(args[0]);
    Protocol.checkArguments(command, args);
    // INVITE_TEL is answered from an Eclipse Job instead of on the receiving thread. The Job sends
    // the reply itself on the same Msg, so this method returns without replying. A failure inside
    // the Job is answered with "ERROR <code>", and an error while sending that reply is dropped.
    if (command == Protocol.INVITE_TEL) // INVITE_TEL
    {
    	final Msg telMsg = msg;
    	new Job("Telephony Invite (" + args[1].replaceAll(SPACE_HOLDER, SPACE)+")")
		{
			protected IStatus run(IProgressMonitor arg0) {
				try
			    {
			    	String outgoing = processInviteTel(args);
			    	telMsg.setType(Msg.RESPONSE);
			    	byte[] bytes;
			        try {
			          bytes = outgoing.getBytes("UTF8");
			        } catch (Throwable e) {
			          bytes = outgoing.getBytes();
			        }
			    	telMsg.setOutgoing(bytes);
			    	session.sendData(telMsg);
			    }
			    catch (PhoneGridException e)
			    {
			        telMsg.setOutgoing(("ERROR "+e.getCode()).getBytes());
			        telMsg.setType(Msg.RESPONSE);
			        
			        try {
						session.sendData(telMsg);
					} catch (PhoneGridException e2) {}
			    }
				return Status.OK_STATUS;
			}			
		}.schedule(); 
    	return;
    }

    // processRequestInput returns the whole reply, including the leading "OK".
    String outgoing = processRequestInput(command, args);
    byte[] bytes;
    try {
      bytes = outgoing.getBytes("UTF8");
    } catch (Throwable e) {
      bytes = outgoing.getBytes();
    }
    msg.setOutgoing(bytes);
    session.sendData(msg);
  } catch (PhoneGridException e) {
    msg.setOutgoing(("ERROR "+e.getCode()).getBytes());
    msg.setType(Msg.RESPONSE);
    
    session.sendData(msg);
  }
}




/**
 * Each guarded case runs only in the state it needs and otherwise leaves output null; the check at
 * the end turns that into INVALID_STATE. The repeated state = AUTHENTICATED keeps the state
 * unchanged. INVITE, RING and STOPRING are processed without a state check, and unknown command
 * numbers throw INVALID_COMMAND.
 */
private String processRequestInput(int command, final String[] args)
throws PhoneGridException
{
	String output = null;
	//	If an unexpected request arrives that we don't process the we do throw an exception from the default case.

	switch (command)
	{	
	case Protocol.AUTH_ST: // AUTH_ST
		// AUTH_ST is accepted only on a new link. The state changes only after processAuthST
		// returns, so a rejected token leaves the link in NEW_USER.
		if (state == NEW_USER)
		{
			output = processAuthST(args);
			state = AUTHENTICATED;
		}
		break;

	case Protocol.CHALLENGE: // CHALLENGE
		if (state == WAITING_CHALLENGE)
		{
			output = processChallenge(args);
			state = AUTHENTICATED;
		}
		break;

	case Protocol.CREATE_CONF: // CREATE_CONF
		if (state == AUTHENTICATED)
		{
			output = processCreateConf(args);
			state = AUTHENTICATED;
		}
		break;

	case Protocol.GET_CONF: // GET_CONF
		if (state == AUTHENTICATED)
		{
			output = processGetConf(args);
			state = AUTHENTICATED;
		}
		break;

	case Protocol.GET_TOPIC: // GET_TOPIC
		if (state == AUTHENTICATED)
		{
			output = processGetTopic();
			state = AUTHENTICATED;
		}
		break;

	case Protocol.SET_TOPIC: // SET_TOPIC
		if (state == AUTHENTICATED)
		{
			output = processSetTopic(args);
			state = AUTHENTICATED;
		}
		break;

	case Protocol.ALLOW_USER: // ALLOW_USER
		if (state == AUTHENTICATED)
		{
			output = processAllowUser(args);
			state = AUTHENTICATED;
		}
		break;
		
	case Protocol.JOIN_CONF: // JOIN_CONF
		if (state == AUTHENTICATED)
		{
			output = processJoinConf(args);
			state = AUTHENTICATED;
		}
		break;

	case Protocol.GET_OWNER: // GET_OWNER
		if (state == AUTHENTICATED)
		{
			output = processGetOwner();
			state = AUTHENTICATED;
		}
		break;

	case Protocol.GET_CALLERS: // GET_CALLERS
		if (state == AUTHENTICATED)
		{
			output = processGetCallers();
			state = AUTHENTICATED;
		}
		break;

	case Protocol.GET_PRIVATE: // GET_PRIVATE
		if (state == AUTHENTICATED)
		{
			output = processGetPrivate();
			state = AUTHENTICATED;
		}
		break;

	// The reply "OK 7" is sent at once, and the outcome follows later. Whatever processInvite
	// returns in the Job goes to the mixer listeners through notifyListenersInviteResponse, and a
	// PhoneGridException in the Job is dropped.
	case Protocol.INVITE: // INVITE
		// Do the invite asynchronously
		new Job("Inviting "+args[1].replaceAll(SPACE_HOLDER, SPACE)){
		protected IStatus run(IProgressMonitor arg0) {
			try {
				int res = processInvite(args);
				getMixer().notifyListenersInviteResponse(args[1].replaceAll(SPACE_HOLDER, SPACE), res);
			} catch (PhoneGridException e) {}
			return Status.OK_STATUS;
		}}.schedule();
		output = "OK 7";
		break;

	case Protocol.DENY_USER: // DENY_USER
		if (state == AUTHENTICATED)
		{
			output = processDenyUser(args);
			state = AUTHENTICATED;
		}
		break;

	case Protocol.KICK_USER: // KICK_USER
		if (state == AUTHENTICATED)
		{
			output = processKickUser(args);
			state = AUTHENTICATED;
		}
		break;

	case Protocol.MUTE_USER: // MUTE_USER
		if (state == AUTHENTICATED)
		{
			output = processMuteUser(args, true);
			state = AUTHENTICATED;
		}
		break;

	case Protocol.UNMUTE_USER: // UNMUTE_USER
		if (state == AUTHENTICATED)
		{
			output = processMuteUser(args, false);
			state = AUTHENTICATED;
		}
		break;
		
	case Protocol.SET_MODERATOR: // SET_MODERATOR
		if (state == AUTHENTICATED)
		{
			output = processSetModerator(args);
			state = AUTHENTICATED;
		}
		break;
		
	case Protocol.GET_ALLOWED_CALLERS: // GET_ALLOWED_CALLERS
		if (state == AUTHENTICATED)
		{
			output = processGetAllowedCallers();
			state = AUTHENTICATED;
		}
		break;
		
	// RING and STOPRING need no authenticated state.
	case Protocol.RING: // RING
		output = processRing(args);
		break;

	case Protocol.STOP_RING: // STOPRING
		output = processStopRing();
		break;

	case Protocol.GET_MODERATORS: // GET_MODERATORS
		if (state == AUTHENTICATED)
		{
			output = processGetModerators();
			state = AUTHENTICATED;
		}
		break;
		
	case Protocol.CALL_SIP: // CALL_SIP
		if (state == AUTHENTICATED)
		{
			output = processCallSIP(args);
			state = AUTHENTICATED;
		}
		break;
		
	case Protocol.RECORDING_CALL: // RECORDING_CALL
			if (state == AUTHENTICATED)
			{
				output = processRecordingCall(args);
				state = AUTHENTICATED;
			}
			break;
		
	case Protocol.GET_RECORDERS: // GET_RECORDERS
		if (state == AUTHENTICATED)
		{
			output = processGetRecorders();
			state = AUTHENTICATED;
		}
		break;
		
	case Protocol.SEND_DTMF: // SEND_DTMF
		if (state == AUTHENTICATED)
		{
			output = processSendDTMF(args);
			state = AUTHENTICATED;
		}
		break;
		
	case Protocol.INVITE_TEL: // INVITE_TEL
		output = processInviteTel(args);
		break;
		
	case Protocol.START_VIDEO: // START_VIDEO
		if (state == AUTHENTICATED)
		{
			output = processStartVideo(args);
			state = AUTHENTICATED;
		}
		break;

	case Protocol.STOP_VIDEO: // STOP_VIDEO
		if (state == AUTHENTICATED)
		{
			output = processStopVideo();
			state = AUTHENTICATED;
		}
		break;	
		
	case Protocol.MUTE_VIDEO: // MUTE_VIDEO
		if (state == AUTHENTICATED)
		{
			output = processMuteVideo(args, true);
			state = AUTHENTICATED;
		}
		break;
		
	case Protocol.UNMUTE_VIDEO: // UNMUTE_VIDEO
		if (state == AUTHENTICATED)
		{
			output = processMuteVideo(args, false);
			state = AUTHENTICATED;
		}
		break;
		
	default:
		throw new PhoneGridException(NLS.bind(Errors.protocol_processing_error,
					Integer.toString(command)), PhoneGridException.INVALID_COMMAND);
	}
	
	// Reached when a guarded case was skipped because of the state. For example, GET_TOPIC on a
	// link still in NEW_USER gets an ERROR reply carrying INVALID_STATE.
	if (output == null)
	{
		throw new PhoneGridException(NLS.bind(Errors.protocol_processing_error,
				Integer.toString(command)), PhoneGridException.INVALID_STATE);
	}
	return output;
}

	/**
	 * Handles one-way messages from the peer; no reply is sent. The line is split on whitespace
	 * and num counts the command token too, so each loop that runs i from 1 to num reads one
	 * argument per pass. Unknown commands are logged and dropped.
	 */
	private void handleNotification(Msg msg)
	{
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_22, user.getUserID(), msg));
		
		int cmd = -1;
		
		String commandLine;
        try {
          commandLine = new String(msg.getIncoming(), "UTF8");
        } catch (Throwable e) {
          commandLine = new String(msg.getIncoming());
        }
		
		StringTokenizer st = new StringTokenizer(commandLine);
		
		int num = st.countTokens();

		String command = st.nextToken();
		
		try
		{
			cmd = Protocol.getCommand(command);
		}
		catch (Throwable ex)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, NLS.bind(Errors.protocol_processing_error, commandLine), ex);
			return;
		}

		switch (cmd)
		{
		// The peer is leaving, so it is removed from the mixer; a missing mixer is only logged at
		// FINE.
		case Protocol.LEAVE_CONF: // LEAVING
			if (state == AUTHENTICATED)
			{
				try
				{
					processLeaveConf();
				}
				catch (PhoneGridException e)
				{
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, new StringBuilder().append(LogMessages.PhoneGridSession_25).append(user.getUserID()).toString());
				}
				state = AUTHENTICATED;
			}
			break;
			
		// Carries the caller ID and its label, both with SPACE_HOLDER.
		case Protocol.USER_ADDED: // USER_ADDED
			if (activeConf != null)
			{
				String callerID = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
				String displayName = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
				activeConf.callerAdded(callerID, displayName);
			}
			break;
		// The display name and channel are optional and default to the caller ID and -1. For
		// example, "JOINING Ann_0_Lee Ann 3" gives callerJoined("Ann Lee", "Ann", 3).
		case Protocol.JOINING: // JOINING
			if (activeConf != null)
			{
				String callerID = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
				String displayName = callerID;
				int channel = -1;
				if (st.hasMoreTokens())
				{
					displayName = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
					if (st.hasMoreTokens())
						channel = Integer.parseInt(st.nextToken());
				}
				activeConf.callerJoined(callerID, displayName, channel);
			}
			break;

		case Protocol.LEAVING: // LEFT
			if (activeConf != null)
			{
				activeConf.callerLeft(st.nextToken().replaceAll(SPACE_HOLDER, SPACE));
			}
			break;

		// The Base64 reason is decoded as UTF-8. The link is then closed without sending QUIT,
		// whether or not a conference object exists.
		case Protocol.CONF_TERMINATED: // CONF_TERMINATED
			if (activeConf != null)
			{
				byte[] bytes = Base64.decode(st.nextToken());
				String text;
	            try {
	              text = new String(bytes, "UTF8");
	            } catch (Throwable e) {
	              text = new String(bytes);
	            }
				activeConf.conferenceTerminated(text);
			}
			try
			{
				close(false);
			}
			catch (PhoneGridException e)
			{
			}
			break;

		case Protocol.TOPIC: // TOPIC
			if (activeConf != null)
			{
				byte[] bytes = Base64.decode(st.nextToken());
				String text;
	            try {
	              text = new String(bytes, "UTF8");
	            } catch (Throwable e) {
	              text = new String(bytes);
	            }
				activeConf.topicChanged(text);
			}
			break;

		// The peer sent QUIT: media sessions are closed, observers hear reason 3, and the peer is
		// removed from the mixer.
		case Protocol.QUIT: // BYE
			sessionClosed(3);
			break;

		// One or more user IDs follow, and each is passed on separately.
		case Protocol.MODERATOR_ADDED: // MODERATOR_ADDED
			if (activeConf != null)
			{
				for (int i = 1; i < num; i++)
					activeConf.moderatorAdded(st.nextToken().replaceAll(SPACE_HOLDER, SPACE));
			}
			break;

		case Protocol.MODERATOR_REMOVED: // MODERATOR_REMOVED
			if (activeConf != null)
			{
				for (int i = 1; i < num; i++)
					activeConf.moderatorRemoved(st.nextToken().replaceAll(SPACE_HOLDER, SPACE));
			}
			break;

		// A token after a user ID is the " 1" self-mute flag that notifyUserMuted appends; it is
		// consumed and i is advanced, so the count stays aligned. For "USER_MUTED bob 1", num is
		// 3: bob is read with selfMute true and the loop ends.
		case Protocol.USER_MUTED: // USER_MUTED
			if (activeConf != null)
			{
				for (int i = 1; i < num; i++)
				{
					String userId = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
					boolean selfMute = false;
					if (st.hasMoreTokens())
					{
						selfMute = true;
						st.nextToken();
						i++;
					}
					activeConf.userMuted(userId, selfMute);
				}
			}
			break;
			
		case Protocol.MUTE_VIDEO: // MUTE_VIDEO
			if (activeConf != null)
			{
				for (int i = 1; i < num; i++)
				{
					String userId = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
					activeConf.muteVideo(userId);
				}
			}
			break;
			
		case Protocol.UNMUTE_VIDEO: // UNMUTE_VIDEO
			if (activeConf != null)
			{
				for (int i = 1; i < num; i++)
				{
					String userId = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
					activeConf.unmuteVideo(userId);
				}
			}
			break;
			

		// Any token after the user ID, such as the " 1" that notifyUserUnMuted appends, marks the
		// unmute as done by that user.
		case Protocol.USER_UNMUTED: // USER_UNMUTED
			if (activeConf != null)
			{
				for (int i = 1; i < num; i++)
				{
					String userId = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
					boolean selfUnmute = false;
					if (st.hasMoreTokens())
						selfUnmute = true;
					activeConf.userUnMuted(userId, selfUnmute);
				}
			}
			break;
			
		// The peer asks the mixer to pause its own call; processPauseCall ignores errors.
		case Protocol.PAUSE_CALL: // PAUSE_CALL
			if (state == AUTHENTICATED)
			{
				processPauseCall();
				state = AUTHENTICATED;
			}
			break;
			
		case Protocol.CALL_PAUSED: // USER_CALL_PAUSED
			if (activeConf != null)
			{
				for (int i = 1; i < num; i++)
					activeConf.callPaused(st.nextToken().replaceAll(SPACE_HOLDER, SPACE));
			}
			break;
			
	
		case Protocol.RESUME_CALL: // RESUME_CALL
			if (state == AUTHENTICATED)
			{
				processResumeCall();
			}
			break;
			
		case Protocol.CALL_RESUMED: // USER_CALL_RESUMED
			if (activeConf != null)
			{
				for (int i = 1; i < num; i++)
					activeConf.callResumed(st.nextToken().replaceAll(SPACE_HOLDER, SPACE));
			}
			break;
			
		// Sent by notifySIPEventStatus with the call UID and a numeric status; both are parsed
		// before activeConf is checked.
		case Protocol.SIP_STATUS: // SIP_STATUS
	    	{
	    		String callUID = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
	    		int statusCode = Integer.parseInt(st.nextToken());
	    		if (activeConf != null)
					activeConf.sipStatus(callUID, statusCode);
	    	}
			break;
			
		// Only the first token of the error text reaches observers.
		case Protocol.ERROR: // ERROR
			notifyObserversError(st.nextToken());
			break;
			
		// Forwarded to observers. On a ring session, the observer added by processInvite stores
		// this answer in its RingLock and wakes the ringing job.
		case Protocol.RING_RESPONSE: // RING_RESPONSE
			{
				int response = Integer.parseInt(st.nextToken());
				notifyObserversRingResponse(response);
			}
			break;

		case Protocol.VIDEO_ENABLED: // VIDEO_ENABLED
			if (activeConf != null)
			{
				boolean enabled = Boolean.valueOf(st.nextToken()).booleanValue();
				activeConf.videoEnabled(enabled);
			}
			break;
			
		// ICE messages are split on single spaces instead of tokenized, because their arguments
		// are read by position: the Base64 media type and, for OFFER and ACCEPT, the Base64 SDP.
		case Protocol.ICE_OFFER: // ICE_OFFER
			processIceOffer(commandLine.split(SPACE));
			break;
			
		case Protocol.ICE_ACCEPT: // ICE_ACCEPT
			processIceAccept(commandLine.split(SPACE));
			break;
			
		case Protocol.ICE_READY: // ICE_READY
			processIceReady(commandLine.split(SPACE));
			break;
	
		case Protocol.ICE_FAIL: // ICE_FAIL
			processIceFail(commandLine.split(SPACE));
			break;

		// Carries the invited user ID and the invite result code for the conference object.
		case Protocol.INVITE_RESPONSE: // INVITE_RESPONSE
			if (activeConf != null)
			{
				activeConf.notifyObserversInviteResponse(st.nextToken().replaceAll(SPACE_HOLDER, 
						SPACE), Integer.parseInt(st.nextToken()));
			
			}
			break;
			
		// processInviteCancel sets the matching RingLock, if any, to 4 and wakes its job; the
		// Client then tells its observers that the telephony invite was cancelled.
		case Protocol.INVITE_CANCEL: // INVITE_CANCEL
			if (state == AUTHENTICATED)
			{
				// A ringing caller of this conference, or the place of a telephony invite
				String cancelled = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
				processInviteCancel(cancelled);
				Client.getInstance().notifyObserversTelephonyInviteCancelled(cancelled);
				state = AUTHENTICATED;
			}
			break;
			
		case Protocol.USER_RECORDING_CALL: // USER_RECORDING_CALL
			if (activeConf != null)
			{
				activeConf.recordingCall(st.nextToken().replaceAll(SPACE_HOLDER, SPACE), 
						Boolean.valueOf(st.nextToken()));
			}
			break;
			
		// Four tokens follow, as built by notifySendCodecChanged: codec MIME name, width, height
		// and frame rate. Without a conference object, the mixer applies the new codec to this
		// peer's video on the conference client's remote canvas.
		case Protocol.VIDEO_SEND_CODEC_CHANGED: // VIDEO_SEND_CODEC_CHANGED
			String codec = st.nextToken();
			int width = Integer.valueOf(st.nextToken());
			int height = Integer.valueOf(st.nextToken());
			int frameRate = Integer.valueOf(st.nextToken());
			if (activeConf != null)
			{
				activeConf.sendCodecChanged(codec, width, height, frameRate);
			}
			else
			{
				// no active conference; pass the change on to the mixer
				try {
					ConfClient confClient = ConfClient.getConfClient(getConfID());

					Canvas remoteCanvas = confClient.getRemoteCanvas();

					String userID = user.getUserID();
					getMixer().sendCodecChanged(userID, remoteCanvas, codec, width, height, frameRate);
				} catch (PhoneGridException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, NLS.bind(Errors.protocol_processing_error, commandLine));
			break;
		}
	}

	/**
	 * MsgSession callback when the link closes; the peer is also removed from the mixer.
	 */
	public void sessionClosed(int reason) {
	  sessionClosed(reason, true);
	}
  /**
   * Closes both ICE media sessions first, which also releases any session-ready call waiting for a
   * start flag. A still-valid incoming call invite is rejected, and observers then get reason 1
   * instead of the given reason. The mixer removal runs later in a Job. It is skipped when
   * removeFromMixer is false, as notifyCallerLeft passes from the mixer's own caller-left
   * callback, or when no mixer exists for the conference.
   */
  public void sessionClosed(int reason, final boolean removeFromMixer)
	{
          closeMediaSession("audio");
          closeMediaSession("video");
	  if (logger.isLoggable(Level.FINE))
		  logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_28, 
				  new Object[] {user.getUserID(), new Integer(reason), new Boolean(removeFromMixer)}));
		// See if the invite is still valid
		if (callInvite != null && callInvite.isValid())
		{	
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, new StringBuilder().append(LogMessages.PhoneGridSession_31).append(user.getUserID()).toString());
			
			callInvite.reject(false);
			notifyObserversConnectionClosed(1);
		}
		else
			notifyObserversConnectionClosed(reason);
		
		// Remove the caller from the mixer asynchronously, where this client still hosts the
		// caller's conference (a callee hosts none, and an ended conference's mixer is gone)
		new Job("Removing caller from mixer"){
			  protected IStatus run(IProgressMonitor arg0) {
			    {
			      if(removeFromMixer && user.getConfID() != null && MixerManager.getMixerController(user.getConfID()) != null){
				try {
					getMixer().removeCurrentCaller(user.getUserID(), true);
				} catch (Throwable e) {
				  logger.log(Level.WARNING, "error removing caller", e);
				}
				
			      }
			    }
			    return Status.OK_STATUS;
			  }}.schedule();
	}

	public void sessionOpened()
	{
		// empty
	}

	/**
	 * Requests the version of the remote Phonegrid implementation
	 * @return A String representing the version of the remote Phonegrid implementation.
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * Starts opening the MsgSession; success shows in isOpen, and failure arrives through
	 * openFailed.
	 */
	public void open()
	{
		session.open();
	}

	public void addObserver(PhoneGridSessionListener psl)
	{
		observers.add(psl);
	}

	/**
	 * Each observer notification runs in its own Eclipse Job, so listeners are called on another
	 * thread after this method returns. An exception from one listener is swallowed and the rest
	 * are still called; the other notifyObservers methods work the same way.
	 */
	private void notifyObserversConnectionClosed(final int reason)
	{
		new Job("Connection closed"){
			  protected IStatus run(IProgressMonitor arg0) {
			    {
				Object[] psl = observers.getListeners();
				for (int i = 0; i < psl.length; i++)
				{
					try
					{
						((PhoneGridSessionListener) psl[i]).connectionClosed(reason);
					}
					catch (Throwable e)
					{
					}
				}
				return Status.OK_STATUS;
			    }
			  }}.schedule();
	}

	private void notifyObserversError(final String msg)
	{
		new Job("Connection closed"){
		  protected IStatus run(IProgressMonitor arg0) {
		  	Object[] psl = observers.getListeners();
		  	for (int i = 0; i < psl.length; i++)
		  	{
		  		try
		  		{
		  			((PhoneGridSessionListener) psl[i]).error(msg);
		  		}
				catch (Throwable e)
				{
				}
		  	}
		  	return Status.OK_STATUS;
		  }}.schedule();
	}
	
	private void notifyObserversOutdatedVersion(final String version)
	{
		new Job("Outdated version"){
		  protected IStatus run(IProgressMonitor arg0) {
		  	Object[] psl = observers.getListeners();
		  	for (int i = 0; i < psl.length; i++)
		  	{
		  		try
		  		{
		  			((PhoneGridSessionListener) psl[i]).outdatedVersion(version);
		  		}
				catch (Throwable e)
				{
				}
		  	}
		  	return Status.OK_STATUS;
		  }}.schedule();
	}
	
	private void notifyObserversRingResponse(final int response)
	{
		new Job("Ring response"){
		  protected IStatus run(IProgressMonitor arg0) {
		  	Object[] psl = observers.getListeners();
		  	for (int i = 0; i < psl.length; i++)
		  	{
		  		try
		  		{
		  			((PhoneGridSessionListener) psl[i]).ringResponse(response);
		  		}
				catch (Throwable e)
				{
				}
		  	}
		  	return Status.OK_STATUS;
		  }}.schedule();
	}

	public boolean hasException()
	{
		return sessionHasException;
	}

	public PhoneGridException getException()
	{
		return myException;
	}

	/**
	 * The reply is Base64 of UTF-8 text, so a topic with spaces survives tokenizing. An empty
	 * topic comes back as "N/A", from encodeBase64 on the host.
	 */
	public String getTopic() throws PhoneGridException
	{
		String topic = sendRequest("GET_TOPIC");
		byte[] bytes = Base64.decode(topic);
		try {
		  topic = new String(bytes, "UTF8");
		} catch (Throwable e) {
		  topic = new String(bytes);
		}
		return topic;
	}

	/**
	 * Sent as a notification, so no reply is awaited, and only a closed connection is reported,
	 * through the observers.
	 */
	public void pauseCall() throws PhoneGridException
	{
		sendNotification("PAUSE_CALL");
	}

	public void resumeCall() throws PhoneGridException
	{
		sendNotification("RESUME_CALL");
	}

	/**
	 * The host answers "OK 7" at once and rings the invitee in a Job, so this returns "7" unless
	 * the request fails. The final result arrives later as an invite response.
	 */
	public String inviteUser(String userID, String msg) throws PhoneGridException
	{
		return sendRequest("INVITE "+userID.replaceAll(SPACE, SPACE_HOLDER)+" "+encodeBase64(msg));
	}

	/**
	 * The host's INVITE_CANCEL handling sets the invitee's RingLock to 4 and wakes its ringing
	 * job.
	 */
	public void cancelInvite(String userID)
	{
		sendNotification("INVITE_CANCEL "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}

	/**
	 * Null or blank text is replaced by "N/A" before encoding. The argument is therefore never an
	 * empty token, which whitespace tokenizing on the other side would drop, shifting every later
	 * argument. Text is encoded as UTF-8, with the platform charset as fallback.
	 */
	private static String encodeBase64(String msg)
	{
		if (msg != null && msg.trim().length() > 0)
		{
			byte[] bytes;
			try {
			  bytes = msg.getBytes("UTF8");
			} catch (Throwable e) {
			  bytes = msg.getBytes();
			}
			return Base64.encode(bytes);
		}
		byte[] bytes;
		try {
		  bytes = "N/A".getBytes("UTF8");
		} catch (Throwable e) {
		  bytes = "N/A".getBytes();
		}
		return Base64.encode(bytes);
	}

	/**
	 * Extra fields (media, meeting room, provider, moderator, key of a conference) follow the
	 * release, each in Base64; a receiver reads those it knows.
	 */
	public TelephonyInviteInternal inviteTelephony(String meetingName, String message, int numInvitees, String... extra)
	throws PhoneGridException
	{
		StringBuilder fields = new StringBuilder();
		for (String field : extra)
			fields.append(' ').append(encodeBase64(field));
		// processInviteTel on the host reads the Base64 meeting name, message, invitee count and
		// release in that order. Its reply "OK <status> <phone>" arrives here as "<status>
		// <phone>", with "N/A" as the phone when there is none.
		String res = sendRequest("INVITE_TEL "+encodeBase64(meetingName)+" "+encodeBase64(message)+" "+numInvitees
				+" "+encodeBase64(ProductVersion.getRelease())+fields);
		String[] args = Tools.getTokens(res);
		TelephonyInviteInternal tii = new TelephonyInviteInternal();
		tii.setStatus(Integer.parseInt(args[0]));
		if (args.length > 1)
			tii.setPhoneNumber(args[1].replaceAll(SPACE_HOLDER, SPACE));
		return tii;
	}

	/**
	 * The host replies "OK <callID>" once the dial is accepted, so this returns the call ID.
	 */
	public String callSIPNumber(String sipAddress, String callerID, String displayName) throws PhoneGridException
	{
		return sendRequest("CALL_SIP "+sipAddress.replaceAll(SPACE, SPACE_HOLDER)+" "
				+callerID.replaceAll(SPACE, SPACE_HOLDER)+" "+displayName.replaceAll(SPACE, SPACE_HOLDER));
	}

	/**
	 * Asks the callee's side to cancel its pending incoming call invite; the ringing job sends it
	 * when its RingLock shows 4.
	 */
	String stopRinging() throws PhoneGridException
	{
		return sendRequest("STOPRING");
	}

	/**
	 * Authenticates to the host with a token for mixerID. If the token is rejected, it is
	 * invalidated and one fresh token is tried; a second rejection propagates. The host returns
	 * INVALID_STATE for AUTH_ST once its link has left NEW_USER, and that case is taken as success
	 * with version "1.2.0". The reply must be the single token of the host's version; a different
	 * version only warns observers.
	 */
	public void authenticate() throws PhoneGridException
	{
		String stToken = TokenService.getToken(mixerID);
		String commandLine;
		try
		{
			// Arguments in the order processAuthST reads them: token, local user ID with
			// SPACE_HOLDER, community host, local version.
			commandLine = sendRequest("AUTH_ST "+stToken+" "+community.getUserId().replaceAll(SPACE, SPACE_HOLDER)
					+" "+community.getHost()+" "+Tools.getVersion());
		}
		catch (PhoneGridException e)
		{
			if (e.getCode() == PhoneGridException.SESSION_AUTHENTICATION_FAULT)
			{
				// The token was rejected; retry with a fresh one
				TokenService.invalidate(mixerID);
				stToken = TokenService.getToken(mixerID);
				commandLine = sendRequest("AUTH_ST "+stToken+" "+community.getUserId().replaceAll(SPACE, SPACE_HOLDER)
						+" "+community.getHost()+" "+Tools.getVersion());
			}
			else
			{
				if (e.getCode() != PhoneGridException.INVALID_STATE)
					throw e;
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, new StringBuilder().append(LogMessages.PhoneGridSession_2).append(user.getUserID()).toString());
				commandLine = "1.2.0";
			}
		}
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.PhoneGridSession_54);
		String[] args = Tools.getTokens(commandLine);
		// processAuthST replies "OK <version>", which sendRequest reduces to one token; any other
		// shape throws INVALID_COMMAND.
		if (args.length == 1)
		{
			version = args[0];
			if (!version.equalsIgnoreCase(Tools.getVersion()))
				notifyObserversOutdatedVersion(version);
			state = AUTHENTICATED;
			return;
		}
		throw new PhoneGridException(commandLine, PhoneGridException.INVALID_COMMAND);
	}

	public String getRemoteVersion()
	{
		return version;
	}

	/**
	 * Key-based login. The host's reply to AUTH carries the challenge after the first '=' of its
	 * first token and the host version as its second token. The challenge bytes are signed with
	 * privateKey using MD5withRSA and sent back as CHALLENGE, and the state becomes AUTHENTICATED
	 * only when that request succeeds. With byPassAuth the reply is not read and the state is left
	 * unchanged. Signing errors are only logged.
	 */
	public void authenticate(String proxyString, PrivateKey privateKey, boolean byPassAuth) throws PhoneGridException
	{
		String commandLine = sendRequest("AUTH "+proxyString+" "+Tools.getVersion());
		if (!byPassAuth)
		{
			String[] args = Tools.getTokens(commandLine);
			if (args.length != 2)
				throw new PhoneGridException(PhoneGridException.INVALID_COMMAND);
			String version = args[1];
			if (!version.equalsIgnoreCase(Tools.getVersion()))
				notifyObserversOutdatedVersion(version);
			byte[] challenge = Base64.decode(args[0].substring(args[0].indexOf("=") + 1));
			try
			{
				Signature sig = Signature.getInstance("MD5withRSA");
				sig.initSign(privateKey);
				sig.update(challenge);
				String signedChallenge = Base64.encode(sig.sign());
				commandLine = sendRequest("CHALLENGE "+signedChallenge);
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.PhoneGridSession_59);
				state = AUTHENTICATED;
			}
			catch (NoSuchAlgorithmException e)
			{
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e.getMessage(), e);
			}
			catch (InvalidKeyException e)
			{
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e.getMessage(), e);
			}
			catch (SignatureException e)
			{
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Detaches from the mixer, ignoring the case where none exists. If the link is open and active
	 * is true, QUIT is sent first, so the peer runs its own sessionClosed; the MsgSession is then
	 * closed with reason 0. Being synchronized, concurrent closes run one after another.
	 */
	public synchronized void close(boolean active) throws PhoneGridException
	{
		try
		{
			getMixer().removeListener(this);
		}
		catch (Throwable e)
		{}
		if (session.isOpen())
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine(new StringBuilder().append(LogMessages.PhoneGridSession_60).append(active).toString());
			if (active)
				sendNotification("QUIT");
			session.close(0);
			if (logger.isLoggable(Level.FINE))
				logger.fine(LogMessages.PhoneGridSession_62);
		}
	}

	public boolean getPrivateMode() throws PhoneGridException
	{
		String res = sendRequest("GET_PRIVATE");
		return Boolean.valueOf(res).booleanValue();
	}

	/**
	 * The reply lists IDs separated by spaces, each with SPACE_HOLDER; an empty reply gives an
	 * empty array. The recorder and moderator getters parse their replies the same way.
	 */
	public String[] getCurrentCallers() throws PhoneGridException
	{
		String res = sendRequest("GET_CALLERS");
		StringTokenizer st = new StringTokenizer(res);
		int i = 0;
		String[] callers = new String[st.countTokens()];
		while (st.hasMoreElements())
			callers[i++] = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
		return callers;
	}

	public String[] getCurrentRecorders() throws PhoneGridException
	{
		String res = sendRequest("GET_RECORDERS");
		StringTokenizer st = new StringTokenizer(res);
		int i = 0;
		String[] callers = new String[st.countTokens()];
		while (st.hasMoreElements())
			callers[i++] = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
		return callers;
	}

	public String[] getModerators() throws PhoneGridException
	{
		String res = sendRequest("GET_MODERATORS");
		StringTokenizer st = new StringTokenizer(res);
		int i = 0;
		String[] moderators = new String[st.countTokens()];
		while (st.hasMoreElements())
			moderators[i++] = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
		return moderators;
	}

	/**
	 * Unlike the other getters, a failure here is only logged; the reply stays empty, which gives
	 * an empty array.
	 */
	public String[] getAllowedCallers()
	{
		String res = "";
		try
		{
			res = sendRequest("GET_ALLOWED_CALLERS");
		}
		catch (PhoneGridException ex)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		StringTokenizer st = new StringTokenizer(res);
		int i = 0;
		String[] callers = new String[st.countTokens()];
		while (st.hasMoreElements())
			callers[i++] = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
		return callers;
	}

	public String getOwner() throws PhoneGridException
	{
		String owner = sendRequest("GET_OWNER");
		return owner.replaceAll(SPACE_HOLDER, SPACE);
	}

	public String setTopic(String topic) throws PhoneGridException
	{
		return sendRequest("SET_TOPIC "+encodeBase64(topic));
	}

	public String allowUser(String userID) throws PhoneGridException
	{
		return sendRequest("ALLOW_USER "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}

	public String sendDTMF(int eventNR, int inBand) throws PhoneGridException
	{
		return sendRequest("SEND_DTMF "+eventNR+" "+inBand);
	}

	public String setModerator(String userID, boolean enable) throws PhoneGridException
	{
		return sendRequest("SET_MODERATOR "+userID.replaceAll(SPACE, SPACE_HOLDER)+" "+enable);
	}

	public String denyUser(String userID) throws PhoneGridException
	{
		return sendRequest("DENY_USER "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}

	public String muteUser(String userID) throws PhoneGridException
	{
		return sendRequest("MUTE_USER "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}

	public String muteVideo(String userID) throws PhoneGridException
	{
		return sendRequest("MUTE_VIDEO "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}

	public String unmuteVideo(String userID) throws PhoneGridException
	{
		return sendRequest("UNMUTE_VIDEO "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}

	public String unmuteUser(String userID) throws PhoneGridException
	{
		return sendRequest("UNMUTE_USER "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}

	public String kickUser(String userID) throws PhoneGridException
	{
		return sendRequest("KICK_USER "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}

	/**
	 * activeConf is set before the request, so notifications arriving while it runs already reach
	 * the new object. The reply is "<ip> <port> <reflector path> <Base64 key>" followed by extra
	 * IPs, and each IP is kept once in order. For example, "ipA 5000 -1 key ipA ipB" gives mixer
	 * IPs [ipA, ipB], port 5000 and sending path -1.
	 */
	public ConferenceCallImpl createConferenceCall(ConferenceCallListener[] coi, String confID, String topic)
	throws PhoneGridException
	{
		user.setConfID(confID);
		ConferenceCallImpl cc = new ConferenceCallImpl(this, coi);
		// Behind a reflector, the receiving path is the session reflector's audio path.
		if (session.isReflectorRequired())
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine(new StringBuilder().append(LogMessages.PhoneGridSession_78).append(session.getReflector().getAudioPathId()).toString());
			cc.setReceivingReflectorPathId(session.getReflector().getAudioPathId());
		}
		activeConf = cc;
		String res = sendRequest("CREATE_CONF "+confID+" "+community.getUserId().replaceAll(SPACE, SPACE_HOLDER)
				+" "+encodeBase64(topic));
		StringTokenizer st = new StringTokenizer(res);
		Vector mixerIPs = new Vector();
		mixerIPs.add(st.nextToken());
		cc.setMixerPort(Integer.parseInt(st.nextToken()));
		int reflectorUID = Integer.parseInt(st.nextToken());
		cc.setSendingReflectorPathId(reflectorUID);
		cc.setEncryptionKey(Base64.decode(st.nextToken()));
		while (st.hasMoreTokens())
		{
			String ip = st.nextToken();
			if (!mixerIPs.contains(ip))
				mixerIPs.add(ip);
		}
		cc.setMixerIPs((String[]) mixerIPs.toArray(new String[mixerIPs.size()]));
		return cc;
	}

	/**
	 * Works like createConferenceCall, but processGetConf's reply has the private flag after the
	 * port: "<ip> <port> <private> <path> <key> [ips]". The conference ID is not stored on user
	 * here.
	 */
	public ConferenceCallImpl getConferenceCall(String confID, ConferenceCallListener[] coi) throws PhoneGridException
	{
		ConferenceCallImpl cc = new ConferenceCallImpl(this, coi);
		activeConf = cc;
		String res = sendRequest("GET_CONF "+confID);
		StringTokenizer st = new StringTokenizer(res);
		Vector mixerIPs = new Vector();
		mixerIPs.add(st.nextToken());
		cc.setMixerPort(Integer.parseInt(st.nextToken()));
		cc.setPrivate(Boolean.valueOf(st.nextToken()).booleanValue());
		int reflectorPathId = Integer.parseInt(st.nextToken());
		cc.setSendingReflectorPathId(reflectorPathId);
		cc.setEncryptionKey(Base64.decode(st.nextToken()));
		while (st.hasMoreTokens())
		{
			String ip = st.nextToken();
			if (!mixerIPs.contains(ip))
				mixerIPs.add(ip);
		}
		String[] mixerIPArr = new String[mixerIPs.size()];
		cc.setMixerIPs((String[]) mixerIPs.toArray(mixerIPArr));
		return cc;
	}

	/**
	 * A sending reflector path of -1 means media flows directly, so the local video port is sent.
	 * Otherwise the reflector's port and its video RTP and RTCP path IDs are sent, and the
	 * conference client records those as its receiving paths. processStartVideo reads the path IDs
	 * when seven or more tokens arrive. activeConf must already exist.
	 */
	public String startVideo(String codec, int width, int height, int videoPort) throws PhoneGridException
	{
		String cmd = "";
		if (activeConf.getSendingReflectorPathId() == -1)
		{
			cmd += "START_VIDEO "+codec+" "+videoPort+" "+width+" "+height;
		}
		else
		{
			Reflector reflector = activeConf.getReflector();
			cmd += "START_VIDEO "+codec+" "+reflector.getPort()+" "+width+" "+height;
			cmd += " "+reflector.getVideoRTPPathId()+" "+reflector.getVideoRTCPPathId();
			activeConf.getConfClient().setReceivingReflectorVideoRTPPathId(reflector.getVideoRTPPathId());
			activeConf.getConfClient().setReceivingReflectorVideoRTCPPathId(reflector.getVideoRTCPPathId());
		}
		return sendRequest(cmd);
	}

	public void stopVideo() throws PhoneGridException
	{
		sendRequest("STOP_VIDEO");
	}

	/**
	 * With a sending path of -1 the command is "JOIN_CONF <conf> <ip> <port> -1" plus any extra
	 * local IPs. Otherwise it names the community reflector's address, port and audio path, and
	 * activeConf keeps that reflector. activeConf must already exist.
	 */
	public void joinConferenceCall(String confID, String[] userIP, int port) throws PhoneGridException
	{
		String cmd = "JOIN_CONF "+confID+" ";
		if (activeConf.getSendingReflectorPathId() == -1)
		{
			cmd += userIP[0]+" "+port+" "+activeConf.getSendingReflectorPathId();
			if (userIP.length > 1)
			{
				for (int i = 1; i < userIP.length; i++)
					cmd += " "+userIP[i];
			}
		}
		else
		{
			Reflector reflector = ReflectorServices.getInstance(community.getId()).getProxyConnection(community.getId());
			cmd += reflector.getIpAddress()+" "+reflector.getPort()+" "+reflector.getAudioPathId();
			activeConf.setReceivingReflectorPathId(reflector.getAudioPathId());
			activeConf.setReflector(reflector);
		}
		// Set before the request, because the host can start audio ICE while handling JOIN_CONF,
		// and audioSessionReady on this side waits for this flag.
		_audioStarted = true;
		sendRequest(cmd);
	}

	public void leaveConferenceCall() throws PhoneGridException
	{
		sendNotification("LEAVE_CONF");
	}

	/**
	 * Returns the code after a leading "ERROR", for example 5 for "ERROR 5", and -1 when the line
	 * does not start with ERROR.
	 */
	private int getError(String line)
	{
		if (line.indexOf("ERROR") == 0)
		{
			StringTokenizer st = new StringTokenizer(line);
			st.nextToken();
			return Integer.parseInt(st.nextToken());
		}
		return -1;
	}

	/**
	 * Same parsing for a leading "FATAL".
	 */
	private int getFatal(String line)
	{
		if (line.indexOf("FATAL") == 0)
		{
			StringTokenizer st = new StringTokenizer(line);
			st.nextToken();
			return Integer.parseInt(st.nextToken());
		}
		return -1;
	}

	public boolean isOpen()
	{
		return session.isOpen();
	}
	
	/**
	 * Sends a command and blocks in sendData until the peer's reply Msg returns. The reply is
	 * decoded as UTF-8 and checked in order: FATAL and ERROR lines throw with their code, and
	 * anything not starting with "OK" throws UNEXPECTED_EXCEPTION. The three characters "OK " are
	 * stripped, so "OK 7" gives "7" and a bare "OK" gives an empty string.
	 */
	private String sendRequest(String input) throws PhoneGridException
	{
		Msg msg = new Msg();
		msg.setType(Msg.REQUEST);
		
		byte[] bytes;
        try {
          bytes = input.getBytes("UTF8");
        } catch (Throwable t) {
          if (logger.isLoggable(Level.SEVERE))
            logger.log(Level.SEVERE, t.getMessage(), t);
          bytes = input.getBytes();
        }
		msg.setOutgoing(bytes);
		
		Msg outmsg = session.sendData(msg);
		String res;
		try {
          res = new String(outmsg.getIncoming(), "UTF8");
        } catch (Throwable t) {
          if (logger.isLoggable(Level.SEVERE))
            logger.log(Level.SEVERE, t.getMessage(), t);
          res = new String(outmsg.getIncoming());
        }
		
		if (res == null)
		{
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, NLS.bind(LogMessages.warn_protocol_processing, input));
			throw new PhoneGridException(Errors.connection_broken, PhoneGridException.CONNECTION_CLOSED);
		}

		if (res == null)
			throw new PhoneGridException(Errors.connection_closed, PhoneGridException.CONNECTION_CLOSED);
		if (getFatal(res) != -1)
			throw new PhoneGridException(NLS.bind(Errors.protocol_processing_error, input), getFatal(res));
		if (getError(res) != -1)
			throw new PhoneGridException(NLS.bind(Errors.protocol_processing_error, input), getError(res));
		if (res.indexOf("OK") != 0)
			throw new PhoneGridException(NLS.bind(Errors.protocol_processing_error, input), PhoneGridException.UNEXPECTED_EXCEPTION);
		
		if (res.length() == 2)
			return "";
		else
			return res.substring(3);
	}
	
	/**
	 * Fire and forget: nothing is read back. Of all send failures, only a closed connection is
	 * acted on, by telling observers with reason 0.
	 */
	private void sendNotification(String input)
	{
		Msg msg = new Msg();
		msg.setType(Msg.NOTIFICATION);
		byte[] bytes;
        try {
          bytes = input.getBytes("UTF8");
        } catch (Throwable e) {
          bytes = input.getBytes();
        }
		msg.setOutgoing(bytes);
		
		try {
			session.sendData(msg);
		} catch (PhoneGridException e) {
			if (e.getCode() == PhoneGridException.CONNECTION_CLOSED)
				notifyObserversConnectionClosed(0);
		}
	}
	
	/**
	 * Host side of JOIN_CONF: the peer must be allowed in the conference. The IP list is args[2]
	 * followed by args[5] onwards, so "JOIN_CONF c ip1 6000 -1 ip2 ip3" gives [ip1, ip2, ip3],
	 * with port 6000 and sending path -1.
	 */
	private String processJoinConf(String[] args) throws PhoneGridException
	{
		if (!getMixer().isCallerAllowed(user.getUserID()))
			throw new PhoneGridException(NLS.bind(Errors.not_authorized_join, user.getUserID()),
					PhoneGridException.OPERATION_NOT_ALLOWED);
		
		String userIP = args[2];
		int userPort = Integer.parseInt(args[3]);

		int sendingReflectorPathId = Integer.parseInt(args[4]);
		String[] userIPs = new String[args.length-4];
		userIPs[0] = userIP; // Same IP as given in IP address
		for(int i = 5; i < args.length;i++)
		{
			userIPs[i-4] = args[i];
		}

		// Listening to the mixer lets this link relay conference events to the peer.
		getMixer().addListener(this);
		// remote versions below 7.5.1 are treated as older clients
		int version = getNumberVersion(this.version);
		logFine("Version = "+version);
		boolean talkingToAnOlderClient = false;
		if(version <751)
			talkingToAnOlderClient = true;
		logFine("talkingToAnOlderClient = "+talkingToAnOlderClient);

		// The receiving reflector path comes from this session's reflector when one is required,
		// else -1. The last two flags tell the mixer whether the community link uses TLS and
		// whether this is a local session.
		getMixer().addCurrentCaller(user.getUserID(), userIPs, userPort,
		sendingReflectorPathId,
		session.isReflectorRequired() ? session.getReflector().getAudioPathId() : -1,
		talkingToAnOlderClient,
		CommunityUtil.isUsingTlsConnection(community),
		session instanceof LocalSession);

    // ICE is tried only on links over the IM service, and only when both the ICE and the audio ICE
    // preferences allow it. The host calls startICE, so it becomes the controller and sends the
    // offer. _audioStarted is set here because the caller's audio was just added to the mixer.
    if (session instanceof IMSession){
      _audioStarted = true;
      if (!_pluginPrefs.getBoolean(PREF_ICE_ENABLED)) {
        if (logger.isLoggable(Level.WARNING))
          logger.warning("[ICE] ICE disabled");
      } else if (!_pluginPrefs.getBoolean(PREF_ICE_AUDIO_ENABLED)) {
        if (logger.isLoggable(Level.WARNING))
          logger.warning("[ICE] 'audio' media sessions disabled");
      } else 
        startICE(AUDIO_MEDIA_TYPE);
    }
		
		return "OK ";
	}

	/**
	 * Joins the first three dotted parts as digits: "7.5.1" gives 751 and "1.2.0" gives 120. A
	 * version with fewer than three parts gives 0, and a non-numeric part makes parseInt throw.
	 */
	private int getNumberVersion(String version)
	{
		int result = 0;
		
		String[] args = version.split("\\.");
		if( args.length >= 3 ){
			String value = args[0] + args[1] + args[2];
			result = Integer.parseInt(value);
		}
		
		return result;
	}
	
	/**
	 * Mixer for this link's conference; throws CONFERENCE_NOT_FOUND when no conference ID is set
	 * or no controller is registered for it.
	 */
	MixerController getMixer() throws PhoneGridException
	{
		if (user.getConfID() != null && MixerManager.getMixerController(user.getConfID()) != null)
			return MixerManager.getMixerController(user.getConfID());
		else
			throw new PhoneGridException(Errors.conference_not_created, PhoneGridException.CONFERENCE_NOT_FOUND);
	}

	/**
	 * Host side of GET_CONF. The requested conference ID is stored before the mixer lookup, so an
	 * unknown ID fails with CONFERENCE_NOT_FOUND and a peer not allowed in fails with
	 * OPERATION_NOT_ALLOWED. When a reflector is required, the reply gives its address, port and
	 * audio path; otherwise it gives the mixer's address, port and -1. The Base64 key and any
	 * extra local IPs follow.
	 */
	private String processGetConf(String[] args) throws PhoneGridException
	{
	  user.setConfID(args[1]);
		if (!getMixer().isCallerAllowed(user.getUserID()))
			throw new PhoneGridException(NLS.bind(Errors.not_authorized_join, user.getUserID()),
					PhoneGridException.OPERATION_NOT_ALLOWED);
		
		String mixerIP = getMixer().getMixerIP();
		int mixerPort = getMixer().getMixerDataPort();
		byte[] skey = getMixer().getEncryptionKey();
		String mixerIPs = "";
		// Extra IPs are listed only when this client has more than one. Any that equals the first
		// address is dropped as a duplicate by the receiving parser.
		if (Client.getInstance().getUserIP().length > 1)
		{
			for (int i=0; i < Client.getInstance().getUserIP().length; i++)
			{
				mixerIPs = mixerIPs + " " + Client.getInstance().getUserIP()[i];
			}
		}
		
		// Callers already present are replayed to the new peer as USER_ADDED and JOINING
		// notifications from a Job, separately from the reply to GET_CONF; errors there are
		// dropped.
		new Job("Notification of current callers") {
            protected IStatus run(IProgressMonitor arg0) {
                try {
                    Caller[] callers = getMixer().getCurrentCallers();
                    for (int i = 0; i < callers.length; i++) {
                        callerAdded(callers[i].getUserID(), callers[i].getLabel());
                        callerJoined(callers[i].getUserID(), callers[i].getLabel(), callers[i].getChannel().getId());
                    }
                } catch (PhoneGridException e) {
                }
                return Status.OK_STATUS;
            }
        }.schedule();
		
		if (session.isReflectorRequired())
		{
			return "OK "+session.getReflector().getIpAddress()+" "+session.getReflector().getPort()+
			" "+getMixer().isCallPrivate()+
			" "+session.getReflector().getAudioPathId()+
			" "+Base64.encode(skey)+
			mixerIPs;
		}
		else
		{
			return "OK "+mixerIP+" "+mixerPort+
			" "+getMixer().isCallPrivate()+
			" "+"-1"+
			" "+Base64.encode(skey)+mixerIPs;
		}
	}
		
	private void processLeaveConf() throws PhoneGridException
	{
		getMixer().removeCurrentCaller(user.getUserID(), true);
	}

	
	/**
	 * Moderator only: adds the named user to the conference's allowed callers.
	 */
	private String processAllowUser(String[] args) throws PhoneGridException 
	{
		checkModerator();
		String userID = args[1].replaceAll(SPACE_HOLDER, SPACE);
		getMixer().addAllowedCaller(userID);
		return "OK";
	}
	
	private void processPauseCall()
	{
		try {
			getMixer().pauseCall(user.getUserID());
		} catch (PhoneGridException e) {
		}
	}
	
	private void processResumeCall()
	{
		try {
			getMixer().resumeCall(user.getUserID());
		} catch (PhoneGridException e) {
		}
	}
	
	/**
	 * Applies the peer's recording flag to its own entry in the mixer; no moderator check is made.
	 */
	private String processRecordingCall(String[] args) throws PhoneGridException 
	{
		boolean rec = Boolean.valueOf(args[1]).booleanValue();
		getMixer().recordingCall(user.getUserID(), rec);
		return "OK";
	}
	

	/**
	 * Moderator only: an args[2] of "true", in any case, adds moderator rights, and anything else
	 * removes them.
	 */
	private String processSetModerator(String[] args) throws PhoneGridException
	{
		checkModerator();
		String userID = args[1].replaceAll(SPACE_HOLDER, SPACE);
		boolean enable = Boolean.valueOf(args[2]).booleanValue();
		if (enable)
			getMixer().addModerator(userID);
		else
			getMixer().removeModerator(userID);
		return "OK";
	}

	private String processDenyUser(String[] args)  throws PhoneGridException 
	{
		checkModerator();
		String userID = args[1].replaceAll(SPACE_HOLDER, SPACE);
		getMixer().denyCaller(userID);
		return "OK";
	}

	/**
	 * Throws OPERATION_NOT_ALLOWED unless the mixer lists this link's user as a moderator.
	 */
	private void checkModerator() throws PhoneGridException
	{
	  if (!getMixer().isModerator(user.getUserID()))
	  {
	    if (logger.isLoggable(Level.FINE))
	        logger.log(Level.FINE, new StringBuilder().append(user.getUserID()).append(LogMessages.PhoneGridSession_102).toString());
	    throw new PhoneGridException(Errors.moderator_only_action, PhoneGridException.OPERATION_NOT_ALLOWED);
	  }
	}
	
	/**
	 * Users may mute or unmute themselves; changing anyone else needs moderator rights. The second
	 * mixer argument tells the mixer whether the change is the user's own.
	 */
	private String processMuteUser(String[] args, boolean mute) throws PhoneGridException
	{
		String userID = args[1].replaceAll(SPACE_HOLDER, SPACE);
		if (!userID.equals(user.getUserID()))
			checkModerator();
		if (mute)
			getMixer().muteUser(userID, userID.equals(user.getUserID()));
		else
			getMixer().unmuteUser(userID, userID.equals(user.getUserID()));
		return "OK";
	}
	
	/**
	 * Same rule as processMuteUser, applied to video.
	 */
	private String processMuteVideo(String[] args, boolean mute) throws PhoneGridException
	{
		String userID = args[1].replaceAll(SPACE_HOLDER, SPACE);
		if (!userID.equals(user.getUserID()))
			checkModerator();
		if (mute)
			getMixer().muteVideo(userID, userID.equals(user.getUserID()));
		else
			getMixer().unmuteVideo(userID, userID.equals(user.getUserID()));
		return "OK";
	}
	
	/**
	 * Kicking oneself needs no moderator rights. A pending ring for that user is cancelled first,
	 * then the mixer removes the caller.
	 */
	private String processKickUser(String[] args) throws PhoneGridException
	{	
		String userID = args[1].replaceAll(SPACE_HOLDER, SPACE);
		if (!userID.equals(user.getUserID()))
			checkModerator();
		processInviteCancel(userID);
		getMixer().kickCurrentCaller(userID);
		return "OK";
	}

	/**
	 * Host side of START_VIDEO. It reads the peer's codec, port and size, plus the peer's sending
	 * reflector path IDs when seven or more tokens arrive. When the peer does not host the mixer,
	 * the reply adds this side's send codec MIME name, the reflector port or server video port,
	 * and the size, plus the receiving reflector path IDs when a reflector is required; video ICE
	 * then starts if preferences allow. Finally the mixer records the peer's details and starts
	 * video for it.
	 */
	private String processStartVideo(String[] args) throws PhoneGridException {
	  String codec = args[1];
	  int port = Integer.parseInt(args[2]);
	  int width = Integer.parseInt(args[3]);
	  int height = Integer.parseInt(args[4]);
	  int sendingReflectorVideoRTPId = -1;
	  int sendingReflectorVideoRTCPId = -1;
	  if (args.length >= 7) {
	    sendingReflectorVideoRTPId = Integer.parseInt(args[5]);
	    sendingReflectorVideoRTCPId = Integer.parseInt(args[6]);
	  }
	  ConfClient confClient = ConfClient.getConfClient(getConfID());
	  if (logger.isLoggable(Level.FINE)) {
	    logger.fine(new StringBuilder().append("active conf = ").append(activeConf).toString());
	    logger.fine(new StringBuilder().append("conf client = ").append(confClient).toString());
      logger.fine(new StringBuilder().append("send codec =  ").append(confClient.getSendVideoCodec()).toString());
      logger.fine(new StringBuilder().append("sendingReflectorVideoRTPId =  ").append(sendingReflectorVideoRTPId).toString());
      logger.fine(new StringBuilder().append("sendingReflectorVideoRTCPId =  ").append(sendingReflectorVideoRTCPId).toString());
      logger.fine(new StringBuilder().append("recevingReflectorVideoRTPId =  ").append(confClient.getReceivingReflectorVideoRTPPathId()).toString());
    logger.fine(new StringBuilder().append("recevingReflectorVideoRTCPId =  ").append(confClient.getReceivingReflectorVideoRTCPPathId()).toString());
	  }
      int recevingReflectorVideoRTPId = -1;
      int recevingReflectorVideoRTCPId = -1;

	  GIPSVideoCodec sendCodec = confClient.getSendVideoCodec();
	  int receivePort = Client.getServerVideoPort();

	  Canvas remoteCanvas = confClient.getRemoteCanvas();

	  boolean isHostingMixer = getMixer().isHostingMixer(user.getUserID());

	  String returnValue = "OK";

	  if (!isHostingMixer) {
	    if (session.isReflectorRequired()) {
	      Reflector reflector = session.getReflector();
	      recevingReflectorVideoRTPId = reflector.getVideoRTPPathId();
	      recevingReflectorVideoRTCPId = reflector.getVideoRTCPPathId();

	      returnValue += " "+sendCodec.getRtpPayloadMime()+" "+reflector.getPort()+" "+
	      sendCodec.getWidth()+" "+sendCodec.getHeight()+
	      " " + recevingReflectorVideoRTPId +
	      " " + recevingReflectorVideoRTCPId;

	    } else {
	      returnValue += " "+sendCodec.getRtpPayloadMime()+" "+receivePort+" "+
	      sendCodec.getWidth()+" "+sendCodec.getHeight();
	    }

      if (!_pluginPrefs.getBoolean(PREF_ICE_ENABLED)) {
        if (logger.isLoggable(Level.WARNING))
          logger.warning("[ICE] ICE disabled");
      } else if (!_pluginPrefs.getBoolean(PREF_ICE_VIDEO_ENABLED)) {
        if (logger.isLoggable(Level.WARNING))
          logger.warning("[ICE] 'video' media sessions disabled");
      } else 
        startICE(VIDEO_MEDIA_TYPE);
	  }

	  getMixer().addVideoCodecDetails(user.getUserID(), codec, port, width, height,
	      sendingReflectorVideoRTPId, sendingReflectorVideoRTCPId);

	  getMixer().startVideo(user.getUserID(), sendCodec,
	      receivePort, remoteCanvas, recevingReflectorVideoRTPId,
	      recevingReflectorVideoRTCPId, confClient, this);
	  // The local conference object, if any, is told that video started.
	  if (activeConf != null)
		  activeConf.videoStarted();

	  if(logger.isLoggable(Level.FINE)){
		  logger.fine("return " + returnValue);
	  }

	  return returnValue;
	}

	private String processStopVideo() throws PhoneGridException
	{
		getMixer().stopVideo(user.getUserID());
		if (activeConf != null)
			activeConf.videoStopped();
		return "OK";
	}

	private String processSendDTMF(String[] args) throws PhoneGridException {
		int eventNR = Integer.parseInt(args[1]);
		int inBand = Integer.parseInt(args[2]);

		getMixer().sendDTMF(eventNR, inBand);
		
		return "OK";
	}

	/**
	 * Host side of CREATE_CONF. The conference ID is taken only when MixerManager allows it, and
	 * that also makes the user the owner; otherwise the request ends with OPERATION_NOT_ALLOWED. A
	 * placeholder user ID of "N/A" is replaced by the requested one, while a different known ID is
	 * refused. Creating an existing controller again gives CONFERENCE_ALREADY_CREATED. The new
	 * controller runs on the server port, with this user as owner and moderator.
	 */
	private String processCreateConf(String[] args)
	throws PhoneGridException
	{
		if (MixerManager.isConfAllowed(args[1]))
		{
			user.setConfID(args[1]);
			user.setOwner(true);
		}
		String requestedUserID = args[2].replaceAll(SPACE_HOLDER, SPACE);
		String currentUserID = user.getUserID();
		if (currentUserID == null || "N/A".equals(currentUserID))
			user.setUserID(requestedUserID);
		else if (!currentUserID.equals(requestedUserID))
			throw new PhoneGridException(NLS.bind(Errors.not_authorized_create_conf, user.getConfID()),
					PhoneGridException.OPERATION_NOT_ALLOWED);
		if (!user.isOwner())
			throw new PhoneGridException(NLS.bind(Errors.not_authorized_create_conf, user.getConfID()),
					PhoneGridException.OPERATION_NOT_ALLOWED);

      if (user.getConfID() != null && MixerManager.getMixerController(user.getConfID()) != null)
          throw new PhoneGridException(Errors.conference_already_created, PhoneGridException.CONFERENCE_ALREADY_CREATED);

      MixerManager.createMixerController(user.getConfID(), true, Client.getServerPort());
      getMixer().addListener(this);
      getMixer().setOwner(user.getUserID());
      getMixer().addModerator(user.getUserID());
      // The topic is optional; when present it is Base64 of UTF-8, as encodeBase64 builds it.
      if (args.length >= 4) {
        byte[] bytes = Base64.decode(args[3]);
        String topic;
        try {
          topic = new String(bytes, "UTF8");
        } catch (Throwable e) {
          topic = new String(bytes);
        }
        getMixer().setConferenceTopic(topic);
      }
      String conferenceKey = Base64.encode(getMixer().getEncryptionKey());


      String mixerIPs = "";
      if (Client.getInstance().getUserIP().length > 1) {
        for (int i = 0; i < Client.getInstance().getUserIP().length; i++) {
          mixerIPs = mixerIPs + " " + Client.getInstance().getUserIP()[i];
        }
      }

      // Reply as parsed by createConferenceCall: the reflector's address, port and audio path, or
      // the mixer's address, port and -1, then the Base64 key. Only the direct form appends the
      // extra IPs.
      if (session.isReflectorRequired())
        return "OK " + session.getReflector().getIpAddress() + " " + session.getReflector().getPort() +
        " " + session.getReflector().getAudioPathId() +
        " " + conferenceKey;
      else
        return "OK " + getMixer().getMixerIP()
        + " " + getMixer().getMixerDataPort() +
        " " + "-1" + " " + conferenceKey + mixerIPs;
	}

	/**
	 * Verifies the peer's MD5withRSA signature of the challenge with the peer's public key. Any
	 * error while verifying counts as an invalid signature and ends in
	 * SESSION_AUTHENTICATION_FAULT.
	 */
	private String processChallenge(String[] args) throws PhoneGridException
	{
		byte[] signedChallenge = Base64.decode(args[1]);
		
		boolean challengeValid = false;
		
		try
		{
			Signature sig = Signature.getInstance("MD5withRSA");
			sig.initVerify(user.getPublicKey());
			sig.update(challenge);
			if (sig.verify(signedChallenge) == true)
				challengeValid = true;
		 }
		catch (Throwable ex)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		
		if (!challengeValid)
			throw new PhoneGridException(PhoneGridException.SESSION_AUTHENTICATION_FAULT);
		else
			return "OK";
	}
	
	/**
	 * Mixer callback for a caller leaving. With forceNotification, the peer gets LEAVING with the
	 * ID. When the leaver is this link's own user and the link is not yet closed, the link is
	 * closed without QUIT, and sessionClosed runs with removeFromMixer false. The result is the
	 * inverse of forceNotification in every case.
	 */
	protected boolean notifyCallerLeft(String userID, boolean forceNotification)
	{
		boolean ret = !forceNotification;
		String res = "";
		boolean close = false;
		if (userID.equals(user.getUserID()))
			close = true;
		res += (""+userID.replaceAll(SPACE, SPACE_HOLDER)+" ");
		res.trim();
		if (forceNotification)
			sendNotification("LEAVING "+res);
		if (close && !sessionClosed)
		{
			ret = !forceNotification;
			sessionClosed = true;
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, new StringBuilder().append(LogMessages.PhoneGridSession_116).append(user.getUserID()).toString());
			try {
			  close(false);
			} catch (PhoneGridException e) {
			}
			sessionClosed(3, false);
		}
		return ret;
	}

	/**
	 * Sends "JOINING <id> <name> <channel>" in the form the JOINING case of handleNotification
	 * reads.
	 */
	protected void notifyCallerJoined(String userID, String displayName, int channel)
	{
		String res = "";
		res += (userID.replaceAll(SPACE, SPACE_HOLDER)+" ");
		res += (""+displayName.replaceAll(SPACE, SPACE_HOLDER).trim());
		sendNotification("JOINING "+res+" "+channel);

	}
	
	public void sendVideoCodecChanged(GIPSVideoCodec newVideoCodec)
	{
		notifySendCodecChanged(newVideoCodec);
	}
	
	/**
	 * Four fields, in the order the VIDEO_SEND_CODEC_CHANGED case reads them: MIME name, width,
	 * height, frame rate.
	 */
	protected void notifySendCodecChanged(GIPSVideoCodec videoCodec)
	{
		sendNotification("VIDEO_SEND_CODEC_CHANGED "+videoCodec.getRtpPayloadMime()+" "+videoCodec.getWidth()+" "+videoCodec.getHeight()+" "+videoCodec.getFrameRate());
	}

	/**
	 * Disabling video on an IM link also closes its ICE video session and releases any wait on the
	 * video flag.
	 */
	protected void notifyVideoEnabled(boolean enabled)
	{
		sendNotification("VIDEO_ENABLED "+enabled);
    if (!enabled && session instanceof IMSession){
      closeMediaSession(VIDEO_MEDIA_TYPE);
    }
	}

	protected void notifyTopicChanged(String topic)
	{
		sendNotification("TOPIC "+encodeBase64(topic));
	}

	protected void notifyPrivateModeChanged(boolean mode)
	{
		sendNotification("PRIVATE "+mode);
	}

	protected void notifyConfTerminated(String msg)
	{
		sendNotification("CONF_TERMINATED "+encodeBase64(msg));
	}

	protected void notifyModeratorAdded(String userID)
	{
		sendNotification("MODERATOR_ADDED "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}

	protected void notifyModeratorRemoved(String userID)
	{
		sendNotification("MODERATOR_REMOVED "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}

	protected void notifyUserMuted(String userID, boolean selfMute)
	{
		sendNotification("USER_MUTED "+userID.replaceAll(SPACE, SPACE_HOLDER)+(selfMute ? " 1" : ""));
	}
	
	protected void notifyUserVideoMuted(String userID)
	{
		sendNotification("MUTE_VIDEO "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}
	
	protected void notifyUserVideoUnMuted(String userID)
	{
		sendNotification("UNMUTE_VIDEO "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}
	
	protected void notifyUserUnMuted(String userID, boolean selfUnmute)
	{
		sendNotification("USER_UNMUTED "+userID.replaceAll(SPACE, SPACE_HOLDER)+(selfUnmute ? " 1" : ""));
	}

	protected void notifyUserCallPaused(String userID)
	{
		sendNotification("USER_CALL_PAUSED "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}
	
	protected void notifyUserCallResumed(String userID)
	{
		sendNotification("USER_CALL_RESUMED "+userID.replaceAll(SPACE, SPACE_HOLDER));
	}

	protected void notifySIPEventStatus(String userID, int statusCode)
	{
		sendNotification("SIP_STATUS "+userID.replaceAll(SPACE, SPACE_HOLDER)+
				" "+statusCode);
	}
	protected void notifyCallerAdded(String userID, String label)
	{
		sendNotification("USER_ADDED "+userID.replaceAll(SPACE, SPACE_HOLDER)+
				" "+label.replaceAll(SPACE, SPACE_HOLDER));
	}
	
	
	/**
	 * The callee's answer to a RING goes back to the inviting host, whose ring session hands it to
	 * its observers.
	 */
	public void notifyRingResponse(int response) throws PhoneGridException
	{
		sendNotification("RING_RESPONSE "+response);

	}

	public void notifyRecordingCall(String userID, boolean rec) throws PhoneGridException
	{
		sendRequest("RECORDING_CALL"+" "+" "+rec);
	}
	
	private String processGetTopic() throws PhoneGridException
	{
		String topic = getMixer().getConferenceTopic();
		return "OK "+encodeBase64(topic);
	}
	
	/**
	 * Callee side of INVITE_TEL. The meeting name and message are Base64 of UTF-8, and the release
	 * is optional. The Client's observers decide the answer; if none is given, the reply is
	 * TELEPHONY_NOT_SUPPORTED. A phone number with spaces is sent with SPACE_HOLDER, and "N/A" is
	 * sent when there is none; "ext 12" becomes "OK <status> ext_0_12".
	 */
	private String processInviteTel(String[] args) throws PhoneGridException
	{
		byte[] bytes = Base64.decode(args[1]);
		String meetingName;
		try {
          meetingName = new String(bytes, "UTF8");
        } catch (Throwable e) {
          meetingName = new String(bytes);
        }
		
		bytes = Base64.decode(args[2]);
		String message;
		try {
		  message = new String(bytes, "UTF8");
		} catch (Throwable e) {
		  message = new String(bytes);
		}
		int numInvitees = Integer.parseInt(args[3]);
		String productRelease = null;
		if (args.length > 4)
		{
			bytes = Base64.decode(args[4]);
			try {
			  productRelease = new String(bytes, "UTF8");
			} catch (Throwable e) {
			  productRelease = new String(bytes);
			}
		}
		TelephonyInvite ti = Client.getInstance().notifyObserversTelephonyInviteIncoming(community.getId(), user.getUserID(), meetingName, message, numInvitees, productRelease);
		if (ti != null)
		{
			if (ti.getPhoneNumber() != null)
				return "OK "+ti.getStatus()+" "+ti.getPhoneNumber().replaceAll(SPACE, SPACE_HOLDER);
			else
				return "OK "+ti.getStatus()+" "+"N/A";
		}
		else
			throw new PhoneGridException(PhoneGridException.TELEPHONY_NOT_SUPPORTED);
	}
	
	private String processGetOwner() throws PhoneGridException
	{
		String res = "OK ";
		String owner = getMixer().getOwner();
		res = res+owner.replaceAll(SPACE, SPACE_HOLDER);
		return res;
	}
	
	/**
	 * Finds the RingLock for userID while holding the shared map's monitor, sets its response to 4
	 * and wakes the ringing job, which then sends STOPRING to the callee. Nothing happens when no
	 * ring is pending for that ID.
	 */
	private void processInviteCancel(String userID)
	{
		synchronized (ringLocks)
		{
			if (ringLocks.containsKey(userID))
			{
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, new StringBuilder().append(LogMessages.PhoneGridSession_144).append(userID).toString());
				// Cancel the ringing
				synchronized (ringLocks.get(userID))
				{
					((RingLock) ringLocks.get(userID)).setResponse(4);
					// Wake up the waiting thread
					ringLocks.get(userID).notify();
				}
			}
		}
	}
	
	/**
	 * Host side of an invite: the inviting peer must be allowed in the conference, and the invitee
	 * is then allowed too. A new outgoing session to the invitee is opened and attached to the
	 * mixer, so the invitee gets conference events. An observer wakes the RingLock when that link
	 * closes or a ring response arrives. After authenticating, the session sends RING. The result
	 * is 0 on any failure, 7 while ringing, or the callee's immediate answer.
	 */
	int processInvite(String[] args) throws PhoneGridException
	{
		if (!getMixer().isCallerAllowed(user.getUserID()))
			throw new PhoneGridException(NLS.bind(Errors.call_access_denied, user.getUserID()), PhoneGridException.OPERATION_NOT_ALLOWED);
	    
		String userID = args[1].replaceAll(SPACE_HOLDER, SPACE);
		getMixer().addAllowedCaller(userID);
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_145,
					new Object[] { getConfID(), userID, user.getUserID() }));
		// The ring lock keeps the invite non blocking; the session it holds can be cancelled
		final RingLock ringLock = new RingLock();
		ringLocks.put(userID, ringLock);
		try
		{
			final PhoneGridSession ringPGS = new PhoneGridSession(community, userID, getConfID());
			ringPGS.open();
			ringLock.setPgs(ringPGS);
			
			getMixer().addListener(ringPGS);
	
			ringPGS.addObserver(new PhoneGridSessionListener()
			{
				public void connectionClosed(int reason)
				{
					synchronized (ringLock)
					{
						ringLock.notifyAll();
					}
				}
	
				public void outdatedVersion(String version)
				{}
	
				public void error(final String msg)
				{
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, NLS.bind(LogMessages.err_ringing, msg));
				}
	
				public void ringResponse(int response)
				{
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, new StringBuilder().append(LogMessages.PhoneGridSession_148).append(response).toString());
					ringLock.setResponse(response);
					synchronized (ringLock)
					{
						ringLock.notifyAll();
					}
				}
			});
			
			
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_149, userID, community.getHost()));
			// Wait up to 30 seconds for the open to complete
			int timeOut = 300;
			// Polls every 100 ms, up to 300 times. If the session reports a failed open, its
			// exception leaves the loop through the outer catch.
			while (!ringPGS.isOpen() && timeOut-- > 0)
			{
				try
				{
					if(ringPGS.hasException()){
						throw ringPGS.getException();
					}
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{}
			}

			// Bail out if the session could not be opened
			if (!ringPGS.isOpen())
			{
				// Clear down the mixer listener
				try
				{
					// The session never opened, so it is detached and closed, and the invite ends
					// with 0.
					getMixer().removeListener(ringPGS);
					ringPGS.close(true);
				}
				catch (Exception e)
				{}
				ringLocks.remove(userID);
				return 0;
			}
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_151, userID, community.getHost()));
			if (!ringPGS.isAuthenticated())
				ringPGS.authenticate();
			// RING carries the conference ID, the inviter's ID with SPACE_HOLDER, and the
			// inviter's place text unchanged. processRing replies "OK 7 <timeout>" when it rings,
			// so a two-token reply gives the wait in milliseconds; a one-token reply such as "OK
			// 2" uses the default of 30000 ms.
			String inputRes =  ringPGS.sendRequest("RING "+getConfID()+" "
					+user.getUserID().replaceAll(SPACE,SPACE_HOLDER)+" "+args[2]);
			String[] res = Tools.getTokens(inputRes);
			int ringResponse = Integer.parseInt(res[0]);
			long inviteTimeOut;
			if(res.length == 2)
				inviteTimeOut = Long.parseLong(res[1]);
			else
				inviteTimeOut = DEFAULT_INVITE_TIMEOUT;
			// Set the response for later query
			ringLock.setResponse(ringResponse);
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_154,
						new Object[] { userID, user.getUserID(), new Integer(ringLock.getResponse()) }));
			// If the contact is Ringing - then we have to await the ring sequence to complete
			if (ringLock.getResponse() == 7)
			{
				// Process the response in a separate job
				final long inviteTimeOut1 = inviteTimeOut;
				// The job waits on the RingLock until the callee answers, the link closes, a
				// cancel arrives, or the timeout passes. Afterwards a response of 4 stops the
				// ringing on the callee, and a response still at 7 becomes 3. Unless the response
				// is 1, the ring session is detached and closed. The final code goes to the mixer
				// listeners, and the map entry is removed.
				new Job("Ringing") {
				    protected IStatus run(IProgressMonitor arg0) {
				      synchronized (ringLock)
						{
							try
							{
								ringLock.wait(inviteTimeOut1);
							}
							catch (InterruptedException e)
							{}
						}
						if (logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, new StringBuilder().append(LogMessages.PhoneGridSession_158).append(ringLock.getResponse()).toString());
						// Check if we are still ringing
						switch (ringLock.getResponse())
						{
						case 4:
							try
							{
								ringPGS.stopRinging();
							}
							catch (PhoneGridException e)
							{}
							break;
						case 7:
							ringLock.setResponse(3);
						default:
							break;
						}
						// Clear down the mixer listener
						try
						{
							if (ringPGS != null)
							{
								if(ringLock.getResponse() != 1){
									getMixer().removeListener(ringPGS);
									ringPGS.close(false);
								}							
								getMixer().notifyListenersInviteResponse(userID, ringLock.getResponse());								
							}
						}
						catch (Exception e)
						{}
						ringLocks.remove(userID);
						return Status.OK_STATUS;
				    }}.schedule();
				// Notify listeners that the ringing is now in process
				getMixer().notifyListenersInviteResponse(userID, 7);
				return 7;
			}
			else
			{
				// Clear down the mixer listener
				try
				{
					if (ringPGS != null)
					{
				  		if(ringLock.getResponse() != 1){
				  			getMixer().removeListener(ringPGS);
				  			ringPGS.close(true);
							}
					}
				}
				catch (Exception e)
				{}
				ringLocks.remove(userID);
				return ringLock.getResponse();
			}
		}
		catch (PhoneGridException ex)
		{
			// Any failure while opening, authenticating or ringing returns 0; the ring session, if
			// it was created, is cleaned up the same way.
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, NLS.bind(LogMessages.err_inviting, userID ), ex);
			// Clear down the mixer listener
			try
			{
				if (ringLock.getPgs() != null)
				{
				  if(ringLock.getResponse() != 1){
         	
					  getMixer().removeListener(ringLock.getPgs());
					  ringLock.getPgs().close(true);
					}
					
				}
			}
			catch (Exception e)
			{}
			ringLocks.remove(userID);
			return 0;
		}
	}

	/**
	 * Relays an invite result for userID to the peer as INVITE_RESPONSE.
	 */
	public void inviteResponse(String userID, int response)
	{
		sendNotification("INVITE_RESPONSE "+userID.replaceAll(SPACE, SPACE_HOLDER)
				+" "+response);
	}
	

	/**
	 * Cancels the pending incoming call invite, if any, and always replies OK.
	 */
	private String processStopRing()
	{
		String res = "OK";
		if (callInvite != null)
			callInvite.cancel();
		return res;
	}
	
	/**
	 * Host side of CALL_SIP: it needs SIP support and room under the mixer's caller limit. The
	 * dial is tagged with a random UID, which addSIPInfo records together with the call ID,
	 * address and display name. An address starting with "sip:A" counts as a PSTN number and turns
	 * the internal caller ID off. The display name defaults to the call ID.
	 */
	private String processCallSIP(String[] args) throws PhoneGridException
	{
		String res = null;
		if (!SIPFactory.isSIPAvailable())
			throw new PhoneGridException(PhoneGridException.SIP_UNSUPPORTED);
		
		getMixer().checkMaxCallerLimit();
		
		String sipAddress = args[1].replaceAll(SPACE_HOLDER, SPACE);
		String callID = args[2].replaceAll(SPACE_HOLDER, SPACE);
		String displayName = callID;
		if (args.length >= 4)
			displayName =  args[3].replaceAll(SPACE_HOLDER, SPACE);
		
		CallAction_Dial action_Dial = new CallAction_Dial(getMixer());
		action_Dial.setDestAddress(sipAddress);
		String UID = Tools.getRandomId();
		action_Dial.setOwnerUiDialogId(UID);
		
		boolean pstnNumber = sipAddress.indexOf("sip:A") == 0;
		Client.getInstance().setCallerIdInternal(!pstnNumber);
		
		if (SIPFactory.getInstance().processCallAction(action_Dial))
		{
			SIPFactory.getInstance().attachCallEventHandler(getMixer());

			getMixer().addSIPInfo(UID, callID, sipAddress, displayName);

			res = "OK "+callID;
		}
		else
			throw new PhoneGridException(NLS.bind(Errors.call_number_error, sipAddress), PhoneGridException.SIP_UNSUPPORTED);
		return res;
	}

	/**
	 * Callee side of RING: stores the conference ID and answers. With an invite already pending,
	 * the reply is a plain "OK 7". When Client.isDndMode is true, the reply is "OK 6" if voice
	 * mail forwarding is on and "OK 2" otherwise, and no invite is made. Otherwise the Base64
	 * place text shapes the invite: "audio:room::Join us" gives an audio call with the message
	 * "Join us". The reply then adds the invite timeout.
	 */
	private String processRing(String[] args)
	{
		String confID = args[1];
	  user.setConfID(args[1]);
	  String inviter =  args[2].replaceAll(SPACE_HOLDER, SPACE);
	  
	  // Default response: ringing
	  String res = "OK 7";
		
		//	Only one call invitation at a time
		if (callInvite == null)
		{
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.PhoneGridSession_164);
			if (Client.getInstance().isDndMode())
			{
				if (Client.getInstance().isVoiceMailForward())
					res = "OK 6";
				else
					res = "OK 2";
			}
			else
			{
				byte[] bytes = Base64.decode(args[3]);
				String placeID = null;
				try {
					placeID = new String(bytes, "UTF8");
				} catch (Throwable e) {
					placeID = new String(bytes);
				}

				String communityId = null;
				if (community != null) {
					communityId = community.getId();
				}
				
				callInvite = new CallInviteImpl(confID, communityId, true, this);
				callInvite.setCallOwner(inviter);
				callInvite.setPlaceId(confID);
			    callInvite.setInviter(inviter);
	    		callInvite.setAudioCall(placeID.indexOf("audio:")== 0);
	    		callInvite.setVideoCall(placeID.indexOf("video:") == 0);
			    int msgpos = placeID.indexOf("::");
			    if (msgpos >= 0) {
			      callInvite.setInvitationMessage(placeID.substring(msgpos + 2));
			    }
						
			    Client.getInstance().notifyObserversCallInviteIncoming(callInvite);
				res = "OK 7 "+CallInviteImpl.getInviteTimeOut();
			}		
		}
		return res;
	}

	private String processGetCallers() throws PhoneGridException
	{
		String res = "OK ";
		return res.trim();
	}
	
	/**
	 * IDs are separated by spaces and carry SPACE_HOLDER; trimming drops the trailing space, so
	 * with no recorders the reply is just "OK". The moderator and allowed-caller lists below
	 * follow the same pattern.
	 */
	private String processGetRecorders() throws PhoneGridException
	{
		String res = "OK ";
		String[] recorders = getMixer().getUsersRecording();
		for (int i = 0; i < recorders.length; i++)
			res = res+recorders[i].replaceAll(" ", SPACE_HOLDER)+" ";
		return res.trim();
	}
	
	private String processGetModerators() throws PhoneGridException
	{
		String res = "OK ";
		String[] moderators = getMixer().getModerators();
		for (int i = 0; i < moderators.length; i++)
			res = res+moderators[i].replaceAll(SPACE, SPACE_HOLDER)+" ";
		return res.trim();
	}
	
	private String processGetAllowedCallers() throws PhoneGridException
	{
		String res = "OK ";
		String[] callers = getMixer().getAllowedCallers();
		for (int i = 0; i < callers.length; i++)
			res = res+callers[i].replaceAll(SPACE, SPACE_HOLDER) + " ";
		return res.trim();
	}
	
	private String processGetPrivate() throws PhoneGridException
	{
		String res = "OK ";
		res = res+getMixer().isCallPrivate();
		return res;
	}
	
	private String processSetTopic(String[] args) throws PhoneGridException
	{
		byte[] bytes = Base64.decode(args[1]);
		String topic;
        try {
          topic = new String(bytes, "UTF8");
        } catch (Throwable e) {
          topic = new String(bytes);
        }
		checkModerator();
		getMixer().setConferenceTopic(topic);
		return "OK";
	}
	
	/**
	 * Host side of AUTH_ST: the token args[1] must validate for user ID args[2]. The peer then
	 * becomes a new User, which drops any conference ID set earlier. When no community was given,
	 * the first community matching host args[3] and the fixed provider ID is used; if none
	 * matches, IM_SERVICE_NOT_AVAILABLE is thrown. The peer's version args[4] is stored, and the
	 * reply carries the local version.
	 */
	private String processAuthST(String[] args) throws PhoneGridException
	{
		String output = null;
	    if (TokenService.validate(args[2].replaceAll(SPACE_HOLDER, SPACE), args[1]))
	    {
	    	user = new User(args[2].replaceAll(SPACE_HOLDER, SPACE));
	    	output = "OK "+Tools.getVersion();
	    	final String communityHost = args[3];
	    	if(community == null){
	    		CommunityHostFilter hostFilter = new CommunityHostFilter(communityHost);
	    		CommunityProviderIdFilter providerFilter = new CommunityProviderIdFilter("sametime");
	    		ICommunityFilter[] filters = new ICommunityFilter[]{hostFilter, providerFilter};

	    		CommunityInternal[] matchingCommunities = CommunityUtil.getCommunityMgr().filterCommunities(filters);
	    		if(matchingCommunities.length < 1)
	    			throw new PhoneGridException(PhoneGridException.IM_SERVICE_NOT_AVAILABLE);

	    		if(logger.isLoggable(Level.FINE))
	    			logger.log(Level.FINE, new StringBuilder().append(LogMessages.PhoneGridSession_178).append(matchingCommunities[0].getHost()).toString());

	    		community = matchingCommunities[0];
	    	}
	    	version = args[4];	   	    	
	    }
	    else
	    {
	    	// the rejected token is not written to the log
	    	if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_179, args[2], "****"));
	    	throw new PhoneGridException(PhoneGridException.SESSION_AUTHENTICATION_FAULT);  
	    }
	    	
		return output;
	}
	
		/**
		 * These MixerListener methods relay each mixer event to the peer as a notification, in the
		 * format handleNotification reads.
		 */
		public boolean callerLeft(String userID, final boolean forceNotification) {
			return notifyCallerLeft(userID, forceNotification);
		}

		public void callerJoined(String userID, String displayName,
				int channel) {
			notifyCallerJoined(userID, displayName, channel);
		}

		public void videoEnabled(boolean started) {
			notifyVideoEnabled(started);
		}
		
		public void callerAdded(String userID, String displayName) {
			notifyCallerAdded(userID, displayName);
		}

		public void conferenceTopicChanged(String topic) {
			notifyTopicChanged(topic);
		}

		public void privateModeChanged(boolean privateMode) {
			notifyPrivateModeChanged(privateMode);
		}

		public void conferenceTerminated(String msg) {
			notifyConfTerminated(msg);
			
		}

		/**
		 * Acts only when this link's user is the one denied: the peer is told the conference
		 * ended, with the access-denied text as the reason, and the link closes with reason 3.
		 */
		public void callerDenied(String userID) {
			if (user.getUserID().equals(userID))
			{
				notifyConfTerminated(Errors.call_access_denied);
				closeConnection(3);
			}
		}
		
		private void closeConnection(final int reason)
		{
			session.close(reason);
		}

		public void moderatorAdded(String userID) {
			notifyModeratorAdded(userID);
		}

		public void moderatorRemoved(String userID) {
			notifyModeratorRemoved(userID);
		}

		public void userMuted(String userID, boolean selfMute) {
			notifyUserMuted(userID, selfMute);
		}

		public void userUnMuted(String userID, boolean selfUnmute) {
			notifyUserUnMuted(userID, selfUnmute);
		}
		
		public void callPaused(String userID) {
			notifyUserCallPaused(userID);
		}

		public void callResumed(String userID) {
			notifyUserCallResumed(userID);
		}
		
		public void sipEvent(String sipUID, int eventCode) {
			notifySIPEventStatus(sipUID, eventCode);			
		}
		
		public void recordingCall(String userID, boolean rec) {
			sendNotification("USER_RECORDING_CALL "+
					userID.replaceAll(SPACE, SPACE_HOLDER)+" "+rec);	
		}
		
		public void userVideoMuted(String userID) {
			notifyUserVideoMuted(userID);
		}
		
		public void userVideoUnMuted(String userID) {
			notifyUserVideoUnMuted(userID);
		}
		 
		private void logFine(String text)
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine(text);
		}

		/**
		 * Helper class to store the state of a <code>PhoneGridSession</code> 
		 * user invite (to see if accepted or timed out) 
		 */
		private class RingLock
		{
			/**
			 * Answer code of the pending ring, 0 until set. The RingLock object itself is the
			 * monitor the ringing job waits on and the observers notify.
			 */
			private int response;

			/**
			 * Ring session, kept so the failure path in processInvite can detach and close it.
			 */
			private PhoneGridSession pgs;
			
			public RingLock()
			{}
								
			public int getResponse()
			{
				return response;
			}

			public void setResponse(int value)
			{
				response = value;
			}

			public PhoneGridSession getPgs()
			{
				return pgs;
			}

			public void setPgs(PhoneGridSession pgs)
			{
				this.pgs = pgs;
			}
		}

		public CommunityInternal getCommunity()
		{
			return community;
		}

		/**
		 * Callback when video starts or stops. On IM links, an enable sets _videoStarted and wakes
		 * a videoSessionReady waiting on _videoMutex; a disable is only logged.
		 */
		public void videoStatus(boolean enabled) {
      if(logger.isLoggable(Level.INFO))
        logger.info(new StringBuilder().append("[ICE] video ").append(enabled ? "ENABLED" : "DISABLED").append(" (").append(hashCode()).append(")").toString());
      if (enabled && session instanceof IMSession) {
        if(logger.isLoggable(Level.FINE))
          dumpChannels();
        synchronized (_videoMutex) {
          _videoStarted = true;
          _videoMutex.notify();
        }
      }
		}

    ////////////////////////////////////////////////////////////////
    // ICE handling...
    ////////////////////////////////////////////////////////////////

    public void startICE(String mediaType) {
      // This side starts ICE for mediaType as controller: createSession without SDP marks it as
      // controller, and sessionCreated will then send ICE_OFFER. Timeouts from preferences are
      // copied into the session properties. The session is stored before it is created, so the
      // peer's ICE_ACCEPT, which processIceAccept looks up by type, finds it.
      if(logger.isLoggable(Level.INFO))
          logger.info(new StringBuilder().append("[ICE] starting ICE for '").append(mediaType).append("' media session").toString());
      // STUN server...
      if (session.getStunServer() == null && logger.isLoggable(Level.INFO))
        logger.info("[ICE] STUN server not configured; only local interfaces will be detected");
      if(logger.isLoggable(Level.INFO))
        logger.info(new StringBuilder().append("[ICE] creating '").append(mediaType).append("' media session").toString());
      PhoneGridMediaSession ms = new PhoneGridMediaSession(mediaType, session.getStunServer());
      if (logger.isLoggable(Level.FINE))
        logger.fine(new StringBuilder().append("[ICE] '").append(mediaType).append("' media session ~ ").append(hashCode()).toString());
      // set session creation timeout...
      if (_pluginPrefs.contains(PREF_ICE_SESSION_TIMEOUT)) {
        Long timeout = _pluginPrefs.getLong(PREF_ICE_SESSION_TIMEOUT);
        if (logger.isLoggable(Level.FINE))
          logger.fine(new StringBuilder().append("[ICE] set '").append(mediaType).append("' media session creation timeout to ").append(timeout).append("ms").toString());
        ms.getProperties().setProperty("sessionTimeout", new StringBuilder().append(timeout).toString());
      }
      // set session negotiation timeout...
      if (_pluginPrefs.contains(PREF_ICE_NEGOTIATION_TIMEOUT)) {
        Long timeout = _pluginPrefs.getLong(PREF_ICE_NEGOTIATION_TIMEOUT);
        if (logger.isLoggable(Level.FINE))
          logger.fine(new StringBuilder().append("[ICE] set '").append(mediaType).append("' media session negotiation timeout to ").append(timeout).append("ms").toString());
        ms.getProperties().setProperty("negotiationTimeout", new StringBuilder().append(timeout).toString());
      }
      _media.put(mediaType, ms);
      ms.createSession();
    }
    
    /**
     * The peer started ICE. A non-controlling session is built from the offered SDP and replaces
     * any earlier session of that type; once created, it sends ICE_ACCEPT with its own SDP and
     * starts negotiating.
     */
    private void processIceOffer(String[] args) {
      String mediaType = new String(Base64.decode(args[1]));
      String sdp = new String(Base64.decode(args[2]));
      if(logger.isLoggable(Level.INFO))
          logger.info(new StringBuilder().append("[ICE] received OFFER for '").append(mediaType).append("' media session w/ SDP\n").append(sdp).toString());
      // STUN server...
      if (session.getStunServer() == null && logger.isLoggable(Level.INFO))
        logger.info("[ICE] STUN server not configured; only local interfaces will be detected");
      if(logger.isLoggable(Level.INFO))
        logger.info(new StringBuilder().append("[ICE] creating '").append(mediaType).append("' media session w/ SDP\n").append(sdp).toString());
      PhoneGridMediaSession ms = new PhoneGridMediaSession(mediaType, session.getStunServer());
      if (logger.isLoggable(Level.FINE))
        logger.fine(new StringBuilder().append("[ICE] '").append(mediaType).append("' media session ~ ").append(hashCode()).toString());
      _media.put(mediaType, ms);
      ms.createSession(sdp);
    }
    
    /**
     * The controller receives the peer's answer SDP and starts negotiating. When no session of
     * that type exists, the peer is sent ICE_FAIL.
     */
    private void processIceAccept(String[] args) {
      String mediaType = new String(Base64.decode(args[1]));
      String sdp = new String(Base64.decode(args[2]));
      PhoneGridMediaSession ms = _media.get(mediaType);
      if(logger.isLoggable(Level.INFO))
          logger.info(new StringBuilder().append("[ICE] '").append(mediaType).append("' media session ACCEPTED w/ SDP\n").append(sdp).toString());
      if (ms != null) {
        if(logger.isLoggable(Level.INFO))
          logger.info(new StringBuilder().append("[ICE] negotiating '").append(mediaType).append("' media session").toString());
        ms.startSession(sdp);
      } else {
        if (logger.isLoggable(Level.WARNING))
          logger.warning(new StringBuilder().append("[ICE] '").append(mediaType).append("' media session not found!").toString());
        sendNotification(new StringBuilder().append("ICE_FAIL").append(" ").append(encodeBase64(mediaType)).toString());
      }
    }
    
    /**
     * The peer's session of this type is ready; this side only logs it.
     */
    private void processIceReady(String[] args) {
      String mediaType = new String(Base64.decode(args[1]));
      if(logger.isLoggable(Level.INFO))
          logger.info(new StringBuilder().append("[ICE] received '").append(mediaType).append("' media session ready indication").toString());
    }
    
    /**
     * The peer's ICE failed, so the local session of that type is closed. For video, a waiting
     * videoSessionReady is woken; unless video had started by then, it gives up.
     */
    private void processIceFail(String[] args) {
      String mediaType = new String(Base64.decode(args[1]));
      logger.warning(new StringBuilder().append("[ICE] received '").append(mediaType).append("' media session failure indication").toString());
      PhoneGridMediaSession ms = _media.get(mediaType);
      if (ms != null)
        ms.closeSession();
      if (mediaType.equals(VIDEO_MEDIA_TYPE)){
        logger.fine(new StringBuilder().append("[ICE] waiting for '").append(mediaType).append("' mutex").toString());
        synchronized (_videoMutex) {
          logger.fine(new StringBuilder().append("[ICE] notify '").append(mediaType).append("' mutex").toString());
          _videoMutex.notify();
        }
        logger.fine(new StringBuilder().append("[ICE] '").append(mediaType).append("' mutex notified").toString());
      }
    }

    /**
     * Swaps the caller's audio channel onto the sockets of the negotiated ICE session.
     * 
     * @param ms
     * 
     * @return true if the audio channel now uses the ICE session sockets
     */
    boolean audioSessionReady(PhoneGridMediaSession ms) {
    	  boolean ready = false;
        try {
          MixerController mixer = null;
      	  // Waits once, up to the audio timeout (30000 ms by default), for _audioStarted. The wait
      	  // releases the mutex: closeMediaSession notifies it, while a flag set without a notify
      	  // is seen when the wait ends. If the flag is still false afterwards, as after a close,
      	  // no swap is made.
      	  synchronized (_audioMutex) {
      	    if (logger.isLoggable(Level.FINE))
          		logger.fine(new StringBuilder().append("[ICE] audio started? ").append(this._audioStarted).toString());
      	    if (!_audioStarted) {
        	    long timeout = _pluginPrefs.getLong(PREF_ICE_AUDIO_TIMEOUT);
        	    if (logger.isLoggable(Level.FINE))
          			logger.fine(new StringBuilder().append("[ICE] waiting ").append(timeout).append("ms for audio start notification").toString());
              _audioMutex.wait(timeout);
              if(logger.isLoggable(Level.FINE))
                logger.fine(new StringBuilder().append("[ICE] audio started? ").append(this._audioStarted).toString());
              if (_audioStarted) {
          	    if (logger.isLoggable(Level.FINE))
            			dumpChannels();
              } else {
              	if(logger.isLoggable(Level.WARNING))
                	logger.warning("[ICE] no audio start notification");
              	return ready;
              }
            }
            if (logger.isLoggable(Level.FINE))
	          	logger.fine("[ICE] audio ready");
      	  }
          // get remote audio bridge to the mixer
          try {
            // On the host, the caller's audio channel is found in the mixer by this link's user
            // ID; without a mixer, the conference client's own channel is used.
            mixer = getMixer();
          } catch (Exception e) {
          }
          if (logger.isLoggable(Level.FINE))
            logger.fine(new StringBuilder().append("[ICE] mixer? ").append(mixer != null).toString());
          if (mixer != null) {
            Caller[] callers = mixer.getCurrentCallers();
            if (logger.isLoggable(Level.FINE))
              logger.fine(new StringBuilder().append("[ICE] searching ").append(callers.length).append(" callers for ").append(user.getUserID()).toString());
            for (int i = 0; i < callers.length; i++) {
              if (callers[i].getUserID() == null) {
                if(logger.isLoggable(Level.WARNING))
                  logger.warning(new StringBuilder().append("[ICE] caller[").append(i).append("] ID is null").toString());
                continue;
              }
              if (callers[i].getChannel() == null) {
                if(logger.isLoggable(Level.WARNING))
                  logger.warning(new StringBuilder().append("[ICE] caller[").append(i).append("] audio channel is null for ").append(callers[i].getUserID()).toString());
                continue;
              }
              if (logger.isLoggable(Level.FINE))
                logger.fine(new StringBuilder().append("[ICE] audio channel ").append(callers[i].getChannel().getId()).append(" ~ ").append(callers[i].getUserID()).toString());
              if (user.getUserID().equals(callers[i].getUserID())) {
                if (logger.isLoggable(Level.FINE))
                  logger.fine(new StringBuilder().append("[ICE] found audio channel for ").append(user.getUserID()).toString());
                _audioChannel = callers[i].getChannel();
                break;
              }
            }
          } else {
            // get from client...
            if (logger.isLoggable(Level.FINE))
              logger.fine(new StringBuilder().append("[ICE] get audio channel for conference ").append(getConfID()).toString());
            _audioChannel = ConfClient.getChannel(getConfID());
          }
          // swap comm. channel...
          if (ms.getSession() == null) {
            if (logger.isLoggable(Level.FINE))
              logger.fine("[ICE] session not longer valid");
            return ready;
          }
          if (_audioChannel != null) {
            if (logger.isLoggable(Level.FINE))
              logger.fine(new StringBuilder().append("[ICE] replace audio channel ").append(_audioChannel.getId()).append(" for ").append(user.getUserID()).toString());
            DatagramSocket rtpSocket = ms.getSession().getDatagramSocket(RTP);
            DatagramSocket rtcpSocket = ms.getSession().getDatagramSocket(RTCP);
            if (rtpSocket == null || rtcpSocket == null) {
              if (logger.isLoggable(Level.FINE)) {
                if (rtpSocket == null)
                  logger.fine(new StringBuilder().append("[ICE] invalid RTP socket for '").append(ms.getType()).append("' media session").toString());
                if (rtcpSocket == null)
                  logger.fine(new StringBuilder().append("[ICE] invalid RTCP socket for '").append(ms.getType()).append("' media session").toString());
              }
              return ready;
            }
            if (logger.isLoggable(Level.FINE)) {
              logger.fine(new StringBuilder().append("[ICE] replace audio channel w/ '").append(ms.getType()).append("' media session RTP socket; local ").append(rtpSocket.getLocalSocketAddress()).append(", remote ").append(rtpSocket.getRemoteSocketAddress()).toString());
              logger.fine(new StringBuilder().append("[ICE] replace audio channel w/ '").append(ms.getType()).append("' media session RTCP socket; local ").append(rtcpSocket.getLocalSocketAddress()).append(", remote ").append(rtcpSocket.getRemoteSocketAddress()).toString());
            }
            // A null ICE session, meaning it was closed while waiting, or a missing socket returns
            // false before this point. The channel stops listening before its sockets are replaced
            // and starts again on the ICE sockets; ready becomes true only when this swap ran.
            if (_pluginPrefs.getBoolean(PREF_ICE_AUDIO_SWAP)) {
              _audioChannel.stopListening();
              _audioChannel.setRtpSocket(rtpSocket);
              _audioChannel.setRtcpSocket(rtcpSocket);
              _audioChannel.startListening();
              ready = true;
            } else if (logger.isLoggable(Level.WARNING))
              logger.warning("[ICE] audio channel swapping disabled");
          } else if (logger.isLoggable(Level.WARNING))
            logger.warning(new StringBuilder().append("[ICE] audio channel not found for ").append(user.getUserID()).toString());
        } 
        catch (Exception e) {
          // Any exception is logged and reported as not ready, so sessionReady sends ICE_FAIL.
          logger.severe(new StringBuilder().append("[ICE] error swapping audio channel; EXCEPTION: ").append(e.getLocalizedMessage()).toString());
      	}
        return ready;
    }
    
    /**
     * Video counterpart of audioSessionReady. It waits on _videoStarted, which videoStatus sets,
     * and searches for the channel the same way. The video channel is cast to
     * GIPSVideoChannelImpl, and its sockets are replaced without stopping or restarting it.
     */
    boolean videoSessionReady(PhoneGridMediaSession ms) {
    	  boolean ready = false;
        try {
          MixerController mixer = null;
      	  synchronized (_videoMutex) {
            if (logger.isLoggable(Level.FINE))
          		logger.fine(new StringBuilder().append("[ICE] video started? ").append(this._videoStarted).toString());
      	    if (!_videoStarted) {
        	    long timeout = _pluginPrefs.getLong(PREF_ICE_VIDEO_TIMEOUT);
        	    if (logger.isLoggable(Level.FINE))
            		logger.fine(new StringBuilder().append("[ICE] waiting ").append(timeout).append("ms for video start notification").toString());
              _videoMutex.wait(timeout);
              if (logger.isLoggable(Level.FINE))
                logger.fine(new StringBuilder().append("[ICE] video started? ").append(this._videoStarted).toString());
              if (_videoStarted) {
          	    if (logger.isLoggable(Level.FINE))
            			dumpChannels();
              } else {
              	if(logger.isLoggable(Level.WARNING))
                	logger.warning("[ICE] no video start notification");
              	return ready;
              }
            }
            if (logger.isLoggable(Level.FINE))
            logger.fine("[ICE] video ready");
      	  }
          // get remote video bridge to the mixer
          try {
            mixer = getMixer();
          } catch (Exception e) {
          }
          if (logger.isLoggable(Level.FINE))
            logger.fine(new StringBuilder().append("[ICE] mixer? ").append(mixer != null).toString());
          if (mixer != null) {
            Caller[] callers = mixer.getCurrentCallers();
            if (logger.isLoggable(Level.FINE))
              logger.fine(new StringBuilder().append("[ICE] searching ").append(callers.length).append(" callers for ").append(user.getUserID()).toString());
            for (int i = 0; i < callers.length; i++) {
              if (callers[i].getUserID() == null) {
                if(logger.isLoggable(Level.WARNING))
                  logger.warning(new StringBuilder().append("[ICE] caller[").append(i).append("] ID is null").toString());
                continue;
              }
              if (callers[i].getVideoChannel() == null) {
                if(logger.isLoggable(Level.WARNING))
                  logger.warning(new StringBuilder().append("[ICE] caller[").append(i).append("] video channel is null for ").append(callers[i].getUserID()).toString());
                continue;
              }
              if (logger.isLoggable(Level.FINE))
                logger.fine(new StringBuilder().append("[ICE] video channel ").append(callers[i].getVideoChannel().getChannelId()).append(" ~ ").append(callers[i].getUserID()).toString());
              if (callers[i].getUserID().equals(user.getUserID())) {
                if (logger.isLoggable(Level.FINE))
                  logger.fine(new StringBuilder().append("[ICE] found video channel for ").append(user.getUserID()).toString());
                _videoChannel = (GIPSVideoChannelImpl)callers[i].getVideoChannel();
                break;
              }
            }
          } else {
            // get from client...
            if (logger.isLoggable(Level.FINE))
              logger.fine(new StringBuilder().append("[ICE] get video channel for conference ").append(getConfID()).toString());
            _videoChannel = (GIPSVideoChannelImpl) ConfClient.getConfClient(getConfID()).getVideoChannel();
          }
          // swap comm. channel...
          if (ms.getSession() == null) {
            if (logger.isLoggable(Level.FINE))
              logger.fine("[ICE] session not longer valid");
            return ready;
          }
          if (_videoChannel != null) {
            if (logger.isLoggable(Level.FINE))
              logger.fine(new StringBuilder().append("[ICE] replace video channel ").append(_videoChannel.getChannelId()).append(" for ").append(user.getUserID()).toString());
            DatagramSocket rtpSocket = ms.getSession().getDatagramSocket(RTP);
            DatagramSocket rtcpSocket = ms.getSession().getDatagramSocket(RTCP);
            if (rtpSocket == null || rtcpSocket == null) {
              if (logger.isLoggable(Level.FINE)) {
                if (rtpSocket == null)
                  logger.fine(new StringBuilder().append("[ICE] invalid RTP socket for '").append(ms.getType()).append("' media session").toString());
                if (rtcpSocket == null)
                  logger.fine(new StringBuilder().append("[ICE] invalid RTCP socket for '").append(ms.getType()).append("' media session").toString());
              }
              return ready;
            }
            if (logger.isLoggable(Level.FINE)) {
              logger.fine(new StringBuilder().append("[ICE] replace video channel w/ '").append(ms.getType()).append("' media session RTP socket ").toString());
              logger.fine(new StringBuilder().append("[ICE] replace video channel w/ '").append(ms.getType()).append("' media session RTCP socket ").toString());
            }
            if (_pluginPrefs.getBoolean(PREF_ICE_VIDEO_SWAP)) {
              _videoChannel.setRtpSocket(rtpSocket);
              _videoChannel.setRtcpSocket(rtcpSocket);
              ready = true;
            } else if (logger.isLoggable(Level.WARNING))
              logger.warning("[ICE] video channel swapping disabled");
          } else if (logger.isLoggable(Level.WARNING))
            logger.warning(new StringBuilder().append("[ICE] video channel not found for ").append(user.getUserID()).toString());
        } 
        catch (Exception e) {
          logger.severe(new StringBuilder().append("[ICE] error swapping video channel; EXCEPTION: ").append(e.getLocalizedMessage()).toString());
      	}
        return ready;
    }
    
    /**
     * Binds the ICE session callbacks to this link: the offer, accept, ready and fail messages are
     * sent as notifications with a Base64 media type and SDP, and a ready session hands its
     * sockets to audioSessionReady or videoSessionReady.
     */
    class PhoneGridMediaSession extends MediaSessionAdapter {
      String _type = null;
      PhoneGridMediaSession(String mediaType, InetSocketAddress stun) {
        super(stun);
        _type = mediaType;
        if (logger.isLoggable(Level.INFO))
          logger.info(new StringBuilder().append("[ICE] creating '").append(mediaType).append("' media session, STUN server @ ").append(stun != null ? stun : "(NONE)").toString());
      }

      String getType() {
        return _type;
      }
      /**
       * Read from the "controller" property that createSession writes.
       */
      boolean isController() {
        return Boolean.parseBoolean(this.getProperties().getProperty("controller"));
      }
      public void createSession() {
        createSession(null);
      }

      @Override
      public void createSession(String sdp) {
        // A session created without remote SDP is the controller: the property is "true" here and
        // "false" when answering an offer.
        this.getProperties().setProperty("controller", new StringBuilder().append(sdp == null).toString());
        if (logger.isLoggable(Level.INFO))
          logger.info(new StringBuilder().append("[ICE] '").append(this.getType()).append("' media session controller? ").append(isController()).toString());
        super.createSession(sdp);
      }

      /**
       * The controller sends its SDP as ICE_OFFER and waits for the peer's ICE_ACCEPT; the
       * answering side sends ICE_ACCEPT and starts negotiating at once.
       */
      public void sessionCreated() {
        if (logger.isLoggable(Level.INFO))
          logger.info(new StringBuilder().append("[ICE] '").append(this.getType()).append("' media session created").toString());
        String sdp = this.getSDP();
        if (isController()) {
          if (logger.isLoggable(Level.FINE))
            logger.fine(new StringBuilder().append("[ICE] send OFFER w/ SDP\n").append(sdp).toString());
          sendNotification(new StringBuilder().append("ICE_OFFER").append(" ").append(encodeBase64(this.getType())).append(" ").append(encodeBase64(sdp)).toString());
        } else {
          if (logger.isLoggable(Level.FINE))
            logger.fine(new StringBuilder().append("[ICE] send ACCEPT w/ SDP\n").append(sdp).toString());
          sendNotification(new StringBuilder().append("ICE_ACCEPT").append(" ").append(encodeBase64(this.getType())).append(" ").append(encodeBase64(sdp)).toString());
          if(logger.isLoggable(Level.INFO))
            logger.info(new StringBuilder().append("[ICE] negotiating '").append(this.getType()).append("' media session").toString());
          this.startSession();
        }
      }
    
      /**
       * Runs the socket swap for this session's type, which can block up to the start timeout.
       * Success is announced with ICE_READY; failure sends ICE_FAIL and closes the session. An
       * unknown type counts as a failure.
       */
      public void sessionReady() {
        if(logger.isLoggable(Level.FINE))
          logger.fine(new StringBuilder().append("[ICE] '").append(this.getType()).append("' media session ready to use").toString());
        if(logger.isLoggable(Level.FINE))
          dumpChannels();
        try {
          boolean ready = false;
          if(this.getType().equals(AUDIO_MEDIA_TYPE))
          	ready = audioSessionReady(this);
          else if(this.getType().equals(VIDEO_MEDIA_TYPE))
          	ready = videoSessionReady(this);
          else if (logger.isLoggable(Level.FINE)) 
            logger.fine(new StringBuilder().append("[ICE] unknown '").append(this.getType()).append("' media session").toString());
          if (ready) {
            if (logger.isLoggable(Level.FINE))
              logger.fine(new StringBuilder().append("[ICE] '").append(this.getType()).append("' media session ready").toString());
            sendNotification(new StringBuilder().append("ICE_READY").append(" ").append(encodeBase64(this.getType())).toString());
          } else {
            if (logger.isLoggable(Level.FINE))
              logger.fine(new StringBuilder().append("[ICE] '").append(this.getType()).append("' media session failed").toString());
            sendNotification(new StringBuilder().append("ICE_FAIL").append(" ").append(encodeBase64(this.getType())).toString());
            this.closeSession();
          }
        } catch (Exception e) {
          logger.severe(new StringBuilder().append("[ICE] error readying session '").append(this.getType()).append("'; EXCEPTION: ").append(e.getLocalizedMessage()).toString());
        }
        
      }
      
      /**
       * Negotiation failed: the peer is sent ICE_FAIL and the local session is closed.
       */
      public void sessionFailed() {
        if (logger.isLoggable(Level.WARNING))
          logger.warning(new StringBuilder().append("[ICE] '").append(this.getType()).append("' media session negotiation failed").toString());
        sendNotification(new StringBuilder().append("ICE_FAIL").append(" ").append(encodeBase64(this.getType())).toString());
        this.closeSession();
      }
    }
    
    /**
     * Diagnostic dump of the link, the conference and every caller's channels, logged at INFO
     * although callers invoke it only at FINE. A missing mixer gives zero callers instead of an
     * error.
     */
    void dumpChannels() {
    	String tmp = "";
      MixerController mixer = null;
      tmp += new StringBuilder().append("session: ").append(session.hashCode()).append(" (").append((session instanceof IMSession ? "IM" : "local")).append(")\n").toString();
      tmp += new StringBuilder().append("conference ID: ").append(getConfID()).append("\n").toString();
      try {
        mixer = getMixer();
      } catch (Exception e) {
      	
      }
    	tmp += new StringBuilder().append("mixer: ").append(mixer != null).append("\n").toString();
    	Caller[] callers = mixer != null ? mixer.getCurrentCallers() : new Caller[0];
      tmp += new StringBuilder().append(callers.length).append(" current callers\n").toString();
      for (int i = 0; i < callers.length; i++) {
        GIPSChannel ac = callers[i].getChannel();
        GIPSVideoChannel vc = callers[i].getVideoChannel();
        tmp += new StringBuilder().append("caller[").append(i).append("]: ").append(callers[i].getUserID()).append(", audio channel ").append(ac != null ? ac.getId() : null).append(", video channel ").append((vc != null ? vc.getChannelId() : null )).append("\n").toString();
      }
      tmp += new StringBuilder().append("activeConf: ").append(activeConf).append("\n").toString();
      if (activeConf != null) {
        String id = activeConf.getConfID();
        tmp += new StringBuilder().append("activeConf conference ID: ").append(id).append("\n").toString();
	      GIPSChannel ac = ConfClient.getChannel(id);
	      tmp += new StringBuilder().append("activeConf audio channel: ").append(ac != null ? ac.getId() : null).append("\n").toString();
	      GIPSVideoChannel vc = activeConf.getConfClient().getVideoChannel();
	      tmp += new StringBuilder().append("activeConf video channel: ").append(vc != null ? vc.getChannelId() : null).append("\n").toString();
      }
      ConfClient cc = ConfClient.getConfClient(getConfID());
      tmp += new StringBuilder().append("ConfClient for ").append(getConfID()).append(": ").append(cc).append("\n").toString();
      if (cc != null) {
      	GIPSChannel ac = ConfClient.getChannel(getConfID());
        tmp += new StringBuilder().append("ConfClient audio channel: ").append(ac != null ? ac.getId() : null).append("\n").toString();
        GIPSVideoChannel vc = cc.getVideoChannel();
        tmp += new StringBuilder().append("ConfClient video channel: ").append(vc != null ? vc.getChannelId() : null).append("\n").toString();
      }
      logger.info(new StringBuilder().append("audio/video channel details:\n").append(tmp).toString());
    }

    /**
     * Resets the start flag and channel of the type under its mutex and notifies, so a
     * session-ready method waiting there wakes and gives up. It then closes and removes the ICE
     * session of that type; other type names reach only the map step.
     */
    private void closeMediaSession(String type) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(new StringBuilder().append("[ICE] closing '").append(type).append("' media session (").append(hashCode()).append(")").toString());
      }
      if (type.equals(AUDIO_MEDIA_TYPE)){
        synchronized (_audioMutex) {
          _audioChannel = null;
          _audioStarted = false;
          _audioMutex.notify();
        }
      } else if (type.equals(VIDEO_MEDIA_TYPE)){
        synchronized (_videoMutex) {
          _videoChannel = null;
          _videoStarted = false;
          _videoMutex.notify();
        }
      }
      if (_media.containsKey(type)) {
        PhoneGridMediaSession ms = _media.get(type);
        if (ms != null)
            ms.closeSession();
        _media.remove(type);
      } else {
      	if(logger.isLoggable(Level.FINE))
      		logger.fine(new StringBuilder().append("[ICE] '").append(type).append("' media session not found").toString());
      }
    }
}
