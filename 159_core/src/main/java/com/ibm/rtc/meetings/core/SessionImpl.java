/*
 * Keeps one client's connection to a meeting room and routes room work to three helpers: the
 * MeetingRoomInfo fields, a RoomInformationManager for server-side room metadata and the room
 * password, and a ConnectionManager for login, join and leave. The expected order is: the
 * constructor registers the core controllers, init() adds the policy and "Joined" listeners,
 * login/join go through the connection manager, and the "Joined" notification leads to
 * handleSuccessfulJoin, which records the server login id and starts a keep-alive. Controllers
 * live in an insertion-ordered map guarded by MUTEX. Each lifecycle pass copies that map first.
 * leave() tears the session down for good.
 */
package com.ibm.rtc.meetings.core;

import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.connection.utils.ConnectionManager;
import com.ibm.rtc.meetings.core.actions.ActionController;
import com.ibm.rtc.meetings.core.content.ContentController;
import com.ibm.rtc.meetings.core.content.ContentCreatorFactory;
import com.ibm.rtc.meetings.core.strings.LogMessages;
import com.ibm.rtc.meetings.policy.IPolicyListener;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtc.meetings.policy.PolicyUtil;
import com.ibm.rtc.meetings.services.ServiceRegistry;
import com.ibm.rtc.meetings.util.IUserDisplayNameProvider;
import com.ibm.rtc.meetings.util.MeetingRoomInfo;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.RoomInformationListener;
import com.ibm.rtc.meetings.util.RoomInformationManager;
import com.ibm.rtccore.HttpRtcController;
import com.ibm.rtccore.RtcController;
import com.ibm.rtccore.UserInfoObject;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.util.AbstractCommand;
import com.ibm.rtccore.util.CommandDispatcher;
import com.ibm.rtccore.util.DefaultCommandDispatcher;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Encapsulates connection information between a client and a RTC server
 */
public class SessionImpl implements Session {

	/**
	 * Named after the Session interface rather than this class, so log settings for Session also
	 * cover this implementation.
	 */
	private static final Logger logger = Logger.getLogger(Session.class.getName());
	
	/**
	 * Both login overloads pass this as the login context root to ConnectionManager.login.
	 */
	public static final String LOGIN_CONTEXT_ROOT = "rtcauth";
	/**
	 * Read by getCapabilitiesExtenders; the class each contributed element names under "class" is
	 * cast to IRoomCapabilityProvider.
	 */
	private static final String CAPABILITY_EXTENSION_POINT = "com.ibm.rtc.meetings.core.roomCapabilityProviders";

	// The actual meeting server logged in user, to be used in rtc client
	// if set, will already be set before join is called
	private String userLoginId = null;

	/**
	 * Server URL, user credentials and space id. login, rejoin and handleSuccessfulJoin overwrite
	 * the user fields in place.
	 */
	private MeetingRoomInfo meetingRoomInfo = null;

	/* Store arbitrary objects against ids */
	private Map<String, Object> data = null;
	/* Store controllers in an ordered group */
	private LinkedHashMap<String, Controller> controllersById = null;
	
	/* Meeting center base directory */
	private File baseDirectory = null;

	/* Allow clients to attach some temporary data */ 
	private Object context = null;
	
	private boolean isWandering = false;
	 /* State attribute to prevent controllers from doubly starting */
	private boolean controllersStarted	= false;
	/* Utility attribute for callers to indicate room windows that are full screen */
	private boolean isFullScreen		= false;	
	/**
	 * Set by leave() before roomDataManager is nulled, so a refresh command still queued returns
	 * early instead of using the cleared manager.
	 */
	private boolean isShuttingDown		= false;
	private boolean isFromStartup		= false;
	private String  org                 = "";

	// Controller used to manage the connection to the server
	private ConnectionManager connectionManager = null;

	/**
	 * Created by both constructors and set to null by leave().
	 */
	private ContentCreatorFactory contentCreatorFactory = null;
	
	/**
	 * Created on first getServiceRegistry call; protected so subclasses can supply their own
	 * before that.
	 */
	protected ServiceRegistry serviceRegistry = null;
		
	/**
	 * Source of owner, title, password and other room metadata. leave() nulls it, so the
	 * delegating getters must not be called after leave.
	 */
	private RoomInformationManager roomDataManager = null;

	/**
	 * Created in init() and passed to the policy service; leave() removes it with the same URL and
	 * policyUserId.
	 */
	private PolicyHandler policyHandler;

	/**
	 * Captured in init() because getUserName() changes once handleSuccessfulJoin sets userLoginId.
	 */
	private String policyUserId = null;
	
	/**
	 * Listens for "Joined" from init() until leave(); null before init, which leave() checks.
	 */
	private NotificationHandler notificationHandler;

	private IUserDisplayNameProvider displayNameProvider = null;

	/**
	 * Given to RoomInformationManager, which calls it back when room data changes.
	 */
	private RoomInfoHandler infoHandler;

	/**
	 * Concurrent map behind setProperty/getProperty. Unlike data, leave() does not clear it.
	 */
	private ConcurrentHashMap<String, Object> propertyObjectsById = null;

	/**
	 * One per successful join; stopped and replaced on each rejoin and each new "Joined", and
	 * stopped by leave().
	 */
	private KeepAliveManager keepAliveManager = null;

	/**
	 * Runs UpdateRoomInfoCommand instances posted by refreshMeetingMetaData.
	 */
	private CommandDispatcher requestDispatcher = null;

	/**
	 * Non-null while a posted refresh has not yet finished. This lets repeated refresh calls
	 * collapse into one command.
	 */
	private UpdateRoomInfoCommand updateRoomInfoCommand = null;
	
	/**
	 * Set to true by createUserInfoObject when the server config names a community server host;
	 * nothing here resets it.
	 */
	private boolean isAssociatedWithCommunityServer = false;

	/**
	 * Lock for every read or write of controllersById.
	 */
	private Object MUTEX = new Object ();

	/**
	 * Builds MeetingRoomInfo from the separate values. The room password and room display name go
	 * only to RoomInformationManager.
	 */
	public SessionImpl(String meetingServerUrl, String meetingServerHostName, String normalizedSpaceId, String roomPassword, String roomDisplayName, String userName, String userDisplayName, String userPassword, ConnectionManager connectionMgr) {
		requestDispatcher = new DefaultCommandDispatcher("Session Command Dispatcher"); //$NON-NLS-1$
		meetingRoomInfo = new MeetingRoomInfo();
		meetingRoomInfo.meetingServerUrl = meetingServerUrl;
		
		if (meetingRoomInfo.meetingServerUrl.endsWith("/")) {
			meetingRoomInfo.meetingServerUrl = meetingRoomInfo.meetingServerUrl.substring(0, meetingRoomInfo.meetingServerUrl.length() - 1);
		}

		meetingRoomInfo.meetingServerHostName = meetingServerHostName;
		meetingRoomInfo.userName = userName;
		meetingRoomInfo.userDisplayName = userDisplayName;
		meetingRoomInfo.userPassword = userPassword;
		meetingRoomInfo.normalizedSpaceId = normalizedSpaceId;
		
		meetingRoomInfo.serverVersionProperties = new Properties();
		// Backs setData/getData; not synchronized.
		data = new HashMap<String, Object>(25);
		synchronized (MUTEX){
			controllersById = new LinkedHashMap<String, Controller>();
		}
		propertyObjectsById = new ConcurrentHashMap<String, Object>();
	
		connectionManager = connectionMgr;		
		infoHandler = new RoomInfoHandler();		
		roomDataManager = new RoomInformationManager(connectionMgr, infoHandler, meetingRoomInfo.meetingServerUrl, normalizedSpaceId, roomPassword, roomDisplayName);
		
		// Set policy overrides
		Policy rtcConfigPolicy = PolicyCache.getPolicyCache().getPolicyById(meetingRoomInfo.meetingServerUrl, meetingRoomInfo.userName, "meetingroomcenter.useUUIDBasedURLs");
		if (rtcConfigPolicy != null) {
			boolean useJoinPathIfAvailable = Boolean.valueOf(rtcConfigPolicy.getValue());
			if (logger.isLoggable(Level.FINER)) { 
				logger.finer("Displaying UUID instead of ownername/room name");
			}
			roomDataManager.setUseJoinPathIfAvailable(useJoinPathIfAvailable);
		}
		
		// Core controllers are registered before the content factory exists, so they come first in
		// the controller order.
		loadCoreControllers();
		setContentCreatorFactory(new ContentCreatorFactory(this));
	}
	
	/**
	 * Adopts the caller's MeetingRoomInfo object itself, so the URL trim and the properties
	 * default below change the caller's instance too.
	 */
	public SessionImpl(MeetingRoomInfo roomInfo, ConnectionManager connectionMgr) {
		meetingRoomInfo = roomInfo;
		
		requestDispatcher = new DefaultCommandDispatcher("Session Command Dispatcher"); //$NON-NLS-1$
		
		if (meetingRoomInfo.meetingServerUrl.endsWith("/")) {
			meetingRoomInfo.meetingServerUrl = meetingRoomInfo.meetingServerUrl.substring(0, meetingRoomInfo.meetingServerUrl.length() - 1);
		}

		// Keeps version properties the caller already supplied; only a missing set is replaced
		// with an empty one.
		if(meetingRoomInfo.serverVersionProperties == null ) {
			meetingRoomInfo.serverVersionProperties = new Properties();
		}
		
		data = new HashMap<String, Object>(25);
		synchronized (MUTEX){
			controllersById = new LinkedHashMap<String, Controller>();	
		}
		propertyObjectsById = new ConcurrentHashMap<String, Object>();
		connectionManager = connectionMgr;		
		infoHandler = new RoomInfoHandler();		
		roomDataManager = new RoomInformationManager(connectionMgr, infoHandler, meetingRoomInfo.meetingServerUrl, meetingRoomInfo.normalizedSpaceId,  meetingRoomInfo.roomPassword, meetingRoomInfo.roomDisplayName);

		// Set policy overrides
		Policy rtcConfigPolicy = PolicyCache.getPolicyCache().getPolicyById(meetingRoomInfo.meetingServerUrl, meetingRoomInfo.userName, "meetingroomcenter.useUUIDBasedURLs");
		if (rtcConfigPolicy != null) {
			boolean useJoinPathIfAvailable = Boolean.valueOf(rtcConfigPolicy.getValue());
			if (logger.isLoggable(Level.FINER)) { 
				logger.finer("Displaying UUID instead of ownername/room name");
			}
			roomDataManager.setUseJoinPathIfAvailable(useJoinPathIfAvailable);
		}
		
		loadCoreControllers();
		setContentCreatorFactory(new ContentCreatorFactory(this));
	}
	
	@Override
	public void init() {
		if (logger.isLoggable(Level.FINE)) {
			logger.finer("In init()");
		}

		// Must run after construction and before join: only the "Joined" listener added here leads
		// to handleSuccessfulJoin and the keep-alive.
		policyHandler = new PolicyHandler();
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Adding policy listener for server (" + meetingRoomInfo.meetingServerUrl + ") and userId (" + getUserName() + ")");
		}
		// leave() removes the listener with the URL and the user id recorded here, so removal
		// matches the same pair.
		policyUserId = getUserName();
		PolicyUtil.getPolicyService().addPolicyListener(meetingRoomInfo.meetingServerUrl, policyUserId, policyHandler);

		notificationHandler = new NotificationHandler(); 
		getNotificationCenter().addNotificationListener("Joined", notificationHandler);
	}
	
	/**
	 * Overrides meetingRoomInfo.userName in getUserName and createUserInfoObject;
	 * handleSuccessfulJoin later replaces it with the server's login id.
	 */
	public void setMeetingServerUserID(String serverUserID) {
		userLoginId = serverUserID;
	}
	
	/**
	 * Set the provider which provides the display name for a given user id.
	 */
	@Override
	public void setDisplayNameProvider(IUserDisplayNameProvider displayNameProvider) {
		this.displayNameProvider = displayNameProvider;
	}

	/**
	 * Get the provider which provides the display name for a given user id. 
	 */
	@Override
	public IUserDisplayNameProvider getDisplayNameProvider() {
		return displayNameProvider;
	}
	/**
	 * Get the service registry associated with this session,
	 * implementing lazy loading 
	 * @return A registry of all services provided with this session
	 */
	@Override
	public ServiceRegistry getServiceRegistry() {
		if(this.serviceRegistry == null) {
			this.serviceRegistry = new ServiceRegistry();
		}
		
		return this.serviceRegistry;
	}
	
	/**
	 * Called when network connection to the server is closed
	 */
	public void networkConnectionLost()	{
		// Marks each AbstractRtc4webController as not refreshed; other controller types are left
		// alone. A failure in one controller is logged and the loop goes on.
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Network connection lost. Setting controllers refreshed to false");
		}
		LinkedHashMap<String, Controller> controllers = null;
		synchronized (MUTEX) {
			// Shallow copy taken under the lock, so controllers are called without holding MUTEX
			// and a concurrent addController cannot break the loop.
			controllers = (LinkedHashMap<String, Controller>) controllersById.clone();
		}
		for (Controller controller : controllers.values()) {
			try {
				if(controller instanceof AbstractRtc4webController) {
					((AbstractRtc4webController)controller).setRefreshed(false);
				}
			} catch (Throwable e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, LogMessages.warning_NetworkConnectionLostFailure, e);
				}
			}
		}		
	} 
	
	@Override
	public double getRoomLibrarySize() {
		return roomDataManager.getLibrarySizeInMB();
	}
	
	@Override
	public boolean getOptimizeForLargeMeeting() {
		return roomDataManager.getSupportsLargeMeetings();
	}
	
	@Override
	public boolean isMtgModeSwitched() {
		return roomDataManager.isMtgsModeSwitched();
	}

	@Override
	public void refreshMeetingMetaData() {
		// Posts only when no refresh is pending. Calls made while one is queued or running are
		// dropped, not queued again.
		if (updateRoomInfoCommand == null) {
			updateRoomInfoCommand = new UpdateRoomInfoCommand();
			requestDispatcher.postCommand(updateRoomInfoCommand);
		}
	}

	@Override
	public void refreshMeetingMetaData(boolean forceRefresh) {
		// A forced refresh runs on the calling thread and also clears any pending marker, so the
		// next normal refresh can post again.
		if(forceRefresh){
			handleRefreshMeetingMetaData();
		}else{
			refreshMeetingMetaData();
		}
	}
	private void handleRefreshMeetingMetaData() {
		if (isShuttingDown) {
			return; // Do nothing, leave is in progress
		}

		// Fetches first and clears the marker afterwards, so refresh requests that arrive during
		// the fetch are absorbed by it.
		roomDataManager.getMeetingMetaData();
		updateRoomInfoCommand = null;
	}

	@Override
	public void fetchRoomPolicies() {
		// Requests policies for the user and then for the room owner. The owner id comes from room
		// metadata and is null until that has loaded, which the log below reports.
		if(getUserName() != null)
			PolicyUtil.getPolicyService().getUserPolicy(connectionManager.getHttpClientManager(), true, getUserName(), true);
		if(getSpaceOwnerId() != null)
			PolicyUtil.getPolicyService().getUserPolicy(connectionManager.getHttpClientManager(), true, getSpaceOwnerId(), true);
		else
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Owner ID policy was not fetched in time!");
		}	
	}
	
	@Override
	public boolean isRoomPasswordProtected() {
		return roomDataManager.isPasswordProtected();
	}
	
	@Override
	public void editSpaceDetails(Map<String, String> parameters) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(SessionImpl.class.getName(), "editSpaceDetails", parameters);
		}
		// updateRoomDetails returns the HTTP status; only 200 triggers a room-info refresh message
		// through the content controller.
		int responseCode = roomDataManager.updateRoomDetails(parameters);
		if(responseCode == 200) {
			sendChannelMessage();
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(SessionImpl.class.getName(), "editSpaceDetails");
		}
		
	}
	
	private void sendChannelMessage(){
		getContentController().sendRoomInfoRefreshMessage();
	}

	@Override
	public void changeSpacePassword(final String password) {		
		// ABORT any non-serialized room update requests
		connectionManager.getHttpClientManager().pauseClient();
		((HttpRtcController)getRtcController()).abortUpdate(getSpaceId());
		
		// Before this call, the HTTP client is paused and any pending room update for this space
		// is aborted. The handler unpauses for every status code, success or not. On 200 it stores
		// the new password and rejoins with the current user credentials before reporting the
		// result.
		roomDataManager.changePassword(password,
				
			new ResponseHandler() {
			
				public void processResponse(int statusCode, HttpMethod method) {
					if (statusCode == HttpStatus.SC_OK) 
					{
						// Store the new room password
						roomDataManager.setRoomPassword(password);
						
						// Rejoin the room with the new password
						rejoin(meetingRoomInfo.userName, meetingRoomInfo.userDisplayName, meetingRoomInfo.userPassword, roomDataManager.getRoomPassword());
						
					} 
					connectionManager.getHttpClientManager().unpauseClient();
					
					handlePwdChangeResponseCode(statusCode, getHttpClientManager().getResponseAsString(method));
					
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Password change status code: " + statusCode);
					}
				}
			});
	}
	
	/**
	 * Maps the status to a notification: 200 gives passwordChangeSucceeded; 409 or -1 gives
	 * passwordChangeUnauthorized; 401 gives passwordChangeForbidden; 412 gives
	 * passwordStrengthInsufficient with the response body; anything else, e.g. 500, falls back to
	 * passwordChangeUnauthorized.
	 */
	protected void handlePwdChangeResponseCode( int statusCode, String errorResponse) {
		
		if ( statusCode == HttpStatus.SC_OK) { 
			getNotificationCenter().notify(this, "passwordChangeSucceeded", new Integer(statusCode)); //$NON-NLS-1$
		} else if ( statusCode == HttpStatus.SC_CONFLICT || statusCode == -1){ 
			getNotificationCenter().notify(this, "passwordChangeUnauthorized", new Integer(statusCode)); //$NON-NLS-1$		
		} else if ( statusCode == HttpStatus.SC_UNAUTHORIZED ) { 
			getNotificationCenter().notify(this, "passwordChangeForbidden", new Integer(statusCode)); //$NON-NLS-1$		
		} else if ( statusCode == HttpStatus.SC_PRECONDITION_FAILED) { 
			getNotificationCenter().notify(this, "passwordStrengthInsufficient", errorResponse);	 //$NON-NLS-1$						
		} else {
			getNotificationCenter().notify(this, "passwordChangeUnauthorized", new Integer(statusCode)); //$NON-NLS-1$
		}
	}
	
	public void clearConnectionState() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Network failure. Clearing out state to handle the failure and prepare for rejoin.");
		}
		// Controllers are marked unrefreshed before the connection manager handles the failure.
		networkConnectionLost();
		connectionManager.handleConnectionFailure();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Session finalized");
		}
	}
	
	@Override
	public void login(String userName, String password) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Logging in to " + meetingRoomInfo.meetingServerHostName + ":" + meetingRoomInfo.meetingServerUrl + " with userName " + userName + " and displayName " + meetingRoomInfo.userDisplayName);
		}

		this.meetingRoomInfo.userName = userName;
		// The display name is set to the login name here; handleSuccessfulJoin later replaces it
		// with the name the server reports.
		this.meetingRoomInfo.userDisplayName = userName;
		this.meetingRoomInfo.userPassword = password;

		connectionManager.login(meetingRoomInfo.meetingServerUrl, meetingRoomInfo.meetingServerHostName, null, userName, password, LOGIN_CONTEXT_ROOT);
	}

	@Override
	public void login() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Logging in to " + meetingRoomInfo.meetingServerHostName + ":" + meetingRoomInfo.meetingServerUrl + " with userName " + meetingRoomInfo.userName
					+ " and displayName " + meetingRoomInfo.userDisplayName);
		}

		// Reuses whatever credentials the constructor, an earlier login or a rejoin stored.
		connectionManager.login(meetingRoomInfo.meetingServerUrl, meetingRoomInfo.meetingServerHostName, null, meetingRoomInfo.userName, meetingRoomInfo.userPassword, LOGIN_CONTEXT_ROOT);
	}

	@Override
	public String getExternalMeetingUrl() {
		return roomDataManager.getExternalMeetingUrl();
	}
	
	private void rejoin() {
		logger.finest("Rejoining room " + getSpaceDisplayName());
		// The old keep-alive is dropped here; a new one starts only when the next "Joined"
		// arrives.
		if (keepAliveManager != null) {
			keepAliveManager.stop();
			keepAliveManager = null;
		}
		JSONObject join = createUserInfoObject();

		((HttpRtcController) connectionManager.getRtcController()).rejoin(getSpaceId(), getSpacePassword(), join);
	}

	/**
	 * Builds the join payload: userName (server login id if known, otherwise the HTTP client's
	 * user), clientType "rich", displayName, optional ids from the server config found by host
	 * name, and a capabilities string. It also sets isAssociatedWithCommunityServer as a side
	 * effect.
	 */
	public JSONObject createUserInfoObject() {
		JSONObject join = new JSONObject();
		if (userLoginId != null) {
			join.put("userName", userLoginId); //$NON-NLS-1$									
		}
		else {
			join.put("userName", getHttpClientManager().getUserName()); //$NON-NLS-1$										
		}
		
		join.put("clientType", "rich"); //$NON-NLS-1$ //$NON-NLS-2$
		join.put("displayName", meetingRoomInfo.userDisplayName); //$NON-NLS-1$
		
		MeetingServerConfig serverConfig = PreferencesUtil.getServerConfigByServerName(meetingRoomInfo.meetingServerHostName);
		
		if (serverConfig != null) {
			String communityServerName = serverConfig.getCommunityServerHostName();
			if (communityServerName != null) {
				join.put("communityId", communityServerName); //$NON-NLS-1$
				isAssociatedWithCommunityServer = true;
			}
			
			String sametimeId = serverConfig.getSametimeContactID();
			if (sametimeId != null) {
				join.put("sametimeContactId", sametimeId); //$NON-NLS-1$
			}
		}
		
		// Capabilities are requested for the same user id that was put under "userName" above.
		String extenders = null;
		if (userLoginId != null) {
			extenders = getCapabilitiesExtenders(getHostURL(), userLoginId);
		} else {
			extenders = getCapabilitiesExtenders(getHostURL(), getHttpClientManager().getUserName());
		}
		join.put("capabilities", extenders); //$NON-NLS-1$
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("In join()");
			try{
				logger.fine(join.serialize());
				if(getSpacePassword() == null)
					logger.fine("Room password is NULL");
					
			}catch(IOException exception){
				exception.printStackTrace();
			}
		}
		
		return join;
	}
	/**
	 * Instantiates every provider contributed to the extension point and joins their results with
	 * commas. For example, two providers returning "a" and "b" give "a,b", and none give "". A
	 * provider whose creation throws CoreException is logged and skipped.
	 */
	private String getCapabilitiesExtenders(String serverURL, String userLoginID) {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint point = reg.getExtensionPoint(CAPABILITY_EXTENSION_POINT);
		IExtension[] extensions = point.getExtensions();
		
		StringBuffer sb = new StringBuffer();
		for (int x = 0; x < extensions.length; x++) {
			IExtension extension = extensions[x];
			IConfigurationElement[] elements = extension.getConfigurationElements();
			for (int i = 0; i < elements.length; i++) {
				try {
					Object executableExtension = elements[i].createExecutableExtension("class"); //$NON-NLS-1$
					IRoomCapabilityProvider provider = (IRoomCapabilityProvider) executableExtension;
					// Separate capabilities across all extensions, not only within one
					if (sb.length() != 0) { 
						sb.append(","); //$NON-NLS-1$
					}
					sb.append(provider.getCapabilityForServer(serverURL, userLoginID));
				}
				catch (CoreException e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, LogMessages.warning_CapabilityExtenderFailure, e);
					}
				}
			}
		}
		
		return sb.toString();
	}
	
	@Override
	public void join() {
		// The room password comes from roomDataManager, so join(String) and changeSpacePassword
		// affect what is sent here.
		JSONObject join = createUserInfoObject();
		
		RtcController client = connectionManager.getRtcController();
		client.join(getSpaceId(), getSpacePassword(), join);
	}

	@Override
	public void join(String roomPassword) {
		// Stored before joining so later rejoins reuse the same password.
		roomDataManager.setRoomPassword(roomPassword);
		join();
	}

	@Override
	public void rejoin(String userName, String userDisplayName, String userPassword, String roomPassword) {
		// Stops the keep-alive here; the private rejoin finds it already null. Then it replaces
		// the user credentials and room password before rejoining.
		if (keepAliveManager != null) {
			keepAliveManager.stop();
			keepAliveManager = null;
		}
		meetingRoomInfo.userName = userName;
		meetingRoomInfo.userDisplayName = userDisplayName;
		meetingRoomInfo.userPassword = userPassword;
		roomDataManager.setRoomPassword(roomPassword);
		
		rejoin();
	}
	
	@Override
	public void leave() {
		// Set first so a refresh still queued bails out before roomDataManager is nulled below.
		isShuttingDown = true;
		
		if (keepAliveManager != null) {
			keepAliveManager.stop();
		}
		
		PolicyUtil.getPolicyService().removePolicyListener(meetingRoomInfo.meetingServerUrl, policyUserId, policyHandler);
		// Controllers are stopped while still registered; the map is cleared only afterwards.
		stopControllers();
		synchronized (MUTEX) {
			controllersById.clear();
		}
				
		// After this, setData and getData can no longer be used, so the session cannot be reused
		// once it has left.
		data.clear();
		data = null;
		contentCreatorFactory = null;
		context = null;
		infoHandler = null;
		if (notificationHandler != null) {
			getNotificationCenter().removeNotificationListener("Joined", notificationHandler);
		}
		notificationHandler = null;
		policyHandler = null;
		roomDataManager = null;
		// The connection manager is told last, after local listeners and controllers are gone.
		connectionManager.leave();
		displayNameProvider = null;
	}
	
	@Override
	public NotificationCenter getNotificationCenter() {
		return connectionManager.getNotificationCenter();
	}

	@Override
	public HttpClientManager getHttpClientManager() {
		return connectionManager.getHttpClientManager();
	}

	@Override
	public String getSpaceId() {
		return meetingRoomInfo.normalizedSpaceId;
	}
	
	@Override
	public String getSpaceOwnerId() {
		return roomDataManager.getOwnerId();
	}
	
	@Override
	public String getSpaceOwnerDisplayName() {
		return roomDataManager.getOwnerDisplayName();
	}
	
	@Override
	public String getSpacePermaName() {
		return roomDataManager.getPermanentRoomName();
	}
	
	@Override
	public String getSpaceCreator() {
		return roomDataManager.getCreatorId();
	}
	
	@Override
	public String getSpaceDisplayName() {
		return roomDataManager.getRoomTitle();
	}
	
	@Override
	public boolean isSpaceHidden() {
		return	roomDataManager.isHidden();
	}
	
	@Override
	public boolean isCloudSpace() {
		return roomDataManager.isCloudMeeting();
	}
	
	@Override
	public boolean isRoomVideoAllowed() {
		return roomDataManager.roomAllowsVideo();
		
	}
	@Override
	public RtcController getRtcController() {
		return connectionManager.getRtcController();
	}

	@Override
	public String getUserName() {
		String userName = null;
		// Prefers the server-side login id once known, otherwise the name given at construction or
		// login.
		if (userLoginId == null) {
			userName = meetingRoomInfo.userName;
		} else {
			userName = userLoginId;
		}
		return userName;			
	}	
	
	@Override
	public ContentController getContentController() {
		// Looked up by a fixed controller id; returns null after leave() has cleared the map.
		return (ContentController) getController("com.lotus.sametime.meeting.content");
	}

	@Override
	public String getHostURL() {
		return meetingRoomInfo.meetingServerUrl;
	}
	
	@Override
	public String getHostName() {
		return meetingRoomInfo.meetingServerHostName;
	}
	
	@Override
	public String getServerPort()
	{
		return String.valueOf(getHttpClientManager().getHttpClient().getHostConfiguration().getPort());	
	}

	@Override
	public String getUserDisplayName() {
		return meetingRoomInfo.userDisplayName;
	}
	
	@Override
	public void setUserDisplayName(String userDisplayName) {
		// Null or empty names are ignored and the current display name is kept.
		if ((userDisplayName != null) && (!"".equals(userDisplayName))) {
			meetingRoomInfo.userDisplayName = userDisplayName;						
		}
	}

	/**
	 * Computed once and cached: home/ownerId/name when the owner is known, otherwise home/name.
	 * For example, owner "u1" and title "My Room" give home/u1/My_Room. The path does not change
	 * even if the owner becomes known after the first call.
	 */
	@Override
	public synchronized File getBaseDirectory() {
		if (baseDirectory == null) {
			if (roomDataManager.getOwnerId() != null) {
				baseDirectory = new File(PreferencesUtil.getMeetingsHomeDirectory() + "/" + getSpaceOwnerId() //$NON-NLS-1$
						+ "/" + normalizeSpaceDispName(getSpaceDisplayName())); //$NON-NLS-1$
			} else {
				baseDirectory = new File(PreferencesUtil.getMeetingsHomeDirectory() + "/" //$NON-NLS-1$
						+ normalizeSpaceDispName(getSpaceDisplayName()));
			}
			baseDirectory.mkdirs();
		}
		return baseDirectory;
	}
	
	@Override
	public Object getContext() {
		return context;
	}

	/**
	 * Replaces each space, tab, newline, CR, ", ?, +, ^, $, <, >, [, ], =, ;, :, comma, *, / and \
	 * with one underscore each. For example, "Q&A: Plan?" becomes "Q&A__Plan_". The name must not
	 * be null.
	 */
	protected static String normalizeSpaceDispName(String name) {
		return name.replaceAll("[ \t\n\r\"\\?\\+\\^\\$\\<\\>\\[\\]\\=\\;\\:\\,\\*\\/\\\\]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setWanderingMode(boolean wandering) {
		isWandering = wandering;
	}

	@Override
	public boolean isWandering() {
		return isWandering;
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}

	@Override
	public String getSpacePassword() {
		return roomDataManager.getRoomPassword();
	}
	@Override
	public String getUserPassword() {
		return meetingRoomInfo.userPassword;
	}

	@Override
	public List<String> getManagers() {
		return roomDataManager.getManagerList();
	}
	
	@Override
	public void updateManagers(List<String> newManagers, List<String> removedManagers, boolean isManagedAccess ) {
		// The flag chooses between two manager-update calls on the room manager.
		if(isManagedAccess){
			roomDataManager.updateManagers(newManagers, removedManagers);
		}else{
			roomDataManager.updateManagerLists(newManagers, removedManagers);
		}
	}

	@Override
	public void updateAccessPolicy(String newPolicy) {
		roomDataManager.updateAccessPolicy(newPolicy);
	}

	// Currently a no-op
	public void handleNetworkConnectionLost() {}
	public void reconnectedToWork() {}
	
	@Override
	public String getConferencingInfo() {
		return roomDataManager.getConferencingInfo();
	}
	
	@Override
	public String getCallData() {
		return roomDataManager.getCallData();
	}
	
	@Override
	public void addController(Controller controller) {
		synchronized (MUTEX) {
			controllersById.put(controller.getId(),  controller);
		}
	}

	@Override
	public Object getController(String id) {
		Object result = null;
		if ((id != null) && (controllersById != null)) {
			synchronized (MUTEX) {
				result = controllersById.get(id);
			}
		}
		return result;
	}
	
	/**
	 * ContentController is added before ActionController, so both are initialised, started and
	 * stopped ahead of any controller added later.
	 */
	protected void loadCoreControllers() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(SessionImpl.class.getName(), "loadCoreControllers");
		}
			
		addController(new ContentController());
		addController(new ActionController());
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(SessionImpl.class.getName(), "loadCoreControllers");
		}
	}

	@Override
	public void initControllers() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(SessionImpl.class.getName(), "initControllers");
		}

		if (!controllersStarted) {
			LinkedHashMap<String, Controller> controllers = null;
			synchronized (MUTEX) {
				controllers = (LinkedHashMap<String, Controller>) controllersById.clone();
			}
			for (Controller controller : controllers.values()) {
				try {
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("Initting Controller (" + controller.getId() + ")");
					}
					controller.init(this);
				} catch (Throwable t) {					
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, LogMessages.err_ControllerInitFailure, t);	
					}
				}
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(SessionImpl.class.getName(), "initControllers");
		}
	}
	
	@Override
	public void startControllers() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(SessionImpl.class.getName(), "startControllers");
		}	
		LinkedHashMap<String, Controller> controllers = null;
		synchronized (MUTEX) {
			controllers = (LinkedHashMap<String, Controller>) controllersById.clone();
		}
		if ((!controllersStarted) && (controllers != null) && (controllers.values() != null)) {
			for (Controller controller : controllers.values()) {
				try {
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("Initting Controller (" + controller.getId() + ")");
					}
					controller.start();
				} catch (Throwable t) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, LogMessages.err_ControllerStartFailure, t);	
					}
				}
			}
			controllersStarted = true;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(SessionImpl.class.getName(), "startControllers");
		}		
	}
	/**
	 * Stops every registered controller regardless of controllersStarted and leaves that flag set;
	 * failures are logged as warnings.
	 */
	protected void stopControllers() {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("In stopControllers()");
		}
		LinkedHashMap<String, Controller> controllers = null;
		synchronized (MUTEX) {
			controllers = (LinkedHashMap<String, Controller>) controllersById.clone();
		}
		
		for (Controller controller : controllers.values()) {
			try {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("Stopping Controller (" + controller.getId() + ")");
				}
				controller.stop();
			} catch (Throwable t) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, LogMessages.warning_ControllerStopFailure, t);	
				}
			}
		}
	}

	@Override
	public String getMeetingDescription() {
		return roomDataManager.getRoomDescription();
	}

	@Override
	public void setData(String key, Object value) {
		// data is a plain HashMap; null keys and values are accepted.
		data.put(key, value);
	}

	@Override
	public Object getData(String key) {
		return data.get(key);
	}
	
	protected void setContentCreatorFactory(ContentCreatorFactory factory) {
		contentCreatorFactory = factory;
	}
	
	@Override
	public ContentCreatorFactory getContentCreatorFactory() {
		return contentCreatorFactory;
	}
	/**
	 * Forwards available policies to handlePolicyAvailable; a failed query triggers nothing.
	 */
	class PolicyHandler implements IPolicyListener {
		public void policiesAvailable(String userId, Map policies) {
			handlePolicyAvailable(userId, policies);
		}
		
		public void policyQueryFailed(String userId) {
		}
	}
	
	protected void handlePolicyAvailable(String api, Map policies) {
		// The user id from the policy service is the sender of the "PolicyAvailable" notification,
		// with the policy map as its data.
		getNotificationCenter().notify(api, "PolicyAvailable", policies);
	}
	
	protected void handlePolicyDownloadFailed(String api) {
		// Posts "PolicyFailed" with no data; this method is not called from PolicyHandler.
		getNotificationCenter().notify(api, "PolicyFailed", null);
	}	
	
	/**
	 * From here on, getUserName, createUserInfoObject and rejoins use the id and display name the
	 * server assigned.
	 */
	protected void handleSuccessfulJoin(UserInfoObject userInfo) {
		// We can now get the server generated user id for this client
		userLoginId = userInfo.getLoginID();
		meetingRoomInfo.userDisplayName = userInfo.getUserDisplayName();

		if (keepAliveManager != null) {
			keepAliveManager.stop();			
		}
		// Exactly one keep-alive runs after each join; a previous one is stopped before the
		// replacement starts.
		keepAliveManager = new KeepAliveManager(this);
		keepAliveManager.start();		
	}
	
	protected void handleSessionNotifications(Notification notification) {
		// Only "Joined" is handled, and its data must be a UserInfoObject.
		if (notification.getType().equals("Joined")) {
			handleSuccessfulJoin((UserInfoObject) notification.getData());
		}
	}
	
	
	class NotificationHandler extends NotificationAdapter {
		public void notification(Notification notification) {	
			handleSessionNotifications(notification);
		}	
	}

	/**
	 * Allows components which may be full screen to note their state.
	 */
	@Override
	public void setFullScreen(boolean fullScreen) {
		isFullScreen = fullScreen;
	}
	
	/**
	 * True if this session is set to full screen.
	 */
	@Override
	public boolean isFullScreen() {
		return isFullScreen;
	}
	
	@Override
	public boolean isRoomInManagedAccessMode(){
		return roomDataManager.isRoomInManagedAccessMode();
	}
	
	/**
	 * Gets the server version properties
	 */
	@Override
	public Properties getServerVersionProperties() {
		return meetingRoomInfo.serverVersionProperties;
	}
	
	/**
	 * Each metadata update sends "notification.permissionsChanged" and then "roomInfoRefreshed",
	 * with this handler, not the session, as the sender.
	 */
	private class RoomInfoHandler implements RoomInformationListener {

		public void informationUpdated() {
			getNotificationCenter().notify(this, "notification.permissionsChanged", null);
			getNotificationCenter().notify(this, "roomInfoRefreshed", null);
		}		
	}
	
	/**
	 * Posted by refreshMeetingMetaData; when the dispatcher runs it, it performs the same fetch as
	 * a forced refresh.
	 */
	private class UpdateRoomInfoCommand extends AbstractCommand {

		public void process() {
			handleRefreshMeetingMetaData();
		}
	}

	@Override
	public void setProperty(String id, Object o) {
		// The assert runs only with assertions enabled; ConcurrentHashMap rejects a null id or
		// value with NullPointerException either way.
		assert(id != null && o != null);
		
		propertyObjectsById.put(id, o);
	}

	@Override
	public Object getProperty(String id) {
		assert(id != null);
		return propertyObjectsById.get(id);
	}
	
	@Override
	public boolean isAssociatedWithCommunityServer() {
		return isAssociatedWithCommunityServer;
	}

	@Override
	public long getActiveUserCount() {
		// Stored in the room info and changed only through setActiveUserCount.
		return meetingRoomInfo.activeUserCnt;
	}

	@Override
	public String getOrg() {
		return roomDataManager.getOrg();
	}

	@Override
	public String getAccessControlPolicy() {
		// Value from the initial room info; getCurrentAccessControlPolicy reads the room manager's
		// current one instead.
		return meetingRoomInfo.accessControlPolicy;
	}
	
	@Override
	public boolean isRoomManagedAccess() {
		// Taken from the initial room info, not refreshed from the server.
		return meetingRoomInfo.isManagedAccess;
	}
	
	@Override
	public String[] getInitManagers(){
		// Manager list from the initial room info; getManagers returns the room manager's current
		// list.
		return meetingRoomInfo.managers;
	}

	@Override
	public boolean isFromStartup() {
		return isFromStartup;		
	}
	
	@Override
	public void setFromStartup(boolean isFromStartup) {
		this.isFromStartup = isFromStartup;
	}
		
	@Override
	public String getCurrentAccessControlPolicy(){
		// Current policy held by the room manager, which can change after updateAccessPolicy or a
		// refresh.
		return roomDataManager.getAccessPol();
	}

	@Override
	public void setActiveUserCount(long usersCount) {
		this.meetingRoomInfo.activeUserCnt = usersCount;
	}
}
