/*
 * Holds the user-facing text for the Sametime provider, such as the provider name, login and
 * connection failure messages, forced-logout notices and directory errors. NLS.initializeMessages
 * assigns each public static String field from the key of the same name in the messages bundle of
 * this package when the class initializes. The class has no instances and no behaviour beyond that
 * load.
 */
package com.ibm.collaboration.realtime.community.sametime.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings.
 */
public class Messages extends NLS {
	/**
	 * This base name selects the messages properties family for this package. Locale variants are
	 * picked from the runtime locale.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.community.sametime.strings.messages"; //$NON-NLS-1$

	public static String providerName;
	
	/**
	 * Each field name must equal its key in the properties file. A rename on only one side breaks
	 * the lookup for that message.
	 */
	public static String CONNECT_SERVER_IS_FULL;
	public static String CONNECT_SERVER_NOT_RESPONDING;
	public static String CONNECT_BAD_LOGIN;
	public static String CONNECT_BROKEN;
	public static String FORCE_LOGOUT_MULTI_SERVERS;
	public static String FORCE_LOGOUT_NEWER_IP_WINNER;
	public static String FORCE_LOGOUT_OLDER_IP_WINNER;
	public static String CONNECT_HOST_ERROR;
	public static String CONNECT_HOST_UNREACHABLE;
	public static String CONNECT_HOST_DOWN;
	public static String NO_HOME_SERVER;
	public static String CONNECT_HOME_SERVER_TOO_OLD;
	public static String CONNECT_NOT_AUTHORIZED;
	public static String CONNECT_DEFAULT;
	public static String CONNECT_NET_DOWN;
	public static String CONNECT_PROXY_ERROR;
	public static String CONNECT_SERVER_NAME_NOT_FOUND;
	public static String CONNECT_RESET;
	public static String CONNECT_TIMEOUT;
	public static String CONNECT_VERSION_MISMATCH;
	public static String CONNECT_CANNOT_VERIFY;
	public static String CONNECT_ERROR;
	public static String CONNECT_REQUEST_RATE_EXCEEDED;
	public static String FORCE_LOGOUT_MULTIPLE_CLIENTS;
	public static String FORCE_LOGOUT_REJECT_FORWARDED_LOGINS;
	public static String CONNECT_CERTIFICATE_NOT_SUPPORTED;
	public static String CANNOT_LOGIN_GOTO_ADMIN;

	public static String CONNECT_SSO_ERROR;
	public static String CONNECT_USER_NOT_UNIQUE;
	/**
	 * The *_DETAILS fields are separate keys from their matching short messages, so each must be
	 * kept in the properties file on its own.
	 */
	public static String ERROR_DETAILS;
	public static String CONNECT_DIR_BAD_CONFIG;
	public static String CONNECT_DIR_BAD_CONFIG_DETAILS;
	public static String CONNECT_BAD_SEARCH_FILTER;
	public static String CONNECT_BAD_SEARCH_FILTER_DETAILS;
	public static String LDAP_NOT_REACHABLE;
	public static String LDAP_NOT_REACHABLE_DETAILS;
	public static String LDAP_REQ_QUEUE_FULL;
	public static String LDAP_REQ_QUEUE_FULL_DETAILS;

	
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

    /** Private Constructor */
	private Messages() {}
}
