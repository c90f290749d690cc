package com.ibm.rtc.web.utils;

/**
 * Keys of the connection properties given to HTTPUtils.setConnectionProperties.
 */
public interface HTTPConnectivityConstants {

	public static final String SERVER_NAME = "sametimeAdvancedServerName"; //$NON-NLS-1$
	public static final String SERVER_PORT = "sametimeAdvancedServerPort"; //$NON-NLS-1$
	public static final String USE_HTTPS = "useHTTPS"; //$NON-NLS-1$
	public static final String SAMETIME_TOKEN = "sametimeServerToken"; //$NON-NLS-1$
	public static final String USER_NAME = "broadcastUserName"; //$NON-NLS-1$
	public static final String PASSWORD = "broadcastPassword"; //$NON-NLS-1$
	public static final String AUTHENTICATION_CONTEXT = "authenticationContextRoot"; //$NON-NLS-1$
}
