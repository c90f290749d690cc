/*
 * Holds localized error texts as public static String fields that Eclipse NLS fills from the
 * errors properties bundle when the class initializes. NLS matches each field to a bundle key by
 * exact name through reflection. A field and its key must therefore be renamed together, and the
 * fields must stay public, static and not final.
 */
package com.ibm.collaboration.realtime.im.community.strings;

import org.eclipse.osgi.util.NLS;

public class ErrorMessages extends NLS {
	/**
	 * Dotted base name of the properties file; NLS resolves it through this class's loader and
	 * prefers locale-specific variants of it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.im.community.strings.errors"; //$NON-NLS-1$

	public static String failedToAddCommunityConfig;
	public static String failedToUpdateCommunityConfig;
	public static String failedToDeleteCommunityConfig;
	public static String exLoadingRtcSession;
	
	public static String cannotCreateCommunityMatchinCommunityFound;
	public static String noCommunityProviderFound;
	public static String cannotDeleteDefaultCommunity;
	public static String noRtcSessionProviderSpecified;
	public static String communityAlreadyExists;
	public static String communityNotFound;
	public static String failedToCreateCommunityConfigFile;
	
	public static String missingProxyHost;
	public static String missingProxyPort;
	public static String missingServerHost;
	public static String missingServerPort;
	public static String missingUsername;
	public static String missingReverseProxyUrl;
	public static String invalidProxyUrl;
	
	public static String invalidKeepAliveInterval;
	
	public static String invalidServerPort;
	public static String missingAuthServerUrl;
	public static String invalidAuthServerUrl;
	public static String missingSamlUserNameTag;
	public static String missingSamlPasswordTag;
	public static String missingSamlSubmitTag;
	public static String invalidIdpServerUrl;
	/**
	 * Adding a message takes both a field here and a bundle key with the same name.
	 */
	public static String invalidSamlLoginType;
	
	// The class is not designed to be instantiated
	private ErrorMessages() {
		// Empty constructor
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ErrorMessages.class);
	}
}
