/*
 * Declares one configured site of the local installation: whether it is the workbench's or the
 * user's site, its URL, its features by index or as an array, per-feature install and uninstall
 * with progress, and the Eclipse IConfiguredSite it exposes.
 */
package com.ibm.esupport.client.update.core;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.update.configuration.IConfiguredSite;

/** IISAConfiguredSite
 * 
 * 
 */
public interface IISAConfiguredSite {

	public boolean isWorkbenchConfiguredSite();

	public boolean isUsersConfiguredSite();

	public URL getConfiguredSiteURL();

	public int getNumberOfConfiguredFeatures();

	public IISAFeature getISAFeatureFromConfiguredSite(int featureIndex);

	public IISAFeature[] getISAFeaturesFromConfiguredSite();

	/**
	 * Install and uninstall report through an ISAFeatureStatus, whereas removeConfiguredSite
	 * declares ISAUpdateManagerException.
	 */
	public ISAFeatureStatus uninstall(IISAFeature feature, IProgressMonitor monitor);

	public ISAFeatureStatus install(IISAFeature feature, IProgressMonitor monitor);

	public boolean featureOnConfigSite(boolean ignoreTime, IISAFeature feature);

	public boolean removeConfiguredSite(IISALocalSite site) throws ISAUpdateManagerException;

	public String toString();

	public boolean containsISAFeatures();

	public IConfiguredSite getConfiguredSite();

	public boolean equals(Object o);

	public int hashCode();
}
