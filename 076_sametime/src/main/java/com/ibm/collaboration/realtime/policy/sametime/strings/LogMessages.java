/*
 * Holds the log message texts as public static String fields that NLS.initializeMessages fills
 * once, when the class is first loaded, from the properties bundle named by BUNDLE_NAME. Each
 * field's own name is its key in that bundle, so renaming a field means renaming the matching key
 * too, or the field won't receive its text. No state changes after loading; callers only read the
 * fields.
 */
package com.ibm.collaboration.realtime.policy.sametime.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Message constants for logging.
 */
public class LogMessages extends NLS {
    /**
     * Base name of the properties bundle, in dotted form; NLS resolves it to a logmessages
     * properties file in the strings package and picks locale variants by the usual bundle naming
     * rules.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.policy.sametime.strings.logmessages";
    /**
     * These fields must stay public, static and non-final, because NLS assigns them by reflection
     * during static initialization and passes over fields that don't match those modifiers.
     */
    public static String DefaultPolicyParser_11;
    public static String info_DefaultPolicyParser_5;
    public static String info_DefaultPolicyParser_6;
    public static String SametimePolicyCache_100;
    public static String SametimePolicyCache_104;
    public static String SametimePolicyCache_105;
    public static String SametimePolicyCache_11;
    public static String SametimePolicyCache_16;
    public static String SametimePolicyCache_3;
    public static String SametimePolicyCache_4;
    public static String SametimePolicyCache_6;
    public static String SametimePolicyCache_91;
    public static String SametimePolicyCache_94;
    public static String SametimePolicyCache_97;
    public static String SametimePolicyCacheMgr_1;
    public static String SametimePolicyCacheMgr_3;
    public static String SametimePolicyService_1;
    public static String SametimePolicyService_2;
    public static String SametimePolicyService_3;
    public static String SametimePolicyService_4;
    public static String SametimePolicyServiceFactory_3;
    public static String SametimePolicyServiceFactory_4;
    public static String SametimePolicyServiceFactory_6;
    public static String SametimePolicyServiceFactory_7;
    public static String SametimePolicyServiceFactory_8;
    public static String info_SametimePolicyServiceFactory_9;
    public static String trace_pol_handling_server_attrs;
    public static String info_create_pol_cache;
    public static String info_rmv_pol_cache;
    public static String info_st_server_version;
    public static String info_st_server_presevenfive;
    public static String err_pol_query_failed;
    public static String warn_polsvc_notavail;
    public static String exNotifyingListener;
    public static String handleAttribPolicyTimingIssue;
    public static String trace_unhandledAttribAdd;
    public static String trace_unhandledAttrAddExist;
    public static String trace_unhandledPolicyAdd;
    public static String trace_unhandledPolicyAddExist;
    public static String trace_printAllPolicies;
    public static String trace_printAllAddonPolicies;
    public static String trace_printAllAddonAttributes;
    public static String trace_serverattributes_loaded;
    public static String trace_serverattributes_no_addon;
    public static String trace_serverattributes_addon;
    public static String trace_serverattributes_added;
    public static String warn_serverattributes_bad;
    public static String warn_serverattributes_dupe_default;
    public static String warn_serverattributes_dupe_contrib;
    public static String warn_serverattributes_parse_error;
    public static String warn_exNotifyingListener;
    public static String processingAdminUpdateSitePolicy;
    public static String managedSettingsUpdateSitePolicyJobAlreadyInProgress;
    public static String managedSettingsUpdateSitePolicyJobComplete;
    public static String checkingForMgdSettingsFile;
    public static String locatedMgdSettingsFile;
    public static String skippingMgdSettingsFile;
    public static String notifyingProviderUpdateListeners;
    public static String runningMgdSettingsUpdate;
    public static String notCheckingRemoteMgdSettings;
    public static String noRemoteMgdSettingsFound;
    public static String trace_attributePolicyMismatch;
    public static String policyValueConvertException;
    public static String altConfigDisabled;
    public static String noUpdateUrlInPolicyCheckingPrefOverride;
    public static String noUpdateUrlInPrefs;
    public static String checkingForRemoteConfigFile;
    public static String locatedRemoteConfigFile;
    public static String skippingRemoteConfigFile;
    public static String noRemoteConfigFound;
    public static String adminUpdateSitePolicyJobComplete;
    public static String notRunningAdminUpdateSitePolicyJobNotLoggedIn;
    public static String mgdConfigDisabled;
    public static String logLevelConfigMgrDisabled;
    public static String nextAdminUpdateSitePolicyJobNoGo;
    public static String noMoreAdminUpdateSitePolicyJobs;
    public static String existingAdminUpdateSitePolicyJobInProgress;
    public static String existingAdminUpdateSitePolicyJobInProgress2;
    public static String adminUpdateSitePolicyJobMgrProcessingAdminUpdateSitePolicy;
    public static String adminUpdateSitePolicyJobMgrSchedulingFirstJob;
    public static String noAdminUpdateSitePolicyJobs;
    public static String schedAdminUpdateSitePolicyJob;
    public static String adminUpdateSitePolicyJobDone;
    public static String processingAdminLogLevels;
    public static String loadingLogLevelsFromUrl;
    public static String settingLoggerToLevel;
    public static String exSettingLoggerToLevel;
    public static String skippingLoggerNoLevel;
    public static String noLogLevelsFound;
    public static String adminLogLevelPropsDebug;
    public static String schedHandleAdminUpdatePolicyUrlPrefJob;
    public static String cancelingHandleAdminUpdatePolicyUrlPrefJob;
    public static String handlingPrefBasedAdminUrl;
    /**
     * Any new field should be declared without an initializer, because a field placed after the
     * static block with an initializer of its own would have its bundle text overwritten when that
     * initializer runs.
     */
    public static String notHandlingPrefBasedAdminUrl;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
    }
}
