/*
 * Holds the log message texts of the login code as public static String fields, which Eclipse NLS
 * fills from a properties bundle when the class is first initialized. The static initializer
 * passes the bundle base name and this class to NLS.initializeMessages, which matches each
 * property key to the field of the same name by reflection. Callers read the fields directly, and
 * no lookup happens at use time.
 */
package com.ibm.collaboration.realtime.login.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	/**
	 * Base name of the properties bundle, resolved on the class path in this package's path; NLS
	 * tries locale-suffixed variants before the base file, so the text depends on the running
	 * locale.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.login.strings.logmessages";//$NON-NLS-1$

	/**
	 * Each field name must equal a key in the bundle and must stay public, static and non-final,
	 * because NLS assigns it reflectively; renaming a field without its key leaves NLS's
	 * missing-message text in place of the real message.
	 */
	public static String CommunityLoginMgr_0;

	public static String CommunityLoginMgr_1;

	public static String CommunityLoginMgr_14;

	public static String CommunityLoginMgr_15;

	public static String CommunityLoginMgr_16;

	public static String CommunityLoginMgr_17;

	public static String CommunityLoginMgr_2;

	public static String CommunityLoginMgr_3;

	public static String CommunityLoginMgr_4;

	public static String CommunityLoginMgr_5;

	public static String CommunityLoginMgr_6;

	public static String CommunityLoginMgr_7;

	public static String CommunityLoginMgr_8;
	
	public static String CommunityLoginService_0;
	
	public static String CommunityLoginService_2;

	public static String err_exHandlingLoginSuccess;

	public static String err_exLoggingIn;

	public static String err_exOpeningCredStore;
	
	public static String warn_exUpdatingDefaultCommunity;

	public static String err_failedToResetUser;

	public static String warn_exNotifyingListener;

	public static String warn_failedToLocateLoginService;

	public static String err_cantOpenLoginDialog;

	public static String warn_exLaunchingLoginDialog;

	public static String info_exLoggingIntoAllCommunities;

	public static String info_exLogginIntoCommunity;

	public static String LoginMgr_12;

	public static String LoginMgr_13;

	public static String LoginMgr_14;

	public static String LoginMgr_15;
	
	public static String info_exUpdatingCommunityConfig;
	
	public static String LoginUtil_2;
	
	public static String info_PlatformLoginContextEventListener_2;
	
	public static String warn_PlatformLoginContextEventListener_4;
	
	public static String info_exRetrievingCredsForCommunity;
	
	public static String resetUser;

	public static String failedToGetPlatformUserId;

	public static String sametimeUINotDisabled;

	public static String sametimeUiDisabled;

	public static String newUserResettingUser;

	public static String noAutoLogin;

	public static String startingAutoLogin;

	public static String noAutoLoginReasonUnknown;

	public static String noAutoLoginReasonCantLogin;

	public static String noAutoLoginReasonStartLoginIfPwdSavedFalse;

	public static String noAutoLoginReasonCommunityOrKiosk;

	public static String noAutoLoginReasonAllowSave;

	public static String schedFlushWs;

	public static String runningFlushWs;

	public static String securePlatformLoginNotComplete;

	public static String securePlatformLoginComplete;

	public static String loadingDefaultCommConfigXml;

	public static String exParsingCommConfigXml;

	public static String couldNotLoadDefCommConfig;

	public static String parsedCommConfig;

	public static String passwordCouldNotBeRetrieved;

	public static String loginPressedReplacedCommunity;

	/**
	 * A new message needs both a field here and a matching key in the bundle; NLS does not depend
	 * on the order of the fields.
	 */
	public static String noCommConfigXmlFoundGettingDefault;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
