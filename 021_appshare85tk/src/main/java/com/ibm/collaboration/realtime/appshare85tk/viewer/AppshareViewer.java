/*
 * Connects a viewer to the shared-application session of a meeting and passes what the host shares
 * on to registered listeners. init finds the meeting tool with the matching media name and copies
 * its connection properties. launchSession then either reuses the current shelf login or logs in
 * on a background job; after that, prepSession builds a Session and joinSession subscribes a
 * NotificationHandler and starts login. From then on, session notifications drive the flow: login
 * success leads to join, Joined looks up the controller and reports availability, and
 * sharingStarted together with setCanvas starts a peer-to-peer viewer or falls back to viewer
 * pull. Image, cursor and size updates reach data listeners through ViewerEventHandler.deliver,
 * while availability, failure and resize reach event listeners; destroy leaves the session and
 * resets the shared state.
 */
package com.ibm.collaboration.realtime.appshare85tk.viewer;

import com.ibm.collaboration.realtime.appshare.RemoteController;
import com.ibm.collaboration.realtime.appshare.RemoteControllerListener;
import com.ibm.collaboration.realtime.appshare.ViewerDataListener;
import com.ibm.collaboration.realtime.appshare.ViewerEventListener;
import com.ibm.collaboration.realtime.appshare.vp.AppshareMeetingTool;
import com.ibm.collaboration.realtime.appshare.vp.AppshareMeetingToolListener;
import com.ibm.collaboration.realtime.appshare85tk.AppshareController;
import com.ibm.collaboration.realtime.appshare85tk.AppshareEvent;
import com.ibm.collaboration.realtime.appshare85tk.Viewer85;
import com.ibm.collaboration.realtime.appshare85tk.host.AppShareRemoteController;
import com.ibm.collaboration.realtime.appshare85tk.host.AppshareAlternateHost;
import com.ibm.collaboration.realtime.appshare85tk.peertopeer.RemoteControlHandler;
import com.ibm.collaboration.realtime.appshare85tk.peertopeer.ViewerConnectionListener;
import com.ibm.collaboration.realtime.appshare85tk.peertopeer.ViewerP2P;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.appshare.viewerpull.ShareImage;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionImpl;
import com.ibm.rtc.meetings.core.util.Point;
import com.ibm.rtc.meetings.core.util.Size;
import com.ibm.rtc.meetings.shelf.JsonReader;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.utilities.IShelfSessionLoginListener;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.ui.SessionWrapper;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.ShelfMeeting;
import com.ibm.rtccore.connection.UserLoginContext;
import com.ibm.rtccore.event.RtcControllerEvent;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.lotus.sametime.appshare.AppShare;
import com.lotus.sametime.appshare.event.AppShareAdapter;
import com.lotus.sametime.appshare.event.AppShareEvent;
import com.lotus.sametime.appshare.viewer.event.STAppShareViewerAdapter;
import com.lotus.sametime.appshare.viewer.event.STAppShareViewerEvent;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class AppshareViewer implements Viewer85 {

	/**
	 * AppshareEventHandler.appshareAvailable sets this, and notAvailable and destroy reset it;
	 * addEventListener reads it to give a late listener an immediate appshareAvailable call.
	 */
	private boolean isAppshareAvailable = false;
	private boolean isHostPresent = false;
	/**
	 * Holds the last failure code passed to notAvailable, so addEventListener can replay it to
	 * listeners added after the failure.
	 */
	private int notAvailableReason = 0; // 0 means no reason has been reported

	private int progressCount = 0;

	private AppshareMeetingTool appshareTool = null;
	private AppShare appshareComponent = null;
	
	/**
	 * init(Meeting, ...) creates all three lists together, and the add methods expect them to
	 * exist. destroy sets only the data list to null; it just empties the other two.
	 */
	private ListenerList _dataListenerList = null;
	private ListenerList _eventListenerList = null;
	private ListenerList _remoteControllerListenerList = null;
	
	/**
	 * Holds the latest permission from the remoteControlAllowed notification. handleRemoteControl
	 * pushes it to the P2P viewer and to the remote-controller listeners, and activateViewer
	 * applies it again once viewing starts.
	 */
	private boolean allowRemoteControl = false;

	/**
	 * The first addEventListener call creates these handlers lazily, and the Joined branch can
	 * also create appshareEventHandler. destroy sets all three to null, so each use checks for
	 * null first.
	 */
	private ViewerEventHandler  viewerEventHandler = null;
	private AppshareEventHandler appshareEventHandler = null;
	private ToolEventHandler toolEventHandler = null;
	
	private AppshareAlternateHost _alternateHost = null;
	/**
	 * Chooses the login path in both launchSession and joinSession. It is read again from
	 * _alternateHost each time launchSession runs.
	 */
	private Boolean _useAlternateServer = false;

	/**
	 * init copies these from the meeting tool's media info; the alternate-login job and
	 * prepSession read them. _roomId is filled later from the room lookup in prepSession.
	 */
	private String _meetingName = null;
	private String _roomId = null;
	private String _serverUrl = null;
	private String _serverName = null;
	private String _serverPort = null;
	private String _browserUrl = null;
	/**
	 * Credentials read from whichever shelf session handled login (current or alternate);
	 * prepSession passes them into the SessionWrapper.
	 */
	private String _userName	= null;
	private String _permaName = null;
	private String _password = null;
	private String _owner = null;
	/**
	 * prepSession builds this. NotificationHandler calls login, join and the controller methods on
	 * it, and destroy leaves it and sets it to null.
	 */
	private Session _session = null;
	private Meeting meeting = null;
	/**
	 * Looked up by name when the Joined notification arrives. activateViewer,
	 * ViewerHandler.connectionFailed and togglePerformRemoteControl call it for viewer pull and
	 * for control updates.
	 */
	private AppshareController _controller = null;
	/**
	 * Created on the first peer-to-peer start and reused for later starts. getRemoteControlHandler
	 * and the remote-control methods check it before acting.
	 */
	private ViewerP2P viewerP2P = null;
	private Canvas canvas = null;
	/**
	 * Stored on the display thread when sharingStarted arrives. activateViewer needs both this and
	 * canvas, so viewing begins on whichever of sharingStarted or setCanvas comes second.
	 */
	private AppshareEvent startedEvent = null;
	
	static final Logger logger = Logger
			.getLogger(AppshareViewer.class.getName());
	
	/**
	 * Only element 0 of the array is used, and it must be a Meeting. Null, an empty array or any
	 * other object raises IllegalArgumentException before any state changes.
	 */
	@Override
	public void init(Object[] connectionObjects) {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: init()");
		}

		if (connectionObjects != null && connectionObjects.length != 0 && connectionObjects[0] != null
				&& connectionObjects[0] instanceof Meeting) {
			init((Meeting) connectionObjects[0],null);
		} else {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "init: Illegal connectionObjects argument");
			}
			
			IllegalArgumentException e = new IllegalArgumentException(
					"Illegal connectionObjects argument.");
			e.fillInStackTrace();
			throw e;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: init()");
		}
	}

	@Override
	public void init(Meeting meeting, ViewerEventListener listener) {
		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: init()");
		}

		// The lists are created first because addEventListener, called just below, reads
		// _eventListenerList; a second init replaces any earlier lists and drops their listeners.
		_dataListenerList = new ListenerList();
		_eventListenerList = new ListenerList();
		_remoteControllerListenerList = new ListenerList();
		
		// The first event listener, given here or through addEventListener, creates the handlers;
		// the Joined branch creates the availability handler itself when none was added yet.
		if (listener != null) {
			this.addEventListener(listener);
		}

		Tool[] tools;
		
		// meeting must not be null, because getTools is called on it without a check.
		this.meeting = meeting;

		tools = this.meeting.getTools();
		for (int i=0; i<tools.length; i++) {
			
			// The tool is picked by exact media-name match, the same name isAppshareMeeting tests.
			// If no tool matches, no session is launched and no listener hears anything.
			if (tools[i].getMediaInfo().getMediaName().equals("Appshare 8.5 Meeting Tool")) {
			
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "init: tool found, retrieving meeting info");
				}

				Tool appshareMeetingTool = tools[i];

				// These values feed the login decision in launchSession (through _serverName) and
				// then the ShelfMeeting and SessionWrapper built in prepSession.
				this._owner = appshareMeetingTool.getMediaInfo().getProperty("meeting.owner");
				this._permaName = (String) appshareMeetingTool.getMediaInfo().get("meeting.permaName");
				this._meetingName = (String) appshareMeetingTool.getMediaInfo().get("meeting.roomName");
				this._serverUrl = (String) appshareMeetingTool.getMediaInfo().get("meeting.serverurl");
				this._serverName =(String) appshareMeetingTool.getMediaInfo().get("meeting.serverName");
				this._serverPort =(String) appshareMeetingTool.getMediaInfo().get("meeting.serverPort");

				if (logger.isLoggable(Level.FINER)) {
					String message = "init: \npermaName={0}\nmeetingName={1}\nserverUrl={2}\nserverName={3}\nserverPort={4}\nowner={5}";
					logger.log(Level.FINER, message, new Object[] {_permaName, _meetingName, _serverUrl, 
							_serverName, _serverPort, _owner});
				}
				
				launchSession();
				// Stopping at the first matching tool means launchSession runs at most once per
				// init.
				break;
			}
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: init()");
		}
	}

	/**
	 * Login to the session to the appshare meeting tool. 2 possibility to login to the session
	 * 1. Already login to shelf view and the current server was the meeting server
	 * 2. Need to login to meeting server with alternate server configuration
	 */
	private void launchSession() {

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: launchSession()");
		}

		// A new helper is created on every launch. Its answer decides both the config source here
		// and, later, which login call the job and joinSession use.
		_alternateHost = new AppshareAlternateHost();

		_useAlternateServer = _alternateHost.useAlternateServer();

		// The empty default means a null config can never equal a non-null _serverName, so the
		// background login path is taken.
		String currentServer = "";
		MeetingServerConfig config = _useAlternateServer? 
				_alternateHost.getAlternateMeetingsServerConfig() : PreferencesUtil.getLastActiveServerConfig();
				
	    if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Config is "+config);
		}	
				
		if (config != null)
			currentServer = config.getHostName();

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"currentServer is "+currentServer);
			logger.log(Level.FINER,"_serverName is "+_serverName);
			logger.log(Level.FINER,"MeetingShelfController.getDefault().isLoggedIn() is "
					+MeetingShelfController.getDefault().isLoggedIn());
		}


		// The existing shelf login is reused only when all conditions hold: same host name as the
		// meeting's server, shelf logged in, and no alternate server. For example, _serverName "a"
		// with config host "a" while logged in runs prepSession and joinSession on this thread;
		// config host "b" sends control to the background login.
		if (_serverName != null && _serverName.equals(currentServer) && MeetingShelfController.getDefault().isLoggedIn() 
				&& !_useAlternateServer) {

			/* 1. A meeting server is up and the currently logged in with same meeting server */
			ShelfSession shelfSession = MeetingShelfController.getDefault().getShelfSession();
			_userName = shelfSession.getCurrentServerUserName();
			_password = shelfSession.getCurrentServerUserPassword();

			/* Create session object */
			prepSession(shelfSession);
			/* join session */
			joinSession();
		} else {	

			/* 2. Not logged in with the same meeting server */
			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER,"loggin to alt server");
			}

			// Callback for the login attempt. On success it takes credentials from the alternate
			// shelf session, which both sub-paths use, and continues just as the direct path does.
			// On failure it reports a fixed error code through notAvailable, so current and later
			// event listeners learn of it.
			final IShelfSessionLoginListener listener = new IShelfSessionLoginListener(){

				@Override
				public void login(boolean bSuccess) {

					if (logger.isLoggable(Level.FINER)) {
						logger.log(Level.FINER,"bSuccess "+bSuccess);
					}

					if (bSuccess) {
						ShelfSession shelfSession = MeetingShelfController.getDefault().getAltShelfSession();
						_userName = shelfSession.getCurrentServerUserName();
						_password = shelfSession.getCurrentServerUserPassword();

						/* Create session object */
						prepSession(shelfSession);
						/* join session */
						joinSession();
					} else {
						if (logger.isLoggable(Level.FINER)) {
							logger.log(Level.FINER,"Login failure for alt server ");
						}
						notAvailable(-2147483631);
					}
				}				
			};

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "loginAltServer call ");
			}

			// Login runs in an Eclipse Job, so init returns before the session exists. prepSession
			// and joinSession then run later, from the listener.
			Job loginToMeetingServerJob = new Job("launchSession_loginToMeetingServerJob") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if (logger.isLoggable(Level.FINER)) {
						logger.log(Level.FINER, "launchSession: call MeetingShelfController.getDefault().loginAltServer");
					}
					// With an alternate server, the helper logs in the alternate shelf session.
					// Otherwise the shelf controller logs in using the meeting's server name, URL
					// and port.
					if (_useAlternateServer) {
						ShelfSession shelfSession = MeetingShelfController.getDefault().getAltShelfSession();
						_alternateHost.loginAlternateServer(shelfSession, listener);
					} else
						MeetingShelfController.getDefault().loginAltServer(_serverName, _serverUrl, _serverPort,  listener);

					return Status.OK_STATUS;
				}
			};

			// A system job is kept out of the progress views the platform shows to users.
			loginToMeetingServerJob.setSystem(true);
			loginToMeetingServerJob.schedule();
		}
	}

	/**
	 * Builds _session from the stored connection fields and the credentials the caller just read.
	 * It fills a ShelfMeeting from the server fields and from any room JSON. If the room lookup
	 * returns null or an empty array, _roomId keeps its previous value (null on first use) and
	 * goes to the SessionWrapper that way.
	 */
	private void prepSession(ShelfSession shelfSession) {

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: prepSession()");
		}

		ShelfMeeting shelfMeeting = new ShelfMeeting();
		shelfMeeting.setServerName(_serverName);
		shelfMeeting.setServerPort(_serverPort);
		shelfMeeting.setServerURL(_serverUrl);

		shelfMeeting.setChair(_owner);
		shelfMeeting.setPermanentRoomIdentifier(_permaName);
		shelfMeeting.setChairMeetingServerId(_owner);

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Shelf meeting is created with " +_serverName+" port "+_serverPort+" "+"_serverUrl "+_serverUrl+" owner "+_owner);
		}

		// The room is looked up by owner and permanent room name, both copied from the tool's
		// media info.
		JSONArray room = shelfSession.getRoom(_owner, _permaName);

		if( room != null && room.size() > 0){

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER,"Room details are not null");
			}

			// Every entry that has an id overwrites _roomId, so the last one wins; entries without
			// an id are skipped. For example, ids r1 then r2 leave _roomId as r2, and both entries
			// are filled into the same ShelfMeeting.
			for (Iterator iterator = room.iterator(); iterator.hasNext();) {

				JSONObject jsonObj = (JSONObject) iterator.next();
				if(jsonObj.containsKey("id")){
					_roomId = (String) jsonObj.get("id");

					if (logger.isLoggable(Level.FINER)) {
						logger.log(Level.FINER,"_roomId is "+_roomId);
					}

					JsonReader.fillMeeting(shelfMeeting, jsonObj, shelfSession.getCurrentServerID(), 
							shelfSession.getCurrentServerName(), shelfSession.getCurrentServerPort(), shelfSession.getCurrentServerURL());

					if (logger.isLoggable(Level.FINER)) {
						logger.log(Level.FINER,"meeting is filled ");
					}

				}
			}
		}

		// The wrapper receives the possibly null _roomId, the meeting name and the credentials;
		// _userName fills two argument positions.
		SessionWrapper sessionWrapper = new SessionWrapper(_serverUrl, _serverName, _roomId, null, _meetingName, _userName, _userName, _password);

		_session = sessionWrapper.getSession();

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: prepSession");
		}
	}

	/**
	 * Registers one NotificationHandler for every notification type this class handles, then
	 * starts login. Registration comes first so that a login result delivered during the login
	 * call still reaches the handler. A successful login then leads to join and to Joined.
	 */
	private void joinSession() {

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: joinSession()");
		}

		// A new handler is made for each join and registered only on the session just built.
		NotificationHandler notificationHandler = new NotificationHandler();

		_session.getNotificationCenter().addNotificationListener("LoginSuccess", notificationHandler);
		_session.getNotificationCenter().addNotificationListener("LoginFailed", notificationHandler);
		_session.getNotificationCenter().addNotificationListener("Joined", notificationHandler);
		_session.getNotificationCenter().addNotificationListener("JoinError", notificationHandler);

		// Content updates: image tiles, cursor position, cursor image and size of the shared area.
		_session.getNotificationCenter().addNotificationListener("AppShareImageChangeEvent", notificationHandler);
		_session.getNotificationCenter().addNotificationListener("AppShareCursorPositionChangeEvent", notificationHandler);
		_session.getNotificationCenter().addNotificationListener("AppShareCursorImageChangeEvent", notificationHandler);
		_session.getNotificationCenter().addNotificationListener("AppShareSizeChangeEvent", notificationHandler);

		// The host stopping triggers destroy; sharingStarted carries the connection details that
		// activateViewer needs.
		_session.getNotificationCenter().addNotificationListener("StoppedHosting", notificationHandler);

		_session.getNotificationCenter().addNotificationListener("sharingStarted", notificationHandler);

		// Remote-control permission changes and requests to take or release control, each with a
		// string payload.
		_session.getNotificationCenter().addNotificationListener("remoteControlAllowed", notificationHandler);
		_session.getNotificationCenter().addNotificationListener("performRemoteControl", notificationHandler);

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "joinSession: session[username={0}, spacedisplayname={1}, hosturl={2}]",
											new Object[]{_session.getUserName(), _session.getSpaceDisplayName(), _session.getHostURL()});
		}

		// The same alternate-server choice made in launchSession decides which login is used here.
		if (_useAlternateServer)
			_alternateHost.sessionLogin(_session);
		else
			_session.login();

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: joinSession()");
		}
	}

	/**
	 * Dispatches session notifications by their type string; a type with no matching branch gets
	 * only trace logging. Only the sharingStarted work is moved to the SWT display thread; every
	 * other branch runs on the thread that delivers the notification.
	 */
	private class NotificationHandler extends NotificationAdapter {

		public NotificationHandler() {

		}

		public void notification(final Notification notification) {

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Trace entering method: AppshareViewer$NotificationHandler.notification({0})", notification.getType());
			}

			String notificationType = notification.getType();

			if (notificationType.equals("LoginSuccess")) {

				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "AppshareViewer$NotificationHandler.notification: LOGIN_SUCCESS_EVENT");
				}

				// When the login data carries an email id and the session is a SessionImpl, that
				// id is recorded as the meeting server user id before join.
				Object data = notification.getData();
				if(data instanceof UserLoginContext){
					UserLoginContext userLoginContext = (UserLoginContext)data;

					if ((userLoginContext.getUserEmailId() != null) && (_session instanceof SessionImpl)){
						((SessionImpl) _session).setMeetingServerUserID(userLoginContext.getUserEmailId());
					}
				}

				// Join is requested only after login succeeds; its result comes back as Joined or
				// JoinError, both handled below.
				_session.join();

			} else if (notificationType.equals("LoginFailed")) {


				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "AppshareViewer$NotificationHandler.notification: LOGIN_ERROR_EVENT");
					logger.log(Level.FINE, "AppshareViewer$NotificationHandler.notification: {0}", notification.getData());
				}

				// Default code for a failure payload that is not an RtcControllerEvent; the
				// alternate-login failure in launchSession reports the same code.
				int errorCode = -2147483631;

				if (notification.getData() instanceof RtcControllerEvent)
					errorCode = ((RtcControllerEvent) notification.getData()).getErrorCode();

				// notAvailable stores the code, so event listeners added later also receive it.
				AppshareViewer.this.notAvailable(errorCode);

			} else if (notificationType.equals("Joined")) {

				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "AppshareViewer$NotificationHandler.notification: JOINED_EVENT");
				}

				// Controllers must be initialised and started before the appshare controller can
				// be looked up. If the lookup returns null, the viewer event handler is simply not
				// attached to it. The room's data is read first, as a meeting room does once joined.
				_session.refreshMeetingMetaData(true);
				_session.initControllers();
				_session.startControllers();

				// Looked up by name. The cast means a controller of another type would throw
				// ClassCastException here.
				_controller = (AppshareController) _session.getController("AdvancedAppShareController");

				if (_controller != null)
					_controller.addAppShareListener(viewerEventHandler);

				if (appshareEventHandler == null)
					appshareEventHandler = new AppshareEventHandler();

				// Joined serves as the availability signal: appshareAvailable is called with no
				// event. Its isAppshareAvailable guard stops a repeated Joined from notifying
				// listeners twice.
				appshareEventHandler.appshareAvailable(null);

			} else if (notificationType.equals("JoinError")) {

				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "AppshareViewer$NotificationHandler.notification: JOIN_ERROR_EVENT");
					logger.log(Level.FINE, "AppshareViewer$NotificationHandler.notification: {0}", notification.getData());
				}

				// Integer.MIN_VALUE marks a join error that has no RtcControllerEvent payload. It
				// differs from both the fixed login-failure code and from 0, which means nothing
				// reported.
				int errorCode = Integer.MIN_VALUE;

				if (notification.getData() instanceof RtcControllerEvent)
					errorCode = ((RtcControllerEvent) notification.getData()).getErrorCode();

				AppshareViewer.this.notAvailable(errorCode);

			} else if (notificationType.equals("sharingStarted")) {

				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "AppshareViewer$NotificationHandler.notification: SHARING_STARTEDEVENT");
					logger.log(Level.FINE, "AppshareViewer$NotificationHandler.notification: {0}", notification.getData());
				}
				// asyncExec returns at once; the payload is stored and activateViewer runs later
				// on the display thread, where a ViewerP2P may be created on the canvas.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						startedEvent = (AppshareEvent) notification.getData();
						activateViewer();
					}
				});

			} else if (notificationType.equals("AppShareImageChangeEvent")) {

				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "AppshareViewer$NotificationHandler.notification: APPSHARE_IMAGE_CHANGE_EVENT");
				}

				// The payload is cast to a List of ShareImage items, which processImageChanges
				// turns into repaint events.
				if (viewerEventHandler != null)
					viewerEventHandler.processImageChanges((List) notification.getData());
			} else if (notificationType.equals("AppShareCursorPositionChangeEvent")) {

				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "AppshareViewer$NotificationHandler.notification: APPSHARE_CURSOR_POSITION_CHANGE_EVENT");
				}

				if (viewerEventHandler != null) {

					// Type 8 is the case deliver labels set cursor. No memory image source is set
					// here, so deliver only calls moveCursor with this point.
					STAppShareViewerEvent cursorChange = new STAppShareViewerEvent(8, this);

					Point point = (Point)notification.getData();
					cursorChange.setCursorPosition(point.getX(), point.getY());

					viewerEventHandler.setCursor(cursorChange);
				}
			} else if (notificationType.equals("AppShareCursorImageChangeEvent")) {

				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "AppshareViewer$NotificationHandler.notification: APPSHARE_CURSOR_IMAGE_CHANGE_EVENT");
				}

				if (viewerEventHandler != null) {

					ImageData imageData = null;
					STAppShareViewerEvent cursorChange = new STAppShareViewerEvent(8, this);

					// The payload is a URL string. The image is loaded, its ImageData copied, and
					// the SWT Image disposed at once to free its system resources.
					try {
						Image image = null;
						image = ImageDescriptor.createFromURL(new URL((String)notification.getData())).createImage(true);
						imageData = image.getImageData();
						image.dispose();
						cursorChange.setCursorMemoryImageSource(imageData);
					} catch (Throwable t) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, "Using default image, unable to get cursor image from: " + (String)notification.getData(), t);
						}
					}

					viewerEventHandler.setCursor(cursorChange);
				}
			} else if (notificationType.equals("AppShareSizeChangeEvent")) {

				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "AppshareViewer$NotificationHandler.notification: APPSHARE_SIZE_CHANGE_EVENT");
				}

				if (viewerEventHandler != null) {
					// Type 5 carries the new size. imageSizeChange sends it to data listeners and
					// also to event listeners through resizeContainer.
					STAppShareViewerEvent imageChangeEvent = new STAppShareViewerEvent(5, this);
					Size size = (Size) notification.getData();
					imageChangeEvent.setImageSize(size.getWidth(), size.getHeight());

					viewerEventHandler.imageSizeChange(imageChangeEvent);
				}
			} else if (notificationType.equals("StoppedHosting")) {

				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "AppshareViewer$NotificationHandler.notification: APPSHARE_HOSTING_STOPPED_EVENT");
				}

				// When the host stops, the whole viewer shuts down: the session is left, the
				// listeners are cleared and the flags are reset.
				AppshareViewer.this.destroy();
			} else if (notificationType.equals("remoteControlAllowed")) {

				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "AppshareViewer$NotificationHandler.notification: SHARING_REMOTE_CONTROL_ALLOWED--" 
								+ Boolean.parseBoolean((String)notification.getData()));
				}

				// Boolean.parseBoolean gives true only for "true" in any letter case, so a null or
				// other payload removes permission.
				allowRemoteControl = Boolean.parseBoolean((String)notification.getData());
				// handleRemoteControl does nothing until the P2P viewer is viewing. activateViewer
				// calls it again after starting, so a permission that arrives early is applied
				// then.
				handleRemoteControl();

			} else if (notificationType.equals("performRemoteControl")) {
	
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "AppshareViewer$NotificationHandler.notification: SHARING_PERFORM_REMOTE_CONTROL");
				}

				// Parsed the same way as remoteControlAllowed: anything other than "true" in some
				// case counts as releasing control.
				boolean takeControl = Boolean.parseBoolean((String)notification.getData());
				togglePerformRemoteControl(takeControl);

			} 

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Trace exiting method: AppshareViewer$NotificationHandler.notification()");
			}
		}
	}

	/*
	 * Remove the listeners and destroy any resources.
	 */
	@Override
	public synchronized void destroy() {

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: destroy()");
		}

		// Teardown order: stop P2P viewing, leave and drop the session, clear the listener lists,
		// detach the handlers, then reset the availability state. The method is synchronized, so
		// StoppedHosting on the notification thread and an outside call do not interleave; a
		// second call skips the session because it is already null.
		if (viewerP2P != null)
			viewerP2P.stopViewing();

		if (_session != null) {
			_session.leave();
			_session = null;
		}

		// Setting the data list to null also makes deliver send nothing. The event and
		// remote-controller lists stay allocated but empty.
		if (_dataListenerList != null) {
			_dataListenerList.clear();
			_dataListenerList = null;
		}

		if (_eventListenerList != null)
			_eventListenerList.clear();

		if (_remoteControllerListenerList != null)
			_remoteControllerListenerList.clear();

		if (toolEventHandler != null) {
			appshareTool.dispose();
			appshareTool = null;
		}

		if (appshareComponent != null) {

			if (viewerEventHandler != null && appshareComponent.getViewerController() != null)
				appshareComponent.getViewerController().removeAppShareListener( viewerEventHandler );

			if (appshareEventHandler != null) {

				appshareComponent.removeAppShareListener( appshareEventHandler );
			}			

			appshareComponent = null;
		}

		viewerEventHandler = null;
		appshareEventHandler = null;
		toolEventHandler = null;

		// After this reset, a listener added later gets neither an availability call nor an old
		// failure code.
		isAppshareAvailable = false;
		isHostPresent = false;
		notAvailableReason = 0; // 0 means no reason has been reported

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: destroy()");
		}
	}

	/*
	 * Check to make sure the session has appshare in it
	 * @see com.ibm.collaboration.realtime.appshare85tk.Viewer85#isAppshareMeeting(java.lang.Object[])
	 */
	@Override
	public boolean isAppshareMeeting(Object[] connectionObjects) {

		// Uses the same argument rule as init(Object[]), throwing IllegalArgumentException for
		// anything but a Meeting in element 0. Returns true when any tool's media name matches the
		// name init searches for, and changes no state.
		if (connectionObjects != null && connectionObjects.length != 0 && connectionObjects[0] != null
				&& connectionObjects[0] instanceof Meeting) {

			boolean isAppshareMeeting = false;

			Tool[] meetingTools = ((Meeting)connectionObjects[0]).getTools();

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "meetingTools.length is "+meetingTools.length);
			}

			for (int i=0; i<meetingTools.length; i++) {

				if (meetingTools[i].getMediaInfo().getMediaName().equals("Appshare 8.5 Meeting Tool")) {

					isAppshareMeeting = true;

					if (logger.isLoggable(Level.FINER)) {
						logger.log(Level.FINER, "isAppshareMeeting is set to true ");
					}

					break;
				}

			}

			return isAppshareMeeting;

		} else {

			IllegalArgumentException e = new IllegalArgumentException(
					"Illegal connectionObjects argument.");
			e.fillInStackTrace();
			throw e;
		}
	}

	@Override
	public RemoteController getRemoteController() {

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: getRemoteController()");
		}

		// Each call creates a new instance, constructed with null.
		return new AppShareRemoteController(null);
	}
	
	@Override
	public void addEventListener(ViewerEventListener listener) {
		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: addEventListener()");
		}

		// The first listener triggers handler setup: the viewer and appshare handlers are created
		// if absent and attached to appshareComponent when it is set; this listener gets no state
		// replay. Each later listener gets the current state at once: appshareAvailable if
		// available, otherwise appshareNotAvailable with the stored code if one was reported,
		// otherwise nothing. For example, after a join error reported as Integer.MIN_VALUE, a
		// second listener immediately receives appshareNotAvailable(Integer.MIN_VALUE). If every
		// listener was removed, the next one counts as first again.
		if (_eventListenerList.getListeners().length == 0) {

			_eventListenerList.add(listener);

			if (viewerEventHandler == null)
				viewerEventHandler = new ViewerEventHandler();

			if (appshareComponent != null && appshareComponent.getViewerController() != null)
				appshareComponent.getViewerController().addAppShareListener( viewerEventHandler );
			
			if (appshareEventHandler == null)
				appshareEventHandler = new AppshareEventHandler();

			if (appshareComponent != null)
				appshareComponent.addAppShareListener( appshareEventHandler );
			
		} else {
		
			_eventListenerList.add(listener);
			
			if (isAppshareAvailable)
				listener.appshareAvailable();
			else if (notAvailableReason != 0)
				listener.appshareNotAvailable(notAvailableReason);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: addEventListener()");
		}
	}
	
	@Override
	public void addDataListener(ViewerDataListener listener) {
		// Expects the list created by init. Data listeners receive the drawImage, resizeContainer,
		// cursor and hostLeft calls made by deliver.
		_dataListenerList.add(listener);
	}
	
	@Override
	public void addRemoteControllerListener(RemoteControllerListener listener) {

		// A null listener, or a call made before init creates the list, is ignored.
		if (_remoteControllerListenerList == null || listener == null)
			return;

		_remoteControllerListenerList.add(listener);
	}
	
	@Override
	public void removeEventListener(ViewerEventListener listener) {
		// A null listener, or a call made before init creates the list, is ignored. Removal does
		// not detach the handlers, even when the list becomes empty.
		if (_eventListenerList == null || listener == null) {
			return;
		}
		
		logger.fine("Removing Listener");
		_eventListenerList.remove(listener);
	}
	
	@Override
	public void removeDataListener(ViewerDataListener listener) {
		if (_dataListenerList == null || listener == null) {
			return;
		}
		
		_dataListenerList.remove(listener);
	}

	public void removeRemoteControllerListener(RemoteControllerListener listener) {

		if ((_remoteControllerListenerList == null || listener == null)) {
			return;
		}

		_remoteControllerListenerList.remove(listener);
	}

	private void initializeViewer() {
						
		// Called from ToolEventHandler.available; it attaches the appshare handler only when both
		// the component and the handler exist.
		if (appshareComponent != null && appshareEventHandler != null ) {
				appshareComponent.addAppShareListener(appshareEventHandler);
		}
	}

	/**
	 * Stores the reason for later listeners, clears both availability flags and passes the reason
	 * to every current event listener. A later Joined can still report availability again, because
	 * appshareAvailable checks only isAppshareAvailable.
	 */
	public void notAvailable(int reason) {

		logger.warning("notAvailable");
		
		notAvailableReason = reason;
		isAppshareAvailable = false;
		isHostPresent = false;
		
		if (_eventListenerList != null) {
			
			logger.fine("sending Not Available to Listener List");
			Object[] hostListeners = _eventListenerList.getListeners();	
			
            for (int i = 0; i < hostListeners.length; i++) {
                ViewerEventListener client = (ViewerEventListener) hostListeners[i];
                client.appshareNotAvailable(reason);
   
            }

		}
	}

	private void activateViewer() {

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: activateViewer()");
		}

		// Starts viewing only when both the start event and the canvas are set. setCanvas and the
		// sharingStarted task both call this, so the arrival order does not matter and the earlier
		// call does nothing.
		if (startedEvent != null && canvas != null) {
			
			// With P2P allowed, the viewer connects using the host address, host name, port and
			// key carried by the start event; otherwise the controller found at Joined switches to
			// viewer pull.
			if (startedEvent.allowP2P) {

				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "activateViewer: trying viewer p2p");
				}

				// The viewer is created once and reused, so the ViewerHandler is registered only
				// when it is first created.
				if (viewerP2P == null) {
					viewerP2P = new ViewerP2P(canvas);
					viewerP2P.addViewerListener(new ViewerHandler());
				}
				viewerP2P.startViewing(startedEvent.hostIpAddr, 
						startedEvent.hostIpName, startedEvent.portNumber, startedEvent.key);
				
				// Applies any permission that arrived before viewing began.
				handleRemoteControl();
				
			} else {

				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "activateViewer: trying viewer pull");
				}

				_controller.activateViewerPull();				
			}
		
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: activateViewer()");
		}
	}

	private void handleRemoteControl() {

		// When there is no P2P viewer, or it is not viewing, this returns early and tells nobody.
		// In a viewer-pull session, a permission change therefore never reaches the
		// remote-controller listeners from here.
		if (viewerP2P == null || !viewerP2P.isViewing()) {
			return;
		}
		
		viewerP2P.toggleRemoteControlAllowed(allowRemoteControl);

		if (_remoteControllerListenerList == null) {
			return;
		}

		Object[] remoteControllerListeners = _remoteControllerListenerList.getListeners();	

		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "AppshareViewer$NotificationHandler.notification: notifying {0} remote controller listeners", remoteControllerListeners.length);
		}

		// notify listeners of the current permission
		for (int i = 0; i < remoteControllerListeners.length; i++) {
			RemoteControllerListener remoteControllerListener = (RemoteControllerListener) remoteControllerListeners[i];
			remoteControllerListener.controlPermissionChanged(allowRemoteControl);
		}	
	}
	
	/*
	 * Listen for events from the viewer.
	 * Also:
	 * 	Process the image change events by putting the information
	 * 		into a STAppShareViewerEvent and deliver it to the listener.
	 */
	class ViewerEventHandler extends STAppShareViewerAdapter {

		/**
		 * Process the image change events by putting the information
		 * into a STAppShareViewerEvent and deliver it to the listener.
		 */
		public void processImageChanges(List shareImageList) {
			// Each ShareImage becomes a type 7 repaint event carrying its ImageData, offset and
			// size, which deliver passes to the data listeners. For example, a tile at offset
			// (100, 40) sized 64x32 becomes drawImage(data, 100, 40, 64, 32, raw). A tile whose
			// getImage throws or returns null is skipped.
			STAppShareViewerEvent repaintEvent = null;
			Image swtImage = null;
			ShareImage image = null;
						
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "Trace entering method: processImageChanges()");
			}

			for (Iterator it = shareImageList.iterator(); it.hasNext();) {
				if (logger.isLoggable(Level.FINEST)) 
					logger.finest("processImageChanges: Getting next share image");
				
				image = (ShareImage)it.next();

				swtImage = null;
				try {
					swtImage = (Image)image.getImage();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				if (swtImage != null) {
					
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, "processImageChanges: Getting ImageData {0}", 
								swtImage.getImageData());
						logger.log(Level.FINEST, "processImageChanges: Image Rectangle({0})", 
								swtImage.getBounds());
					}

					repaintEvent = null;
					repaintEvent = new STAppShareViewerEvent(7, this);
					repaintEvent.setRepaintImage(swtImage.getImageData());
					repaintEvent.setRepaintPosition(image.getXOffset(), image.getYOffset());
					repaintEvent.setRepaintSize(image.getWidth(), image.getHeight());
					
					deliver(repaintEvent);
				}

				if (logger.isLoggable(Level.FINEST)) 
					logger.finest("processImageChanges: clearing share image");

				// Caches are cleared after delivery, for every tile, including skipped ones.
				image.clearImageCaches();
			}
			
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "Trace exiting method: processImageChanges()");
			}
		}

		/**
		 * Sends one event to every data listener according to its type. Type 3 updates
		 * isHostPresent and calls hostLeft only when the host is absent; 5 resizes; 7 draws; 8
		 * sets the cursor image when present and always moves the cursor. Other types go to no
		 * one, and when the data list is null (after destroy) nothing is sent.
		 */
		private void deliver(STAppShareViewerEvent event) {
			
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "Trace entering method: deliver({0})", event.getType());
			}

			if (_dataListenerList != null) {
			
				Object[] listeners = _dataListenerList.getListeners();
				
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "deliver: notifying {0} listeners", listeners.length);
				}
				
				for (int i = 0; i < listeners.length; i++) {
					
					ViewerDataListener client = (ViewerDataListener)listeners[i];
					
					switch (event.getType()) {
					
						case 3: // host present
							// A present host only sets the flag; listeners hear nothing until the
							// host leaves. With several listeners, each one receives its own
							// hostLeft call.
							if (event.getHostPresent()) {
								if (!isHostPresent) {
									isHostPresent = true;
								}
							} else {
								isHostPresent = false;
								client.hostLeft();
							}
							break;
						
						case 5: // image size change
							client.resizeContainer(event.getImageWidth(), event.getImageHeight());
							break;
						
						case 7: // repaint requested
							client.drawImage(event.getRepaintImage(), event.getRepaintX(), 
									event.getRepaintY(), event.getRepaintWidth(), event.getRepaintHeight(), 
									event.getRawImageData());
							break;
							
						case 8: // set cursor
							Object memImgSrc = event.getCursorMemoryImageSource();
							if (memImgSrc != null) {
								client.setCursor(memImgSrc);
							}
							client.moveCursor(event.getCursorPosX(), event.getCursorPosY());
							break;
							
						default:
								break;
					}
				}
			}
			
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "Trace exiting method: deliver()");
			}
		}
		
		/**
		 * Listen for any changes in the image size and send to listener.
		 */
		public void imageSizeChange(STAppShareViewerEvent event) {

			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("AppshareViewer::imageSizeChange");

			// Size changes go to both audiences: data listeners through deliver and event
			// listeners through deliverImageChange.
			deliver(event);
			deliverImageChange(event);
		}
		private void deliverImageChange(STAppShareViewerEvent event) {
			// This list is never set to null by destroy, only cleared, so after teardown the loop
			// simply finds no listeners.
			Object[] listeners = _eventListenerList.getListeners();	
			
            for (int i = 0; i < listeners.length; i++) {
                ViewerEventListener client = (ViewerEventListener) listeners[i];
                client.resizeContainer(event.getImageWidth(), event.getImageHeight());
            }
		}

		/**
		 * Listen for paint events and tell the listener.
		 */
		public void repaintRequest(STAppShareViewerEvent event) {
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("AppshareViewer::repaintRequest");

			deliver(event);
		}
		
		public void hostPresent(STAppShareViewerEvent event) {
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("AppshareViewer::hostPresent");

			deliver(event);
		}
		
		/* (non-Javadoc)
		 * @see com.lotus.sametime.appshare.viewer.event.STAppShareViewerListener#setMemoryImageSource(com.lotus.sametime.appshare.viewer.event.STAppShareViewerEvent)
		 */
		public void setMemoryImageSource(STAppShareViewerEvent event) {
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("AppshareViewer::setMemoryImageSource");

			deliver(event);
		}

		/* (non-Javadoc)
		 * @see com.lotus.sametime.appshare.viewer.event.STAppShareViewerListener#setCursor(com.lotus.sametime.appshare.viewer.event.STAppShareViewerEvent)
		 */
		public void setCursor(STAppShareViewerEvent event) {
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("AppshareViewer::setCursor");

			deliver(event);	
		}

		public void handleError(STAppShareViewerEvent event) {
			if (logger.isLoggable(Level.FINER)) 
				logger.finer("AppshareViewer::handleError");			
			
			// deliver acts only on types 3, 5, 7 and 8, so an error event of any other type
			// reaches no listener.
			deliver(event);
		}
	}
	
	/*
	 * Listen for events from the appshare component.
	 */
	class AppshareEventHandler extends AppShareAdapter {

		/*
		 * Listen for the available event and then set the boolean variable isAppshareAvailable.
		 * After it is set, send the available event to listeners of this class. Those listeners are 
		 * the ones who registered to have the ViewerEventListener.
		 */
		public void appshareAvailable(AppShareEvent event) {

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "Trace entering method: AppshareViewer$AppshareEventHandler.appshareAvailable({0})", event);
			}

			// Listeners are notified only on the first change to available; further calls while
			// available do nothing. The event argument may be null, because the Joined branch
			// passes null.
			if (!isAppshareAvailable) {
				
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "AppshareViewer$AppshareEventHandler.appshareAvailable: setting appshareAvailable to true");
				}

				isAppshareAvailable = true;
				
				if (_eventListenerList != null) {
					
					logger.fine("Sending AppshareAvailable to Listener List");
					Object[] hostListeners = _eventListenerList.getListeners();	
					
		            for (int i = 0; i < hostListeners.length; i++) {
		            	logger.fine("Sending message to listener["+i+"]");
		                ViewerEventListener client = (ViewerEventListener) hostListeners[i];
		                client.appshareAvailable();		           
		            }
				}
			}
			
			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "Trace exiting method: AppshareViewer$AppshareEventHandler.appshareAvailable()");
			}

		}
	}
	
	/*
	 * Listen for tool based events.
	 */
	class ToolEventHandler implements AppshareMeetingToolListener {

		public void keyEventReceived(int keyCode, char keyChar, int modifiers) {
		}
		
		public void progressUpdate() {
			
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("progressUpdate");
			}
			
			progressCount++;
			
			if (_eventListenerList != null) {
			
				logger.fine("Sending progress Update to Listener List");
				Object[] hostListeners = _eventListenerList.getListeners();	
				
	            for (int i = 0; i < hostListeners.length; i++) {
	            	logger.fine("Sending message to listener["+i+"]");
	                ViewerEventListener client = (ViewerEventListener) hostListeners[i];
	            }
	        }
		}		

		
		public void remoteViewerDriving(boolean drivingStatus) {
		}
		
		public void available() {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("available");
			}

			// Tool availability only attaches the appshare handler; AppshareEventHandler is what
			// reports availability to listeners.
			initializeViewer();
		}
		
		public void notAvailable(int errorCode) {
			// notification of error - final
			
			logger.warning("notAvailable");
			
			// Same effect as the outer notAvailable: stores the code, clears both flags and
			// reports the code to every current event listener.
			notAvailableReason = errorCode;
			isAppshareAvailable = false;
			isHostPresent = false;
			
			if (_eventListenerList != null) {
				
				logger.fine("sending Not Available to Listener List");
				Object[] hostListeners = _eventListenerList.getListeners();	
				
	            for (int i = 0; i < hostListeners.length; i++) {
	                ViewerEventListener client = (ViewerEventListener) hostListeners[i];
	                client.appshareNotAvailable(errorCode);
	   
	            }

			}
		}
		
		public void left(int leaveReason) {
			// notification of session leave
			
			if (_eventListenerList != null) {
				
				// Passes the leave reason to every event listener without changing the
				// availability flags or the stored reason.
				Object[] hostListeners = _eventListenerList.getListeners();	

				for (int i = 0; i < hostListeners.length; i++) {
	                ViewerEventListener client = (ViewerEventListener) hostListeners[i];
	                client.left(leaveReason);
				}
	            
	        }

		}
	
	}

	/**
	 * Receives the output of the P2P viewer. A failed connection falls back to viewer pull through
	 * the controller. Delivered events are routed by type to the matching ViewerEventHandler
	 * method, which ends in deliver; any other type is dropped.
	 */
	private class ViewerHandler implements ViewerConnectionListener {

		@Override
		public void connectionFailed() {

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "AppshareViewer$ViewerHandler.connectionFailed: P2P connection failed trying Viewer Pull");
			}

			// Uses the same fallback as activateViewer when the start event does not allow P2P.
			_controller.activateViewerPull();
		}

		@Override
		public void deliver(STAppShareViewerEvent event) {

			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "Trace entering method: AppshareViewer$ViewerHandler.deliver({0})", event.getType());
			}

			if (viewerEventHandler != null) {

				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "AppshareViewer$ViewerHandler.deliver: notifying viewerEventHandler listeners");
				}

				switch (event.getType()) {

				case 3: // host present
					if (viewerEventHandler != null)
						viewerEventHandler.hostPresent(event);
					break;

				case 5: // image size change
					// Unlike the other types, resize goes through imageSizeChange, so event
					// listeners also get resizeContainer.
					if (viewerEventHandler != null)
						viewerEventHandler.imageSizeChange(event);
					break;

				case 7: // repaint requested
					if (viewerEventHandler != null)
						viewerEventHandler.repaintRequest(event);
					break;
					
				case 8: // set cursor
					if (viewerEventHandler != null)
						viewerEventHandler.setCursor(event);
					break;

				}
			}

			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "Trace exiting method: AppshareViewer$ViewerHandler.deliver()");
			}
		}
		
	}

	/**
	 * Stores the drawing surface and tries to start viewing. If sharing has not started yet,
	 * viewing begins when sharingStarted arrives; a new ViewerP2P draws on this canvas.
	 */
	@Override
	public void setCanvas(Canvas canvas) {

		this.canvas = canvas;

		activateViewer();
	}

	@Override
	public RemoteControlHandler getRemoteControlHandler() {
		// Returns null until a P2P viewer exists, so a caller in a viewer-pull session gets null.
		if (viewerP2P != null) 
			return viewerP2P.getRemoteControlHandler();
		else 
			return null;
	}

	@Override
	public void togglePerformRemoteControl(boolean takingControl) {

		// Acts only while P2P viewing is active: the viewer switches control locally, then the
		// controller is told of the change. At any other time the request is ignored. The
		// performRemoteControl notification also leads here.
		if (viewerP2P != null && viewerP2P.isViewing()) {
			viewerP2P.toggleRemoteControl(takingControl);
			_controller.updateTakingControl(takingControl);
		}	
	}
}
