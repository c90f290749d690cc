package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfigManager;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfigProvider;
import com.ibm.collaboration.realtime.im.community.strings.ErrorMessages;
import com.ibm.collaboration.realtime.im.community.strings.LogMessages;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;

/**
 * Class to manage community configurations. Community configurations
 * are stored in a file on the file system.
 *
 */
public class CommunityConfigMgr implements CommunityConfigManager
{
	private static final Logger logger = Logger.getLogger(CommunityConfigMgr.class.getPackage().getName());
	
	private File configFile;
	/**
	 * Saves write the communities in this list's order.
	 */
	private ArrayList<CommunityConfig> communityConfigs = new ArrayList<CommunityConfig>();
	private CommunityConfigWriter configWriter;
	private String commProviderId;
	
	public CommunityConfigMgr(File configFile,String commProviderId)
	{
		this(configFile,null,commProviderId);
	}
	
	/**
	 * Load communities from the supplied <code>configFile</code> and from
	 * <code>templateConfigFile</code> (if non-null and exists) and merge
	 * the results.
	 * 
	 * @param configFile
	 * @param templateConfigFile
	 */
	public CommunityConfigMgr(File configFile, File templateConfigFile,String commProviderId)
	{
		// Every failure is logged and swallowed, so a bad file leaves a partly filled manager
		// rather than failing construction.
		try
		{
			this.commProviderId = commProviderId;
			this.configFile = configFile;

			// A missing or zero-length file starts the manager with no communities.
			if (configFile.exists() && configFile.length() > 0) {
				loadConfigFile();
			}
			samlList = CommunityUtil.getSAMLCommunityList();
			if (samlList != null && !samlList.isEmpty())
			{
				ICommunityProvider communityProvider = CommunityUtil.getCommunityMgr().getCommunityProvider(commProviderId);
				if (communityProvider != null)
				{
					//check if need to force reset based on the primary SAML community
					for (CommunityConfig customer:samlList) {
						if (customer.isPrimary() == false) {
							continue;
						}
						else {
						
							if (isExisted(customer)) {
								CommunityApiPlugin.getDefault().storePref("need_reset", "false");
							} else {
								clearConfig();
								CommunityApiPlugin.getDefault().storePref("need_reset", "true");
							}
						
							break;
						}
					}
					
						
					// Hosts are matched exactly here, so an existing entry keeps its id and only
					// has its SAML fields overwritten. A new entry gets a generated id.
					for (CommunityConfig customer:samlList)
					{
						CommunityConfig defaultConfig = getExistedConfig(customer);
						boolean fAddToList = false;
						if (defaultConfig ==null)
						{
							defaultConfig = communityProvider.getNewCommunityConfig();
							defaultConfig.setProviderId(commProviderId);
							defaultConfig.setHost(customer.getHost());
							String defaultCommunityId =CommunityUtil.getCommunityMgr().generateCommunityId(defaultConfig);
							defaultConfig.setId(defaultCommunityId);
							if (customer.isPrimary())
							{
								CommunityUtil.getCommunityMgr().setDefaultCommunityId(defaultCommunityId);
							}
							fAddToList = true;
							
						}
						defaultConfig.setAuthType("SAML");
						defaultConfig.setLoginAtStartup(false);
						defaultConfig.setLoginByToken(true);
						defaultConfig.setAuthServerUrl(customer.getAuthServerUrl());
						defaultConfig.setSamlLoginType(customer.getSamlLoginType());
						defaultConfig.setSamlUserNameTag(customer.getSamlUserNameTag());
						defaultConfig.setSamlPasswordTag(customer.getSamlPasswordTag());
						// An empty submit tag leaves any existing value in place.
						if (customer.getSamlSubmitTag() != null && customer.getSamlSubmitTag().length() >0)
							defaultConfig.setSamlSubmitTag(customer.getSamlSubmitTag());
						defaultConfig.setRemovable(customer.getRemovable());
						defaultConfig.setSamlAutoLogin(customer.getSamlAutoLogin());
						// New SAML entries are added in memory only; the file is rewritten on the
						// next saveConfig call.
						if (fAddToList)
							this.communityConfigs.add(defaultConfig);
						
					}
					
				}
			}
			
			
			//If there is a template configuration, load that and merge the results.
			if (templateConfigFile != null && templateConfigFile.exists())
			{
				// The template runs after the SAML step, so hosts added above already count as
				// existing and are not duplicated.
				processCommunityConfigTemplate(templateConfigFile);
			}
		}
		catch (Exception e)
		{
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.log(Level.SEVERE, LogMessages.err_exConstructingCommunityConfigMgr, e);
			}
		}
	}
	
	/**
	 * The host match is exact and case-sensitive; customer must have a non-null host.
	 */
	private boolean isExisted(CommunityConfig customer)
	{
		boolean fFound = false;
		Iterator<CommunityConfig> it = this.communityConfigs.iterator();

		while (it.hasNext()) {
			CommunityConfig config = it.next();
			if (customer.getHost().equals(config.getHost()) )
			{
				fFound = true;
				break;
			}
		}	
		return fFound;
	}
	private CommunityConfig getExistedConfig(CommunityConfig customer)
	{
		Iterator<CommunityConfig> it = this.communityConfigs.iterator();

		while (it.hasNext()) {
			CommunityConfig config = it.next();
			if (customer.getHost().equals(config.getHost()) )
			{
				return config;
			}
		}	
		return null;
	}	
	/**
	 * deleteCommunityConfig replaces communityConfigs with a new list, so this loop keeps walking
	 * the original list without a concurrent-modification failure. Each delete saves, and so does
	 * the final call.
	 */
	public synchronized void clearConfig() throws CommunityException{

		for (CommunityConfig config:communityConfigs) {
			deleteCommunityConfig(config);
		}
		saveConfig();
	}
	/**
	 * Set in the constructor; stays null until then.
	 */
	private List<CommunityConfig> samlList = null;
	
	/**
	 * Load the files specified by <code>this.configFile</code>.
	 * @throws Exception
	 */
	protected void loadConfigFile() throws Exception
	{	
		if (logger.isLoggable(Level.INFO))
		{
			logger.log(Level.INFO, NLS.bind(LogMessages.info_parsingCommunityConfigFile, this.configFile.getAbsolutePath())); 
		}
		
		Iterator<CommunityConfig> iter = loadConfigFile(this.configFile).iterator();
		while (iter.hasNext())
		{
			CommunityConfig	config = iter.next();
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine(LogMessages.CommunityConfigMgr_0+config.getId());
			}
			
			initCommunityConfig(config);
			communityConfigs.add(config);
		}
	}
	

	
	
	/**
	 * Load the community configuration template config file. 
	 * @param templateConfigFile
	 * @throws Exception
	 */
	private void processCommunityConfigTemplate(File templateConfigFile) throws Exception
	{
		List<CommunityConfig> configs = loadConfigFile(templateConfigFile);
		boolean fModified = false;
		
		Iterator<CommunityConfig> iter = configs.iterator();
		while (iter.hasNext())
		{
			CommunityConfig config = iter.next();
			
			// Template entries without a host are skipped, because matching lowercases the host.
			if (config.getHost()==null) {
				continue; //no host
			}
				
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine(LogMessages.checkingCommunityConfigTemplate + config.getHost());
			}
			if (!templateConfigMatchesExistingConfig(config))
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine(NLS.bind(LogMessages.addingCommunityConfigFromTemplate, config.getHost()));
				}
				
				initCommunityConfig(config);
				communityConfigs.add(config);
				fModified = true;
			}
			else
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine(NLS.bind(LogMessages.skippingCommunityConfigFromTemplate, config.getHost()));
				}
			}
		}
		
		// The file is rewritten only when the template added at least one community.
		if (fModified)
		{
			saveConfig();
		}
	}
	
	/**
	 * Set the connection context to the global connection context when read from the
	 * config file if {@link CommunityConfig#useGlobalConnContext()} returns true.
	 * @param config
	 */
	private void initCommunityConfig(CommunityConfig config)
	{
		//If this community uses the global connection context
		//setting, then make sure that it has the right object
		//set. When reading the config from the config file, there's no
		//context set so we need to do that here.
		if (config.useGlobalConnContext())
		{
			config.setConnectionContext(ConnectionContextMgr.getInstance().getConnectionCtx());
		}

		// A port of 0 is taken as unset and replaced by the provider's default. The provider id
		// must resolve to a provider.
		if(config.getPort()==0)
		{
			ICommunityProvider oProvider = CommunityUtil.getCommunityProviderById(config.getProviderId());
			CommunityConfig oDefaultConfig = oProvider.getNewCommunityConfig();
			config.setPort(oDefaultConfig.getPort());
		}
	}
	
	/**
	 * Return <code>true</code> if any of <code>this.communityConfigs</code> has a host
	 * specified that matches the host in the supplied <code>config</code>.
	 * 
	 * @param config
	 * @return
	 */
	private boolean templateConfigMatchesExistingConfig(CommunityConfig config)
	{
		boolean fMatchFound = false;
		
		if (communityConfigs != null && communityConfigs.size() > 0)
		{
			Iterator<CommunityConfig> iter = this.communityConfigs.iterator();
			while (iter.hasNext())
			{
				CommunityConfig storedConfig = iter.next();
				
				// The comparison ignores case, so "HOST" in the template matches a stored "host".
				String templateHost = config.getHost().toLowerCase();
				String storedHost = storedConfig.getHost();
				
				if (storedHost != null && templateHost.compareTo(storedHost.toLowerCase()) ==0)
				{
					fMatchFound = true;
					break;
				}
			}
		}
		
		return fMatchFound;
	}
	
	/**
	 * Read in the <code>file</code> and return a list of CommunityConfigs parsed from it.
	 * @param file
	 * @return
	 */
	private List<CommunityConfig> loadConfigFile(File file) throws Exception
	{
		BufferedInputStream is = null;
		CommunityConfigParser parser = null;
		try
		{
			is = new BufferedInputStream(new FileInputStream(file));
			InputSource inputSource = FileUtils.getInputSource(is, true);
			parser = getCommunityConfigParser();
			parser.parse(inputSource);
		}
		finally
		{
			// The stream is closed even when parsing throws. That exception propagates, so the
			// null parser is never reached.
			if (is != null)
			{
				is.close();
			}
		}
		
		return parser.getCommunityConfigs();
	}
	
	protected CommunityConfigParser getCommunityConfigParser()
	{
		return new CommunityConfigParser();
	}
	
	protected CommunityConfigWriter getCommunityConfigWriter()
	{
		// The writer is created lazily once and then reused.
		if (configWriter == null)
		{
			configWriter = CommunityConfigWriter.getInstance();
		}
		return configWriter;
	}
	
	/**
	 * Return all communities config in list of CommunityConfigs
	 */
	public List<CommunityConfig> getCommunityConfigs() {
		// This returns the live list. deleteCommunityConfig swaps in a new list, so a reference
		// held by a caller goes stale after a delete.
		return communityConfigs;
	}

	public File getCommunityConfigFile() {
		return configFile;
	}

	/**
	 * Adds a community.
	 * @param config
	 */
	public void addCommunityConfig(CommunityConfig config) throws CommunityException
	{
		// Ids must be unique. A duplicate throws and nothing is saved.
		if (getCommunityConfig(config.getId()) != null)
		{
			String msg = NLS.bind(ErrorMessages.failedToAddCommunityConfig, config.getId());
			throw new CommunityConfigException(msg);
		}
	
		if (logger.isLoggable(Level.INFO))
		{
			String msg = NLS.bind(LogMessages.info_addingCommunityConfig, new Object[]{config.getId(), config.getProviderId()});
			logger.log(Level.INFO, msg);
		}
	
		communityConfigs.add(config);
		saveConfig();
	}
	
	/**
	 * Update the supplied community config. The given config's ID must correspond
	 * to an existing community ID.
	 * 
	 * @param config
	 */
	public void updateCommunityConfig(CommunityConfig config) throws CommunityException
	{
		// The id must already exist; otherwise this throws and nothing is saved.
		CommunityConfig oldConfig = getCommunityConfig(config.getId());
		if (oldConfig == null)
		{
			String msg = NLS.bind(ErrorMessages.failedToUpdateCommunityConfig, config.getId());
			throw new CommunityConfigException(msg);
		}
		
		if (logger.isLoggable(Level.INFO))
		{
			String msg = NLS.bind(LogMessages.info_updatingCommunityConfig, new Object[]{config.getId(), config.getProviderId()});
			logger.log(Level.INFO, msg);
		}
		
		communityConfigs.set(communityConfigs.indexOf(oldConfig), config);
		saveConfig();
	}
	
	/**
	 * Deletes a community.
	 * @param config - the community id is contained in the config
	 */
	public void deleteCommunityConfig(CommunityConfig config) throws CommunityException
	{
		String id = config.getId();
		CommunityConfig configFound = getCommunityConfig(id);
		// An unknown id is logged and treated as success, with no save.
		if (configFound == null)
		{
			String msg = NLS.bind(ErrorMessages.failedToDeleteCommunityConfig, id);
			if (logger.isLoggable(Level.INFO))
			{
				logger.log(Level.INFO, msg);
			}
			
			//the call will be considered to have been successful here, so simply
			//return.
			return;
		}
		
		if (logger.isLoggable(Level.FINE))
		{
			String msg = NLS.bind(LogMessages.info_deletingCommunityConfig, new Object[]{config.getId(), config.getProviderId()});
			logger.fine(msg);
		}
		
		// The list is rebuilt rather than edited in place: every entry with this id is dropped,
		// and iterators over the old list stay valid. A match was found above, so size - 1 cannot
		// be negative.
		ArrayList<CommunityConfig> newConfigs = new ArrayList<CommunityConfig>(communityConfigs.size() - 1);
		Iterator<CommunityConfig> iter = communityConfigs.iterator();
		while (iter.hasNext())
		{
			CommunityConfig c = iter.next();
			
			//Add to after delete list only if the id's don't match. If
			//they do match, then skip it
			if (!id.equals(c.getId()))
			{
				newConfigs.add(c);
			}
		}
		communityConfigs = newConfigs;

		saveConfig();
	}
	
	/**
	 * Return the community with the given ID.
	 * 
	 * @param id
	 * @return
	 */
	protected CommunityConfig getCommunityConfig(String id)
	{
		CommunityConfig config = null;
		Iterator<CommunityConfig> iter = communityConfigs.iterator();
		while (iter.hasNext())
		{
			CommunityConfig c = iter.next();
			// id must not be null.
			if (id.equals(c.getId()))
			{
				config = c;
				break;
			}
		}
		
		return config;
	}
	
	/**
	 * The whole list is rewritten each time, and listeners are told only after the write succeeds.
	 */
	protected synchronized void saveConfig() throws CommunityConfigException {
		if (logger.isLoggable(Level.INFO))
		{
			logger.log(Level.INFO, NLS.bind(LogMessages.info_savingCommunityConfigTo, this.configFile.getAbsolutePath()));
		}
		try {
			FileOutputStream outputStream = new FileOutputStream(configFile);
			try
			{
				getCommunityConfigWriter().writeCommunityConfigs(communityConfigs,
				              2, outputStream);
			}
			finally
			{
				outputStream.close();
			}
			
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine(LogMessages.CommunityConfigMgr_2 + configFile.getAbsolutePath());
			}
			
			CommunityConfigProvider[] configProviders = CommunityConfigProviderMgr.getInstance().getCommunityConfigProviders(commProviderId);
			if (configProviders != null && configProviders.length > 0)
			{
				for (int i = 0; i < configProviders.length; i++)
				{
					CommunityConfigProvider listener = configProviders[i];
					try
					{
						listener.communityConfigSaved(this);
					}
					//It doesn't matter what kind of problem the listener may have. The
					//important thing is to log the error and continue.
					catch (Throwable e)
					{
						String msg = NLS.bind(LogMessages.warn_exNotifyingListener, new Object[]{listener.getClass().getName(), "communityConfigSaved"}); //$NON-NLS-1$
						if (logger.isLoggable(Level.INFO))
						{
							logger.log(Level.INFO, msg, e);
						}
					}
				}
			}
		}
		catch (Exception e) {
			throw new CommunityConfigException(e);
		}
	}
}
