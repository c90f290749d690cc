/*
 * Wraps the RCP provisioning service so callers can install, install-only, enable, disable and
 * uninstall features, run queued deferred actions, and check whether a feature version is
 * installed. Each operation first gets the lazily cached service and clears the shared static
 * request list. It then fills the list with one ProvisioningRequest per feature, holding an action
 * string, id and version, plus the update-site URL and a perfect match rule for installs. The list
 * is passed as an array to process with the caller's monitor, and the returned IStatus is wrapped
 * in an ISAFeatureStatus. When the factory yields no service, most operations return an ERROR
 * status, while processDeferredActions throws ISAUpdateManagerException.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.update.client.core.nls.Messages;
import com.ibm.rcp.provisioning.ProvisioningRequest;
import com.ibm.rcp.provisioning.ProvisioningService;
import com.ibm.rcp.provisioning.ProvisioningServiceFactory;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.VersionedIdentifier;

/**
 * Provides a single interface to install, enable, disable and uninstall
 * ISAFeatures through the provisioning service.
 */
public class ISAProvisioning {
    private static final String CLAZZ_NAME = ISAProvisioning.class.getName();
    private static final Logger logger = ISAUpdateManagerLogger.logger;
    /**
     * Cached provisioning service, filled on the first getService call; the operations also assign
     * it from getService before calling process.
     */
    private static ProvisioningService service = null;
    /**
     * Shared by every operation; each one clears it before adding its own requests, so requests
     * from an earlier call are not sent again.
     */
    private static ArrayList<ProvisioningRequest> requestList = new ArrayList<ProvisioningRequest>();

    /**
     * Asks the factory only while nothing is cached; if the factory returns null, null is returned
     * and the next call asks the factory again.
     */
    public static ProvisioningService getService() {
        if (service == null) {
            service = ProvisioningServiceFactory.getInstance();
        }
        return service;
    }

    /**
     * The method processDeferredActions processes the deferred actions in the
     * current platform's queue.
     * 
     * @return the status of the Operation
     * @throws ISAUpdateManagerException
     *             if a null status was returned
     */
    public static ISAFeatureStatus processDeferredActions() throws ISAUpdateManagerException {
        logger.entering(CLAZZ_NAME, "processDeferredActions");
        ISAFeatureStatus isaStatus = new ISAFeatureStatus();
        ProvisioningService provService = ISAProvisioning.getService();
        if (provService == null) {
            logger.warning(Messages.ISA_PROV_UNABLE_TO_CREATE_SERV);
            throw new ISAUpdateManagerException(Messages.ISA_PROV_UNABLE_TO_CREATE_SERV);
        }
        // Deferred actions run without progress reporting; a null status is treated as a failure
        // and thrown, not passed on.
        IStatus status = provService.processDeferredActions(new NullProgressMonitor());
        if (status == null) {
            String warning = "Processing deferred Actions failed. Null status was returned";
            logger.warning(warning);
            throw new ISAUpdateManagerException(warning);
        } else {
            isaStatus.setStatus(status);
        }
        logger.exiting(CLAZZ_NAME, "processDeferredActions");
        return isaStatus;
    }

    /**
     * Builds one installonly request for the feature's exact version from its update site, aimed
     * at the user's data install location rather than a shared site. It returns the processed
     * status, or an ERROR status when no service exists.
     */
    static ISAFeatureStatus installOnly(IISAFeature feature, File environment, IProgressMonitor monitor) {

        ISAFeatureStatus result = null;

        service = getService();
        if (service != null) {
            requestList.clear();

            ProvisioningRequest installOnlyRequest = new ProvisioningRequest();
            installOnlyRequest.setAction("installonly");

            // Update site the feature was read from; the request takes its URL in external string
            // form.
            URL updateSite = feature.getFeature().getSite().getURL();

            installOnlyRequest.setId(feature.getId());

            installOnlyRequest.setVersion(feature.getVersion());

            installOnlyRequest.setUrl(updateSite.toExternalForm());
            installOnlyRequest.setShared(false);
            installOnlyRequest.setMatch("perfect");
            //Install into the user's data install location.

            String targetPath = ISAUpdateManagerUtil.getUsersDataInstallLocation().getAbsolutePath().replace(File.separatorChar, '/');
            installOnlyRequest.setTargetSite((targetPath.startsWith("/") ? "file:" : "file:/") + targetPath);

            requestList.add(installOnlyRequest);
            ProvisioningRequest[] aRequests = requestList.toArray(new ProvisioningRequest[requestList.size()]);
            IStatus status = service.process(aRequests, monitor);

            result = new ISAFeatureStatus();
            result.setStatus(status);

        } else {
            //unable to create service.
            result = new ISAFeatureStatus();
            // Severity is ERROR and the code is IStatus.OK; callers learn of the failure through
            // the severity, not through an exception.
            result.setStatus(new Status(IStatus.ERROR, UpdateCorePlugin.getPluginId(), IStatus.OK, Messages.ISA_PROV_UNABLE_TO_CREATE_SERV, null));
        }
        return result;
    }

    /**
     * Installs the provided features
     * @param features the features to install.
     * @param monitor   The progress monitor to monitor the progress of this method.
     * @return          The status of the install request
     */
    static ISAFeatureStatus installFeatures(IISAFeature[] features,
            IProgressMonitor monitor) {
        // The result is created with the feature array up front, so it describes these features
        // whether or not a service exists.
        ISAFeatureStatus result = new ISAFeatureStatus(features);
        String list = "";

        service = getService();
        URL updateSite = null;
        if (service != null) {
            requestList.clear();
            // Each feature gets one install request, and all are processed in a single process
            // call. Alongside, list collects each feature's id, version and site for the log.
            for (int i = 0; i < features.length; i++) {
                ProvisioningRequest installRequest = new ProvisioningRequest();
                installRequest.setAction("install");
                IISAFeature feature = features[i];
                updateSite = feature.getFeature().getSite().getURL();

                installRequest.setId(feature.getId());

                installRequest.setVersion(feature.getVersion());

                installRequest.setUrl(updateSite.toExternalForm());
                // Only use the perfect match.
                installRequest.setMatch("perfect");
                installRequest.setShared(false);
                requestList.add(installRequest);
                // The separator goes only between entries, so three features give a;b;c with no
                // leading or trailing semicolon.
                if (i > 0) {
                    list += ';';
                }
                list += feature.getIdAndVersionAndUpdateSiteAsString();
            }
            //Invoke the install method, and place the result into a Status object.
            String message = NLS.bind(Messages.ISA_PROV_FEATURES_TO_INSTALL, list);
            logger.info(message);

            ProvisioningRequest[] aRequests = requestList.toArray(new ProvisioningRequest[requestList.size()]);
            IStatus status = service.process(aRequests, monitor);

            result.setStatus(status);
            // Success is logged at info level; any other outcome logs the status message as a
            // warning.
            if (result.getStatus().isOK()) {
                logger.info(Messages.ISA_PROV_FEATURES_INSTALLED_SUCCESSFULLY);
            } else {
                logger.warning(result.getMessage());

            }
        } else {
            //unable to create service.
            result.setStatus(new Status(IStatus.ERROR, UpdateCorePlugin.getPluginId(), IStatus.OK, Messages.ISA_PROV_UNABLE_TO_CREATE_SERV, null));
            logger.warning(result.getMessage());
        }

        return result;
    }

    /**
     * Sends one enable request carrying only id and version; unlike the installs, no site URL,
     * match rule or target is set.
     */
    static ISAFeatureStatus enable(IISAFeature feature, IProgressMonitor monitor) {
        ISAFeatureStatus result = null;
        service = getService();
        if (service != null) {
            requestList.clear();
            ProvisioningRequest enableRequest = new ProvisioningRequest();
            enableRequest.setAction("enable");
            enableRequest.setId(feature.getId());
            enableRequest.setVersion(feature.getVersion());
            requestList.add(enableRequest);

            ProvisioningRequest[] aRequests = requestList.toArray(new ProvisioningRequest[requestList.size()]);
            IStatus status = service.process(aRequests, monitor);
            result = new ISAFeatureStatus();
            result.setStatus(status);
        } else {
        	result = new ISAFeatureStatus();
        }
        return result;
    }

    /**
     * Disables the given feature.
     * @param feature the feature to be disabled.
     * @param monitor The progress monitor to monitor the progress of this method.
     */
    static ISAFeatureStatus disable(IISAFeature feature, File installLocation, IProgressMonitor monitor) {
        // Follows the same pattern as enable with a disable action, but when no service exists the
        // result carries an ERROR status.
        ISAFeatureStatus result = null;

        //If the service has not yet been defined, then instantiate it.
        service = getService();
        if (service != null) {
            requestList.clear();
            ProvisioningRequest disableRequest = new ProvisioningRequest();
            disableRequest.setAction("disable");
            disableRequest.setId(feature.getId());
            disableRequest.setVersion(feature.getVersion());
            requestList.add(disableRequest);

            ProvisioningRequest[] aRequests = requestList.toArray(new ProvisioningRequest[requestList.size()]);
            IStatus status = service.process(aRequests, monitor);
            result = new ISAFeatureStatus();

            result.setStatus(status);
        } else {
            //unable to create service.
            result = new ISAFeatureStatus();
            result.setStatus(new Status(IStatus.ERROR, UpdateCorePlugin.getPluginId(), IStatus.OK, Messages.ISA_PROV_UNABLE_TO_CREATE_SERV, null));
        }

        return result;
    }

    /**
     * The method uninstallFeatures performs the uninstallation of all features
     * provided.
     * 
     * @param list
     *            the list of features to remove.
     */
    static ISAFeatureStatus uninstallFeatures(IISAFeature[] list,
            IProgressMonitor monitor) {
        // All features are uninstalled through one process call, with one uninstall request each;
        // an empty array still leads to a process call with no requests.
        ISAFeatureStatus result = null;

        //If the service has not yet been defined, then instantiate it.
        service = getService();
        if (service != null) {
            requestList.clear();

            for (int i = 0; i < list.length; i++) {
                IISAFeature feature = list[i];
                ProvisioningRequest uninstallRequest = new ProvisioningRequest();
                uninstallRequest.setAction("uninstall");
                uninstallRequest.setId(feature.getId());
                uninstallRequest.setVersion(feature.getVersion());
                requestList.add(uninstallRequest);
            }
            ProvisioningRequest[] aRequests = requestList.toArray(new ProvisioningRequest[requestList.size()]);
            IStatus status = service.process(aRequests, monitor);
            // Here the status goes in through the ISAFeatureStatus constructor instead of
            // setStatus.
            result = new ISAFeatureStatus(status);

        } else {
            //unable to create service.
            result = new ISAFeatureStatus();
            result.setStatus(new Status(IStatus.ERROR, UpdateCorePlugin.getPluginId(), IStatus.OK, Messages.ISA_PROV_UNABLE_TO_CREATE_SERV, null));
        }

        return result;
    }

    /**
     * Queries the factory instance directly instead of the cached service, matching on exact id
     * and version through a VersionedIdentifier. Both the question and the answer are logged at
     * info level.
     */
    static boolean isInstalled(IISAFeature feature) {
        logger.info("Verify is add-on is installed: " + feature.getIdAndVersionAndUpdateSiteAsString());
        VersionedIdentifier versionId = new VersionedIdentifier(feature.getId(), feature.getVersion());
        boolean installed = ProvisioningServiceFactory.getInstance().isFeatureInstalled(versionId);
        logger.info(" is installed: " + installed);
        return installed;
    }
}
