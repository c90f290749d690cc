package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.community.internal.config.CommunityConfigException;
import com.ibm.collaboration.realtime.community.internal.config.CommunityConfigMgr;
import com.ibm.collaboration.realtime.community.internal.config.CommunityConfigProviderMgr;
import com.ibm.collaboration.realtime.community.internal.config.ConnectionContextMgr;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityIcon;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider2;
import com.ibm.collaboration.realtime.im.community.ICommunityProviderInfo;
import com.ibm.collaboration.realtime.im.community.ICommunityProviderInfo2;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfigProvider;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.im.community.strings.ErrorMessages;
import com.ibm.collaboration.realtime.im.community.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Default implementation of the ICommunityProvider2 interface.
 * 
 */
public class CommunityProviderImpl implements ICommunityProvider2 {
	/**
	 * Shared by all provider instances; every log call below is guarded by isLoggable so message
	 * binding is skipped when the level is off.
	 */
	protected final static Logger logger = Logger
			.getLogger(CommunityProviderImpl.class.getName());

	/**
	 * Built lazily by getConfigMgr and set back to null by reset, so the next access rereads the
	 * config file from disk.
	 */
	private CommunityConfigMgr configMgr;
	// list of communities this provider knows about
	private List<CommunityInternal> communities;
	// provider info, which can be subclassed
	private final ICommunityProviderInfo providerInfo;

	private static final String PREF_PROCESSED_COMM_CONFIG_TEMPLATE = 
			"processedCommunityConfigTemplate";
	
	// Admin config file will be created in same folder as standard config file
	// with "admin-" prepended
	public static final String ADMIN_RESET_CONFIG_PREFIX = "admin-";	

	/**
	 * Package-private. Identity, icons, new configs and sounds are all delegated to providerInfo,
	 * which must not be null.
	 */
	CommunityProviderImpl(ICommunityProviderInfo providerInfo) {
		this.providerInfo = providerInfo;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#getId()
	 */
	public String getId() {
		return providerInfo.getId();
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#getName()
	 */
	public String getName() {
		return providerInfo.getName();
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#getIcon()
	 */
	public Image getIcon() {
		return providerInfo.getIcon();
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#getCommunityIcons()
	 */
	public ICommunityIcon[] getCommunityIcons() {
		return providerInfo.getCommunityIcons();
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#getCommunityIcon(java.lang.String)
	 */
	public ICommunityIcon getCommunityIcon(String iconPath) {
		return providerInfo.getCommunityIcon(iconPath);
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#addCommunityIcon(java.lang.String)
	 */
	public ICommunityIcon addCommunityIcon(String iconPath) {
		return providerInfo.addCommunityIcon(iconPath, true);
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider2#removeCommunityIcon(com.ibm.collaboration.realtime.im.community.ICommunityIcon)
	 */
	public void removeCommunityIcon(ICommunityIcon icon) {
		providerInfo.removeCommunityIcon(icon);
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#getNewCommunityConfig()
	 */
	public CommunityConfig getNewCommunityConfig() {
		// The provider info may return null, in which case a plain CommunityConfig is used, so
		// callers always get a non-null config.
		CommunityConfig config = providerInfo.getNewCommunityConfig();
		// if subclass of ICommunityProviderInfo returned null, then instantiate
		// a default
		if (config == null) {
			config = new CommunityConfig();
		}
		
		// only auto-populate proxy info if we are using global connection context
		if (config.useGlobalConnContext()) {
			config.setConnectionContext(ConnectionContextMgr.getInstance().getConnectionCtx());
		}
		
		return config;
	}

	/**
	 * Delegates construction of new CommunityInternal to subclasses of
	 * ICommunityProviderInfo
	 * 
	 * @param config
	 *            CommunityConfig of Community to be created
	 * @return new CommunityInternal instance for the specified CommunityConfig
	 */
	private CommunityInternal getNewCommunity(CommunityConfig config) {
		// A null result from the provider info falls back to CommunityImpl, so this never returns
		// null.
		CommunityInternal community = providerInfo.getNewCommunity(config);
		if (community == null) {
			// if subclass of ICommunityProviderInfo returned null, then
			// instantiate a default CommunityInternal
			community = new CommunityImpl(config);
		}

		// the icon is only set when running on the display thread
		if (isCurrentThreadDisplayThread()) {
			// Communities created off the display thread get no icon here.
			// getCommunityIcon(CommunityInternal) makes the same choice without storing it.
			setCommunityIcon(community);
		}

		return community;
	}

	/**
	 * Check to see if the currently running thread is the displaying thread
	 */
	protected boolean isCurrentThreadDisplayThread() {
		boolean status = false;
		
		// Display.getCurrent() returns null on a thread with no display, which yields false.
		Display d = Display.getCurrent();
		if (null != d){
			status = (Thread.currentThread() == d.getThread());
		}
		
		return status;
	}

	/**
	 * Set the icon for the community specified. Called only when creating a
	 * community.
	 * 
	 * @param community
	 */
	private void setCommunityIcon(CommunityInternal community) {
		CommunityConfig config = community.getConfig();
		String iconPath = config.getIconPath();
		// A registered icon is used only if it has an image. Otherwise a default icon is built
		// from the config's provider id and the provider's own icon.
		ICommunityIcon icon = providerInfo.getCommunityIcon(iconPath);
		if (icon != null && icon.getImage() != null) {
			community.setIcon(icon);
		} else {
			community.setIcon(new DefaultCommunityIcon(config.getProviderId(),
					providerInfo.getIcon()));
		}
	}
	
	/**
	 * Get the community icon.
	 * @param community
	 */
	public ICommunityIcon getCommunityIcon(CommunityInternal community) {
		// Same rule as setCommunityIcon, but the icon is returned rather than set on the
		// community.
		ICommunityIcon communityIcon = null;
		CommunityConfig config = community.getConfig();
		String iconPath = config.getIconPath();
		ICommunityIcon icon = providerInfo.getCommunityIcon(iconPath);
		if (icon != null && icon.getImage() != null) {
			communityIcon = icon;
		} else {
			communityIcon = new DefaultCommunityIcon(config.getProviderId(), providerInfo.getIcon());
		}
		return communityIcon;
	}

	/**
	 * Processes the credentials associated with a community, either directly
	 * or in a background job.
	 * 
	 * @param config
	 * @param asynch
	 *            Do the credential processing in a background system job.
	 * @throws CommunityException
	 */
	protected void addCredentials(final CommunityConfig config, boolean asynch)
			throws CommunityException {
		if (asynch) {
			// Asynchronous failures are only logged and the job still reports OK, so the caller
			// never sees the CommunityException. The synchronous branch propagates it.
			Job job = new Job("addCredentialsJob") { //$NON-NLS-1$
				@Override
				public IStatus run(IProgressMonitor monitor) {
					try {
						addCredentials(config);
					} catch (CommunityException e) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, NLS.bind(
									LogMessages.warn_failureAddingCommunityCreds,
									config.getId()), e);
						}
					}
					return Status.OK_STATUS;
				}
			};
			// A system job at SHORT priority, scheduled without waiting, so this method returns
			// before the credentials are processed.
			job.setSystem(true);
			job.setPriority(Job.SHORT);
			job.schedule();
		} else {
			addCredentials(config);
		}
	}

	/**
	 * Provides default impl that does nothing so that communities can have no
	 * credentials The default does this by intentionally doing nothing and
	 * defining the method with no exception.
	 * 
	 * @param config
	 *            The CommunityConfig object that represents the community whose
	 *            credentials we're processing
	 * @throws CommunityException
	 */
	protected void addCredentials(CommunityConfig config)
			throws CommunityException {
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#reset(int)
	 */
	@Override
	public synchronized void reset(final int resetLevel) {
		// forward reset to CommunityProviderInfo2
		if (providerInfo instanceof ICommunityProviderInfo2) {
			((ICommunityProviderInfo2) providerInfo).reset();
		}
		
		// reset level 2 also resets the config files of the config providers
		if (resetLevel == 2) {
			// get all registered CommunityProviders
			CommunityConfigProvider[] configProviders = 
				CommunityConfigProviderMgr.getInstance().getCommunityConfigProviders(providerInfo.getId());
			
			// if we have atleast 1 config provider, iterate through and call resetCommunityConfigFile on each
			if (configProviders != null && configProviders.length > 0) {
				// Each config provider is reset on its own; a failure is logged at FINE only and
				// does not stop the others.
				for (int ii = 0; ii < configProviders.length; ++ii) {
					CommunityConfigProvider provider = configProviders[ii];
					try {
						provider.resetCommunityConfigFile();
					} catch (Exception e) {
						// log and ignore exception
						if (logger.isLoggable(Level.FINE)) {
							String args [] = 
							{ provider.getClass().getName()};
							String message = NLS.bind(LogMessages.excResettingCommConfigProvider, args);
							logger.fine(message);
						}
					}
				}
			}
		}
		
		// Dropping both caches makes the next getCommunities or getConfigMgr call reload from the
		// config file, including one just reset above.
		communities = null;
		configMgr = null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#getCommunities()
	 */
	public synchronized List<CommunityInternal> getCommunities() {
		// Loaded once per provider and cached until reset. Every other community operation here
		// goes through this list.
		if (communities == null) {
			if (PerformanceMgr.trackPerformanceEvents()){
		        PerformanceMgr.trackPerformanceEvent("comm.provider.create.communities.begin", System.currentTimeMillis());
			}
			// Assigned before loading, so a parse failure leaves an empty list cached; it is not
			// retried until reset.
			communities = new ArrayList<CommunityInternal>();
			try {
				// this is where communities get loaded from disk (once for this
				// provider)
				List<CommunityConfig> configs = getConfigMgr()
						.getCommunityConfigs();
				for (CommunityConfig config : configs) {
					try {
						// In Notes, credentials are processed in the background, so a credential
						// failure no longer keeps the community out of the list. Elsewhere a
						// CommunityException skips that community.
						if (PlatformUtil.isNotes()) {
							addCredentials(config, true);
						} else {
							addCredentials(config, false);
						}
						// Credentials are handled before the community object is created.
						CommunityInternal community = getNewCommunity(config);
						communities.add(community);
					} catch (CommunityException e) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, NLS.bind(
									LogMessages.warn_failureAddingCommunityCreds,
									config.getId()), e);
						}
					}
				}
			} catch (CommunityConfigException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger
							.log(
									Level.WARNING,
									LogMessages.warn_failureParsingCommunityConfigFiles,
									e);
				}
			}
			if (PerformanceMgr.trackPerformanceEvents()){
		        PerformanceMgr.trackPerformanceEvent("comm.provider.create.communities.end", System.currentTimeMillis());
			}
		}
		// Returns the cached list itself. createCommunity and deleteCommunity modify this same
		// list.
		return communities;
	}

	/**
	 * Returns a new app/community id which is to be used by a community
	 * 
	 * @param config CommunityConfig object
	 * @return A new community Id
	 * @throws ServiceException
	 */
	private String generateCommunityId(CommunityConfig config) throws ServiceException{
		// Ids come from the community service looked up in ServiceHub; ServiceException is passed
		// on to createCommunity.
		CommunityServiceInternal commsvc = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
		return commsvc.generateCommunityId(config);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#createCommunity(com.ibm.collaboration.realtime.im.community.config.CommunityConfig)
	 */
	public CommunityInternal createCommunity(CommunityConfig config)
			throws CommunityException {

		try {
			// if the id wasn't defined, we need to generate one
			if (config.getId() == null) {
				// This writes the generated id into the caller's config object.
				config.setId(generateCommunityId(config));
			}

			// for now, only a single active community of any provider type can
			// have the same id
			if (getCommunity(config.getId()) != null) {
				throw new CommunityException(NLS.bind(
						ErrorMessages.communityAlreadyExists, config.getId()));
			}

			// make sure we only have one SAML authenticated community per host
			if (CommunityUtil.getSAMLCommunityConfig(config.getHost()) != null) {
				// find the community that has this host and return it
				List<?> comms = CommunityUtil.getAllCommunities();
				// When a SAML config already exists for this host, the first loaded community with
				// the same host is returned. Nothing new is created or saved in that case. If no
				// such community is found, creation continues.
				if (comms != null) {
					Iterator<?> iterator = comms.iterator();
					while (iterator.hasNext()) {
						CommunityInternal community = (CommunityInternal) iterator.next();
						if (config.getHost().equals(community.getHost())) {
							return community;
						}
					}
				}
			}

			CommunityInternal newCommunity = getNewCommunity(config);
			newCommunity.processCredentials(config); // ensure this is processed
														// after getNewCommunity
			communities.add(newCommunity);
			// The config is written to disk only after the community is in the in-memory list.
			getConfigMgr().addCommunityConfig(config);

			return newCommunity;

		} catch (ServiceException e) {
			// Service and credential-store failures reach the caller as CommunityException.
			throw new CommunityException(e);
		} catch (CredentialStoreException e) {
			throw new CommunityException(e);
		}

	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#updateCommunity(com.ibm.collaboration.realtime.im.community.config.CommunityConfig)
	 */
	public CommunityInternal updateCommunity(CommunityConfig config)
			throws CommunityException {
		// This lookup triggers loading of all communities on first use.
		CommunityInternal community = getCommunity(config.getId());
		if (community == null) {
			throw new CommunityException(NLS.bind(
					ErrorMessages.communityNotFound, config.getId()));
		}
		try {
			community.processCredentials(config);
			// The config is written only when dirty. The flag is cleared only after a successful
			// write, so a failed write leaves it dirty.
			if (config.isDirty()) {
				getConfigMgr().updateCommunityConfig(config);
				config.setIsDirty(false);
			}
		} catch (Exception e) {
			// Any failure, including runtime exceptions, is wrapped in CommunityException.
			throw new CommunityException(e);
		}
		return community;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#deleteCommunity(com.ibm.collaboration.realtime.im.community.config.CommunityConfig)
	 */
	public void deleteCommunity(CommunityConfig config)
			throws CommunityException {
		String communityId = config.getId();

		// if the community is already loaded, remove it from the list
		CommunityInternal community = getCommunity(communityId);
		// If no community has this id, getCommunity returns null and the list is left unchanged.
		communities.remove(community);

		// remove current config state from disk
		getConfigMgr().deleteCommunityConfig(config);
		// Delete credentials
		String deleteCommCreds = (String) config
				.getData("deleteCommCreds");
		// Credentials are deleted unless the "deleteCommCreds" data is exactly "false". A missing
		// value or any other string, such as "no", still deletes them.
		if (deleteCommCreds == null
				|| !Boolean.FALSE.toString().equals(deleteCommCreds)) {
			try {
				ICredentialStoreMgr credStoreMgr = (ICredentialStoreMgr) ServiceHub
						.getService(ICredentialStoreMgr.SVC_TYPE);
				credStoreMgr.deleteCommunityCredential(communityId);

				// The proxy password is stored under its own key and removed separately from the
				// community credential.
				String key = config.getConnectionContext()
						.getProxyPasswordKey();
				if (key != null) {
					credStoreMgr.deletePassword(key);
				}
			} catch (Exception e1) {
				// By this point the config is already deleted from disk; a credential-store
				// failure is only logged.
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, NLS.bind(
							LogMessages.warn_exDeletingCommunityCreds,
							communityId), e1);
				}
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider#getCommunity(java.lang.String)
	 */
	public CommunityInternal getCommunity(String id) {
		// Linear scan in list order. The first community with an equal id wins, and the result is
		// null when none matches.
		CommunityInternal comm = null;

		for (CommunityInternal cur : getCommunities()) {
			if (cur.getId().equals(id)) {
				comm = cur;
				break;
			}
		}
		return comm;
	}

	/**
	 * Singleton accessor for the community config mgr.
	 * <p>
	 * The config mgr is used to process information about all the communities
	 * configured in the RTC client. This processing involves reading/writing the
	 * (disk-based) community config file.
	 * 
	 * @throws CommunityConfigException
	 */
	public CommunityConfigMgr getConfigMgr() throws CommunityConfigException {
		// On first use the file is prepared in this order: create it if missing, switch to
		// "x.xml.bak" if "x.xml" is empty, apply "admin-x.xml", then choose template processing.
		if (configMgr == null) {
			
			// get community config file
			File configFile = null;
			File configTemplate = null;

			try {
				configFile = getCommunityConfigFile();
				File originalConfigFile = configFile;
				
				// Create new file if none exists
				if (!configFile.exists()) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(LogMessages.CommunityProviderImpl_9
							+ configFile.getAbsolutePath());
					}
					// createNewFile returns false if the file cannot be created, and that becomes
					// a CommunityConfigException.
					if (!configFile.createNewFile()) {
						String message = NLS.bind(
								ErrorMessages.failedToCreateCommunityConfigFile,
								configFile);
						throw new CommunityConfigException(message);
					}
				} else {
					// Fall back to the backup file if the config file is empty
					if ((configFile != null) && (configFile.exists())
						&& (configFile.length() == 0L)) {
							File backupFile =
								new File(configFile.getAbsolutePath() + ".bak"); //$NON-NLS-1$
							if ((backupFile.exists()) && (backupFile.length() > 0L)) {
								if (logger.isLoggable(Level.FINE)) {
									logger.fine(getId()
										+ LogMessages.CommunityProviderImpl_11);
								}
								// From here on the backup is the file read and written; the
								// admin reset name below is still derived from the config name.
								configFile = backupFile;
							}
					}
				}
				
				// See if admin reset has previously been run(if so, intentionally
				// have this after backup file check above so that admin reset
				// template replaces corrupted config file instead of backup)
				File configFileDir = configFile.getParentFile();
				
				// Create new file name to reflect that has been reset to admin
				// configuration
				File adminResetFile = new File(configFileDir, 
					CommunityProviderImpl.ADMIN_RESET_CONFIG_PREFIX + originalConfigFile.getName());

				// An empty admin reset file is ignored.
				if (adminResetFile.exists() && adminResetFile.length() > 0) {
					// Replace config with previously reset config
					replaceConfigWithAdminConfig(configFile, adminResetFile);
				}

				// Only look for a template if template processing is enabled
				if (Platform.getPreferencesService().getBoolean(
						"com.ibm.collaboration.realtime.community", 
						"processCommunityConfigTemplate", false, null)) {
					// Template lookup is off unless the preference is set; it defaults to false.
					configTemplate = getCommunityConfigTemplate();
				}
			} catch (IOException e) {
				// An IOException from locating, creating or sizing the file becomes a
				// CommunityConfigException, and configMgr stays null.
				throw new CommunityConfigException(e);
			}
			
			// See if we were able to find a template and if it has not already
			// been processed
			if ((configTemplate != null) && (configTemplate.exists()) 
				&& (!Platform.getPreferencesService().getBoolean(
					"com.ibm.collaboration.realtime.community.impl", 
					CommunityProviderImpl.PREF_PROCESSED_COMM_CONFIG_TEMPLATE, false, null))) {
				
				// Create config manager that will process template and save
				// the pref that its already been processed so we don't continue to
				// reset it on each startup
				configMgr = new CommunityConfigMgr(configFile, configTemplate, 
					this.providerInfo.getId());
				// The processed flag is saved only after the manager was built from the template.
				// If construction throws, the template is used again on the next load.
				CommunityPlugin.getDefault().getPluginPreferences().setValue(
					CommunityProviderImpl.PREF_PROCESSED_COMM_CONFIG_TEMPLATE, true);
				CommunityPlugin.getDefault().savePluginPreferences();
			} 			
			
			// Create config manager that doesn't use a template if we haven't setup one up yet
			if (configMgr == null) {
				// Used when there is no template, it is missing on disk, or it was already
				// processed.
				configMgr = new CommunityConfigMgr(configFile, this.providerInfo.getId());
			}
		}
		return configMgr;
	}	
	
	/**
	 * Replace config file with the admin reset template
	 * 
	 * @param configFile Config file on disk
	 * @param resetAdminConfigFile Community reset file
	 */
	private void replaceConfigWithAdminConfig(File configFile,
		File resetAdminConfigFile) {
		// The admin file is deleted only after the copy succeeds. On an IOException both files are
		// left in place, so the replacement is tried again on the next load.
		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(
					"Replacing default config file [{0}] with admin reset config template [{1}]",  //$NLS-1$
					configFile.getAbsolutePath(), 
					resetAdminConfigFile.getAbsolutePath()));
			}
			
			// Replace default config with admin reset config file
			FileUtils.copy(resetAdminConfigFile, configFile);
			
			// On successful replacement, delete old file
			resetAdminConfigFile.delete();
		} catch (IOException ioe) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING,
					"Unexpected exception replacing default config file with admin reset config template",
					ioe);
			}
		}
	}

	/**
	 * Obtain the community config file.
	 * <p>
	 * ICommunityProviderInfo2 provides a mechanism for obtaining the community
	 * config file from registered community config providers. Try ICommunityProviderInfo2
	 * first, and if that fails, fallback to ICommunityProviderInfo so we can remain
	 * compatible with legacy extenders.
	 * 
	 * @return the config file for this provider's communities
	 * @throws IOException 
	 */
	private File getCommunityConfigFile () throws IOException {
		File configFile = null;
		
		if (providerInfo instanceof ICommunityProviderInfo2) {
			// get a list of community config providers registered to this provider
			CommunityConfigProvider[] configProviders = 
				CommunityConfigProviderMgr.getInstance().getCommunityConfigProviders(providerInfo.getId());
			
			// if community config providers available, get the config file using 
			// getCommunityConfigFile(configProviders)
			if (configProviders != null && configProviders.length > 0) {
				// The ICommunityProviderInfo2 file is used only if it exists on disk. Otherwise
				// the older ICommunityProviderInfo lookup is used.
				configFile = ((ICommunityProviderInfo2) providerInfo)
					.getCommunityConfigFile(configProviders);
				
				// if an invalid config file was specified, default to
				// use ICommunityProviderInfo
				if (configFile == null || !configFile.exists()) { 
					configFile = null;
				}
			}
		}
		
		// if configFile is null then default back to calling 
		// the original getCommunityConfigFile method
		if (configFile == null) {
			configFile = providerInfo.getCommunityConfigFile();
		}
		
		return configFile;
	}
	
	/*
	 * Obtain the community config template
	 * 
	 * @throws IOException 
	 */
	private File getCommunityConfigTemplate () throws IOException {
		// Providers that do not implement ICommunityProviderInfo2 have no template, so
		// getConfigMgr uses no template for them.
		File configTemplate = null;
		
		if (providerInfo instanceof ICommunityProviderInfo2) {
			configTemplate = ((ICommunityProviderInfo2) providerInfo).getCommunityConfigTemplate();
		}	
		
		return configTemplate;
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.ICommunityProvider2#getSoundPath(java.lang.String)
	 */
	public InputStream getSoundPath(String path) {
		
		InputStream


		 soundStream = providerInfo.getSoundPath(path);
		return soundStream;
	}

}
