/*
 * Supplies the log text for the Sametime provider as public static String fields, which
 * NLS.initializeMessages fills once when the class initializes. Each field is filled from the key
 * of the same name in the logmessages bundle of this package, using the locale variant if there is
 * one. Callers read a field directly or pass it to NLS.bind with arguments. TokenMgr, for example,
 * binds generateTokenFailed2 to a failure reason.
 */
package com.ibm.collaboration.realtime.community.sametime.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Log Message Strings
 *
 */
public class LogMessages extends NLS {

    /**
     * This is a bundle base name resolved on the class path, not a file path. Changing it points
     * every field at a different properties file.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.community.sametime.strings.logmessages"; //$NON-NLS-1$

    /**
     * The field names are the lookup keys. Renaming a field without renaming its properties key
     * leaves that field without its message. The fields must stay public, static and non-final so
     * NLS can assign them.
     */
    public static String warn_clientIdNotSetRtcSessionIsNull;
    public static String warn_clientIdNotSetStSessionIsNull;
    public static String warn_clientIdNotSetNullCommunityService;
    public static String info_NotesHelper_8;
    public static String warn_SametimeCommunityImpl_1;    
    public static String SametimeCommunityImpl_2;
    public static String SametimeCommunityImpl_3;
    public static String SametimeCommunityProviderInfo_2;
    public static String SametimeCommunityProviderInfo_5;
    public static String SametimePrivacyService_10;
    public static String SametimePrivacyService_3;
    public static String SametimePrivacyService_4;
    public static String SametimePrivacyService_5;
    public static String SametimePrivacyService_6;
    public static String SametimePrivacyService_7;
    public static String SametimePrivacyService_8;
    public static String SametimePrivacyService_9;
    public static String warn_stSelectiveStatusSvcUnavailable;
    public static String info_stPrivServiceNotAvailable;
    public static String warn_exNotifyingListener;
    public static String info_exGettingServerId;
    public static String info_exSavingUserCommunityIcon;
    public static String warnLogoutEventReceived;
    public static String logoutReasonCode;
    public static String logoutReasonName;
    public static String loginInProgress;
    public static String attemptReconnect;
    public static String logoutMsg;
    public static String gotClientIdFromCommOverride;
    public static String gotClientIdFromPluginProps;
    public static String gotClientIdFromRuntimeVersion;
    public static String setConnectionTimeout;
    public static String tokenGenerated;
    public static String generateTokenFailed;
    /**
     * TokenMgr passes the integer reason from a failed token event as the first bind argument.
     */
    public static String generateTokenFailed2;
    public static String unknown;
    public static String releasingSession;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
    }

    /** Private Ctor */
    private LogMessages() {}
}
