/*
 * Holds the instant-messaging hub's user-visible strings as public static String fields on one
 * final class that cannot be instantiated, read by callers as Messages.fieldName. A static block
 * passes the bundle name and Messages.class to the inherited initializeMessages. No other code in
 * the class writes the fields, so within this class that call is the only step that can fill them,
 * and any field it leaves alone reads as null. The block runs the first time any field here is
 * read, because none of them is a compile-time constant. All fields are public and non-final, so a
 * write from any caller changes what every later reader sees.
 */
package com.ibm.collaboration.realtime.imhub.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Message helper class.  Loads Messages from 'messages.properties'.  alias is Messages
 */
public final class Messages extends RtcMessages {
    /**
     * Base name passed to initializeMessages in the static block; the Javadoc ties it to a
     * messages.properties file. Because it is a private static final String set from a literal, it
     * is a compile-time constant, and javac inlines it where it is used. The //$NON-NLS-1$ marker
     * tells Eclipse string-externalization tooling to leave this literal alone, since it is a
     * lookup name and not display text. If initializeMessages throws, the first read of any field
     * fails with ExceptionInInitializerError, and every later use of the class fails with
     * NoClassDefFoundError.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.imhub.strings.messages"; //$NON-NLS-1$


    static {
        // initialize resource bundle
        Messages.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The constructor is private and empty and the class is final, so Messages is never
     * instantiated or subclassed. Its strings are reached only through the static fields, never
     * through an instance.
     */
    private Messages() {
    }

    /**
     * None of the fields declares an initializer, and that matters here. Java runs static field
     * initializers and static blocks in textual order, and the static block sits above these
     * declarations. Adding "= value" to a field would make that assignment run after
     * initializeMessages and replace whatever the call stored. The JVM finishes class
     * initialization before any thread can use the class, so values written during that step are
     * visible to every thread that reads them later.
     */
    public static String notLoggedIntoSametime;
    /**
     * The fields are neither final nor volatile, so reads are not inlined at compile time. A
     * reassignment made after initialization is seen by later reads on the same thread. Other
     * threads are not guaranteed to see it unless the write and the read are ordered by
     * synchronization.
     */
    public static String logIn;
    public static String selectDatFile;
    public static String selectXmlFile;
    /**
     * couldNotJoinChatGeneral and couldNotJoinChat, declared a few lines apart, are two separate
     * fields, each filled on its own. Changing which one a caller reads changes the text shown,
     * not the loading.
     */
    public static String couldNotJoinChatGeneral;
    public static String notAuthorizedGeneric;
    public static String msgNoEmailAddress;
    public static String partnerOfflineSendEmail;
    public static String partnerDndSendEmail;
    public static String couldNotJoinChat;
    public static String chatServicesNotAvailable;
    public static String other;
    public static String stOther;
    public static String highContrastChangedMsg;
    public static String notifyNetConnLostPref;
    public static String showAddDiagSuccess;
    public static String defaultCommunityOnlyLogoutMsg;
    public static String importedContactListExceedsLimitCanFix;
    public static String importedContactListExceedsLimit;
    public static String contactListSizeWarning;
    public static String contactListSizeExceeded;
    public static String contactListSizeReached;
    public static String contactListImportWarning;
    public static String selectiveStatusNotSupported;
    /**
     * Field names mix camelCase, snake_case and leading capitals, as in
     * Community_Icon_Error_Title, PrivacyPreferencePage_title, ImSharingMyScreen and
     * NotesLockTitle. Java identifiers are case-sensitive, so each must be referenced exactly as
     * declared. A variant such as community_icon_error_title does not exist and fails to compile.
     */
    public static String Community_Icon_Error_Title;
    public static String Community_Icon_Error_Content;
    public static String contactAlreadyInWhiteList;
    public static String contactAlreadyInBlackList;
    public static String anonCantBeAddedToList;
    public static String anonCantBeAddedToBuddyList;
    public static String contactIsNotExternal;
    public static String whiteListDesc;
    public static String blackListDesc;
    public static String externalContacts;
    public static String selectAll;
    public static String deSelectAll;
    public static String selectUsersToApprove;
    public static String usersWantConsent;
    public static String cleanContactList;
    public static String selectContactsToRemove;
    public static String contactsNotPurgedUntilFinish;
    public static String selectAllNeverChat;
    public static String never;
    public static String contactName;
    public static String nickName;
    public static String lastChat;
    /**
     * groupName2 here and groupName further down are unrelated fields despite the shared stem.
     * Neither is derived from the other, and callers choose between them by name.
     */
    public static String groupName2;
    public static String contactListSize;
    public static String currentListSize;
    public static String contactListSizeLimit;
    public static String listSizeWithChanges;
    public static String privateContactsCount;
    public static String privateContactsCountAfterChanges;
    public static String useOsPassword;
    public static String communityNameToolTip;
    public static String selectPrevContactList;
    public static String dateSaved;
    public static String contacts;
    public static String groups;
    public static String cantGetGroupContents;
    public static String aol;
    public static String yahoo;
    public static String google;
    public static String resetUserLabel;
    public static String resetUserWarningLoggedIn;
    public static String resetUserWarningLoggedOut;
    public static String resetUser;
    public static String globalConnectionSettings;
    public static String sametime;
    public static String watchLimitExceededMsg;
    public static String watchLimitWarningPref;
    public static String contactListLimitWarningPref;
    public static String blSizeLimitExceeded;
    public static String warnWhenBlSizeLimitExceeded;
    public static String ifRemoteLocalOutOfSync;
    public static String rememberThisChoice;
    public static String useSSO;
    public static String resetStatusMsgsTitle;
    public static String resetStatusMsgs;
    public static String storageSvcTimedOut;
    public static String storageSvcNotAvail;
    public static String cantDisplayContactList;
    public static String addWithDots;
    public static String newNoDots;
    public static String chatWithDots;
    public static String statusIsMixed;
    public static String languagePrefHeader;
    public static String languageBlurb;
    public static String languageLabel;
    public static String launchAtStartup;
    public static String launchMinimized;
    public static String representCommunityWithIcon;
    public static String iconsLabel;
    public static String selectedIconLabel;
    public static String addIconButton;
    public static String iconInfo;
    public static String selCommunityIconCantBeRemoved;
    public static String aboutToSaveEmptyBlPrompt;
    public static String proceedAndDeleteContactList;
    public static String restoreLastSavedBuddylist;
    public static String doNotSaveBuddylist;
    public static String hideContactsWhenOffline;
    public static String remoteAndLocalContactListsAreEmtpy;
    public static String importContactList;
    public static String importError;
    public static String noImportFileFound;
    public static String findAContact;
    /**
     * dupeGroupName and dupGroupName2 differ in more than the numeric suffix. Callers must spell
     * each as declared, because there is neither a dupGroupName nor a dupeGroupName2.
     */
    public static String dupeGroupName;
    public static String dupGroupName2;
    public static String passInfoLabel;
    public static String removeFromContactListMenuItem;
    public static String removeAll;
    public static String removeSelected;
    public static String communities;

    /**
     * The snake_case fields in this block sit beside camelCase ones but are loaded by the same
     * static-block call. Naming style has no effect on how they are filled within this class.
     */
    public static String recursion_detected;
    public static String exceeds_members_and_subgroups;
    public static String exceeds_members;
    public static String exceeds_subgroups;
    public static String could_not_process_group;

    public static String removeTheGroupConfirm;
    public static String removing_the_group_will_also_remove;
    public static String removeAllContactInstances;
    public static String removeContact;
    public static String removeContacts;
    public static String alsoRemoveAlerts;
    public static String alsoRemoveAlertsMulti;
    public static String alias_default;
    public static String communityType;
    public static String communityStatus;
    public static String communityTypelable;
    public static String loginTab;
    public static String serverTab;
    public static String connectionTab;
    /**
     * connction, connectionTab and connectionInfo are three distinct fields. Code that wants one
     * of them must use that exact identifier, since none aliases another.
     */
    public static String connction;
    public static String iconTab;
    public static String optionsTab;
    public static String providerServer;
    public static String loginInfo;
    public static String hostInfo;
    public static String username;
    public static String usernameM;
    public static String password;
    public static String community;
    public static String status;
    public static String type;
    public static String defaultLabel;
    public static String connectivityFor;
    public static String thisIsDefaultCommunity;
    public static String defaultLoginStatusMsg;
    public static String importContactsServerHeader;
    public static String importContactsFileHeader;
    public static String importContactsFileHeader2;
    public static String replaceExistingContactList;
    public static String mergeImportedCommunities;
    public static String overwriteExisting;
    public static String addNewCommunity;
    public static String imCommunitiesPrefHeader;
    public static String connectionSettingsError;
    public static String communityConfigError;
    public static String connectionSettingsHeader;
    public static String useGlobalConnectionSettings;
    public static String connectionSettingsWarning;
    public static String primaryCommunityExplanation;
    public static String rememberMyPassword;
    public static String logMeInOnStartup;
    public static String loginAtStartup;
    public static String automaticallyLogIn;
    public static String automaticallyLogOut;
    public static String reasonLabel;
    public static String loginAfterCompletingForm;
    public static String urlLabel;
    public static String hostLabel;
    public static String portLabel;
    public static String hostServer;
    public static String hostServer2;
    public static String communityName;
    public static String communityPort;
    public static String sendKeepAliveEvery;
    public static String seconds;
    public static String connectionInfo;
    public static String directConnection;
    public static String directConnectionTls;
    public static String useHttpProtocol;
    public static String useBrowserSettings;
    public static String useOSSettings;
    public static String useProxy;
    public static String proxyType;
    public static String useSocks4Proxy;
    public static String useSocks5Proxy;
    public static String useHttpsProxy;
    public static String useHttpProxy;
    public static String useReverseProxy;
    public static String proxyServer;
    public static String resolveServerNameLocally;
    public static String authentication;
    public static String awayUserSpecified;
    public static String awayAutoDetected;
    /**
     * The bare forms (available, away, inMtg, dnd) and the as-prefixed forms below them
     * (asAvailable, asAway, asInMtg, asDnd) are independent strings. Code that shows both must
     * read both, because neither set is built from the other in this class.
     */
    public static String available;
    public static String away;
    public static String inMtg;
    public static String dnd;
    public static String offline;
    public static String connected;
    public static String asAvailable;
    public static String asAway;
    public static String asInMtg;
    public static String asDnd;
    /**
     * editStatusMessage and editStatusMsgNoEllipse are separate entries rather than one string
     * with a flag. Code that wants one form reads that field directly; nothing here trims or
     * appends characters.
     */
    public static String editStatusMessage;
    public static String editStatusMsgNoEllipse;
    public static String editAvailableMsg;
    public static String editAwayMsg;
    public static String editInMtgMsg;
    public static String editDndMsg;
    public static String editEveryTime;
    public static String currentAvailableMsg;
    public static String currentAwayMsg;
    public static String currentInMtgMsg;
    public static String currentDndMsg;
    public static String please_select_a_file_to_import;
    public static String please_select_a_file_to_export;
    public static String cantEditDefaultCommunity;
    public static String the_file_already_exists;
    public static String contactList;
    public static String contactListWindow;
    public static String contactListPrefsHeader;
    public static String displaySettings;
    public static String contactListFont;
    public static String change;
    /**
     * change, changeButton and, further down, changeBtn are three independent fields. Each is
     * filled by the same loader call, so switching a caller from one to another changes only which
     * text it reads.
     */
    public static String changeButton;
    public static String browseButton;
    public static String isAnExternalGroup;
    public static String isAPublicGroup;
    public static String isAPersonalGroup;
    public static String addNewSubGroup;
    public static String removeFromContactList;
    public static String addToContactList;
    public static String groupContents;
    public static String mustBeLoggedInToSeeGroupContents;
    public static String mustBeLoggedInToImport;
    public static String resetToDefault;
    public static String hideWhenMinimized;
    public static String showCommunityIconBackground;
    public static String backgroundIconTransparency;
    public static String startupStatus;
    public static String startupStatusLabel;
    public static String startupStatusExplanation;
    public static String remove;
    public static String newloc;
    public static String setCurrent;
    public static String removeEllipses;
    public static String open;
    public static String manageCommunity;
    public static String manageCommunities;
    public static String privacySettings;
    public static String PrivacyPreferencePage_title;
    public static String logOn;
    public static String logOff;
    public static String reconnect;
    public static String reconnecting;
    public static String disconnected;
    public static String connecting;
    public static String cancelLogon;
    public static String cancel;
    public static String editCurrentStatusMsg;
    public static String setToAvailable;
    public static String setToAway;
    public static String setToDnd;
    public static String setToInMtg;
    public static String all;
    public static String allCommunities;
    public static String removeCommunityWarning;
    public static String removeCommunity;
    public static String statusMessages;
    public static String statusPrefHeader;
    public static String promptMeToEditAvailable;
    public static String promptMeToEditAway;
    public static String promptMeToEditInAMtg;
    public static String promptMeToEditDnd;
    public static String messageSeenWhenAvailable;
    public static String messageSeenWhenAway;
    public static String messageSeenWhenIdle;
    public static String messageSeenWhenInAMtg;
    public static String messageSeenWhenDnd;
    public static String learnMoreAboutInAMtg;
    public static String fileMenuItem;
    public static String fileLabel;
    public static String defaultBrackets;
    public static String fileError;
    public static String communitiesMenuItem;
    public static String newMenuItem;
    public static String addMenuItem;
    public static String contactMenuItem;
    public static String groupMenuItem;
    public static String communityMenuItem;
    public static String openChatHistoryMenuItem;
    public static String openRecordedVoiceChatsMenuItem;
    public static String manageCommunitiesMenuItem;
    public static String importContactListMenuItem;
    public static String exportContactListMenuItem;
    public static String preferencesMenuItem;
    public static String exitMenuItem;
    public static String editMenuItem;
    public static String editNicknameMenuItem;
    public static String renameGroupMenuItem;
    public static String cutMenuItem;
    public static String copyMenuItem;
    public static String pasteMenuItem;
    public static String deleteMenuItem;
    public static String viewMenuItem;
    public static String showMenuItem;
    public static String actionBarMenuItem;
    public static String contactListMenuItem;
    public static String quickFindMenuItem;
    public static String resourceAreaMenuItem;
    public static String statusBarMenuItem;
    public static String myGroupsMenuItem;
    public static String myCommunitiesMenuItem;
    public static String myContactsMenuItem;
    public static String onlineOnlyMenuItem;
    public static String groupsAZMenuItem;
    public static String contactsAZMenuItem;
    public static String shortNamesMenuItem;
    public static String alwaysOnTopMenuItem;
    public static String groupContentMenuItem;
    public static String actionsMenuItem;
    public static String toolsMenuItem;
    public static String showCommunities;
    public static String setAvailabilityMenuItem;
    public static String whoCanSeeMeMenuItem;
    public static String privacyLists;
    public static String chatMenuItem;
    public static String inviteToChatMenuItem;
    public static String callMenuItem;
    public static String voiceChatMenuItem;
    public static String instantMeetingMenuItem;
    public static String sendMenuItem;
    public static String announcementMenuItem;
    public static String announcementGroupMenuItem;
    public static String emailMenuItem;
    /**
     * emailMenuItem and emailMenuItem1 are separate declarations; the trailing 1 is part of the
     * identifier, not an index. No array or lookup by number exists in this class.
     */
    public static String emailMenuItem1;
    public static String fileElipseMenuItem;
    public static String alertMeWhenMenuItem;
    public static String removeAlertsMenuItem;
    public static String removeAlertsByContactMenuItem;
    public static String alertMeWhenAvailableMenuItem;
    public static String alertsMenuItem;
    public static String availableToolsMenuItem;
    public static String attendMeetingMenuItem;
    public static String scheduleMeetingMenuItem;
    public static String testMeetingMenuItem;
    public static String helpMenuItem;
    public static String sametime75ExportMenuItem;
    public static String toMultiCommExportMenuItem;
    public static String sametimeConnectExportMenuItem;
    public static String toCommunityFileMenuItem;
    public static String toSingleCommExportMenuItem;
    public static String importFromServerMenuItem;
    public static String importFromFileMenuItem;
    public static String importFromCommFileMenuItem;
    public static String communitContactsMenuItem;
    public static String sametime75ImportMenuItem;
    public static String multiCommunityFile;
    public static String fromMultiCommExportMenuItem;
    public static String sametimeConnectImportMenuItem;
    public static String commProviderImportMenuItem;
    public static String showActionBarMenuItem;
    public static String showContactListMenuItem;
    public static String showQuickFindMenuItem;
    public static String showMiniAppsMenuItem;
    public static String showStatusBarMenuItem;
    public static String helpTopicsMenuItem;
    public static String sametimeOnWebMenuItem;
    public static String aboutSametimeMenuItem;
    public static String refreshPersonMenuItem;
    public static String imCommunities;
    public static String contactListConflict;
    public static String contactListConflictServerCopy;
    public static String contactListConflictLocalCopy;
    public static String contactListConflictText;
    public static String contactListConflictText2;
    public static String contactListSync;
    public static String contactListSyncText;
    public static String remoteContactListNowAvailable;
    public static String keepLocal;
    public static String replaceLocal;
    public static String mergeLists;
    public static String askMeWhatToDo;
    public static String keepNew;
    public static String replaceNew;
    public static String mergeNewAndOldLists;
    /**
     * ok, together with yes_button and no_button declared later, is an ordinary mutable static
     * field like every other here. Nothing stops a caller from assigning it, and such a write
     * affects every dialog code that reads it afterwards.
     */
    public static String ok;
    public static String selectFileToImport;
    public static String selectFileToExport;
    public static String noImportBadFileType;
    public static String noImportFileNotExist;
    public static String confirmReplace;
    public static String fileAlreadyExists;
    public static String addingACommunity;
    public static String newProviderTypeCommunity;
    public static String selectCommunityType;
    public static String availableCommunityTypes;
    public static String nextButton;
    public static String workGroupName;
    public static String groupName;
    public static String members;
    public static String addContact;
    public static String addContactToolTip;
    public static String newContactMenuItem;
    public static String addCommunity;
    public static String newCommunityMenuItem;
    public static String lotusSametimeConnect;
    public static String ibmLotusSametimeConnect;
    public static String quickFind;
    public static String iAmAvailableEllipsis;
    public static String iAmAwayEllipsis;
    public static String inMtgEllipsis;
    public static String dndEllipsis;
    public static String iAmAvailable;
    public static String iAmAway;
    public static String iAmInMtg;
    public static String iAmDnd;
    public static String iAmOffline;
    public static String logOnAll;
    public static String logOffAll;
    public static String setAllToAvailable;
    public static String setAllToAway;
    public static String setAllToDnd;
    public static String setAllToInMtg;
    public static String addGroup;
    public static String newGroupMenuItem;
    public static String addNewGroup;
    public static String renamePrivateGroup;
    public static String enterNewGroupNameFor;
    public static String editNickname;
    public static String enterNewNicknameFor;
    public static String groupSlashPartnerDeletion;
    public static String deleteGroupsOrPartnersConfirm;
    public static String unknown_location;
    public static String click_to_set_status;
    public static String click_to_chat;
    public static String selectImportCommunity;
    public static String sametimeConnectDatFile;
    public static String selectCommunity;
    /**
     * Ten fields with suffixes 0 through 9 are declared one by one rather than as an array. Code
     * cannot loop over them by index and must name each one, for example PrivacyPreferencePage_3.
     */
    public static String PrivacyPreferencePage_0;
    public static String PrivacyPreferencePage_1;
    public static String PrivacyPreferencePage_2;
    public static String PrivacyPreferencePage_3;
    public static String PrivacyPreferencePage_4;
    public static String PrivacyPreferencePage_5;
    public static String PrivacyPreferencePage_6;
    public static String PrivacyPreferencePage_7;
    public static String PrivacyPreferencePage_8;
    public static String PrivacyPreferencePage_9;


    // page specific
    // AddContactWizardDlg
    public static String privacy_dialog_title;
    /**
     * addgroup_dialog_title, title2 and title3 are independent fields. The unsuffixed name is not
     * a fallback for the numbered ones.
     */
    public static String addgroup_dialog_title;
    public static String addgroup_dialog_title2;
    public static String addgroup_dialog_title3;
    public static String addgroup_dialog_description;
    public static String addgroup_dialog_description2;
    public static String addgroup_dialog_tooltip1;
    public static String addgroup_dialog_tooltip2;
    public static String addgroup_dialog_label1;
    public static String addgroup_dialog_label2;
    public static String addgroup_dialog_label3;
    public static String addgroup_dialog_label4;
    public static String addgroup_dialog_label5;
    public static String addgroup_dialog_label6;
    public static String addgroup_dialog_label7;
    public static String addgroup_dialog_label8;
    public static String addgroup_dialog_table_header1;
    public static String addgroup_dialog_table_header2;
    public static String addgroup_dialog_messagebox_title1;
    public static String addgroup_dialog_messagebox_message1;
    public static String addgroup_dialog_messagebox_message2;
    /**
     * The messagebox_message suffixes in this run are 1, 2, 4, 5, 7, 8 and 9. No
     * addgroup_dialog_messagebox_message3 or _message6 is declared, so code that refers to either
     * one does not compile.
     */
    public static String addgroup_dialog_messagebox_message4;
    public static String addgroup_dialog_messagebox_message5;
    public static String addgroup_dialog_messagebox_message7;
    public static String addgroup_dialog_messagebox_message8;
    public static String addgroup_dialog_messagebox_message9;

    public static String addcontact_dialog_lookup_tab_title;
    public static String addcontact_dialog_browse_tab_title;
    public static String addcontact_dialog_externaluser_label;
    public static String addcontact_dialog_search_results_onematch_label;
    public static String addcontact_dialog_search_results_manymatches_label;
    public static String addcontact_dialog_browsetab_directory_label;
    public static String addcontact_dialog_provider_label;
    public static String addcontact_dialog_external_user_warning;
    public static String internalDomainNotValidForExternalContact;
    public static String addcontact_dialog_name_appears;
    public static String addcontact_dialog_name_appears_multiple_groups;
    public static String addcontact_dialog_name_not_found;
    public static String addcontact_dialog_too_many_matches;
    public static String addcontact_dialog_not_logged_in;
    public static String addcontact_dialog_no_dir_browse;
    public static String addcontact_dialog_new_title;
    public static String addcontact_dialog_title;
    public static String addcontact_dialog_title2;
    public static String addcontact_dialog_confirm_title;
    public static String addcontact_dialog_description;
    public static String addcontact_dialog_community_list_separator1;
    public static String addcontact_dialog_community_list_separator2;
    /**
     * addcontact_dialog_label has an unsuffixed form plus label1 through label6, which makes seven
     * separate fields. The bare name is not the same field as label1.
     */
    public static String addcontact_dialog_label;
    public static String addcontact_dialog_label1;
    public static String addcontact_dialog_label2;
    public static String addcontact_dialog_label3;
    public static String addcontact_dialog_label4;
    public static String addcontact_dialog_label5;
    public static String addcontact_dialog_label6;
    public static String addcontact_dialog_table_header1;
    public static String addcontact_dialog_table_header2;
    public static String addcontact_dialog_table_header3;
    public static String addcontact_dialog_table_message1;
    public static String addcontact_dialog_table_message2;
    public static String addcontact_dialog_quick_finish_message1;
    public static String addcontact_dialog_quick_finish_message2;
    public static String addcontact_dialog_quick_finish_message3;
    public static String addcontact_dialog_messagebox_message1;
    public static String addcontact_dialog_messagebox_message2;
    public static String addcontact_dialog_messagebox_message3;
    /**
     * This run has messagebox_message1, 2, 3, 5, 6, 7 and 8. There is no
     * addcontact_dialog_messagebox_message4 field.
     */
    public static String addcontact_dialog_messagebox_message5;
    public static String addcontact_dialog_messagebox_message6;
    public static String addcontact_dialog_messagebox_message7;
    public static String addcontact_dialog_messagebox_message8;
    public static String addcontact_dialog_contactadded;
    public static String addcontact_dialog_no_dir_service;

    // Change Group
    public static String changegroup_dialog_title;
    public static String changegroup_dialog_select_group;
    public static String changegroup_dialog_create_group;
    public static String changegroup_dialog_add_subgroup;


    //AddGroupDlg
    public static String addgroup_dialog_add_subgroup;

    //AutoSetStatusPreferencePage
    public static String autoStatusPreferencePageHeader;
    public static String changeStatusToInMtg;
    public static String changeInMtgStatusManually;
    public static String whileParticipatinInMtgs;
    public static String promptMeBeforeChangingStatus;
    public static String autoChangeMyStatus;
    public static String statusMessage;
    public static String onlyWhenSharingMyScreen;
    public static String minutes;
    public static String autoStatusSettings;
    public static String cantChatNowInMtg;
    public static String ImSharingMyScreen;
    public static String autoAway;
    public static String setToAwayWhenLocked;
    public static String autoSetToActive;
    public static String autoSetToAway;
    public static String meetingWarning;
    public static String showHoverBizCard;
    public static String hoverAfterSec;
    public static String showBizCards;



    //CommProviderPage
    public static String singleCommunityDefMsgArea;
    public static String multiCommunityExtranPossibleDefMsgArea;
    public static String multiCommunityDefMsgArea;
    public static String DnDMsgArea;

    // AddCommunityWizardPage
    public static String enterName;
    public static String browseForName;
    public static String extrnalContact;
    /**
     * addBtn, lookupBtn, closeBtn and changeBtn share a Btn suffix, while browseButton and
     * changeButton above use Button. Both spellings coexist as separate fields, so a caller must
     * match the one declared.
     */
    public static String addBtn;
    public static String lookupBtn;
    public static String closeBtn;
    public static String changeBtn;
    public static String nicknameLab;
    public static String addToGroupLab;
    public static String userName;
    public static String nameMatches;
    public static String findNamesStartingWith;
    public static String addWindowTitle;
    public static String nameColHeader;
    public static String shortnameColHeader;
    public static String titleColHeader;
    public static String emailColHeader;
    public static String confirmationMsg;
    public static String confirmationMsgPubGroup;
    public static String confirmationMsgExternal;
    public static String newGroupMsg;
    public static String newGroup;
    public static String addAsaSubGroupCB;
    public static String selectAGroup;
    public static String errorFindUser;
    public static String userAddedOkMsg;
    public static String chooseOneUser;
    public static String communityLab;
    public static String addaNewPrivtaeGroup;
    public static String searchForPublicGroup;
    public static String addaNewGroup;
    public static String removeGroupMsg;
    public static String removeUserMsg;
    public static String groupNameLab;
    public static String searchBtn;
    public static String cannotOpenChatTitle;
    public static String removeNodeContextMenuTxt;
    public static String person_exists_message;
    /**
     * yes_button, no_button and do_not_show_again are plain strings. Any checkbox or button state
     * that goes with them is kept elsewhere, because this class holds only text.
     */
    public static String yes_button;
    public static String no_button;
    public static String do_not_show_again;
    public static String group_hover_text_basic;
    public static String group_hover_text;
    public static String add_contact_info;


    // Message location keys
    public static String en;
    /**
     * Each of these fields is independent. pt and pt_BR, or zh_CN and zh_TW, are distinct
     * declarations, and nothing in this class falls back from one to the other when a value is
     * null.
     */
    public static String zh_CN;
    public static String zh_TW;
    public static String ja;
    public static String ko;
    public static String fr;
    public static String de;
    public static String it;
    public static String es;
    public static String pt_BR;
    public static String cs;
    public static String da;
    public static String nl;
    public static String fi;
    public static String el;
    public static String hu;
    /**
     * no and it are legal field names because neither is a Java keyword. They are referenced as
     * Messages.no and Messages.it like the rest.
     */
    public static String no;
    public static String pl;
    public static String pt;
    public static String ru;
    public static String sv;
    public static String tr;
    public static String iw;
    public static String ar;
    public static String kk;
    public static String ca;
    public static String sk;
    public static String sl;
    public static String th;
    public static String hr;
    public static String ro;
    public static String sr;
    public static String lv;

    /**
     * The online-count strings come in plain, with_total and accessibility variants, each its own
     * field. Code that switches between visual and accessible output picks a different field; it
     * does not reformat one string.
     */
    public static String public_group_online_count;
    public static String public_group_online_count_with_total;
    public static String public_group_online_count_with_total_accessibility;
    public static String private_group_online_count;

    //Away UI Toolkit
    public static String autoSetMyStatus;
    public static String autoStatusMessage;
    public static String statusLabel;

    public static String setStatusWhenBack;
    public static String whenNotUsing;
    public static String whenNotUsingTitle;
    public static String whenNotUsingLabel;
    public static String whenLocked;
    public static String whenLockedTitle;

    public static String warning;

    public static String accessibilityPreviousText;
    public static String accessibilityNextText;
    /**
     * The private and public accessibility counts, plus separate unit and units fields, are all
     * declared here. Singular or plural choice happens in whatever code reads them, not in this
     * class.
     */
    public static String private_group_online_count_accessibility;
    public static String public_group_online_count_accessibility;
    public static String group_online_count_unit_accessibility;
    public static String group_online_count_units_accessibility;
    public static String server_status_connected;
    public static String server_status_offline;

    public static String applicationPanels;
    public static String showMyStatusBarMenuItem;

    public static String optional_startupCheck_preference;

    /**
     * quickFindText, quickFindText_Tele and pref_quickFindText further down are three unrelated
     * fields. The suffix or prefix is part of each name and does not select a variant at run time.
     */
    public static String quickFindText;
    public static String quickFindText_Tele;
    public static String chats;
    public static String capitalChat;
    public static String chat;

    // Invite dialog
    public static String InviteDialog_error_intstMeetinggcould_not_start_header;
    /**
     * prefs_confirm_more_than_x_invite is a single string field. Any threshold implied by its name
     * is not stored or checked in this class.
     */
    public static String prefs_confirm_more_than_x_invite;

    public static String inviteToConfirmationHeader;
    public static String inviteToConfirmation;
    public static String inviteToConfirmationCheckbox;

    public static String removeWhiteList;
    public static String removeBlackList;
    public static String updateButtonLable;

    public static String resolverTableName;
    public static String resolverTableServer;
    public static String resolverTableEMail;
    public static String resolverTableTitle;
    public static String resolverFailed;
    public static String unresolved;
    public static String NotesLockTitle;
    public static String whenNotesLocked;
    public static String useServerForLookupBtn;
    public static String resetCache;
    public static String contactListUpdated;
    public static String contactListUpdatedText;
    public static String cannotadduser;
    public static String settingLockedWarning;
    public static String cannotStartChat;
    public static String cannotaddpublicgroup;
    public static String resetNicknamesMenuItem;
    public static String resetNicknamesWarning;

    /**
     * The pubGroupCannotBeWatched and pubGroupCannotBeAdded runs are parallel but not identical.
     * For example, there is a Watched variant for ContainsNoMembers, Disabled and Offline, but no
     * Added variant of those. Code that maps one reason onto both families needs a case for the
     * missing Added entries.
     */
    public static String pubGroupCannotBeWatchedExceedsContactSizeLimit;
    public static String pubGroupCannotBeWatchedExceedsGroupSizeLimit;
    public static String pubGroupCannotBeWatchedContainsNoMembers;
    public static String pubGroupCannotBeWatchedSizeUnknown;
    public static String pubGroupCannotBeWatchedExcluded;
    public static String pubGroupCannotBeWatchedDisabled;
    public static String pubGroupCannotBeWatchedOffline;
    public static String pubGroupWatchPending;
    public static String pubGroupIsWatched;
    public static String pubGroupCannotBeAddedExceedsContactSizeLimit;
    public static String pubGroupCannotBeAddedExceedsGroupSizeLimit;
    public static String pubGroupCannotBeAddedSizeUnknown;
    public static String pubGroupCannotBeAddedExcluded;
    /**
     * disableGroupSubscription and enableGroupSubscription are two fields, not one toggled string.
     * A caller reads whichever matches the current state it tracks.
     */
    public static String disableGroupSubscription;
    public static String enableGroupSubscription;

    public static String secondaryActionToolbarButton;
    public static String sortByLastChat;
    public static String sortByContactName;
    public static String sortByGroupName;
    public static String viewOfflineMessages;
    public static String offlineMessages;
    public static String offlineMessageFrom;
    public static String offlineMessageReceived;
    public static String offlineMessageText;
    public static String folderElipseMenuItem;
    public static String removeGroupFromContactList;
    public static String removeGroupFromContactListMenuItem;
    public static String emailGroupMenuItem;
    public static String addgroupOK;
    public static String editstatusConfirm;
    public static String pref_quickFindText;

    public static String pref_contactlist_title;

    public static String settingsAndOptions;
    public static String callingOptionsMenuItem;
    public static String manageContactsMenuItem;
    public static String editMessage;
    public static String offlineStatusMessage;
    public static String pluginsMenuItem;
    public static String location_tooltip;
    public static String show_communities_tooltip;
    public static String hide_communities_tooltip;


    public static String eventslabel;
    public static String autostatusLabel;

    public static String unableToChatTitle;

    /**
     * unableToChatTitle and unableToChatTitle1 are distinct fields; the 1 belongs to the
     * identifier.
     */
    public static String unableToChatTitle1;

    public static String pref_contactlist_launch_header;
    public static String pref_notifyme_title;
    public static String pref_set_notification_appearance;
    public static String pref_notification;
    public static String pref_notifyme_label;
    public static String pref_server_community_detail_label;
    public static String pref_server_community_setting;

    // personal contact delete warning dailog store
    public static String learnMoreContactSync;

    public static String addcontact_search_option_default;

    public static String nicknametip;
    // preference view button label
    public static String view_button_label;

    /**
     * The saml_ fields are declared last but are filled by the same static-block call as all the
     * others. Appending a field here needs no other change in this class.
     */
    public static String saml_login_type;
    public static String saml_username_tag;
    public static String saml_password_tag;
    public static String saml_submit_tag;
    public static String saml_select_community;
    public static String saml_community_tip;
    /**
     * Last declaration in the class. A new field added anywhere in this body, including below this
     * one, is still assigned nothing by the class itself and depends on the static-block call like
     * the rest.
     */
    public static String saml_community;
}
