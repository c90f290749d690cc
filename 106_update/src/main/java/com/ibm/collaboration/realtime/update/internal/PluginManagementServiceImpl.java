package com.ibm.collaboration.realtime.update.internal;

import com.ibm.collaboration.realtime.update.PluginManagementService;
import com.ibm.collaboration.realtime.update.ServiceListener;
import com.ibm.collaboration.realtime.update.UpdatePluginActivator;
import com.ibm.collaboration.realtime.update.model.FeatureAndSite;
import com.ibm.collaboration.realtime.update.model.FeatureInfo;
import com.ibm.collaboration.realtime.update.scheduler.AutomaticUpdateJob;
import com.ibm.collaboration.realtime.update.scheduler.UpdateJobChangeAdapter;
import com.ibm.collaboration.realtime.update.strings.Messages;
import com.ibm.collaboration.realtime.update.util.PluginMngmntUtils;
import com.ibm.collaboration.realtime.update.util.UserPolicyUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.IURLEntry;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.internal.core.UpdateManagerUtils;

/**
 * Implementation of the service for managing plugin <i>features</i>.
 * 
 * <pre>
 * NOTE:
 *  installFeatures silently uninstalls existing features.
 *  These methods are all blocking.
 * </pre>
 */
public class PluginManagementServiceImpl implements PluginManagementService
{

    /** Tell listFeatures() to return a list of {@link FeatureInfo}. */
    private final static int FEATUREINFO	= 1;

    /** Tell listFeatures() to return a list of {@link IFeature}. */
    private final static int FEATURE		= 2;
    
    private static final Logger logger = Logger.getLogger(PluginManagementServiceImpl.class.getName());

	/**
	 * @param siteUrl
	 * @param features
	 */
	public boolean installFeatures(String siteUrl, String features[])
			throws MalformedURLException, CoreException
	{
        // START SPOT FOR POLICY INTEGRATION
        boolean userCanInstallPlugins= UserPolicyUtil.canUserInstallPlugins(false);
        // END SPOT FOR POLICY INTEGRATION
        if(userCanInstallPlugins) {
        	
	        if (logger.isLoggable(Level.INFO)) {
	            logger.log(Level.INFO,"installFeatures: siteUrl: '"+siteUrl+"' features: '"+features[0]+"' start");
	        }
	        
	        NullProgressMonitor nullProgressMonitor = new NullProgressMonitor();
	        
	        // is feature currently installed
			for (int i = 0; i < features.length; i++) {
				// A requested feature that is already present is uninstalled first, so installing
				// replaces it rather than adding a second version under the same ID.
				String currentFeature = features[i];
				FeatureAndSite currentFeatureNSite = PluginMngmntUtils.findFeature(currentFeature);
				if (currentFeatureNSite != null) {
					uninstallFeature(currentFeatureNSite, nullProgressMonitor);
				}
			}
	
			// install
	        final ServiceListener serviceListener = new ServiceListener();
	
	        if (UpdatePluginActivator.getScheduler().getJob() != null)
	        {
	            // While a scheduled job exists, jobs in the automatic update family are cancelled
	            // so they do not run alongside this install.
	            org.eclipse.core.runtime.jobs.Job.getJobManager().cancel(ServiceListener.sametimeAutomaticUpdateFamily);
	        }
	
	
	        final String jobName = "InstallNewFeature";
	        final AutomaticUpdateJob automaticUpdateJob = new AutomaticUpdateJob(jobName, false);
	        automaticUpdateJob.setUpdateUrl(new URL(siteUrl));
	        // Set the Features to update
	        if (features != null)
	        {
	            automaticUpdateJob.setFeaturesToUpdate(features);
	        }
	
	        serviceListener.setJob(automaticUpdateJob);
	        // run() is called directly rather than scheduled, so the install happens on the
	        // calling thread and this method blocks until it ends.
	        automaticUpdateJob.run(nullProgressMonitor);
	        // force configure
	        final UpdateJobChangeAdapter jobListener = new UpdateJobChangeAdapter(automaticUpdateJob);
	        jobListener.installAndConfigure();
	
	        // mark the features as installed
	        PluginManagmentDataStore pluginMngmntDS = new PluginManagmentDataStore();
	        // Only features recorded here are returned by listFeatures and checked by
	        // findFeatureUpdates.
	        pluginMngmntDS.addFeaturesToList(features);
	        
	        if (logger.isLoggable(Level.INFO)) {
	            logger.log(Level.INFO,"installFeatures: siteUrl: '"+siteUrl+"' features: '"+features[0]+"' complete");
	        }

        } else {
        	throw new RuntimeException(Messages.noPermissionToInstallPlugins);
        }

		// Always true when reached; a user without permission gets the RuntimeException instead.
		return userCanInstallPlugins;
	}
	

	/**
	 * Return an array of FeatureInfo describing what is currently installed.
	 * @return FeatureInfo[]. never returns null
	 * @throws CoreException
	 * @throws MalformedURLException
	 */
	public FeatureInfo[] listFeatures() throws CoreException,
			MalformedURLException {
		List results = listFeatures(FEATUREINFO);
		return (FeatureInfo[]) results.toArray(new FeatureInfo[results.size()]);
	}

	/**
	 * List the installed features that we installed
	 * @param returnType determines what type the return list is returned as. ({@link FeatureInfo} or {@link IFeature})
	 * @return List never returns null
	 * @throws CoreException
	 * @throws MalformedURLException
	 */
	private List listFeatures(int returnType)
	throws CoreException,
	MalformedURLException
	{
		PluginManagmentDataStore pluginMngmntDS = new PluginManagmentDataStore();
		
		List listOfFeatureInfo = null;
		
		listOfFeatureInfo = new ArrayList();

		NullProgressMonitor nullProgressMonitor = new NullProgressMonitor();
		
		IConfiguredSite[] configuredSites = SiteManager
				.getLocalSite().getCurrentConfiguration()
				.getConfiguredSites();
		for (int i = 0; i < configuredSites.length; i++) {
			// get a list of configured sites
			IConfiguredSite site = configuredSites[i];
			// get a list of the features that are configured for each site
			IFeatureReference[] featureReferences = site
					.getFeatureReferences();
			for (int j = 0; j < featureReferences.length; j++) {
				IFeatureReference reference = featureReferences[j];

				// Only features recorded in the data store are listed. A recorded feature
				// configured on several sites is added once per site.
				if(pluginMngmntDS.isFeatureInList(reference
						.getVersionedIdentifier().getIdentifier())){ // only include feature that was installed
										
					addFeature(returnType, listOfFeatureInfo, nullProgressMonitor,configuredSites, reference);
				}
			}
		}
		
		return listOfFeatureInfo;
	}

	/**
	 * Returns the name of the first file in the given directory whose name
	 * contains fileNameMatch, or null if there is none.
	 */
	private static String getCorrectFile(String pluginFileAbsolutePath, String fileNameMatch) {
		File parent = new File(pluginFileAbsolutePath);
		if (parent.isDirectory()) {
			File[] listFiles = parent.listFiles();
			for (int i = 0; i < listFiles.length; i++) {
				File array_element = listFiles[i];
				if (array_element.getName().indexOf(fileNameMatch) != -1) {
					return array_element.getName();
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Internal helper method.
	 * Adds the referenced feature to the list, either as a {@link FeatureInfo}
	 * or as an {@link IFeature}, depending on returnType.
	 * 
	 * @param returnType
	 * @param listOfFeatureInfo
	 * @param nullProgressMonitor
	 * @param configuredSites
	 * @param reference
	 * @throws CoreException
	 */
	private void addFeature(
			int returnType,
			List listOfFeatureInfo,
			NullProgressMonitor nullProgressMonitor,
			IConfiguredSite[] configuredSites,
			IFeatureReference reference
	) throws CoreException 
	{
				// The full feature is resolved for both return types, because FeatureInfo needs
				// its description and configured state.
				IFeature feature = reference
						.getFeature(nullProgressMonitor);
				if (returnType == FEATUREINFO) {
					FeatureInfo f = new FeatureInfo();
					f.setName(reference.getName());
					f.setVersion(reference.getVersionedIdentifier()
							.getVersion().toString());
					f
							.setFeatureId(reference.getVersionedIdentifier()
									.getIdentifier().toString());
					IURLEntry description = feature.getDescription();
					if(description != null){
						f.setDescription(description.getAnnotation());
					}else{
						f.setDescription(Messages.no_description_available);
					}


					// determine enabled state
					f
							.setEnabled(PluginMngmntUtils.isConfigured(configuredSites,feature));
					listOfFeatureInfo.add(f);
				} else if (returnType == FEATURE) {
					listOfFeatureInfo.add(feature);
				}

		
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.update.PluginManagementService#findFeatureUpdates(boolean)
	 */
	public FeatureInfo[] findFeatureUpdates(boolean ignoreIfNoUpdateSiteURL) throws MalformedURLException,
			CoreException {
		// IFeature objects are needed here because findUpdate reads each one's update site entry
		// and versioned identifier.
		List features = listFeatures(FEATURE);
		List updates = new ArrayList();
		for (Iterator iter = features.iterator(); iter.hasNext();) {
			IFeature currentInstalledFeature = (IFeature) iter.next();
			FeatureInfo newFeatureInfo = findUpdate(currentInstalledFeature, ignoreIfNoUpdateSiteURL);
			if(newFeatureInfo!= null){
				updates.add(newFeatureInfo);
			}
		}
		return (FeatureInfo[]) updates.toArray(new FeatureInfo[updates.size()]);
	}
	



	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.update.PluginManagementService#findFeatureUpdate(java.lang.String, boolean)
	 */
	public 	FeatureInfo findFeatureUpdate(String featureId, boolean ignoreIfNoUpdateSiteURL) throws MalformedURLException, CoreException {
		IFeature currentInstalledFeature = PluginMngmntUtils.findFeature(featureId).feature;
		return findUpdate(currentInstalledFeature, ignoreIfNoUpdateSiteURL);
	}


	private FeatureInfo findUpdate(IFeature currentInstalledFeature, boolean ignoreIfNoUpdateSiteURL ) throws MalformedURLException, CoreException {
	    IURLEntry updateSiteEntry = currentInstalledFeature.getUpdateSiteEntry();
	    // With no update site URL the feature is skipped (null) when ignoreIfNoUpdateSiteURL is
	    // set. Otherwise the whole lookup fails with a RuntimeException.
	    if(updateSiteEntry == null || updateSiteEntry.getURL()== null){
	        if(ignoreIfNoUpdateSiteURL){
	            return null;
	        }
	            throw new RuntimeException(Messages.update_site_not_found);
	    }
	    String url = updateSiteEntry.getURL().toString();
	    FeatureInfo[] updateFeatures = getInfoForFeatures(url,new String[]{currentInstalledFeature.getVersionedIdentifier().getIdentifier()});
	    // Only one ID was requested, so at most slot 0 is filled, with the highest version the
	    // update site offers for this feature.
	    FeatureInfo newFeatureInfo =updateFeatures[0];
	    if (newFeatureInfo == null) {
	        return null;
	    }
	    newFeatureInfo.setUpdateSiteUrl(url);



		// An update is reported only when the installed version is strictly lower than the remote
		// one. Installed 1.0.0 against remote 1.0.1 returns the info; 1.0.1 against 1.0.1, or
		// against a lower remote version, returns null.
		if(!currentInstalledFeature.getVersionedIdentifier().getVersion().isGreaterOrEqualTo(new PluginVersionIdentifier(newFeatureInfo.getVersion())))
		{
		    return newFeatureInfo;
		}
		
		return null;

	}





	/**
	 * Returns information about the highest version of each requested
	 * feature that is available at the supplied site.
	 * 
	 * @param siteUrl
	 * @param featureIds
	 * @return Array of FeatureInfo with one slot per requested feature ID.
	 *         Slots left over for features that are not available at the
	 *         supplied site are null.
	 */
	public 	FeatureInfo[] getInfoForFeatures(String siteUrl, String[] featureIds)
			throws MalformedURLException, CoreException {

		
		NullProgressMonitor nullProgressMonitor = new NullProgressMonitor();

		ISite site = SiteManager.getSite(new URL(siteUrl),
				nullProgressMonitor);
		ISiteFeatureReference[] featRefs = site.getFeatureReferences();

		// keep track of the higest version for each feature ID
		Map highestVersionMap = new HashMap(); // <String> <ISiteFeatureReferenced>

		// Every site reference is compared against every requested ID. For a matching ID only a
		// strictly higher version replaces the stored one, so on equal versions the first
		// reference seen is kept.
		for (int i = 0; i < featRefs.length; i++) {
			ISiteFeatureReference newRemoteFeatureRef = featRefs[i];
			
			for (int j = 0; j < featureIds.length; j++) {
				String featureId = featureIds[j];

				String newRemoteFeatureRefIdentifier = newRemoteFeatureRef.getVersionedIdentifier().getIdentifier();
				if (newRemoteFeatureRefIdentifier.equals(featureId)) 
				{
					ISiteFeatureReference highestRemoteFeatureRef= (ISiteFeatureReference)highestVersionMap.get(featureId);
					// is this version higher than the one we have previously saved
					if (highestRemoteFeatureRef == null
							|| newRemoteFeatureRef.getVersionedIdentifier()
									.getVersion().isGreaterThan(
											highestRemoteFeatureRef.getVersionedIdentifier()
													.getVersion())) {

						highestVersionMap.put(featureId, newRemoteFeatureRef);
					}

				}

			}
		}
		// convert HashMap to an array and return
		FeatureInfo[] features = new FeatureInfo[featureIds.length];
		// Slots are filled from index 0 in the map's iteration order, not in the order of
		// featureIds. IDs with no match on the site leave null slots at the end. An ID requested
		// twice shares one map entry, so it also leaves a null slot.
		int currentIndex = 0;
		for (Iterator iter = highestVersionMap.values().iterator(); iter
				.hasNext();) {
			ISiteFeatureReference newRemoteFeatureRef = (ISiteFeatureReference) iter
					.next();
			String featureId = newRemoteFeatureRef.getVersionedIdentifier()
					.getIdentifier();

			FeatureInfo featureInfo = new FeatureInfo();
			IFeature newRemoteFeature = newRemoteFeatureRef.getFeature(nullProgressMonitor);
			featureInfo.setName(newRemoteFeature.getLabel());
			featureInfo.setFeatureId(featureId);
			if(newRemoteFeature.getLicense()!= null){
				featureInfo.setLicenseText(newRemoteFeature.getLicense().getAnnotation());	
			}
			
			featureInfo.setVersion(newRemoteFeature
					.getVersionedIdentifier().getVersion().toString());
			featureInfo.setSize(Long.toString(newRemoteFeature
					.getDownloadSize()));
			featureInfo.setUpdateSiteUrl(siteUrl);
			// Installability is checked in stages: the environment check first, then the
			// already-installed check. The status text names the first check that failed, and
			// will_install_plugin is set only when both pass.
			featureInfo.setFeatureCanBeInstalled(true);
			
			if(featureInfo.featureCanBeInstalled()){
				featureInfo.setFeatureCanBeInstalled(UpdateManagerUtils.isValidEnvironment(newRemoteFeatureRef));
				if(!featureInfo.featureCanBeInstalled()){
					featureInfo.setInstallStatus(Messages.plugin_env_not_supported);
				}
				
			}
			if(featureInfo.featureCanBeInstalled()){
				featureInfo.setFeatureCanBeInstalled(PluginMngmntUtils.canFeatureBeInstalled(newRemoteFeatureRef.getVersionedIdentifier()));
				if(!featureInfo.featureCanBeInstalled()){
					featureInfo.setInstallStatus(Messages.plugin_already_installed);
				}
			}
			
			if(featureInfo.featureCanBeInstalled()){
				featureInfo.setInstallStatus(Messages.will_install_plugin);
			}
			
			

			features[currentIndex] = featureInfo;
			currentIndex++;

			// Stops once every slot is filled. The map never holds more entries than there are
			// distinct requested IDs.
			if (currentIndex == featureIds.length) {
				break;
			}

		}

		// return the features
		return features;
	}



	/**
	 * Will uninstall the feature and all it's children. If you have two
	 * features\versions\flavours of features installed under the same feature
	 * ID eclipse will likely get confused. You should disable the other
	 * versions of the plugin then unninstall.
	 */
	 	public void uninstallFeature(String featureId) throws CoreException {
			NullProgressMonitor nullProgressMonitor = new NullProgressMonitor();
			// is feature currently installed
			FeatureAndSite currentFeatureNSite = PluginMngmntUtils.findFeature(featureId);
			// The site uninstall runs first; the data store entry is removed only if that did not
			// throw.
			uninstallFeature(currentFeatureNSite, nullProgressMonitor);
			
			// unmark feature
			PluginManagmentDataStore pluginMngmntDS = new PluginManagmentDataStore();
			pluginMngmntDS.removeFeatures(featureId);

		}



		private void uninstallFeature(FeatureAndSite currentFeatureNSite, IProgressMonitor nullProgressMonitor) throws CoreException {
			IFeature currentInstalledFeature = currentFeatureNSite.feature;
			// removes the configuration of an existing feature on the given site
			IConfiguredSite site = currentFeatureNSite.site;
			// The feature is unconfigured, then removed from the site. save() writes the local
			// site configuration so the change persists.
			site.unconfigure(currentInstalledFeature);

			site.remove(currentInstalledFeature, nullProgressMonitor);
			ILocalSite localSite = SiteManager.getLocalSite();
			localSite.save();
		}



		 /**
		  * Configures and enables a feature.
		 * @see com.ibm.collaboration.realtime.update.PluginManagementService#enableFeature(java.lang.String)
		 * @throws CoreException
		 */
		public void enableFeature(String featureId) throws CoreException {
			FeatureAndSite currentFeatureNSite = PluginMngmntUtils.findFeature(featureId);
			IFeature currentInstalledFeature = currentFeatureNSite.feature;
			// configures an existing feature on the given site
			currentFeatureNSite.site.configure(currentInstalledFeature);
			ILocalSite localSite = SiteManager.getLocalSite();
			// Saving the local site persists the configuration change.
			localSite.save();
		}




		 /**
		  * Disables a feature by unconfiguring it.
		 * @see com.ibm.collaboration.realtime.update.PluginManagementService#disableFeature(java.lang.String)
		 * @throws CoreException
		 */
		public void disableFeature(String featureId) throws CoreException {
			FeatureAndSite currentFeatureNSite = PluginMngmntUtils.findFeature(featureId);
			IFeature currentInstalledFeature = currentFeatureNSite.feature;
			// Unconfiguring leaves the feature on the site, unlike uninstallFeature, so
			// enableFeature can configure it again.
			currentFeatureNSite.site.unconfigure(currentInstalledFeature);
			ILocalSite localSite = SiteManager.getLocalSite();
			localSite.save();
		}




	    /**
	     * Set the value in the local datastore
	     * @param value
	     */
	    public void setAlertUserOfUpdates(final String value)
	    {
	     PluginManagmentDataStore pluginMngmntDS = new PluginManagmentDataStore();
	    pluginMngmntDS.setAlertUserOfUpdates(value);
	    }
	    /**
	     * @return "true" if the user wants to be alerted to updates
	     */
	    public String isAlertUserForUpdatesEnabled()
	    {
	        PluginManagmentDataStore pluginMngmntDS = new PluginManagmentDataStore();
	        return pluginMngmntDS.isAlertUserForUpdatesEnabled();
	    }




	    public void revertFeatureToPreviousVersion(String featureId) throws CoreException {
		}
	






}
