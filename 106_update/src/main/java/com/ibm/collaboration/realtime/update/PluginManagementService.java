/*
 * Declares the operations for installing features from an update site, listing installed ones,
 * looking up their updates, enabling, disabling, removing and reverting them, and the user's
 * update-alert setting.
 */
package com.ibm.collaboration.realtime.update;

import com.ibm.collaboration.realtime.update.model.FeatureInfo;

import java.net.MalformedURLException;

import org.eclipse.core.runtime.CoreException;

/**
 * Service for installing, listing, updating and removing plug-in features.
 */
public interface PluginManagementService {

	/**
	 * Site URLs are passed as text, so a malformed one surfaces as MalformedURLException; registry
	 * and install failures surface as CoreException.
	 */
	public boolean installFeatures(String siteUrl, String features[]) throws MalformedURLException, CoreException;

	public FeatureInfo[] listFeatures() throws CoreException, MalformedURLException;

	public FeatureInfo[] findFeatureUpdates(boolean ignoreIfNoUpdateSiteURL) throws MalformedURLException, CoreException;

	public FeatureInfo findFeatureUpdate(String featureId, boolean ignoreIfNoUpdateSiteURL) throws MalformedURLException, CoreException;

	public FeatureInfo[] getInfoForFeatures(String siteUrl, String[] featureIds) throws MalformedURLException, CoreException;

	public void uninstallFeature(String featureId) throws CoreException;

	public void enableFeature(String featureId) throws CoreException;

	public void disableFeature(String featureId) throws CoreException;

	/**
	 * The alert setting is passed and returned as a string, not a boolean, so callers compare its
	 * text.
	 */
	public void setAlertUserOfUpdates(String value);

	public String isAlertUserForUpdatesEnabled();

	public void revertFeatureToPreviousVersion(String featureId) throws CoreException;
}
