/*
 * Wraps an Eclipse update-manager configured site and answers questions about it: its URL, the
 * features it holds, whether its folder is the user's data install location or the workbench
 * install location, and whether a given feature is present. The folder is taken from the site URL
 * path once, at construction, and compared as a File. Single and batch installs both go through
 * installFeatures, which hands work to ISAProvisioning only if that service existed when the
 * object was built. Removal edits the local site's current install configuration and saves it.
 * Equality and hashing use the site URL in external form, through toString.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.update.client.core.nls.Messages;
import com.ibm.esupport.update.client.core.nls.UIStrings;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.SiteManager;

public class ISAConfiguredSite implements IISAConfiguredSite,
			ISAUpdateConstants {
	private static final Logger logger = ISAUpdateManagerLogger.logger;
	private static final String CLAZZ_NAME = ISAConfiguredSite.class.getName();
	/**
	 * The wrapped site; every query and the removal read it.
	 */
	private IConfiguredSite confSite = null;
	/**
	 * Path part of the site URL, compared with File.equals against install locations.
	 */
	private File location;
	private boolean isValid;
	/**
	 * Fixed once in the constructor, so a provisioning service that appears later is not used by
	 * this instance.
	 */
	private boolean useExpeditor = false;
	/**
	 * Flag kept only for callers; no other method here reads it.
	 */
	private boolean removed = false;

	public ISAConfiguredSite(IConfiguredSite site) {
		this.confSite = site;
		// The site and its URL are dereferenced directly here, so a null site throws during
		// construction.
		location = new File(site.getSite().getURL().getPath());
		isValid = true;
		setUseExpeditor();
	}

	private boolean getUseExpeditor() {
		return useExpeditor;
	}

	/**
	 * True when ISAProvisioning.getService() returns non-null at this moment.
	 */
	private void setUseExpeditor() {
		 if (ISAProvisioning.getService()==null) {
			useExpeditor = false;
		}else{
			useExpeditor = true;
		}
	}

	/**
	 * Removes the site from the local site's current configuration, then saves; the result is what
	 * save returns. A CoreException from either step is logged with the site URL and rethrown
	 * wrapped.
	 */
	public boolean removeConfiguredSite(IISALocalSite localSite)
			throws ISAUpdateManagerException {
		logger.entering(CLAZZ_NAME, "removeConfiguredSite");
		boolean result = false;
		if (!isValid) {
			String msg = NLS.bind(Messages.ISAConfiguredSite_invalid_site,
					confSite);
			logger.warning(msg);
			return result;
		}
		try {
			IInstallConfiguration siteConfig = SiteManager.getLocalSite()
					.getCurrentConfiguration();
			siteConfig.removeConfiguredSite(confSite);
			siteConfig.getConfiguredSites();
			result = SiteManager.getLocalSite().save();
			// The URL is still read from the wrapped site after removal, for the log message.
			String siteURL = getConfiguredSiteURL().toExternalForm();
			String msg = NLS.bind(
					Messages.ISA_LOCAL_REMOVE_CONFIGURED_SITE_SUCCESS, siteURL); //$NON-NLS-1$
			logger.info(msg);
		} catch (CoreException ce) {
			String siteURL = getConfiguredSiteURL().toExternalForm();
			String msg = NLS.bind(Messages.ISA_LOCAL_REMOVE_CONFIGURED_SITE_FAIL, siteURL); //$NON-NLS-1$
			logger.warning(msg);
			throw new ISAUpdateManagerException(ce);
		}
		logger.exiting(CLAZZ_NAME, "removeConfiguredSite");
		return result;
	}

	private boolean isValidSite() {
		return isValid;
	}

	/**
	 * True only when this site's folder equals the user's data install location; false if that
	 * location is null.
	 */
	public boolean isUsersConfiguredSite() {
		if (!isValid) {
			return false;
		}
		File usersInstallLocation = ISAUpdateManagerUtil
				.getUsersDataInstallLocation();
		if (usersInstallLocation == null) {
			return false;
		}
		return location.equals(usersInstallLocation);
	}

	public boolean isWorkbenchConfiguredSite() {
		logger.entering(CLAZZ_NAME, "isWorkbenchConfiguredSite");
		boolean result = false;
		if (!isValid) {
			String msg = NLS.bind(Messages.ISAConfiguredSite_invalid_site,
					confSite);
			// The Status only formats the warning; just its message is logged.
			IStatus status = new Status(IStatus.WARNING,
					UpdateCorePlugin.getPluginId(), IStatus.OK, msg,
					new Exception());
			logger.warning(status.getMessage());
			return result;
		}
		File workbenchInstallLocation = ISAUpdateManagerUtil
				.getISAInstallLocation();
		if (workbenchInstallLocation == null) {
			IStatus status = new Status(IStatus.WARNING,
					UpdateCorePlugin.getPluginId(), IStatus.OK,
					"Null ISAInstallLocation found. ", new Exception());
			logger.warning(status.getMessage());
			return result;
		}
		result = location.equals(workbenchInstallLocation);
		logger.exiting(CLAZZ_NAME, "isWorkbenchConfiguredSite");
		return result;
	}

	public URL getConfiguredSiteURL() {
		logger.entering(CLAZZ_NAME, "getConfiguredSiteURL");
		URL url = null;
		// Returns null, after logging a warning, when the wrapped site or its nested site is
		// missing.
		if (isValidSite() && confSite != null && confSite.getSite() != null) {
			url = confSite.getSite().getURL();
			logger.exiting(CLAZZ_NAME, "getConfiguredSiteURL");
			return url;
		}
		String msg = NLS.bind(Messages.ISAConfiguredSite_invalid_site, confSite);
		IStatus status = new Status(IStatus.WARNING, UpdateCorePlugin
				.getPluginId(), IStatus.OK, msg, new Exception());
		logger.warning(status.getMessage());
		return url;
	}

	/**
	 * Counts every feature reference on the configured site, not only the configured features.
	 */
	public int getNumberOfConfiguredFeatures() {
		return confSite.getFeatureReferences().length;
	}

	public ISAFeatureStatus uninstall(IISAFeature feature,
			IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Returns null for an index at or past the end, e.g. which 3 when there are three references.
	 */
	public IISAFeature getISAFeatureFromConfiguredSite(int which) {
		if (!isValidSite()) {
			return null;
		}
		if (which >= confSite.getFeatureReferences().length) {
			return null;
		}
		return new ISAFeature(confSite.getFeatureReferences()[which], true,
				false);
	}

	/**
	 * Builds a new ISAFeature for each reference, with the same flags as
	 * getISAFeatureFromConfiguredSite.
	 */
	public IISAFeature[] getISAFeaturesFromConfiguredSite() {
		if (!isValidSite()) {
			return new ISAFeature[0];
		}
		ArrayList features = new ArrayList();
		for (int i = 0; i < getNumberOfConfiguredFeatures(); i++) {
			features.add(new ISAFeature(confSite.getFeatureReferences()[i],
					true, false));
		}
		return (IISAFeature[]) features.toArray(new IISAFeature[features.size()]);
	}

	/**
	 * Checks run in order: cancellation, site validity, null array. Each early exit returns a
	 * WARNING status without calling monitor.done.
	 */
	public ISAFeatureStatus installFeatures(IISAFeature[] features,
			IProgressMonitor monitor) {
		logger.entering(CLAZZ_NAME, "installFeatures");
		// A null monitor is replaced so later calls need no null checks.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		ISAFeatureStatus result = new ISAFeatureStatus();
		if (monitor.isCanceled()) {
			String msg = NLS
					.bind(
							UIStrings.ISAConfiguredSite_Interrupted_Operation,
							new Object[] {});
			IStatus s = new Status(IStatus.WARNING, UpdateCorePlugin
					.getPluginId(), IStatus.OK, msg, new InterruptedException());
			result.setStatus(s);
			logger.warning(result.getMessage());
			return result;
		}
		if (!isValidSite()) {
			String msg = NLS.bind(Messages.ISAConfiguredSite_invalid_site,
					confSite);
			IStatus s = new Status(IStatus.WARNING, UpdateCorePlugin
					.getPluginId(), IStatus.OK, msg, new Exception());
			result.setStatus(s);
			logger.warning(result.getMessage());
			return result;
		}
		if (features == null) {
			IStatus s = new Status(IStatus.WARNING, UpdateCorePlugin.getPluginId(), IStatus.OK,
					Messages.ISA_LOCAL_INS_NULL_FEATURE, new Exception());
			result.setStatus(s);
			logger.warning(result.getMessage());
			return result;
		}
		monitor
				.subTask(NLS
						.bind(
								UIStrings.ISAConfiguredSite_installing_features,
								new Object[] { getFeaturesAsString(features) }));
		// Without the provisioning service, the fresh ISAFeatureStatus is returned after
		// monitor.done and no install is attempted.
		if (getUseExpeditor()) {
			result = ISAProvisioning.installFeatures(features, monitor);
			// On failure, the provisioning message is folded into a new WARNING status that
			// replaces the one returned, and is logged at SEVERE.
			if (!result.isOK()) {
				String features_s = getFeaturesAsString(features);
				String msg = NLS
						.bind(
								UIStrings.ISAConfiguredSite_Error_installing_features,
								new Object[] { features_s,
										result.getMessage() });
				logger.log(Level.SEVERE,msg);
				IStatus s = new Status(IStatus.WARNING, UpdateCorePlugin
						.getPluginId(), IStatus.OK, msg, new Exception());
				result.setStatus(s);
			}
		}
		monitor.done();
		logger.exiting(CLAZZ_NAME, "installFeatures");
		return result;
	}

	/**
	 * Joins the features' strings with no separator; an empty array gives "".
	 */
	private String getFeaturesAsString(IISAFeature[] features) {
		String fs = "";
		for (int i = 0; i < features.length; i++) {
			String idAndVersionAndUpdateSite = features[i]
					.getIdAndVersionAndUpdateSiteAsString();
			fs += idAndVersionAndUpdateSite;
		}
		return fs;
	}

	/**
	 * Wraps the single feature in a one-element array so it passes through the same checks and
	 * status handling as a batch.
	 */
	public ISAFeatureStatus install(IISAFeature feature,
			IProgressMonitor monitor) {
		ArrayList arrary = new ArrayList();
		arrary.add(feature);
		IISAFeature features[] = (IISAFeature[]) arrary
				.toArray(new IISAFeature[arrary.size()]);
		return installFeatures(features, monitor);
	}

	/**
	 * onConfigSide picks the configured features; otherwise all feature references of the
	 * underlying site are searched. Any single perfect match makes the result true.
	 */
	public boolean featureOnConfigSite(boolean onConfigSide, IISAFeature feature) {
		boolean onSite = false;
		IFeatureReference[] featureRefs = (IFeatureReference[]) null;
		if (!isValidSite() || feature == null)
			return false;
		if (onConfigSide) {
			featureRefs = confSite.getConfiguredFeatures();
		} else {
			featureRefs = confSite.getSite().getFeatureReferences();
		}
		String msg = null;
		for (int i = 0; i < featureRefs.length; i++) {
			try {
				// A CoreException for one reference is logged and the loop goes on to the next
				// reference.
				IFeature ifeat = featureRefs[i].getFeature(null);
				UMVersionIdentifier umvi1 = new UMVersionIdentifier(ifeat
						.getVersionedIdentifier());
				// Requires a perfect version match; a feature differing only in qualifier or
				// service level is not found.
				if (feature.getVersionedIdentifier().isPerfect(umvi1)) {
					onSite = true;
				}
			} catch (CoreException ce) {
				msg = "Problem finding feature information on the Configured Site. "
						+ ce.getMessage();
				logger.log(Level.SEVERE, msg);
			}
		}
		// Both outcomes are logged at FINEST with the feature's id, version and update site.
		if (!onSite) {
			msg = "Unable to find feature ..."
					+ " on Configured Site. "
					+ feature.getIdAndVersionAndUpdateSiteAsString();
			logger.log(Level.FINEST, msg);
		} else {
			msg = "Found feature ..."
					+ " on Configured Site. "
					+ feature.getIdAndVersionAndUpdateSiteAsString();
			logger.log(Level.FINEST,msg);
		}
		return onSite;
	}

	public String toString() {
		return getConfiguredSiteURL().toExternalForm();
	}

	public boolean containsISAFeatures() {
		return true;
	}

	public void setRemoved(boolean r) {
		removed = r;
	}

	public boolean getRemoved() {
		return removed;
	}

	public IConfiguredSite getConfiguredSite() {
		return confSite;
	}

	/**
	 * Hashing the URL string keeps hashCode consistent with equals, which also compares toString
	 * values.
	 */
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Any IISAConfiguredSite with the same URL string is equal, whatever class implements it.
	 */
	public boolean equals(Object o) {
		if (o instanceof IISAConfiguredSite)
			return ((IISAConfiguredSite) o).toString().equals(toString());
		return false;
	}
}
