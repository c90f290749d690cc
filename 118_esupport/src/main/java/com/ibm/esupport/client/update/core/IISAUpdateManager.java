package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;

import org.eclipse.core.runtime.IProgressMonitor;

/** This is the main interface for the ISAUpdateManager APIs
 * 
 * 
 */
public interface IISAUpdateManager {
	/*
	 * The updateManager has a remote and local site
	 * The remote site can have multiple sites
	 * The local site can have multiple configured Sites.
	 */
	public IISARemoteSite[] getRemoteSites();
	
	/**
	 * Declares ISAUpdateManagerException, so callers handle a failed start.
	 */
	public void initISAUpdateManager() throws ISAUpdateManagerException;
	
	/**
	 * All four remote-feature queries share the reset, askLicense and monitor arguments of
	 * IISARemoteSite.getAvailableFeatures.
	 */
	public IISAFeature[] getAllFeatures(boolean reset, boolean askLicense, IProgressMonitor monitor) throws ISAUpdateManagerException;
	public IISAFeature[] getNewFeatures(boolean reset, boolean askLicense, IProgressMonitor monitor) throws ISAUpdateManagerException;
	public IISAFeature[] getUniqueNewFeatures(boolean reset, boolean askLicense, IProgressMonitor monitor) throws ISAUpdateManagerException;
	public IISAFeature[] getUpdatesFeatures(boolean reset, boolean askLicense, IProgressMonitor monitor) throws ISAUpdateManagerException;
	
	public IISAFeature[] getInstalledFeatures(boolean reset, IProgressMonitor monitor) throws ISAUpdateManagerException;
	/**
	 * Same arguments as IISALocalSite's installed-feature queries.
	 */
	public IISAFeature[] getUniqueInstalledFeatures(boolean reset, IProgressMonitor monitor) throws ISAUpdateManagerException;
	public IISAFeature[] getInstalledFeaturesWithoutHiddenFeatures(boolean reset, IProgressMonitor monitor) throws ISAUpdateManagerException;
	public IISAFeature[] getUniqueInstalledFeaturesWithoutHiddenFeatures(boolean reset, IProgressMonitor monitor) throws ISAUpdateManagerException;
	
	/**
	 * Unlike IISALocalSite, install and uninstall here declare ISAUpdateManagerException, so
	 * failures can arrive as exceptions as well as in the returned status.
	 */
	public ISAFeatureStatus installFeatures(IISAFeature[] featuresToInstall, IProgressMonitor monitor) throws ISAUpdateManagerException;
	public ISAFeatureStatus installFeature(IISAFeature featureToInstall, IProgressMonitor monitor) throws ISAUpdateManagerException;

	public ISAFeatureStatus uninstallFeatures(IISAFeature[] featuresToUninstall, IProgressMonitor progress) throws ISAUpdateManagerException;
	public ISAFeatureStatus uninstallFeature(IISAFeature featureToUninstall, IProgressMonitor progress) throws ISAUpdateManagerException;

	// Set of APIs to support individual calls instead of requiring that we pull up everything
	// this means that we can get the required, includes and parent for a feature at any time
	public IISAFeature findRemoteISAFeatureByIdAndVersion(String featureId, String featureVersion, IProgressMonitor monitor) throws ISAUpdateManagerException;
	/**
	 * Remote lookup by versioned identifier. On IISARemoteSite the matching method is
	 * findISAFeatureByPluginVersionID.
	 */
	public IISAFeature findRemoteISAFeatureByVersionedIdentifier(UMVersionIdentifier vi, IProgressMonitor monitor) throws ISAUpdateManagerException;
	
	/**
	 * Local lookups mirror the remote ones with the same arguments and exception.
	 */
	public IISAFeature findLocalISAFeatureByIdAndVersion(String featureId, String featureVersion, IProgressMonitor monitor) throws ISAUpdateManagerException;  
	public IISAFeature findLocalISAFeatureByVersionedIdentifier(UMVersionIdentifier vi, IProgressMonitor monitor) throws ISAUpdateManagerException;
		
	/**
	 * Sites can be added by URL string or as an IISARemoteSite object. Both may throw.
	 */
	public void addRemoteSite(String remoteSiteURL) throws ISAUpdateManagerException;
	public void addRemoteSite(IISARemoteSite remoteSite) throws ISAUpdateManagerException;
	
	/**
	 * Removal takes the same two forms as adding.
	 */
	public void removeRemoteSite(String remoteSiteURL) throws ISAUpdateManagerException;
	public void removeRemoteSite(IISARemoteSite remoteSite) throws ISAUpdateManagerException;
	/**
	 * Declares no exception, unlike the add and remove methods.
	 */
	public void resetRemoteSites();
	
	public String toString();
	
}
