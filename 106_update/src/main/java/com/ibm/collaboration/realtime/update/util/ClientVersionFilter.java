package com.ibm.collaboration.realtime.update.util;

import com.ibm.collaboration.realtime.update.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.operations.OperationsManager;
import org.eclipse.update.search.IUpdateSearchFilter;

/**
 * Filters features based upon their ability to be installed in the RCP.
 * This filter uses the OperationsManager API to validate pending changes.
 *
 */
public class ClientVersionFilter
    implements IUpdateSearchFilter {

    private static final Logger logger = Logger
    .getLogger(ClientVersionFilter.class.getName());

    /**
     * ctor
     */
    public ClientVersionFilter() {
        super();
    }

    /**
     * Validates pending changes using the OperationsManager.  If an exception
     * occurs false is returned so that the feature is filtered out and not returned
     * by an update search.
     * @see org.eclipse.update.search.IUpdateSearchFilter#accept(org.eclipse.update.core.IFeature)
     */
    public boolean accept(IFeature feature) {
        if (logger.isLoggable(Level.FINE)) {
            String msg = NLS.bind(LogMessages.validatingFeatureAcceptability, PluginMngmntUtils.getIdAndVersion(feature));
            logger.fine(msg);
        }
        boolean featureGood = false;
        try {
            IInstallFeatureOperation operation = OperationsManager.getOperationFactory().createInstallOperation(null, feature, null, null, null);
            IStatus status = OperationsManager.getValidator().validatePendingChanges(new IInstallFeatureOperation[] {operation});

            // status null indicates pending changes are valid.
            if (status == null) {
                featureGood = true;
            } else {
                featureGood = status.isOK();

                if (!featureGood) {
                    String reason = PluginMngmntUtils.getStatusMessage(status);
                    Object[] bindings = new Object[] {PluginMngmntUtils.getIdAndVersion(feature), reason};
                    String msg = NLS.bind(LogMessages.rejectingFeature, bindings);
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, msg);
                    }
                }
            }
            if (logger.isLoggable(Level.FINE)) {
                Object[] bindings = new Object[] {PluginMngmntUtils.getIdAndVersion(feature), String.valueOf(featureGood)};
                String msg = NLS.bind(LogMessages.isFeatureAccepted, bindings);
                logger.fine(msg);
            }
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "", e);
            }
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("accept: end");
        }
        return featureGood;
    }

    /**
     * Resolves the feature associated with the feature reference and returns true
     * if the feature is accepted otherwise returns false.  If the feature cannot be
     * retrieved from the feature reference then false is returned.
     * @see org.eclipse.update.search.IUpdateSearchFilter#accept(org.eclipse.update.core.IFeatureReference)
     */
    public boolean accept(IFeatureReference featureReference) {
        IFeature feature = getFeature(featureReference);
        return feature != null && accept(feature);
    }

    /**
     * Helper to retrive a feature from a feature reference.  If an exception
     * occurs retrieving the feature then null is returned along with a logged
     * warning.
     * @param featureReference
     * @return
     */
    private IFeature getFeature(IFeatureReference featureReference) {
        NullProgressMonitor nullProgressMonitor = new NullProgressMonitor();
        try {
            return featureReference.getFeature(nullProgressMonitor);
        } catch (CoreException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
        return null;
    }
}
