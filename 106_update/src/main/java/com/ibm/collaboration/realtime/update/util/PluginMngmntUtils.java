/*
 * Looks up installed Eclipse Update features and reports on them. findFeature scans every
 * configured site of the current local configuration for an identifier, and canFeatureBeInstalled
 * uses it to compare installed and offered versions. The other helpers format a feature's id,
 * version and update site, flatten an IStatus tree into text, and turn a LiteFeature into a fully
 * loaded feature by matching it against its own site's references. No state is shared except the
 * logger and the cached line separator.
 */
package com.ibm.collaboration.realtime.update.util;

import com.ibm.collaboration.realtime.update.model.FeatureAndSite;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.IURLEntry;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.internal.core.LiteFeature;

/**
 * Utilities for looking up various information about installed plugins
 *
 */
public class PluginMngmntUtils {
	
	/**
	 * Read once at class load and used by getStatusMessage to put each child status on its own
	 * line.
	 */
	private static String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$;

	final static Logger logger = Logger.getLogger(PluginMngmntUtils.class.getName());
	
	/**
	 * Returns true as soon as one site reports the feature configured and checks no further sites;
	 * an empty array gives false.
	 */
	public static boolean isConfigured(IConfiguredSite[] configuredSites, IFeature feature) throws CoreException {
		
		for(int i=0; i<configuredSites.length; i++) {
			IConfiguredSite site = configuredSites[i];
			boolean isConfig = site.isConfigured(feature);
			if(isConfig)
				return isConfig;
		}
		
		return false;
		
	}
	
	
	/**
	 * Asks only the given site.
	 */
	public static boolean isConfigured(IConfiguredSite configuredSite, IFeature feature) {
		
		boolean isConfig = configuredSite.isConfigured(feature);
		if(isConfig)
			return true;
		
		return false;
		
	}
	
	/**
	 * Given the feature ID, get the IFeature representation
	 * @param featureId
	 * @return
	 * @throws CoreException
	 */
	public static FeatureAndSite findFeature(String featureId) throws CoreException {
		// Only sites in the current configuration are searched, so a feature on an unconfigured
		// site is not found.
		IConfiguredSite[] configuredSites = SiteManager.getLocalSite().getCurrentConfiguration().getConfiguredSites();
		NullProgressMonitor nullProgressMonitor = new NullProgressMonitor();
		        
        for(int i=0; i<configuredSites.length; i++) {
        	IConfiguredSite site = configuredSites[i];
        	IFeatureReference[] featureReferences = site.getFeatureReferences();
        	// Matches on identifier alone, ignoring version, so the first reference with that id
        	// wins even if other versions exist on later sites.
        	for(int j=0; j<featureReferences.length; j++) {
        		IFeatureReference reference = featureReferences[j];
        		if(reference.getVersionedIdentifier().getIdentifier().equals(featureId)) {
        			// Resolving the reference may load the feature, which is why CoreException
        			// propagates to the caller.
        			IFeature feature = reference.getFeature(nullProgressMonitor);
        			return (new FeatureAndSite(feature, site));
        		}
        	}
        }
		
		// Null means no configured site holds a feature with this id.
		return null;
	}
	
	public static boolean canFeatureBeInstalled(VersionedIdentifier remoteVersionedIdentifier) throws CoreException {

		FeatureAndSite currentFeatureAndSite = findFeature(remoteVersionedIdentifier.getIdentifier());
		// Nothing installed under this id, so any version may be installed.
		if (currentFeatureAndSite == null) {
			return true;
		}

		// The offered version must be strictly newer. For example, installed 2.0 against offered
		// 2.0 gives isGreaterOrEqualTo true and so false, while offered 2.1 gives true.
		if (currentFeatureAndSite.feature.getVersionedIdentifier()
				.getVersion().isGreaterOrEqualTo(
						remoteVersionedIdentifier.getVersion())) {
			return false;
		}

		return true;
	}
	
	public static String getIdAndVersion(IFeature feature) {

		// Produces "id_version". A missing id or version is appended by StringBuffer as the text
		// "null".
		StringBuffer sb = new StringBuffer();
		String id = getId(feature);
		String version = getVersion(feature);

		sb.append(id);
		sb.append("_"); //$NON-NLS-1$
		sb.append(version);

		return sb.toString();
	}
	

	public static String getId(IFeature feature) {
		// Stays null when the feature has no versioned identifier.
		String id = null;
		VersionedIdentifier vid = feature.getVersionedIdentifier();
		if (vid != null) {
			id = vid.getIdentifier();
		}
		return id;
	}
	

	public static String getVersion(IFeature feature) {
		String version = null;
		VersionedIdentifier vid = feature.getVersionedIdentifier();
		// Both the identifier and its version must be present; otherwise null is returned.
		if (vid != null && vid.getVersion() != null) {
			version = vid.getVersion().toString();
		}
		return version;
	}
	
	public static String getStatusMessage(IStatus status) {

		// Defaults to putting each child reason on a new line.
		return getStatusMessage(status, true);
	}
	
	public static String getStatusMessage(IStatus status, boolean lineSeperateReasons) {
		
		StringBuffer sb = new StringBuffer(512);
		// A null status yields an empty string.
		if (status != null) {
			sb.append(status.getMessage());
			IStatus[] childStatuses = status.getChildren();
			// Only direct children are read, so grandchild messages are left out. With
			// lineSeperateReasons false the messages are joined with no separator at all.
			for (int i = 0; i < childStatuses.length; i++) {
				IStatus status2 = childStatuses[i];
				if(lineSeperateReasons) {
					sb.append(lineSeparator);
				}
				sb.append(status2.getMessage());
			}
		}
		return sb.toString();
	}
	
	public static String getUpdateSite(IFeature feature) {
		IURLEntry entry = feature.getUpdateSiteEntry();
		// Null when the feature declares no update site.
		if (entry != null) {
			return entry.getURL().toExternalForm();
		} else {
			return null;
		}
	}
	
	public static IFeature getFullFeature(IFeature feature) {
		// Any other feature type is returned unchanged.
		if (feature instanceof LiteFeature) {
			logger
					.finest("Found LiteFeature, going to convert it to full feature.  Feature = " //$NON-NLS-1$
							+ feature.getLabel());
			ISiteFeatureReference featureReference = getFeatureReference(feature);
			// If no matching reference is found, or loading it fails, the original LiteFeature is
			// returned.
			if (featureReference != null) {
				try {
					IFeature fullFeature = featureReference
							.getFeature(null);
					feature = fullFeature;
				} catch (CoreException e) {
					logger.logp(Level.FINE, "PluginMngmntUtils", "getFullFeature", "Error getting full feature from LiteFeature", //$NON-NLS-1$ //$NON-NLS-2$
								e);
				}
			} else {
				logger.logp(Level.FINE, "PluginMngmntUtils", "getFullFeature", "Full feature not found"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return feature;
	}
	
	/**
	 * Find the feature reference for the installed feature.
	 * 
	 * @param feature
	 *            The feature we need the reference for. Should be the FIRST
	 *            feature found with the same version and ID, matching the
	 *            parameter feature.
	 * @return The first feature reference for the feature
	 */
	private static ISiteFeatureReference getFeatureReference(IFeature feature) {
		ISite site = feature.getSite();
		ISiteFeatureReference[] references = site.getFeatureReferences();
		ISiteFeatureReference currentReference = null;
		// Compares the full versioned identifier, id and version together, and returns the first
		// match in site order.
		for (int i = 0; i < references.length; i++) {
			currentReference = references[i];
			try {
				if (feature.getVersionedIdentifier().equals(
						currentReference.getVersionedIdentifier())) {
					return currentReference;
				}
			} catch (CoreException e) {
				logger.logp(Level.FINE, "PluginMngmntUtils", "getFeatureReference", //$NON-NLS-1$ //$NON-NLS-2$
						"An exception occurred getting the version identifier", //$NON-NLS-1$
						e);
				// do not throw, just continue
			}
		}
		logger.logp(Level.FINE, "PluginMngmntUtils", "getFeatureReference", //$NON-NLS-1$ //$NON-NLS-2$
				"Could not locate feature reference for feature " //$NON-NLS-1$
						+ feature.getVersionedIdentifier().toString());
		return null;
	}
	
	/**
	 * Returns "" when the key is unset. The null scope argument makes the service use its default
	 * lookup order.
	 */
	public static String getPreference(String root, String key){
		IPreferencesService service = Platform.getPreferencesService();
		return service.getString(root,key,"", null); //$NON-NLS-1$
	}
		
	
}
