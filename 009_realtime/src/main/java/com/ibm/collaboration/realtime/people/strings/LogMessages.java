/*
 * Holds the log text of the people package as public static String fields, which the Eclipse NLS
 * class fills when this class is first loaded. The static initializer passes the bundle base name
 * and this class to NLS.initializeMessages. That call finds the properties file for the current
 * locale and assigns each value to the field whose name equals its key. No code here writes the
 * fields afterwards, so callers just read them, for example LogMessages.exRemovingPerson, and can
 * format them further with NLS.bind. The class is never instantiated and serves only as a
 * container for these fields.
 */
package com.ibm.collaboration.realtime.people.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Provides access to the elements in the local string resource bundle file
 */
public final class LogMessages extends NLS {
    /**
     * Base name of the bundle, written with dots. NLS turns it into a resource path ending in
     * logmessages.properties and tries locale-specific variants, such as a language suffix, before
     * the base file. If the properties file is moved or renamed without changing this string, no
     * field below finds its key.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.people.strings.logmessages"; //$NON-NLS-1$

    /**
     * Each field must stay public, static and non-final so NLS can assign it by reflection. Its
     * name is the lookup key, so renaming a field here without renaming the key in every locale
     * file leaves it without its text. A key with no matching field is not assigned anywhere. A
     * field with no key gets a placeholder message naming the key rather than null.
     */
    public static String exLoadingPersonFile;

    public static String exRemovingPerson;

    public static String foundNameInPersonCache;

    public static String foundNameInPersonCacheButIgnoring;

    public static String warn_exCreatingResolveOp;

    public static String activeLiveNameResolverJobs;

    public static String creatingNewResolveOp;

    public static String consolidatedResolveOps;

    public static String creatingNewLiveNameResolverJob;

    public static String consolidatedLiveNameResolverJob;

    public static String liveNameResolverJobCompleted;

    public static String liveNameResolverJobStarted;

    /**
     * Keys such as DirectoryLookupThread_11 keep their numeric suffix as part of the name. The
     * numbers need not be consecutive, but each name must match the properties file exactly,
     * including case.
     */
    public static String DirectoryLookupThread_11;

    public static String DirectoryLookupThread_12;

    public static String DirectoryLookupThread_14;

    public static String DirectoryLookupThread_17;

    public static String DirectoryLookupThread_20;

    public static String DirectoryLookupThread_27;

    public static String DirectoryLookupThread_3;

    public static String DirectoryLookupThread_4;

    public static String DirectoryLookupThread_5;

    public static String DirectoryLookupThread_8;

    /**
     * A key can also join a class-style prefix to a descriptive tail, as this one does. NLS does
     * not parse the name in any way.
     */
    public static String DirectoryLookupThread_BCDisplayNameChange;

    public static String DirectoryLookupThread_UpdateDisplayNameException;

    public static String warn_exNotifyingListener;

    public static String ExtendedStatusMgr_0;

    public static String ExtendedStatusMgr_1;

    public static String ExtendedStatusMgr_4;

    public static String ExternalGroupLookupThread_10;

    public static String ExternalGroupLookupThread_3;

    public static String ExternalGroupLookupThread_6;

    public static String ExternalGroupLookupThread_7;

    /**
     * Prefixes such as warn_, err_ and info_ are plain parts of the key, and NLS attaches no
     * meaning to them.
     */
    public static String warn_exWatchingPubGroup;

    public static String err_failedToLocatePeopleService;

    public static String info_exCreatingImage;

    public static String info_exSavingPersonImage;

    public static String info_exLookingUpUserAttribs;

    public static String warn_exPersistingPerson;

    public static String warn_exGettingPhoto;

    public static String warn_failedToSubscribe;

    public static String warn_failureParsingPersonFile;

    public static String GroupContentLookupJob_2;

    public static String GroupServiceImpl_0;

    public static String GroupServiceImpl_10;

    public static String GroupServiceImpl_12;

    public static String GroupServiceImpl_14;

    public static String GroupServiceImpl_15;

    public static String GroupServiceImpl_2;

    public static String GroupServiceImpl_4;

    public static String GroupServiceImpl_8;

    public static String info_GroupUtil_0;

    public static String LiveNameActionDelegate_0;

    public static String LiveNameActionDelegate_1;

    public static String LiveNameActionDelegate_2;

    public static String LiveNameActionDelegate_8;

    public static String LiveNameResolverImpl_1;

    public static String LiveNameResolverImpl_11;

    public static String LiveNameResolverImpl_12;

    public static String LiveNameResolverImpl_15;

    public static String LiveNameResolverImpl_17;

    public static String LiveNameResolverImpl_19;

    public static String LiveNameResolverImpl_2;

    public static String LiveNameResolverImpl_25;

    public static String LiveNameResolverImpl_4;

    public static String LiveNameResolverImpl_6;

    public static String LiveNameResolverImpl_7;

    public static String LiveNameResolverImpl_9;

    public static String LiveNameResolverJob_1;

    public static String LiveNameResolverJob_2;

    public static String LiveNameResolverJob_3;

    public static String LiveNameResolverJob_5;

    public static String LiveNameResolverJob_7;

    public static String LiveNameServiceUtil_0;

    public static String info_LiveNameServiceUtil_1;

    public static String LookupAdapter_0;

    public static String LookupAdapter_11;

    public static String LookupAdapter_2;

    public static String LookupAdapter_4;

    public static String LookupAdapter_8;

    public static String NetworkOriginConfigParser_6;

    public static String NetworkOriginConfigParser_7;

    public static String NetworkOriginInfoJob_1;

    public static String NetworkOriginInfoJob_2;

    public static String NetworkOriginInfoJob_3;

    public static String NetworkOriginInfoJob_5;

    public static String NetworkOriginMgr_1;

    public static String NetworkOriginStatusProvider_0;

    public static String PeopleCacheMgr_19;

    public static String PeopleCacheMgr_3;

    public static String PeopleCacheMgr_4;

    public static String PeopleCacheMgr_8;

    public static String PeoplePlugin_12;

    public static String PeopleServiceImpl_0;

    public static String PeopleServiceImpl_1;

    public static String PeopleServiceImpl_11;

    public static String PeopleServiceImpl_14;

    public static String PeopleServiceImpl_2;

    public static String PeopleServiceImpl_21;

    public static String PeopleServiceImpl_23;

    public static String PeopleServiceImpl_27;

    public static String PeopleServiceImpl_28;

    public static String PeopleServiceImpl_3;

    public static String PeopleServiceImpl_38;

    public static String PeopleServiceImpl_39;

    public static String PeopleServiceImpl_4;

    public static String PeopleServiceImpl_41;

    public static String PeopleServiceImpl_42;

    public static String PeopleServiceImpl_43;

    public static String PeopleServiceImpl_44;

    public static String PeopleServiceImpl_45;

    public static String PeopleServiceImpl_46;

    public static String PeopleServiceImpl_5;

    public static String PeopleServiceImpl_6;

    public static String PeopleServiceImpl_7;

    public static String PeopleServiceImpl_8;

    public static String PeopleServiceImpl_9;

    public static String PersonAdapter_0;

    public static String PersonAdapter_1;

    public static String PersonAdapter_10;

    public static String PersonAdapter_13;

    public static String PersonAdapter_15;

    public static String PersonAdapter_17;

    public static String PersonAdapter_19;

    public static String PersonAdapter_2;

    public static String PersonAdapter_21;

    public static String PersonAdapter_22;

    public static String PersonAdapter_26;

    public static String PersonAdapter_27;

    public static String PersonAdapter_30;

    public static String PersonAdapter_32;

    public static String PersonAdapter_35;

    public static String PersonAdapter_37;

    public static String PersonAdapter_38;

    public static String PersonAdapter_5;

    public static String PersonGroupAdapter_0;

    public static String PersonGroupAdapter_12;

    public static String PersonGroupAdapter_15;

    public static String PersonGroupAdapter_18;

    public static String PersonGroupAdapter_2;

    public static String PersonGroupAdapter_3;

    public static String PersonGroupAdapter_5;

    public static String PersonGroupAdapter_7;

    public static String PersonGroupAdapter_9;

    public static String PersonParser_0;

    public static String PersonParser_8;

    /**
     * SwtBusinessCardImpl_21 begins a run of 40 keys: 21, then 29 through 67. The gap in the
     * numbering is harmless because nothing here iterates over the fields by number.
     */
    public static String SwtBusinessCardImpl_21;

    public static String SwtBusinessCardImpl_29;

    public static String SwtBusinessCardImpl_30;

    public static String SwtBusinessCardImpl_31;

    public static String SwtBusinessCardImpl_32;

    public static String SwtBusinessCardImpl_33;

    public static String SwtBusinessCardImpl_34;

    public static String SwtBusinessCardImpl_35;

    public static String SwtBusinessCardImpl_36;

    public static String SwtBusinessCardImpl_37;

    public static String SwtBusinessCardImpl_38;

    public static String SwtBusinessCardImpl_39;

    public static String SwtBusinessCardImpl_40;

    public static String SwtBusinessCardImpl_41;

    public static String SwtBusinessCardImpl_42;

    public static String SwtBusinessCardImpl_43;

    public static String SwtBusinessCardImpl_44;

    public static String SwtBusinessCardImpl_45;

    public static String SwtBusinessCardImpl_46;

    public static String SwtBusinessCardImpl_47;

    public static String SwtBusinessCardImpl_48;

    public static String SwtBusinessCardImpl_49;

    public static String SwtBusinessCardImpl_50;

    public static String SwtBusinessCardImpl_51;

    public static String SwtBusinessCardImpl_52;

    public static String SwtBusinessCardImpl_53;

    public static String SwtBusinessCardImpl_54;

    public static String SwtBusinessCardImpl_55;

    public static String SwtBusinessCardImpl_56;

    public static String SwtBusinessCardImpl_57;

    public static String SwtBusinessCardImpl_58;

    public static String SwtBusinessCardImpl_59;

    public static String SwtBusinessCardImpl_60;

    public static String SwtBusinessCardImpl_61;

    public static String SwtBusinessCardImpl_62;

    public static String SwtBusinessCardImpl_63;

    public static String SwtBusinessCardImpl_64;

    public static String SwtBusinessCardImpl_65;

    public static String SwtBusinessCardImpl_66;

    public static String SwtBusinessCardImpl_67;

    /**
     * From here on, most fields use descriptive keys instead of the class-and-number form. Both
     * styles are loaded the same way by the single initializeMessages call.
     */
    public static String exNotifyingLiveNameResolveListener;

    public static String quickResolvedName;

    public static String ignoreRequestLiveNameCount;

    public static String ignoringLiveName;

    public static String ignoreRequestLookupNameCount;

    public static String ignoringLookupName;

    public static String resolveSucceededButIgnored;

    public static String resolveFailedFor;

    public static String resolveSkippedFor;

    public static String nameAddedToResolveList;

    public static String schedulingUpdatePersonStatusJob;

    public static String extCommPolicyIsTrueNoBroadcast;

    public static String extCommPolicyIsTrue;

    public static String extCommPolicyIsFalse;

    public static String sendingExtUserStatusEvent;

    public static String creatingOneToOneChatWith;

    public static String personNotSubscribable;

    public static String notifyingLiveNameListenerStatusChanged;

    public static String cannotCloseParsePersonFile;

    public static String checkOfflineMsgPolicy;

    public static String sendOfflineChatWindowEvent;

    /**
     * StatusCard_0 to StatusCard_9 form a run of ten keys. Adding StatusCard_10 needs both a new
     * field here and a matching entry in the bundle, because NLS fills only the fields that are
     * declared.
     */
    public static String StatusCard_0;

    public static String StatusCard_1;

    public static String StatusCard_2;

    public static String StatusCard_3;

    public static String StatusCard_4;

    public static String StatusCard_5;

    public static String StatusCard_6;

    public static String StatusCard_7;

    public static String StatusCard_8;

    public static String StatusCard_9;

    /**
     * Fields are matched by name, so their order in the class has no effect on loading.
     * MyBusinessCard_0 to MyBusinessCard_4 load the same way as the first field.
     */
    public static String MyBusinessCard_0;

    public static String MyBusinessCard_1;

    public static String MyBusinessCard_2;

    public static String MyBusinessCard_3;

    public static String MyBusinessCard_4;



    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
    }

    /**
     * The private constructor stops instantiation, so all access goes through the static fields.
     * The first read of any of those non-final fields runs the static initializer, and that is
     * what loads the bundle.
     */
    private LogMessages() {
    }

}
