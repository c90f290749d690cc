package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcLoaderManager;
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
import com.lotus.sametime.community.Login;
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
import com.lotus.sametime.core.util.connection.StTlsConfig;
import com.lotus.sametime.core.util.connection.StTlsConnection;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STRtcSession implements RtcSession,
		LoginListener, AwarenessServiceListener {
	private static final String USE_WININET = "useWinInet";
	protected STSession _session;

	protected STPresenceService _presenceService = null;
	protected STMeetingService _meetingService = null;
	protected STNotificationService _notificationService = null;
	protected CommunityService _communityService;
	protected AwarenessService _awarenessService;
	protected STSigninInfo _info;
	protected Vector _signinListeners = new Vector(1);
	protected Vector _serviceListeners = new Vector(1);

	protected static final int SIGNIN_ATTEMPTS = 5;
	protected static final long TIMEOUT = 20000L;

	protected STSelf _self = null;
	private static int _sessionCounter = 0;
	private int mtgSvcCount;
	/**
	 * Milliseconds, passed to every connection definition built in setConnectivity. A new value is
	 * used from the next signIn on.
	 */
	private int connectionTimeout = 15000;

	private boolean _signedIn = false;

	protected static final String[] _semanticCompNames = {
			"com.lotus.sametime.community.STBase", "com.lotus.sametime.conf.ConfComp",
			"com.lotus.sametime.im.ImComp",
			"com.lotus.sametime.offlinemessages.OfflineMessageComp",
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
			"com.lotus.sametime.capability.CapabilityComp" };

	/**
	 * This is the default attribute filter, replaced as a whole by setAttributeKeyFilter. It takes
	 * effect only when serviceAvailable runs before sign-in.
	 */
	private int attributeKeys[] = { 6, 129, 130, 133, 1, 4, 668, 2, 131, 3,
			132, 9001, 9002, 9003, 9009, 9010, 9013, 9014, 9019, 9024, 9025,
			9018, 9028, 9029, 9060, 9061, 12000, 9032, 9015, 9004, 9005, 9040,
			40000, 40001, 9012, 9011, 9027, 9030, 9031, 9033, 170, 148, 140,
			153, 141, 150, 147, 144, 143, 145, 142, 146, 149, 9035, 400, 9041,
			9042, 9043 };

	static Hashtable s_capabilityToInt;
	static Integer[] s_capabilityIntIds;
	static {
		s_capabilityToInt = new Hashtable();

		s_capabilityToInt.put("richText", new Integer(140));
		s_capabilityToInt.put("nwayrichText", new Integer(153));
		s_capabilityToInt.put("p2pFileTransfer", new Integer(141));
		s_capabilityToInt.put("voip", new Integer(142));
		s_capabilityToInt.put("ICT", new Integer(143));
		s_capabilityToInt.put("camera", new Integer(144));
		s_capabilityToInt.put("microphone", new Integer(145));
		s_capabilityToInt.put("speaker", new Integer(146));
		s_capabilityToInt.put("audioVideo", new Integer(147));
		// file transfer
		s_capabilityToInt.put("fileTransfer", new Integer(148));
		s_capabilityToInt.put("voiceChat", new Integer(149));
		s_capabilityToInt.put("telephony", new Integer(150));
		s_capabilityToInt.put("Custom", new Integer(151));
		s_capabilityToInt.put("CustomLocation", new Integer(171));
		s_capabilityToInt.put("ChatFromMRC", new Integer(7));
		s_capabilityToInt.put("offlineMessage", new Integer(154));
		s_capabilityToInt.put("nwayFileTransfer", new Integer(155));
		s_capabilityToInt.put("multiFileTransfer", new Integer(156));

		// The array follows Hashtable iteration order, not insertion order. getCapabilityIds hands
		// out this same array, so a change made by one caller is seen by all.
		s_capabilityIntIds = new Integer[s_capabilityToInt.size()];
		s_capabilityToInt.values().toArray(s_capabilityIntIds);

	}

	/**
	 * @return the integer ids of all known capabilities
	 */
	public static Integer[] getCapabilityIds() {
		return s_capabilityIntIds;
	}

	/**
	 * These are the old-client ids for the same capability names, and they differ from
	 * s_capabilityToInt, e.g. richText is 129 here and 140 there. ChatFromMRC, offlineMessage,
	 * nwayrichText, nwayFileTransfer and multiFileTransfer have no old id.
	 */
	static Hashtable s_stOldCapabilities = new Hashtable();
	static {
		s_stOldCapabilities.put("ICT", new Integer(668));
		s_stOldCapabilities.put("camera", new Integer(4));
		s_stOldCapabilities.put("microphone", new Integer(2));
		s_stOldCapabilities.put("speaker", new Integer(3));
		s_stOldCapabilities.put("audioVideo",
				new Integer(1));
		// file transfer
		s_stOldCapabilities.put("fileTransfer", new Integer(
				6));
		s_stOldCapabilities.put("richText", new Integer(129));
		s_stOldCapabilities.put("p2pFileTransfer", new Integer(
				130));
		s_stOldCapabilities.put("voip", new Integer(131));
		s_stOldCapabilities.put("voiceChat",
				new Integer(132));
		s_stOldCapabilities.put("telephony", new Integer(133));
		s_stOldCapabilities.put("Custom", new Integer(134));
		s_stOldCapabilities.put("CustomLocation", new Integer(
				135));
	}

	static Vector s_75_capabilities;
	static {
		s_75_capabilities = new Vector();
		s_75_capabilities.add("richText");
		s_75_capabilities.add("p2pFileTransfer");
		s_75_capabilities.add("voip");
		s_75_capabilities.add("voiceChat");
		s_75_capabilities.add("telephony");
		s_75_capabilities.add("Custom");
		s_75_capabilities.add("CustomLocation");
		s_75_capabilities.add("ChatFromMRC");
	}

	/**
	 * This constructor allows to obtain an instance of <code>RtcSession</code>
	 * from the other components in the current implementation.
	 * 
	 * @param info
	 *            The sign in info class which contains all the attributes
	 *            required for signing into Sametime.
	 */
	public STRtcSession(STSigninInfo info) {
		// intialize instance data
		_info = info;
		// Each session name ends in the static counter in hex, e.g. counter 26 gives the suffix
		// "1a" and the counter then becomes 27. On DuplicateObjectException the error is logged
		// and rethrown as an IllegalStateException.
		try {
			_session = new STSession("RtcSession::" + _info.getSigninName()
					+ "::" + _info.getHostName() + "::"
					+ Integer.toHexString(_sessionCounter++));
			initJavaToolkitComponents();
			_self = new STSelf(_session, this);
			// The logged count is read after the increment, so it is one more than the suffix just
			// used.
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Creating new STRtcSession [" + this
						+ "] session count [" + _sessionCounter + "]");
			}
		} catch (DuplicateObjectException e) {
			_logger.logp(Level.SEVERE, STRtcSession.class.getName(),
					"STRtcSession", "", e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * This method returns the self contact for the Sametime service.
	 * <p>
	 * The self contact object can be used to access information about the sign
	 * in user and to query or set self status.
	 * 
	 * @return Self
	 */
	public Self getSelf() {
		return _self;
	}

	protected void initJavaToolkitComponents() {
		// Components are loaded and the session started before their APIs are fetched below.
		_session.loadComponents(_semanticCompNames);
		_session.start();
		_communityService = (CommunityService) _session
				.getCompApi("com.lotus.sametime.community.STBase");
		_communityService.addLoginListener(this);
		_awarenessService = (AwarenessService) _session
				.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
		_awarenessService.addAwarenessServiceListener(this);

	}

	/**
	 * This method signs into the Sametime system specified in the 'SigninInfo'
	 * passed to the session.
	 * 
	 */
	public void signIn() {
		// When already logged in there is no second login, and status and connectivity are left
		// unchanged.
		if (_communityService.isLoggedIn()) {
			return;
		}
		// An empty initial status leaves the login status untouched.
		if (!_info.getInitialStatus().equals("")) {
			STUserStatus status = new STUserStatus(STPersonDocument
					.toSametimeStatus(_info.getInitialStatus()),
					(int) System.currentTimeMillis(), _info
							.getInitialStatusDescription());
			_communityService.setLoginStatus(true, status);
		}

		// Connectivity is configured before either login call below.
		setConnectivity();
		// A non-null token takes precedence over the password.
		if (_info.getToken() != null) {
			_communityService.loginByToken(_info.getHostName(), _info
					.getSigninName(), _info.getToken());
		} else {
			_communityService.loginByPassword(_info.getHostName(), _info
					.getSigninName(), _info.getPassword());
		}
	}

	/**
	 * This method signs out of the Sametime system specified in the
	 * 'SigninInfo' passed to the session.
	 * 
	 * 
	 * 
	 */
	public void signOut() {
		_logger.entering(STRtcSession.class.getName(), "signOut", _self.getKey());
		_communityService.logout();
	}

	/**
	 * @param attempts
	 * @param intervalMillis
	 * @see com.lotus.sametime.community.CommunityService#enableAutomaticReconnect(int,
	 *      long)
	 */
	private void enableAutomaticReSignin(int attempts, long intervalMillis) {
		_communityService.enableAutomaticReconnect(attempts, intervalMillis);

	}

	/**
	 * @see com.lotus.sametime.community.CommunityService#disableAutomaticReconnect()
	 */
	private void disableAutomaticReSignin() {
		_communityService.disableAutomaticReconnect();
	}

	/***
	 * an event notifying listeners that a login has successfully completed and
	 * the login is ready for core services.
	 * 
	 * @param event -
	 *            the login event with the client login data.
	 */
	public void loggedIn(LoginEvent event) {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(STRtcSession.class.getName(), "loggedIn", event
					.getLogin().getMyUserInstance().getId().getId());

		}
		// _self receives this login's status changes, and release() removes it again. _signedIn is
		// still false at this point.
		event.getLogin().addMyStatusListener(_self);
		STUserInstance myUserInstance = event.getLogin().getMyUserInstance();
		_self.setDisplayName(myUserInstance.getDisplayName());
		_self.setContactId(myUserInstance.getLoginId().getId());
	}

	/**
	 * an event notifying listeners that a login session has ended and the
	 * client is out of the Community.
	 */
	public void loggedOut(LoginEvent event) {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(STRtcSession.class.getName(), "loggedOut", _info
					.getPresentityId());

		}
		// Cleared before any listener runs, so isSignedIn() already reads false inside signedOut
		// callbacks.
		_signedIn = false;

		if (_presenceService != null) {
			_presenceService.serviceDown();
		}

		if (_meetingService != null) {
			_meetingService.loggedOut();
		}
		// Listeners are told before release() clears the list. Moving this after the shutdown
		// block would leave nobody to notify.
		SigninEvent signedOutEvent = new SigninEvent(this, event.getReason(),
				event.isReconnecting());
		// Iterating a clone lets a listener add or remove listeners from inside signedOut.
		for (Iterator iterator = ((Vector) _signinListeners.clone()).iterator(); iterator
				.hasNext();) {
			SigninListener listener = (SigninListener) iterator.next();
			listener.signedOut(signedOutEvent);
		}

		// A reconnecting logout keeps the session, services and listeners. Only a final logout
		// stops the session and releases everything.
		if (!event.isReconnecting()) {
			// shutting down
			if (_session != null) {
				_session.stop();
				_session.unloadSession();
			}
			release();

		}

	}

	/**
	 * This method adds the listener to the list of listeners that listens to
	 * the sign in events on the Sametime server.
	 * 
	 * 
	 * @see SigninEvent
	 * @param listener
	 *            The listener to be notified when signin event occurs on the
	 *            specified Sametime server.
	 * 
	 */
	public synchronized void addSigninListener(SigninListener listener) {

		// Copy-on-write: the Vector is never changed in place. A dispatch loop still walking the
		// old Vector is not disturbed by listeners added or removed during a callback.
		Vector v = (Vector) _signinListeners.clone();

		v.addElement(listener);

		_signinListeners = v;

	}

	/**
	 * This method removes the listener from the list of listeners that listens
	 * to the sign in events on the Sametime server.
	 * 
	 * 
	 * @see SigninEvent
	 * @param listener
	 *            The listener to be removed from the list.
	 * 
	 */
	public synchronized void removeSigninListener(SigninListener listener) {
		Vector v = (Vector) _signinListeners.clone();

		v.removeElement(listener);

		_signinListeners = v;

	}

	/**
	 * This method queries whether the session is currently signed into the
	 * Sametime Service instance.
	 * 
	 * 
	 * @return boolean true - if the session is currently signed into the
	 *         Sametime Service. Otherwise, false
	 */
	public boolean isSignedIn() {
		return _signedIn;
	}

	/**
	 * This method is used to enable the Signin Session to re-authenticate
	 * automatically when logged off server.
	 * 
	 * @param reSignin
	 *            if true, enables automatic re-signin. If false, disables
	 *            re-signin.
	 */
	public void setAutoReSignin(boolean reSignin) {
		if (reSignin) {
			// This allows up to SIGNIN_ATTEMPTS (5) reconnect attempts, TIMEOUT (20000 ms) apart.
			enableAutomaticReSignin(SIGNIN_ATTEMPTS, TIMEOUT);
		} else {
			disableAutomaticReSignin();
		}
	}

	/*
	 * @see com.lotus.sametime.awareness.AwarenessServiceListener#serviceUnavailable(com.lotus.sametime.awareness.AwarenessServiceEvent)
	 */
	public void serviceUnavailable(AwarenessServiceEvent event) {
		_logger.entering(STRtcSession.class.getName(), "serviceUnavailable");

		// Down events are forwarded only while signed in. The clone lets a listener change the
		// list during dispatch.
		if (_signedIn) {
			for (Iterator iterator = ((Vector) _serviceListeners.clone())
					.iterator(); iterator.hasNext();) {
				ServiceListener listener = (ServiceListener) iterator.next();
				listener.presenceServiceDown();
			}
		}

	}

	/*
	 * 
	 * @see
	 * com.lotus.sametime.awareness.AwarenessServiceListener#serviceAvailable
	 * (com.lotus.sametime.awareness.AwarenessServiceEvent)
	 */
	public void serviceAvailable(AwarenessServiceEvent event) {
		_logger.entering(STRtcSession.class.getName(), "serviceAvailable");

		if (_signedIn) {
			for (Iterator iterator = ((Vector) _serviceListeners.clone())
					.iterator(); iterator.hasNext();) {
				ServiceListener listener = (ServiceListener) iterator.next();
				listener.presenceServiceUp();
			}
		} else {
			// This branch runs on the first availability after login. It registers the self
			// attribute listener, sets up the filters and then reports signedIn. Later
			// availability events while signed in only report presenceServiceUp.
			_awarenessService.addMyAttributeListener(_self);
			// The configured attributeKeys go in first and the old capability ids are added after
			// them, so both new and old attribute ids pass the filter.
			applyAttributeFilterPatch();
			// intialize the filter to the old attributes as well
			int attrValues[] = new int[s_stOldCapabilities.size()];
			int i = 0;
			for (Enumeration enumeration = s_stOldCapabilities.keys(); enumeration
					.hasMoreElements();) {
				int value = ((Integer) s_stOldCapabilities.get(enumeration
						.nextElement())).intValue();
				attrValues[i++] = value;
			}
			_awarenessService.addToAttrFilter(attrValues);

			// _signedIn becomes true only here, on the first awareness availability after login,
			// not in loggedIn. Until then isSignedIn() is false, getMeetingService() returns null
			// and presence down/up events are not forwarded.
			_signedIn = true;

			SigninEvent signedInEvent = new SigninEvent(this, 0);
			for (Iterator iterator = ((Vector) _signinListeners.clone())
					.iterator(); iterator.hasNext();) {
				SigninListener listener = (SigninListener) iterator.next();
				listener.signedIn(signedInEvent);
			}
		}

	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.RtcSession#setAttributeKeyFilter(int[])
	 */
	public void setAttributeKeyFilter(int atts[]) {
		// The array is kept by reference. It only reaches the awareness service the next time
		// serviceAvailable runs while not signed in, so a change made after sign-in does not touch
		// the current filter.
		attributeKeys = atts;
	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.RtcSession#getAttributeKeyFilter()
	 */
	public int[] getAttributeKeyFilter() {
		return attributeKeys;
	}

	/**
	 * Applies the configured attribute key filter to the awareness service.
	 */
	private void applyAttributeFilterPatch() {

		_awarenessService.setAttrFilter(attributeKeys);

	}

	/*
	 * @see com.ibm.collaboration.realtime.RtcSession#getSigninInfo()
	 */
	public SigninInfo getSigninInfo() {
		return _info;
	}

	public synchronized Service getMeetingService() {
		// A meeting service is only created once signed in, so before that this returns null.
		// mtgSvcCount counts the instances created over this session's life, for logging only.
		if (isSignedIn() && (_meetingService == null)) {
			_meetingService = new STMeetingService(_session, this);
			mtgSvcCount++;
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("New STMeetingService [" + _meetingService
						+ " instance " + mtgSvcCount
						+ "] created for STRtcSession [" + this + "]");

			}

		}
		return _meetingService;
	}

	public synchronized Service getPresenceService() {
		// Unlike the meeting service, the presence service is created on the first call even when
		// not signed in.
		if (_presenceService == null) {
			_presenceService = new STPresenceService(_session, this);
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("New STPresenceService [" + _presenceService
						+ "] created for STRtcSession [" + this + "]");

			}

		}
		return _presenceService;
	}

	public Object getProtocolSession() {
		return _session;
	}

	public synchronized Service getNotificationService() {
		if (_notificationService == null) {
			_notificationService = new STNotificationService(_session, this);
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("New STNotificationService ["
						+ _notificationService + "] created for STRtcSession ["
						+ this + "]");

			}
		}
		return _notificationService;
	}

	/**
	 * Factory method to create an STUser instance from a PresentityKey
	 * 
	 * @param key
	 * @return the new STUser
	 */
	public static STUser createSTUser(PresentityKey key) {

		STUser user = new STUser(new STId(key.getId(), key.getCommunityName())
				, "", "");

		if (key.isExternalUser()) {
			user.setExternalUser();
		}
		return user;
	}

	/**
	 * Factory method to create an STUserInstance instance from a
	 * MeetingParticipant
	 * 
	 * @param participant
	 * @return the new STUser, or null if the local host cannot be resolved
	 */
	public static STUser createSTUser(MeetingParticipant participant) {
		PresentityKey key = participant.getKey();
		String contactId = participant.getContactId();
		STUser user = null;
		// Without a contact id a plain STUser is built. With one, an STUserInstance carrying the
		// local host address is built, and null is returned if that address cannot be resolved.
		if (contactId == null) {
			user = new STUser(new STId(key.getId(), key.getCommunityName()),
					"", "");
		} else {
			try {
				user = new STUserInstance(new STLoginId(contactId, ""),
						(short) 4099, new STId(key.getId(),
								key.getCommunityName()), // STId
						"", // display name
						"", // description
						InetAddress.getLocalHost(), new STServer(new STId("",
								""), "", ""));
			} catch (UnknownHostException e) {
				_logger.logp(Level.SEVERE, STMeeting.class.getName(),
						"createUserInstance", "", e);
				return null;
			}
		}

		// The external flag is applied to either kind of user after it is built.
		if (participant.getKey().isExternalUser()) {
			user.setExternalUser();
		}
		return user;
	}

	/**
	 * Factory method to create a PresentityKey from an STuser instance
	 * 
	 * @param sTUser
	 */
	public static PresentityKey createPresentityKey(STUser sTUser) {
		assert sTUser != null;

		String userId = sTUser.getId().getId();
		String cid = sTUser.getId().getCommunityName();
		// External ids carry an "@E " prefix that is stripped here, e.g. "@E jdoe" becomes "jdoe".
		// An external id shorter than three characters throws StringIndexOutOfBoundsException.
		if (sTUser.isExternalUser()) {
			userId = userId.substring("@E ".length());
		}

		boolean isAnon = false;
		// Only an STUserInstance can report anonymity; keys built from a plain STUser are never
		// anonymous.
		if (sTUser instanceof STUserInstance) {
			isAnon = ((STUserInstance) sTUser).isAnon();
		}
		return new PresentityKey(userId, cid, sTUser.isExternalUser(), isAnon);
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Configures the community service connections according to the
	 * connection type of the sign in info.
	 */
	private void setConnectivity() {
		ConnectionInfo connectionInfo = _info.getConnectionInfo();

		// Without ConnectionInfo nothing is configured, keep-alive included, and the login uses
		// the community service's existing settings.
		if (connectionInfo == null) {
			_logger.exiting(STRtcSession.class.getName(), "setConnectivity",
					"the ConnectionInfo is not set");
			return;
		}
		String serverHost = _info.getHostName();
		short serverPort = connectionInfo.getHostPort();

		String proxyServer = connectionInfo.getProxyHost();
		short proxyPort = connectionInfo.getProxyPort();

		Boolean useWinInet = RtcLoaderManager.getPropertyAsBoolean(
				USE_WININET, true);

		_logger.logp(Level.FINE, STRtcSession.class.getName(),
				"setConnectivity", "Sametime Server " + serverHost + ":"
						+ serverPort);

		int connectionType = connectionInfo.getConnectionType();

		if (connectionInfo.isSendKeepAlive()) {

			// keepalive interval is given in seconds - convert to msec
			long keepAliveIntervalSeconds = connectionInfo.getKeepAliveInterval();
			// The interval is given in seconds, e.g. 30 becomes 30000 ms.
			long keepAliveIntervalMillis = keepAliveIntervalSeconds * 1000;
			_communityService.setKeepAliveRate(keepAliveIntervalMillis);

		} else {

			// A rate of 0 is passed whenever keep-alive is off.
			_communityService.setKeepAliveRate(0);
		}

		// Types 0 to 8 map to the cases below. Any other value only logs, and connectivity stays
		// as it was.
		switch (connectionType) {
		case 0: {
			// browser settings
			_logger.logp(Level.FINE, STRtcSession.class.getName(),
					"setConnectivity",
					"Connecting with browser settings, useWinInet ["
							+ useWinInet.toString() + "]");
			SocketConnection socketConnection = new com.lotus.sametime.core.util.connection.SocketConnection(
					serverPort, connectionTimeout);
			HybridPollingConnection httpConnectionDefinition = new com.lotus.sametime.core.util.connection.HybridPollingConnection(
					null, serverPort, useWinInet,
					false, null, (short) 0, true, null, null, true,
					connectionTimeout);
			// Only the browser-settings case gives two definitions, the socket one first and the
			// HTTP polling one second.
			com.lotus.sametime.core.util.connection.Connection[] connectionDefinitions = {
					socketConnection, httpConnectionDefinition };

			_communityService.setConnectivity(connectionDefinitions);
			break;
		}
		case 1: {
			// direct
			_logger.logp(Level.FINE, STRtcSession.class.getName(),
					"setConnectivity", "Connecting with direct connection");
			DirectSocketConnection socketConnection = new com.lotus.sametime.core.util.connection.DirectSocketConnection(
					serverPort, connectionTimeout);
			com.lotus.sametime.core.util.connection.Connection[] connectionDefinitions = { socketConnection };

			_communityService.setConnectivity(connectionDefinitions);
			break;
		}
		case 2: {
			// direct http
			_logger.logp(Level.FINE, STRtcSession.class.getName(),
					"setConnectivity",
					"Connecting with direct http connection, useWinInet ["
							+ useWinInet.toString() + "]");
			HybridPollingConnection httpConnectionDefinition = new com.lotus.sametime.core.util.connection.HybridPollingConnection(
					"", serverPort, useWinInet, false, null, (short) 0, false, // no tunnel-thru-proxy
					null, null, false, connectionTimeout);
			com.lotus.sametime.core.util.connection.Connection[] connectionDefinitions = { httpConnectionDefinition };

			_communityService.setConnectivity(connectionDefinitions);
			break;
		}
		case 3: {
			// socks4 proxy
			if (proxyServer == null || proxyServer.length() == 0) {
				_logger.logp(Level.SEVERE, STRtcSession.class.getName(),
						"setConnectivity", "proxyServer is not set");
				return;
			}

			_logger.logp(Level.FINE, STRtcSession.class.getName(),
					"setConnectivity", "Connecting with socks4 proxy, "
							+ "proxy = " + proxyServer + " proxy port = "
							+ proxyPort + "  resolveLocally="
							+ connectionInfo.getProxyResolvesLocally());

			int resolution;
			// The resolution flag is 0 when the proxy resolves host names locally and 1 otherwise.
			if (connectionInfo.getProxyResolvesLocally()) {
				resolution = 0;
			} else {
				resolution = 1;
			}
			Socks4Connection socks4Connection = new com.lotus.sametime.core.util.connection.Socks4Connection(
					serverPort, proxyServer, proxyPort, null,
					connectionTimeout, (short) resolution);
			com.lotus.sametime.core.util.connection.Connection[] connectionDefinitions = new com.lotus.sametime.core.util.connection.Connection[] { socks4Connection };

			_communityService.setConnectivity(connectionDefinitions);
			break;

		}
		case 4: {
			// socks5 proxy
			if (proxyServer == null || proxyServer.length() == 0) {
				_logger.logp(Level.SEVERE, STRtcSession.class.getName(),
						"setConnectivity", "proxyServer is not set");
				return;
			}
			_logger.logp(Level.FINE, STRtcSession.class.getName(),
					"setConnectivity", "Connecting with socks5 proxy, "
							+ "proxy = " + proxyServer + " proxy port = "
							+ proxyPort + "  resolveLocally="
							+ connectionInfo.getProxyResolvesLocally()
							+ "Authentication: User Name = "
							+ connectionInfo.getProxyUserName());
			int resolution;
			if (connectionInfo.getProxyResolvesLocally()) {
				resolution = 0;
			} else {
				resolution = 1;
			}
			Socks5Connection socks5Connection = new com.lotus.sametime.core.util.connection.Socks5Connection(
					serverPort, proxyServer, proxyPort, connectionInfo
							.getProxyUserName(), connectionInfo
							.getProxyPassword(), connectionTimeout,
					(short) resolution);

			com.lotus.sametime.core.util.connection.Connection[] connectionDefinitions = new com.lotus.sametime.core.util.connection.Connection[] { socks5Connection };

			_communityService.setConnectivity(connectionDefinitions);
			break;

		}
		case 5: {
			// http proxy
			if (proxyServer == null || proxyServer.length() == 0) {
				_logger.logp(Level.SEVERE, STRtcSession.class.getName(),
						"setConnectivity", "proxyServer is not set");
				return;
			}
			_logger.logp(Level.FINE, STRtcSession.class.getName(),
					"setConnectivity", "Connecting with http proxy, " + "proxy ["
							+ proxyServer + "] proxy port [" + proxyPort
							+ "] useWinInet [" + useWinInet.toString() + "]");
			String username = connectionInfo.getProxyUserName();
			String password = connectionInfo.getProxyPassword();

			HybridPollingConnection autoHttpConnectionDefinition = new com.lotus.sametime.core.util.connection.HybridPollingConnection(
					null, serverPort, useWinInet, false, proxyServer,
					proxyPort, false, username, password, false,
					connectionTimeout);

			com.lotus.sametime.core.util.connection.Connection[] connectionDefinitions = new com.lotus.sametime.core.util.connection.Connection[] { autoHttpConnectionDefinition };
			_communityService.setConnectivity(connectionDefinitions);
			break;
		}
		case 6: {
			// https proxy
			if (proxyServer == null || proxyServer.length() == 0) {
				_logger.logp(Level.SEVERE, STRtcSession.class.getName(),
						"setConnectivity", "proxyServer is not set");
				return;
			}
			_logger.logp(Level.FINEST, STRtcSession.class.getName(),
					"setConnectivity", "Connecting with https proxy, "
							+ "proxy = " + proxyServer + " proxy port = "
							+ proxyPort + "Authentication: User Name = "
							+ connectionInfo.getProxyUserName());
			HttpsConnection httpsConnection = new com.lotus.sametime.core.util.connection.HttpsConnection(
					serverPort, proxyServer, proxyPort, connectionInfo
							.getProxyUserName(), connectionInfo
							.getProxyPassword(), connectionTimeout);

			com.lotus.sametime.core.util.connection.Connection[] connectionDefinitions = new com.lotus.sametime.core.util.connection.Connection[] { httpsConnection };
			_communityService.setConnectivity(connectionDefinitions);
			break;

		}
		case 7: {
			// reverse proxy
			_logger.logp(Level.FINE, STRtcSession.class.getName(),
					"setConnectivity", "Connecting using reverse proxy, "
							+ "useWinInet [" + useWinInet.toString() + "]");
			HybridPollingConnection reverseProxyConnection = new com.lotus.sametime.core.util.connection.HybridPollingConnection(
					connectionInfo.getReverseProxyURL(), useWinInet,
					null, (short) 0, true, connectionInfo
							.getProxyUserName(), connectionInfo
							.getProxyPassword(), false, connectionTimeout);
			com.lotus.sametime.core.util.connection.Connection[] connectionDefinitions = new com.lotus.sametime.core.util.connection.Connection[] { reverseProxyConnection };
			_communityService.setConnectivity(connectionDefinitions);
			break;
		}
		case 8: {
			// TLS
			_logger.logp(Level.FINE, STRtcSession.class.getName(),
					"setConnectivity", "Connecting with TLS connection, "
							+ "port = " + serverPort);
			SocketConnection socketConnection = new com.lotus.sametime.core.util.connection.SocketConnection(
					serverPort, connectionTimeout);
			Properties properties = new Properties();
			// The trust store is a PKCS#12 file in the user's home directory. The TLS config is
			// built only from these two properties.
			properties.setProperty("tls.trust.store.file", System
					.getProperty("user.home")
					+ File.separator + "stkeystore.p12");
			properties.setProperty("tls.trust.store.password", "sametime");
			StTlsConfig tlsConfig = StTlsConfig.create(properties);
			StTlsConnection tlsConnection = new com.lotus.sametime.core.util.connection.StTlsConnection(
					tlsConfig, socketConnection);
			tlsConnection.enableTLS();
			com.lotus.sametime.core.util.connection.Connection[] connectionDefinitions = new com.lotus.sametime.core.util.connection.Connection[] { tlsConnection };
			_communityService.setConnectivity(connectionDefinitions);
			break;
		}
		default: {
			_logger.logp(Level.SEVERE, STRtcSession.class.getName(),
					"setConnectivity", "unknown connection type");
			break;
		}

		}
	}

	/**
	 * Use this method only for an "old Sametime" client.
	 * 
	 */
	protected static Integer capabilityToOldAttribute(String capability) {
		return ((Integer) s_stOldCapabilities.get(capability));
	}

	/**
	 * @param oldAttr
	 * @return the capability key for the old attribute, or null if unknown
	 */
	protected static String oldCapabilityIntToKey(int oldAttr) {
		// This is a linear reverse lookup. The ids in the table are distinct, so at most one key
		// matches.
		for (Enumeration e = s_stOldCapabilities.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (((Integer) s_stOldCapabilities.get(key)).intValue() == oldAttr) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Use this method for private messaging, to publish/subscribe
	 * capabilities.
	 * 
	 */
	protected static Integer capabilityKeyToInt(String capability) {
		return ((Integer) s_capabilityToInt.get(capability));
	}

	/**
	 * @param intCapID
	 * @return the capability key for the id, or null if unknown
	 */
	protected static String capabilityIntToKey(int intCapID) {
		// This is a linear reverse lookup. The ids in the table are distinct, so at most one key
		// matches, and an unknown id gives null.
		for (Enumeration e = s_capabilityToInt.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (((Integer) s_capabilityToInt.get(key)).intValue() == intCapID) {
				return key;
			}
		}
		return null;
	}

	/**
	 * This method adds the listener to the list of listeners that listens to
	 * the events from the Presence Service on the Sametime server.
	 * 
	 * 
	 * 
	 * 
	 * @param listener
	 *            The listener to be notified when service event occurs for the
	 *            Presence Service on the specified Sametime server.
	 * 
	 */
	public void addServiceListener(ServiceListener listener) {
		Vector v = (Vector) _serviceListeners.clone();

		v.addElement(listener);

		_serviceListeners = v;

	}

	/**
	 * This method removes the listener from the list of listeners that listens
	 * to the events from the Presence Service on the Sametime server.
	 * 
	 * 
	 * @param listener
	 *            The listener to be removed from the list.
	 * 
	 */
	public void removeServiceListener(ServiceListener listener) {
		Vector v = (Vector) _serviceListeners.clone();
		v.removeElement(listener);
		_serviceListeners = v;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		if (null != _info) {
			return super.toString() + '@' + _info.getHostName() + '@'
					+ _info.getSigninName();
		}
		return super.toString();
	}

	/**
	 * Performs toolkit cleanup including cleanup of the <code>Awareness</code>
	 * service, the <code>Notification Service</code> and other services that
	 * might be used by this session.
	 */
	public void release() {
		// Listeners are dropped first so no event reaches them while the services shut down. Every
		// later step checks for null, so a second call only clears the already empty lists.
		_signinListeners.removeAllElements();
		_serviceListeners.removeAllElements();

		if (_communityService != null) {
			Login login = _communityService.getLogin();
			if (login != null) {
				login.removeMyStatusListener(_self);
			}
			_communityService.removeLoginListener(this);
			_communityService = null;
		}

		if (_awarenessService != null) {
			_awarenessService.removeAwarenessServiceListener(this);
			_awarenessService.removeMyAttributeListener(_self);
			_awarenessService = null;
		}

		// The session is stopped and unloaded before _self and the services are released.
		if (_session != null) {
			_session.stop();
			_session.unloadSession();
			_session = null;
		}
		if (_self != null) {
			_self.release();
			_self = null;
		}

		if (_meetingService != null) {
			_meetingService.release();
			_meetingService = null;			
		}

		if (_presenceService != null) {
			_presenceService.release();
			_presenceService = null;
		}

		if (_notificationService != null) {
			_notificationService.release();
			_notificationService = null;
		}

		// Once _info is null, toString falls back to the plain Object form.
		_info = null;
	}

	/*** G L O B A L S ***/
	private static final Logger _logger = Logger.getLogger(
			STRtcSession.class.getName());
}
