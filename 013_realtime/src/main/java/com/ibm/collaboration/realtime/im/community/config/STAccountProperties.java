/*
 * Collects the string keys that name a chat account's properties: server and port, connection and
 * proxy settings, login and token options, SAML tags, lookup, domain and keep-alive settings, then
 * a second group of general keys after ID. Several constants share one value, so either name finds
 * the same entry: SERVER_NAME and SERVER are both "server", and SERVER_PORT and PORT are both
 * "port".
 */
package com.ibm.collaboration.realtime.im.community.config;

public class STAccountProperties {
	
	public static final String COMM_ID = "communityId"; 
	public static final String PLATFORM_USER_ID = "platformUserId";
	public static final String ICON_PATH = "accountfilename";
	public static final String ICON = "stIcon";
	public static final String SERVER_NAME= "server";
	public static final String SERVER_PORT= "port";
	/**
	 * CONNECTION_TYPE, PROXY_HOST, PROXY_PORT, PROXY_USERNAME, TRANSPORT, TOKEN_HOST_URL and
	 * PROXY_RESOLVER_LOCALLY have the same string values as the matching ConnectionContext keys,
	 * while PROXY_PASSWORD is "proxyPassword" rather than ConnectionContext's "proxyPasswordKey".
	 */
	public static final String CONNECTION_TYPE = "connectionType";
	public static final String PORT = "port";
	public static final String PROXY_TYPE = "proxyType";
	public static final String PROXY_RESOLVER_LOCALLY = "proxyResolvesLocally";
	public static final String PROXY_HOST = "proxyHost";
	public static final String PROXY_PORT = "proxyPort";
	public static final String PROXY_USERNAME = "proxyUserName";
	public static final String PROXY_PASSWORD = "proxyPassword";
	public static final String TRANSPORT = "transport";
	public static final String SAVEPASSWORD = "savePassword";
    public static final String LOGIN_AT_STARTUP = "loginAtStartup";
    public static final String ACCOUNT_TYPE_SAMETIME = "Sametime";
    public static final String Sametime_server = "Sametime_server";
    public static final String Account_Type = "accounttype";
    public static final String LOGIN_BY_TOKEN = "loginByToken";
	public static final String TOKEN_HOST_URL = "tokenHostUrl";
	public static final String IS_CLOUD_ACCOUNT = "iscloudaccount";
	public final static String PROVIDER_ID = "providerId";
	public static final String SAML_LOGIN_TYPE = "samllogintype";
	public static final String SAML_USERNAME_TAG = "samlusernametag";
	public static final String SAML_PASSWORD_TAG = "samlpasswordtag";
	public static final String SAML_SUBMIT_TAG = "samlsubmittag";
	public static final String IS_SERVER_MANAGED = "isservermanaged";
	public static final String USE_GLOBAL_CONN_SETTINGS = "useGlobalConnSettings";
	/**
	 * Lookups go by the string value, which here differs from the constant's name.
	 */
	public static final String USE_CANONICAL_NAMES = "resolveLivenames";
	public static final String USE_SERVER_FOR_LOOKUPS = "useServerForLookup";
	public static final String IS_PRIMRY = "isPrimaryAccount";
	public static final String INTERNET_DOMAINS ="InternetFilter";
	public static final String SEND_KEEP_ALINVE= "sendKeepAlive";
	public static final String KEEP_ALIVE_INT= "keepAliveInterval";
	public static final String ID="id";
	
	
	
	/**
	 * Keys from here on use lowercase values and are separate from the camel-case keys above, e.g.
	 * PORT_NUMBER is "portnumber" rather than "port".
	 */
	public static final String EDITABLE_PROPS = "editableprops";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String TYPE = "type";
	public static final String USER_ID = "userid";
	public static final String USER_NAME = "username";
	public static final String SERVER = "server";
	public static final String AUTH_SERVER = "authserver";
	public static final String AUTH_TYPE= "authtype";
	public static final String PROTOCOL= "protocol";
	public static final String PORT_NUMBER = "portnumber";


}
