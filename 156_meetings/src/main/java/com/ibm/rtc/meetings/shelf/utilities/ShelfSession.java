/*
 * Holds one shared session for the active meetings server: its configuration, a lazily built
 * connection stack (connection manager, HTTP client manager, notification center) and cached
 * version data. Room queries build a URL from the server URL, the meeting list path and a query
 * suffix, run a GET, and take the "results" array from the JSON reply, which the response handler
 * passes back through the meetingRooms field. Static helpers build the room-creation POST from a
 * data container, merging in conferencing data fetched from the conferencing provider. Version
 * checks read server properties over HTTP and client properties from a bundle file. A connection
 * stack must exist before login; initSession rebuilds it, the lazy getters build it on first use,
 * and destroySession tears it down and clears the cached server versions.
 */
package com.ibm.rtc.meetings.shelf.utilities;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.connection.utils.ConnectionManager;
import com.ibm.rtc.meetings.shelf.MeetingRoomDataContainer;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.strings.LogMessages;
import com.ibm.rtc.meetings.util.ConferencingDataController;
import com.ibm.rtc.meetings.util.IConferencingDataProvider;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.ShelfMeeting;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.connection.UserLoginContext;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

public class ShelfSession {
	/**
	 * Key names for room fields; the ones used in addMeetingCreateParameters also serve as the
	 * form parameter names of the create POST.
	 */
	public static final String ROOM_TITLE = "name";
	public static final String ROOM_ID = "id";
	public static final String ROOM_PASSWORD = "password";
	public static final String ROOM_EDITPASSWORD = "newPassword";
	public static final String ROOM_CREATOR = "creator";
	public static final String ROOM_DESCRIPTION = "description";
	public static final String ROOM_HAS_PASSWORD = "hasPassword";
	public static final String ROOM_MEETING_ID = "meetingId";
	public static final String ROOM_ISUNLISTED = "isUnlisted";
	public static final String ROOM_OWNER = "owner";
	public static final String ROOM_OWNERNAME = "ownerName";
	public static final String ROOM_PERMANENT_ROOM_IDENTIFIER = "permaName";
	public static final String ROOM_FROMCALENDAR = "fromCalendar";
	public static final String ROOM_ACTIVEUSERCOUNT = "activeUserCount";
	public static final String ROOM_LASTACCESSED = "lastAccessed";
	public static final String ROOM_LIBRARYSIZE = "librarySize";
	public static final String ROOM_MANAGERS = "managersList";
	public static final String ROOM_CREATEDDATE = "createdDate";
	public static final String ROOM_SERVER = "server";
	public static final String ROOM_SERVER_ID = "serverId";
	public static final String ROOM_SERVERPORT = "serverPort";
	public static final String ROOM_SERVERURL = "serverURL";
	public static final String ROOM_ISDISPOSABLE = "isDisposable";
	public static final String ROOM_CONFERENCINGINFO = "conferencingInfo";
	public static final String ROOM_CALLDATA = "callData";
	public static final String ROOM_ALLOWSVIDEO = "allowsVideo";
	public static final String ROOM_JOIN_PATH = "joinPath";
	public static final String ROOM_ORIGIN_TYPE = "originType";
	public static final String ROOM_ORIGIN_ID = "originId";
	public static final String ROOM_ORG = "org";
	public static final String ROOM_MANAGED_ACCESS = "isRestricted";
	public static final String ROOM_CREATEFAILPSWRD = "meetingroomcenter.passwords";
	public static final int ROOM_CREATEFAILPSWRD_REQUIRED = 1;
	public static final int ROOM_CREATEFAILPSWRD_STRONG = 2;
	public static final String ROOM_CREATEFAILERRORCODE = "errorCode";
	public static final int ROOM_CREATEFAILERROR_PASSWORD = 0;
	public static final int ROOM_CREATEFAILERROR_OWNER = 1;
	public static final int ROOM_CREATEFAILERROR_MAXROOMS = 3;
	public static final String EXTENDED_DATA = "extendedData";
	
	/**
	 * Marker value for the conferencing name; when a container holds exactly this text,
	 * addMeetingCreateParameters swaps in the default conferencing name before building the
	 * conferencing parameters.
	 */
	public static final String CONFERENCINGNAMEPREF="<UseDefaultConfName>";
	
	private static final Logger logger = Logger.getLogger(ShelfSession.class.getName());

	/**
	 * Query suffixes appended by getRooms to the server URL plus meeting list path; the ones
	 * holding {0} and {1} are NLS.bind patterns filled with URL-encoded values.
	 */
	private static final String OWNER_ROOMS_SUFFIX = "?byOwner=";
	private static final String SEARCH_SUFFIX = "?search=";
	private static final String SEARCH_HIDDEN_SUFFIX = "?search={0}&searchType=unListed";
	/**
	 * Older version path, tried by getServerVersions only when the newer path below leaves the
	 * server properties unset.
	 */
	private static final String VERSION_CHECK_URL = "/stmeetings/versioninfo.properties";
	private static final String NEW_VERSIONCHECK_URL = "/stmeetings/serverversion.properties";
	private static final String MY_ROOMS_SUFFIX = "?myRooms=true";
	private static final String GETROOM_SUFFIX = "?id=";
	private static final String GETROOMNP_SUFFIX = "?permaName={0}&owner={1}";
	/**
	 * Context root handed to ConnectionManager.login together with the server config.
	 */
	private static final String LOGIN_CONTEXT_ROOT = "rtcauth";
	private static final String JOIN_PATH_SUFFIX = "?joinPath=";
	private static final String GETROOMORGIN_SUFFIX = "?originType={0}&originId={1}";

	/**
	 * Instance handed out by getShelfSession, created on its first call.
	 */
	private static ShelfSession shelfSession = null;

	private HttpClientManager httpClientManager = null;
	protected ConnectionManager connectionManager = null;
	protected NotificationCenter notificationCenter = null;
	/**
	 * Result slot written by the anonymous handler in getRooms and read back after the request;
	 * getRooms resets it to null first so a failed query never returns an earlier result.
	 */
	protected JSONArray meetingRooms = null;

	/**
	 * Static, so the client version file is read once per process unless that read yields null, in
	 * which case the next call tries again.
	 */
	private static Properties clientVersionProperties = null;
	/**
	 * Cleared by destroySession, so a new connection stack fetches the server versions afresh.
	 */
	private Properties serverVersionProperties = null;
	/**
	 * Last HTTP status seen by VersionCheckResponseHandler; stays 0 until a version response has
	 * arrived.
	 */
	private int serverVersionCheckRC = 0;
	private MeetingServerConfig meetingServerConfig = null;
	private UserLoginContext userLoginContext = null;

	public static ShelfSession getShelfSession() {
		if (shelfSession == null) {
			shelfSession = new ShelfSession();
		}
		return shelfSession;
	}

	/**
	 * Takes the last active config from PreferencesUtil; when there is none, it looks up the
	 * server id saved under "LastActiveServer", which setServerConfig writes, and the result may
	 * still be null if that id matches no server.
	 */
	public ShelfSession() {
		MeetingServerConfig meetingServerConfig = null;
		// if last active server config is null get last used server from the preferences
		if(PreferencesUtil.getLastActiveServerConfig() == null){
			String lastUsedServerId = MeetingsPlugin.getDefault().getPreferenceStore().getString("LastActiveServer");
			meetingServerConfig = PreferencesUtil.getServerById(lastUsedServerId);
		}else{
			meetingServerConfig = PreferencesUtil.getLastActiveServerConfig();
		}
		this.meetingServerConfig = meetingServerConfig;
	}

	public MeetingServerConfig getMeetingServerConfig() {
		return meetingServerConfig;
	}

	/**
	 * Callers need a non-null server config here, because the id is read without the null check
	 * the other getters use.
	 */
	public String getCurrentServerID() {
		return meetingServerConfig.getMeetingServerId();
	}

	public String getCurrentServerName() {
		String currentServerName = null;
		if (meetingServerConfig != null) {
			currentServerName = meetingServerConfig.getHostName();
		}
		return currentServerName;
	}

	public String getCurrentServerURL() {
		String currentServerUrl = null;
		if (meetingServerConfig != null) {
			currentServerUrl = meetingServerConfig.getFullyQualifiedServerUrl();
		}
		return currentServerUrl;
	}

	public String getCurrentServerPort() {
		String currentServerPort = null;
		if (meetingServerConfig != null) {
			currentServerPort = meetingServerConfig.getMeetingServerPort();
		}
		return currentServerPort;
	}

	public String getCurrentServerUserName() {
		if (logger.isLoggable(Level.FINER))
			logger.entering(ShelfSession.class.getName(), "getCurrentServerUserName"); //$NON-NLS-1$
		String currentServerUserName = null;
		if (meetingServerConfig != null) {
			currentServerUserName = meetingServerConfig.getMeetingServerUserId();
		}
		if (logger.isLoggable(Level.FINER))
			logger.exiting(ShelfSession.class.getName(), "getCurrentServerUserName", currentServerUserName); //$NON-NLS-1$
		return currentServerUserName;
	}

	/**
	 * Reads the password from the connection stack rather than the config, so it is null until
	 * createConnectionStack has built a connection manager.
	 */
	public String getCurrentServerUserPassword() {
		if (connectionManager != null) {
			return connectionManager.getHttpClientManager().getMeetingServerPassword();
		}
		return null;
	}

	/**
	 * Swapping the config does not rebuild the connection stack; call initSession afterwards to
	 * connect to the new server. With saveAsLastActive the id is stored both in PreferencesUtil
	 * and under "LastActiveServer" in the plugin store, and a null config writes null and an empty
	 * string there.
	 */
	public void setServerConfig(MeetingServerConfig meetingServerConfig, boolean saveAsLastActive) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(ShelfSession.class.getName(), "setServerConfig", new String[]{(meetingServerConfig == null ? "" : meetingServerConfig.getHostName()), String.valueOf(saveAsLastActive)}); //$NON-NLS-1$
		this.meetingServerConfig = meetingServerConfig;
		if (saveAsLastActive) {
			if (this.meetingServerConfig != null) {
				PreferencesUtil.setLastActiveServer(this.meetingServerConfig.getMeetingServerId());
				MeetingsPlugin.getDefault().getPreferenceStore().setValue("LastActiveServer", this.meetingServerConfig.getMeetingServerId());
				MeetingsPlugin.getDefault().savePluginPreferences();
			} else {
				PreferencesUtil.setLastActiveServer(null);
				MeetingsPlugin.getDefault().getPreferenceStore().setValue("LastActiveServer", "");
				MeetingsPlugin.getDefault().savePluginPreferences();
			}
		}
		if (logger.isLoggable(Level.FINER))
			logger.exiting(ShelfSession.class.getName(), "setServerConfig"); //$NON-NLS-1$		
	}

	/**
	 * Copies the user's email id onto the current config as its meeting server user id; ulc must
	 * be non-null whenever a config is set.
	 */
	public void setUserLoginContext(UserLoginContext ulc) {
		userLoginContext = ulc;
		if (meetingServerConfig != null) {
			meetingServerConfig.setMeetingServerUserId(userLoginContext.getUserEmailId());
		}
	}

	/**
	 * Only a live connection manager is left and dropped together with the client manager,
	 * notification center and server versions; the login context is cleared in every case.
	 */
	public void destroySession() {
		userLoginContext = null;

		if (connectionManager != null) {
			connectionManager.leave();
			connectionManager = null;
			httpClientManager = null;
			serverVersionProperties = null;
			notificationCenter = null;
		}
	}

	/**
	 * Tearing down first ensures the new stack is built for the config current at this moment;
	 * with no server name set, no stack is built and the fields stay null.
	 */
	public void initSession() {
		destroySession();
		createConnectionStack();
	}

	/**
	 * Returns false only when no server name or no connection stack exists. An empty or null
	 * username fires a "LoginFailed" notification and still returns true; otherwise login is
	 * started with the current config and the context root.
	 */
	public boolean loginSession(String username, String passwd) {
		if (getCurrentServerName() == null || connectionManager == null) {
			return false;
		}
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.loginSession + getCurrentServerName());

		if (username == null || username.length() == 0) {
			notificationCenter.notify(this, "LoginFailed", null);
			return true;
		}

		if (passwd == null) {
			passwd = ""; //$NON-NLS-1$
		}

		connectionManager.login(meetingServerConfig, LOGIN_CONTEXT_ROOT);
		return true;
	}

	/**
	 * Returns without building anything when the server name is null or empty, leaving the getters
	 * below to return null. The token timeout is set only when the preference store holds that
	 * key, and the client manager sends the XSRF header on every request made through it.
	 */
	private void createConnectionStack() {
		if (getCurrentServerName() == null || getCurrentServerName().length() <= 0) {
			return;
		}
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.creatingManagerSession + getCurrentServerName());

		connectionManager = new ConnectionManager("shelf");
		IPreferenceStore pStore = MeetingsPlugin.getDefault().getPreferenceStore();
		if(pStore.contains("tokenTimeoutPeriod")){
			connectionManager.setTokenTimeoutPeriod(pStore.getInt("tokenTimeoutPeriod"));
		}
		httpClientManager = connectionManager.getHttpClientManager();
		// send the XSRF header with every request
		httpClientManager.sendXSTCSRFHeaderWithRequests(true);
		notificationCenter = connectionManager.getNotificationCenter();
	}

	/**
	 * Builds the stack on first use; can still return null when no server name is configured.
	 */
	public HttpClientManager getHttpClientManager() {
		if (connectionManager == null) {
			createConnectionStack();
		}

		return httpClientManager;
	}

	public NotificationCenter getNotificationCenter() {
		if (connectionManager == null) {
			createConnectionStack();
		}

		return notificationCenter;
	}

	/**
	 * Holds 0 until a version check response has been handled, otherwise the HTTP status of the
	 * last one.
	 */
	public int getServerVersionCheckHTTPRC() {
		return serverVersionCheckRC;
	}

	/*
	 * Loads the client and server version information if needed and always
	 * reports the rooms API as compatible.
	 */
	public boolean checkRoomsAPICompatibility() {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.checkingAPISession);
		if (clientVersionProperties == null) {
			getClientVersionInfo();
		}

		if (serverVersionProperties == null) {
			getServerVersions();
		}

		return true;
	}

	/**
	 * Tries the newer version path first. The older path is tried only when the first request left
	 * the properties null, which happens on a non-200 reply, a missing client manager or a failure
	 * to open the response body.
	 */
	public Properties getServerVersions() {
		if (serverVersionProperties == null) {
			getServerVersionInfo(NEW_VERSIONCHECK_URL);
			if (serverVersionProperties == null) {
				getServerVersionInfo(VERSION_CHECK_URL);
			}
		}
		return serverVersionProperties;
	}

	/**
	 * Does nothing once server properties are cached; the returned value reflects this request
	 * only when execMethod has run the handler before returning, the same assumption getRooms
	 * makes.
	 */
	public Properties getServerVersionInfo(String path) {
		if (serverVersionProperties == null) {
			String serverUrl = getCurrentServerURL();
			serverUrl = serverUrl + path;

			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.checkURLSession + serverUrl);

			GetMethod method = new GetMethod(serverUrl);
			if (getHttpClientManager() != null) {
				getHttpClientManager().execMethod(method, new VersionCheckResponseHandler());
			}
		}
		return serverVersionProperties;
	}

	/**
	 * Records the status of every response, but reads and parses the body only on HTTP 200.
	 */
	class VersionCheckResponseHandler implements ResponseHandler {
		public void processResponse(int response, HttpMethod method) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.serverResponseSession);
			serverVersionCheckRC = response;

			if (response == HttpStatus.SC_OK) {
				try {
					InputStream stream = method.getResponseBodyAsStream();
					handleVersionCheckResponse(stream);
					stream.close();
				} catch (IOException ioException) {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, ioException.getMessage(), ioException);
				}
			}
		}
	}

	/**
	 * A new Properties object is assigned before loading, so even a failed or partial load leaves
	 * the field non-null and stops getServerVersions from trying the fallback path.
	 */
	protected void handleVersionCheckResponse(InputStream stream) {
		serverVersionProperties = new Properties();
		try {
			serverVersionProperties.load(stream);
		} catch (IOException ioException) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, ioException.getMessage(), ioException);
		}
	}

	public Properties getClientVersionInfo() {
		if (clientVersionProperties == null) {
			clientVersionProperties = getClientVersionInformation();
		}
		return clientVersionProperties;
	}

	/**
	 * Finds clientVersionInfo.properties in the "com.ibm.rtc.meetings.utils" bundle and resolves
	 * it to a local file URL. Returns null when the bundle entry or file is missing or any
	 * exception occurs; the exception is only logged.
	 */
	protected Properties getClientVersionInformation() {
		URL pathWithFile = null;
		File propFile = null;
		Properties cliProps = null;
		pathWithFile = FileLocator.find(Platform.getBundle("com.ibm.rtc.meetings.utils"), new Path("clientVersionInfo.properties"), null); //$NON-NLS-1$
		try {
			if(pathWithFile != null){
				String filePath = FileLocator.toFileURL(pathWithFile).getPath();
				if(OSUtils.isWin32()){
					// A file URL path on Windows looks like "/C:/dir/file", so removing the first
					// character yields "C:/dir/file" for File.
					filePath = filePath.substring(1); //strip the leading / before the drive letter on Windows
				} 
				propFile = new File(filePath); 
			}
			if (propFile != null && propFile.exists()) {
				FileInputStream fis = new FileInputStream(propFile);
				cliProps = new Properties();
				cliProps.load(fis);
				fis.close();
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
		}
		return cliProps;
	}

	/**
	 * Fills gaps in the container before building the request, which changes the caller's object.
	 * With no URL and no server id the current server URL is used; with a server id the matching
	 * config supplies the URL, falling back to the current URL when no config matches. A missing
	 * server id then becomes the current server's host name.
	 */
	public static PostMethod prepMeetingCreatePost(MeetingRoomDataContainer data) {
		if (data.getServerUrl() == null) {
			if (data.getServerId() == null) {
				data.setServerUrl(getShelfSession().getCurrentServerURL());
			} else {
				MeetingServerConfig serverConfig = PreferencesUtil.getServerConfigByServerName(data.getServerId());
				if (serverConfig != null) {
					data.setServerUrl(serverConfig.getFullyQualifiedServerUrl());
				} else {
					data.setServerUrl(getShelfSession().getCurrentServerURL());
				}
			}
		}
		if(data.getServerId() == null){
			data.setServerId(getShelfSession().getCurrentServerName());
		}
		String serverUrl = data.getServerUrl();
		// The POST goes to the server URL followed by the meeting list path, the same base that
		// getRooms queries.
		serverUrl = serverUrl + PreferencesUtil.getMeetingListUrl();
		PostMethod post = new PostMethod(serverUrl);
		addMeetingCreateParameters(post, data);
		return post;
	}

	/**
	 * Adds a parameter only for non-null values or flags the container reports as changed, so the
	 * POST carries just the fields that were set.
	 */
	private static void addMeetingCreateParameters(PostMethod postMethod, MeetingRoomDataContainer meetingData) {
		if (meetingData.getMeetingName() != null) {
			postMethod.addParameter(ShelfSession.ROOM_TITLE, meetingData.getMeetingName());
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, ShelfSession.ROOM_TITLE + " = " + meetingData.getMeetingName());
		}
		if (meetingData.getMeetingPassword() != null) {
			postMethod.addParameter(ShelfSession.ROOM_PASSWORD, meetingData.getMeetingPassword());
		}
		if (meetingData.isMeetingHiddenChanged()) {
			postMethod.addParameter(ShelfSession.ROOM_ISUNLISTED, Boolean.toString(meetingData.isMeetingHidden()));
		}
		if (meetingData.getPermaName() != null) {
			postMethod.addParameter(ShelfSession.ROOM_PERMANENT_ROOM_IDENTIFIER, meetingData.getPermaName());
		}
		if (meetingData.getOwnerId() != null) {
			postMethod.addParameter(ShelfSession.ROOM_OWNER, meetingData.getOwnerId());
		}
		if (meetingData.getOwnerCN() != null) {
			postMethod.addParameter(ShelfSession.ROOM_OWNERNAME, meetingData.getOwnerCN());
		}
		if (meetingData.isFromCalendarChanged()) {
			postMethod.addParameter(ShelfSession.ROOM_FROMCALENDAR, Boolean.toString(meetingData.isFromCalendar()));
		}
		if (meetingData.isRoomManagedChanged()) {
			postMethod.addParameter(ShelfSession.ROOM_MANAGED_ACCESS, Boolean.toString(meetingData.isRoomManaged()));
		}
		// When the name is the marker and no default can be found, getDefaultConferencingName
		// gives an empty name, which then takes the no-conferencing branch below.
		if(meetingData.getConferencingName() != null){
			if(meetingData.getConferencingName().equals(CONFERENCINGNAMEPREF)){
				meetingData.setConferencingName(getDefaultConferencingName());
				if(getDefaultConferencingAllowsVideo()){
					meetingData.setVideoAllowed(true);
				}
			}
			IConferencingDataProvider provider = ConferencingDataController.getInstance().getProvider();
			// With no conferencing chosen, conferencingInfo holds only the default provider data,
			// or an empty string, and callData is sent empty.
			if(meetingData.getConferencingName().length() == 0 || provider == null){
				//Setting the conferencing info to empty string in case of No Conferencing
				String conferenceInfo= updateDefaultProviderInEmptyConfInfo(meetingData);
				postMethod.addParameter(ShelfSession.ROOM_CONFERENCINGINFO, conferenceInfo);
				postMethod.addParameter(ShelfSession.ROOM_CALLDATA, ""); //$NON-NLS-1$
			}else{
				String choicesData =  provider.getChoicesData(ShelfSession.getShelfSession().getCurrentServerID(), meetingData.getConferencingName());
				if(choicesData != null){
					// The room name is written into the first option value, then the default
					// provider fields are added. If the result is null or empty, neither
					// conferencingInfo nor callData is added, and the same happens when the
					// provider has no data for the name.
					choicesData = updateVMRoomId(choicesData, meetingData.getRoomName());
					String conferenceInfo= updateDefaultProvider(choicesData, meetingData);
					if((conferenceInfo != null) && ( !conferenceInfo.equals(""))){ //$NON-NLS-1$
						postMethod.addParameter(ShelfSession.ROOM_CONFERENCINGINFO, conferenceInfo);
						String callData = ShelfSession.getCallData(meetingData.getConferencingName());
						postMethod.addParameter(ShelfSession.ROOM_CALLDATA, callData); //$NON-NLS-1$
					}	
				}
			}	
		}
		// Sent only when the container reports the video flag as changed; the marker branch above
		// may have set it to true first.
		if (meetingData.isVideoAllowedChanged()) {
			postMethod.addParameter(ShelfSession.ROOM_ALLOWSVIDEO, Boolean.toString(meetingData.isVideoAllowed()));
		}

	}
	
	/**
	 * Returns the input unchanged when no default provider is set or the JSON cannot be handled.
	 * Otherwise it adds "defaultProvider" and a "defaultVMRoomId" that is an empty string when the
	 * container has none, and returns the serialized object.
	 */
	private static String updateDefaultProvider(String jsonCommonInfo, MeetingRoomDataContainer meetingData) {
		if (meetingData.getDefaultProvider() == null || meetingData.getDefaultProvider().isEmpty())
			return jsonCommonInfo;
		JSONObject jsonObj = null;
		try {
			jsonObj = JSONObject.parse(jsonCommonInfo);
			jsonObj.put("defaultProvider", meetingData.getDefaultProvider());
			if(meetingData.getDefaultVMRoomId() != null && !meetingData.getDefaultVMRoomId().isEmpty() ){
				jsonObj.put("defaultVMRoomId", meetingData.getDefaultVMRoomId());
			}else{
				jsonObj.put("defaultVMRoomId", "");
			}
			return jsonObj.serialize();
		} catch (Exception e) {
			logger.warning("Error in updating default Provider and VroomId"+e);
		}
		return jsonCommonInfo;
	}
	
	/**
	 * Returns an empty string when no default provider is set. Otherwise it tries to build a JSON
	 * object holding only the default provider fields, falling back to an empty string on any
	 * exception.
	 */
	private static String updateDefaultProviderInEmptyConfInfo(MeetingRoomDataContainer meetingData) {
		if (meetingData.getDefaultProvider() == null || meetingData.getDefaultProvider().isEmpty())
			return "";
		JSONObject jsonObj = null;
		String jsonCommonInfo = "";
		try {
			jsonObj = JSONObject.parse(jsonCommonInfo);
			jsonObj.put("defaultProvider", meetingData.getDefaultProvider());
			if(meetingData.getDefaultVMRoomId() != null && !meetingData.getDefaultVMRoomId().isEmpty() ){
				jsonObj.put("defaultVMRoomId", meetingData.getDefaultVMRoomId());
			}else{
				jsonObj.put("defaultVMRoomId", "");
			}
			return jsonObj.serialize();
		} catch (Exception e) {
			logger.warning("Error in updating default Provider and VroomId"+e);
		}
		return "";
	}
	
	/**
	 * Convenience overload taking string values; each boolean string goes through
	 * Boolean.parseBoolean, so any text other than "true" (case-insensitive) becomes false, and a
	 * null leaves that setter uncalled.
	 */
	public static PostMethod prepMeetingCreatePost(String meetingServerId, String meetingServerUrl, String meetingName, String meetingPassword, String meetingHidden,
			String permaName, String ownerId, String ownerCN, String fromCalendar, String conferencingName, String videoAllowed) {
		MeetingRoomDataContainer meetingData = new MeetingRoomDataContainer();
		meetingData.setServerId(meetingServerId);
		meetingData.setServerUrl(meetingServerUrl);
		meetingData.setMeetingName(meetingName);
		meetingData.setMeetingPassword(meetingPassword);
		if (meetingHidden != null) {
			meetingData.setMeetingHidden(Boolean.parseBoolean(meetingHidden));
		}
		meetingData.setPermaName(permaName);
		meetingData.setOwnerId(ownerId);
		meetingData.setOwnerCN(ownerCN);
		if (fromCalendar != null) {
			meetingData.setFromCalendar(Boolean.parseBoolean(fromCalendar));
		}
		meetingData.setConferencingName(conferencingName);
		if (videoAllowed != null) {
			meetingData.setVideoAllowed(Boolean.parseBoolean(videoAllowed));
		}
		return prepMeetingCreatePost(meetingData);
	}

	/**
	 * True only when a provider exists, it has data for the default conferencing name, and that
	 * data's conferencing type is 1 or 2.
	 */
	private static boolean getDefaultConferencingAllowsVideo(){
		boolean allowsVideo = false;
		IConferencingDataProvider provider = ConferencingDataController.getInstance().getProvider();
		if(provider != null){
			String choicesData =  provider.getChoicesData(ShelfSession.getShelfSession().getCurrentServerID(), ShelfSession.getDefaultConferencingName());
			if(choicesData != null){
				long confType = ConferencingDataController.getInstance().getConferencingType(choicesData);
				if(confType == 1L || confType == 2L){
					allowsVideo = true;
				}
			}
		}
		return allowsVideo;
	}
	
	/**
	 * Treats choices and ids as parallel arrays and returns the choice whose id equals the
	 * provider's default id. For example, choices {"A","B"}, ids {"x","y"} and default "y" give
	 * "B". Returns an empty string with no provider, no choices, no default id or no match.
	 */
	public static String getDefaultConferencingName(){
		String confName = "";
		IConferencingDataProvider provider = ConferencingDataController.getInstance().getProvider();
		if(provider != null){
			String[] choices =  provider.getChoices(ShelfSession.getShelfSession().getCurrentServerID());
			String[] ids =  provider.getIds(ShelfSession.getShelfSession().getCurrentServerID());
			String defaultId = provider.getDefaultId(ShelfSession.getShelfSession().getCurrentServerID());
			if(choices == null)
				return confName;
			for(int i =0; i< choices.length; i++){
				if(defaultId != null && defaultId.equals(ids[i])){
					confName = choices[i];
					break;
				}
			}
		}
		return confName;
	}
	
	/*
	 * Given the conferencing name this function will return the call-in info
	 */
	public static String getCallData(String confInfoName){
		String callDataStr = "";
		IConferencingDataProvider provider = ConferencingDataController.getInstance().getProvider();
		// confInfoName must be non-null; an empty name, a missing provider, missing data or a null
		// call-in value all end in an empty string.
		if(confInfoName.length() > 0 && provider != null){
			String choicesData =  provider.getChoicesData(ShelfSession.getShelfSession().getCurrentServerID(), confInfoName);
			if(choicesData != null){
				callDataStr =ConferencingDataController.getInstance().getConferencingCallInInfo(choicesData);
			}
		}
		if(callDataStr == null)
			return "";
		return callDataStr;
	}
	
	public JSONArray getMyRooms() {
		return getRooms(MY_ROOMS_SUFFIX);
	}

	/**
	 * A null owner throws inside URLEncoder.encode, so the method logs the error and returns null.
	 */
	public JSONArray getOwnerRooms(String owner) {
		try {
			owner = URLEncoder.encode(owner, "UTF-8"); //$NON-NLS-1$
			String path = OWNER_ROOMS_SUFFIX + owner;
			return getRooms(path);
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Search the rooms on the server.
	 * 
	 * @param searchString - the search string sent to the server
	 * @param hiddenRooms if true, search unlisted rooms.
	 * @return the results or null if there is an error.
	 */
	public JSONArray searchRooms(String searchString, boolean hiddenRooms) {
		// Both branches encode the text, which turns "team a" into "team+a". A hidden search then
		// sends "?search=team+a&searchType=unListed" and a normal one sends "?search=team+a".
		try {
			String path;
			if (hiddenRooms) {
				searchString = URLEncoder.encode(searchString, "UTF-8"); //$NON-NLS-1$
				path = NLS.bind(SEARCH_HIDDEN_SUFFIX, searchString);
			} else {
				searchString = URLEncoder.encode(searchString, "UTF-8"); //$NON-NLS-1$
				path = SEARCH_SUFFIX + searchString;
			}
			return getRooms(path);
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The id is appended without URL encoding, so callers must pass text that is already safe in a
	 * query string.
	 */
	public JSONArray getRoom(String roomId) {
		String path = GETROOM_SUFFIX + roomId;
		return getRooms(path);
	}

	/**
	 * Gets a room by its permanent room identifier (permaName) and owner's Meeting Server UserID (owner).
	 * 
	 * @param owner - the owner (chair) of the room.
	 * @param permaName - the permanent room identifier of the room.
	 * @return the results or null if there is an error.
	 */
	public JSONArray getRoom(String owner, String permaName) {
		try {
			owner = URLEncoder.encode(owner, "UTF-8"); //$NON-NLS-1$
			permaName = URLEncoder.encode(permaName, "UTF-8"); //$NON-NLS-1$
			String path = NLS.bind(GETROOMNP_SUFFIX, permaName, owner);
			return getRooms(path);
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Gets a room or rooms by its origin type and origin ID.
	 * 
	 * @param originType - the origin type of the room
	 * @param originId - the origin ID of the room
	 * @return the results or null if there is an error.
	 */
	public JSONArray getRoomByOrigin(String originType, String originId) {
		try {
			originType = URLEncoder.encode(originType, "UTF-8"); //$NON-NLS-1$
			originId = URLEncoder.encode(originId, "UTF-8"); //$NON-NLS-1$

			String path = NLS.bind(GETROOMORGIN_SUFFIX, originType, originId);
			return getRooms(path);
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Tries to get a room for a meeting, using the chair's meeting server user ID and the room's permanent room identifier (permaName).
	 * If that fails and the meeting has a joinPath specified, it then tries to get a room by join path on the same server.
	 * 
	 * @param meeting - the meeting to get a room or rooms for.
	 * @return the results or null if there is an error.
	 */
	public JSONArray getRoom(ShelfMeeting meeting) {
		// The join path lookup runs only when the first lookup returned null, meaning an error or
		// a reply without "results"; an empty array is returned as is.
		JSONArray rooms = getRoom(meeting.getChairMeetingServerId(), meeting.getPermanentRoomIdentifier());

		if (rooms == null &&
				meeting.getCalendarMeetingRoomJoinPath() != null) {
			if (logger.isLoggable(Level.FINE))
				logger.finer("Room not found by chair ID, looking by calendar join path"); //$NON-NLS-1$
			
			try {
				String path = JOIN_PATH_SUFFIX + URLEncoder.encode(meeting.getCalendarMeetingRoomJoinPath(), "UTF-8");
				rooms = getRooms(path); 

				if(logger.isLoggable(Level.FINE) && rooms != null) {
					logger.fine("Results found, results size: [" + rooms.size() + "]");
				}

			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return rooms;
	}

	/**
	 * Synchronized because the result travels through the shared meetingRooms field from the
	 * handler to the return. The result is null on a non-200 reply, an unparsable body or a reply
	 * without "results". For example, getMyRooms requests the server URL plus the meeting list
	 * path plus "?myRooms=true".
	 */
	private synchronized JSONArray getRooms(String suffix) {
		String serverUrl = getCurrentServerURL();
		serverUrl = serverUrl + PreferencesUtil.getMeetingListUrl() + suffix;
		meetingRooms = null;
		executeMethod(new GetMethod(serverUrl), new ResponseHandler() {
			public void processResponse(int response, HttpMethod method) {
				if (response == HttpStatus.SC_OK) {
					try {
						String jString = getHttpClientManager().getResponseAsString(method);
						meetingRooms = parseResults(jString);
					} catch (Exception e) {
						if (logger.isLoggable(Level.INFO))
							logger.log(Level.INFO, e.getMessage(), e);
					}
				}

			}
		});

		return meetingRooms;
	}

	/**
	 * Returns null when the text is not a JSON object or has no "results" key. A "results" value
	 * that is not an array makes the cast throw; the handler in getRooms catches this, so
	 * meetingRooms stays null.
	 */
	private JSONArray parseResults(String jString) {
		JSONObject jObject = null;
		try {
			jObject = JSONObject.parse(jString);
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
		}
		JSONArray jArray = null;
		if (jObject != null) {
			jArray = (JSONArray) jObject.get("results");
		}
		return jArray;
	}

	/**
	 * Returns the code from execMethod, or 0 after any exception, including one caused by a
	 * missing client manager.
	 */
	private int executeMethod(HttpMethod hMethod, ResponseHandler handler) {
		int executeRC = 0;
		try {
			executeRC = getHttpClientManager().execMethod(hMethod, handler);
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
			executeRC = 0;
		}
		return executeRC;
	}

	/**
	 * The URL is the meeting list path followed by "/" and the given id. No response handler is
	 * passed, so only the status matters: it is returned as is, and any value other than 200 is
	 * logged at FINE level, including 0 when execution threw.
	 */
	public int deleteMeetingOnServer(String UUID) {
		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, LogMessages.Method_Entry + "deleteMeetingOnServer"); //$NON-NLS-1$
		String meetingUrl = PreferencesUtil.getMeetingListUrl();
		meetingUrl = meetingUrl + "/" + UUID; //$NON-NLS-1$
		HttpMethod method = new DeleteMethod(meetingUrl);
		int rc = executeMethod(method, null);
		if (rc != HttpStatus.SC_OK) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "deleteMeetingOnServer failed rc=" + rc); //$NON-NLS-1$
		}
		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, LogMessages.Method_Exit + "deleteMeetingOnServer"); //$NON-NLS-1$
		return rc;
	}

	/*
	 * Called whenever a preference change event is triggered.
	 */
	protected void handlePreferenceChanged(String key, Object oldValue, Object newValue) {
		if (key.equals("meetings.serverName") || key.equals("meetings.serverPort")) {
			destroySession();
			createConnectionStack();
		}
	}

	/*
	 * Handle preference change events
	 */
	class PreferenceChangeHandler implements Preferences.IPropertyChangeListener {
		/**
		 * Passes the changed key and both values on to handlePreferenceChanged.
		 */
		public void propertyChange(Preferences.PropertyChangeEvent event) {
			handlePreferenceChanged(event.getProperty(), event.getOldValue(), event.getNewValue());
		}
	}

	/**
	 * Puts the room title into the first option value of the conferencing data.
	 * @param jsonCommonInfo the conferencing data as JSON
	 * @param roomTitle the room title
	 * @return the updated conferencing data, or null if it could not be parsed
	 */
	private static String updateVMRoomId(String jsonCommonInfo, String roomTitle){
		// Stays null when parsing fails or "optionValues" is not an array; either case is only
		// logged.
		String roomId = null;
		try{
			JSONObject jsonObj = JSONObject.parse(jsonCommonInfo);
			JSONArray optValues = (JSONArray) jsonObj.get("optionValues");
			// The title replaces index 0 only when the array has entries and the title is
			// non-empty; otherwise the data is serialized unchanged.
			if(optValues != null && !optValues.isEmpty() && (roomTitle != null) && !roomTitle.equals("")){
				optValues.set(0, roomTitle); //conferenceOption1
			}
			roomId = jsonObj.serialize();
		}catch(Exception e){
			logger.warning("Error in setting VMRoomId in conferenceOption1"+e);
		}
		return roomId;
	}
}
