/*
 * Holds the settings for one on-premise meeting server connection, read from a string property
 * map, and answers the login, URL, proxy and community-identity questions about it. The
 * constructor and editServerProperties both run parseConnectionConfigProperties, which fills the
 * fields, loads proxy settings and then builds the server URLs from the host name. When community
 * credentials are on, identity values are looked up lazily through getAssociatedCommunity and
 * cached in the community fields, so later getters return the cached values. Temporary credentials
 * set later take priority over community credentials for user name and password.
 */
package com.ibm.rtc.meetings.util;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rtc.meetings.util.strings.LogMessages;
import com.ibm.rtccore.connection.credentials.LoginModule;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Meeting server configuration for on-premise servers.
 */
public class OnPremiseMeetingServerConfig implements MeetingServerConfig {
	/**
	 * Default ports decide whether the port is written into the built URL: a port equal to the
	 * default for the chosen protocol is left out.
	 */
	private static final String DEFAULT_MEETING_SERVER_PORT = "80";
	private static final String DEFAULT_MEETING_SERVER_HTTPS_PORT = "443";
	private static final String PROTOCOL_HTTPS = "https://";
	private static final String PROTOCOL_HTTP = "http://";

	private final static Logger logger = Logger
			.getLogger(OnPremiseMeetingServerConfig.class.getName());

	/**
	 * Identifier of this connection; it is also the key under which the meeting, proxy and
	 * reverse-proxy passwords are stored and retrieved.
	 */
	private String serverId = null;
	/**
	 * Host name only, after parseServerName has removed any protocol prefix and port from the
	 * configured value.
	 */
	private String serverName = null;
	private String serverUrl = null;
	private String serverSecureUrl = null;
	private String serverPort = null;
	/**
	 * Read only when SSL login is on; otherwise it keeps its earlier value, null on first parse.
	 */
	private String SSLPort = null;

	/**
	 * Kept as the raw property string and parsed on each call, so a missing value reads as false.
	 */
	private String useCustomCredentials = null;
	private String customUserName = null;

	private String userDisplayName = null;

	//Connection Information
	private boolean useSSLForLogin = false;
	private boolean useHttpConnection = true;
	private boolean useHTTPProxy = false;
	private String httpProxyHost = null;
	private String httpProxyPort = null;
	private String httpProxyUserName = null;

	private String reverseProxyServerUrl = null;
	private String reverseProxyUserName = null;
	// 0 = direct connection, 1 = reverse proxy
	private int connectionType = 0;

	/**
	 * Raw string like useCustomCredentials; Boolean parsing treats null and anything other than
	 * "true", ignoring case, as false.
	 */
	private String useCommunityCredentials = null;
	private String communityServerHostName = null;
	private String communityServerId = null;
	/**
	 * The community fields from here to the email address act as a cache filled by
	 * loadCommunityInformation and cleared by resetCommunityInformation.
	 */
	private String communityServerSametimeContactId = null;
	private String communityServerUserName = null;
	private String communityServerUserEmailAddress = null;
	private boolean useDefaultCommunityCredentials = false;

	private Map<String, String> connectionProperties = null;
	/**
	 * The managed flag comes only from the constructor; editServerProperties never changes it.
	 */
	private boolean isManagedPref = false;
	private boolean canRemoveServer = true;
	private boolean useCommunityTokens = true;
	private String meetingServerUserId = null;
	private boolean isServerLocked = false;
	/**
	 * Set once by setTemporaryCredentials and never cleared here; while set, user name and
	 * password skip the community lookup.
	 */
	private boolean useTemporaryCredentials = false;

	private Properties serverVersionProperties = null;
	private boolean isSingleManagedPreferenceConfigured = false;

	public OnPremiseMeetingServerConfig(Map<String, String> connectionProperties, boolean isManagedPref) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(OnPremiseMeetingServerConfig.class.getName(), "MeetingServerConfig");
		this.connectionProperties = connectionProperties;
		this.isManagedPref = isManagedPref;
		// Parsing runs inside the constructor, so a map missing "serverConnectionType" makes
		// construction itself fail.
		parseConnectionConfigProperties(this.connectionProperties);
		if (logger.isLoggable(Level.FINER))
			logger.exiting(OnPremiseMeetingServerConfig.class.getName(), "MeetingServerConfig");
	}

	@Override
	public void editServerProperties(Map<String, String> connectionProperties) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(OnPremiseMeetingServerConfig.class.getName(), "editServerProperties");
		// Fields that are read only under a condition, such as the custom user name or proxy host,
		// keep their earlier values when the new map turns that condition off.
		this.connectionProperties = connectionProperties;
		parseConnectionConfigProperties(connectionProperties);
		if (logger.isLoggable(Level.FINER))
			logger.exiting(OnPremiseMeetingServerConfig.class.getName(), "editServerProperties");

	}

	private void parseConnectionConfigProperties(Map<String, String> props) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(OnPremiseMeetingServerConfig.class.getName(), "parseConnectionConfigProperties");

		//Dump all the properties to the log
		if (logger.isLoggable(Level.FINEST)) {
			for (String key : props.keySet()) {
				Object value = props.get(key);
				logger.finest("Key/Value: " + key + "=" + value);
			}
		}

		// server location
		serverName = props.get("meetings.serverName");
		serverId = props.get("meetings.serverId");

		serverPort = props.get("meetings.serverPort");
		// A missing or non-numeric "serverConnectionType" value makes Integer.parseInt throw
		// NumberFormatException, which stops the rest of the parse.
		connectionType = Integer.parseInt(props.get("serverConnectionType"));

		// The SSL flag must be parsed before parseServerName runs, since it chooses both the
		// default port and the URL protocol.
		useSSLForLogin = Boolean.parseBoolean(props.get("meetings.useSSLforLogin"));
		useHttpConnection = Boolean.parseBoolean(props.get("meetings.http"));

		useCommunityCredentials = props.get("useCommunityServer");
		communityServerHostName = props.get("communityServerName");

		useCustomCredentials = props.get("useCustomCredentials");

		// Only an explicit key changes the lock flag, so a map without it leaves the previous
		// value in place.
		if (props.containsKey("isServerLocked")) {
			isServerLocked = Boolean.parseBoolean(props.get("isServerLocked"));
		}

		// An empty host name is turned into null so the default-community path in
		// getAssociatedCommunity can fill it with the default community's host.
		if (communityServerHostName != null && communityServerHostName.equals(""))
			communityServerHostName = null;

		if (props.containsKey("useDefaultCommunityCredentials")) {
			useDefaultCommunityCredentials = Boolean.parseBoolean(props
					.get("useDefaultCommunityCredentials"));
			if (logger.isLoggable(Level.FINE))
				logger.fine("preference to use the default community server is available and set to: "
						+ useDefaultCommunityCredentials);
		}

		if (useSSLForLogin) {
			SSLPort = props.get("meetings.sslport");
		}

		final String can_remove_server_pref = props.get("canRemoveServer");
		// Missing or empty values keep the current setting, which starts as true.
		if (can_remove_server_pref != null && !can_remove_server_pref.equals("")) {
			this.canRemoveServer = Boolean.parseBoolean(can_remove_server_pref);
		}

		//If custom credentials on Meeting Server connection, load the user name
		if (Boolean.valueOf(Boolean.parseBoolean(useCustomCredentials))) {
			customUserName = props.get("meetings.username");
		}

		// Clears any cached community identity so it is looked up again against the possibly
		// changed community settings.
		if (Boolean.valueOf(this.useCommunityCredentials)) {
			resetCommunityInformation();
		}

		// Proxy loading depends on connectionType, which has already been parsed above.
		loadProxyInformation(props);

		// URLs are built only for a non-empty host name; otherwise serverUrl and serverSecureUrl
		// keep their previous values.
		if (serverName != null && !serverName.equals(""))
			parseServerName();

		if (logger.isLoggable(Level.FINER))
			logger.exiting(OnPremiseMeetingServerConfig.class.getName(), "parseConnectionConfigProperties");
	}

	/**
	 * The HTTP proxy and the reverse proxy are read independently: the first by its own flag, the
	 * second only when connectionType is 1.
	 */
	private void loadProxyInformation(Map<String, String> props) {
		useHTTPProxy = Boolean.parseBoolean(props.get("useHttpProxy"));
		if (useHTTPProxy) {
			httpProxyHost = props.get("proxyHost");

			httpProxyPort = props.get("proxyPort");

			httpProxyUserName = props.get("proxyUserName");
		}

		if (connectionType == 1) {
			reverseProxyServerUrl = props.get("reverseProxyBaseURL");

			reverseProxyUserName = props.get("reverseProxyUserName");
		}
	}

	private void parseServerName() {
		//Parse off the protocol from the address
		int beginPosition = PROTOCOL_HTTP.length();
		int httpIndex = serverName.indexOf(PROTOCOL_HTTP);

		if (httpIndex == -1) {
			beginPosition = PROTOCOL_HTTPS.length();
			httpIndex = serverName.indexOf(PROTOCOL_HTTPS);
		}

		if (httpIndex != -1) {
			serverName = serverName.substring(beginPosition, serverName.length());
		}

		//Parse off the port from the address

		final int portPos = serverName.indexOf(":");
		if (portPos != -1) {
			serverName = serverName.substring(0, portPos);
		}

		if (serverPort == null || serverPort.equals("")) {
			if (useSSLForLogin)
				serverPort = DEFAULT_MEETING_SERVER_HTTPS_PORT;
			else
				serverPort = DEFAULT_MEETING_SERVER_PORT;
		}

		if (useSSLForLogin) {
			if (serverPort.equals(DEFAULT_MEETING_SERVER_HTTPS_PORT)) {
				serverUrl = PROTOCOL_HTTPS + serverName;
			}
			else {
				serverUrl = PROTOCOL_HTTPS + serverName + ":" + serverPort;
			}
			if (serverUrl.endsWith("/")) {
				serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
			}
		}
		else {
			if (serverPort.equals(DEFAULT_MEETING_SERVER_PORT))
				serverUrl = PROTOCOL_HTTP + serverName;
			else
				serverUrl = PROTOCOL_HTTP + serverName + ":" + serverPort;

			if (serverUrl.endsWith("/")) {
				serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
			}

			// The secure URL is built only on the non-SSL path; with SSL on, serverSecureUrl is
			// not set here.
			serverSecureUrl = PROTOCOL_HTTPS + serverName + ":" + SSLPort;
		}

		if (logger.isLoggable(Level.FINE))
			logger.fine("ServerURL: " + serverUrl + ", ServerSecureURL: " + serverSecureUrl);
	}

	//Valid only when both the server ID and the host name are set
	@Override
	public boolean isValidConfiguration() {
		if (logger.isLoggable(Level.FINER))
			logger.entering(OnPremiseMeetingServerConfig.class.getName(), "isValidConfiguration");
		boolean result = true;

		// Both checks run even after the first fails, so each missing value is logged.
		if (this.serverId == null) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Meeting Server ID was null, invalid configuration");
			result = false;
		}

		// The host name depends on connectionType, so a connection type other than 0 or 1 also
		// makes the configuration invalid.
		if (getHostName() == null) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("getHostName() was null, invalid configuration");
			result = false;
		}

		if (logger.isLoggable(Level.FINER))
			logger.exiting(OnPremiseMeetingServerConfig.class.getName(), "isValidConfiguration", result);
		return result;
	}

	/**
	 * Returns the host name of this Meeting Server
	 * 
	 * @return String with server host name
	 */
	@Override
	public String getHostName() {
		String serverHostName = null;
		// Type 0 gives the bare host name parsed from the configuration; type 1 gives the
		// reverse-proxy base URL as configured; any other value gives null.
		if (this.connectionType == 0) {
			serverHostName = this.serverName;
		}
		else if (this.connectionType == 1) {
			serverHostName = this.reverseProxyServerUrl;
		}
		return serverHostName;
	}

	@Override
	public String getFullyQualifiedServerUrl() {
		String serverUrl = null;
		// Unlike getHostName, this returns the full URL built by parseServerName for a direct
		// connection.
		if (this.connectionType == 1) {
			serverUrl = this.reverseProxyServerUrl;
		}
		else if (this.connectionType == 0) {
			serverUrl = this.serverUrl;
		}
		return serverUrl;
	}

	@Override
	public String getFullSSLUrl() {
		// Only a direct connection has a secure URL; for a reverse proxy this is null.
		if (this.connectionType == 0) {
			return serverSecureUrl;
		}
		else {
			return null;
		}
	}

	@Override
	public String getCommunityServerId() {
		String customVal = null;
		// Uses the cached id when present; otherwise looking up the community also caches its id
		// through loadCommunityInformation.
		if (this.useCommunityCredentials()) {
			if (communityServerId != null) {
				customVal = communityServerId;
			}
			else {
				CommunityInternal assoCommunity = getAssociatedCommunity();
				if (assoCommunity != null) {
					customVal = assoCommunity.getId();
				}
			}
		}
		return customVal;
	}

	/**
	 * Finds the community whose credentials this connection borrows and caches its identity
	 * details. With the default-credentials flag it takes the default community and may adopt its
	 * host name; otherwise it looks up communities by the configured host and takes the first id
	 * returned. It returns null when community credentials are off or no community matches.
	 */
	private CommunityInternal getAssociatedCommunity() {
		if (logger.isLoggable(Level.FINER))
			logger.entering(OnPremiseMeetingServerConfig.class.getName(), "getAssociatedCommunity");
		CommunityInternal results = null;
		if (useCommunityCredentials()) {
			if (logger.isLoggable(Level.FINER))
				logger.finer("using Community Credentials");
			if (this.useDefaultCommunityCredentials) {
				if (logger.isLoggable(Level.FINER))
					logger.finer("Using Default Community Credentials, loading");
				results = CommunityUtil.getDefaultCommunity();

				//If the server name in the preference is not specified, use the default community's host name
				if (communityServerHostName == null) {
					if (logger.isLoggable(Level.FINER))
						logger.finer("Setting communityServerHostName to " + communityServerHostName);
					communityServerHostName = results.getHost();
				}

				loadCommunityInformation(results);
			}
			else {
				//use the community host name to get the correct community
				if (communityServerHostName != null) {
					String[] communityIds = CommunityUtil.getCommunityIdsByHost(communityServerHostName);
					if (communityIds != null && communityIds.length > 0) {
						results = CommunityUtil.getCommunity(communityIds[0]);
						loadCommunityInformation(results);
					}
				}
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			String result = null;
			if (results != null) {
				result = results.getHost();
			}
			logger.exiting(OnPremiseMeetingServerConfig.class.getName(), "getAssociatedCommunity", result);
		}
		return results;
	}

	@Override
	public void resetCommunityInformation() {
		// The display name is not cleared here, so it keeps its last loaded value until a later
		// lookup replaces it.
		communityServerId = null;
		communityServerSametimeContactId = null;
		communityServerUserEmailAddress = null;
		communityServerUserName = null;
	}

	/**
	 * Fills only fields that are still null, so values already cached or set earlier are never
	 * overwritten by a new lookup.
	 */
	private void loadCommunityInformation(CommunityInternal communityServer) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(OnPremiseMeetingServerConfig.class.getName(), "loadCommunityInformation",
					communityServer.getId());

		if (communityServerId == null) {
			communityServerId = communityServer.getId();
		}

		if (communityServerSametimeContactId == null) {
			// The display name, contact id and email are all loaded in this one step, so a cached
			// contact id also stops the email from being loaded here.
			Person communityUser = getCommunityUser(communityServer);
			if (communityUser != null) {
				userDisplayName = communityUser.getDisplayName();
				communityServerSametimeContactId = communityUser.getContactId();

				if (communityUser.getDirectoryInfo() != null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Directory Info wasn't null, getting e-mail address from Directory Info");
					}

					// The email comes from the "MailAddress" entry of the directory info and may
					// be null, which is only logged.
					communityServerUserEmailAddress = (String) communityUser.getDirectoryInfo().get("MailAddress");

					if (communityServerUserEmailAddress == null) {
						if (logger.isLoggable(Level.WARNING))
							logger.warning(LogMessages.warning_SERVER_CONFIG_EMAIL_NULL);
					}

				}
			}
		}

		if (communityServerUserName == null) {
			communityServerUserName = communityServer.getUsername();
		}

		if (logger.isLoggable(Level.FINER))
			logger.exiting(OnPremiseMeetingServerConfig.class.getName(), "loadCommunityInformation");
	}

	private Person getCommunityUser(CommunityInternal assoCommunity) {
		if (assoCommunity != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE,
						"Attempting to get user's name from the Community credentials in MeetingServerConfig.getUserName()-- "
								+ assoCommunity.getUserId());
			}
			// The live-name lookup uses the community's user id together with the community id.
			return (Person) PeopleUtil.getLiveName(assoCommunity.getUserId(), assoCommunity.getId());
		}
		return null;
	}

	@Override
	public String getSametimeContactID() {
		String sametimeId = null;
		if (useCommunityCredentials()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "User is using community credentials for server");
			}

			// Like loadCommunityInformation, a successful lookup here also updates the display
			// name and caches the contact id for later calls.
			if (communityServerSametimeContactId != null) {
				sametimeId = communityServerSametimeContactId;
			}
			else {
				CommunityInternal assoCommunity = getAssociatedCommunity();
				if (assoCommunity != null) {
					Person communityUser = getCommunityUser(assoCommunity);

					if (communityUser != null) {
						userDisplayName = communityUser.getDisplayName();
						communityServerSametimeContactId = communityUser.getContactId();
						sametimeId = communityUser.getContactId();
					}
				}
			}
		}

		return sametimeId;
	}

	@Override
	public boolean useCommunityCredentials() {
		boolean parsedResult = false;
		if (useCommunityCredentials != null) {
			parsedResult = Boolean.valueOf(Boolean.parseBoolean(useCommunityCredentials));
		}
		return parsedResult;
	}

	@Override
	public boolean useCustomCredentials() {
		boolean parsedResult = false;
		if (useCustomCredentials != null) {
			parsedResult = Boolean.valueOf(Boolean.parseBoolean(useCustomCredentials));
		}

		return parsedResult;
	}

	/**
	 * Gets User Name, used for login to the RTC server. The community user name takes precedence if selected.
	 */
	@Override
	public String getLoginUserName() {
		if (logger.isLoggable(Level.FINER))
			logger.entering(OnPremiseMeetingServerConfig.class.getName(), "getLoginUserName");
		String result = null;
		// Temporary credentials override community credentials, so after setTemporaryCredentials
		// the custom user name is returned even when community credentials are on.
		if (useCommunityCredentials() && !useTemporaryCredentials) {
			if (logger.isLoggable(Level.FINEST))
				logger.finest("Using community credentials && !temporary credentials");

			if (communityServerUserName != null)
				result = communityServerUserName;
			else {
				if (logger.isLoggable(Level.FINEST))
					logger.finest("communityServerUserName is null, looking it up from the community");
				CommunityInternal associatedComm = getAssociatedCommunity();
				if (associatedComm != null) {
					Person user = getCommunityUser(associatedComm);
					if (user != null) {
						// The result is the community's login user name, not the person's name;
						// the person lookup only confirms that the community user exists, and its
						// absence leaves the result null.
						result = associatedComm.getUsername();
					}
					else if (logger.isLoggable(Level.FINEST)) {
						logger.finest("Community was found, but there was no community user ID");
					}
				}
				else if (logger.isLoggable(Level.FINEST)) {
					logger.finest("communityServerUserName is null and there is no associated community");
				}
			}
		}
		else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("User is using custom credentials.");
			}
			result = customUserName;
		}

		if (logger.isLoggable(Level.FINER))
			logger.exiting(OnPremiseMeetingServerConfig.class.getName(), "getLoginUserName", result);
		return result;
	}

	/**
	 * Gets the User ID which uniquely identifies the user on the Meeting Server. This could either be a custom ID or an
	 * E-Mail UserID.
	 */
	@Override
	public String getMeetingServerUserId() {
		if (logger.isLoggable(Level.FINER))
			logger.entering(OnPremiseMeetingServerConfig.class.getName(), "getMeetingServerUserId");
		String result = null;
		// Order of precedence: an id set through setMeetingServerUserId, then the community email
		// when community credentials are on and not temporary, then the login user name.
		if (meetingServerUserId != null) {
			if (logger.isLoggable(Level.FINER))
				logger.finer("Using the Meeting Server User ID, set by loginContext");
			result = meetingServerUserId;
		}
		else if (useCommunityCredentials() && !useTemporaryCredentials) {
			result = getCommunityUserEmailAddress();
			if (result != null) {
				if (logger.isLoggable(Level.FINER))
					logger.finer("Using the Community User E-Mail Address");
			}
		}

		// The login user name is used whenever no earlier step gave a value, including when no
		// community email was found.
		if (result == null) {
			result = getLoginUserName();
			if (logger.isLoggable(Level.FINER))
				logger.finer("Forced to use the Login User Name as a last resort");
		}

		if (logger.isLoggable(Level.FINER))
			logger.exiting(OnPremiseMeetingServerConfig.class.getName(), "getMeetingServerUserId", result);
		return result;
	}

	@Override
	public String getCommunityUserEmailAddress() {
		String results = null;
		// The cached email is returned even when community credentials are off; a new lookup
		// returns null then, since getAssociatedCommunity finds nothing.
		if (communityServerUserEmailAddress != null)
			results = communityServerUserEmailAddress;
		else {
			CommunityInternal assoCommunity = getAssociatedCommunity();
			if (assoCommunity != null) {
				Person communityUser = getCommunityUser(assoCommunity);
				if (communityUser != null && communityUser.getDirectoryInfo() != null) {
					results = (String) communityUser.getDirectoryInfo().get("MailAddress");
					communityServerUserEmailAddress = results;
				}
			}
		}
		return results;
	}

	/**
	 * Returns the user's password for this Meeting Server configuration, taken from the community when community
	 * credentials are used, otherwise from the stored password.
	 */
	@Override
	public String getPassword() {
		String pw = null;
		// With temporary credentials the community is skipped, so pw stays null and the stored
		// password, which setTemporaryCredentials may have just saved, is read below.
		if (useCommunityCredentials() && !useTemporaryCredentials) {
			CommunityInternal assoCommunity = getAssociatedCommunity();
			if (assoCommunity != null) {
				pw = assoCommunity.getPassword();
			}
		}

		// If we couldn't get a password from the Community or community credentials aren't used,
		// retrieve the stored password
		if (pw == null || !useCommunityCredentials()) {
			pw = PreferencesUtil.retrievePassword(this.serverId, "meetings.password");
		}

		// Callers never receive null; an absent password is returned as an empty string.
		if (pw == null)
			pw = "";
		return pw;
	}

	@Override
	public void setCustomUserName(String customUserName) {
		this.customUserName = customUserName;
	}

	/**
	 * Sets a temporary user name and password.
	 * 
	 * @param temporaryUserName
	 * @param temporaryPassword
	 */
	@Override
	public void setTemporaryCredentials(String temporaryUserName, String temporaryPassword) {
		// The temporary user name replaces the custom user name for good, and an empty or null
		// password leaves the stored password as it was.
		this.customUserName = temporaryUserName;
		if (temporaryPassword != null && !temporaryPassword.equals("")) {
			PreferencesUtil.storePassword(this.serverId, "meetings.password", temporaryPassword);
		}
		this.useTemporaryCredentials = true;
	}

	@Override
	public boolean isManagedServer() {
		return this.isManagedPref;
	}

	@Override
	public boolean canRemoveServer() {
		return this.canRemoveServer;
	}

	/**
	 * Whether the Tokens provided from the Community Server should be used.
	 */
	@Override
	public boolean shouldUseCommunityTokens() {
		return useCommunityTokens;
	}

	/**
	 * This function sets whether or not to use the tokens provided from the community server.
	 */
	@Override
	public void setShouldUseCommunityTokens(boolean useTokens) {
		useCommunityTokens = useTokens;
	}

	/**
	 * Gets the Meeting Server Id, the identifier of the Meeting Server connection stored in the preferences.
	 * 
	 * @return the Meeting Server ID
	 */
	@Override
	public String getMeetingServerId() {
		return this.serverId;
	}

	@Override
	public String getCommunityServerHostName() {
		String customVal = null;
		// getAssociatedCommunity is called only for its side effect of filling
		// communityServerHostName. It does nothing unless community credentials are on, so with
		// only the default flag set the result can stay null.
		if (this.useDefaultCommunityCredentials || this.useCommunityCredentials()) {
			if (communityServerHostName == null) {
				getAssociatedCommunity();
			}
			customVal = this.communityServerHostName;
		}
		return customVal;
	}

	@Override
	public String getUserDisplayName() {
		return this.userDisplayName;
	}

	@Override
	public String getMeetingServerPort() {
		return this.serverPort;
	}

	@Override
	public String getMeetingSslPort() {
		return this.SSLPort;
	}

	@Override
	public boolean isUsingHTTP() {
		return this.useHttpConnection;
	}

	@Override
	public boolean isUsingSSL() {
		return this.useSSLForLogin;
	}

	@Override
	public boolean isUsingHTTPProxy() {
		return useHTTPProxy;
	}

	@Override
	public String getProxyServerName() {
		return this.httpProxyHost;
	}

	@Override
	public String getProxyServerPort() {
		return this.httpProxyPort;
	}

	@Override
	public String getProxyServerUserName() {
		return this.httpProxyUserName;
	}

	@Override
	public String getProxyServerPassword() {
		// Proxy and reverse-proxy passwords are not held in fields; each call reads them from
		// storage under this connection's server id.
		return PreferencesUtil.retrievePassword(this.serverId, "broadcastToolsPasswordProxy");
	}

	@Override
	public int getConnectionType() {
		return this.connectionType;
	}

	@Override
	public String getReverseProxyBaseUrl() {
		return this.reverseProxyServerUrl;
	}

	@Override
	public String getReverseProxyUserName() {
		return this.reverseProxyUserName;
	}

	@Override
	public String getReverseProxyPassword() {
		return PreferencesUtil.retrievePassword(this.serverId, "broadcastToolsPasswordReverse");
	}

	@Override
	public void setMeetingServerUserId(String id) {
		this.meetingServerUserId = id;
	}

	@Override
	public boolean isServerLocked() {
		return this.isServerLocked;
	}

	@Override
	public Properties getServerVersionProperties() {
		return this.serverVersionProperties;
	}

	@Override
	public void setServerVersionProperties(Properties props) {
		this.serverVersionProperties = props;

	}

	@Override
	public void setIsSingleManagedPreferenceConfigured(boolean val) {
		this.isSingleManagedPreferenceConfigured = val;
	}

	@Override
	public boolean getIsSingleManagedPreferenceConfigured() {
		return this.isSingleManagedPreferenceConfigured;
	}

	/**
	 * Two configurations are equal when their parsed host names match, ignoring case, with null
	 * treated as empty; ports, protocol and credentials do not count.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof OnPremiseMeetingServerConfig) {
			OnPremiseMeetingServerConfig test = (OnPremiseMeetingServerConfig) obj;
			if (compareStrings(serverName, test.serverName)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		if (serverName != null) {
			for (int i = 0; i < serverName.length(); i++) {
				// Each character is folded to one case before hashing, so names that
				// equalsIgnoreCase treats as equal get the same hash, as equals requires. A null
				// name hashes to 0, the same as an empty one.
				hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(serverName.charAt(i)));
			}
		}
		return hash;
	}

	/**
	 * On-premise servers supply no login module, and shouldUseLoginModule says so with false.
	 */
	@Override
	public LoginModule generateLoginModule() {
		return null;
	}

	@Override
	public boolean shouldUseLoginModule() {
		return false;
	}

	/**
	 * Nulls become empty strings before the case-insensitive comparison, so null and "" count as
	 * equal.
	 */
	private boolean compareStrings(String one, String two) {
		boolean result = false;
		String s1 = one;
		String s2 = two;
		if (s1 == null) {
			s1 = "";
		}
		if (s2 == null) {
			s2 = "";
		}
		if (s1.equalsIgnoreCase(s2)) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean isSmartcloudMeetingServer() {
		return false;
	}

}
