/*
 * Holds the texts of log messages as public static String fields that the Eclipse NLS class fills
 * from the logmessages properties bundle in this package. NLS matches each field to the bundle key
 * with exactly the same name and assigns it by reflection. The static block at the end runs once,
 * when the class is first initialized, so each field is set before the first read of it returns.
 * The JVM locks class initialization, so threads that read a field at the same time still see the
 * loaded values.
 */
package com.ibm.collaboration.realtime.imhub.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Final and never instantiated; NLS.initializeMessages works on the Class object passed to it and
 * reads the declared fields of LogMessages, not those of any instance.
 */
public final class LogMessages extends NLS {
	/**
	 * Dotted base name that NLS turns into the resource path
	 * com/ibm/collaboration/realtime/imhub/strings/logmessages.properties, plus locale-specific
	 * variants such as logmessages_fr.properties, searched through the class loader of
	 * LogMessages; being private and final, this constant is never treated as a message field.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.imhub.strings.logmessages"; //$NON-NLS-1$

	/**
	 * Every message field is public, static and non-final because NLS assigns only fields with
	 * exactly those modifiers; marking one final or private would make NLS skip it.
	 */
	public static String defaultCommOnlyJob;
	public static String exCreatingBuddyListAction;
	public static String transformingMiniApp;
	public static String exTransformingMiniApp;

	/**
	 * Field names keep their case and numeric suffixes as written, since the key must match
	 * character for character: AddGroupDialog_3 is filled only by a key AddGroupDialog_3, not by
	 * addgroupdialog_3 or AddGroupDialog3.
	 */
	public static String AddGroupDialog_3;

	public static String BuddyListImportJob_1;

	public static String BuddyListMgr_5;

	public static String BuddyListMgr_6;

	public static String BuddyListParser_0;

	public static String BuddyListResolverJob_1;

	/**
	 * The suffixes sort as text, so _10 to _19 come before _2; NLS ignores declaration order
	 * because it looks up each field by name, and numbers with no field, such as 7, 8 and 12, need
	 * no key.
	 */
	public static String BuddyListResolverJob_10;

	public static String BuddyListResolverJob_11;

	public static String BuddyListResolverJob_13;

	public static String BuddyListResolverJob_14;

	public static String BuddyListResolverJob_15;

	public static String BuddyListResolverJob_16;

	public static String BuddyListResolverJob_17;

	public static String BuddyListResolverJob_18;

	public static String BuddyListResolverJob_19;

	public static String BuddyListResolverJob_2;

	public static String BuddyListResolverJob_20;

	public static String BuddyListResolverJob_21;

	public static String BuddyListResolverJob_22;

	public static String BuddyListResolverJob_23;

	public static String BuddyListResolverJob_3;

	public static String BuddyListResolverJob_4;

	public static String BuddyListResolverJob_5;

	public static String BuddyListResolverJob_6;

	public static String BuddyListResolverJob_9;

	public static String BuddyListStorageMgr_10;

	public static String BuddyListStorageMgr_11;

	public static String BuddyListStorageMgr_15;

	/**
	 * The info_ prefix is part of the key, so the bundle entry must read
	 * info_BuddyListStorageMgr_17; NLS gives the prefix no meaning of its own.
	 */
	public static String info_BuddyListStorageMgr_17;

	public static String info_BuddyListStorageMgr_18;

	/**
	 * If the bundle lacks a key for a field, NLS does not leave the field null but assigns a
	 * placeholder text naming the missing key and the bundle, so a log call that uses it prints
	 * that text instead of failing.
	 */
	public static String BuddyListStorageMgr_2;

	public static String BuddyListStorageMgr_22;

	public static String BuddyListStorageMgr_23;

	public static String BuddyListStorageMgr_26;

	public static String BuddyListStorageMgr_27;

	public static String BuddyListStorageMgr_28;

	public static String BuddyListStorageMgr_29;

	public static String BuddyListStorageMgr_3;

	public static String BuddyListStorageMgr_30;

	public static String BuddyListStorageMgr_31;

	public static String BuddyListStorageMgr_32;

	public static String BuddyListStorageMgr_33;

	public static String BuddyListStorageMgr_34;

	public static String info_BuddyListStorageMgr_36;

	public static String info_BuddyListStorageMgr_38;

	public static String BuddyListStorageMgr_4;

	public static String BuddyListStorageMgr_40;

	public static String BuddyListStorageMgr_41;

	public static String BuddyListStorageMgr_43;

	public static String BuddyListStorageMgr_44;

	public static String BuddyListStorageMgr_45;

	public static String BuddyListStorageMgr_46;

	public static String BuddyListStorageMgr_47;

	public static String info_BuddyListStorageMgr_48;

	public static String BuddyListStorageMgr_49;

	public static String BuddyListStorageMgr_5;

	public static String BuddyListStorageMgr_51;

	public static String BuddyScrubDialog_9;

	public static String CommunityProviderWidget_0;

	public static String CommunitySelectionAdapter_12;

	public static String CommunitySelectionAdapter_13;

	public static String CommunitySelectionAdapter_18;

	public static String CopyAction_4;

	public static String DisplayOptionsDialog_74;

	public static String DisplayOptionsDialog_76;

	public static String GatewayCommunityMgr_20;

	public static String info_GatewayCommunityMgr_22;

	public static String GatewayCommunityMgr_23;

	public static String GatewayCommunityMgr_25;

	public static String GatewayCommunityMgr_27;

	public static String info_GatewayCommunityMgr_29;

	public static String GatewayCommunityMgr_30;

	public static String GatewayCommunityMgr_32;

	public static String GatewayCommunityMgr_34;

	public static String GatewayCommunityMgr_36;

	public static String GatewayCommunityMgr_38;

	public static String GatewayCommunityMgr_4;
	
	public static String info_GatewayCommunityMgr_5;

	public static String info_GatewayCommunityParser_7;

	public static String info_GatewayCommunityParser_8;

	public static String info_ImHubPreferencePage_20;

	public static String info_ImHubPreferencePage_21;

	public static String ImHubPreferencePage_23;

	/**
	 * Renaming a field makes the compiler flag each use of the old name in Java code, but nothing
	 * flags the properties file; a stale key there simply stops filling any field.
	 */
	public static String ImHubTreeMgr_0;

	public static String ImHubTreeMgr_1;

	public static String ImHubTreeMgr_3;

	public static String ImHubTreeMgr_4;

	public static String ImHubTreeMgr_5;

	public static String ImHubTreeMgr_7;

	public static String ImHubUtil_0;

	public static String MiniAppViewPart_0;

	public static String info_PasteAction_1;

	public static String info_PasteAction_2;

	public static String resolvingImportedCommunities;

	public static String skippingImportedResolution;

	/**
	 * As with info_, the err_ and warn_ prefixes are plain parts of the key names, and the keys in
	 * the properties file must carry them too.
	 */
	public static String err_exParsingImportedBl;

	public static String info_parsingImportedBl;

	public static String info_parsingLocalAutoStatus;

	public static String info_parsingRemoteAutoStatus;

	public static String warn_exParsingAutoStatus;

	public static String warn_exParsingAutoStatusFromString;

	public static String autoStatusStorageJobSuccess;

	public static String autoStatusStorageJobFailure;

	public static String loadingLocalAutoStatusSettings;

	public static String localAutoStatusPrefsNotExist;

	public static String warn_exLoadinLocalAutoStatusSettings;

	public static String notSavingAutoStatusPrefsRemotely;

	public static String warn_exUpdatinCommunityAutoStatusSettings;

	public static String savingAutoStatusPrefs;

	public static String warn_exSavingAutoStatusPrefs;

	public static String savingRemoteAutoStatusPrefs;

	public static String remoteAutoStatusIsFalse;

	public static String autoStatusRetrievedFromCommunity;

	public static String info_remoteAutoStatusIsMoreRecent;

	public static String remoteAutoStatusPrefsNotFound;

	public static String parsingPrivacy;

	public static String warn_exParsingPrivacy;

	public static String info_gettingOriginalAutoStatusPrefsFrom;

	public static String info_exGettingOriginalAutoStatusPrefs;

	public static String info_failedToLocateBuddyListService;

	public static String info_failedToLocateBuddyListProvider;

	public static String info_retrievingOriginalBuddylistFrom;

	public static String gotBlService;

	public static String info_exImportingBl;

	public static String gotBlRetrievalEventFailure;

	public static String notLoadingLocalBuddyList;

	public static String timeToLoadBl;

	public static String warn_exLoadingLocalBl;

	public static String localBlIsEmpty;

	public static String remoteBlIsEmpty;

	public static String remoteBlWillNotBeSaved;

	public static String localBlWillNotBeSaved;

	public static String warn_exSavingBl;

	public static String info_savingLocalBl;

	public static String info_savedLocalBlSuccess;

	public static String warn_exSavingLocalBl;

	public static String info_savingRemoteBl;

	public static String blStringSentToServer;

	public static String successFullyRetrievedBlFrom;

	public static String localBlDoesNotExist;

	public static String replacingLocalBlWithRemoteBl;

	public static String bothLocalAndRemoteBlEmpty;

	public static String attemptingOriginalBlImport;

	public static String bothLocalAndRemoteBlEmptyNoActionTaken;

	public static String showingBlConflictDialog;

	public static String remoteBlIsEmptyLocalIsNot;

	public static String remoteBlNotFoundOnServer;

	public static String successFullySavedBlToServer;

	public static String warn_failedToSaveBlToServer;

	public static String runningBlImportJob;

	public static String info_importedBlFrom;

	public static String resolvingImportedBl;

	public static String importedBlIsEmpty;

	public static String info_couldNotImportBlFrom;

	public static String skippingFirstBlCreation;

	public static String info_creatingFirstTimeBl;

	public static String warn_exCreatingFirstTimeBl;

	public static String info_parsingLocalBl;

	public static String info_parsingRemoteBl;

	public static String err_exParsingLocalBl;

	public static String err_exParsingRemoteBl;

	public static String addingContactToGroup;

	public static String warn_unresolvedCommunityId;

	public static String info_usingDefaultCommunityId;

	public static String err_exParsingBlGroup;

	public static String warn_errorProcessingBlGroup;

	public static String warn_exParsingBlContact;

	public static String exParsingPartnerLastChat;

	public static String resolvingLocalCommunities;

	public static String resolvingRemoteCommunities;

	public static String skippingLocalResolution;

	public static String skippingRemoteResolution;

	public static String warn_exResolvingBuddylist;

	public static String exFillingCommunityProviderIdsCombo;

	public static String warn_exGettingNewCommunityConfigFromProvider;

	public static String info_exDeletingCommunity;

	public static String info_exSavingCommunityConfig;

	public static String err_exCreatingView;

	public static String info_exNotifyingListener;

	public static String warn_exLoadingBlSvc;

	public static String info_exAddingBuddyListAction;

	public static String imHubCreatePartComplete;

	public static String warn_exGettingBlSvc;

	public static String exNotifyingImHubListener;

	public static String callingSetStatus;

	public static String exGetDisposedImage;

	public static String applyAutoStatusPresfsFailed;

	public static String processedExternalBlModification;

	public static String processedServerBlModification;

	public static String info_keyStoreNotFound;

	public static String info_keyStoreFound;

	public static String successCreatingKeyStore;

	public static String failureCreatingKeyStore;

	public static String info_copyingKeyStore;

	public static String warn_exCopyingKeyStore;

	public static String buddyListRetrievalFailedNullService;

	public static String usingGroupSizeLookup;

	public static String usingGroupContentLookupOldServer;

	public static String usingGroupContentLookupUnparsableServer;

	public static String usingGroupContentLookupUnknownServer;

	public static String usingGroupContentLookupUnknownProvider;

	public static String runningGroupSizeLookup;

	/**
	 * NLS fills all of these fields when the class loads, whether or not any code reads them, so
	 * an unread field costs only its loaded string.
	 */
	public static String groupSizeMissing;

	public static String groupSizeLookupFailed;

	public static String groupSizeLookupSucceeded;

	public static String runningGroupContentLookup;

	public static String groupContentLookupFailed;

	public static String addingGroupToPendingWatchRequests;

	public static String addingGroupToPendingIgnoreRequests;

	public static String schedulingGroupSubJobGotPolicy;

	public static String schedulingGroupSubJobHadPolicy;

	public static String schedulingGroupSubJob;

	public static String notSchedGroupSubJobNoPendingSubs;

	public static String notSchedGroupSubJobAlreadyInProgress;

	public static String groupSubJobDoneRescheduling;

	public static String groupSubJobDoneNotRescheduling;

	public static String skippingPendingPubGroupSubNotLoggedIn;

	public static String pubGroupPropertyReport;

	public static String noPubGroupSubLimit;

	public static String noOnlineCommsForWatchableGroups;

	public static String skippingDisabledBlad;

	public static String processingActivityEnablementForToolbar;

	public static String addingStatusToolbarAction;

	public static String removingStatusToolbarAction;

	public static String addingToolbarAction;

	public static String removingToolbarAction;

	public static String schedulingLoadBrowserJob;

	public static String executingPlatformLoginFromPreWindowOpen;

	public static String executingPlatformLoginFromPostWindowCreate;

	public static String minimizingShellOnClose;

	/**
	 * Adding a message needs both a field here and a key of the same name in
	 * logmessages.properties; the field alone still compiles, but at run time it holds only the
	 * placeholder text for a missing key.
	 */
	public static String warn_registerAppleEventHandler;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * Private so no instances exist; callers only read the static fields, and the first such read
	 * triggers the static block above, which loads the bundle into the fields in one pass.
	 */
	private LogMessages() {
	}
}
