/*
 * Wraps the Eclipse update manager's local site for ISA features. The constructor fetches the
 * local site through SiteManager and may add one extra location. It then keeps in configuredSites
 * only the configured sites that contain ISA features, and init becomes true only when at least
 * one is kept. The getInstalled... methods empty and refill the shared features vector from those
 * sites. The lookups (featureIsInstalled, findISAFeaturesById,
 * findISAFeatureByVersionedIdentifier, featureIsUpdate) read that vector as last filled, so they
 * find nothing until a scan has run. Install and uninstall hand the work to ISAProvisioning and
 * report an ISAFeatureStatus, turning cancellation and null input into warning statuses instead of
 * exceptions.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.update.client.core.nls.Messages;
import com.ibm.esupport.update.client.core.nls.UIStrings;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.core.SiteManager;

/**
 * Represents a LocalSite class 
 * @see IISALocalSite
 *
 */
public class ISALocalSite implements IISALocalSite, ISAUpdateConstants
{
	/**
	 * Logger used to log/trace info  
	 */
	private static final Logger logger = ISAUpdateManagerLogger.logger;

	/**
	 * Name of the class, used on the logger messages 
	 */
	private final static String CLAZZ_NAME = ISALocalSite.class.getName(); 

	/**
	 * @see ILocalSite
	 */
    private ArrayList<IISAConfiguredSite> configuredSites = new ArrayList<IISAConfiguredSite>();

	
	/**
	 * @see ILocalSite
	 */
    private ILocalSite localSite = null;

	/**
	 * @see IFeature
	 */  
	private Vector<IISAFeature> features = null;

	/** Forge Operations Setup to init
	 */
	private boolean init = false;
	
	
	/**
	 * Standard Constructor 
	 * This will initialize the ISALocalSite
	 * instance.
	 */
	public ISALocalSite() 
	{
		// `features` is created before initialisation, so it is not null even if init throws.
		try {	
			features = new Vector<IISAFeature>();			
			// initISALocalSite can call addConfiguredSite, which needs localSite, so that method
			// assigns localSite before anything else.
			initISALocalSite();		
		} catch (ISAUpdateManagerException exception) {			
			String className = ISALocalSite.class.getName();
			String initISALocalSitefailed = NLS.bind(Messages.ISA_UM_INITIALIZED_FAILURE, new Object[]{className});
			logger.warning(initISALocalSitefailed  + exception.getExceptionMessage());
			// Resetting localSite makes later add and remove calls throw the not-initialized
			// exception. The catch in initISALocalSite has already set init to false, so
			// isValidSite() reports the failure too.
			this.localSite = null;
		}
	}
	
	
	/**
	 * Flag used to know if current ISALocalSite was set up correctly.
	 * @return boolean with the flag
	 */
	public boolean isValidSite()
	{
		// Only initISALocalSite assigns this flag. Adding, removing or clearing configured sites
		// later never changes it, even if the ISA sites are gone.
		return init;
	}
	
	/**
	 * Add a Configured Site to the current Eclipse Site.
	 * @param featuresBase feature base directory manage by the ConfiguredSite i.e. File(\Operations\os\win32\x86) 
	 *        
	 * @see IISALocalSite#addConfiguredSite(File)
	 */
	public boolean addConfiguredSite(File featuresBase) throws ISAUpdateManagerException 
	{
		// Unlike the linked and remove variants, this method does not check isValidSite(). That
		// lets initISALocalSite call it while init is still false.
		logger.entering(CLAZZ_NAME,"addConfiguredSite");
		boolean updated = false;
		
		if(this.localSite  == null)
		{
			String className = ILocalSite.class.getName();			
			String instanceNotInitialized = NLS.bind(Messages.ISA_INSTANCE_NOT_INITIALIZED
																				, new Object[]{className});
			throw new ISAUpdateManagerException(instanceNotInitialized);
		}	
		
		if (featuresBase == null)
		{			
			String nullValue = Messages.ISA_LOCAL_NULL_DIRECTORY;
			throw new ISAUpdateManagerException(nullValue);
		}
		
		IInstallConfiguration config = localSite.getCurrentConfiguration();
						
		try {
			// A site whose verifyUpdatableStatus is not OK is turned into a CoreException. That
			// way it takes the same catch path as a failing create, and it is never added to the
			// configuration.
			IConfiguredSite configSite = config.createConfiguredSite(featuresBase);
			
			IStatus status = configSite.verifyUpdatableStatus();
			if (!status.isOK())
				throw new CoreException(status);
			
			config.addConfiguredSite(configSite);	
			
			String featuresBaseStr =  configSite.getSite().getURL().toString();  			
			String successMessage = NLS.bind(Messages.ISA_LOCAL_ADD_CONFIGURED_SITE_SUCCESS,new Object[]{featuresBaseStr});
			logger.info(successMessage);
			
			// This entry is added to the local list whether or not the site holds ISA features,
			// unlike the filtering done during initialisation.
			configuredSites.add(new ISAConfiguredSite(configSite));
						
			configSite.setEnabled(true);
			
			// The return value is the result of saving a freshly fetched local site, not the
			// stored localSite field. So true means the configuration was saved, not only that the
			// site was added.
			updated = SiteManager.getLocalSite().save();				
		} catch (CoreException e) {
			String exceptionStr = e.getLocalizedMessage();
			String exceptionMessage = NLS.bind(Messages.ISA_LOCAL_ADD_CONFIGURED_SITE_FAIL
												,new Object[]{exceptionStr});
			logger.warning(exceptionMessage);
			// Steps done before the failure are not undone. If the save fails, the site stays both
			// in the configuration and in configuredSites while the caller gets an exception.
			throw new ISAUpdateManagerException(e);
		}
		
		logger.exiting(CLAZZ_NAME,"addConfiguredSite");
		return updated;
	}
	
	
	/**
	 * Add a Configured Site to the current Eclipse Site.
	 * @param featuresBase feature base directory manage by the ConfiguredSite i.e. File(\Operations\os\win32\x86) 
	 *        
	 * @see IISALocalSite#addConfiguredSite(File)
	 */
	public boolean addLinkedConfiguredSite(File featuresBase) throws ISAUpdateManagerException 
	{
		logger.entering(CLAZZ_NAME,"addLinkedConfiguredSite");
		boolean updated = false;
		
		// When initialisation found no ISA site, this returns false quietly instead of throwing. A
		// caller sees the same result as a failed save.
		if(!isValidSite())		
		{	
			return updated; // Site not able initialize the workbench	
		}
	
		
		if(this.localSite  == null)
		{
			String className = ILocalSite.class.getName();			
			String instanceNotInitialized = NLS.bind(Messages.ISA_INSTANCE_NOT_INITIALIZED
																				, new Object[]{className});
			throw new ISAUpdateManagerException(instanceNotInitialized);
		}						
		
		if (featuresBase == null)
		{			
			String nullValue = Messages.ISA_LOCAL_NULL_DIRECTORY;			
			throw new ISAUpdateManagerException(nullValue);
		} 
		
		
		IInstallConfiguration config = localSite.getCurrentConfiguration();
						
		try {
			
			// The only difference from addConfiguredSite is createLinkedConfiguredSite. Verifying,
			// adding, enabling and saving follow the same order.
			IConfiguredSite configSite = config.createLinkedConfiguredSite(featuresBase); 
			
			IStatus status = configSite.verifyUpdatableStatus();
			if (!status.isOK())
				throw new CoreException(status);
			
			config.addConfiguredSite(configSite);	
			
			String featuresBaseStr =  configSite.getSite().getURL().toString();  			
			String successMessage = NLS.bind(Messages.ISA_LOCAL_ADD_LINKED_CONF_SITE_SUCCESS,new Object[]{featuresBaseStr});
			logger.info(successMessage);
			
			configuredSites.add(new ISAConfiguredSite(configSite));
						
			configSite.setEnabled(true);
			
			updated = SiteManager.getLocalSite().save();				
		} catch (CoreException e) {
			
			// The wrapping exception is built before logging, but the logged text still comes from
			// the original CoreException.
			ISAUpdateManagerException ise = new ISAUpdateManagerException(e);
			String exceptionStr = e.getLocalizedMessage();
			String exceptionMessage = NLS.bind(Messages.ISA_LOCAL_ADD_LINKED_CONF_SITE_FAIL
												,new Object[]{exceptionStr});
			logger.warning(exceptionMessage);
			throw ise;
		}
		
		logger.exiting(CLAZZ_NAME,"addLinkedConfiguredSite");
		return updated;
	}

    /**
     * Remove the Configured Site from the current Eclipse Site.
     * @param configSite to be removed from the configured site list
     * 
     */ 
	public boolean removeConfiguredSite(IISAConfiguredSite configSite) throws ISAUpdateManagerException
	{		
		// The site is located again by its URL path and not by object identity. Every entry in the
		// list whose URL matches is removed, not only the one passed in.
		File configFile = new File(configSite.getConfiguredSiteURL().getPath());
		return removeConfiguredSite(configFile);		
	}
	

	/**
	 * Remove the Configured Site from the current Eclipse Site.
	 * @param featuresBase feature base directory to remove
	 *        
	 */ 
	public boolean removeConfiguredSite(File featuresBase) throws ISAUpdateManagerException 
	{
		logger.entering(CLAZZ_NAME,"removeConfiguredSite");		
		boolean removed = false;
		
		if(!isValidSite())		
		{	
			return removed; // Site not able initialize the workbench	
		}
	
		
		if(this.localSite  == null)
		{
			String className = ILocalSite.class.getName();			
			String instanceNotInitialized = NLS.bind(Messages.ISA_INSTANCE_NOT_INITIALIZED
																				, new Object[]{className});
			throw new ISAUpdateManagerException(instanceNotInitialized);
		}						
		
		if (featuresBase == null)
		{			
			String nullValue = Messages.ISA_LOCAL_NULL_DIRECTORY;			
			throw new ISAUpdateManagerException(nullValue);
		} 
				
		URL featureBaseURL = null;
		URL configSiteURL = null;
		try {
			// Two candidate URLs are built so the caller may pass either the site directory itself
			// or its parent. For example, featuresBase /ops/x86 matches an entry for /ops/x86 or
			// for /ops/x86/eclipse.
			featureBaseURL = featuresBase.toURL();
			configSiteURL = new File(featuresBase,"eclipse").toURL();
		} catch (MalformedURLException e) {
			
			String invalidURL = NLS.bind(Messages.ISA_LOCAL_INVALID_DIRECTORY,new Object[]{featuresBase,e.getLocalizedMessage()});			
			logger.warning(invalidURL);
			// A directory that cannot become a URL is logged and reported as not removed, without
			// an exception.
			return false;
		}	
		
		for (int i = 0; i < configuredSites.size(); i++) 
		{
			IISAConfiguredSite iaConfiguredSite = configuredSites.get(i);
				
			if ((iaConfiguredSite.getConfiguredSiteURL().equals(featureBaseURL)) ||
			    (iaConfiguredSite.getConfiguredSiteURL().equals(configSiteURL)) )
			{				
				// The configured site wrapper removes itself using this local site. Only entries
				// that report success are dropped from the list, and the others stay for a later
				// attempt.
				if (iaConfiguredSite.removeConfiguredSite(this))
				{
					removed = true;
					// The decrement makes the element that shifts into index i get checked on the
					// next pass. Without it, the entry right after each removed one would be
					// skipped.
					configuredSites.remove(i--);
				}
			}			
		}
			
		logger.exiting(CLAZZ_NAME,"removeConfiguredSite");		
		return removed;
	}
	
	/**
	 * Initialize the ISALocalSite by setting up all of the Configured Sites
	 * @throws ISAUpdateManagerException
	 */
	private void initISALocalSite() throws ISAUpdateManagerException
	{
		logger.entering(CLAZZ_NAME,"initISALocalSite");
		
		// Once a scan has found ISA sites, repeated calls return at once and leave configuredSites
		// as it is.
		if(isValidSite())
		{
			return;
		}
				
		try {
			// localSite must be set before the optional addConfiguredSite calls below, because
			// that method throws when localSite is null.
			this.localSite = SiteManager.getLocalSite();			
			IInstallConfiguration config = localSite.getCurrentConfiguration();					
			
			// Both optional branches read their directory from
			// ISAUpdateManagerUtil.getAdditionalLocation(). A failure to add it is logged at fine
			// level and swallowed so initialisation carries on.
			if (ISAUpdateManagerUtil.useAddConfiguredSite())
			{
				File additionalConfiguredSite = ISAUpdateManagerUtil.getAdditionalLocation();	
				try {
					if (additionalConfiguredSite != null)
						addConfiguredSite(additionalConfiguredSite);
				} catch (ISAUpdateManagerException e) {						
					logger.fine(" Failed to add ConfiguredSite " + e.getExceptionMessage());
				}
			}
			
			if (ISAUpdateManagerUtil.useAddISATargetSite())
			{
				File additionalExtensionLocation = ISAUpdateManagerUtil.getAdditionalLocation();	
				try {
					if (additionalExtensionLocation != null)
						addConfiguredSite(additionalExtensionLocation);
				} catch (ISAUpdateManagerException e) {						
					logger.fine(" Failed to add ConfiguredSite " + e.getExceptionMessage());
				}
			}								
		
			// The list is emptied here, which also drops entries the addConfiguredSite calls above
			// just appended. It is then rebuilt only from what the current configuration reports.
			this.configuredSites.clear();
			IConfiguredSite[] configureSites = config.getConfiguredSites();			
			
			int configureSitesNumber = configureSites.length;
			String numberOfConfiguredSites = NLS.bind(Messages.ISA_LOCAL_NUMBER_CONFIGURED_SITES
																					,new Object[]{Integer.toString(configureSitesNumber)});
			logger.info(numberOfConfiguredSites);
			
			String siteURL = "";
			for (int i = 0; i< configureSites.length; i++) 
			{
				IISAConfiguredSite configsite = new ISAConfiguredSite(configureSites[i]);
								
				// Sites without ISA features are logged and left out of the list. They stay
				// configured in Eclipse but none of this class's feature scans visit them.
				if (configsite.containsISAFeatures())
				{
					this.configuredSites.add(configsite);					
					siteURL = configsite.getConfiguredSiteURL().toExternalForm();
					
					String siteAdded = NLS.bind(Messages.ISA_LOCAL_CONFIGURED_SITE_ADDED
													, new Object[]{siteURL});					
					logger.info(siteAdded);
				}
				else
				{					
					siteURL = configsite.getConfiguredSiteURL().toExternalForm();
					
					String siteAdded = NLS.bind(Messages.ISA_LOCAL_CONFIGURED_SITE_NOT_ADDED
						, new Object[]{siteURL});					
					logger.info(siteAdded);
				}
			}	

			// Quick validation to check if continue or not
			if(this.configuredSites.size() != 0)
			{
				// init is true exactly when at least one site was kept. For example, with 3
				// configured sites of which 1 holds ISA features, init becomes true and 1 valid
				// site is logged.
				this.init = true;
				int validSites = this.configuredSites.size();
				
				String validSitesFound = NLS.bind(Messages.ISA_LOCAL_NUMBER_CONFIGURED_SITES_VALID
					,new Object[]{Integer.toString(validSites)});				
				logger.info(validSitesFound);
			}
			else
			{
				this.init = false;
				
				String noValidSites =  Messages.ISA_LOCAL_NO_VALID_CONFIGURED_SITES;					
				logger.info(noValidSites);
			}
			
		} catch (CoreException e) {
			
			ISAUpdateManagerException ise = new ISAUpdateManagerException(e);
			
			String exceptionStr = e.getMessage();
			String exceptionMessage = NLS.bind(Messages.ISA_LOCAL_EXCEPTION_INIT_LOCAL_SITE
												,new Object[]{exceptionStr});
			logger.warning(exceptionMessage);
			// A CoreException from SiteManager or the configuration leaves init false and is
			// rethrown wrapped. The constructor catches it and nulls localSite.
			this.init = false;
			throw ise;						
		}	
		
		logger.exiting(CLAZZ_NAME, "initISALocalSite");
	}
	

	/**
	 * @see IISALocalSite#getInstalledFeatures(boolean, IProgressMonitor)
	 */
	public IISAFeature[] getInstalledFeatures(boolean forceImpersonation,	IProgressMonitor monitor) throws ISAUpdateManagerException 
	{	
		logger.entering(CLAZZ_NAME, "getInstalledFeatures");
		
		// With forceImpersonation true, the features from the last scan are returned as they
		// stand, with no rescan. Otherwise the shared vector is emptied and refilled, which also
		// changes what every lookup method sees afterwards.
		if (forceImpersonation)
			return this.features.toArray(new IISAFeature[features.size()]); // return the features found		
		else 
			clearFeaturesList();		
		
		int total_features = 0;
		
		for (int configSiteIndex = 0; configSiteIndex < configuredSites.size(); configSiteIndex++) 
		{
			IISAConfiguredSite configSite = configuredSites.get(configSiteIndex);
						
			logger.fine("Looking for ISA Add-ons on the configured Site: " + configSite.toString());		
			if(configSite.containsISAFeatures())
			{
				int configFeatures = configSite.getNumberOfConfiguredFeatures(); 
				logger.fine("Number of ISA Add-ons: "+ Integer.toString(configFeatures) + "  Configured Site " + configSite.toString());							
	
				for (int i = 0; i < configFeatures; i++) 
				{
					IISAFeature isaFeature = configSite.getISAFeatureFromConfiguredSite(i);
					// Invalid features are dropped and logged only when they are not hidden. Valid
					// hidden features are kept here, unlike in
					// getInstalledFeaturesWithoutHiddenFeatures.
					if (isaFeature.isValid())
					{
						features.add(isaFeature);
					}else{
						
						if(!isaFeature.isHiddenFeature())
						{						
							String idAndVersionAndUpdateSiteAsString = isaFeature.getIdAndVersionAndUpdateSiteAsString();						
							logger.info(NLS.bind(Messages.ISA_LOCAL_INVALID_LOCAL_FEATURE,
																		new Object[]{idAndVersionAndUpdateSiteAsString}));
						}						
					}									
				}		
			}
			else
			{
				logger.fine("The configured site '" + configSite.toString()  
						+ "' does not contain ISA add-ons. " + configSite.toString());			
			}			
		}
		
		total_features = features.size();
		String totalFeatures = Integer.toString(total_features);
		String numberOfFeatures = NLS.bind(Messages.ISA_LOCAL_TOTAL_NUMBER_OF_VALID_FEATURES, new Object[]{totalFeatures});		
		logger.info(numberOfFeatures);
		
		logger.exiting(CLAZZ_NAME, "getInstalledFeatures");		
		// toArray copies into a new array, so a later rescan does not change an array already
		// handed to a caller.
		return this.features.toArray(new IISAFeature[features.size()]); // return the features found
	}

	/**
	 * @see IISALocalSite#getUniqueInstalledFeatures(boolean, IProgressMonitor)
	 */
	public IISAFeature[] getUniqueInstalledFeatures(boolean forceImpersonation,	IProgressMonitor monitor) throws ISAUpdateManagerException 
	{
		// The returned array is discarded. The call is made only to refill the features vector,
		// which getUniqueFeatures then reduces.
		getInstalledFeatures(forceImpersonation, monitor);
		return getUniqueFeatures();		
	}
	
	/**
	 * @see IISALocalSite#getInstalledFeatures(boolean, IProgressMonitor)
	 */
	public IISAFeature[] getInstalledFeaturesWithoutHiddenFeatures(boolean forceImpersonation,	IProgressMonitor monitor) throws ISAUpdateManagerException 
	{		
		logger.entering(CLAZZ_NAME, "getInstalledFeaturesWithoutHiddenFeatures");
		
		if (monitor == null)
			monitor = new NullProgressMonitor();
		
		// Cancellation before any work throws ISAUpdateManagerException instead of returning a
		// partial list.
		checkForCanceledMonitor(monitor);
		
		int totalWork = 1000;
		monitor.beginTask(UIStrings.ISAConfiguredSite_Read_installed_features , totalWork);

		
		if (forceImpersonation)
			return this.features.toArray(new IISAFeature[features.size()]); // return the features found		
		else 
			clearFeaturesList();		
		
		int total_features = 0;
		
		for (int configSiteIndex = 0; configSiteIndex < configuredSites.size(); configSiteIndex++) 
		{
			IISAConfiguredSite configSite = configuredSites.get(configSiteIndex);
			
			int configFeatures = configSite.getNumberOfConfiguredFeatures(); 
			// Each feature read reports an equal share of the 1000 units. For example, a site with
			// 4 configured features gives 1000 / 5 = 200 units per feature. The +1 keeps the
			// divisor non-zero for a site with no features.
			int featureworked = totalWork/(configFeatures + 1);			
	
			logger.fine("Looking for ISA Add-ons on the configured Site. hidden features are ignored: " + configSite.toString());		
			if(configSite.containsISAFeatures())
			{					
				logger.fine("Number of ISA Add-ons (hidden add-ons are ignored): "+ Integer.toString(configFeatures) + ". Configured Site " + configSite.toString());													
				for (int i = 0; i < configFeatures; i++) 
				{
					IISAFeature isaFeature = configSite.getISAFeatureFromConfiguredSite(i);

			    // The break ends only this site's loop, and scanning goes on with the next
			    // configured site.
			    if (null == isaFeature || !isValidSite() ) {
			      // stop reading this site if the feature is missing or the site is no longer valid
			      break;
			    }
					if (isaFeature.isValid())
					{
	          // Update the Monitor
	          monitor.setTaskName(NLS.bind(UIStrings.ISALocalSite_retrieve_local_information_installed_features,new Object[]{isaFeature.getName()}));
					}
					
					// Update the Monitor
					monitor.worked(featureworked);
					// A cancellation here throws mid-scan. The shared features vector keeps only
					// what was gathered before that point.
					checkForCanceledMonitor(monitor);				
					
					// A feature is kept only if it is valid and not hidden. Hidden features are
					// dropped without a log entry, and invalid visible ones are logged.
					if (isaFeature.isValid() && !isaFeature.isHiddenFeature())
					{
						features.add(isaFeature);
					}
					else
					{												
						if(!isaFeature.isHiddenFeature())
						{						
							String idAndVersionAndUpdateSiteAsString = isaFeature.getIdAndVersionAndUpdateSiteAsString();						
							logger.info(NLS.bind(Messages.ISA_LOCAL_INVALID_LOCAL_FEATURE,
																			new Object[]{idAndVersionAndUpdateSiteAsString}));
						}
					}									
				}		
			}
			else
			{
				logger.fine("The configured site '" + configSite.toString()  
						+ "' does not contain ISA add-ons. " + configSite.toString());				
			}						
		}
		
		total_features = features.size();
		String totalFeatures = Integer.toString(total_features);
		String numberOfFeatures = NLS.bind(Messages.ISA_LOCAL_TOTAL_NUMBER_OF_VALID_FEATURES, new Object[]{totalFeatures});		
		logger.info(numberOfFeatures);	
		
		// Update the Monitor
		monitor.done();
		
		logger.exiting(CLAZZ_NAME, "getInstalledFeaturesWithoutHiddenFeatures");		
		
		return this.features.toArray(new IISAFeature[features.size()]); // return the features found
	}
	
	/**
	 * @see IISALocalSite#getUniqueInstalledFeaturesWithoutHiddenFeatures(boolean, IProgressMonitor)
	 */
	public IISAFeature[] getUniqueInstalledFeaturesWithoutHiddenFeatures(boolean forceImpersonation,	IProgressMonitor monitor) throws ISAUpdateManagerException 
	{
		// Run for its side effect of refilling features without hidden entries, then reduced to
		// unique features.
		getInstalledFeaturesWithoutHiddenFeatures(forceImpersonation, monitor);
		return getUniqueFeatures();		
	}	
	
	/**
	 * @see IISALocalSite#uninstallFeatureAndAllVersions(IISAFeature, IProgressMonitor)
	 */
	public ISAFeatureStatus uninstallFeatureAndAllVersions(IISAFeature isaFeature, IProgressMonitor monitor)
	{
		if (monitor == null) 
			monitor = new NullProgressMonitor();
				
		// The only call in this try block that throws ISAUpdateManagerException is the
		// cancellation check. So the catch means the monitor was cancelled before anything was
		// uninstalled, and this initial status carries that warning.
		ISAFeatureStatus isaStatus = new ISAFeatureStatus(isaFeature);	
		
		int totalWork = 100;		
		String allversions = UIStrings.ISAConfiguredSite_uninstalling_feature;		
		monitor.beginTask(NLS.bind(allversions,new Object[]{isaFeature.getName()}),totalWork);
		
		try {				
			
			checkForCanceledMonitor(monitor);	
			
			// The versions come from the features vector as last filled by a getInstalled... call.
			// If no feature with this id was collected, an empty array, not null, is passed on.
			IISAFeature[] currentIUISFeatures = findISAFeaturesById(isaFeature.getId(),monitor); 		
			
			// 99 of the 100 units go to the uninstall, and the last unit is reported once it
			// returns.
			isaStatus = uninstallFeatures(currentIUISFeatures, new SubProgressMonitor(monitor,totalWork - 1));
			monitor.worked(1);
			logger.fine("uninstallation completed");
			
		} catch (ISAUpdateManagerException e) {
					
			//Update Status		            
			isaStatus.setStatus(e.getISAUpdateManagerStatus());
			logger.warning(e.getExceptionMessage());
		}
		finally			
		{
			monitor.done();	
		}		
		
		return isaStatus;	
	
	}
	
	
	/**
	 * @see IISALocalSite#uninstallFeature(IISAFeature, IProgressMonitor)
	 */
	public ISAFeatureStatus uninstallFeature(IISAFeature isaFeature, IProgressMonitor monitor) 
	{
		// Wrapping in a one-element array means uninstallFeatures never sees a null array from
		// here, even when isaFeature is null.
		ArrayList<IISAFeature> isaFeatures = new ArrayList<IISAFeature>();
		isaFeatures.add(isaFeature);		
		return uninstallFeatures(isaFeatures.toArray(new IISAFeature[isaFeatures.size()]), monitor);
	}
	
	/**
	 * @see IISALocalSite#uninstallFeatures(IISAFeature[], IProgressMonitor)
	 */
	public ISAFeatureStatus uninstallFeatures(IISAFeature[] isaFeatures, IProgressMonitor monitor) 
	{
		logger.entering(CLAZZ_NAME, "uninstallFeatures");
		
			
		ArrayList<ISAFeatureStatus> jobsTobeNotified = new ArrayList<ISAFeatureStatus>();
		
		if (monitor == null) 
			monitor = new NullProgressMonitor();

		int totalWork = 100;
		monitor.beginTask("",  totalWork);
		
		ISAFeatureStatus isaStatus = new ISAFeatureStatus(isaFeatures);
		
		// Adding a cancel code		
		try {	
			// Cancellation is turned into a returned warning status and not thrown, so callers
			// must inspect the status.
			checkForCanceledMonitor(monitor);	
		} catch (ISAUpdateManagerException isaException) {
			isaStatus.setStatus(isaException.getISAUpdateManagerStatus());
			logger.warning(isaException.getExceptionMessage());				
			jobsTobeNotified.add(isaStatus);			
			monitor.done();
			return isaStatus;
		}	
		
		if(isaFeatures != null)				
		{								
			// Feature names are joined with " ; ", e.g. two features A and B give "A ; B" in the
			// log and task name.
			String features = "";			
			for (int i = 0; i < isaFeatures.length; i++) 
			{					
				if (i > 0) 
					features += " ; ";
				
				features += isaFeatures[i].getName();				
			}						
											
			String uninstalling = NLS.bind(UIStrings.ISAConfiguredSite_uninstalling_feature, new Object[]{features});
			logger.info(uninstalling);			
			monitor.setTaskName(uninstalling);			
			
			// The provisioning gets 99 of the 100 units under a sub-monitor.
			isaStatus = ISAProvisioning.uninstallFeatures(isaFeatures, new SubProgressMonitor(monitor, totalWork - 1));			
			if(!isaStatus.isOK())
			{
				String errorMessage = Messages.ISA_INSTALL_FEATURE_FAILED;					
				// Any non-OK provisioning result is replaced by one generic warning status. The
				// detail from the provisioning status is not kept in what is returned.
				IStatus status = new Status(IStatus.WARNING,UpdateCorePlugin.getPluginId(),0
												, errorMessage, new Exception());					
				isaStatus.setStatus(status);
			}
			else
			{				
				
				logger.fine(features + " were successfully uninstalled");					
			}
			monitor.done();
		}
		else
		{
			// A null array produces a warning status built from the null-feature message. No
			// provisioning call is made.
			String nullFeature = Messages.ISA_LOCAL_UNINS_NULL_FEATURE;
			IStatus status = new Status(IStatus.WARNING, UpdateCorePlugin.getPluginId()
											, 0,nullFeature, new Exception());
			isaStatus.setStatus(status);
			logger.warning(isaStatus.getMessage());	
			jobsTobeNotified.add(isaStatus);
		}
		
		logger.exiting(CLAZZ_NAME, "uninstallFeatures");	
		return isaStatus; 	
	}
	
	
	/**
	 * @see IISALocalSite#installFeature(IISAFeature, IProgressMonitor)
	 */
	public ISAFeatureStatus installFeature(IISAFeature isaFeature, IProgressMonitor monitor) 
	{
		ArrayList<IISAFeature> isaFeatures = new ArrayList<IISAFeature>();
		isaFeatures.add(isaFeature);		
		return installFeatures(isaFeatures.toArray(new IISAFeature[isaFeatures.size()]), monitor);
	}

	
	/**
	 * @see IISALocalSite#installFeatures(IISAFeature[], IProgressMonitor)
	 */
	public ISAFeatureStatus installFeatures(IISAFeature[] isaFeatures, IProgressMonitor monitor) 
	{
		logger.entering(CLAZZ_NAME, "installFeatures");		
		
		if (monitor == null) 		
			monitor = new NullProgressMonitor();
		
		// Ten units in all: one when the task starts, eight for the provisioning sub-monitor, and
		// one at the end.
		monitor.beginTask("",  10);
			
		ISAFeatureStatus isaStatus = new ISAFeatureStatus(isaFeatures);	

		// Adding a cancel code
		if (monitor.isCanceled()){
			String canceled = UIStrings.ISAConfiguredSite_Interrupted_Operation;
			IStatus exceptionStatus = new Status(IStatus.WARNING,UpdateCorePlugin.getPluginId()
												, 0, canceled, new InterruptedException());
			isaStatus.setStatus(exceptionStatus);
			logger.warning(isaStatus.getMessage());
			isaStatus.setStatus(exceptionStatus);
		}		
		else if(isaFeatures != null && isaFeatures.length != 0)				
		{								
						
			String installing = NLS.bind(UIStrings.ISAConfiguredSite_installing_features, new Object[]{isaStatus.getFeaturesAsString()});				
			monitor.setTaskName(installing);
			monitor.worked(1);
						
			isaStatus = ISAProvisioning.installFeatures(isaFeatures, new SubProgressMonitor(monitor, 8));
							
			// An aborted install logs only the status message. Other failures log which features
			// failed together with the message.
			if(isaStatus.aborted())
			{
				logger.warning(isaStatus.getMessage());
			}
			else
			{
				if(!isaStatus.isOK())
				{
					String installingFeaturesError = NLS.bind(Messages.ISA_INSTALL_FEATURES_FAILED
																		,new Object[]{isaStatus.getFailedFeaturesAsString(),isaStatus.getMessage()});										
					logger.warning(installingFeaturesError);
				}
			}							
		}
		else
		{
			String nullFeature = Messages.ISA_LOCAL_UNINS_NULL_FEATURE;
			IStatus status = new Status(IStatus.WARNING,UpdateCorePlugin.getPluginId(), 0
											,nullFeature, new Exception());
			
			isaStatus.setStatus(status);
			logger.warning(isaStatus.getMessage());						
		}	

		monitor.worked(1);
		monitor.done();
		
		logger.exiting(CLAZZ_NAME, "installFeatures");
		return isaStatus;
	}	
		
	/**
	 * A null monitor counts as not cancelled. When cancelled, this throws an exception carrying a
	 * WARNING status built around an InterruptedException.
	 */
	private void checkForCanceledMonitor(IProgressMonitor monitor) throws ISAUpdateManagerException
	{	
		if (monitor != null && monitor.isCanceled())
		{			
			String canceled = UIStrings.ISAConfiguredSite_Interrupted_Operation;
			IStatus  exceptionStatus = new Status(IStatus.WARNING,UpdateCorePlugin.getPluginId()
													, 0, canceled, new InterruptedException());			
			ISAUpdateManagerException iume = new ISAUpdateManagerException(exceptionStatus);
			throw iume;
		}		
	}
	
	
	/**
	 * @see IISALocalSite#featureIsUpdate(IISAFeature, IProgressMonitor)
	 */
	public boolean featureIsUpdate(IISAFeature updateFeature, IProgressMonitor monitor) throws ISAUpdateManagerException 
	{		
		IISAFeature[] uniqueInstalledFeatures;
		boolean greaterVersion=false;
		
		if (monitor == null)
			monitor = new NullProgressMonitor();	
		
		checkForCanceledMonitor(monitor);
		
		// This compares against the unique features of the last scan. It returns true as soon as
		// isGreaterThan reports true for any of them, and false when none were collected.
		uniqueInstalledFeatures = getUniqueFeatures();
		for (int i = 0; i < uniqueInstalledFeatures.length; i++) 
		{
			IISAFeature originalFeature = uniqueInstalledFeatures[i];		
			greaterVersion = updateFeature.getVersionedIdentifier().isGreaterThan(originalFeature.getVersionedIdentifier());
			
			if (greaterVersion)
				break;			
		}		
		return greaterVersion;
	}

	
	/**
	 * @see IISALocalSite#featureIsInstalled(IISAFeature, IProgressMonitor)
	 */
	public boolean featureIsInstalled(IISAFeature isaFeature, IProgressMonitor monitor) throws ISAUpdateManagerException 
	{		
		if (monitor == null)
			monitor = new NullProgressMonitor();
		
		checkForCanceledMonitor(monitor);
		
		// This matches on isSameId of the versioned identifiers against the last scan, and an
		// empty vector gives false.
		for (int i = 0; i < features.size(); i++) 
		{
			IISAFeature feature = features.get(i);
						
			if (feature.getVersionedIdentifier().isSameId(isaFeature.getVersionedIdentifier()))						
					return true;
		}
		
		return false;		
	}	
	
	/**
	 * @see IISALocalSite#findISAFeatureByIdAndVersion(String, String, IProgressMonitor)
	 */
	public IISAFeature findISAFeatureByIdAndVersion(String id, String version, IProgressMonitor progressMonitor) throws ISAUpdateManagerException
	{
		// Builds the identifier from the two strings and delegates, so matching follows isPerfect
		// below.
		UMVersionIdentifier versionedIdentifier = new UMVersionIdentifier(id,version);		
		return findISAFeatureByVersionedIdentifier(versionedIdentifier, progressMonitor);		
	}	

	/**
	 * @see IISALocalSite#findISAFeaturesById(String, IProgressMonitor)
	 */
	public IISAFeature[] findISAFeaturesById(String id, IProgressMonitor progressMonitor)
	{
	    Vector<IISAFeature> results = new Vector<IISAFeature>();
	    
		for (int i = 0; i < features.size(); i++) 
		{
			IISAFeature feature = features.get(i);
			
			// This uses String.equals against the given id, so a null id matches nothing and gives
			// an empty array.
			if (feature.getId().equals(id))
			{				
				results.add(feature);				
			}
		}
		
		return results.toArray(new IISAFeature[results.size()]);		
	}	
	
	public IStatus getFeatureStatus(IISAFeature isaFeature) throws ISAUpdateManagerException
	{
		IStatus status = null;
		try {			
			// On CoreException the error is logged as severe and null is returned, so callers must
			// handle a null status.
			status = this.localSite.getFeatureStatus(isaFeature.getFeature());
		} catch (CoreException ce) {
			
			String errorString = Messages.ISA_LOCAL_ERROR_READING_STATUS;
			ISAUpdateManagerStatus iume = new ISAUpdateManagerStatus(0
																		,4
																		,errorString
																		,ce); 
			logger.severe(iume.getDetailedMessage());					
		}		
		return status;
	}
	
	/**
	 * @see IISALocalSite#findISAFeatureByVersionedIdentifier(UMVersionIdentifier, IProgressMonitor)
	 */
	public IISAFeature findISAFeatureByVersionedIdentifier(UMVersionIdentifier versionedIdentififer, IProgressMonitor progressMonitor) throws ISAUpdateManagerException
	{		
		for (int i = 0; i < features.size(); i++) 
		{
			IISAFeature feature = features.get(i);			
			// The first feature whose identifier isPerfect-matches is returned, or null when none
			// does.
			if (feature.getVersionedIdentifier().isPerfect(versionedIdentififer))					
					return feature;
		}		
		return null;		
	}		

	/**
	 * Return an IISAFeature array with unique features in the ISALocalSite installed features list
	 * @return IISAFeature array with unique features
	 */
	private IISAFeature[] getUniqueFeatures()
	{
		// Duplicates are removed by ISAUniqueIDHashSet. Which of several equal entries survives is
		// decided by that set's add.
		ISAUniqueIDHashSet uniqueISAFeatures = new ISAUniqueIDHashSet();
		for (int j = 0; j < features.size(); j++) 
		{				
			uniqueISAFeatures.add(features.get(j));
		}
		
		return uniqueISAFeatures.toArray(new IISAFeature[uniqueISAFeatures.size()]);
	}
	
	
	/**
	 * Clear the List of installed features.
	 */
	private void clearFeaturesList()
	{
		// The null check covers the window before the constructor assigns the vector.
		if (features != null)
			features.clear();
	}	
	
	/**
	 * Get the ILocalSite structure.
	 * @return ILocalSite localSite structure
	 */
	public ILocalSite getLocalSite()
	{
			return this.localSite;
	}

	/**
	 * Checks whether the given location matches one of the configured sites.
	 */
	public boolean setDefaultInstallationLocation(File newLocation) 
	{
		// This sets nothing. It only reports whether the location, or its "eclipse" child, matches
		// a configured site URL, and a null location gives false.
		boolean added = false;;
		
		URL configSiteURL = null;
		URL newLocationURL = null;		
		if (newLocation == null)
		    return  added;
		
		try {
			newLocationURL = newLocation.toURL();
			configSiteURL = new File(newLocation,"eclipse").toURL();
		} catch (MalformedURLException e) {
			String invalidLocation = Messages.ISA_LOCAL_INVALID_LOCATION;
			ISAUpdateManagerStatus iu = new ISAUpdateManagerStatus(
																0
																,4
																,invalidLocation
																, e);
			logger.severe(iu.getDetailedMessage());
			return false;
		}
		
		for (int i = 0; i < configuredSites.size(); i++) 
		{
			IISAConfiguredSite iaConfiguredSite = configuredSites.get(i);
				
			// The loop keeps going after a match, but the result is the same as stopping at the
			// first one.
			if ((iaConfiguredSite.getConfiguredSiteURL().equals(newLocationURL)) ||
				    (iaConfiguredSite.getConfiguredSiteURL().equals(configSiteURL)) ) 									
			{							
				added = true;
			}			
		}
		return added;
	}
	

	/**
	 * Gets the ISA Operations Site that Eclipse is using
	 */
	public IISAConfiguredSite getWorkbenchConfiguredSite()
	{
		for (int i = 0; i < configuredSites.size(); i++) 
		{
			IISAConfiguredSite iaConfiguredSite = configuredSites.get(i);
				
			// Returns the first entry that reports itself as the workbench site, or null if none
			// does, including when the list is empty.
			if (iaConfiguredSite.isWorkbenchConfiguredSite()) 
											
				return iaConfiguredSite;											
		}
		return null;
	}

	/**
	 * Gets the ISA Operations Site where user is installing ISA features
	 */
	public IISAConfiguredSite getUsersConfiguredSite()
	{
		for (int i = 0; i < configuredSites.size(); i++) 
		{
			IISAConfiguredSite iaConfiguredSite = configuredSites.get(i);
				
			// Returns the first entry marked as the user's site, or null when none is.
			if (iaConfiguredSite.isUsersConfiguredSite()) 											
				return iaConfiguredSite;											
		}
		return null;
	}
	
	/**
	 * This method clears the Local Sites Config Site list.
	 */
	public void clearConfiguredSites()
	{
		try {
			IInstallConfiguration config = SiteManager.getLocalSite().getCurrentConfiguration();
			IConfiguredSite[] configureSites = config.getConfiguredSites();
			
			for(int i =0; i < configureSites.length;i++)
			{
				// Every configured site is removed from the Eclipse configuration, including those
				// without ISA features, and the local site is saved after each removal.
				config.removeConfiguredSite(configureSites[i]);
				boolean siteRemoved = SiteManager.getLocalSite().save();
				logger.fine("Site removed?: " + siteRemoved);
			}
			// The local list is emptied only after every removal succeeded. A CoreException skips
			// this line and is ignored, leaving earlier removals in place.
			this.configuredSites.clear();
		    for (int i = 0; i < configuredSites.size(); i++) 
	        {
	            IISAConfiguredSite iaConfiguredSite = configuredSites.get(i);
	            logger.fine(" ISALocalConfigured Sites found:  " + iaConfiguredSite.toString());   
	        }			
		} catch (CoreException e) {			
		}
	}
	
	/**
	 * Re-initialize the ISALocalSite by setting up the File passed in.
	 * Note: All Confiugred Sites found will be removed from SiteManager and the new File will be added.
	 * @throws ISAUpdateManagerException
	 */
	public void useOnlyConfiguredSite(File configuredSite) throws ISAUpdateManagerException
	{
		// The clear happens first. If addConfiguredSite then throws for a null file or a null
		// localSite, the configuration is left with no configured sites, and init is not
		// recomputed either way.
		clearConfiguredSites();
		addConfiguredSite(configuredSite);		
	}
	
	/**
	 * Builds a header with the number of entries, then one line per site, e.g. " Configured Sites
	 * found: 2" followed by lines tagged [0] and [1].
	 */
	@Override
	public String toString()
	{
		String configSites = " Configured Sites found: " + configuredSites.size();
		for (int i = 0; i < configuredSites.size(); i++) 
		{
			configSites += "\n Configured Site [" + i + "]" + configuredSites.get(i).toString();
		}
		
		return configSites;			
	}	
}
