/*
 * Wraps one Sametime toolkit STSession as an RtcSession. The constructor loads and starts the
 * toolkit components. signIn configures connectivity and logs in, and the toolkit's login and
 * awareness callbacks then drive the signed-in state and notify registered listeners. Sign-in
 * completes in two steps: loggedIn only fills in the self object, while serviceAvailable installs
 * attribute filters, sets the signed-in flag and fires signedIn. A final logout stops and unloads
 * the STSession, but a reconnecting logout keeps it loaded. Presence, notification and meeting
 * services are created on demand over this session's STSession, and static tables shared by every
 * session in the JVM map capability keys to old and new attribute ids.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Self;
import com.ibm.collaboration.realtime.Service;
import com.ibm.collaboration.realtime.ServiceListener;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.AwarenessServiceEvent;
import com.lotus.sametime.awareness.AwarenessServiceListener;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STLoginId;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.types.STUserStatus;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.DirectSocketConnection;
import com.lotus.sametime.core.util.connection.HttpsConnection;
import com.lotus.sametime.core.util.connection.HybridPollingConnection;
import com.lotus.sametime.core.util.connection.SocketConnection;
import com.lotus.sametime.core.util.connection.Socks4Connection;
import com.lotus.sametime.core.util.connection.Socks5Connection;
import com.lotus.sametime.core.util.connection.TLSSocketConnection;
import com.lotus.sametime.im.InstantMessagingService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registered as login listener with the community service and as awareness listener with the
 * awareness service in initJavaToolkitComponents, so the callback methods below are invoked by
 * those two services.
 */
public class STRtcSession implements RtcSession , LoginListener, AwarenessServiceListener {

	public STRtcSession(SigninInfo info) {
		_info=info;
		try{
		// The name combines signin name, host and a hex counter so two sessions for the same user
		// and host still get distinct names; with the counter at 10 the suffix is "a" and the
		// counter moves to 11. If STSession still throws DuplicateObjectException, the catch below
		// logs it and _self stays null.
		this._session = new STSession(
				new StringBuilder("RtcSession::").append(_info.getSigninName()).append("::").append(_info.getHostName()).append("::").append(Integer.toHexString(_sessionCounter++)).toString());
		// Must run after _session is assigned, since it loads components into it; the STSelf is
		// then built on the already started session.
		initJavaToolkitComponents();
		this._self = new STSelf(_session,this);
		if (_logger.isLoggable(Level.FINE))
			_logger.fine(new StringBuilder("Creating new STRtcSession [")
					.append(this).append("] session count [").append(_sessionCounter).append("]").toString());
		}catch(DuplicateObjectException e){
			_logger.logp(Level.SEVERE,STRtcSession.class.getName(),"STRtcSession", "", e);
		}
	}

	// The STSession (holds the STComps)
	protected STSession _session;
	protected STPresenceService _presenceService=null;
	protected STMeetingService _meetingService=null;
	protected STNotificationService _notificationService=null;
	// The STBase comp used for handling logins/logouts
	protected CommunityService _communityService;
	// The STAwareness comp needed for self and other users status changes
	protected AwarenessService _awarenessService;
	// Signin information
	protected SigninInfo _info;
	// List of signin listener
	protected Vector _signinListeners = new Vector(1);
	// List of service listeners
	protected Vector _serviceListeners = new Vector(1);
	/**
	 * Passed as the attempt count to the community service's automatic reconnect when
	 * setAutoReSignin(true) is called.
	 */
	protected static final int SIGNIN_ATTEMPTS = 5;
	/**
	 * Passed as the timeout to the community service's automatic reconnect together with
	 * SIGNIN_ATTEMPTS.
	 */
	protected static final long TIMEOUT = 20000;
	// The STSelf object
	protected STSelf _self = null;

	/**
	 * Shared by all instances and incremented once per constructor call, so the logged count is
	 * the number of sessions constructed so far in the JVM.
	 */
	private static int _sessionCounter = 0; // session counter for IDs
	/**
	 * Counts STMeetingService creations by this session; it only appears in the log message.
	 */
	private int mtgSvcCount;
	
	//Connection timeout
	private int connectionTimeout = 15000;

	/**
	 * Becomes true only in serviceAvailable, on the first awareness availability after login, not
	 * in loggedIn; loggedOut clears it. serviceAvailable and serviceUnavailable read it to choose
	 * between completing sign-in and just notifying service listeners.
	 */
	private boolean _signedIn = false; // user signed in state
	
	// Sametime service components that we want
	// to enable
	protected static final String[] _semanticCompNames = {
		"com.lotus.sametime.community.STBase",
		
		 "com.lotus.sametime.conf.ConfComp",
		 "com.lotus.sametime.im.ImComp",
		 "com.lotus.sametime.places.PlacesComp",
		 "com.lotus.sametime.post.PostComp",
		 "com.lotus.sametime.storage.StorageComp",
		 "com.lotus.sametime.awareness.AwarenessComp",
		 "com.lotus.sametime.directory.DirectoryComp",
		 "com.lotus.sametime.lookup.LookupComp",
		 "com.lotus.sametime.token.TokenComp",
		 "com.lotus.sametime.names.NamesComp", 
		 "com.lotus.sametime.filetransfer.FileTransferComp",
		 "com.lotus.sametime.announcement.AnnouncementComp", 
		 "com.lotus.sametime.buddylist.BLComp", 
		 "com.lotus.sametime.location.LocationComp", 
		 "com.lotus.sametime.selectivestatus.SelectiveStatusComp", 
		 "com.lotus.sametime.loginattribute.LoginAttributeComp",
		 "com.lotus.sametime.capability.CapabilityComp",
		 "com.lotus.sametime.offlinemessages.OfflineMessageComp" };
	
	/**
	 * New capability key to attribute id, for example "voip" to 142; read by capabilityKeyToInt
	 * and capabilityIntToKey.
	 */
	static Hashtable s_capabilityToInt = new Hashtable();
	/**
	 * Values of s_capabilityToInt copied once at class initialization; Hashtable value order is
	 * unspecified, so the array order need not follow the order of the puts below.
	 */
	static Integer [] s_capabilityIntIds;
	/**
	 * Capability key to old attribute id, for example "voip" to 131; every value is added to the
	 * awareness attribute filter when sign-in completes.
	 */
	static Hashtable s_stOldCapabilities = new Hashtable();
	/**
	 * Keys of the 7.5 capability set, each of which also appears as a key of s_capabilityToInt.
	 */
	static Vector s_75_capabilities;

	static {
		// Runs at class initialization, before any session exists, so the tables are complete for
		// the first sign-in; it must not use _logger, which is only assigned in the later static
		// block.
		initCapabilityLists();
	}
	
	private static void initCapabilityLists() {
		// old capabilities with fixed int ids and string values.
		s_stOldCapabilities.put("ICT", new Integer(668));
		s_stOldCapabilities.put("camera", new Integer(4));
		s_stOldCapabilities.put("microphone", new Integer(2));
		s_stOldCapabilities.put("speaker", new Integer(3));
		s_stOldCapabilities.put("audioVideo", new Integer(1));
		s_stOldCapabilities.put("fileTransfer", new Integer(6));
		s_stOldCapabilities.put("richText", new Integer(129));
		s_stOldCapabilities.put("p2pFileTransfer", new Integer(130));
		s_stOldCapabilities.put("voip", new Integer(131));
		s_stOldCapabilities.put("voiceChat", new Integer(132));
		s_stOldCapabilities.put("telephony", new Integer(133));
		s_stOldCapabilities.put("Custom", new Integer(134));
		s_stOldCapabilities.put("CustomLocation", new Integer(135));

		// capability keys of the 7.5 set
		s_75_capabilities = new Vector();
		s_75_capabilities.add("richText");
		s_75_capabilities.add("p2pFileTransfer");		
		s_75_capabilities.add("voip");
		s_75_capabilities.add("voiceChat");
		s_75_capabilities.add("telephony");
		s_75_capabilities.add("Custom");
		s_75_capabilities.add("CustomLocation");
		s_75_capabilities.add("ChatFromMRC");

		// New capabilities and their int ids.
		// They are not removed from the hashtable when logging out, as this is a static hashtable
		// shared by all sessions in the JVM.
		s_capabilityToInt.put("richText", new Integer(140));
		s_capabilityToInt.put("p2pFileTransfer", new Integer(141));
		s_capabilityToInt.put("voip", new Integer(142));
		s_capabilityToInt.put("ICT", new Integer(143));   
		s_capabilityToInt.put("camera", new Integer(144));
		s_capabilityToInt.put("microphone", new Integer(145));
		s_capabilityToInt.put("speaker", new Integer(146));
		s_capabilityToInt.put("audioVideo", new Integer(147));
		s_capabilityToInt.put("fileTransfer", new Integer(148));
		s_capabilityToInt.put("voiceChat", new Integer(149));
		s_capabilityToInt.put("telephony", new Integer(150));
		s_capabilityToInt.put("Custom", new Integer(151));
		s_capabilityToInt.put("CustomLocation", new Integer(171));
		s_capabilityToInt.put("ChatFromMRC",new Integer(7));
				
		// Sized after all fourteen puts, so the array holds exactly the fourteen new ids.
		s_capabilityIntIds = new Integer[s_capabilityToInt.size()];
		s_capabilityToInt.values().toArray(s_capabilityIntIds);
	}
		
	/**
	 * Returns the shared static array itself, so a caller that writes into it changes the ids
	 * every later caller sees.
	 */
	public static Integer[] getCapabilityIds() {
		return s_capabilityIntIds;
	}
	
	// API Methods
	public Self getSelf() {		
		return _self;
	}

	protected void initJavaToolkitComponents() {
		// Every name in _semanticCompNames is loaded before the session starts; the getCompApi
		// casts below rely on STBase, AwarenessComp and ImComp being in that list.
		_session.loadComponents(_semanticCompNames);
		// Start the loaded components
		_session.start();
		_communityService = (CommunityService)_session.getCompApi("com.lotus.sametime.community.STBase");
		// Routes loggedIn and loggedOut to this session.
		_communityService.addLoginListener(this);
		_awarenessService  = (AwarenessService)_session.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
		// Routes serviceAvailable and serviceUnavailable to this session, which is where sign-in
		// completes.
		_awarenessService.addAwarenessServiceListener(this);
		
		InstantMessagingService  imService = (InstantMessagingService)_session.getCompApi("com.lotus.sametime.im.ImComp");
		imService.registerImType(1);
	}
	
	public void signIn() {
		
		// Calling signIn while already logged in does nothing, so repeated calls do not start a
		// second login.
		if (_communityService.isLoggedIn()) {
			// Already logged in
			return;
		}
		
		// An empty initial status leaves the login status as it is; the initial status must not be
		// null. When given, the status is set before the login call below so it applies to this
		// login, stamped with the current milliseconds cast to int.
		if (!_info.getInitialStatus().equals(""))
		{
			STUserStatus loginStatus = new STUserStatus(STPersonDocument.toSametimeStatus(_info.getInitialStatus()),  (int)System.currentTimeMillis(),_info.getInitialStatusDescription() );
			_communityService.setLoginStatus(true,loginStatus);
		}
		// Connectivity is rebuilt from ConnectionInfo before each login, so a changed connection
		// type or connection timeout takes effect at the next signIn.
		setConnectivity();

		// A token, when present, takes precedence and the password is not used.
		if (_info.getToken() != null) {
			_communityService.loginByToken(_info.getHostName(), 
						_info.getSigninName(), _info.getToken());
		} else {
			_communityService.loginByPassword(_info.getHostName(),
					_info.getSigninName(),
					_info.getPassword());
		}
	}
	
	public void signOut() {
		// The state change and listener notification happen in loggedOut once the community
		// service reports the logout.
		_logger.entering(STRtcSession.class.getName(), "signOut", this._self.getKey());
		_communityService.logout();
	}

	private void enableAutomaticReSignin(int signinAttempts, long timeout) {
		_communityService.enableAutomaticReconnect(signinAttempts, timeout);
	}

	private void disableAutomaticReSignin() {
		_communityService.disableAutomaticReconnect();
	}

	// Called whenever the current user has successfully logged in
	public void loggedIn(LoginEvent event) {
		// Only records the user's identity here; the signed-in flag and the signedIn callbacks
		// wait for serviceAvailable.
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(STRtcSession.class.getName(),"loggedIn",event.getLogin().getMyUserInstance().getId().getId());
			
		
		// Register a user instance listener so that we know whenever
		// the user status changes
		event.getLogin().addMyStatusListener(_self);
		
		// Get user instance information
		STUserInstance selfInstance = event.getLogin().getMyUserInstance();
		// The contact id comes from the instance's login id, not from its user id.
		_self.setDisplayName(selfInstance.getDisplayName());
		_self.setContactId(selfInstance.getLoginId().getId());
	}

	// Called whenever the current user has logged out for whatever
	// reason
	public void loggedOut(LoginEvent event) {
		
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(STRtcSession.class.getName(),"loggedOut",_info.getPresentityId());
		// Cleared before any listener runs, so a listener calling isSignedIn from signedOut sees
		// false.
		_signedIn = false;
		
		// Presence and meeting services exist only if they were requested earlier; each hears of
		// the logout before the signin listeners do.
		if(_presenceService!=null) _presenceService.serviceDown();
		
		if (_meetingService!=null)
		{
			_meetingService.loggedOut();
		}
		
		// Carries the toolkit's reason code and reconnect flag, so listeners can tell a final
		// logout from one the automatic reconnect will retry.
		SigninEvent sEvent = new SigninEvent(this, event.getReason(),event.isReconnecting());
		
		// Call listeners
		Vector temp = (Vector)this._signinListeners.clone();

		// Clone the list since a listeners could un-register other listeners
		// iteration problems
		Iterator iter = temp.iterator();
		while (iter.hasNext()) {
			SigninListener l = (SigninListener) iter.next();
			l.signedOut(sEvent);
		}
		
		// A reconnecting logout keeps the STSession and its components loaded for the automatic
		// reconnect; otherwise the session is stopped and then unloaded, in that order.
		if (!event.isReconnecting())
		{
			_session.stop();
			_session.unloadSession();
		}
	}

	/**
	 * Copy-on-write: a new Vector replaces the field, so loops over an earlier snapshot in the
	 * callback methods are not disturbed. Adding the same listener twice registers it twice.
	 */
	public synchronized void addSigninListener(SigninListener listener) {
		Vector temp = (Vector)this._signinListeners.clone();
		temp.addElement(listener);
		this._signinListeners = temp;
	}

	/**
	 * Removes only the first occurrence; removing a listener that is not registered just installs
	 * an equal copy.
	 */
	public synchronized void removeSigninListener(SigninListener listener) {
		Vector temp = (Vector)this._signinListeners.clone();
		temp.removeElement(listener);
		this._signinListeners = temp;
	}

	public boolean isSignedIn() {
		return _signedIn;
	}

	/**
	 * Enabling passes five attempts and a 20000 timeout to the community service; disabling turns
	 * its automatic reconnect off.
	 */
	public void setAutoReSignin(boolean state) {
		if (state) {
			// Enable automatic relogin
			int signinAttempts = SIGNIN_ATTEMPTS;
			long timeout = TIMEOUT;
			enableAutomaticReSignin(signinAttempts, timeout);

		} else {
			disableAutomaticReSignin();
		}
	}

	public void serviceUnavailable(AwarenessServiceEvent arg0) {
		_logger.entering(STRtcSession.class.getName(),"serviceUnavailable");
		// Service-down is forwarded only while signed in; before sign-in completes it is ignored.
		if(_signedIn)
		{
			Vector listeners = (Vector) this._serviceListeners.clone();
			Iterator iter = listeners.iterator();
			while (iter.hasNext()) {
				ServiceListener l = (ServiceListener) iter.next();
				l.presenceServiceDown();
			}	
		}		
	}

	public void serviceAvailable(AwarenessServiceEvent event) {
		_logger.entering(STRtcSession.class.getName(),"serviceAvailable");
		// While signed in, availability means the awareness service came back, so only the service
		// listeners are told and the sign-in steps below are skipped.
		if(_signedIn)
		{
			// call service up
			Vector listeners = (Vector) this._serviceListeners.clone();
			Iterator iter = listeners.iterator();
			while (iter.hasNext()) {

				ServiceListener l = (ServiceListener) iter.next();
				l.presenceServiceUp();
				
			}
			return;
		}
		
		// From here on this is the first availability after login, which completes sign-in; _self
		// starts receiving its own attribute changes.
		_awarenessService.addMyAttributeListener(_self);
		
		// add a push filter for all of our capabilities and attributes that would show up in a buddy list
		// and notification date
		
		applyAttributeFilterPatch();
		
		// add a filter for push on the old capabilities
		
		int[] attrFilter = new int [s_stOldCapabilities.size()];
		// The fixed filter from applyAttributeFilterPatch is set first and the old ids are then
		// added on top of it with addToAttrFilter. The array is sized to the old table, so each
		// old id fills exactly one slot.
		int i=0;
		for (Enumeration e = s_stOldCapabilities.keys() ; e.hasMoreElements() ;) {
			int attributeId = ((Integer) s_stOldCapabilities.get(e.nextElement())).intValue();
			attrFilter[i++] = attributeId;
		}
	   
		// This adds old ids 134 and 135, which the fixed list in applyAttributeFilterPatch does
		// not contain.
		_awarenessService.addToAttrFilter(attrFilter);
		
		// Set before the signedIn callbacks, so listeners calling isSignedIn see true, and so
		// later availability events take the branch above.
		_signedIn = true;
		// Reason 0 is used for a successful sign-in.
		SigninEvent ev = new SigninEvent(this, 0);
		// Call listeners

		Vector temp = (Vector) this._signinListeners.clone();
		Iterator iter = temp.iterator();
		while (iter.hasNext()) {
			SigninListener l = (SigninListener) iter.next();
			l.signedIn(ev);
				
		}		
	}
	
	/**
	 * The first eleven codes are the old ids of s_stOldCapabilities other than 134 and 135. The
	 * codes 140 to 150 are ids from s_capabilityToInt, and the remaining codes are passed through
	 * as given.
	 */
	private void applyAttributeFilterPatch(){
		// Sets the filter of attributes and capabilities that are pushed for watched users.
		int[] keys ={6, 129, 130, 133, 1, 4, 668, 2, 131, 3, 132 //capability codes 
				, 9001, 9002, 9003, 9009, 9010, 9013, 9014, 9019, 9024
				, 9025, 9018, 9028, 9029, 9060, 9061, 12000, 9032, 9015, 9004, 9005, 9040, 40000, 40001, 9012, 9011, 9027
				, 9030, 9031, 9033, 170, 148, 140, 141, 150, 147, 144, 143, 145, 142, 146, 149, 9035, 400
			};
		
		_awarenessService.setAttrFilter(keys);
		
	}
	
	public SigninInfo getSigninInfo(){
		return _info;
	}

	public synchronized Service getMeetingService() {
		// Returns null when not signed in and no meeting service exists yet. Once created, the
		// same instance is returned even after sign-out, and loggedOut informs it of each logout.
		if(isSignedIn())
			if(_meetingService==null){
				_meetingService=new STMeetingService(_session,this);
				mtgSvcCount++;
				if (_logger.isLoggable(Level.FINE))
					_logger.fine(new StringBuilder("New STMeetingService [")
							.append(_meetingService).append(" instance ").append(mtgSvcCount).append("] created for STRtcSession [").append(this).append("]").toString());
			}		
		return _meetingService;
	}

	public synchronized Service getPresenceService() {
		// Created on first request whatever the sign-in state; the instance is kept and receives
		// serviceDown from loggedOut.
		if (_presenceService==null)
		{
			_presenceService = new STPresenceService(_session,this);
			if (_logger.isLoggable(Level.FINE))
				_logger.fine(new StringBuilder("New STPresenceService [")
						.append(_presenceService).append("] created for STRtcSession [")
						.append(this).append("]").toString());
		}
		return _presenceService;
	}

	/**
	 * Exposes the STSession that the presence, meeting and notification services are also built
	 * on.
	 */
	public Object getProtocolSession() {
		return _session;
	}

	public synchronized Service getNotificationService() {
		// Created once on demand and reused; the method is synchronized, so concurrent first calls
		// still create a single instance.
		if (_notificationService==null)
		{
			_notificationService = new STNotificationService(_session,this);
			if (_logger.isLoggable(Level.FINE))
				_logger.fine(new StringBuilder("New STNotificationService [")
						.append(_notificationService).append("] created for STRtcSession [")
						.append(this).append("]").toString());
		}
		return _notificationService;
	}
	
	// Get a sametime user from a presentity key. There are instances where only
	// an STUser is required
	public static STUser createSTUser (PresentityKey key) {
		// Display name and description are left empty; only id, community name and the external
		// flag are carried over.
		STUser stUser = new STUser(new STId(key.getId(),key.getCommunityName()),"","");
		if(key.isExternalUser())
			stUser.setExternalUser();
		return stUser;
	}
	
	// Create a user instance based on a user account.
	// Without a contact id only an STUser is created.
	public static STUser createSTUser(MeetingParticipant user) {
		// Without a contact id the result is a plain STUser; with one it is an STUserInstance
		// whose login id is the contact id and whose address is the local host.
		PresentityKey key = user.getKey();
		String  contactId = user.getContactId();
		STUser stUser = null;
		if ( contactId == null ) {
			stUser = new STUser(new STId(key.getId(),key.getCommunityName()),"","");
		} else {
			try {
				stUser = new STUserInstance(new STLoginId(contactId,""),
											(short)4099,
											new STId(key.getId(),key.getCommunityName()),
											"","", InetAddress.getLocalHost(),
											new STServer(new STId("",""),"",""));
			} catch ( UnknownHostException e ) {
				// Returns null when the local host cannot be resolved, so callers must handle a
				// null user.
				_logger.logp(Level.SEVERE,STMeeting.class.getName(),"createUserInstance", "", e);
				return null;
			}
		}
		if (user.getKey().isExternalUser())
			stUser.setExternalUser();
		return stUser;		
	}
	
	
	// Create PresentityKey from STUser. This function should be independent on 
	// the Self.
	public static PresentityKey createPresentityKey (STUser user)
	{
		// The assertion only acts when assertions are enabled; otherwise a null user fails at the
		// next line.
		assert(user != null);
		
		String userId = user.getId().getId();
		String communityName = user.getId().getCommunityName();
		
		if(user.isExternalUser())
		{
			// External ids lose a three-character prefix cut by length, for example "@E user1"
			// becomes "user1"; the prefix text itself is not checked.
			String noPrefix = "@E ";
			userId = userId.substring(noPrefix.length());
		}
		
		return new PresentityKey(userId, communityName, user.isExternalUser());
	}

	public void setConnectionTimeout(int timeout) {
		// Takes effect at the next signIn, when setConnectivity builds new connections with it.
		this.connectionTimeout = timeout;
		
	}	
	
	//Start support for multiple connection types
	private void setConnectivity() {
		ConnectionInfo connectionInfo = _info.getConnectionInfo();
		
		// Without ConnectionInfo the community service keeps its current connectivity, only the
		// exit is logged, and signIn still logs in.
		if(connectionInfo == null) {
			_logger.exiting(STRtcSession.class.getName(),"setConnectivity", "the ConnectionInfo is not set");
			return ;
		}
		
		String stServer = _info.getHostName();
		short stPort = connectionInfo.getHostPort();
		String proxyServer = connectionInfo.getProxyHost();
		short proxyPort = connectionInfo.getProxyPort();
		
		 //For debugging
		_logger.logp(Level.FINEST, STRtcSession.class.getName(), "setConnectivity",
				new StringBuilder( "Sametime Server ").append(stServer).append(":").append(stPort).toString());
		
		//Setup connection types
		int connectionType = connectionInfo.getConnectionType();
		
		// Each case hands the community service a connection array for its type. The
		// browser-settings case lists a plain socket first and HTTP polling second, and every
		// other case gives a single connection.
		switch (connectionType) {
		case 0: { // browser settings
			_logger.logp(Level.FINEST, STRtcSession.class.getName(), "setConnectivity",
								"Connecting with browser settings");
			Connection[] browserConnections = new Connection[] {
			                 new SocketConnection (
			                     stPort, connectionTimeout),
			                 new HybridPollingConnection(
			                     null, // didnt find proxy using autodetect
			                     stPort,
			                     true,
			                     false, // never use port 443
			                     null, // this param says "use ip to get to ST
			                         // while ignoring hostname"
			                     (short) 0, // only specify for "use ip
			                     true, //use ST-side proxy
			                     null, // no user-id
			                     null, // no password
			                     true, // this will fall back to tunneling
			                     connectionTimeout)
			             };
			_communityService.setConnectivity(browserConnections);
		}
			break;

		case 1: { // direct connection
			_logger.logp(Level.FINEST, STRtcSession.class.getName(), "setConnectivity",
								"Connecting with direct connection");
 			Connection[] directConnection = new Connection[] {
				new DirectSocketConnection(stPort, connectionTimeout) 
			};
			_communityService.setConnectivity(directConnection);
		}
			break;
				
		case 2: { // direct http connection
			_logger.logp(Level.FINEST, STRtcSession.class.getName(), "setConnectivity",
								"Connecting with direct http connection");
                        
            Connection[] directHttpConnections = new Connection[] {
			                     new HybridPollingConnection (
			                     "",
			                     stPort,
			                     true,
			                     false, // never use port 443
			                     null, // this param says "use ip to get to ST
			                         // while ignoring hostname"
			                     (short) 0, // only specify for "use ip
			                     false, //not use ST-side proxy
			                     null, // no user-id
			                     null, // no password
			                     false, // this will not fall back to tunneling
			                     connectionTimeout)};
            _communityService.setConnectivity(directHttpConnections);			
		}
			break;

		case 3: { // socks4 proxy
			// Proxy cases 3 to 6 require a non-empty proxy host. Without one the error is logged,
			// connectivity is left unchanged, and the login in signIn still goes ahead.
			if(	proxyServer == null ||
				proxyServer.length() == 0) {
		        _logger.logp(Level.SEVERE, STRtcSession.class.getName(), "setConnectivity",
	        		"proxyServer is not set");
		        return;				
			}
			_logger.logp(Level.FINEST, STRtcSession.class.getName(), "setConnectivity",
					"Connecting with socks4 proxy, proxy = " + proxyServer + 
					" proxy port = " + proxyPort + "  resolveLocally=" +
					connectionInfo.getProxyResolvesLocally());
			
			short proxyResolvesLocally;
            // Resolving locally maps to 0 and otherwise to 1 for the Socks4Connection argument.
            if(connectionInfo.getProxyResolvesLocally())
                proxyResolvesLocally = 0;
            else
                proxyResolvesLocally = 1;

            Connection[] socks4Connection = new Connection[] { new Socks4Connection(stPort,
            		proxyServer, proxyPort, null,
                	connectionTimeout, proxyResolvesLocally) };
			
			_communityService.setConnectivity(socks4Connection);
		}
			break;

		case 4: { // socks5 proxy
			if(	proxyServer == null ||
				proxyServer.length() == 0) {
		        _logger.logp(Level.SEVERE, STRtcSession.class.getName(), "setConnectivity",
	        		"proxyServer is not set");
		        return;				
			}
			_logger.logp(Level.FINEST, STRtcSession.class.getName(), "setConnectivity",
					"Connecting with socks5 proxy, proxy = " + proxyServer + 
					" proxy port = " + proxyPort + "  resolveLocally=" +
					connectionInfo.getProxyResolvesLocally() + "Authentication: User Name = " + 
					connectionInfo.getProxyUserName());
			
			short proxy5ResolvesLocally;
            // Same mapping as the socks4 case: resolving locally gives 0, otherwise 1.
            if(connectionInfo.getProxyResolvesLocally())
                proxy5ResolvesLocally = 0;
            else
                proxy5ResolvesLocally = 1;
			
            Connection[] socks5Connection = new Connection[] { new Socks5Connection(stPort,
            		proxyServer,proxyPort,
                	connectionInfo.getProxyUserName(),
                	connectionInfo.getProxyPassword(),
                	connectionTimeout, proxy5ResolvesLocally) };
            _communityService.setConnectivity(socks5Connection);
		}
			break;

		case 5: { // http proxy
			if(	proxyServer == null ||
				proxyServer.length() == 0) {
		        _logger.logp(Level.SEVERE, STRtcSession.class.getName(), "setConnectivity",
	        		"proxyServer is not set");
		        return;				
			}
			_logger.logp(Level.FINEST, STRtcSession.class.getName(), "setConnectivity",
					"Connecting with http proxy, proxy = " + proxyServer + 
					" proxy port = " + proxyPort);
            
			String authUserName = connectionInfo.getProxyUserName();
			String authPassword = connectionInfo.getProxyPassword();
						
			// Uses the proxy host and port with optional proxy credentials, and sets tunneling and
			// tunnel fallback off.
			Connection[] httpProxyConnection =  new Connection[] {new HybridPollingConnection(null,
                                stPort,
                                true,
                                false, // never use port 443
                                proxyServer,
                                proxyPort,
                                false, // do not attempt to tunnel
                                authUserName,
                                authPassword,
                                false, // this will not fall back to tunneling
                                connectionTimeout)};
			
			_communityService.setConnectivity(httpProxyConnection);
		}
			break;
			
		case 6: { // https proxy
			if(	proxyServer == null ||
				proxyServer.length() == 0) {
		        _logger.logp(Level.SEVERE, STRtcSession.class.getName(), "setConnectivity",
	        		"proxyServer is not set");
		        return;				
			}
			_logger.logp(Level.FINEST, STRtcSession.class.getName(), "setConnectivity",
					"Connecting with https proxy, proxy = " + proxyServer + 
					" proxy port = " + proxyPort +
					"Authentication: User Name = " + 
					connectionInfo.getProxyUserName());
						
			Connection[] httpsProxyConnection =  new Connection[] {new HttpsConnection    (stPort,
                          proxyServer,
                          proxyPort,
                          connectionInfo.getProxyUserName(),
                          connectionInfo.getProxyPassword(),
                          connectionTimeout) };
			
			_communityService.setConnectivity(httpsProxyConnection);
		}
			break;
			
		// Takes its target from the reverse proxy URL instead of the host name and port, and
		// unlike cases 3 to 6 it does not check the proxy host.
		case 7: { // reverse proxy
			Connection[] rpConnection = new Connection[] { new HybridPollingConnection(
	                				connectionInfo.getReverseProxyURL(),
                                    true,
                                    null, // did not find proxy using autodetect
                                    (short) 0, // only specify for "use ip
                                    true, //use Proxy-side proxy
                                    connectionInfo.getProxyUserName(),
                                    connectionInfo.getProxyPassword(),
                                    false, // this will not fall back to tunneling
                                    connectionTimeout)};
			
			_communityService.setConnectivity(rpConnection);
		}
			break;
			
		case 8: { // TLS direct connection
			_logger.logp(Level.FINEST, STRtcSession.class.getName(), "setConnectivity",
					"Connecting with TLS connection, port = " + stPort);
			// Uses only the host port and the connection timeout; no proxy fields are read.
			Connection[] tlsConnection = new Connection[] { new TLSSocketConnection(stPort, connectionTimeout)};
			_communityService.setConnectivity(tlsConnection);
		}
			break;
		
		default:
			// An unknown type sets no connectivity, and the login in signIn proceeds anyway.
			_logger.logp(Level.SEVERE, STRtcSession.class.getName(), "setConnectivity",
							"unknown connection type");
		}
	}
	
	protected static Integer capabilityToOldAttribute(String capabilityKey) {
		// Returns null for keys without an old id, for example "ChatFromMRC".
		return ((Integer) s_stOldCapabilities.get(capabilityKey));
	}

	protected static String oldCapabilityIntToKey(int attributeId) {
		// Linear scan of the old table; old ids are unique, so at most one key matches, and an id
		// no key maps to gives null.
		for (Enumeration e = s_stOldCapabilities.keys() ; e.hasMoreElements() ;) {
			String capabilityKey = (String) e.nextElement();
			int id = ((Integer) s_stOldCapabilities.get(capabilityKey)).intValue();
			
			if (id == attributeId) {
				return capabilityKey;
			}
		}
		
		return null;
	}

	protected static Integer capabilityKeyToInt(String capabilityKey) {
		// For example "voip" gives 142; an unknown key gives null.
		return ((Integer) s_capabilityToInt.get(capabilityKey));
	}
	
	protected static String capabilityIntToKey(int attributeId) {
		// Reverse lookup over the new table, for example 171 gives "CustomLocation"; ids are
		// unique, and an unknown id gives null.
		for (Enumeration e = s_capabilityToInt.keys() ; e.hasMoreElements() ;) {
			String capabilityKey = (String) e.nextElement();
			int id = ((Integer) s_capabilityToInt.get(capabilityKey)).intValue();
			
			if (id == attributeId) {
				return capabilityKey;
			}
		}
		
		return null;
	}

	public void addServiceListener(ServiceListener listener) {
		// Same copy-on-write replacement as addSigninListener, so the service callbacks iterating
		// an earlier snapshot are unaffected.
		Vector temp = (Vector) this._serviceListeners.clone();
		temp.addElement(listener);
		this._serviceListeners = temp;
		
	}

	public void removeServiceListener(ServiceListener listener) {
		// Removes only the first occurrence of the listener, leaving other registrations of it in
		// place.
		Vector temp = (Vector) this._serviceListeners.clone();
		temp.removeElement(listener);
		this._serviceListeners = temp;
	}
	
	// Adds host and signin name so that several sessions
	// to the same host can be told apart when debugging.
	public String toString() {
		// Falls back to Object's form when _info is null; otherwise appends the host and the
		// signin name, each after an '@'.
		if (_info != null) {
			return new StringBuilder(super.toString())
			.append('@').append(_info.getHostName())
			.append('@').append(_info.getSigninName()).toString();
		} else {
			return super.toString();
		}
	}


	/**
	 * Assigned in the last static initializer, after the capability tables are built, so code run
	 * from the earlier static block must not use it.
	 */
	private static final Logger _logger;
	static {
		_logger = Logger.getLogger(STRtcSession.class.getName());
	}

}
