/*
 * Holds the log message texts of the update code as public static String fields, which the OSGi
 * NLS utility fills from a properties bundle when the class is initialized. Callers read a field
 * and pass it with its arguments to NLS.bind, as ClientVersionFilter does with
 * validatingFeatureAcceptability, so each text's numbered placeholders must line up with the
 * arguments its callers supply. The class keeps no other state and has no instances; the set of
 * field names is the whole contract with the bundle.
 */
package com.ibm.collaboration.realtime.update.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
    /**
     * Base name of the bundle, resolved through the class loader as logmessages.properties in this
     * package, plus any locale-suffixed variants picked for the current locale; if this value and
     * the file's location disagree, no field gets its text.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.update.strings.logmessages"; //$NON-NLS-1$

    /**
     * Each field name must equal a bundle key exactly, case included. The fields stay public,
     * static and non-final because NLS assigns them by reflection. A field with no matching key
     * gets a missing-message placeholder from NLS instead of real text.
     */
    public static String opSysDoesNotMatch;
    public static String opSysMatches;
    public static String exCheckingProvManifest;
    public static String loadingLocalManFile;
    public static String loadingManUpdates;
    public static String manUpdateAlreadyApplied;
    public static String processingManUpdate;
    public static String manStatusIsNow;
    public static String deletingSitePkg;
    public static String deletingLocalUpdateSite;
    public static String failedToDownloadPkg;
    public static String localUpdatePkgIsInvalid;
    public static String localPkgAlreadyExists;
    /**
     * Renaming any field here means renaming its key in the bundle as well. Callers bind to the
     * field at compile time, but the key is matched only at run time, so a mismatch shows up only
     * as wrong log output.
     */
    public static String exceededMaxDownloadAttempts;
    public static String reprocessingManUpdate;
    public static String runningManifestTypoFixup;
    public static String validatingUpdateSitePkg;
    public static String sleepingForXMins;
    public static String downloadingSitePkgTo;
    public static String unzippingSitePkgTo;
    public static String useListVal;
    public static String updateSiteListVal;
    public static String updateSiteListAlreadyContains;
    public static String updateSiteListDoesntContain;
    public static String updatingUpdateSiteList;
    public static String remoteManUrlIsValid;
    public static String remoteSitePkgUrlIsValid;
    public static String loadedRemoteManUpdate;
    public static String mergingRemoteManUpdate;
    public static String savingManUpdates;
    public static String exSavingLocalManUpdates;
    public static String cantWriteToRcp;
    public static String urlDoesntExist;
    public static String invalidMatchRule;
    public static String coreBundleVersionInfo;
    public static String coreBundleVersionMatches;
    public static String coreBundleVersionDoesntMatch;
    public static String coreBundleVersionNotSpecified;
    public static String exUpdatingRcpInstallProps;
    public static String skippingUnzip;
    public static String cannotOpenRemoteUpdateSitePkg;
    public static String skippingInvalidManifestUpdate;
    public static String checkingForLocalSitePkgDeletions;
    public static String checkingForUpdateSitePkgDeletions;
    public static String checksumDidntMatch;
    public static String creatingInstallOp;
    public static String exGettingUpdateSitePkgChecksum;
    public static String exLoadingManUpdates;
    public static String exProcessingManUpdate;
    public static String manifestUrlIsInvalid;
    public static String noManUpdatesFound;
    public static String pkgIsCorrupt;
    public static String runningUpdateJob;
    public static String setUseListTrue;
    public static String successMergingManUpdate;
    public static String updateSitePkgChecksumDoesntMatch;
    public static String updateSitePkgChecksumIsValid;
    public static String updateSitePkgIsCorrupt;
    public static String updateSiteUrl;
    public static String validatingFeatureAcceptability;
    public static String rejectingFeature;
    public static String isFeatureAccepted;
    public static String exceptionDownloadingUpdates;
    public static String newAdminUpdatesBeforeFiltering;
    public static String foundNewAdminUpdates;
    public static String noNewAdminPushUpdatesFound;
    /**
     * Names such as ServiceListener_0 and UpdateJobChangeAdapter_3 follow the same rule: the
     * bundle key is this exact string, numeric suffix included.
     */
    public static String ServiceListener_0;
    public static String ServiceListener_1;
    public static String reschedulingAdminUpdateJob;
    public static String notReschedulingAdminUpdateJob;
    public static String UpdateJobChangeAdapter_3;
    public static String runningOptionalUpdateJob;
    public static String runningOptionalUpdateJobFromToolsMenu;
    public static String runningOptionalUpdateStartupJob;
    public static String optionalUpdateSitesPolicyList;
    public static String optionalUpdateSitesPrefList;
    public static String optionalUpdateSitesFilteredList;
    public static String optionalUpdateSitesSetPref;
    public static String problemDecodingSites;
    public static String problemPerformingUpdateSearch;
    public static String foundOptionalUpdates;
    public static String noOptionalUpdatesFound;

    /**
     * These fields are bound in the same single pass as those above; the blank line has no effect
     * on loading.
     */
    public static String runningBaseUpdateJob;
    public static String updateSitesPolicyList;
    public static String updateSitesPrefList;
    public static String updateSitesFilteredList;
    public static String foundUpdates;
    public static String noUpdatesFound;
    public static String foundUpdate;
    public static String preparingProvisioningRequest;
    public static String pluginCustomizationNotFound;
    public static String locatedPluginCustomization;
    public static String exLoadingPluginCustomizationUpdates;
    public static String exUpdatingPluginCustomization;
    public static String pluginCustUpdateResults;
    public static String runningPluginCustJob;
    public static String runningProvisioningManifestJob;
    public static String exLoadingManifest;
    public static String exReplacingManifest;
    public static String replacingManifest;
    public static String notReplacingManifest;
    public static String receivedForceUpdateSignal;
    public static String ignoringForceUpdateSignal;
    public static String ignoringForceUpdateSignal2;
    public static String cancelingUpdateJob;
    public static String schedulingForcedUpdateJob;
    public static String jobHasUpdates;
    public static String exception;
    public static String no_update_site;
    public static String noUpdateSitesAdminUpdateJob;
    public static String noUpdateSitesOptionalUpdateJob;
    public static String updateJobReceivedPolicyValue;
    public static String noUpdateSitesReceived;
    public static String remindRestart;
    public static String remindRestartAgain;
    /**
     * A key in the bundle that has no field here is not loaded into any field.
     */
    public static String restartWithoutPrompt;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
    }

    /**
     * The private constructor blocks instantiation, since all access goes through the static
     * fields. Reading any of those fields triggers class initialization and the static NLS call
     * first, so callers never see the fields before loading.
     */
    private LogMessages() {
    }
}
