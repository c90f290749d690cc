/*
 * Keeps the communities supplied by the installed community providers and manages their whole life
 * cycle: creation, lookup, update, deletion, reset, login, and status changes on idle and screen
 * lock. The provider list is built once, lazily, from the provider info registry, and most lookups
 * here walk that list instead of keeping their own cache. Each created or reset community passes
 * through initializeCommunity, which attaches the manager's listeners, loads its RTC session
 * provider and mapped services, and sets the startup status. The default community is known only
 * by an id stored as a plugin preference, and several getters repair or rewrite that id as a side
 * effect. init runs once and initializes providers and communities, loads host overrides, fixes or
 * creates the default community, and registers with the activity monitor.
 */
package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.community.internal.config.AltCommunityConfigMgr;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityHostFilter;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginException;
import com.ibm.collaboration.realtime.im.community.CommunityNameFilter;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUsernameFilter;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityFilter;
import com.ibm.collaboration.realtime.im.community.ICommunityListener;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider2;
import com.ibm.collaboration.realtime.im.community.ICommunityProviderInfo;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.strings.ErrorMessages;
import com.ibm.collaboration.realtime.im.community.strings.LogMessages;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider;
import com.ibm.collaboration.realtime.service.activitymonitor.IActivityMonitorService;
import com.ibm.collaboration.realtime.service.activitymonitor.IActivityMonitorServiceListener;
import com.ibm.collaboration.realtime.servicehub.IInitializable;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class CommunityMgr implements CommunityServiceInternal, IActivityMonitorServiceListener, IInitializable {
	/**
	 * The logger is named after the package rather than the class, so its level is set for the
	 * whole package.
	 */
	private static final Logger logger = Logger.getLogger( CommunityMgr.class.getPackage().getName() );
	
	/**
	 * generateCommunityId compares a provider id against this value and swaps in SAMETIME_ABBREV
	 * as the id prefix.
	 */
	private static final String SAMETIME = "Sametime"; //$NON-NLS-1$
	private static final String SAMETIME_ABBREV = "st"; //$NON-NLS-1$
	
	/**
	 * A workaround to allow community configs to indicate "don't clear the sesion credentials".
	 */
	public static final String DELETE_COMM_CREDS="deleteCommCreds"; //$NON-NLS-1$
	
	// the initial status for starting
	private String initialStatus = "active"; //$NON-NLS-1$

	// the initial status description for starting
	private String initialStatusDesc;
	
	/**
	 * The registry supplies the provider info descriptors, the per-provider service mappings and
	 * the RTC session provider class names that loadCommunityServices and loadRtcSessionProvider
	 * rely on.
	 */
	private final CommunityProviderInfoRegistry commProviderInfoRegistry;
	
	/**
	 * Set at the end of init so that later calls to init do nothing; it is read and written only
	 * inside the synchronized init.
	 */
	private boolean initialized;
	
	/**
	 * Set once initializeCommunityProviders has finished; setInitialStatus reads it to decide
	 * whether existing communities should get the new status now.
	 */
	private boolean initializedCommunityProviders;
	
	/**
	 * Becomes true after loadCommunityCredentials has walked every community, and is reported
	 * through loadedCommunityCredentials().
	 */
	private boolean loadedCommunityCredentials;

	/**
	 * Handled copy-on-write: add and remove build a new list and then swap it in, so a loop over
	 * an earlier list is never disturbed by a concurrent change.
	 */
	private List<CommunityListener> communityListeners = new ArrayList<CommunityListener>();
	
	/**
	 * the installed community providers
	 */
	private List<ICommunityProvider> communityProviders;

	/**
	 * Guards only the lazy construction of communityProviders; the synchronized methods lock on
	 * the manager itself, which is a different lock.
	 */
	private final Object mutex = new Object();
	
	public CommunityMgr() {
		this.commProviderInfoRegistry = CommunityProviderInfoRegistry.getInstance();
	}

	/**
	 * Delete every known community, then reset the community providers and
	 * reinitialize the communities they recreate. Finally the default community
	 * is recreated if needed.
	 */
	@Override
	public void resetCommunities(int fileOpt) {		
		if( logger.isLoggable( Level.FINE ) ) {
			logger.fine( LogMessages.CommunityMgr_8 + fileOpt );
		}
		
		// The host is read before anything is deleted, because deleting the default community
		// clears the default id and removes the community that getNewDefaultCommunityHost would
		// fall back on.
		final String host = getNewDefaultCommunityHost();

		// fileOpt 1 (RESET_COMMS_ONLY) resets the communities only, so their credentials
		// are kept.
		if( RESET_COMMS_ONLY == fileOpt ) {
			// The flag is set to "false" on each config before deleteAllCommunities runs, so the
			// deletion path can read it from the config.
			for( CommunityInternal c : getAllCommunities() ) {
				c.getConfig().setData( DELETE_COMM_CREDS, Boolean.FALSE.toString() );
			}
		}
		
		// Every community is deleted, the default one last; in-use ones are logged out and removed
		// later by a scheduled job, so some deletes may still be pending once this returns.
		deleteAllCommunities();

		List<ICommunityProvider> communityProviders = getCommunityProviders();
		final List<CommunityInternal> allCommunities = new ArrayList<CommunityInternal>();
		for (final ICommunityProvider communityProvider : communityProviders) {
			// Only providers that implement ICommunityProvider2 can be reset, so plain providers
			// contribute no recreated communities.
			if (!(communityProvider instanceof ICommunityProvider2)) {
				continue;
			}

			final List<CommunityInternal> communities;
			ICommunityProvider2 communityProvider2 = (ICommunityProvider2) communityProvider;
			// reset lets the provider rebuild its own communities for this fileOpt; getCommunities
			// just below then returns that rebuilt list.
			communityProvider2.reset(fileOpt);
			if( logger.isLoggable( Level.FINE ) ) {
				logger.fine( LogMessages.CommunityMgr_1 + getDefaultCommunityInternal() );
			}

			// The raw double cast views the provider's list as CommunityInternal without copying
			// it, and relies on every element really being a CommunityInternal.
			communities = (List<CommunityInternal>) (List) communityProvider.getCommunities();

			for( final CommunityInternal community : communities ) {
				try {
					initializeCommunity( communityProvider, community );

					// This default-selection step runs only for a communities-only reset on Notes,
					// when the provider has more than one community and no default could be
					// resolved, including by the fallback inside getDefaultCommunityInternal.
					if( RESET_COMMS_ONLY == fileOpt
							&& PlatformUtil.isNotes()
							&& communities.size() > 1
							&& null == getDefaultCommunityInternal() ) {
						if( logger.isLoggable( Level.FINE ) ) {
							logger.fine( LogMessages.CommunityMgr_0 + community );
						}
						// a primary SAML community becomes the default community
						if (CommunityUtil.isSAMLCommunity(community) && community.getConfig().isPrimary()) {
							setDefaultCommunityId(community.getId());
						}
						// A non-SAML community becomes the default only when the stored id is
						// empty or points to a community that no longer exists (see
						// checkDefaultCommunity).
						if (!CommunityUtil.isSAMLCommunity(community)) {
							checkDefaultCommunity(community);
						}
					}
					allCommunities.add( community );
				} catch (Exception ex) {
					if( logger.isLoggable( Level.WARNING ) ) {
						logger.log( Level.WARNING, NLS.bind( LogMessages.warn_failedToInitializeCommunity, community ), ex );
					}
				}
			}
		}
		
		// Listeners are told only after every provider has been reset and initialized, so a
		// listener that handles the event sees the full recreated set.
		if( allCommunities.size() > 0 ) {
			for( CommunityInternal community : allCommunities ) {
				notifyCommunityListeners( new CommunityLifecycleEvent( this, 1, community ), community.getListeners() );
			}
		}
		
		// If the reset did not leave a default community, one is built on the host saved at the
		// start; when that host is null nothing is created.
		createDefaultCommunity(host);
	}

	/**
	 * Returns the configured default host, or, when that is null or blank, the host of the current
	 * default community; the result can still be null.
	 */
	private String getNewDefaultCommunityHost() {
	    String host = getDefaultCommunityHost();
	    // A blank host such as "  " is treated as missing, so the host of the existing default
	    // community is used instead.
	    if( null == host || ( null != host  && "".equals( host.trim() ) ) ) { //$NON-NLS-1$
	        Community comm = getDefaultCommunityInternal();
	        if( null != comm ) {
	            host = comm.getHost();
	        }
	    }
	    return host;
	}

	/**
	 * Builds a default community on the given host from a fresh provider config filled in from
	 * preferences. It does nothing when a default already exists or when host or default provider
	 * is null, and a CommunityException (for example, a community on the same host and username
	 * already exists) is only logged.
	 */
	protected void createDefaultCommunity(String host) {
		try {
			if (null == getDefaultCommunity()) {
				ICommunityProvider defaultProvider = getDefaultCommunityProvider();
				if (host != null && defaultProvider != null) {
					CommunityConfig config = defaultProvider.getNewCommunityConfig();
					config.setHost(host);
					config.setProviderId(defaultProvider.getId());
					prepopulateDefaultCommunityConfig(config);
					// createCommunity may set an id, apply host overrides, and initialize and
					// announce the community before the default id is set on the next lines.
					CommunityInternal comm = createCommunity(config);
					// createCommunity has already set the id on this config, which makes this call
					// a repeat of that assignment.
					config.setId(comm.getId());
					setDefaultCommunityId(comm.getId());
					// The provider may keep its own config, which need not equal the one passed
					// in; in that case the preference values and host overrides are applied again
					// to the config the community actually uses.
					if (!comm.getConfig().equals(config)) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine(new StringBuilder("Apply pre-configurations to new CommunityConfig: ").append(comm.getHost()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
						}	
						prepopulateDefaultCommunityConfig(comm.getConfig());
						applyCommunityOverrides(comm.getConfig());
					}
				}
			}
		} catch (CommunityException ex) {
			logger.log(Level.SEVERE, LogMessages.err_failedToCreateDefaultCommunity, ex);
		}	
	}
	
	/**
	 * Prepopulate default community config with values obtained from the shared reg entries
	 */
	private void prepopulateDefaultCommunityConfig(CommunityConfig config) {
		// Each string preference is applied only when it is non-null and not blank, so an empty
		// preference keeps the value already in the config.
		String username = CommunityApiPlugin.getDefault().getPref(CommunityApiPlugin.DEFAULT_COMMUNITY_USER);
		if (username != null && !"".equals(username.trim())) { //$NON-NLS-1$
			config.setUsername(username);
		}
		
		// loginAtStartup is copied only when the key is present in the plugin preferences, so an
		// absent key leaves the provider's default untouched.
		if (CommunityApiPlugin.getDefault().getPluginPreferences().contains("loginAtStartup")) //$NON-NLS-1$
			config.setLoginAtStartup(CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("loginAtStartup")); //$NON-NLS-1$
		
		String authServerUrl = CommunityApiPlugin.getDefault().getPref("authServerUrl"); //$NON-NLS-1$
		if (authServerUrl != null && !"".equals(authServerUrl.trim())) { //$NON-NLS-1$
			config.setAuthServerUrl(authServerUrl);
		}
		
		String authType = CommunityApiPlugin.getDefault().getPref("defaultAuthType"); //$NON-NLS-1$
		if (authType != null && !"".equals(authType.trim())) { //$NON-NLS-1$
			config.setAuthType(authType);
		}
		
		String name = CommunityApiPlugin.getDefault().getPref("name"); //$NON-NLS-1$
		if (name != null && !"".equals(name.trim())) { //$NON-NLS-1$
			config.setName(name);
		}			
		
		// keepAlive and keepAliveInterval are always written, unlike the guarded settings, so an
		// absent preference yields the preference store's default boolean or int.
		config.setSendKeepAliveSignal(CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("keepAlive")); //$NON-NLS-1$
		
		config.setKeepAliveInterval(CommunityApiPlugin.getDefault().getPluginPreferences().getInt("keepAliveInterval")); //$NON-NLS-1$
		
		/*
		 * True if the client should use the configured community server to
		 * perform remote name lookups through an API call, false if the
		 * client should use the community to perform a remote lookup
		 * based on the community presence service architecture.
		 */
		if (CommunityApiPlugin.getDefault().getPluginPreferences().contains("useServerForLookup")) //$NON-NLS-1$
			config.setUseServerForLookup(CommunityApiPlugin.getDefault().getPluginPreferences().contains("useServerForLookup")); //$NON-NLS-1$
		else
			config.setUseServerForLookup(true);
		/*
		 * True if the client should attempt to resolve user names (e.g., johnDoe)
		 * that have been entered as liveName (e.g., John Doe). False if the client
		 * should simply use only the user name.
		 */
		if (CommunityApiPlugin.getDefault().getPluginPreferences().contains("resolveLivenames")) //$NON-NLS-1$
			config.setResolveLivenames(CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("resolveLivenames")); //$NON-NLS-1$
		else
			config.setResolveLivenames(true);
		
		// A port of 0 or less (which includes an absent int preference) leaves the config's port
		// unchanged.
		int port = CommunityApiPlugin.getDefault().getPluginPreferences().getInt("port"); //$NON-NLS-1$
		if (port > 0)
			config.setPort(port);
		
		if (CommunityApiPlugin.getDefault().getPluginPreferences().contains("loginByToken")) //$NON-NLS-1$
			config.setLoginByToken(CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("loginByToken")); //$NON-NLS-1$
		
		config.setSavePassword(CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("savePassword")); //$NON-NLS-1$

		// ctx starts as the config's current context; the proxy, token and transport settings
		// below are written to whichever context ctx refers to at that point.
		ConnectionContext ctx = config.getConnectionContext();
		String connectionType = CommunityApiPlugin.getDefault().getPref("connectionType"); //$NON-NLS-1$
		// A connectionType preference that differs from the current context replaces it with a new
		// ConnectionContext and turns off the global context, so the proxy settings that follow
		// apply only to this community.
		if (connectionType != null && !"".equals(connectionType.trim()) && !connectionType.equals(ctx.getConnectionType())) { //$NON-NLS-1$
			// override connection context						
			ConnectionContext override = new ConnectionContext();
			config.setConnectionContext(override);
			ctx = override;
			ctx.setConnectionType(connectionType);
			config.setUseGlobalConnContext(false);
		}
		
		// The proxy host, port, user name and password are set one by one, and each is applied
		// only when present, so a partial proxy setup keeps the remaining values of the context.
		String proxyHost = CommunityApiPlugin.getDefault().getPref("proxyHost"); //$NON-NLS-1$
		if (proxyHost != null && !"".equals(proxyHost.trim())) { //$NON-NLS-1$
			ctx.setProxyHost(proxyHost);
		}
		
		int proxyPort = CommunityApiPlugin.getDefault().getPluginPreferences().getInt("proxyPort"); //$NON-NLS-1$
		if (proxyPort > 0)
			ctx.setProxyPort(proxyPort);
		
		ctx.setProxyResolvesLocally(CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("proxyResolvesLocally")); //$NON-NLS-1$
		
		String proxyUserName = CommunityApiPlugin.getDefault().getPref("proxyUserName"); //$NON-NLS-1$
		if (proxyUserName != null && !"".equals(proxyUserName.trim())) { //$NON-NLS-1$
			ctx.setProxyUserName(proxyUserName);
		}
		
		String proxyPassword = CommunityApiPlugin.getDefault().getPref("proxyPassword"); //$NON-NLS-1$
		if (proxyPassword != null && !"".equals(proxyPassword.trim())) { //$NON-NLS-1$
			ctx.setProxyPassword(proxyPassword);
		}
		
		String tokenHostUrl = CommunityApiPlugin.getDefault().getPref("tokenHostUrl"); //$NON-NLS-1$
		if (tokenHostUrl != null && !"".equals(tokenHostUrl.trim())) { //$NON-NLS-1$
			ctx.setTokenHostUrl(tokenHostUrl);
		}
		
		String transport = CommunityApiPlugin.getDefault().getPref("transport"); //$NON-NLS-1$
		if (transport != null && !"".equals(transport.trim())) { //$NON-NLS-1$
			ctx.setTransport(transport);
		}
		
		// resolveLivenames and useServerForLookup are applied again here; when their keys exist,
		// these boolean reads are the values left in the config at the end.
		if (CommunityApiPlugin.getDefault().getPluginPreferences().contains("resolveLivenames")) //$NON-NLS-1$
			config.setResolveLivenames(CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("resolveLivenames")); //$NON-NLS-1$
		
		if (CommunityApiPlugin.getDefault().getPluginPreferences().contains("useServerForLookup")) //$NON-NLS-1$
			config.setUseServerForLookup(CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("useServerForLookup")); //$NON-NLS-1$
	}
	
	
	/**
	 * Returns true when it attempts to create the default community and false when it skips it;
	 * true does not mean a community was created, since createDefaultCommunity(host) can still do
	 * nothing or log a failure.
	 */
	protected boolean createDefaultCommunity() {
		// create the default community if a host is configured or no non-SAML community exists
		String host = getDefaultCommunityHost();
		if(logger.isLoggable(Level.FINER))
			logger.finer(NLS.bind(LogMessages.CommunityMgr_15,host));
		// Java binds && before ||: creation is tried when a non-empty host is configured, or when
		// no non-SAML community exists. For example, host null with 3 communities of which 3 are
		// SAML gives 0 and creation is tried with a null host.
		if (host != null && !host.equals("") || getNoSamlCommunitiesSize() <= 0) { //$NON-NLS-1$
			createDefaultCommunity(host);
			return true;
		}
		return false;
	}
		
	/**
	 * Counts non-SAML communities as the total community count minus the length of CommunityUtil's
	 * SAML list; the SAML list is consulted only when at least one community exists.
	 */
	public int getNoSamlCommunitiesSize(){
		int noSamlCommunities = 0;
		int samlCommCnt = 0;		
		int totalCommCnt = getAllCommunities().size();
		
		if(getAllCommunities().size() > 0){
			List<?> list = CommunityUtil.getSAMLCommunityList();
			
			if(list != null && list.size() > 0){
				samlCommCnt = list.size();
			}			
		}
		
		// Example: 5 communities and a SAML list of 2 gives 3; with no communities the SAML count
		// stays 0 and the result is 0.
		noSamlCommunities = totalCommCnt - samlCommCnt;
		
		if(logger.isLoggable(Level.FINER))
			logger.finer(LogMessages.CommunityMgr_14+noSamlCommunities);
		
		return noSamlCommunities;
	}
	
	/**
	 * Synchronized and guarded by initialized, so repeated or concurrent calls run the setup only
	 * once; an exception thrown by initializeCommunityProviders leaves initialized false, so init
	 * can be run again.
	 */
	@Override
	public synchronized void init() throws CommunityException {		
		if (!initialized) {
			// Providers and their communities are initialized first, so the default-community
			// checks below see a complete community list.
			initializeCommunityProviders();

			//load any overrides for well-known communities
			CommunityOverrideMgr.getInstance().loadCommunityOverrides();			

			if( logger.isLoggable( Level.FINE ) ) {
				logger.fine( LogMessages.CommunityMgr_1 + getDefaultCommunityInternal() );
			}
			// fix the default community when the config is corrupted or does not exist
			if (getDefaultCommunityId() == null || getDefaultCommunityId().equals("") || getDefaultCommunityInternal() == null) {		 //$NON-NLS-1$
				// When the stored default id is empty or points to a missing community, the first
				// non-SAML community in provider order becomes the default; if all are SAML the id
				// stays unchanged.
				List<CommunityInternal> allCommunities = getAllCommunities();
				if (allCommunities.size() > 0) {
					for (int i = 0; i < allCommunities.size(); i++) {
						CommunityInternal comm = allCommunities.get(i);
						// skip SAML communities
						if (!CommunityUtil.isSAMLCommunity(comm)) {
							setDefaultCommunityId(comm.getId());
							if( logger.isLoggable( Level.FINE ) ) {
								logger.fine( LogMessages.CommunityMgr_2 + comm );
							}
							break;
						}						
					}
				}
			} 			
			
			// If there is still no default (no communities, or only SAML ones with no usable id),
			// createDefaultCommunity decides from the host preference whether to build one.
			if (getDefaultCommunity() == null) {
				boolean createDefault = createDefaultCommunity();
				if( logger.isLoggable( Level.FINE ) ) {
					logger.fine( LogMessages.CommunityMgr_5 + createDefault );
				}
			}

			// A failure to reach the activity monitor is logged rather than thrown, so init still
			// finishes without idle and lock tracking.
			addActivityMonitorListener();
			
			// Listeners declared through CommunityListenerDescMgr are registered last, and
			// addCommunityListener attaches each to every community that exists at this point.
			CommunityListenerDescMgr.getInstance().initializeCommunityListeners( this );
			
			// The flag is set only after every step has completed.
			initialized = true;
		}
	}

	/**
	 * Registers this manager with the activity monitor service so that its
	 * IActivityMonitorServiceListener methods can be called; any Throwable, including a failed
	 * lookup or cast, is logged as a warning.
	 */
	private void addActivityMonitorListener() {
		try{
			IActivityMonitorService activityMonitor = (IActivityMonitorService) ServiceHub.getService(IActivityMonitorService.SVC_TYPE);
			activityMonitor.addListener(this);
		} catch (Throwable e) {
			logger.log(Level.WARNING, LogMessages.warn_failedToAccessActivityMonitorService, e);
		}
	}

	/**
	 * Creates, initializes and announces a community for config. It rejects a host and username
	 * pair that already exists, fills in a missing id, applies host overrides and requires a known
	 * provider. A failure during initialization is only logged, and the half-initialized community
	 * is still returned.
	 */
	@Override
	public synchronized CommunityInternal createCommunity(CommunityConfig config) throws CommunityException {
		// The duplicate check runs before an id is assigned, so a rejected config is returned
		// unchanged.
		if (communityAliasExists(config)) {
			throw new CommunityException( NLS.bind( ErrorMessages.cannotCreateCommunityMatchinCommunityFound, config.getAlias() ) );
		}

		if( logger.isLoggable( Level.INFO ) ) {
			logger.log( Level.INFO, NLS.bind( LogMessages.info_creatingNewCommunity, config.getAlias() ) );
		}		

		// A null or empty id is replaced with a generated one, which is also written back into the
		// caller's config.
		String id = config.getId();
		if (id == null || id.length() == 0) {
			// generate a locally unique id for this new community
			id = generateCommunityId(config);
		}
		
		config.setId(id);
		
		// pick up any overridden service mappings for this host
		applyCommunityOverrides(config);
		
		// getCommunityProvider returns null for an unknown provider id instead of throwing, hence
		// the explicit check.
		ICommunityProvider provider = getCommunityProvider(config.getProviderId());
		if (provider == null) {
			throw new CommunityException( NLS.bind( ErrorMessages.noCommunityProviderFound,
					config.getProviderId() ) );
		}

		// From this point the provider owns the community, so the exceptions caught below do not
		// undo its creation.
		CommunityInternal community = provider.createCommunity(config);

		// The community is initialized before checkDefaultCommunity and before listeners are told,
		// so a new default is already fully set up when it is announced.
		try {
			initializeCommunity(provider, community);
		
			checkDefaultCommunity(community);
		
			notifyCommunityListeners(new CommunityLifecycleEvent(this, 1, community), community.getListeners());
		} catch (Exception ex) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log( Level.WARNING, NLS.bind( LogMessages.warn_failedToInitializeCommunity, community ), ex );
			}
		}
		
		return community;
	}
	
	/**
	 * Copies every service mapping of the override registered for the config's host into the
	 * config, replacing entries with the same service type; without an override the config is left
	 * unchanged.
	 */
	private void applyCommunityOverrides(CommunityConfig config) {
		CommunityOverrideMgr mgr = CommunityOverrideMgr.getInstance();
		
		CommunityConfig override = mgr.getOverride(config.getHost());
		if (override != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine( LogMessages.CommunityMgr_3 + config.getHost() );
			}
			
			// The raw casts treat the override's mappings as string keys and string values; a
			// non-string entry would throw ClassCastException here.
			for (Map.Entry svcMapping : (Set<Map.Entry>) (Set) override.getServiceMappings().entrySet()) {
				String svcType = (String) svcMapping.getKey();
				String implName = (String) svcMapping.getValue();
				config.setService(svcType, implName);
			}
		}		
	}
	
	/**
	 * Runs during updateCommunity so that a change to a host's overrides reaches a live community:
	 * with an override, its mappings are merged into the config; without one, the config's
	 * mappings are cleared. In both cases services are reloaded, and any failure is logged rather
	 * than thrown.
	 */
	private void updateCommunityOverrides(CommunityConfig config) {
		CommunityOverrideMgr mgr = CommunityOverrideMgr.getInstance();
		
		// pick up any new service mappings for this host
		CommunityConfig override = mgr.getOverride(config.getHost());
		// The lookup uses the config's host as passed in, so a host change in this update is
		// matched against the new host.
		if (override != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine( LogMessages.CommunityMgr_4 + config.getHost() );
			}
			
			for (Map.Entry svcMapping : (Set<Map.Entry>) (Set) override.getServiceMappings().entrySet()) {
				String svcType = (String) svcMapping.getKey();
				String implName = (String) svcMapping.getValue();
				config.setService(svcType, implName);
			}
			
			try {
				// The community is looked up by config id among those the providers already hold,
				// so for an id that is not yet known the lookup yields null and the resulting
				// exception is caught and logged.
				CommunityInternal community = getCommunityInternal(config.getId());
				// new service mappings exist for the host: go through all the
				// attached services and update to the new services
				ICommunityProvider provider = getCommunityProvider(community.getProviderId());
				loadCommunityServices(provider, community);
			} catch (Exception ex) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, NLS.bind( LogMessages.warn_failedToResetServiceMappings, config.getHost() ), ex );
				}
			}
		} else {
			// Clearing the mappings makes loadCommunityServices fall back to the registry's
			// default implementation for each service type.
			try {
				// service mappings have been removed: go through all the
				// attached services and restore the default service implementation
				
				// first we need to clear out old ones
				Map<String, String> mappings = config.getServiceMappings();
				// The map returned by getServiceMappings is cleared in place, so the config itself
				// loses its per-service overrides.
				if (mappings != null && mappings.size() > 0) {
					mappings.clear();
				}

				CommunityInternal community = getCommunityInternal(config.getId());					
				ICommunityProvider provider = getCommunityProvider(community.getProviderId());
				loadCommunityServices(provider, community);
				
			} catch (Exception ex) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, NLS.bind( LogMessages.warn_failedToResetServiceMappings, config.getHost() ), ex );
				}
			}
		}
	}
	
	/**
	 * Returns the communities whose server id equals serverId; a null serverId gives an empty
	 * array instead of null.
	 */
	public CommunityInternal[] getCommunitiesByServerId(String serverId){
		CommunityInternal[] comms = null;
		if(serverId != null){
			List<CommunityInternal> list = new ArrayList<CommunityInternal>();
			for(CommunityInternal comm : getAllCommunities()){
				if(serverId.equals(comm.getServerId())){
					list.add(comm);
				}
			}
			comms = new CommunityInternal[list.size()];
			list.toArray(comms);
			return comms;
		}
		return new CommunityInternal[0];
	}
	
	/**
	 * Maps getCommunitiesByName to ids in the same order; no match yields an empty array.
	 */
	public String[] getCommunityIdsByName(String name){
		List<String> idList = new ArrayList<String>();
		CommunityInternal[] comms = getCommunitiesByName(name);
		if(comms != null && comms.length > 0){
			for(CommunityInternal comm : comms){
				idList.add(comm.getId());
			}
		}
		String[] ret = new String[idList.size()];
		idList.toArray(ret);
		return ret;
	}
	
	/**
	 * The filter runs on the manager returned by CommunityUtil.getCommunityMgr(), not directly on
	 * this instance.
	 */
	public CommunityInternal[] getCommunitiesByName(String name){
		CommunityServiceInternal comMgr = CommunityUtil.getCommunityMgr();
		Collection<ICommunityFilter> filters = new ArrayList<ICommunityFilter>();
		filters.add(new CommunityNameFilter(name));
		
		// A CommunityNameFilter[] is passed where ICommunityFilter[] is expected, which Java's
		// array covariance allows; with a single filter the result is the communities that filter
		// accepts.
		CommunityInternal[] communities = comMgr.filterCommunities(filters.toArray(new CommunityNameFilter[0]));
		
		return communities;
	}

	/**
	 * 
	 * @param config
	 * @return true if a community that matches the host and username already exists
	 */
	private boolean communityAliasExists(CommunityConfig config) {
		// The two filters must both accept, so a match needs the same host and the same username
		// as the new config, as judged by these filter classes.
		ICommunityFilter ctHostFilter = new CommunityHostFilter(config.getHost());
		ICommunityFilter ctUsernameFilter = new CommunityUsernameFilter(config.getUsername());
		ICommunityFilter[] filters = new ICommunityFilter[] { ctHostFilter, ctUsernameFilter };

		// filterCommunities returns an empty array, not null, when nothing matches, so length can
		// be used directly.
		CommunityInternal[] communities = filterCommunities(filters);

		return (communities.length > 0) ? true : false;
	}

	/**
	 * Generates a unique ID for a community worker
	 * @param config The config to use
	 * @return A unique ID
	 */
	@Override
	public synchronized String generateCommunityId(CommunityConfig config) {
		// The id is the provider id, or SAMETIME_ABBREV for the matched provider, followed by a
		// non-negative random int.
		String id = config.getProviderId();
		if (SAMETIME.equals(id)) {
			id = SAMETIME_ABBREV;
		}
		
		// A new Random is built on each call, and nothing checks the result against ids that
		// already exist.
		final Random rand = new Random();
		int code = rand.nextInt();
		// Math.abs(Integer.MIN_VALUE) stays negative, so that single value is mapped to
		// Integer.MAX_VALUE instead. For example, -42 becomes 42, giving an id such as "prov42".
		if (code < 0) {
			if (code == Integer.MIN_VALUE) {
				code = Integer.MAX_VALUE;
			} else {
				code = Math.abs(code);
			}
		}
		
		return id + code;
	}

	/**
	 * The public delete always passes deleteRemote as true, so from outside even the default
	 * community can be deleted, which also clears the default id.
	 */
	@Override
	public void deleteCommunity(CommunityConfig config) throws CommunityException {
		deleteCommunity(config, true);
	}

	/**
	 * Deletes the community with the config's id. When deleteRemote is false, the default
	 * community is refused with an exception; when it is true, the default id is cleared first. A
	 * community that is logged in is logged out and deleted later by a job.
	 */
	private void deleteCommunity(CommunityConfig config, boolean deleteRemote) throws CommunityException {
		if (isDefaultCommunity(config.getId())) {
			// the default community may only be deleted when deleteRemote is set;
			// in that case the default community id is cleared
			if( !deleteRemote ) {
				// isDefaultCommunity already showed the ids are equal, so this second comparison
				// repeats the same result and always throws.
				String defaultId = getDefaultCommunityId();
				boolean isDefaultID = config.getId().equals(defaultId);
				if (isDefaultID) {
					throw new CommunityException( ErrorMessages.cannotDeleteDefaultCommunity );
				}
			}
			else {
				// The default id is cleared before the community is looked up, so even an id that
				// no provider holds still clears the preference.
				setDefaultCommunityId( "" ); //$NON-NLS-1$
			}
		}
		
		// An id that no provider knows makes the delete a silent no-op.
		CommunityInternal comm = getCommunityInternal(config.getId());
		if (comm == null) {
			return;
		}

		if (comm.isLoggedIn()) {
			comm.logout();
			
			// Deletion waits until logout has finished: the job runs after one second and checks
			// again itself.
			DeleteCommunityJob dcj = new DeleteCommunityJob(comm);
			dcj.setPriority(Job.SHORT);
			dcj.schedule(1000);
		} else {
			doDeleteCommunity(comm);
		}
	}
	
	/**
	 * Polls a logging-out community and deletes it once it is logged out; it reschedules itself
	 * every 500 ms until then, and never gives up on its own.
	 */
	private class DeleteCommunityJob extends Job {

		/**
		 * The community being deleted; it is set once in the constructor.
		 */
		CommunityInternal comm;
		
		DeleteCommunityJob(CommunityInternal comm) {
			super("DeleteCommunityJob"); //$NON-NLS-1$
			this.comm = comm;
		}

		
		/**
		 * Always returns OK_STATUS; a failed delete is only logged, so the job manager never sees
		 * an error.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			
			// wait until the community is logged out before deleting it
			try {
				if (comm.isLoggedIn()) {
					// Rescheduling the same job from run queues another run after it returns,
					// which keeps polling without blocking a worker thread.
					schedule(500);					
				} else {
					doDeleteCommunity(comm);
				}
			} catch (CommunityException ex) {
				logger.log(Level.WARNING, LogMessages.CommunityMgr_7, ex);
			}
			return Status.OK_STATUS;
		}

		/**
		 * Family membership lets the platform job manager find, join or cancel all pending deletes
		 * through any CommunityMgr object.
		 */
		public boolean belongsTo(Object family) {
			return family instanceof CommunityMgr;
		}
		
	}
	
	/**
	 * The listener list is captured before the provider deletes the community, so the listeners
	 * can still be notified after it is gone.
	 */
	private void doDeleteCommunity(CommunityInternal community) throws CommunityException {
		List<? extends CommunityListener> listeners = community.getListeners();
		
		CommunityConfig config = community.getConfig();

		ICommunityProvider provider = getCommunityProvider(community.getProviderId());
		// No null check on the provider: a community whose provider id is not installed would fail
		// here with a NullPointerException rather than a CommunityException.
		provider.deleteCommunity(config);

		notifyCommunityListeners(new CommunityLifecycleEvent(this, 3, community), listeners);
	}
	
	/**
	 * Sends ev to a copy of listeners, so a listener that adds or removes listeners while handling
	 * the event does not break the loop; any Throwable from one listener is logged at INFO and the
	 * rest are still called.
	 */
	private void notifyCommunityListeners(final CommunityLifecycleEvent ev,
			final List<? extends CommunityListener> listeners) {
			
		final List<CommunityListener> clonedListeners = cloneListeners(listeners);
		for (final CommunityListener listener : clonedListeners) {
			try {
				listener.handleCommunityLifecycleEvent(ev);
			} catch (Throwable e) {
				if (logger.isLoggable(Level.INFO)) {
					final String msg = NLS.bind( LogMessages.warn_exNotifyingListener, listener.getClass().getName(), ev.getClass().getName() );
					logger.log(Level.INFO, msg, e);
				}
			}
		}
	}
	
	/**
	 * Clones a list of community listeners to guard against changes in list 
	 * content -like add or remove- while iterating.
	 */
	private List<CommunityListener> cloneListeners(
			final List<? extends CommunityListener> listeners) {

		// The copy is sized to the source list; an empty source gives an empty list.
		final ArrayList<CommunityListener> clone = new ArrayList<CommunityListener>(
				listeners.size());
		clone.addAll(listeners);
		return clone;
	}
	
	/**
	 * True only when both the stored default id and id are non-empty and equal; a null or empty
	 * argument is never the default.
	 */
	private boolean isDefaultCommunity(String id) {
		boolean rv = false;
		
		String defaultId = getDefaultCommunityId();
		if (defaultId != null && !"".equals( defaultId ) ) { //$NON-NLS-1$
			if (id != null && !"".equals( id ) ) { //$NON-NLS-1$
				rv = defaultId.equals(id);
			}
		}
		return rv;
	}

	/**
	 * Deletes every community, keeping the default for last, and returns false if any delete
	 * threw; each failure is logged and the loop goes on.
	 */
	public boolean deleteAllCommunities() {
		boolean retval = true;

		// Holds the default community found during the loop so it can be deleted after all others.
		CommunityInternal deleteDefault = null;

		for( CommunityInternal community : getAllCommunities() ) {
			try {
				// Uses CommunityUtil.isDefaultCommunity, not the private isDefaultCommunity of
				// this class, to spot the default.
				if( CommunityUtil.isDefaultCommunity( community.getId() ) ) {
					deleteDefault = community;
					// the default community is deleted last
					continue;
				}
				if(logger.isLoggable(Level.FINE)){
					logger.fine(LogMessages.CommunityMgr_10+community.getId() );
				}
				deleteCommunity( community.getConfig(), true);
			} catch (CommunityException dex) {
				retval = false;
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING,
							NLS.bind(LogMessages.warn_failedToDeleteCommunity, community.getId()), dex);
			}
		}

		// now delete the default community alone
		if (deleteDefault != null) {
			// Deleting the default with deleteRemote true also clears the stored default id.
			try {
				deleteCommunity( deleteDefault.getConfig(), true);
			} catch (CommunityException dex) {
				retval = false;
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING,
							NLS.bind(LogMessages.warn_failedToDeleteCommunity, deleteDefault.getId()), dex);
			}
		}

		return retval;

	}
	
	/**
	 * Linear search by provider id; an unknown or null id returns null rather than throwing, even
	 * though the signature declares CommunityException.
	 */
	@Override
	public ICommunityProvider getCommunityProvider(String providerId) throws CommunityException {
		ICommunityProvider retProvider = null;
		final List<ICommunityProvider> providers = getCommunityProviders();
		for( final ICommunityProvider provider : providers ) {
			// provider.getId() is the receiver of equals, so a null providerId simply matches
			// nothing.
			if (provider.getId().equals(providerId )) {
				retProvider = provider;
				break;
			}
		}
		return retProvider;
	}

	/**
	 * Makes community the default when no default id is stored or when the stored id names a
	 * community that no longer exists; a valid default is left as is.
	 */
	private void checkDefaultCommunity(CommunityInternal community) {
		String defaultCommunityId = getDefaultCommunityId();

		if ((defaultCommunityId == null) || ("".equals(defaultCommunityId))) { //$NON-NLS-1$
			setDefaultCommunityId(community.getId());
		} else {
			// double check that our default community id points to an a real
			// community
			if (getCommunityInternal(defaultCommunityId) == null) {
				// The stored id is dangling (for example, its community was deleted elsewhere), so
				// the newer community replaces it.
				setDefaultCommunityId(community.getId());
			}
		}
	}

	/**
	 * Simply calls {@link #addCommunityListener(CommunityListener)}.
	 */
	public void registerCommunityListener(ICommunityListener listener) {
		addCommunityListener( listener );
	}

	/**
	 * Overload for the CommunityListener type, delegating like the ICommunityListener variant.
	 */
	public void registerCommunityListener(CommunityListener listener) {
		addCommunityListener(listener);		
	}
	
	/**
	 * Adds a listener both to the manager's list, which future communities pick up in
	 * addCommunityListeners, and to every existing community; null or an already listed listener
	 * is ignored.
	 */
	@Override
	public void addCommunityListener(CommunityListener listener) {
		List<CommunityListener> clonedListeners = cloneListeners(this.communityListeners);

		// contains uses equals, so a listener equal to one already listed is treated as a
		// duplicate and is not added to any community.
		if (listener != null && !clonedListeners.contains(listener)) {
			clonedListeners.add(listener);
	
			// add listener to all existing communities
			for (CommunityInternal community : getAllCommunities()) {
				community.addListener(listener);
			}
			
			// The new list is swapped in after all communities have the listener, so the field is
			// never changed in place.
			this.communityListeners = clonedListeners;
		}
	}

	/**
	 * Simply calls {@link #removeCommunityListener(CommunityListener)}.
	 */
	public void unregisterCommunityListener(ICommunityListener listener) {
		removeCommunityListener( listener );
	}
	
	/**
	 * Overload for the CommunityListener type, delegating like the ICommunityListener variant.
	 */
	public void unregisterCommunityListener(CommunityListener listener) {
		removeCommunityListener(listener);
	}
	
	/**
	 * Unlike add, removal has no null or presence check: removing an unknown listener leaves the
	 * list unchanged, but it is still removed from every community.
	 */
	public void removeCommunityListener(CommunityListener listener) {
		final List<CommunityListener> clonedListeners = cloneListeners(this.communityListeners);
		// List.remove(Object) drops only the first equal element, so one call removes a listener
		// once.
		clonedListeners.remove(listener);
		// Swapped in before the per-community removal, so communities created afterwards no longer
		// receive this listener.
		this.communityListeners = clonedListeners;
		
		// remove listener from all existing communities
		for (CommunityInternal community : getAllCommunities()) {
			community.removeListener(listener);
		}
	}
	
	/**
	 * Builds the provider list once under mutex and then returns the same list object on every
	 * call; a provider whose info cannot be obtained is logged and left out, so the list can be
	 * shorter than the descriptor array or empty.
	 */
	@Override
	public List<ICommunityProvider> getCommunityProviders() {
		synchronized (this.mutex) {
			// only construct the list if it hasn't been constructed yet
			if (this.communityProviders == null) {
				// get service provider extensions
				final CommunityProviderInfoDescriptor[] infoDescriptors = this.commProviderInfoRegistry
						.getCommunityProviderInfoDescriptors();
				// Capacity matches the descriptor count, which is the largest size the list can
				// reach.
				final List<ICommunityProvider> providers = new ArrayList<ICommunityProvider>(
						infoDescriptors.length);

				// Providers keep the registry's descriptor order, which is the order
				// getDefaultCommunityProvider and the lookups rely on when choosing the first
				// match.
				for (final CommunityProviderInfoDescriptor infoDescriptor : infoDescriptors) {
					try {
						final ICommunityProviderInfo info = infoDescriptor
								.getCommunityProviderInfo();
						final ICommunityProvider provider = new CommunityProviderImpl(
								info);
						providers.add(provider);
					} catch (CommunityException ex) {
						// Only CommunityException is caught, so any other exception from a
						// descriptor ends construction, and communityProviders stays null until
						// the next call.
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, NLS.bind( LogMessages.warn_exAddingCommunityProvider, infoDescriptor.getId() ), ex );
						}
					}
				}

				// we made the list of providers; now store it
				this.communityProviders = providers;
			}
			
			return this.communityProviders;
		}
	}

	/**
	 * Runs once: it initializes every community each provider already holds, loads local alternate
	 * configs, and, outside standalone mode, loads credentials; a failing community or
	 * alternate-config load is logged and skipped.
	 */
	private synchronized void initializeCommunityProviders() throws CommunityException {
		if (this.initializedCommunityProviders) {
			return;
		}
		
		// getCommunityProviders builds the provider list here on first use if it does not exist
		// yet.
		for (ICommunityProvider provider : getCommunityProviders()) {
			
			List<CommunityInternal> communities = (List<CommunityInternal>) (List) provider.getCommunities();

			for (CommunityInternal community : communities) {
				try {
					initializeCommunity(provider, community);
				} catch (Exception ex) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, NLS.bind( LogMessages.warn_failedToInitializeCommunity, community ), ex );
					}
				}
			}
		}

		// load the local alternate community configurations
		try {
			// Alternate configs load after the existing communities are initialized; a failure is
			// logged at INFO and does not stop startup.
			AltCommunityConfigMgr.getInstance().loadLocalAltConfigs();
		} catch (Exception e) {
			logger.log(Level.INFO, LogMessages.CommunityMgr_6, e);
		}
		
		// In standalone mode credentials are not loaded here, so loadedCommunityCredentials()
		// stays false until loadCommunityCredentials is called elsewhere.
		if (!PlatformUtil.isStandalone()) {
			// do the first batch of loading
			loadCommunityCredentials();
		}
		
		// Set only after everything above, so setInitialStatus updates existing communities only
		// once this whole sequence has finished.
		this.initializedCommunityProviders = true;
	}

	/**
	 * Brings a community to a usable state in a fixed order: CommunityImpl.init, listeners
	 * attached, services loaded, then startup status; any ServiceException or CommunityException
	 * from these steps goes to the caller.
	 */
	private void initializeCommunity(ICommunityProvider provider, CommunityInternal community) throws ServiceException, CommunityException {
		// Only CommunityImpl has an init step; other CommunityInternal types skip it.
		if (community instanceof CommunityImpl) {
			((CommunityImpl)community).init();
		}
		// Listeners are attached before services load and before the status is set, so they can
		// observe the status change below.
		addCommunityListeners(provider, community);
		loadCommunityServices(provider, community);
		
		// Uses the current initialStatus and initialStatusDesc, so communities created after
		// setInitialStatus start in that status.
		setCommunityStartupStatus(community);
	}

	/**
	 * Applies the stored status, "active" unless setInitialStatus changed it, with a description
	 * that stays null until set.
	 */
	private void setCommunityStartupStatus(CommunityInternal community) {
		community.setStatus(this.initialStatus, this.initialStatusDesc);
	}

	/**
	 * Attaches every manager listener to the community; the provider argument is not used.
	 */
	private void addCommunityListeners(ICommunityProvider provider,	CommunityInternal community) throws ServiceException, CommunityException {
		final List<CommunityListener> clonedListeners = cloneListeners(this.communityListeners);
		for (final CommunityListener listener : clonedListeners) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind( LogMessages.CommunityMgr_13, listener.getClass(), community ));
			}
			community.addListener(listener);
		}
	}
	
	/**
	 * Loads the RTC session provider first, then each service mapping the registry holds for the
	 * provider. A per-community configured implementation replaces the registry default, and a
	 * service is loaded only when it is not already the current one; a failing mapping is logged
	 * and the loop goes on.
	 */
	private void loadCommunityServices(ICommunityProvider provider, CommunityInternal community) throws ServiceException, CommunityException {	

		// first load the rtc session provider for the community
		loadRtcSessionProvider(provider, community);
			
		// The registry's mappings are per provider id, so every community of a provider starts
		// from the same default implementations.
		ServiceMapping[] serviceMappings = this.commProviderInfoRegistry
				.getServiceMappings(provider.getId());
		
		for (ServiceMapping mapping : serviceMappings) {
			final String svcType = mapping.getServiceType();
			String implName = mapping.getServiceImpl();
			
			try {
				// if the service impl is in the community config then we'll use
				// it in place of the default impl
				String cfgImplName = community.getConfig().getService(svcType);
				// A null or empty configured implementation means the registry default is used.
				if (cfgImplName != null && !"".equals(cfgImplName)) { //$NON-NLS-1$
					implName = cfgImplName;
					if (logger.isLoggable(Level.FINE)) {
						logger.fine( LogMessages.CommunityMgr_17 + implName );
					}
				} 
				
				// The implementation is resolved by name through the service hub; a null result is
				// logged and that service is left as is.
				final Object impl = ServiceHub.getServiceImpl(implName);
				
				if (impl != null) {
					Object svc = community.getService(svcType);

					// Identity comparison: if the same object is already loaded the call is
					// skipped, so reloading after an override change only replaces services that
					// really changed.
					if (impl != svc) {
						community.loadService(svcType, impl);
					}
				} else {
					if (logger.isLoggable(Level.WARNING)) {
						logger.warning( NLS.bind( LogMessages.info_communityServiceNotFound, implName ));
					}
				}
			} catch (Exception ex) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, NLS.bind( LogMessages.warn_failedToLoadCommunityService, implName ), ex );
				}
			}
		}	
	}

	
	/**
	 * Finds, among the service hub's IRtcSessionProvider implementations, the one whose class name
	 * equals the name the registry gives for the provider, and loads it into the community; if
	 * none matches, nothing is loaded and no message is logged.
	 */
	private void loadRtcSessionProvider(ICommunityProvider provider,
			CommunityInternal community) throws CommunityException {
		String desiredName = this.commProviderInfoRegistry.getRtcSessionProvider(provider.getId());
		
		// ensure that the provider ID we're looking for is not null.
		// We can't record the implementation as null.
		if (desiredName == null) {
			// A provider with no configured name is an error that stops initializeCommunity,
			// unlike a missing implementation, which is only logged.
			throw new CommunityException( NLS.bind( ErrorMessages.noRtcSessionProviderSpecified, provider.getId()) );
		}
		
		try {
			Object[] impls = ServiceHub.getServicesByType(IRtcSessionProvider.SVC_TYPE);
			
			// No registered implementations is logged as SEVERE but does not throw, so the
			// community keeps initializing without one.
			if (impls == null || impls.length == 0) { 
				logger.log(Level.SEVERE, LogMessages.warn_noRtcSessionProvider);
				return;
			}
			
			
			for (Object impl : impls) {
				String implName = impl.getClass().getName();
				
				// The match uses the exact runtime class name, so a subclass or proxy of the
				// wanted class does not match.
				if (desiredName.equals(implName)) {
					community.loadService(IRtcSessionProvider.SVC_TYPE, impl);
				
					return;
				}
			}


		} catch (Exception ex) {
			logger.log(Level.WARNING, LogMessages.warn_exLoadingRtcSessionProvider, ex);			
		}
	}
	
	/**
	 * Reconnects the default community first, then every other community in provider order,
	 * skipping the default by id.
	 */
	public void reconnectAllCommunities() {
		// this should reconnect the default community first
		CommunityInternal defaultCommunity = getDefaultCommunityInternal();
		reconnect(defaultCommunity);				

		for (CommunityInternal c : getAllCommunities()) {
			// The default is skipped by comparing ids, so defaultCommunity must be non-null for
			// this loop.
			if (defaultCommunity.getId().equals(c.getId()))
				continue;
			
			reconnect(c);
		}
	}

	/**
	 * Reconnects only when getFakeKey returns a non-empty array; a reconnect failure is logged,
	 * and the returned array is zeroed afterwards.
	 */
	public void reconnect(CommunityInternal c) {
		char[] pass = c.getFakeKey();
		if (pass != null && pass.length > 0) {
			try {
				c.reconnect();
			} catch (Exception ex) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, NLS.bind( LogMessages.warn_failedToLoginCommunity, c.getAlias() ), ex );
				}
			}
		}

		// The array is zeroed whether or not a reconnect happened, so the key does not remain in
		// this copy.
		CommunityUtil.zeroMemory(pass);	
	}
	
	/**
	 * Tries an automatic login for the default community first and then for every other community;
	 * each community's credentials are loaded first.
	 */
	public void loginAutoStartCommunities() {
		logger.fine( LogMessages.CommunityMgr_19 );
		
		// this should loginAtStartup the default community first
		CommunityInternal defaultCommunity = getDefaultCommunityInternal();
		// loginAutoStartCommunity accepts null, but the loop below reads defaultCommunity's id.
		loginAutoStartCommunity(defaultCommunity);		

		for (CommunityInternal c : getAllCommunities()) {
			if (defaultCommunity.getId().equals(c.getId()))
				continue;
			loginAutoStartCommunity(c);
		}
	}
	
	/**
	 * Loads the credentials, then logs in only when the community is set to log in at startup and
	 * is neither logged in nor logging in, and either uses token login or has a non-empty key; a
	 * login failure is logged as a warning.
	 */
	private void loginAutoStartCommunity(CommunityInternal c) {
		if (c != null) {
			loadCredentials(c);
			
			boolean doLogin = false;
			if (c.loginAtStartup() && !c.isLoggedIn() && !c.isLoggingIn()) {
				// Token login needs no stored key, so the key check is skipped.
				if (c.getConfig().loginByToken()) {
					doLogin = true;
				} else {
					// The key copy is used only to check that it is not empty and is zeroed at
					// once.
					char[] pass = c.getFakeKey();
					if (pass != null && pass.length > 0) {
						doLogin = true;
					}
					CommunityUtil.zeroMemory(pass);
				}
			}
					
			if (doLogin) {
				try {
					c.login();
				} catch (Exception ex) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log( Level.WARNING, NLS.bind( LogMessages.warn_failedToLoginAutoStartCommunity, c.getAlias() ), ex );
					}
				}
			}
		}
	}

	
	/**
	 * Load credentials for every community
	 */
	protected void loadCommunityCredentials() {
		// Loads credentials for every current community, then marks the load as done even if
		// single loads failed, since loadCredentials only logs its errors.
		List<CommunityInternal> communities = getAllCommunities();		
		if (communities != null) {
			for (CommunityInternal c : communities) {
				loadCredentials(c);
			}
		}		
		
		this.loadedCommunityCredentials = true;
	}

	/**
	 * Reports whether loadCommunityCredentials has run; in standalone mode that depends on callers
	 * outside initialization.
	 */
	@Override
	public boolean loadedCommunityCredentials() {
		return this.loadedCommunityCredentials;
	}

	
	/**
	 * Loads the stored key only when the credential store is available and either no username is
	 * set or the password is meant to be saved but no key is held; any exception is logged at
	 * INFO.
	 */
	private void loadCredentials(CommunityInternal c) {
		try {
			if (CredentialStoreUtil.getCredentialStoreMgr().isCredentialStoreAvailable()) {
				// a community can be created in constructed state where no
				// username
				// is filled in at all; don't attempt load if this is the case
				char[] pass = c.getFakeKey();
				// Example: a community with a username, savePassword true and a null key loads it;
				// the same community with savePassword false does not.
				if (c.getUsername() == null || (c.getConfig().savePassword() && pass == null)) {
					c.loadKey();
				}
				CommunityUtil.zeroMemory(pass);
			}
		} catch (Exception ex) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, NLS.bind( LogMessages.warn_exLoadingCommunityCredentials, c.getAlias() ), ex );
			}
		}
	}

	/**
	 * Stores the status for communities initialized later and, once providers are initialized,
	 * applies it at once to every community that is neither logged in nor logging in.
	 */
	public void setInitialStatus(String status, String statusDesc) {
		this.initialStatus = status;
		this.initialStatusDesc = statusDesc;
		
		if (this.initializedCommunityProviders) {
			// change the status of all existing communities
			for (CommunityInternal c: getAllCommunities()) {
				// Communities already online or mid-login keep their current status.
				if (!c.isLoggedIn() && !c.isLoggingIn())
					c.setInitialStatus(status, statusDesc);
			}
		}
	}
	
	public Community getDefaultCommunity() {
		return getDefaultCommunityInternal();
	}

	/**
	 * Resolves the default community from the stored id; when that fails it picks a fallback and
	 * stores its id, so calling this getter can change the preference.
	 */
	public CommunityInternal getDefaultCommunityInternal() {
		CommunityInternal defaultCommunity = null;
		
		// try to use the id to fetch the community; if none is found,
		// use one from the list
		String defaultCommunityId = getDefaultCommunityId();
		// An empty or missing id skips the lookup and goes straight to the fallback.
		if (defaultCommunityId != null && !"".equals(defaultCommunityId)) { //$NON-NLS-1$
			defaultCommunity = getCommunityInternal(defaultCommunityId);
		}
		
		// when SAML communities exist, the first non-SAML community becomes the default
		List<?> list = CommunityUtil.getSAMLCommunityList();		
		// When SAML communities exist, the fallback is the first non-SAML community; if all are
		// SAML, null is returned.
		if(list != null && list.size() != 0){
			List<CommunityInternal> allCommunities = getAllCommunities();			
			if (defaultCommunity == null && allCommunities.size() > 0) {
			
				for(int i = 0; i < allCommunities.size(); i++){
					CommunityInternal comm = allCommunities.get(i);
					if (!CommunityUtil.isSAMLCommunity(comm))
					{
						setDefaultCommunityId(comm.getId());
						defaultCommunity = comm;
						if( logger.isLoggable( Level.FINE ) ) {
							logger.fine( LogMessages.CommunityMgr_2 + comm );
						}
						break;
					}
				}
			}
		} else {
			// Without SAML communities, the fallback is simply the first community in provider
			// order.
			List<CommunityInternal> allCommunities = getAllCommunities();
			if (defaultCommunity == null && allCommunities.size() > 0) {
				CommunityInternal comm = allCommunities.get(0);
				setDefaultCommunityId(comm.getId());
				defaultCommunity = comm;
			}
		}
				
		return defaultCommunity;
	}

	/**
	 * The default community id is stored only as a plugin preference and can be null or empty.
	 */
	private String getDefaultCommunityId() {
		return CommunityApiPlugin.getDefault().getPref( CommunityApiPlugin.DEFAULT_COMMUNITY_ID );
	}

	/**
	 * Returns the provider named by the default provider preference or, when it is blank, the
	 * first installed provider; null, with a warning, when neither exists.
	 */
	public ICommunityProvider getDefaultCommunityProvider() throws CommunityException {
		ICommunityProvider provider = null;
		
		String providerId = CommunityApiPlugin.getDefault().getPref(CommunityApiPlugin.DEFAULT_COMMUNITY_PROVIDER_ID);
		if (providerId == null || "".equals(providerId.trim())) { //$NON-NLS-1$
			List<ICommunityProvider> providers = getCommunityProviders();
			if (providers != null && providers.size() > 0) {
				// The first provider in registry descriptor order is used when no provider id is
				// configured.
				provider = providers.get(0);
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, NLS.bind( LogMessages.info_returningDefaultCommunityProvider, provider.getId() ));
				}
			}
		} else {
			try {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.CommunityMgr_24 + providerId);
				}
				
				// An unknown provider id returns null here, not an exception, and is then reported
				// by the warning below.
				provider = getCommunityProvider(providerId);
			} catch (CommunityException ex) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, NLS.bind( LogMessages.warn_cantLocateDefaultCommunityProvider, providerId ), ex );
				}
			}				
		}

		// provider may be null at this point if no providers are installed
		if (provider == null) {
			// A null result is logged at WARNING even though the message key is an info message.
			logger.log(Level.WARNING, LogMessages.info_defaultCommunityProviderNotDetermined);
		}
		
		return provider;
	}

	/**
	 * Returns the "host" preference, falling back to the default community host preference.
	 * @return the default community host
	 */
	public String getDefaultCommunityHost() {
		// Only an empty string counts as missing here; a host of blank spaces is returned
		// unchanged.
		String host = CommunityApiPlugin.getDefault().getPref("host"); //$NON-NLS-1$
		if (host == null || "".equals(host)) { //$NON-NLS-1$
			host = CommunityApiPlugin.getDefault().getPref( CommunityApiPlugin.DEFAULT_COMMUNITY_HOST );
		}
		return host;
	}

	/**
	 * Stores the id as a plugin preference; an empty string is how the default is cleared.
	 */
	@Override
	public void setDefaultCommunityId(String defaultCommunityId) {
		CommunityApiPlugin.getDefault().storePref(
				CommunityApiPlugin.DEFAULT_COMMUNITY_ID, defaultCommunityId );
		if( logger.isLoggable( Level.FINE ) ) {
			logger.fine( LogMessages.CommunityMgr_9 + defaultCommunityId );
		}
	}

	public Community getCommunity(String id) {
		return getCommunityInternal(id);
	}

	/**
	 * Returns the first community with this id found across providers in order; a null or empty
	 * id, or an unknown one, gives null.
	 */
	public CommunityInternal getCommunityInternal(String id) {
		CommunityInternal resultCommunity = null;
		if (id != null && !"".equals(id)) { //$NON-NLS-1$
			List<ICommunityProvider> providers = getCommunityProviders();			
			for (ICommunityProvider provider : providers) {
				CommunityInternal community = provider.getCommunity(id);
				if (community != null) {
					resultCommunity = community;
					break;
				}
			}
			if (resultCommunity == null && logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, NLS.bind( LogMessages.warn_communityNotFound, id ));
			}
		}
		return resultCommunity;
	}
	
	/**
	 * Maps getCommunitiesByHost to ids in the same order; no match yields an empty array.
	 */
	public String[] getCommunityIdsByHost(String host){
		List<String> idList = new ArrayList<String>();
		CommunityInternal[] comms = getCommunitiesByHost(host);
		if(comms != null && comms.length > 0){
			for(CommunityInternal comm : comms){
				idList.add(comm.getId());
			}
		}
		String[] ret = new String[idList.size()];
		idList.toArray(ret);
		return ret;
	}

	/**
	 * Returns the communities whose host equals host, ignoring case, in provider order; a null or
	 * empty host, or no match, yields an empty array, never null.
	 */
	public CommunityInternal[] getCommunitiesByHost(String host) {
		CommunityInternal[] result = null;

		if (host != null && host.length() > 0) {
			List<CommunityInternal> foundCommunities = new ArrayList<CommunityInternal>();

			List<ICommunityProvider> providers = getCommunityProviders();
			for (ICommunityProvider provider : providers) {
				List<CommunityInternal> communities = (List<CommunityInternal>) (List) provider.getCommunities();

				for (CommunityInternal community : communities) {
					String currentHost = community.getHost();
					// currentHost is the receiver of equalsIgnoreCase, so each community must have
					// a non-null host.
					if( currentHost.equalsIgnoreCase( host ) ) {
						foundCommunities.add( community );
					}
				}
			}

			if (foundCommunities.size() > 0) {
				result = new CommunityInternal[foundCommunities.size()];
				foundCommunities.toArray(result);
			}
		}
		if (result == null) {
			result = new CommunityInternal[0];
		}
		return result;
	}


	/**
	 * Returns the communities that every filter accepts, in provider order; a null or empty filter
	 * array returns all communities.
	 */
	@Override
	public CommunityInternal[] filterCommunities(ICommunityFilter[] filters) {
		List<CommunityInternal> allCommunities = getAllCommunities();
		List<CommunityInternal> filteredCommunities = new ArrayList<CommunityInternal>(allCommunities.size());
		
		if (filters != null && filters.length > 0) {
			for (CommunityInternal community : allCommunities) {
				boolean matches = true;
				// Filters are ANDed and checked in order; the first filter that rejects ends the
				// loop for that community.
				for (ICommunityFilter filter : filters) {
					matches = filter.accept(community);
					if (!matches)
						break;
				}
				
				if (matches) {
					filteredCommunities.add(community);
				}
			}
		} else {
			// no matches were specified: return everything
			filteredCommunities = allCommunities;
		}
	
		// The result is a fresh array, so callers can change it without affecting any provider's
		// list.
		return filteredCommunities.toArray(new CommunityInternal[filteredCommunities.size()]);
	}
	
	/**
	 * Reapplies host overrides, lets the provider update the community, then notifies the
	 * community's listeners with event code 2.
	 */
	@Override
	public CommunityInternal updateCommunity(CommunityConfig config) throws CommunityException {
		// A provider id that is not installed gives null here, and the provider call below then
		// fails.
		ICommunityProvider provider = getCommunityProvider(config.getProviderId());
		
		// pick up any changes to community overrides
		updateCommunityOverrides(config);
		
		// Overrides are merged into config and services reloaded before the provider stores the
		// updated config.
		CommunityInternal community = provider.updateCommunity(config);
		
		notifyCommunityListeners(new CommunityLifecycleEvent(this, 2, community), community.getListeners());
				
		return community;
	}

	/**
	 * Gathers every non-null community of every provider into a new list; the list is rebuilt on
	 * each call, so callers may change it freely.
	 */
	public List<CommunityInternal> getAllCommunities() {
		List<CommunityInternal> elements = new ArrayList<CommunityInternal>();
		
		List<ICommunityProvider> providers = getCommunityProviders();			
		for(ICommunityProvider provider : providers){
			List<CommunityInternal> communities = (List<CommunityInternal>) (List) provider.getCommunities();
	
			if(communities != null && communities.size() > 0){
				for(CommunityInternal comm : communities){			
					if(comm != null){					
						elements.add(comm);
					}
				}
			}
		}
		return elements;
	}
	
	/**
	 * Like getAllCommunities but keeps only logged-in communities; this loop has no null check on
	 * the entries.
	 */
	public List<CommunityInternal> getLoggedInCommunities() {
		List<CommunityInternal> elements = new ArrayList<CommunityInternal>();
		
		List<ICommunityProvider> providers = getCommunityProviders();			
		for(ICommunityProvider provider : providers){
			List<CommunityInternal> communities = (List<CommunityInternal>) (List) provider.getCommunities();
	
			if(communities != null && communities.size() > 0){
				for(CommunityInternal comm : communities){			
					if(comm.isLoggedIn()){					
						elements.add(comm);
					}
				}
			}
		}
		
		return elements;
	}
	
	/**
	 * Takes a snapshot of logged-in communities and logs each out; logout can complete later, as
	 * the delete job's polling shows.
	 */
	public void logoutAllCommunities() {
		List<CommunityInternal> loggedIn = getLoggedInCommunities();
		for (CommunityInternal comm: loggedIn) {
			comm.logout();
		}
	}
	
	/**
	 * Starts a login for every community that is neither logged in nor logging in; a
	 * CommunityLoginException is logged at INFO and the loop goes on.
	 */
	public void loginAllCommunities() {
		for (CommunityInternal comm: getAllCommunities()) {
			if( !comm.isLoggedIn() && !comm.isLoggingIn() ) {
				try {
					comm.login();
				} catch (CommunityLoginException ex) {
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, NLS.bind( LogMessages.warn_exLoggingIntoCommunity, comm ), ex );
					}					
				}
			}
		}
	}

	
	/**
	 * Sets the new status unless running on Notes with a status saved at Notes lock time; in that
	 * case the status is left alone, so it can be restored later.
	 */
	private void changeStatusForNotesLocking(final CommunityInternal community, final String newStatus, final String newStatusMsg) {
		final CommunityConfig config = community.getConfig();
		if( PlatformUtil.isNotes() && config.getBeforeNotesLockStatus() != null ) {
			// keep the status recorded at Notes locking time
			if( logger.isLoggable( Level.FINER ) ) {
				logger.finer("Notes is locking, skip to change status when OS unlocking"); //$NON-NLS-1$
			}
		} else {
			community.setStatus(newStatus, newStatusMsg);
		}
	}

	/**
	 * Handles a screen lock change for every community. Communities set to log out when locked, or
	 * all communities when the logoutWhenLockedOverride preference is on, are logged out for lock
	 * and unlock alike. Those set to go away when locked save their status on lock and restore it
	 * on unlock.
	 */
	public void trackLockState(boolean locked) {
		List<CommunityInternal> chats = getAllCommunities();
		// The override preference applies to every community regardless of its own config.
		boolean logoutOverride = 
			CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("logoutWhenLockedOverride"); //$NON-NLS-1$
		for (CommunityInternal s : chats) {
			CommunityConfig config = s.getConfig();
			if (config.logoutWhenLocked() || logoutOverride) {
				s.logout();
			} else if (config.awayWhenLocked()) {
				// Unlock path runs only when the config allows becoming available again; otherwise
				// an unlock leaves the status as set at lock time.
				if (!locked && config.availableWhenUnLocked()) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, NLS.bind(LogMessages.CommunityMgr_27, s.getAlias(), config.getBeforeLockStatus()));
					}
					// A logged-in community gets its status back now; one that is offline gets a
					// reconnect status instead.
					if (s.isLoggedIn()) {
						String newStatus = config.getBeforeLockStatus();
						String currentStatus = s.getStatus();
						String lockStatus = config.getLockStatus();
						// status changed from away to idle in chat interface
						// but config may not have been update
						if (lockStatus != null && lockStatus.equals("idle")) { //$NON-NLS-1$
							// The lock status "idle" is treated as "away" so that it matches what
							// was set on lock, which also maps "idle" to "away".
							lockStatus = "away"; //$NON-NLS-1$
						}
						
						// With no saved status, or a saved "offline", unlock falls back to
						// "active", so a community online at unlock never returns to offline this
						// way.
						if (newStatus == null || "offline".equals(newStatus)) { //$NON-NLS-1$
							// default to ACTIVE
							newStatus = "active"; //$NON-NLS-1$
						}				
						
						if (logger.isLoggable(Level.FINER)) {
							logger.finer("beforeLockStatus / currentStatus / lockStatus: " + newStatus + " / " + currentStatus + " / " + lockStatus); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}

						// unlocked while in a calendar meeting
						if (newStatus != null && lockStatus != null && config.getIsInCalendarMeeting()) {
							// In a calendar meeting, the status returns to "active" only if the
							// meeting has not already set "inMeeting"; otherwise the meeting
							// status is kept.
							if (newStatus.equals("active") && !currentStatus.equals("inMeeting")) { //$NON-NLS-1$ //$NON-NLS-2$
								changeStatusForNotesLocking(s, newStatus, config.getBeforeLockMessage());
								if (logger.isLoggable(Level.FINE)) {
									logger.fine("Unlocked, set status to available"); //$NON-NLS-1$
								}
							}
							// setIsIdle(false, -1) clears idle tracking; every unlock branch does
							// it and clears the saved lock status, so a later lock starts fresh.
							s.setIsIdle(false,-1); // reset the idle track time
							config.setBeforeLockStatus(null);
						} else if (newStatus != null && lockStatus != null && lockStatus.equals(currentStatus) && !newStatus.equals(currentStatus)) {
							// status is still the lock status: set it back to the before lock status and reset the idle track time
							changeStatusForNotesLocking(s, newStatus, config.getBeforeLockMessage());
							s.setIsIdle(false,-1); // reset the idle track time
							config.setBeforeLockStatus(null);
							if( logger.isLoggable( Level.FINER ) ) {
								logger.finer("Unlocked, set status to beforeLockStatus - " + newStatus); //$NON-NLS-1$
							}
						} else if (currentStatus != null && currentStatus.equals(config.getIdleStatus())) {
							// If the community is in its idle status, the status is not restored
							// here; only the idle tracking and saved lock status are cleared.
							s.setIsIdle(false,-1); // reset the idle track time
							config.setBeforeLockStatus(null);
						} else {
							s.setIsIdle(false,-1); // reset the idle track time
							config.setBeforeLockStatus(null);
						}
						
						// The saved idle status is cleared for every logged-in community on
						// unlock.
						config.setBeforeIdleStatus(null);
					} else {
						// chat is not logged in
						String newStatus = config.getBeforeLockStatus();
						// An offline community keeps the saved status only as its reconnect
						// status, so it comes back in that status when it reconnects; "offline" is
						// not used.
						config.setBeforeIdleStatus(null);						
						if (newStatus != null && !"offline".equals(newStatus)) { //$NON-NLS-1$
							s.setReconnectStatus(newStatus);
							if (logger.isLoggable(Level.FINER)) {
								logger.finer("Unlocked, set reconnect status to beforeLockStatus - " + newStatus); //$NON-NLS-1$
							}
						}
						s.setIsIdle(false,-1); // reset the idle track time
						config.setBeforeLockStatus(null);
						if (logger.isLoggable(Level.FINER)) {
							logger.finer("Unlocked, reset beforeLockStatus"); //$NON-NLS-1$
						}
					}
				} else if (locked) {
					// lock
					if (logger.isLoggable(Level.FINE)) {
						String lockStatus = config.getLockStatus();
						logger.log(Level.FINE, NLS.bind(LogMessages.CommunityMgr_30, s.getAlias(), lockStatus));
					}
					// currentStatus may be replaced below by the status saved before idle, since
					// the community may already look idle.
					String currentStatus = s.getStatus();
					// The status to restore is chosen in order: the status saved before a calendar
					// meeting, then the status saved before idle, then the current status.
					if (config.getIsInCalendarMeeting()) {
						config.setBeforeLockStatus(config.getBeforeCalMtgStatus());
						config.setBeforeLockMessage(config.getBeforeCalMtgMessage());
						if( logger.isLoggable( Level.FINER ) ) {
							logger.finer("Locked, in a calendar meeting, set beforeLockStatus to " + config.getBeforeCalMtgStatus()); //$NON-NLS-1$
						}
					} else if (config.getBeforeIdleStatus() != null) {
						// Idle already replaced the real status, so the status from before idle is
						// saved and also used as the reconnect status unless it is "offline".
						config.setBeforeLockStatus(config.getBeforeIdleStatus());
						config.setBeforeLockMessage(config.getBeforeIdleMessage());
						currentStatus = config.getBeforeIdleStatus();
						if (logger.isLoggable(Level.FINER)) {
							logger.finer("Locked, in idle, set beforeLockStatus to " + currentStatus); //$NON-NLS-1$
						}
						
						if (!"offline".equals(currentStatus)) { //$NON-NLS-1$
							s.setReconnectStatus(currentStatus);
							
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE, LogMessages.CommunityMgr_11+currentStatus );
							}
						}
					} else {						
						// No meeting or idle state: the current status is saved, and its text is
						// saved too when the community is a CommunityImpl.
						config.setBeforeLockStatus(currentStatus);
						if (logger.isLoggable(Level.FINER)) {
							logger.finer("Locked, set beforeLockStatus to " + currentStatus); //$NON-NLS-1$
						}
						if (s instanceof CommunityImpl) {
							config.setBeforeLockMessage(((CommunityImpl)s).getCurrentStatusText(s.getStatus()));
						}
					}
					// Only an "active" status is switched to the lock status; for example, a user
					// who is already "away" or in a meeting keeps it during the lock.
					if ("active".equals(currentStatus)) { //$NON-NLS-1$
						String lockStatus = config.getLockStatus();
						if (lockStatus != null && lockStatus.equals("idle")) { //$NON-NLS-1$
							lockStatus = "away"; //$NON-NLS-1$
						}							
						// setStatus runs directly, not through changeStatusForNotesLocking, so
						// locking changes the status on Notes as well.
						s.setStatus(lockStatus, config.getCurrentLockMessage());
						if (logger.isLoggable(Level.FINER)) {
							logger.finer("Locked, set status to lockStatus - " + lockStatus); //$NON-NLS-1$
						}
					}
				}
			}
		}
	}

	/**
	 * Passes idle time to every community: 0 seconds clears idle tracking with -1, and any other
	 * value marks each community idle for that many seconds.
	 */
	public void trackIdle(int seconds) {
		List<CommunityInternal> chats = getAllCommunities();
		Iterator<CommunityInternal> it = chats.iterator();
		while (it.hasNext()) {
			CommunityInternal s = it.next();			
			if (seconds == 0) {				
				s.setIsIdle(false, -1);
			} else {
				s.setIsIdle(true, seconds);
			}
		}
	}

	/**
	 * Swaps in the named implementation for one service type of a community; an unknown name (null
	 * implementation) or a ServiceException leaves the current service untouched.
	 */
	public void updateService(CommunityInternal community, String svcType, String implName) {
		try {
			final Object impl = ServiceHub.getServiceImpl(implName);
			if (impl != null) {
				community.loadService(svcType, impl);
			}
		} catch (ServiceException e) {
			// ignored
		}	
	}	

}
