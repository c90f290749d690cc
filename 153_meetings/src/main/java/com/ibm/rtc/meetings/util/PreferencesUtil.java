/*
 * Holds process-wide meeting settings in static state. This covers the map of server configs keyed
 * by server id, the current and last-active server, and values loaded by setPreferences from a
 * preference store. The static initializer creates the map, chooses the meetings home directory
 * and obtains the password helper, which setPasswordUtil can replace. Proxy getters ask PAC
 * support first and fall back to the stored config. getLastActiveServerConfig relies on
 * setPreferences having loaded the last-active id and the id list.
 */
package com.ibm.rtc.meetings.util;

import com.ibm.collaboration.realtime.util.EnvVariableResolver;
import com.ibm.collaboration.realtime.util.PACHelper;
import com.ibm.collaboration.realtime.util.PACParseException;
import com.ibm.rtccore.util.IPasswordUtils;
import com.ibm.rtccore.util.PasswordUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Holds the Meeting server config details and the meeting preferences.
 *
 */
public class PreferencesUtil {

	protected static final String DEFAULT_MEETING_SERVER_PORT = "80";

	private static boolean showMeetingAlert = true;
	private static int showMeetingAlertMins;
	private static int recentRoomCount;

	public static final String RESTAPI_MEETINGS_URL = "/stmeetings/restapi";

	/**
	 * Global value read from "serverConnectionType"; getConnectionType2 gives the per-config value
	 * instead.
	 */
	protected static int connectionType = 0;

	private static File meetingsHomeDir = null;
	private static final String MEETINGS_HOME_DIR_PATH = "/SametimeRooms/";


	/**
	 * A LinkedHashMap keeps insertion order, so the "first" config used as a fallback in
	 * getLastActiveServerConfig is the earliest one added.
	 */
	protected static Map<String,MeetingServerConfig> serverCommunitiesById = null;
	protected static String currentServer = null;
	protected static String lastActiveServer = null;
	protected static MeetingServerConfig lastActiveServerConfig = null;
	/**
	 * Semicolon-separated server ids from the store; only the first entry is used, as a fallback
	 * in getLastActiveServerConfig.
	 */
	protected static String meetingServerIds = null;
	protected static MeetingServerConfig currentCommunity = null;

	private static Logger logger = Logger.getLogger(PreferencesUtil.class.getName());
	private static String currentConnectIPAddress = null;

	/**
	 * Every password operation delegates here, so it must be set before any of them runs.
	 */
	private static IPasswordUtils passwordUtil = null;
	static {
		serverCommunitiesById = new LinkedHashMap<String, MeetingServerConfig>(10);
		initializeHomeDir();
		passwordUtil = PasswordUtils.getInstance();
	}

	public static void setPasswordUtil(IPasswordUtils util) {
		passwordUtil = util;
	}

	/**
	 * put replaces any config already stored under serverId, and a null config is accepted.
	 * setCurrentServer then re-reads currentCommunity from the map by the same key, which after
	 * the put is this config.
	 */
	public static void addMeetingServerConfig(String serverId, MeetingServerConfig communityConfig) {

		if(logger.isLoggable(Level.FINER)){
			logger.entering(PreferencesUtil.class.getName(), "addMeetingServerCommunity", serverId);
			if (communityConfig != null) {
				logger.finer(new StringBuilder("CONFIG ID: ").append(communityConfig.getCommunityServerId())
						.append(", Community Server Name:").append(communityConfig.getCommunityServerHostName()).toString());
			} else {
				logger.finer("CONFIG IS NULL");
			}
		}
		serverCommunitiesById.put(serverId, communityConfig);
		setCurrentConfig(communityConfig);
		setCurrentServer(serverId);
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(PreferencesUtil.class.getName(), "addMeetingServerCommunity");
		}
	}

	/**
	 * Each stored config is reset in place; every value in the map must be non-null here, or the
	 * call fails on it.
	 */
	public static void communityUserReset(){
		Set<String> configKeySet= serverCommunitiesById.keySet();
		for (String serverId : configKeySet) {
			MeetingServerConfig config = serverCommunitiesById.get(serverId);
			config.resetCommunityInformation();
		}
	}

	/**
	 * Puts community under newName, replacing any config already stored under that key.
	 */
	public static void editMeetingServerCommunity(String nodeLocation, String newName, MeetingServerConfig community) {
		String newKey = newName;
		serverCommunitiesById.put(newKey, community);
	}

	public static void setCurrentConfig(MeetingServerConfig community) {
		currentCommunity = community;
	}

	public static MeetingServerConfig getCurrentConfig() {
		return currentCommunity;
	}

	/**
	 * Also refreshes currentCommunity from the map, leaving it null when the id is unknown.
	 */
	public static void setCurrentServer(String currentServer) {
		PreferencesUtil.currentServer = currentServer;
		currentCommunity = getServerById(PreferencesUtil.currentServer);
	}

	/**
	 * Order of choice: the config stored under lastActiveServer. If that is missing and no id list
	 * was loaded, the first config in insertion order is used and lastActiveServer becomes its
	 * meeting server id. Otherwise the first id in the list is used. Example: list "a;b" with
	 * lastActiveServer "x" not in the map gives the config for "a" and sets lastActiveServer to
	 * "a", which may still be null if "a" is not stored.
	 */
	public static MeetingServerConfig getLastActiveServerConfig() {
		if(logger.isLoggable(Level.FINER)){
			logger.entering(PreferencesUtil.class.getName(), "getLastActiveServerConfig");
		}
		lastActiveServerConfig = serverCommunitiesById.get(lastActiveServer);
		if (lastActiveServerConfig == null) {
			if (meetingServerIds == null || meetingServerIds.equals("")) {
				if (getServerCommunities().size() >= 1) {
					Iterator itConfigs = getServerCommunities().values().iterator();
					lastActiveServerConfig = (MeetingServerConfig)itConfigs.next();
					lastActiveServer = lastActiveServerConfig.getMeetingServerId();
				}
			} else {
				String[] ids = meetingServerIds.split(";");
				if (ids != null && ids.length > 0) {
					Object id = ids[0];
					lastActiveServerConfig = serverCommunitiesById.get(id);
					lastActiveServer = ids[0];
				}
			}
		}
		if(logger.isLoggable(Level.FINER)){
			String hostName = "";
			if (lastActiveServerConfig != null) {
				hostName = lastActiveServerConfig.getHostName();
			}
			logger.exiting(PreferencesUtil.class.getName(), "getLastActiveServerConfig", hostName);
		}
		return lastActiveServerConfig;
	}

	/**
	 * Once set, this value is returned instead of looking up the local host.
	 */
	public static void setCurrentConnectIPAddress(String currentConnectIPAddress) {
		PreferencesUtil.currentConnectIPAddress = currentConnectIPAddress;
	}

	/**
	 * When no address was set, the local host address is looked up on each call and not stored; an
	 * UnknownHostException is swallowed and null is returned.
	 */
	public static String getCurrentConnectIPAddress() {
		if(logger.isLoggable(Level.FINER)){
			logger.entering(PreferencesUtil.class.getName(), "getCurrentConnectIPAddress");
		}
		String ipAddress = null;
		if (PreferencesUtil.currentConnectIPAddress != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(new StringBuilder("Current Connect IP Address has been set, reusing that value: ").append(PreferencesUtil.currentConnectIPAddress).toString());
			}
			ipAddress = PreferencesUtil.currentConnectIPAddress;
		} else {			
			InetAddress inetAddress;
			try {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Connect IP Address is not available, using default IP Address");
				}
				inetAddress = InetAddress.getLocalHost();
				ipAddress = inetAddress.getHostAddress();
			} catch (UnknownHostException e) {				
			}
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(PreferencesUtil.class.getName(), "getCurrentConnectIPAddress", ipAddress);
		}
		return ipAddress;
	}


	/**
	 * Keeps the cached config in step with the id; it becomes null when the id is not in the map.
	 */
	public static void setLastActiveServer(String lastActiveServer) {
		PreferencesUtil.lastActiveServer = lastActiveServer;
		lastActiveServerConfig = serverCommunitiesById.get(lastActiveServer);
	}

	/**
	 * Returns the shared map itself, so changes made through it change this class's state.
	 */
	public static Map<String, MeetingServerConfig> getServerCommunities() {
		return serverCommunitiesById;
	}

	/**
	 * A config matches if its host name equals url exactly, or if both names resolve to equal
	 * addresses; a null host name is compared as "". If url does not resolve, inetAddress stays
	 * null and only exact text matches can succeed. Each config costs a name lookup.
	 */
	public static boolean isMeetingServerDefinedByURL(String url) {

		boolean hasBeenDefined = false;

		if (serverCommunitiesById != null) {

			InetAddress inetAddress = null;
			try {
				inetAddress = InetAddress.getByName(url);
			} catch (UnknownHostException unknownHost) {
				// do nothing
			}

			Set<String> keySet = serverCommunitiesById.keySet();
			Iterator<String> configListItr = keySet.iterator();
			while (configListItr.hasNext()) {
				String configId = configListItr.next();
				MeetingServerConfig definedConfig = serverCommunitiesById.get(configId);
				String definedURL = definedConfig.getHostName();
				definedURL = definedURL == null ? "" : definedURL;
				if (definedURL.equals(url)) {
					hasBeenDefined = true;
					break;
				}
				try {
					InetAddress definedInetAddress = InetAddress.getByName(definedURL);
					if (definedInetAddress.equals(inetAddress)) {
						hasBeenDefined = true;
						break;
					}
				} catch (UnknownHostException unknownHost) {

				}
			}
		}

		return hasBeenDefined;
	}

	/**
	 * Checks by map key, that is, by server id.
	 */
	public static boolean isMeetingServerConfigDefined(String id) {

		boolean hasBeenDefined = false;

		if (serverCommunitiesById != null) {

			hasBeenDefined = serverCommunitiesById.containsKey(id);
		}

		return hasBeenDefined;
	}

	public static  int getMeetingServerConfigCount() {
		int size = 0;
		if (serverCommunitiesById != null) {
			size = serverCommunitiesById.keySet().size();
		}
		return size;
	}

	/**
	 * Tries the last-active config first, which may also update lastActiveServer as a side effect.
	 * It then scans all configs in insertion order, comparing community server host names ignoring
	 * case. Configs with a null host name are skipped and logged at FINE, and null is returned
	 * when none match.
	 */
	public static MeetingServerConfig getMeetingServerConfigByCommunityName(String communityServerName) {
		if(logger.isLoggable(Level.FINER)){
			logger.entering(PreferencesUtil.class.getName(), "getCommunityByCommunityName", communityServerName);
		}
		MeetingServerConfig currentCommunityConfig = null;
		if (serverCommunitiesById == null){
			if(logger.isLoggable(Level.FINE)){
				logger.fine("ServerCommunitiesById was null, returning null");
			}
			if(logger.isLoggable(Level.FINER)){
				logger.exiting(PreferencesUtil.class.getName(), "getCommunityByCommunityName");
			}
			return currentCommunityConfig;
		}
		currentCommunityConfig = getLastActiveServerConfig();

		if(currentCommunityConfig != null && currentCommunityConfig.getCommunityServerHostName() != null && currentCommunityConfig.getCommunityServerHostName().equalsIgnoreCase(communityServerName)){
			return currentCommunityConfig;
		}

		currentCommunityConfig = null;
		Set<String> key = serverCommunitiesById.keySet();
		for (Iterator iterator = key.iterator(); iterator.hasNext();) {
			String serverId = (String) iterator.next();
			MeetingServerConfig config = getServerById(serverId);
			if(config.getCommunityServerHostName() != null){
				if(config.getCommunityServerHostName().equalsIgnoreCase(communityServerName)){
					currentCommunityConfig = config;
					if(logger.isLoggable(Level.FINER)){
						logger.exiting(PreferencesUtil.class.getName(), "getCommunityByCommunityName", currentCommunityConfig);
					}
					return currentCommunityConfig;
				}
			}else{
				if(logger.isLoggable(Level.FINE)){
					logger.fine(new StringBuilder("Community Server Name for Community ")
					.append(config.getCommunityServerId()).append(",").append(serverId).append(" was null").toString());
				}
			}
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(PreferencesUtil.class.getName(), "getCommunityByCommunityName");
		}
		return currentCommunityConfig;
	}

	/**
	 * Exact key lookup; null when the id is not stored.
	 */
	public static MeetingServerConfig getServerById(String serverId) {
		return serverCommunitiesById.get(serverId);
	}

	/**
	 * Returns the first config, in insertion order, whose host name equals name ignoring case; a
	 * null name returns null without scanning.
	 */
	public static MeetingServerConfig getServerConfigByServerName(String name) {

		MeetingServerConfig serverConfig = null;

		if (name != null) {

			Set<String> keySet = serverCommunitiesById.keySet();
			Iterator<String> configListItr = keySet.iterator();
			while (configListItr.hasNext()) {
				String serverId = configListItr.next();
				MeetingServerConfig nextServerConfig = serverCommunitiesById.get(serverId);
				if (name.equalsIgnoreCase(nextServerConfig.getHostName())) {
					serverConfig = nextServerConfig;
					break;
				}
			}
		}
		return serverConfig;
	}

	/**
	 * Removes by map key and returns the removed config, or null if the key was absent.
	 */
	public static  MeetingServerConfig removeCommunityByName(String communityName) {
		return serverCommunitiesById.remove(communityName);
	}

	public static void deleteAccount(String account) {
		passwordUtil.removeAccount(account);
	}

	/**
	 * setLastActiveServer reads the map, so configs added before this call decide
	 * lastActiveServerConfig. Keys absent from the store yield the store's defaults.
	 */
	public static void setPreferences(IPreferenceStore store) {

		lastActiveServer = store.getString("LastActiveServer");
		setLastActiveServer(lastActiveServer);
		meetingServerIds = store.getString("MeetingServerIds");

		connectionType = store.getInt("serverConnectionType");	

		showMeetingAlert = store.getBoolean("meetings.showMeetingAlert"); 
		showMeetingAlertMins = store.getInt("meetings.showMeetingAlertMins");
		recentRoomCount =  store.getInt("meetings.recentRoomCount");
	}

	/**
	 * A PAC proxy for the config's host overrides the config's own flag. An unknown configId is
	 * itself passed to the PAC lookup as a host name, so it can still return true. Example:
	 * unknown id with PAC disabled gives false.
	 */
	public static boolean getUseHttpProxyForServer(String configId) {
		if(logger.isLoggable(Level.FINER)){
			logger.entering(PreferencesUtil.class.getName(), "getUseHttpProxy2", configId);
		}
		boolean useHTTPProxy = false;
		Proxy proxy = null;
		MeetingServerConfig config = getServerById(configId);
		if (config != null) {
			proxy = checkForPACSupport(config.getHostName());
			if (proxy != null) {
				useHTTPProxy = true;
			} else {
				useHTTPProxy = config.isUsingHTTPProxy();
			}
		} else {
			proxy = checkForPACSupport(configId);
			if (proxy != null) {
				useHTTPProxy = true;
			}
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(PreferencesUtil.class.getName(), "getUseHttpProxy2", useHTTPProxy);
		}
		return useHTTPProxy;
	}

	/**
	 * Same choice as getUseHttpProxyForServer: the host from a PAC proxy, or else the config's own
	 * proxy server name; null when neither applies.
	 */
	public static String getHttpProxyHost2(String configId) {
		if(logger.isLoggable(Level.FINER)){
			logger.entering(PreferencesUtil.class.getName(), "getHttpProxyHost2", configId);
		}
		Proxy proxy = null;
		String proxyHost = null;
		MeetingServerConfig config = getServerById(configId);
		if (config != null) {
			proxy = checkForPACSupport(config.getHostName());
			if (proxy != null) {
				proxyHost = getHostFromProxy(proxy);
			} else {
				proxyHost = config.getProxyServerName();
			}
		} else {
			proxy = checkForPACSupport(configId);
			if (proxy != null) {
				proxyHost = getHostFromProxy(proxy);
			}
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(PreferencesUtil.class.getName(), "getHttpProxyHost2", proxyHost);
		}
		return proxyHost;
	}

	/**
	 * Same choice as for the host; a PAC proxy's port is turned into a string, otherwise the
	 * config's own proxy port is used.
	 */
	public static String getHttpProxyPort2(String configId) {
		if(logger.isLoggable(Level.FINER)){
			logger.entering(PreferencesUtil.class.getName(), "getHttpProxyPort2", configId);
		}
		Proxy proxy = null;
		String proxyPort = null;
		MeetingServerConfig config = getServerById(configId);
		if (config != null) {
			proxy = checkForPACSupport(config.getHostName());
			if (proxy != null) {
				proxyPort = getPortFromProxy(proxy);
			} else {
				proxyPort = config.getProxyServerPort();
			}
		} else {
			proxy = checkForPACSupport(configId);
			if (proxy != null) {
				proxyPort = getPortFromProxy(proxy);
			}
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(PreferencesUtil.class.getName(), "getHttpProxyPort2", proxyPort);
		}
		return proxyPort;
	}

	/**
	 * Returns the first proxy the PAC lookup yields, but only if it is not DIRECT and has an
	 * address. The result is null when PAC is disabled, the PAC file fails to parse (logged at
	 * FINE), or no usable proxy is found.
	 */
	private static Proxy checkForPACSupport(String hostName) {
		if(logger.isLoggable(Level.FINER)){
			logger.entering(PreferencesUtil.class.getName(), "checkForPACSupport", hostName);
		}
		Proxy proxy = null;
		if (PACHelper.isPACEnabled()) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("PAC Helper Enabled");
			}
			Proxy[] proxies = null;
			try {
				proxies = PACHelper.findProxyForURL(hostName);
				if (proxies != null) {
					proxy = proxies[0];
					if (proxy.type() == Proxy.Type.DIRECT || proxy.address() == null) {
						if (logger.isLoggable(Level.FINER)) {
							logger.finer("Proxy Found but no SocketAddress");
						}
						proxy = null;
					}
				}
			} catch (PACParseException e) {
				if(logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, "Exception attempting to read PAC File", e);
				}
			}
		}
		if (logger.isLoggable(Level.FINER)){
			logger.exiting(PreferencesUtil.class.getName(), "checkForPACSupport", proxy);
		}
		return proxy;
	}


	/**
	 * Null when the proxy address is not an InetSocketAddress.
	 */
	private static String getHostFromProxy(Proxy proxy) {
		String proxyHost = null;
		if (proxy.address() instanceof InetSocketAddress) {
			InetSocketAddress inetSocketAddress = (InetSocketAddress)proxy.address();
			proxyHost = inetSocketAddress.getHostName();
		}
		return proxyHost;
	}

	/**
	 * Example: a proxy at port 8080 gives "8080"; null when the address is not an
	 * InetSocketAddress.
	 */
	private static String getPortFromProxy(Proxy proxy) {
		String proxyPort = null;
		if (proxy.address() instanceof InetSocketAddress) {
			InetSocketAddress inetSocketAddress = (InetSocketAddress)proxy.address();
			proxyPort = String.valueOf(inetSocketAddress.getPort());
		}
		return proxyPort;
	}

	public static String getHttpProxyUserName2(String configId) {
		MeetingServerConfig config = getServerById(configId);
		String proxyUserName = null;
		if (config != null) {
			proxyUserName = config.getProxyServerUserName();
		}
		return proxyUserName;
	}

	/**
	 * The config id is passed as the service and the fixed string as the account.
	 */
	public static String getHttpProxyPassword2(String configId) {
		return retrievePassword(configId, "broadcastToolsPasswordProxy");
	}

	public static int getConnectionType() {
		return connectionType;
	}

	/**
	 * -1 marks an unknown config id.
	 */
	public static int getConnectionType2(String configId) {
		MeetingServerConfig config = getServerById(configId);
		int conType = -1;
		if (config != null) {
			conType = config.getConnectionType();
		}
		return conType;
	}

	public static String getReverseProxyBaseUrl2(String configId) {
		MeetingServerConfig config = getServerById(configId);
		String baseUrl = null;
		if (config != null) {
			baseUrl = config.getReverseProxyBaseUrl();
		}
		return baseUrl;
	}

	public static String getReverseProxyUserName2(String configId) {
		MeetingServerConfig config = getServerById(configId);
		String userName = null;
		if (config != null) {
			userName = config.getReverseProxyUserName();
		}
		return userName;
	}

	public static String getReverseProxyPassword2(String configId) {
		MeetingServerConfig config = getServerById(configId);
		String password = null;
		if (config != null) {
			password = config.getReverseProxyPassword();
		}
		return password;
	}

	public static boolean getShowMeetingAlert() {
		return showMeetingAlert;
	}

	public static int getShowMeetingAlertMins() {
		return showMeetingAlertMins;
	}

	public static int getRecentRoomCount() {
		return recentRoomCount;
	}

	/**
	 * Only a customHomeDirectory value that begins with "${" and contains a separator is used. The
	 * text before the first separator, such as ${X} in ${X}/rooms, goes to the resolver. If it
	 * returns /u the path becomes /u/rooms; if it returns null the prefix is dropped, giving
	 * /rooms. A missing directory is created, and the path is kept only if creation succeeds or it
	 * already exists as a directory.
	 */
	private static void initializeHomeDir() {
		String customHomeDir = null;
		if (UtilsActivator.getDefault() != null) {
			customHomeDir = UtilsActivator.getDefault().getPref("customHomeDirectory");
		}

		if (customHomeDir != null && customHomeDir != "") {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(new StringBuilder("initialPath: ").append(customHomeDir).toString());
			}
			// a leading ${VARIABLE} is replaced by the value of that environment variable
			if (customHomeDir.trim().startsWith("${")
					&& customHomeDir.indexOf(File.separator) >= 0) {	
				File homeDir = null;
				String homeDirName = customHomeDir.trim().substring(0, customHomeDir.trim().indexOf(File.separator));
				String homeDirPath = EnvVariableResolver.getSystemEnvVariable(homeDirName);
				homeDirPath = (homeDirPath != null) ? homeDirPath + customHomeDir.trim().substring(homeDirName.length()) 
						: customHomeDir.trim().substring(homeDirName.length());
				homeDir = new File(homeDirPath);
				if (!homeDir.exists()) {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer(new StringBuilder("Creating directory: ").append(homeDir.getAbsolutePath()).toString());
					}
					boolean dirCreated = homeDir.mkdirs();
					if (dirCreated) {
						meetingsHomeDir = homeDir;
					}
				} else if (homeDir.isDirectory()) {
					meetingsHomeDir = homeDir;
				}
			}
		} 
		// Fallback under user.home; this path is not created here.
		if (meetingsHomeDir == null) {
			meetingsHomeDir = new File(System.getProperty("user.home") + MEETINGS_HOME_DIR_PATH);
		}
	}

	public static File getMeetingsHomeDirectory() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest(new StringBuilder("getMeetingsHomeDirectory: ").append(meetingsHomeDir).toString());
		}
		return meetingsHomeDir;
	}

	public static String getServerUrl2(String serverConfigId) {
		String serverUrl = null;
		MeetingServerConfig config = getServerById(serverConfigId);
		if (config != null) {
			serverUrl = config.getFullyQualifiedServerUrl();
		}
		if (serverUrl != null && serverUrl.endsWith("/")) {
			serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
		}
		return serverUrl;
	}

	public static String getMeetingListUrl() {
		return RESTAPI_MEETINGS_URL;
	}	

	public static void storePassword(String service, String account, String password) {
		passwordUtil.storePassword(service, account, password);
	}

	public static void removePassword(String service, String account) {
		passwordUtil.removePassword(service, account);
	}

	/**
	 * Arguments are passed through in service, account order.
	 */
	public static String retrievePassword(String service, String account)  {
		return passwordUtil.retrievePassword(service,account);
	}
}
