/*
 * Holds error message texts as public static String fields; the static block passes the errors
 * bundle name and this class to initializeMessages, inherited from RtcMessages, and runs once when
 * the class is first loaded.
 */
package com.ibm.collaboration.realtime.imhub.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public final class ErrorMessages extends RtcMessages {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.imhub.strings.errors"; //$NON-NLS-1$

	public static String blRetrievalFailed;

	public static String importError;

	public static String communityIsOfflineImportError;

	public static String exSavingCommunityConfig;

	public static String communityConfigError;

	public static String removeCommunityFailed;

	public static String exSavingConnectionContext;

	public static String connContextError;

	public static String cannotDeleteDefaultCommunity;

	public static String errorImportingContactListFile;

	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, ErrorMessages.class);
	}

	private ErrorMessages() {
	}
}
