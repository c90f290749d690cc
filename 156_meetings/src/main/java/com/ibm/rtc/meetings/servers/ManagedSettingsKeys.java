/*
 * Defines the string keys that name a meeting server's managed settings: identity and port,
 * connection type, credentials, HTTP or HTTPS use, forward and reverse proxies, and a SmartCloud
 * flag.
 */
package com.ibm.rtc.meetings.servers;

public class ManagedSettingsKeys {
	/** Managed can add other servers key */
	public static final String MANAGED_CAN_ADD_SERVERS = "canAddOtherServers";
	public static final String MANAGED_CAN_REMOVE_SERVER = "canRemoveServer";
	public static final String MANAGED_CONNECTION_TYPE = "connectionType";
	public static final String MANAGED_SERVER_ID = "serverId";
	public static final String MANAGED_SERVER_NAME = "serverName";
	public static final String MANAGED_SERVER_PORT = "serverPort";
	/**
	 * Community and custom credentials have separate keys, each looked up on its own.
	 */
	public static final String MANAGED_USE_COMMUNITY_CRED = "useCommunityCredentials";
	public static final String MANAGED_USE_CUSTOM_CRED = "useCustomCredentials";
	public static final String MANAGED_USER_NAME = "userName";
	/**
	 * The constant's name says PWD, but the stored key text is the full word "password".
	 */
	public static final String MANAGED_USER_PWD = "password";
	public static final String MANAGED_COMMUNITY_SVR_NAME = "communityServerName";
	public static final String MANAGED_USE_HTTP = "useHTTP"; 
	public static final String MANAGED_USE_HTTPS = "useHTTPS"; 
	public static final String MANAGED_USE_HTTP_PROXY = "useHTTPProxy"; 
	public static final String MANAGED_PROXY_SVR_NAME = "proxyServerName"; 
	public static final String MANAGED_PROXY_SVR_PORT = "proxyServerPort"; 
	public static final String MANAGED_PROXY_USER_NAME = "proxyUserName";
	public static final String MANAGED_PROXY_PASSWORD = "proxyPassword";
	public static final String MANAGED_REVERSE_PROXY_URL = "reverseProxyUrl";
	public static final String MANAGED_REV_PROXY_USERNAME = "reverseProxyUserName";
	/**
	 * The key text starts with "revProxy", not the "reverseProxy" prefix of the URL and user-name
	 * keys, so refer to this constant rather than building the string.
	 */
	public static final String MANAGED_REV_PROXY_PASSWORD = "revProxyPassword";
	public static final String MANAGED_SMARTCLOUD_SERVER = "isSmartCloud";
}
