/*
 * Declares the local installation as the update manager sees it: a set of configured sites, the
 * features installed on them, and operations to install, uninstall and look up those features.
 * Queries take a progress monitor and declare ISAUpdateManagerException. The install and uninstall
 * methods instead report per-feature results through an ISAFeatureStatus. Configured sites can be
 * added from a directory or a link, removed, cleared, or narrowed to one directory.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/** This is interface to return all the ISAFeatures that are installed/added on the site
 * 
 * 
*/
public interface IISALocalSite  {

	public boolean isValidSite();

	public boolean featureIsInstalled(IISAFeature localFeature, IProgressMonitor monitor) throws ISAUpdateManagerException;
	
	public boolean featureIsUpdate(IISAFeature remoteFeature, IProgressMonitor monitor) throws ISAUpdateManagerException;
	
	public IISAFeature findISAFeatureByIdAndVersion(String featureId, String featureVersion, IProgressMonitor monitor) throws ISAUpdateManagerException;
	public IISAFeature findISAFeatureByVersionedIdentifier(UMVersionIdentifier vi, IProgressMonitor monitor) throws ISAUpdateManagerException;
	
	/**
	 * The four listing methods combine two filters, unique and without hidden features; each takes
	 * the same reset flag and monitor.
	 */
	public IISAFeature[] getInstalledFeatures(boolean reset, IProgressMonitor monitor) throws ISAUpdateManagerException;
	public IISAFeature[] getUniqueInstalledFeatures(boolean reset, IProgressMonitor monitor) throws ISAUpdateManagerException;
	public IISAFeature[] getInstalledFeaturesWithoutHiddenFeatures(boolean reset, IProgressMonitor monitor) throws ISAUpdateManagerException;
	public IISAFeature[] getUniqueInstalledFeaturesWithoutHiddenFeatures(boolean reset, IProgressMonitor monitor) throws ISAUpdateManagerException;
	
	public ISAFeatureStatus installFeatures(IISAFeature[] features, IProgressMonitor monitor);
	public ISAFeatureStatus installFeature(IISAFeature feature, IProgressMonitor monitor);

	public ISAFeatureStatus uninstallFeatures(IISAFeature[] features, IProgressMonitor progress);
	public ISAFeatureStatus uninstallFeature(IISAFeature feature, IProgressMonitor progress);
	
	public IStatus          getFeatureStatus(IISAFeature feature) throws ISAUpdateManagerException;
	
	public boolean addConfiguredSite(File featureLocation) throws ISAUpdateManagerException;
	public boolean addLinkedConfiguredSite(File configSiteLocation) throws ISAUpdateManagerException;

	public boolean removeConfiguredSite(File siteToRemove) throws ISAUpdateManagerException;

	/**
	 * Returns an array rather than a single feature, unlike the id-and-version lookups above.
	 */
	public IISAFeature[] findISAFeaturesById(String id, IProgressMonitor monitor) throws ISAUpdateManagerException ;
	public ISAFeatureStatus uninstallFeatureAndAllVersions(IISAFeature remoteFeature, IProgressMonitor monitor) throws ISAUpdateManagerException;

	/**
	 * Gives access to the two configured sites that IISAConfiguredSite identifies through
	 * isWorkbenchConfiguredSite and isUsersConfiguredSite.
	 */
	public IISAConfiguredSite getWorkbenchConfiguredSite();
	public IISAConfiguredSite getUsersConfiguredSite();
	public boolean setDefaultInstallationLocation(File installDirectory);
	
	public String toString();

	public void clearConfiguredSites();
	public void useOnlyConfiguredSite(File siteToUse) throws ISAUpdateManagerException;
	
}
