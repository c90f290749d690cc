/*
 * Holds log message texts as public static String fields that Eclipse NLS fills from the
 * logmessages properties bundle once, when the class is initialized; code then hands a field to a
 * logger as its message. NLS assigns each field by reflection, using the field's name as the
 * bundle key. The fields must therefore stay public, static and not final, and a rename needs the
 * same change in the bundle.
 */
package com.ibm.collaboration.realtime.im.community.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	/**
	 * Dotted base name resolved through this class's loader; NLS also reads locale-specific files
	 * next to it, so translations add files, not fields.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.im.community.strings.logmessages"; //$NON-NLS-1$

	
	
	/**
	 * Key names follow two styles: a class name with a numeric suffix, or a word with a prefix
	 * such as info_, warn_ or err_. NLS treats both alike, as plain names.
	 */
	public static String err_cannotLogin;	
	public static String CommunityConfigMgr_0;
	public static String CommunityConfigMgr_2;
	
	/**
	 * Numeric suffixes are only part of the name, so this run starting at 4 needs no fields for 0
	 * to 3.
	 */
	public static String CommunityConfigParser_4;
	public static String CommunityConfigParser_5;
	public static String CommunityConfigParser_6;	
	
	public static String CommunityHelper_2;
	public static String CommunityHelper_3;
	public static String CommunityHelper_5;
	public static String CommunityHelper_6;
	public static String CommunityHelper_7;

	
	/**
	 * Fields are matched one by one by name, so the missing numbers in this run, such as 2 and 4,
	 * mean nothing to NLS.
	 */
	public static String CommunityImpl_0;
	public static String CommunityImpl_1;
	public static String CommunityImpl_11;
	public static String CommunityImpl_12;
	public static String CommunityImpl_13;
	public static String CommunityImpl_14;
	public static String CommunityImpl_15;
	public static String CommunityImpl_16;
	public static String CommunityImpl_17;
	public static String CommunityImpl_18;
	
	public static String CommunityImpl_20;
	public static String CommunityImpl_21;
	public static String CommunityImpl_22;
	public static String CommunityImpl_23;
	
	public static String CommunityImpl_29;
	
	
	/**
	 * Declaration order has no effect either. CommunityImpl_3 follows CommunityImpl_29 because the
	 * names are sorted as text, where 3 comes after the leading 2 of 29.
	 */
	public static String CommunityImpl_3;
	public static String CommunityImpl_31;
	
	public static String CommunityImpl_36;
	public static String CommunityImpl_37;
	public static String CommunityImpl_38;
	
	public static String CommunityImpl_41;
	
	public static String CommunityImpl_46;
	public static String CommunityImpl_47;
	public static String CommunityImpl_5;
	public static String CommunityImpl_50;
	public static String CommunityImpl_53;
	public static String CommunityImpl_56;
	public static String CommunityImpl_58;
	
	public static String CommunityImpl_60;
	
	
	/**
	 * The same text ordering holds here, so CommunityMgr_2 sits after CommunityMgr_19 and
	 * CommunityMgr_3 after CommunityMgr_27.
	 */
	public static String CommunityMgr_0;
	public static String CommunityMgr_1;
	public static String CommunityMgr_10;
	public static String CommunityMgr_11;
	
	public static String CommunityMgr_13;
	public static String CommunityMgr_14;
	public static String CommunityMgr_15;
	
	public static String CommunityMgr_17;
	
	public static String CommunityMgr_19;
	
	public static String CommunityMgr_2;
	
	public static String CommunityMgr_21;
	
	
	public static String CommunityMgr_24;
	
	public static String CommunityMgr_27;
	public static String CommunityMgr_3;	
	public static String CommunityMgr_30;
	
	public static String CommunityMgr_4;
	public static String CommunityMgr_5;
	public static String CommunityMgr_6;
	public static String CommunityMgr_7;
	public static String CommunityMgr_8;
	public static String CommunityMgr_9;

	/**
	 * These keys run 0 to 5, then 7, 9 and 11, with 11 placed after 1 by text order.
	 */
	public static String CommunityProviderImpl_0;
	public static String CommunityProviderImpl_1;
	public static String CommunityProviderImpl_11;
	public static String CommunityProviderImpl_2;
	public static String CommunityProviderImpl_3;
	public static String CommunityProviderImpl_4;
	public static String CommunityProviderImpl_5;
	
	public static String CommunityProviderImpl_7;
	
	public static String CommunityProviderImpl_9;
	
	public static String CommunityProviderInfoRegistry_1;
	
	public static String CommunityProviderInfoRegistry_4;
	
	public static String CommunityProviderInfoRegistry_8;

	
	public static String CommunityResolver_0;
	public static String CommunityResolver_1;
	public static String CommunityResolver_11;
	public static String CommunityResolver_14;
	public static String CommunityResolver_15;	
	public static String CommunityResolver_17;
	/**
	 * This key breaks the naming pattern of its neighbours, but placement and style do not matter;
	 * only the exact name links it to its bundle entry.
	 */
	public static String CommunityImplAltConfig;
	public static String CommunityResolver_3;
	
	public static String CommunityResolver_5;
	public static String CommunityResolver_7;
	public static String CommunityResolver_9;
	
	
	public static String ConnectionContextMgr_1;	
	public static String ConnectionContextParser_0;
	/**
	 * Message logged at INFO by CredentialStoreUtil.getCredentialStoreMgr together with the
	 * ServiceException when the manager lookup fails; that method then returns null.
	 */
	public static String CredentialStoreUtil_0;
	
	

	/**
	 * From here on most names carry a prefix instead of a number, and the list is no longer
	 * sorted; neither affects loading.
	 */
	public static String info_exAddingCapabilities;
	public static String err_exInitingConnCtxMgr;
	public static String warn_exNotifyingListener;
	public static String info_exProcessingCapabilityEvent;
	public static String info_exRemovingCapabilities;
	public static String warn_exResolvingExternalCommunity;
	public static String info_failedToLocateCommunityMgrService;
	public static String info_failedToLocateCommunityProvider;
	public static String err_exConstructingCommunityConfigMgr;

	/**
	 * These suffixes start at 5, and 10 to 13 come before 5 to 9, again by text order; numbers
	 * below 5 have no field.
	 */
	public static String OsPasswordHelper_10;
	public static String OsPasswordHelper_11;
	public static String OsPasswordHelper_12;
	public static String OsPasswordHelper_13;
	public static String OsPasswordHelper_5;
	public static String OsPasswordHelper_6;
	public static String OsPasswordHelper_7;
	public static String OsPasswordHelper_8;
	public static String OsPasswordHelper_9;
	
	public static String info_parsingCommunityConfigFile;
	public static String info_addingCommunityConfig;
	public static String info_parsingConnCtxFile;
	public static String info_savingConnCtxTo;
	public static String info_updatingCommunityConfig;
	public static String info_deletingCommunityConfig;
	public static String info_savingCommunityConfigTo;
	public static String err_exParsingCommunityOverrides;
	public static String err_exLocatingCommunityOverrides;
	public static String err_failedToCreateDefaultCommunity;
	public static String warn_failedToAccessActivityMonitorService;
	public static String info_creatingNewCommunity;
	public static String warn_failedToInitializeCommunity;
	public static String warn_failedToResetServiceMappings;
	public static String warn_failedToDeleteCommunity;
	public static String warn_exAddingCommunityProvider;
	public static String info_communityServiceNotFound;
	public static String warn_failedToLoadCommunityService;
	public static String warn_exLoadingRtcSessionProvider;
	public static String warn_failedToLoginAutoStartCommunity;
	public static String warn_failedToLoginCommunity;
	public static String warn_exLoadingCommunityCredentials;
	
	public static String warn_cantLocateDefaultCommunityProvider;
	public static String info_returningDefaultCommunityProvider;
	public static String info_defaultCommunityProviderNotDetermined;
	
	public static String warn_communityNotFound;
	public static String warn_exLoggingIntoCommunity;
	public static String warn_failedToLocateCredentialsForConfig;
	public static String warn_credStoreNotAvailableNoCredsForConfig;
	public static String warn_exProcessingCredentials;
	public static String warn_failureAddingCommunityCreds;
	public static String warn_failureParsingCommunityConfigFiles;
	public static String warn_exDeletingCommunityCreds;
	
	public static String warn_failedToCreateCommunityProviderClass;
	public static String warn_noRtcSessionProvider;
	
	/**
	 * Names with neither a prefix nor a number, like this run, load the same way as the others.
	 */
	public static String kioskIdleTimeoutExceeded;
	public static String loadingAuthTypeProvider;
	public static String info_exCreatingAuthTypeProvider;
	public static String info_exInitingAuthTypeProvider;
	
	public static String excResettingCommConfigProvider;
	public static String attemptingClusterNodeResolve;
	public static String successfullClusterNodeResolve;
	public static String clusterNodePrefFound;
	public static String exResolvingWithClusterNode;
	public static String newTokenGenerated;
	public static String tokenGeneratedFailed;
	public static String fetchingNewToken;
	public static String notFetchingNewTokenNotLoggedIn;
	public static String skippingRefreshTokenJob;
	public static String skippingProcessCreds;
	
	public static String checkingCommunityConfigTemplate;
	public static String addingCommunityConfigFromTemplate;
	public static String skippingCommunityConfigFromTemplate;
	
	/**
	 * A new message needs a field here plus a key with the same name in the logmessages bundle.
	 * Without the key, NLS gives the field a placeholder text rather than leaving it null.
	 */
	public static String info_noSAMLCommunity;

	
	// Class should not be instantiated
	private LogMessages() {
		// Empty constructor
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
