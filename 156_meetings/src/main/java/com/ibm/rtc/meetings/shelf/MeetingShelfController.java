package com.ibm.rtc.meetings.shelf;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.IPersonListener;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rtc.meetings.application.workbench.MeetingRoomFactory;
import com.ibm.rtc.meetings.integration.actions.InvitePeopleActionUtils;
import com.ibm.rtc.meetings.policy.IPolicyListener;
import com.ibm.rtc.meetings.policy.PolicyUtil;
import com.ibm.rtc.meetings.servers.MeetingServersMgr;
import com.ibm.rtc.meetings.shelf.jobs.CreateRoomDlgResponseJob;
import com.ibm.rtc.meetings.shelf.jobs.CreateRoomResponseJob;
import com.ibm.rtc.meetings.shelf.jobs.LoadDefaultAVServiceProviderForAllServersJob;
import com.ibm.rtc.meetings.shelf.strings.LogMessages;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;
import com.ibm.rtc.meetings.shelf.ui.dialogs.DlgMeetingInvite;
import com.ibm.rtc.meetings.shelf.ui.dialogs.DlgMeetingInviteFail;
import com.ibm.rtc.meetings.shelf.utilities.IShelfSessionLoginListener;
import com.ibm.rtc.meetings.shelf.utilities.InstantMeetingUIUtils;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;
import com.ibm.rtc.meetings.util.ConferencingDataController;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.OnPremiseMeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.RoomInformationManager;
import com.ibm.rtc.meetings.util.ShelfMeeting;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * Singleton that owns the login session for the primary meeting server and a second, alternate
 * session for meetings hosted elsewhere. It implements IPersonListener so that directory data
 * requested in resolveSametimeIDtoMeetingServerID comes back through handlePersonEvent.
 */
public class MeetingShelfController implements IPersonListener
{
	private static final Logger logger = Logger.getLogger(MeetingShelfController.class.getName());

	// Define the singleton
	private static MeetingShelfController controller = null;

	// Maintain a reference to the instance of the users shelf UI.
	private MeetingsShelf meetingShelf = null;

	/**
	 * Static, so the listener is added to MeetingServersMgr only once, by the first constructor
	 * call, however many instances are built.
	 */
	private static MeetingServerPreferenceListener communityAdapter = null;

	// Flag that determines which method to try first for resolving
	// contact IDs into hosted room join paths
	// true - canonical, false - non-canonical

	private boolean tryConnonicalNameFirst = true;

	// Instance of UserNameResolver class for finding contact details
	private UserNameResolver2 resolver = null;

	/**
	 * Guards registerPersonListener so this controller is added to the people service only once.
	 * This class never unregisters it.
	 */
	private boolean hasRegisteredPersonListener = false;

	/**
	 * Holds the message texts that showErrorMessage has queued and not yet closed. It is
	 * synchronized because entries are added on the caller's thread and removed on the UI thread.
	 */
	private static List<String> messagesShowing = null;

	// I'm using all the feilds below here to hold data
	// that I need until asynch events are completed
	private ShelfMeeting mtgGetDirectory = null;

	/**
	 * Only one directory lookup is pending at a time. Each call to
	 * resolveSametimeIDtoMeetingServerID clears these fields and cancels the previous timeout.
	 */
	private Person personGetDirectory = null;

	private String errTitleGetDirectory = null;

	private Job jobFinishGetDirectory = null;

	private Timer timerGetDirectory = null;

	// Login sessions for the primary and the alternate meeting server
	private LoginSession shelfLoginSession = null;
	/**
	 * Created on first use by getAltShelfSession. The primary session is not a field: it is the
	 * shared ShelfSession.getShelfSession().
	 */
	private ShelfSession altShelfSession = null;
	private LoginSession altLoginSession = null;

	/**
	 * Replaced on every loginAltServer call, so the countdown to logging out of the alternate
	 * server restarts with each alternate login.
	 */
	private Timer timerAutoLogoutAltServer = null;

	/**
	 * 1000 * 60 * 4 = 240000 ms, which is four minutes.
	 */
	private static final int AUTOALTSERVERLOGOUTDELAYMSEC = 1000 * 60 * 4;

	// Status code reported when the server policy requires a meeting password
	public static final int POLICY_PASSWORDREQUIRED = 989;

	/**
	 * Property keys, used as QualifiedName(null, key) on the finish job given to updateRoom.
	 * STATUS_CODE holds the HTTP status or POLICY_PASSWORDREQUIRED. STATUS_DATA holds the parsed
	 * JSON response body.
	 */
	public static final String STATUS_CODE = "statusCode";
    public static final String STATUS_DATA = "statusData";

	/**
	 * Appended to a meeting's server URL and followed by its meeting id, as serverURL +
	 * MEETING_DATA_URL + meetingId.
	 */
	private static final String MEETING_DATA_URL = "/stmeetings/restapi/";
    
	// list for managersList 
	public static final String MANAGERS_LIST = "managersList";
	
	/**
	 * Set to 200 before each update request and overwritten by the response handler. doUpdateRoom
	 * returns this value.
	 */
	private int lastUpdateRoomStatus;

	/**
	 * Define a singleton so this can be accessed from the UI Ctor.
	 */
	private MeetingShelfController()
	{
		// Only the first construction registers the listener, because communityAdapter is static.
		if (communityAdapter == null)
		{
			communityAdapter = new MeetingServerPreferenceListener();
			MeetingServersMgr.getInstance().addListener(communityAdapter);
		}
	}

	public static MeetingShelfController getDefault()
	{
		if (controller == null)
		{
			controller = new MeetingShelfController();
		}
		return controller;
	}

	public void setMeetingsShelf(MeetingsShelf meetingShelf)
	{
		// This should be called from the
		// ctor of the meeting shelf UI class.
		this.meetingShelf = meetingShelf;
	}

	public MeetingsShelf getMeetingsShelf()
	{
		return this.meetingShelf;
	}

	/*
	 * Converged shelf specific knowledge.
	 */

	// Handle Connection completed notification from shelf widget.
	// This is currently required to set and display the correct
	// status and option states.
	public void handleConnected(String currentUserCommunity)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "handleConnected", currentUserCommunity);
		}

		// Mark that meetings are now available instantly.
		InstantMeetingUIUtils.updateInstantMeetingsReady();

		// Display feedback to notify user of connect status.
		if (meetingShelf != null)
		{
			meetingShelf.handleConnected(currentUserCommunity);
		}
		
		// Start job to load the Preferred AV service provider and codecGroup values for all meeting servers.
		new LoadDefaultAVServiceProviderForAllServersJob(LoadDefaultAVServiceProviderForAllServersJob.class.getSimpleName()+" for ConferenceSettings").schedule(1000);

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingShelfController.class.getName(), "handleConnected");
		}

	}

	// Handle Disconnect (logged out) notification from shelf widget.
	// This is currently required to set and display the correct
	// status and option states.
	public void handleDisconnected()
	{
		// Logout of shelf session
		logoutServer(false);

		// Mark that meetings are NOT available instantly.
		InstantMeetingUIUtils.updateInstantMeetingsReady();

		// Display feedback to notify user of disconnect status.
		if (meetingShelf != null)
		{
			meetingShelf.handleDisconnected();
		}
	}

	/**
	 * Returns the Shelf's Shelf Session
	 * 
	 * @return The Shelf Session
	 */
	public ShelfSession getShelfSession()
	{
		// This is the shared session, not a field of this controller. Code elsewhere compares
		// sessions against it by identity to tell primary from alternate.
		return ShelfSession.getShelfSession();
	}

	public ShelfSession getAltShelfSession()
	{
		if (this.altShelfSession == null)
			this.altShelfSession = new ShelfSession();
		return this.altShelfSession;
	}
	public LoginSession getLoginSession()
	{
		return this.shelfLoginSession;
	}

	public LoginSession getAltLoginSession()
	{
		return this.altLoginSession;
	}

	/**
	 * Reflects only the primary login session. Returns false while none exists.
	 */
	public boolean isLoggedIn()
	{
		if (this.shelfLoginSession != null)
			return this.shelfLoginSession.isLoggedIn();
		return false;
	}

	/**
	 * Removes any listeners, destroys the session we have with the shelf server, and resets all flags.
	 * 
	 * @param bForce
	 *            - should the user be logged out regardless of any open conversations
	 */
	public void logoutServer(boolean bForce)
	{

		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "logoutServer", bForce);
		}

		// Without bForce, the primary session is kept while the community server for the last
		// active meeting server is still logged in.
		if (bForce || !ShelfUtils.isCommunityServerForLastActiveMeetingServerLoggedIn())
		{
			if (this.shelfLoginSession != null)
			{
				// Listeners are detached first, so the LoginSession being discarded stops
				// receiving this session's login notifications.
				this.manageSessionListeners(getShelfSession(), this.shelfLoginSession, false);
				getShelfSession().destroySession();
				if (this.shelfLoginSession != null)
				{
					this.shelfLoginSession.setLoggedIn(false);
					this.shelfLoginSession.setListener(null);
					this.shelfLoginSession.setSession(null);
					this.shelfLoginSession = null;
				}
			}
		}
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingShelfController.class.getName(), "logoutServer");
		}
	}

	/**
	 * Logs into the specified primary meeting server by recreating the session to that server and adding listeners.
	 *
	 * @param bForce
	 *            - should the property and port be reset and reconnect regardless if same host/port as currently logged in or not
	 *            
	 * @param config
	 *           the server configuration to login
	 * @param listener
	 * 			 the listener to be used on completion of the login attempt
	 * @return true if the login operation started, false if the session should not be recreated. You should
	 *         check if you are already logged in, with the same host and port.
	 */
	public boolean loginServer(boolean bForce, MeetingServerConfig config, IShelfSessionLoginListener listener)
	{

		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "loginServer", bForce);
		}
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.finer("bForce: " + bForce);
			if (config != null)
				logger.finer("ServerConfig: " + config.getHostName());
		}

		ShelfSession shelfSession = getShelfSession();

		if (config == null)
			return false;
		String sServerHostName = config.getHostName();

		// sanity checks on input variables.

		if (sServerHostName == null || sServerHostName.length() <= 0)
			return false;

		String sCurrentServer = shelfSession.getCurrentServerName();

		// A new login happens only if the host differs, the primary session is not logged in, or
		// bForce is set. Otherwise the method returns false and nothing changes, so false can also
		// mean "already logged in to this host".
		if (!sServerHostName.equals(sCurrentServer) || !isLoggedIn() || bForce)
		{

			if (logger.isLoggable(Level.INFO))
			{
				logger.log(Level.INFO, "Login to meetings server=" + config.getHostName());
			}
			
			// If we're not already logged in, lets create a new login session.
			if (this.shelfLoginSession == null)
				this.shelfLoginSession = new LoginSession();

			// Set up the shelf session.
			shelfSession.setServerConfig(config, true); // updates credentials

			if (logger.isLoggable(Level.FINER))
			{
				logger.exiting(MeetingShelfController.class.getName(), "loginServer");
			}
			
			// True only means the request was sent. The outcome reaches the listener later through
			// the LoginSession.
			return this.doLoginSession(shelfSession, shelfLoginSession, listener, config.getLoginUserName(), config.getPassword());

		} // Check if currently logged into server.
		else
			return false;
	}

	/**
	 * Logs to another server than the one we're primary logged on (but logged in to STServer)
	 * 
	 * @param altServerHostName
	 *            : the server host name of the server to login to
	 * @param altServiceUrl
	 *            : The Meeting Server service URL
	 * @param altServicePort
	 *            : The Meeting Server Port
	 * @param listener
	 *            The object that listens to listens to server login responses
	 * @return true if already logged in to that server or the login operation started
	 */
	public boolean loginAltServer(String altServerHostName, String altServiceUrl, String altServicePort, IShelfSessionLoginListener listener)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "loginAltServer", new String[] { altServerHostName, altServiceUrl, altServicePort });
		}
		// Check if a null parameter was provided
		if (altServerHostName == null || altServerHostName.length() == 0)
			return false;

		// If we're not already logged in, lets create a new login session.
		if (this.altLoginSession == null)
			this.altLoginSession = new LoginSession();

		// This local variable shadows the field. getAltShelfSession returns the same object.
		ShelfSession altShelfSession = getAltShelfSession();
		
		// cancel any previously scheduled timer
		if (this.timerAutoLogoutAltServer != null)
			this.timerAutoLogoutAltServer.cancel();
		// schedule a new timer task to log out of the alt server soon
		this.timerAutoLogoutAltServer = new Timer("TimerAutoLogoutAltServer");

		// The timer is armed before the already-connected check, so a reused alternate session
		// also gets a fresh four-minute lifetime from this call.
		this.timerAutoLogoutAltServer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the timer thread. The LoginSession object is kept and only marked logged
				// out, so the next loginAltServer logs in again with the same object.
				getAltShelfSession().destroySession();
				if (altLoginSession != null)
					altLoginSession.setLoggedIn(false);
			}
		}, AUTOALTSERVERLOGOUTDELAYMSEC);

		// if we're already connected, bail
		if (altShelfSession.getCurrentServerName() != null && altShelfSession.getCurrentServerName().equals(altServerHostName) && this.altLoginSession.isLoggedIn())
		{
			// When the session is reused, the listener is called at once, on the caller's thread,
			// with true.
			if (listener != null)
				listener.login(true);
			return true;
		}

		// This configuration, built from the raw arguments, is used only when no stored preference
		// matches altServerHostName. altServiceUrl is dereferenced below, so it must not be null.
		Map prefs = new HashMap();
		prefs.put("serverConnectionType", String.valueOf(0));
		prefs.put("meetings.serverName", altServiceUrl);
		prefs.put("meetings.serverPort", altServicePort);
		prefs.put("meetings.serverId", altServerHostName);
		prefs.put("useCustomCredentials", "true");	//make sure we use userName from the preferences
		// An https URL switches the login to SSL and turns off plain http.
		if(altServiceUrl.startsWith("https:")){
			prefs.put("meetings.useSSLforLogin", "true");
			prefs.put("meetings.http", "false");
		}
		OnPremiseMeetingServerConfig onPremConfig = new OnPremiseMeetingServerConfig(prefs,false);
		// A stored configuration for this host takes precedence over the one built above.
		MeetingServerConfig serverConfig = PreferencesUtil.getServerConfigByServerName(altServerHostName);
		if(serverConfig == null){
			altShelfSession.setServerConfig(onPremConfig, false);
		}else{
			altShelfSession.setServerConfig(serverConfig, false);
		}
		boolean bLoginStarted = false;
		try
		{
			// The credentials come from whichever configuration was applied just above.
			bLoginStarted = doLoginSession(altShelfSession, this.altLoginSession, listener, altShelfSession.getMeetingServerConfig().getLoginUserName(), altShelfSession.getMeetingServerConfig().getPassword());
		}
		catch (Exception ex)
		{
			// If an exception is thrown, bLoginStarted stays false.
			ex.printStackTrace();
		}

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingShelfController.class.getName(), "loginAltServer");
		}
		return bLoginStarted;
	}

	public boolean loginAltServer(MeetingServerConfig config, IShelfSessionLoginListener listener)
	{
		// A null config returns false without calling the listener, so callers waiting on the
		// listener get no callback.
		if (config == null)
			return false;
		if (logger.isLoggable(Level.FINE)){
			logger.fine("loginAltServer called, passing on to loginAltServer with appropriate values from config");
		}
		return loginAltServer(config.getHostName(), config.getFullyQualifiedServerUrl(), config.getMeetingServerPort(), listener);
	}

	/**
	 * @return <code>true</code> when login operation started successfully
	 */
	private boolean doLoginSession(ShelfSession shelfSession, LoginSession loginSession, IShelfSessionLoginListener listener, String user, String password)
	{
		boolean bLoginStarted = false;

		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "doLoginSession");
		}
		
		// The order matters. Listeners are detached before initSession and attached again after
		// it, so the LoginSession is registered exactly once on the fresh session's notification
		// center.
		try
		{
			// remove any existing listeners
			this.manageSessionListeners(shelfSession, loginSession, false);
			// [re]initialize the session object
			shelfSession.initSession();
			// add listeners
			this.manageSessionListeners(shelfSession, loginSession, true);
			// initialize the login session
			loginSession.setSession(shelfSession);
			// The login state is reset and the listener installed before loginSession sends the
			// request, so no reply can meet a stale state or a missing listener.
			loginSession.setLoggedIn(false);
			loginSession.setListener(listener);
			// login the session
			bLoginStarted = shelfSession.loginSession(user, password);
		}
		catch (Exception err)
		{
			if (logger.isLoggable(Level.INFO))
			{
				logger.log(Level.INFO, err.getMessage(), err);
			}
			// must return false in this case

		}
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingShelfController.class.getName(), "doLoginSession");
		}
		return bLoginStarted;
	}

	/**
	 * The add and remove lists must name the same five notifications. A name that is added but not
	 * removed would leave an old LoginSession registered after a re-login.
	 */
	private void manageSessionListeners(ShelfSession session, LoginSession loginSession, boolean add)
	{
		NotificationCenter nc = session.getNotificationCenter();
		if (add)
		{
			nc.addNotificationListener("LoginSuccess", loginSession);
			nc.addNotificationListener("LoginFailed", loginSession);
			nc.addNotificationListener("LoginError", loginSession);
			nc.addNotificationListener("SessionAccessForbidden", loginSession);
			nc.addNotificationListener("ConnectionFailed", loginSession);
		}
		else
		{
			nc.removeNotificationListener("LoginSuccess", loginSession);
			nc.removeNotificationListener("LoginFailed", loginSession);
			nc.removeNotificationListener("LoginError", loginSession);
			nc.removeNotificationListener("SessionAccessForbidden", loginSession);
			nc.removeNotificationListener("ConnectionFailed", loginSession);
		}
	}
	/**
	 * Get the number of rooms for user.
	 *
	 * @return Number of meeting rooms owned by the current user on that server, or -1
	 *         if cannot get a reliable number.
	 */
	public int getNumberOfRoomsForUser()
	{
		if (this.shelfLoginSession != null)
			return this.shelfLoginSession.getNumberOfRoomsForUser();
		// -1 means there is no primary login session. A caller comparing this with a room limit
		// therefore sees it as below any non-negative limit.
		return -1;
	}

	/**
	 * Increase nb rooms for user.
	 *
	 */
	public void incrementNumberOfRoomsForUser(ShelfSession shelfSession)
	{
		// Sessions are compared by identity. Only the shared primary session updates the primary
		// count and re-enables the toolbar; any other session counts against the alternate login
		// session. The matching login session must exist.
		if ( shelfSession == this.getShelfSession())
		{
			this.shelfLoginSession.incNumberOfRoomsForUser();	
			// enable toolbar if it was disabled previously (happens when the amount of maximum rooms was reached)
			if (this.meetingShelf != null)
				this.meetingShelf.enableToolbar();
		}
		else
			this.altLoginSession.incNumberOfRoomsForUser();
		
	}

	/*
	 * ----- Utility Methods -----
	 */
	/**
	 * @param  meetings collection of meetings. All meetings don't necessarily need to have an id value for the server instance
	 * @param  date for which you want the meetings for
	 * @return List - meetings containing only those for this date. 
	 */
	public static List<ShelfMeeting> getMeetingsForDate(Collection<ShelfMeeting>  meetings, Date date)
	{
		int thisDay = getDayFromEpoch(date.getTime());
		List<ShelfMeeting> meetingsToday = new ArrayList();
		
		Iterator<ShelfMeeting> iter = meetings.iterator();
		
		while (iter.hasNext())
		{
			ShelfMeeting meeting = iter.next();
			int meetingDay = getDayFromEpoch(meeting.getStartTimeEpoch());
			
			if(meetingDay == thisDay)
			{
				meetingsToday.add(meeting);
			} 
			
		}
		return meetingsToday;
	}

	/**
	 * The day is taken with GregorianCalendar in the JVM's default time zone.
	 */
	private static int getDayFromEpoch(long epoch)
	{
		Date date = new Date(epoch);
		Calendar mydate = new GregorianCalendar();
		mydate.setTime(date);
		return mydate.get(Calendar.YEAR) * 1000 + mydate.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Delete the specified meeting room for the server specified. Returns an httpStatus code indicating a successful deletion if equal to 200.
	 * 
	 * @param shelfSession
	 *            the Shelf Session to use to delete the room
	 * @param meeting
	 *            The meeting room to delete
	 *
	 * @return Failure code if operation failed, success code otherwise.
	 */
	public int deleteRoom(ShelfSession shelfSession, ShelfMeeting meeting)
	{
		int nResponseCode = shelfSession.deleteMeetingOnServer(meeting.getMeetingId());
		// Only a 200 response lowers the room count, using the same identity rule as
		// incrementNumberOfRoomsForUser.
		if (nResponseCode == 200)
		{
			if (shelfSession == this.getShelfSession())
				this.shelfLoginSession.decNumberOfRoomsForUser();
			else
				this.altLoginSession.decNumberOfRoomsForUser();
		}

		return nResponseCode;
	}

	/**
	 * Utility Method that wraps UserNameResolver.getContact method and toggles between using the method call to find a person object by their contactid and converting the contact id into a beautified email address.
	 * 
	 * @param contactId
	 *            a non canonical contact id.
	 * @return The contact if found, null if not
	 */
	public Person resolveName(String contactId)
	{
		Person person = null;

		// The contact ID may come either in canonical form or in
		// non canonical (legacy e-mail style) form; whichever form
		// succeeds is tried first next time.

		if (tryConnonicalNameFirst)
		{
			person = (Person) UserNameResolver.getLiveName(contactId);

			// The other form is tried only when the first returns null. The flag flips only when
			// that fallback succeeds, so when both forms fail the order stays the same.
			// inviteToMeeting reads the same flag to format invitee ids.
			if (person == null)
			{
				person = (Person) UserNameResolver.getLiveName(PeopleUtil.beautifyContactId(contactId));
				if (person != null)
					tryConnonicalNameFirst = false;
			}
		}
		else
		{
			person = (Person) UserNameResolver.getLiveName(PeopleUtil.beautifyContactId(contactId));

			if (person == null)
			{
				person = (Person) UserNameResolver.getLiveName(contactId);
				if (person != null)
					tryConnonicalNameFirst = true;
			}
		}

		return person;
	}

	/**
	 * Prefers the directory "Name" entry, then the person's own display name. Returns null for a
	 * null person.
	 */
	private static String getDisplayName(Person person)
	{
		String res = null;
		if (person != null)
		{
			if (person.getDirectoryInfo() != null)
				res = (String) person.getDirectoryInfo().get("Name");
			// if failed to resolve trough directory mapping, as a last resort, choose a more technical display name
			if (res == null)
				res = person.getDisplayName();
		}
		return res;
	}

	/**
	 * The directory "MailAddress" entry becomes the chair's meeting server id. Without directory
	 * info that id is left as it was, while the CN and server name are still set to the same
	 * display name.
	 */
	private void fillChairMeetingServerId(ShelfMeeting mtg, Person person)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "fillChairMeetingServerId");
		}
		if (person != null && mtg != null)
		{
			String cn = getDisplayName(person);
			if (person.getDirectoryInfo() != null)
				mtg.setChairMeetingServerId((String) person.getDirectoryInfo().get("MailAddress"));

			mtg.setChairContactCN(cn);
			mtg.setChairMeetingServerName(cn);
		}

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingShelfController.class.getName(), "fillChairMeetingServerId");
		}
	}

	// Resolves the chair's Sametime person into the meeting server id, loading the
	// person's directory information first if it is not available yet.
	public void resolveSametimeIDtoMeetingServerID(Person person, ShelfMeeting mtg, String strErrTitle, Job finishJob)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "resolveSametimeIDtoMeetingServerID");
		}

		// Any earlier pending lookup is abandoned here. Its fields are cleared and its timeout
		// cancelled, so neither the timer nor handlePersonEvent will schedule its finish job.
		// finishJob must not be null: every branch below schedules it or hands it on.
		this.mtgGetDirectory = null;
		this.personGetDirectory = null;
		this.errTitleGetDirectory = null;
		this.jobFinishGetDirectory = null;
		if (this.timerGetDirectory != null)
		{
			this.timerGetDirectory.cancel();
			this.timerGetDirectory = null;
		}

		//If the directory info on the person object is null, for some reason we haven't been able
		//to find it yet.  Go and get it, so we can do the resolve.
		if (person.getDirectoryInfo() == null)
		{
			if (logger.isLoggable(Level.FINEST))
			{
				logger.finest("Person's directory info was null, attempting to retrieve");
			}
			PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
			if (peopleService != null)
			{
				if (logger.isLoggable(Level.FINEST))
				{
					logger.finest("People service available");
				}
				// Kept in fields so that handlePersonEvent, which runs later on another call, can
				// finish this lookup.
				this.mtgGetDirectory = mtg;
				this.personGetDirectory = person;
				this.errTitleGetDirectory = strErrTitle;
				this.jobFinishGetDirectory = finishJob;
				// Now I need to wait for the PersonEvent that will be
				// generated when this information comes back
				this.timerGetDirectory = new Timer("MeetingShelfControllerGetDirectoryTimer");
				//If we don't get any response after 15 seconds, we should error out
				//rather than wait forever.
				this.timerGetDirectory.schedule(new TimerTask()
				{
					@Override
					public void run()
					{

						// Runs on the timer thread after 15000 ms unless handlePersonEvent cancels
						// it first. It schedules the finish job even though the chair id is still
						// unresolved.
						personGetDirectory = null;
						mtgGetDirectory = null;
						errTitleGetDirectory = null;
						jobFinishGetDirectory = null;
						if (strErrTitle != null)
							showErrorMessage(strErrTitle, NLS.bind(Messages.errEmailResolveFailureMsg, mtg.getChairContactId()));
						finishJob.schedule();
					}
				}, 15000);
				// Registered once and reused by all later lookups.
				if (!hasRegisteredPersonListener)
				{
					peopleService.registerPersonListener(this);
					hasRegisteredPersonListener = true;
				}
				if (logger.isLoggable(Level.FINE))
				{
					logger.log(Level.FINE, "Loading the directory information for person=" + person.getContactId());
				}
				peopleService.loadPersonData(new Person[] { person }); // I don't need the responses, I use the PersonListener
			}
			else
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.log(Level.FINE, "People service not available");
				}
				// With no people service the failure is reported at once and the finish job still
				// runs.
				if (strErrTitle != null)
					showErrorMessage(strErrTitle, NLS.bind(Messages.errEmailResolveFailureMsg, mtg.getChairContactId()));
				finishJob.schedule();
			}
		}
		else
		{
			if (logger.isLoggable(Level.FINEST))
			{
				logger.finest("Person directoryInfo already available, populating meeting data");
			}
			// Directory data is already present, so the ids are filled in on this thread before
			// the finish job is scheduled.
			this.fillChairMeetingServerId(mtg, person);
			finishJob.schedule();
		}

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingShelfController.class.getName(), "resolveSametimeIDtoMeetingServerID");
		}
	}

	public void resolveChairError(ShelfMeeting shelfMeeting, String title, Job finishJob)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "resolveChairError");
		}

		//We know how to find a person by name or email address, figure out which field we have, and can find a person using either of them.
		//Start the job to find the users email address using their sametime name / id
		if (shelfMeeting.getChairContactId() == null || shelfMeeting.getChairMeetingServerId() == null)
		{
			if (logger.isLoggable(Level.FINER))
			{
				logger.finer("chair contact ID or chair meeting server id was null, resolving");
			}
			// There are three outcomes. If the chair resolves by name, the work goes on
			// asynchronously in resolveSametimeIDtoMeetingServerID. If it does not but a calendar
			// join path exists, a UUID lookup is tried. If neither applies, an error is shown and
			// the job finishes at once.
			boolean uuidAttempted = false;
			boolean resolved = false;
			// The chair field itself is used as the contact id to resolve.
			Person person = this.resolveName(shelfMeeting.getChair());
			if (person != null)
			{
				if (logger.isLoggable(Level.FINER))
				{
					logger.finer("Person was resolved, setting chair contact ID");
				}
				resolved = true;
				shelfMeeting.setChairContactId(person.getContactId());
				resolveSametimeIDtoMeetingServerID(person, shelfMeeting, title, finishJob);
			}
			else if (shelfMeeting.getCalendarMeetingRoomJoinPath() != null)
			{
				if (logger.isLoggable(Level.FINER))
				{
					logger.finer("Person was not resolved, attempting to find meeting room by UUID");
				}
				uuidAttempted = true;
				this.attemptResolveByUUID(shelfMeeting, finishJob);
			}

			// ST name resolve has failed, resolve by uuid was not attempted
			if (!uuidAttempted && !resolved)
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.log(Level.FINE, LogMessages.resolvechairMsg + shelfMeeting.getChair());
				}
				// A null title suppresses the dialog; the finish job is scheduled regardless.
				if (title != null)
					showErrorMessage(title, NLS.bind(Messages.errResolveFailureMsg, shelfMeeting.getChair()));
				finishJob.schedule();
			}
		}
		else
		{
			if (logger.isLoggable(Level.FINER))
			{
				logger.finer("All information available, scheduling finishJob");
			}
			finishJob.schedule();
		}

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingShelfController.class.getName(), "resolveChairError");
		}

	}

	private void attemptResolveByUUID(ShelfMeeting shelfMeeting, Job finishJob)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "attemptResolveByUUID");
		}
		String serverName = shelfMeeting.getServerName();

		// getCurrentServerName must be non-null here. A room on the primary server is looked up
		// directly on this thread; any other server goes through an alternate login in a job.
		if (this.getShelfSession().getCurrentServerName().equals(serverName))
		{
			if (logger.isLoggable(Level.FINER))
			{
				logger.finer("Meeting Room is on current server, checking directly");
			}
			//we're already logged in to the server, attempt to get meeting information
			if (this.fillMeetingInformation(this.getShelfSession(), shelfMeeting))
			{
				if (logger.isLoggable(Level.FINER))
				{
					logger.finer("Meeting Room found using UUID");
				}
				// foundByUUID is set either way, so finish jobs can branch on it.
				shelfMeeting.setFoundByUUID(true);
				finishJob.schedule();
			}
			else
			{
				if (logger.isLoggable(Level.FINER))
				{
					logger.finer("Meeting Room was not found using UUID");
				}
				shelfMeeting.setFoundByUUID(false);
				finishJob.schedule();
			}
		}
		else
		{
			if (logger.isLoggable(Level.FINER))
			{
				logger.finer("Meeting Room is on a different server, scheduling job to look after logging in to other server");
			}
			ResolveUUIDJob uuidJob = new ResolveUUIDJob(shelfMeeting, finishJob);
			uuidJob.setSystem(true);
			uuidJob.schedule();
		}

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingShelfController.class.getName(), "attemptResolveByUUID");
		}
	}

	/**
	 * Logs in to the meeting's server as the alternate session, then looks the room up there. The
	 * finish job runs whether or not the login succeeded. After a failed login foundByUUID is left
	 * unchanged.
	 */
	private class ResolveUUIDJob extends Job
	{
		private ShelfMeeting uuidRoom;
		private Job finishJob;

		public ResolveUUIDJob(ShelfMeeting uuidRoom, Job finishJob)
		{
			super("Resolve UUID Job");
			this.uuidRoom = uuidRoom;
			this.finishJob = finishJob;
		}

		@Override
		protected IStatus run(IProgressMonitor arg0)
		{
			IShelfSessionLoginListener listener = new IShelfSessionLoginListener()
			{

				@Override
				public void login(boolean bLoggedIn)
				{
					if (logger.isLoggable(Level.FINER))
					{
						logger.entering(MeetingShelfController.class.getName(), "ResolveUUIDJob::run", bLoggedIn);
					}
					if (bLoggedIn)
					{
						if (fillMeetingInformation(getAltShelfSession(), uuidRoom))
						{
							if (logger.isLoggable(Level.FINER))
							{
								logger.finer("Meeting Room found by UUID on alternate server");
							}
							uuidRoom.setFoundByUUID(true);
						}
						else
						{
							if (logger.isLoggable(Level.FINER))
							{
								logger.finer("Meeting Room not found by UUID on alternate server");
							}
							uuidRoom.setFoundByUUID(false);
						}
					}

					finishJob.schedule();

					if (logger.isLoggable(Level.FINER))
					{
						logger.exiting(MeetingShelfController.class.getName(), "ResolveUUIDJob::run");
					}
				}
			};

			// The job returns as soon as the login is started. The lookup and the finish job
			// happen in the listener.
			MeetingShelfController.this.loginAltServer(this.uuidRoom.getServerName(), this.uuidRoom.getServerURL(), this.uuidRoom.getServerPort(), listener);

			return Status.OK_STATUS;
		}

	}

	// This method is called as the result of a
	// PeopleServiceInternal.loadPersonData call.
	public void handlePersonEvent(PersonEvent event)
	{
		// Only events of type 4 are handled, and only while a lookup is pending. All others are
		// ignored.
		if (event.getType() == PersonEvent.TYPE_DIR_INFO_REFRESHED && this.personGetDirectory != null)
		{
			// It is possible the returned data for multiple person
			// objects is multiplexed across the single channel.
			Person person = event.getPerson();
			// Events for other people are ignored, and the pending lookup keeps waiting for its
			// own person or the timeout.
			if (person.getContactId().equals(this.personGetDirectory.getContactId()))
			{
				if (person.getDirectoryInfo() != null)
				{
					this.fillChairMeetingServerId(this.mtgGetDirectory, person);
					this.jobFinishGetDirectory.schedule();
				}
				else
				{
					if (logger.isLoggable(Level.FINE))
					{
						logger.log(Level.FINE, "Can't get directory info for chair=" + this.mtgGetDirectory.getChair());
					}

					if (this.errTitleGetDirectory != null)
						showErrorMessage(this.errTitleGetDirectory, NLS.bind(Messages.errEmailResolveFailureMsg, this.mtgGetDirectory.getChairContactId()));
					this.jobFinishGetDirectory.schedule();
				}

				// always clean up
				this.personGetDirectory = null;
				this.mtgGetDirectory = null;
				this.errTitleGetDirectory = null;
				this.jobFinishGetDirectory = null;
				if (this.timerGetDirectory != null)
				{
					this.timerGetDirectory.cancel();
					this.timerGetDirectory = null;
				}
			}
		}
	}

	/**
	 * Finds the meeting room details (i.e. meetingID) for a given meeting on the server of the session.
	 * 
	 * @param shelfSession
	 *            The shelf session to work out of
	 * @param meeting
	 *            the meetingToGet
	 *
	 * @return true if the meeting has an id
	 */
	public boolean fillMeetingInformation(ShelfSession shelfSession, ShelfMeeting meeting)
	{
		JSONObject myValues = null;
		String meetingID = meeting.getMeetingId();

		// The server is queried only when the meeting has no id yet.
		if (meetingID == null || meetingID.length() == 0)
		{
			JSONArray meetingList = shelfSession.getRoom(meeting);
			if (meetingList != null && meetingList.size() > 0)
				for (int i = 0; i < meetingList.size(); i++)
				{
					// Every result containing "id" is filled into the same meeting in turn, so
					// with several matches the last one wins.
					myValues = (JSONObject) meetingList.get(i);
					if (myValues.containsKey("id"))
					{
						meetingID = (String) myValues.get("id");
						JsonReader.fillMeeting(meeting, myValues, shelfSession.getCurrentServerID(), shelfSession.getCurrentServerName(), shelfSession.getCurrentServerPort(), shelfSession.getCurrentServerURL(),shelfSession.getCurrentServerUserName());
					}
				}
		}
		// True when the meeting ends with an id, whether it already had one or one was found.
		if (meetingID == null || meetingID.length() == 0)
			return false;
		else
			return true;
	}

	public void inviteToMeeting(final ShelfMeeting mtg, final String[] invitees)
	{
		// No-op for a null meeting or for a null or empty invitee list.
		if (mtg == null || invitees == null || invitees.length == 0)
			return;

		// There are three stages. This background job resolves the chair. Its finish job resolves
		// the invitees' names. The resolver callback sends the invites and reports failures
		// through a UI job.
		Job job = new Job("inviteToMeeting")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				Job finishJob = new Job("resolveChairFinish")
				{

					@Override
					protected IStatus run(IProgressMonitor monitor)
					{
						// Without both chair ids nothing is sent. Any error message was already
						// shown by resolveChairError.
						if (mtg.getChairContactId() == null || mtg.getChairMeetingServerId() == null)
						{
							return Status.OK_STATUS;
						}

						String[] contactIDs = new String[invitees.length];

						for (int j = 0; j < invitees.length; j++)
						{
							// Each invitee's domain is stripped. If the beautified form last
							// succeeded in resolveName, the id is beautified too.
							String contactId = ShelfUtils.stripDomainFromConMail(invitees[j]);
							if (!tryConnonicalNameFirst)
								contactId = PeopleUtil.beautifyContactId(contactId);
							contactIDs[j] = contactId;
						}

						// Replaced on every invite, so the field holds only the latest resolver.
						resolver = new UserNameResolver2();
						resolver.resolveNames(contactIDs, new LiveNameResolveListListener()
						{
							@Override
							public void resolvesDone(String[] names, LiveName[] resolvedNames)
							{
								final ArrayList<String> failedList = new ArrayList<String>();
								final ArrayList<String> failReasonList = new ArrayList<String>();
								final ArrayList<Person> successList = new ArrayList<Person>();

								// names and resolvedNames are read in parallel, index by index.
								for (int j = 0; j < names.length; j++)
								{
									String cid = names[j];
									LiveName liveName = resolvedNames[j];
									// People who did not resolve, are offline or do not want
									// to be disturbed are reported to the user and not invited.
									if (liveName == null)
									{
										failedList.add(cid);
										failReasonList.add(Messages.inviteMeetingFailureReasonResolve);
									}
									else
									{
										switch (liveName.getStatus())
										{
										case -1:
										case 0:
											// Cannot add users who are offline
											failedList.add(cid);
											failReasonList.add(Messages.inviteMeetingFailureReasonOffline);
											break;
										case 3:
										case 8:
											// Cannot add users who do not want to be disturbed
											failedList.add(cid);
											failReasonList.add(Messages.inviteMeetingFailureReasonDND);
											break;
										default:
											// All ok
											successList.add(PeopleUtil.getPerson(liveName.getContactId(), liveName.getCommunityId()));
											break;
										}
									}
								}

								// If there are users in the successList,
								if (successList.size() > 0)
								{
									// Invites go only to people who passed the status checks. The
									// rest are listed in the failure dialog instead.
									Person[] persons = successList.toArray(new Person[successList.size()]);
									InvitePeopleActionUtils.sendMeetingInvite(mtg.getChairMeetingServerId(), mtg.getPermanentRoomIdentifier(), mtg.getMeetingId(), mtg.getMeetingName(), mtg.getServerURL(), mtg.getServerName(),
												mtg.getServerPort(), persons , mtg.getMeetingURL(),mtg.getCallData(),false);
								}

								// Report any failures
								if (failedList.size() > 0)
								{
									UIJob job = new UIJob("show person failure reasons")
									{

										@Override
										public IStatus runInUIThread(IProgressMonitor monitor)
										{

											// Runs in a UIJob because the resolver callback is not
											// guaranteed to be on the UI thread.
											DlgMeetingInviteFail dlgFail = new DlgMeetingInviteFail(Display.getDefault().getActiveShell());

											// The two arrays line up row by row: a name and its
											// reason.
											dlgFail.setTableData(failedList.toArray(new String[failedList.size()]), failReasonList.toArray(new String[failReasonList.size()]));
											dlgFail.open();

											return Status.OK_STATUS;
										}
									};
									job.setSystem(true);
									job.schedule();

								}
							}
						});
						return Status.OK_STATUS;
					}

				};
				finishJob.setSystem(true);
				resolveChairError(mtg, Messages.inviteMeetingTitle2, finishJob);
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/*
	 * ----------------------------------------------------------
	 * Actions - These are performed to achieve the task of
	 * creating and populating a meeting request.
	 * ----------------------------------------------------------
	 */

	private void createRoomOffCalendar(final ShelfSession session, final ShelfMeeting shelfMeeting)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "createRoomOffCalendar");
		}

		Job createJob = new Job("createRoomOffCalendar")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				Job finishJob = new Job("resolveChairFinish")
				{
					@Override
					protected IStatus run(IProgressMonitor monitor)
					{
						if (logger.isLoggable(Level.FINER))
						{
							logger.entering(MeetingShelfController.class.getName(), "createRoomOffCalendar::resolveChairFinish Job");
						}

						// A room found by UUID proceeds even without chair ids. Otherwise both ids
						// are required, or the job stops without further messages.
						if (!shelfMeeting.isFoundByUUID())
						{
							if (shelfMeeting.getChairContactId() == null || shelfMeeting.getChairMeetingServerId() == null)
							{
								if (logger.isLoggable(Level.FINER))
								{
									logger.finer("Meeting Room not found by UUID, ChairContactID, or ChairMeetingServerID, returning");
								}
								return Status.OK_STATUS;
							}
						}
						
						// The server lookup runs on this worker thread, before the switch to the
						// UI thread.
						final boolean bMeetingExists = fillMeetingInformation(session, shelfMeeting);

						UIJob job = new UIJob("create or join calendar meeting")
						{

							@Override
							public IStatus runInUIThread(IProgressMonitor monitor)
							{
								// This job is launched directly when the room exists. For a new
								// room it is launched by CreateRoomOffCalResponseJob only after a
								// 200 response.
								final LaunchMeetingJob launchMeetingJob = new LaunchMeetingJob();
								launchMeetingJob.m_Meeting = shelfMeeting;
								
								if (!bMeetingExists)
								{
									// The room limit applies only when the chair is the logged-in
									// user. With no primary login, getNumberOfRoomsForUser returns
									// -1, which passes any limit of 0 or more.
									if (shelfMeeting.getChairMeetingServerId() != null && shelfMeeting.getChairMeetingServerId().equals(session.getCurrentServerUserName()))
									{
										 if (MeetingShelfController.this.getNumberOfRoomsForUser() >= PolicyController.getDefault().getMaxNumberOfRooms())
										 {
										 	MeetingShelfController.this.showErrorMessage(Messages.errCreateRoomFail, Messages.errMaxRoomsUser);
										 	return Status.OK_STATUS;
										 }
									}

									// Show the room properties dialog.
									DlgMeetingInvite dlgMeetingInvite = new DlgMeetingInvite(Display.getDefault().getActiveShell(), true);

									// Set the contactId and chair Name in the Dialog
									dlgMeetingInvite.setInvitees(shelfMeeting.getInvitees(), shelfMeeting.getChair(), shelfMeeting.getChairContactId());

									// If this is my room (rather than a hosted room) then allow user to set the room to hidden
									if (shelfMeeting.getChairMeetingServerId() != null && shelfMeeting.getChairMeetingServerId().equals(session.getCurrentServerUserName()))
										dlgMeetingInvite.setEnableHiddenRoomChoice(true);

									
									dlgMeetingInvite.setPolicyPassword(!PolicyController.getDefault().getRequirePasswordForMeetings());

									// 0 is the OK button
									if (dlgMeetingInvite.open() == 0)
									{
										// Create job - called when post has finished. This is used to cause the launch of the new Meeting.
										// Create the room. When created launch room on the server.

										Job createRoomJob2 = new Job("createRoomOffCalendar2")
										{

											@Override
											protected IStatus run(IProgressMonitor monitor)
											{

												// The dialog's values are read here, on a worker
												// thread, after the dialog has closed.
												final CreateRoomOffCalResponseJob responseJob = new CreateRoomOffCalResponseJob();
												responseJob.setSuccessFinishJob(launchMeetingJob);
												responseJob.setInvites(dlgMeetingInvite.getInviteesChecked());
												responseJob.setMeeting(shelfMeeting);

												shelfMeeting.setRoomName(shelfMeeting.getMeetingName());

												// For the chair's own room the server is asked to use the
												// default conferencing name.

												String conferencingName = null;
												if (shelfMeeting.getChairMeetingServerId().equals(session.getCurrentServerUserName()))
													conferencingName = "<UseDefaultConfName>";

												// The hidden-room choice is stored on the meeting as
												// the text "true" or "false".
												String unlisted = "false";
												if (dlgMeetingInvite.isHiddenRoom())
													unlisted = "true";
												shelfMeeting.setIsUnlisted(unlisted);

												MeetingRoomDataContainer meetingData = new MeetingRoomDataContainer();
												meetingData.setShelfMeeting(shelfMeeting);
												meetingData.setPermaName(shelfMeeting.getPermanentRoomIdentifier());
												meetingData.setMeetingName(shelfMeeting.getMeetingName());
												meetingData.setMeetingPassword(dlgMeetingInvite.getPassword());
												meetingData.setMeetingHidden(dlgMeetingInvite.isHiddenRoom());
												meetingData.setOwnerId(shelfMeeting.getChairMeetingServerId());
												meetingData.setOwnerCN(shelfMeeting.getChairMeetingServerName());
												meetingData.setFromCalendar(true);
												meetingData.setConferencingName(conferencingName);
												meetingData.setResponseJob(responseJob);
												// Called from a worker thread. The actual server
												// request runs in a further job from
												// scheduleCreateMeetingJob.
												newMeetingPost(meetingData);

												return Status.OK_STATUS;
											}
										};
										createRoomJob2.setSystem(true);
										createRoomJob2.schedule();
									}

								}
								else
								{
									// the meeting room already exists, so just launch it.
									launchMeetingJob.schedule();
								}
								return Status.OK_STATUS;
							}
						};
						job.setSystem(true);
						job.schedule();

						if (logger.isLoggable(Level.FINER))
						{
							logger.exiting(MeetingShelfController.class.getName(), "createRoomOffCalendar::resolveChairFinish Job");
						}

						return Status.OK_STATUS;
					}

				};
				finishJob.setSystem(true);

				// If the meeting was already found by UUID, we don't need to resolve anything
				if (shelfMeeting.isFoundByUUID())
				{
					// A room already found by UUID skips chair resolution.
					finishJob.schedule();
				}
				else
				{
					resolveChairError(shelfMeeting, Messages.errLaunchRoomTitle, finishJob);
				}

				return Status.OK_STATUS;
			}
		};
		createJob.setSystem(true);
		createJob.schedule();

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingShelfController.class.getName(), "createRoomOffCalendar");
		}

	}

	public void newMeetingPost(MeetingRoomDataContainer meetingData)
	{

		if (logger.isLoggable(Level.INFO))
		{
			logger.log(Level.INFO, LogMessages.createmeetingnow);
		}

		MeetingServerConfig lastPrefServ;
		// The server configuration comes from the meeting data's server id, or from the primary
		// session's current server when that id is empty.
		if (meetingData.getServerId() != null && meetingData.getServerId().length() != 0)
		{
			lastPrefServ = PreferencesUtil.getServerConfigByServerName(meetingData.getServerId());
		}
		else
		{
			lastPrefServ = PreferencesUtil.getServerConfigByServerName(this.getShelfSession().getCurrentServerName());
		}

		// The owner CN is filled in only when the caller gave neither owner id nor CN, and only if
		// a configuration was found. The stored display name is used first, if the stored user id
		// matches the logged-in user; the directory is tried after that.
		if (lastPrefServ != null && meetingData.getOwnerId() == null && meetingData.getOwnerCN() == null)
		{
			String myLoginSessionLoggedInName = this.getShelfSession().getCurrentServerUserName();
			if (lastPrefServ.getMeetingServerUserId() != null && lastPrefServ.getMeetingServerUserId().equals(myLoginSessionLoggedInName))
				meetingData.setOwnerCN(lastPrefServ.getUserDisplayName());

			if (meetingData.getOwnerCN() == null)
			{
				PersonInternal person = PeopleUtil.findPerson(myLoginSessionLoggedInName, lastPrefServ.getCommunityServerId());
				if (person != null)
				{
					meetingData.setOwnerCN(getDisplayName(person));
				}
			}
		}

		// assemble the Meeting room creation packet information for the call using the subset of parameter
		// data into a String [] for the call to the back end.
		// Get a post object to use on a create meeting call.
		final PostMethod post = ShelfSession.prepMeetingCreatePost(meetingData);

		// Callers without a response job get a CreateRoomDlgResponseJob for the same server id.
		if (meetingData.getResponseJob() == null)
		{
			meetingData.setResponseJob(new CreateRoomDlgResponseJob(meetingData.getServerId()));
		}

		try
		{
			// Failing to read the URL is only logged; the create request still goes ahead.
			meetingData.getResponseJob().setCreateURL(post.getURI().getURI());
		}
		catch (Exception e1)
		{
			if (logger.isLoggable(Level.INFO))
			{
				logger.log(Level.INFO, e1.getMessage(), e1);
			}
		}
		scheduleCreateMeetingJob(lastPrefServ, meetingData, post);
	}

	private int doServerCreate(final ShelfSession shelfSession, final HttpMethod post, final ShelfMeeting mtg, final CreateRoomResponseJob responseJob)
	{
		// Stays 0 when there is no HTTP client or execMethod throws. The response job is still
		// scheduled with that 0 below, so it must handle it.
		int responseCode = 0;
		if (shelfSession.getHttpClientManager() != null)
		{
			try
			{
				responseCode = shelfSession.getHttpClientManager().execMethod(post, new ResponseHandler()
				{
					@Override
					public void processResponse(int postRC, HttpMethod postMethod)
					{
						JSONObject responseObj = null;
						String responseString = "";
						try
						{
							responseString = shelfSession.getHttpClientManager().getResponseAsString(postMethod);
							// An empty or unparsable body sets no response data and skips
							// handleCreateMeetingResponse. The error is only logged.
							if (responseString != null && responseString.trim().length() > 0)
								responseObj = JSONObject.parse(responseString);
							if (responseObj != null)
							{
								if (responseJob != null)
									responseJob.setResponseData(responseObj);
								handleCreateMeetingResponse(postRC, responseObj, mtg);
							}
						}
						catch (Throwable e)
						{
							if (logger.isLoggable(Level.INFO))
							{
								logger.log(Level.INFO, e.getMessage(), e);
							}
							if (logger.isLoggable(Level.FINE))
							{
								logger.log(Level.FINE, "Failed Create Response Status: " + postMethod.getStatusCode() + " Response Text: " + responseString);
							}
						}

						if (logger.isLoggable(Level.INFO))
						{
							logger.log(Level.INFO, NLS.bind(LogMessages.receivedcreateresponse, Integer.valueOf(postRC)));
						}
					}
				});
			}
			catch (Exception e)
			{
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, e.getMessage(), e);
			}
		}
		else
		{
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "getHttpClientManager() is null - Cannot issue create room");
		}
		
		if (responseJob != null)
		{
			responseJob.setResponseCode(responseCode);
			responseJob.schedule();
		}

		return responseCode;

	}

	private void scheduleCreateMeetingJob(final MeetingServerConfig lastPrefServ, final MeetingRoomDataContainer newMeetingData, final HttpMethod post)
	{
		Job createRoomJob = new Job("createMeetingPost")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{

				// The primary session is used only when it is logged in and the target server is
				// empty or matches the last active server's host. Every other case goes through an
				// alternate login, including a matching server whose primary session is logged
				// out.
				MeetingServerConfig myLastServ = PreferencesUtil.getLastActiveServerConfig();

				if (myLastServ != null)
				{
					String myLastServName = myLastServ.getHostName();

					if (MeetingShelfController.this.isLoggedIn())
					{
						if (newMeetingData.getServerId() == null || newMeetingData.getServerId().length() <= 0 || myLastServName.equals(newMeetingData.getServerId()))
						{
							// Make sure the session is set in the job.
							if (newMeetingData.getResponseJob() != null)
								newMeetingData.getResponseJob().setSession(getShelfSession());
							doServerCreate(getShelfSession(), post, newMeetingData.getShelfMeeting(), newMeetingData.getResponseJob());
							return Status.OK_STATUS;
						}
					}

					IShelfSessionLoginListener loginListener = new IShelfSessionLoginListener()
					{
						@Override
						public void login(boolean bLoggedIn)
						{
							if (bLoggedIn)
							{

								if (newMeetingData.getResponseJob() != null)
								{
									// Rooms created on an alternate server do not switch the shelf
									// to My Rooms on success.
									newMeetingData.getResponseJob().onSuccessShowMyRooms = false;

									// Make sure the session is set in the job.
									newMeetingData.getResponseJob().setSession(getAltShelfSession());
								}

								doServerCreate(getAltShelfSession(), post, newMeetingData.getShelfMeeting(), newMeetingData.getResponseJob());
							}
						}
					};

					// If lastPrefServ is null, loginAltServer returns false without calling this
					// listener, and no create request is sent.
					MeetingShelfController.this.loginAltServer(lastPrefServ, loginListener);

				}
				else
				{

					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, "Last server configuration is null - Cannot issue create room");
				}

				return Status.OK_STATUS;
			}
		};
		createRoomJob.setSystem(true);
		createRoomJob.schedule();
	}

	private void handleCreateMeetingResponse(int httpResponseCode, JSONObject jsonCreateResponseResult, ShelfMeeting meetingShare)
	{

		// assuming things went well then get the meeting ID from the response.
		if (httpResponseCode == 200 || httpResponseCode == 409)
		{
			if (meetingShare != null)
			{
				if (jsonCreateResponseResult.containsKey("id"))
				{
					meetingShare.setMeetingId((String) jsonCreateResponseResult.get("id"));
					if (logger.isLoggable(Level.INFO))
					{
						logger.log(Level.INFO, LogMessages.finishedprocessingresponse);
					}
				}
			}
			else
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.log(Level.FINE, LogMessages.noIDFromCreate);
				}
			}
		}
	}

	// Sends the update room request for the given meeting data.
	public int doUpdateRoom(ShelfSession shelfSession, final MeetingRoomDataContainer meetingData, final Job finishJob)
	{
		// assemble the Meeting room modify packet information for the call using the subset of parameter
		// data into a String [] for the call to the back end.
		final PostMethod put = ShelfSession.prepMeetingCreatePost(meetingData);
		// if the dynamic dial-in is to be reused, put the existing call-in info
		// into the conferencingInfo and callData parameters
				
		if (meetingData.getShelfMeeting() != null) 
		{
			// Reuse happens only when the conferencing info enables ReuseDynamicConferencesDialIn
			// and yields non-empty call-in info. Then callInInfo inside the conferencingInfo JSON
			// and the callData parameter are both replaced.
			String confInfo = meetingData.getShelfMeeting().getConferencingInfo();
			if (confInfo != null
					&& ConferencingDataController.getInstance()
							.getConferencingBoolean("ReuseDynamicConferencesDialIn",
									confInfo)) {
				String dialIn = ConferencingDataController.getInstance().getConferencingCallInInfo(confInfo);
				if (dialIn != null && dialIn.length() > 0) {
					NameValuePair dialInPair = put.getParameter("conferencingInfo");
					if (dialInPair != null && dialInPair.getValue() != null && dialInPair.getValue().length() > 0) {
						try {
							JSONObject dialInObject = JSONObject.parse(dialInPair.getValue());
							dialInObject.put("callInInfo", dialIn);
							// Removed first, because PostMethod.addParameter appends and would
							// otherwise send two values under one name.
							put.removeParameter("conferencingInfo");
							put.addParameter("conferencingInfo", dialInObject.serialize());
						} catch (Exception e) {
							if (logger.isLoggable(Level.INFO))
							{
								logger.log(Level.INFO, e.getMessage(), e);
							}
						}
					}
					// callData is replaced even when conferencingInfo is missing or fails to
					// parse.
					put.removeParameter("callData");
					put.addParameter("callData", dialIn);
				}
					
			}
		}
		
		put.addParameter("id", meetingData.getShelfMeeting().getMeetingId());
		// newPassword is sent only when it is non-null; an empty string is sent as is.
		if (meetingData.getMeetingPassword() != null)
			put.addParameter("newPassword", meetingData.getMeetingPassword());

		// now use the object to send the post and get the result.
		this.lastUpdateRoomStatus = 200;
		// The return value is whatever the handler has stored by the time execMethod returns. It
		// stays 200 if the handler has not run.
		shelfSession.getHttpClientManager().execMethod(put, new ResponseHandler()
		{
			@Override
			public void processResponse(int statusCode, HttpMethod method)
			{
				lastUpdateRoomStatus = statusCode;
				if (statusCode == 200)
				{
					// update it locally after successful update!
					meetingData.updateShelfMeetingData();
				}
				
				if (finishJob != null)
				{
					// extract the post response body.
					try
					{
						String ResponseString = shelfSession.getHttpClientManager().getResponseAsString(method);
				        if (ResponseString != null && ResponseString.trim().length() > 0)
				        {
				        	// STATUS_DATA is stored only when a non-empty body parses as JSON.
				        	JSONObject resultJson = JSONObject.parse(ResponseString);
	
				        	// stash the http response code and JSON result object if it exists.
				             finishJob.setProperty(new QualifiedName(null, STATUS_DATA), resultJson);
				        }
					}
					catch (Exception e)
					{
						if (logger.isLoggable(Level.INFO))
						{
							logger.log(Level.INFO, e.getMessage(), e);
						}
					}
					// STATUS_CODE is stored even if reading or parsing the body failed.
					finishJob.setProperty(new QualifiedName(null, STATUS_CODE),statusCode);
			            	
				}					
			}
		});

		return this.lastUpdateRoomStatus;
	}

	public void updateRoom(final ShelfSession shelfSession, final MeetingRoomDataContainer meetingData, final Job finishJob)
	{
		Job updateRoomJob = new Job("updateRoom")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{

				// The password policy is checked only for the alternate session, against
				// altLoginSession's policy. If the check fails, no request is sent and STATUS_CODE
				// is set to POLICY_PASSWORDREQUIRED (989).
				if (shelfSession == getAltShelfSession())
				{
					// check if the password is set
					// this can be an empty string when removing the password, which is okay
					// if there is a pre-existing password, that's also ok
					// but if the server has a policy that requires a password, it can't be empty (but not null)
					if ((meetingData.getMeetingPassword() != null && !meetingData.getMeetingPassword().equals("")) || meetingData.getShelfMeeting().hasPassword() || !altLoginSession.getPolicyController().getRequirePasswordForMeetings())
						doUpdateRoom(shelfSession, meetingData, finishJob);
					else if (finishJob != null)
						finishJob.setProperty(new QualifiedName(null, STATUS_CODE),POLICY_PASSWORDREQUIRED);
				}
				else
					doUpdateRoom(shelfSession, meetingData, finishJob);
				
				// The finish job is scheduled after doUpdateRoom returns, on both branches.
				if (finishJob != null)
					finishJob.schedule();
				
				return Status.OK_STATUS;
			}
		};
		updateRoomJob.setSystem(true);

		updateRoomJob.schedule();
	}



	private void launchMeeting(ShelfSession shelfSession, ShelfMeeting mtg, boolean fromCalendar)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "launchMeeting");
		}
		// Verify that the Server Versions and Client Version information is available. In situations
		// where the user was logged in, but disconnected from their Sametime server or the Meeting
		// server became unavailable, then the version information needs to be obtained.
		Properties p = shelfSession.getServerVersions();
		Properties c = shelfSession.getClientVersionInfo();
		// The join proceeds only with non-empty server versions and client version info present.
		if (p != null && !p.isEmpty() && c != null)
		{
			joinMeeting(shelfSession, mtg, fromCalendar);
		}
		else
		{
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, LogMessages.nullServerPropsFile);

			// There is a problem session is there but the server versions are not available for a meeting service.

			int responseCode = shelfSession.getServerVersionCheckHTTPRC();
			// notify if the session is not ok.
			if (responseCode != 200)
			{
				// A 200 status with no versions sends no notification. 403 is reported as
				// SessionAccessForbidden; any other code as LoginFailed, carrying the code.
				NotificationCenter nc = shelfSession.getNotificationCenter();
				if (responseCode == 403)
					nc.notify(mtg, "SessionAccessForbidden", "");
				else
					nc.notify(mtg, "LoginFailed", Integer.valueOf(responseCode));
			}
		}
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingShelfController.class.getName(), "launchMeeting");
		}

	}

	public boolean launchShelfMeeting(ShelfMeeting mtg, boolean fromCalendar)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "launchShelfMeeting");
		}
		// This is the simple case. If you are NOT running meetings so you
		// do not have an altShelfSession for the chair meeting server meaning that you
		// do not have to do any tests regardless of who owns the meeting room.
		// This works in calendar only view.

		String meetingServerName = mtg.getServerName();

		// Starts as "" so the comparison below works when there is no last active server.
		String lastActiveServerName = "";

		MeetingServerConfig lastActiveServer = PreferencesUtil.getLastActiveServerConfig();

		if (lastActiveServer != null)
			lastActiveServerName = lastActiveServer.getHostName();

		// if the last active server is not the meeting's server
		// or if we're not yet logged in
		if (meetingServerName != null && meetingServerName.length() > 0 && !lastActiveServerName.equals(meetingServerName) || !isLoggedIn())
		{
			// This branch is taken when the meeting names a server other than the last active one,
			// or when not logged in at all, because && binds tighter than ||. An empty server name
			// while logged out logs in with the last active configuration.
			Job loginAltServerJob = new LoginAltServerJob(meetingServerName, mtg, lastActiveServer, fromCalendar);
			loginAltServerJob.setSystem(true);
			loginAltServerJob.schedule();
		}
		else
		{
			// we're already logged in to the server, so simply proceed with this meeting
			launchMeeting(this.getShelfSession(), mtg, fromCalendar);
		}

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingShelfController.class.getName(), "launchShelfMeeting");
		}
		// Always true; the outcome of the launch is not reflected here.
		return true;

	}

	private class LoginAltServerJob extends Job
	{

		private String serverName;
		private ShelfMeeting meeting;
		private MeetingServerConfig config;
		private boolean isCalendarMeeting;

		public LoginAltServerJob(String serverName, ShelfMeeting mtg, MeetingServerConfig config, boolean isCalendarMeeting)
		{
			super("loginAltServer");
			this.serverName = serverName;
			this.meeting = mtg;
			this.config = config;
			this.isCalendarMeeting = isCalendarMeeting;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			IShelfSessionLoginListener listener = new IShelfSessionLoginListener()
			{

				@Override
				public void login(boolean bLoggedIn)
				{
					if (bLoggedIn)
					{
						// Since loginAltServer will produce status updates, it is important that
						// this must be run in the UI Thread.
						Display.getDefault().asyncExec(new Runnable()
						{

							@Override
							public void run()
							{
								launchMeeting(getAltShelfSession(), meeting, isCalendarMeeting);

							}
						});
					}

				}

			};

			// An empty server name falls back to the last active configuration. If that is null,
			// loginAltServer returns false and the listener is never called.
			if (this.serverName == null || this.serverName.length() == 0)
				MeetingShelfController.this.loginAltServer(this.config, listener);
			else
				MeetingShelfController.this.loginAltServer(this.meeting.getServerName(), this.meeting.getServerURL(), this.meeting.getServerPort(), listener);

			return Status.OK_STATUS;
		}

	}

	private void fetchRoomInformation(final ShelfSession session, final ShelfMeeting mtg)
	{

		Job getMeetingJob = new Job("fetchRoomInformation")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				// 1. get meeting's managersList (if any)
				String gwtURL = mtg.getServerURL() + MEETING_DATA_URL + mtg.getMeetingId();
				GetMethod get = new GetMethod(gwtURL);
				// The result is handled asynchronously by MeetingDataHandler. This job is not a
				// system job, unlike the others here.
				int httpStatus = session.getHttpClientManager().execMethod(get, new MeetingDataHandler(session, mtg));

				if (logger.isLoggable(Level.FINER))
				{
					logger.exiting(MeetingShelfController.class.getName(), "getMeetingMetaData", httpStatus);
				}

				return Status.OK_STATUS;
			}
		};
		getMeetingJob.schedule();
	}

	/**
	 * Get meeting meta-data - contacts each time on the meeting server.
	 * @param mtg
	 * The meeting about which you want to get meta-data.
	 */
	public void getMeetingMetaData(final ShelfMeeting mtg)
	{
		// 1. Is this a locally hosted room for which we are already logged in?
		final String server = mtg.getServerName();

		Job createInstantJob = new Job("createInstantMeeting")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				String currentServerName = ShelfSession.getShelfSession().getCurrentServerName();

				final MeetingShelfController msc = MeetingShelfController.getDefault();
				// A null or empty server means the primary server. currentServerName must be
				// non-null when the server is given.
				if (msc.isLoggedIn() && (server == null || server.length() <= 0 || currentServerName.equals(server)))
				{
					// Already logged in to the correct server!
					fetchRoomInformation(msc.getShelfSession(), mtg);
				}
				else
				{
					IShelfSessionLoginListener loginListener = new IShelfSessionLoginListener()
					{
						@Override
						public void login(boolean bLoggedIn)
						{
							if (bLoggedIn)
							{
								fetchRoomInformation(msc.getAltShelfSession(), mtg);
							}
						}
					};
					msc.loginAltServer(PreferencesUtil.getServerConfigByServerName(server), loginListener);
				}
				return Status.OK_STATUS;
			}
		};
		createInstantJob.setSystem(true);
		createInstantJob.schedule();
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "getMeetingMetaData");
		}
	}

	public void joinMeeting(ShelfSession shelfSession, ShelfMeeting mtg, boolean fromCalendar)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingShelfController.class.getName(), "joinMeeting");
		}

		// This routine requires that the correct session is active.
		String theMeetingID = mtg.getMeetingId();

		// Join the given meeting - taking into account that a join may not be for a meeting but the initiation of a create.

		// handle the case when creating a room from the calendar or shelf.
		if (fromCalendar)
		{
			// Calendar meetings always go through createRoomOffCalendar, which creates the room
			// when it does not exist yet.
			this.createRoomOffCalendar(shelfSession, mtg);
		}
		else
		{
			// see if space id is not there then do a search and try to get the ID at the same time
			if (theMeetingID == null || theMeetingID.length() == 0)
			{
				Job getMeetingJob = new Job("getMeetingId")
				{
					@Override
					protected IStatus run(IProgressMonitor monitor)
					{
						// The lookup runs off the UI thread. openMeeting is then run in a UIJob.
						if (MeetingShelfController.this.fillMeetingInformation(shelfSession, mtg))
						{

							// launch on the meetings server
							UIJob uiJob = new UIJob("openmeeting")
							{

								@Override
								public IStatus runInUIThread(IProgressMonitor monitor)
								{
									openMeeting(shelfSession, mtg);

									return Status.OK_STATUS;
								}
							};
							uiJob.setSystem(true);
							uiJob.schedule();
						}
						else
						{
							MeetingShelfController.this.showErrorMessage(Messages.itemLinkMeetingRoom, Messages.inviteMeetingFailureNotExists);
						}
						return Status.OK_STATUS;
					}

				};
				getMeetingJob.setSystem(true);
				getMeetingJob.schedule();
			}
			// Just join it. No point in asking for the ID if you have it.
			else
			{
				// Called directly, on the caller's thread.
				openMeeting(shelfSession, mtg);
			}
		}

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingShelfController.class.getName(), "joinMeeting");
		}
	}

	private void openMeeting(ShelfSession shelfSession, ShelfMeeting mtg)
	{

		// Set the url and user values on this meeting object.
		String serverName = mtg.getServerName();
		String url = mtg.getServerURL();
		String userid = shelfSession.getCurrentServerUserName();
		String roomName = mtg.getRoomName();
		String chairMS_ID = mtg.getChairMeetingServerId();
		String meetingCallData = mtg.getCallData();
		// Stash the meeting version information from the client information file.
		mtg.setServerVersionProperties(shelfSession.getServerVersions());

		if (logger.isLoggable(Level.FINE))
		{
			logger.log(Level.FINE, LogMessages.urlvalue + url);
			logger.log(Level.FINE, LogMessages.usernamevalue + userid);
		}

		// Add this room to the recent rooms unless it is a display room.
		if (mtg.getPermanentRoomIdentifier().indexOf("42disp42") == -1)
			RecentRoomsStorage.addRoom(mtg);

		String displayName = null;
		PersonInternal p = null;
		// The display name is chosen in this order: the stored name when the stored user id equals
		// the session user; then the first community whose directory knows the user; finally the
		// user id itself.
		MeetingServerConfig serverName2Cache = PreferencesUtil.getServerConfigByServerName(serverName);
		if (serverName2Cache != null && serverName2Cache.getMeetingServerUserId() != null && serverName2Cache.getMeetingServerUserId().equals(userid))
		{
			displayName = serverName2Cache.getUserDisplayName();
			p = PeopleUtil.findPerson(userid, serverName2Cache.getCommunityServerId());
		}
		if (p == null)
		{
			// The above mechanism left us empty-handed.
			// Does it peek if ANY of them has us?
			Collection communities = CommunityUtil.getAllCommunities();
			Iterator iter2 = communities.iterator();
			while (iter2.hasNext())
			{
				CommunityInternal ci = (CommunityInternal) iter2.next();
				p = PeopleUtil.findPerson(shelfSession.getCurrentServerUserName(), ci.getId());
				if (p != null)
				{
					displayName = getDisplayName(p);
					break;
				}
			}
		}
		// If we are found in the directory, we want the display name.
		if (displayName == null && p != null)
			displayName = getDisplayName(p);
		// Ultimately, turn back into the user id, even if user id is not a valid
		// directory email address.
		if (displayName == null)
			displayName = userid;

		//Fetch additional meeting information from the server.
		this.fetchRoomInformation(shelfSession, mtg);
		// Room information is fetched in a job, so the managers list can arrive after the room has
		// opened.
		PolicyUtil.getPolicyService().getUserPolicy(shelfSession.getHttpClientManager(), true, chairMS_ID, true);

		MeetingRoomFactory.createMeeting(mtg, url, serverName, userid, shelfSession.getCurrentServerUserPassword(), displayName, roomName, chairMS_ID, meetingCallData);
	}

	private class PolicyHandler implements IPolicyListener
	{

		private String serverUrl;
		private String userId;

		public PolicyHandler(String serverUrl, String userId)
		{
			this.serverUrl = serverUrl;
			this.userId = userId;
		}

		@Override
		public void policiesAvailable(String userId, Map policies)
		{
		}

		@Override
		public void policyQueryFailed(String userId)
		{
		}

	}

	/**
	 * Displays error message in dialog box
	 *
	 * @param title
	 *            Title for dialog
	 * @param message
	 *            Text to show in dialog
	 */
	public void showErrorMessage(final String title, final String message)
	{

		if (logger.isLoggable(Level.FINER))
			logger.entering(MeetingShelfController.class.getName(), "showErrorMessage", new String[] { title, message });

		if (messagesShowing == null)
			messagesShowing = Collections.synchronizedList(new ArrayList());

		// Try and prevent showing the same message more than once.
		for (int i = 0; i < messagesShowing.size(); i++)
		{
			// Duplicates are detected by message text only; titles are not compared.
			if (messagesShowing.get(i).equals(message))
			{
				return;
			}
		}

		messagesShowing.add(message);

		// The dialog is opened later, on the UI thread, and this method returns at once.
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// If we can't get the active shell, then use the shelf's shell.
				Shell activeShell = Display.getDefault().getActiveShell();
				// Falls back to the shelf's shell when no shell is active. Stays null if there is
				// no shelf either.
				if (activeShell == null && MeetingShelfController.this.meetingShelf != null)
				{
					activeShell = MeetingShelfController.this.meetingShelf.getSite().getShell();
				}
				// error dialog type (1) with larger font (16)
				MeetingMessageDialog errMsg = new MeetingMessageDialog(activeShell, title, message, 1, new String[] { MeetingMessageDialog.OK }, 0, 16);
				errMsg.open();
				// The entry is removed only after open() returns, so the same text can be shown
				// again afterwards.
				for (int i = 0; i < messagesShowing.size(); i++)
				{
					if (messagesShowing.get(i).equals(message))
					{
						messagesShowing.remove(i);
						break;
					}
				}
			}
		});

		if (logger.isLoggable(Level.FINER))
			logger.exiting(MeetingShelfController.class.getName(), "showErrorMessage");
	}
	
	/**
	 * Extract meeting meta-data out of the JSON of a meeting object.
	 * 
	 * @param jsonMeetingMetaData
	 *            In JSON format, the response to a GET method.
	 */
	private void parseMeetingMetaData(String jsonMeetingMetaData, ShelfMeeting mtg)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(RoomInformationManager.class.getName(), "parseMeetingMetaData");
		}

		try
		{
			JSONObject myValues;

			// handle the search/allmeetings response formatting
			JSONArray meetingList = (JSONArray) JSONObject.parse(jsonMeetingMetaData).get("results");

			if (!meetingList.isEmpty())
			{
				myValues = (JSONObject) meetingList.get(0);

				JsonReader.fillMeeting(mtg, myValues, mtg.getServerId(), mtg.getServerName(), mtg.getServerPort(), mtg.getServerURL(),null);

				// 1. The managersList is present if the admin has overridden other managers.
				if (myValues.containsKey(MANAGERS_LIST))
				{
					// tell the meeting shelf to renew its list.
					getMeetingsShelf().managersListRefreshed(mtg);
				}
			}
		}
		catch (Exception e)
		{
			if (logger.isLoggable(Level.INFO))
			{
				logger.log(Level.INFO, e.getMessage(), e);
			}
		}
		
	}

	private class MeetingDataHandler implements ResponseHandler
	{

		private ShelfSession shelfSession = null;
		private ShelfMeeting mtg = null;

		public MeetingDataHandler(ShelfSession shelfSession, ShelfMeeting mtg)
		{
			this.shelfSession = shelfSession;
			this.mtg = mtg;
		}

		@Override
		public void processResponse(int statusCode, HttpMethod post)
		{
			// Handle the meeting data response.
			if (statusCode == 200)
			{
				try
				{
					String meetingMetaData = this.shelfSession.getHttpClientManager().getResponseAsString(post);

					parseMeetingMetaData(meetingMetaData, this.mtg);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * CreateRoomOffCalResponseJob handles tasks associated with creating and responding to a /meetings POST response
	 * 
	 * ASSUMES: that the session is set before schedule() is called.
	 * 
	 */
	class CreateRoomOffCalResponseJob extends CreateRoomResponseJob
	{

		private Job jobToScheduleAfterFinish = null;
		private String[] invites = null;
		private ShelfMeeting meeting = null;

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor)
		{
			// These updates only happen if we get a 200 or a 409
			if ((this.itsResponseCode == 200 || this.itsResponseCode == 409) && this.meeting != null)
			{
				this.meeting.setServerName(this.session.getCurrentServerName());
				this.meeting.setServerId(this.session.getCurrentServerID());
				this.meeting.setServerPort(this.session.getCurrentServerPort());
				this.meeting.setServerURL(this.session.getCurrentServerURL());
			}

			if (this.itsResponseCode == 200)
			{
				// only increment the number of rooms when the chair is the current user
				if (this.meeting != null && this.meeting.getChairMeetingServerId() != null && this.meeting.getChairMeetingServerId().equals(this.session.getCurrentServerUserName()))
				{
					incrementNumberOfRoomsForUser(this.session);
				}
								
				// First launch the rooms and then send the invites so we do not
				// bring up the room welcome screen.
				if (this.jobToScheduleAfterFinish != null)
				{
					this.jobToScheduleAfterFinish.schedule();
				}

				// inviteToMeeting returns immediately when invites is null or empty.
				inviteToMeeting(this.meeting, this.invites);
			}

			// The base job runs after the launch and the invites.
			return super.runInUIThread(monitor);
		}

		/**
		 * Sets the successfull Finish Job.
		 * 
		 * @param finishJob
		 *            the Job to call when the meeting creation completes successfully.
		 */
		public void setSuccessFinishJob(Job finishJob)
		{
			this.jobToScheduleAfterFinish = finishJob;
		}

		public void setInvites(String[] names)
		{
			this.invites = names;
		}

		public void setMeeting(ShelfMeeting meeting)
		{
			this.meeting = meeting;
			if (this.meeting != null)
			{
				// The room owner is taken from the meeting's chair.
				this.roomowner = this.meeting.getChair();
			}
		}

	}

	/**
	 * LaunchMeetingJob opens the meeting on the primary shelf session.
	 */
	class LaunchMeetingJob extends UIJob
	{

		public ShelfMeeting m_Meeting;
		/**
		 * Constructor
		 */
		public LaunchMeetingJob()
		{
			super("LaunchMeetingJob");
			// Marked as a system job in its constructor, so callers need not do so.
			setSystem(true);
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor)
		{

			openMeeting(getShelfSession(), this.m_Meeting);

			return Status.OK_STATUS;
		}

	}

}
