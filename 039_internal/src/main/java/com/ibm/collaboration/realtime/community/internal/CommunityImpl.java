/*
 * Represents one chat community built from a CommunityConfig. It signs in through an RtcSession
 * obtained from a session-provider service, tracks the login, logout and reconnect flags, and
 * passes session callbacks on to registered CommunityListeners as community events. Each login
 * first refreshes the alternate-config context; when enabled alternate configs exist,
 * doAltConfigLogin tries them in turn, and signedOut moves on to the next one after a failed
 * attempt. The password is kept Base64-encoded in cp and decoded on demand into short-lived arrays
 * that are passed to zeroMemory after use. The login-side methods synchronize on this instance,
 * and doRelease calls notifyAll on it to wake a login that is waiting for the old session to go.
 */
package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Self;
import com.ibm.collaboration.realtime.SelfCapabilityEvent;
import com.ibm.collaboration.realtime.SelfListener;
import com.ibm.collaboration.realtime.SelfLocationEvent;
import com.ibm.collaboration.realtime.SelfStatusEvent;
import com.ibm.collaboration.realtime.ServiceListener;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.capability.Capability;
import com.ibm.collaboration.realtime.capability.CapabilityEvent;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.capability.ICapabilityListener;
import com.ibm.collaboration.realtime.community.internal.config.AltCommunityConfigInfo;
import com.ibm.collaboration.realtime.community.internal.config.AltCommunityConfigLoginContext;
import com.ibm.collaboration.realtime.community.internal.config.AltCommunityConfigMgr;
import com.ibm.collaboration.realtime.community.internal.config.AltConfigDefault;
import com.ibm.collaboration.realtime.community.internal.config.AuthTypeExt;
import com.ibm.collaboration.realtime.community.internal.config.AuthTypeExtMgr;
import com.ibm.collaboration.realtime.im.community.AltCommunityConfigListener;
import com.ibm.collaboration.realtime.im.community.AltCommunityConfigLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityEvent;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginContext;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityLoginException;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityIcon;
import com.ibm.collaboration.realtime.im.community.ICommunityLoginAcceptor;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.im.community.config.AltCommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.im.community.strings.ErrorMessages;
import com.ibm.collaboration.realtime.im.community.strings.LogMessages;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.presence.PresenceService;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider2;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.PerformanceMgr;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/*
 * Implementation of a community
 */
public class CommunityImpl implements CommunityInternal, SigninListener, SelfListener, ICapabilityListener, ServiceListener {
	
    /**
     * Used both as the namespace of the LoginAcceptor extension point and as the preference node
     * that removePasswordPostLogin reads.
     */
    private static final String MAIN_PLUGIN_ID = "com.ibm.collaboration.realtime.community";
    /**
     * When a registered listener is an instance of this proxy class, its delegate's name is used
     * instead of the proxy's own class name to match it against the preferred-listener names.
     */
    private static final String COMM_LISTENER_PROXY = "com.ibm.collaboration.realtime.community.internal.CommunityListenerProxy";
	/**
	 * Separates the capability entries that debugSetCapabilities writes into a single log message.
	 */
	private static final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
	private final static Logger logger = Logger.getLogger(CommunityImpl.class.getName());

	/**
	 * These three flags gate login, logout and cancelLogin. The login code sets them when it
	 * starts, and the session callbacks signedIn and signedOut reset them.
	 */
	protected boolean loginInProgress = false;
	protected boolean logoutInProgress = false;
	protected boolean isLoggedIn = false;
	
	/**
	 * Indicates when a login attempt is part of the auto reconnect attempts
	 */
	protected boolean isAutoReconnecting;
	
	/**
	 * Set only when setIsIdle has switched an active status to the idle status. The return from
	 * idle restores the earlier status only while this is true.
	 */
	private boolean communityIsIdle;
	/**
	 * Holds the listeners whose class is not on the preferred list. They are notified after every
	 * preferred listener.
	 */
	protected ListenerList listeners = new ListenerList();
	/**
	 * Holds the preferred listeners, keyed by class name (or proxy delegate name). Each value is
	 * either a single CommunityListener or an ArrayList, once two distinct instances share a name.
	 */
	protected Hashtable<String, Object> prefListeners = new Hashtable<String, Object>(15);
	/**
	 * Last known own status. It stays "offline" until sign-in, is then read from Self, and is
	 * updated by updateStatus and myStatusChanged. signedOut sets it back to "offline".
	 */
	private String status = "offline";
	private String statusMsg;
	/**
	 * Status to restore after a reconnect. signedOut fills it from the current status or the
	 * before-idle status, and login() clears it.
	 */
	private String reconnectStatus;
	/**
	 * Status requested in the SigninInfo. setInitialStatus refuses "offline", and reconnect copies
	 * reconnectStatus into it.
	 */
	protected String initialStatus = "active";
	/**
	 * Cached description for the initial status. When it is null, getSigninInfo computes and
	 * caches it from the config's current message.
	 */
	protected String initiaStatusDesc;
	/**
	 * Services keyed by type. loadService fires an event only for a new or replaced instance, and
	 * doRelease removes the session entry.
	 */
	private final HashMap<String, Object> svcCache = new HashMap<String, Object>(15);
	/**
	 * The base configuration. The config actually used for an attempt, which may be an alternate,
	 * is held in currentLoginConfig.
	 */
	private final CommunityConfig config;
	private CommunityConfig currentLoginConfig;
	private RtcSession rtcSession;
	/**
	 * True while no session is held. A login that finds it false waits on this object's monitor
	 * until doRelease sets it and calls notifyAll.
	 */
	private boolean rtcSessionReleased = true;

	/**
	 * Suffix appended, after trimming, to every status text sent to the server.
	 */
	private String statusExtension;
	private ICommunityIcon communityIcon;
	/**
	 * Guards the read-modify-write of Self's capability list, which addOrRemoveCapabilities and
	 * handleCapabilityEvent both perform.
	 */
	protected Object capabilityMutex = new Object();
	

	/**
	 * Holds the current state of alternate config login
	 */
	private AltCommunityConfigLoginContext altConfigCtx = null;
	
	/**
	 * Optional veto taken from the LoginAcceptor extension. When present, it is asked before each
	 * login attempt.
	 */
	private ICommunityLoginAcceptor loginAcceptor = null;
	
	/**
	 * Password used for the current sign in
	 */
	private char[] tempCP;
    /**
     * Community password, Base64 encoded
     */
    private char[] cp;
	
	/**
	 * @param config The community config to represent
	 */
	public CommunityImpl(CommunityConfig config) {
		// The config must be stored first, because setKey's fake-key comparison reads the current
		// key through getFakeKey.
		this.config =  config;
		// No key is held yet, so getFakeKey returns null and any non-null key from the config is
		// encoded into cp. The array returned by config.getKey() is then passed to zeroMemory.
		setKey(config.getKey());
		// look for login acceptors
	    IExtensionRegistry er = Platform.getExtensionRegistry();
	    // A missing extension point simply leaves loginAcceptor null, which means every login
	    // attempt is allowed.
	    IExtensionPoint ep = er.getExtensionPoint(MAIN_PLUGIN_ID, "LoginAcceptor");
	    if (ep!=null) {
	        IExtension[] exts = ep.getExtensions();
	        // Acceptors are considered only when exactly one extension contributes. With no
	        // extension or several, no acceptor is installed.
	        if (null!=exts && exts.length == 1) {
	            IExtension extEntry = exts[0];
	            IConfigurationElement[] configurations = extEntry.getConfigurationElements();
	            // The scan stops at the first element that yields an ICommunityLoginAcceptor.
	            for (int j = 0; loginAcceptor==null && j < configurations.length; ++j) {
	                try {
	                    if ("acceptor".equals(configurations[j].getName())) {
	                        String host = configurations[j].getAttribute("host");
	                        // An acceptor element without a host attribute applies to every
	                        // community. Otherwise its host must equal the config host exactly,
	                        // with case counted.
	                        if (null==host||host.equals(config.getHost())) {
	                            Object acceptorObject = configurations[j].createExecutableExtension("class");
	                            // An object of another type is ignored, and the scan goes on to
	                            // the next element.
	                            if (acceptorObject instanceof ICommunityLoginAcceptor) {
	                                loginAcceptor = (ICommunityLoginAcceptor) acceptorObject;
	                            }    
	                        }
	                        
	                    }
	                } catch (Throwable t) {
	                    // A failure creating one element is logged, and the remaining elements are
	                    // still tried.
	                    logger.log(Level.WARNING, t.getMessage(),t);
	                }
	            }
	        }
	    }
	}

	/**
	 * Nothing to set up here; construction already did the work.
	 */
	public void init() {
		//Nothing to do
	}

	/*
	 * Load the given service and send a service up event to my listener(s).
	 * 
	 * @param svcType The Service Type
	 * @param svc The service to load
	 */
	@Override
	public void loadService(String svcType, Object svc) {
		// The entry is replaced and listeners are told when there is no entry yet or the stored
		// instance differs. Passing the same instance again changes nothing and sends no event.
		Object existing = svcCache.get(svcType);
		if (existing == null || (existing != null && existing != svc)) {
			if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.CommunityImpl_0+svcType);
			svcCache.put(svcType, svc);
			// A type 1 service event carrying the new service goes to every listener.
			CommunityServiceEvent evt = new CommunityServiceEvent(this, 1, getId());
			evt.setService(svc);
			notifyListeners(evt);
		} else {
			// No need to store / notify listeners... this is a "join" case
			// and we properly notified listeners on the first join.
		}
	}

	/* 
	 * Returns the service if it is available, null otherwise.
	 */
	@Override
	public Object getService(String svcType) {
		// Returns null when the type was never loaded or, for the session type, after doRelease.
		return svcCache.get(svcType);
	}

	/**
	 * Returns the community ID to be used by component initializers.
	 * 
	 * @return The ID
	 */
	public String getServerCommunityId() {
		// Always null here, so signedIn never stores a server-defined community ID unless this
		// method is overridden.
		return null;
	}
	
	
	public ICommunityIcon getIcon() {
		// The icon is resolved once and cached. setIcon replaces the cached value directly.
		if (this.communityIcon == null) {
			try {
				// Any exception here, including one from a missing provider for this ID, falls
				// back to the first registered provider.
				ICommunityProvider provider = CommunityUtil.getCommunityProvider(getId());
				Object icon = provider.getCommunityIcon(this);
				this.communityIcon = (ICommunityIcon) icon;
			} catch (Exception e) {
				// In this case, we do not have an associated community
				// provider which means we'll just call the first community
				// provider available. This, of course, assumes that there is
				// at least one. If that's not true, short-circuit the logic.
				List providers = CommunityUtil.getCommunityProviders();
				// With no providers, the icon stays null and the next call tries again.
				if (providers != null && providers.size() > 0) {
					ICommunityProvider provider = (ICommunityProvider) providers
							.get(0);
					Object icon = provider.getCommunityIcon(this);
					this.communityIcon = (ICommunityIcon) icon;
				}
			}
		} 
		// May return null when no provider produced an icon.
		return this.communityIcon;
	}

	@Override
	public void setIcon(ICommunityIcon icon) {
		// The given icon becomes the cached value, and getIcon will not look it up again.
		this.communityIcon = icon;
	}
	
	@Override
	public void setReconnectStatus(String status) {
		// do not auto-reconnect as "offline". 
		if (!status.equals("offline")) {
			// Stored for signedIn and reconnect. A request for "offline" is ignored, so any
			// earlier value stays.
			this.reconnectStatus = status;
		}
	}
	
	/*
	 * login the configuration.
	 */
	@Override
	synchronized public void login() throws CommunityLoginException {
		// Clearing the reconnect status means a manual login uses initialStatus, and signedIn will
		// not push an old reconnect status afterwards.
		reconnectStatus = null;
		login(false);
	}

	@Override
	synchronized public void reconnect() throws CommunityLoginException {
		// The reconnect status becomes the initial status, so the SigninInfo built by
		// getSigninInfo requests it. Example: a session dropped while "busy" reconnects asking for
		// "busy".
		if (reconnectStatus != null && !reconnectStatus.equals("offline")) {
			initialStatus = reconnectStatus;
		}
		login(true);
	}
	
	
	public boolean isAutoReconnecting() {
		return this.isAutoReconnecting;
	}

	/**
     * Login the configuration.
     * 
     * @param isReconnect Whether this is a reconnect attempt for auto-relogin
     * @throws CommunityLoginException 
     */
	synchronized protected void login(boolean isReconnect) throws CommunityLoginException {
	    
	    // Determine whether alt config login is required
        boolean doAltLogin = false;
        // The context is refreshed before the decision, so a changed host or a stale context is
        // replaced first.
        updateAltCommunityConfigContext();
        if (altConfigCtx!=null && altConfigCtx.containsEnabledAltCommunityConfigs()) {
            doAltLogin=true;
        }
        
        if (doAltLogin) {
            // While an alternate-config sequence is already running, a new login request is only
            // logged. The flags are set before doAltConfigLogin so that its callbacks see the
            // sequence in progress.
            if (altConfigCtx.isLoginInProgress()==false) {
                altConfigCtx.setIsReconnect(isReconnect);
                altConfigCtx.setIsLoginInProgress(true);
                doAltConfigLogin();
            } else logger.fine("Not logging in because alt config login sequence is in progress");
        } else {
            // The plain path ignores whether the request was submitted; failures reach listeners
            // as login events.
            login(isReconnect,config);
        }
	}
	
	
	/**
     * Tries the remaining alt configs until a login request is submitted.
     * 
	 * @return Whether a login request was submitted
	 */
    synchronized protected boolean doAltConfigLogin() {
        // Each getNextConfig call consumes one config. The loop stops at the first config whose
        // request is submitted; later failures come back through signedOut.
        boolean success = false;
        Object loginConfig = null; 
        while ((loginConfig=altConfigCtx.getNextConfig()) != null) {
            // Release any previous RTC session
            release(true);

            success = doAltConfigLogin(altConfigCtx.isReconnect(),(CommunityConfig)loginConfig);
            if (success) break;
        }
        // Once every config has been tried without a submitted request, the context is reset, so
        // the next login starts the sequence again.
        if (success==false) {
            logger.fine("Alt config login requests all failed. Resetting alt config context.");
            altConfigCtx.reset();
        }
     
        return success;
    }
    
	   /**
     * Attempt a community login using the configuration
     * 
     * @param isReconnect Whether this is a reconnect attempt
     * @param config The config to use to log in
     * @return Whether the login request was submitted
     */
    synchronized protected boolean doAltConfigLogin(boolean isReconnect,CommunityConfig config) {
        // A type 1 alternate-config event is sent before each attempt. Any exception, including
        // CommunityLoginException, is logged and reported as false, so the caller's loop moves on
        // to the next config.
        boolean success = false;
        
        try {
            if (logger.isLoggable(Level.FINE)) {
                // A config without alternate info is logged as DEFAULT_CONFIG, the same ID
                // getAltCommunityConfig maps to the default config.
                AltCommunityConfigInfo info = getAltCommunityConfigInfo(config);
                if (info!=null) {
                    String msg = NLS.bind("Attempting login with alt config [{0}]",info.getSummary());
                    logger.fine(msg);    
                } else {
                    String msg = NLS.bind("Attempting login with alt config [{0}]","DEFAULT_CONFIG");
                    logger.fine(msg);
                }
                
            }
            String altConfigId = altConfigCtx.getAltCommunityConfigId(config);
            notifyListeners(new AltCommunityConfigLoginEvent(this,1,this.getId(),altConfigId,null));
            success = login(isReconnect,config);

            if (logger.isLoggable(Level.FINE)) {
                AltCommunityConfigInfo info = getAltCommunityConfigInfo(config);
                if (info!=null) {
                    String msg = NLS.bind("The login request returned [{0}] for alt config [{1}]",Boolean.valueOf(success), info.getSummary());
                    logger.fine(msg);    
                } else {
                    String msg = NLS.bind("The login request returned [{0}] for alt config [{1}]",Boolean.valueOf(success), "DEFAULT_CONFIG");
                    logger.fine(msg);
                }
                
            }
            
        } catch (Exception e) {
            if (logger.isLoggable(Level.INFO)) {
                AltCommunityConfigInfo info = getAltCommunityConfigInfo(config);
                if (info!=null) {
                    String msg = NLS.bind("Exception while logging in with alt config [{0}]", info.getSummary());
                    logger.log(Level.INFO,msg,e);
                } else {
                    String msg = NLS.bind("Exception while logging in with alt config [{0}]", "DEFAULT_CONFIG");
                    logger.log(Level.INFO,msg,e);
                }
            }
        }
        return success;
	}
	
    /**
     * Returns true if alt config login is in progress, false otherwise.
     * 
     * @return Whether alt config login is in progress
     */
    public boolean isAltConfigLoginInProgress() {
        // False until a context has been loaded by updateAltCommunityConfigContext.
        boolean bInProgress = false;
        if (altConfigCtx!=null) {
            bInProgress = altConfigCtx.isLoginInProgress();
        }
        return bInProgress;
    }
	
	 
  
	/**
	 * Attempt a community login using the configuration
	 * 
	 * @param loginConfig
	 *            The configuration to login against
	 * @param isReconnect
	 *            Whether to attempt reconnect
	 * @throws CommunityLoginException
	 */
	synchronized protected boolean login(boolean isReconnect,CommunityConfig loginConfig)throws CommunityLoginException  {
	    // Returns true only when rtcSession.signIn() was called. The sign-in itself completes
	    // later through the signedIn or signedOut callback.
	    boolean status = true;
		// Already logged in, or a logout underway: the method returns false without any event or
		// state change.
		if (isLoggedIn() || isLogoutInProgress()) {
			status = false; // do nothing if already logged in/out
		} else if (isLoggingIn() && !isAltConfigLoginInProgress()) {
			status = false; // don't log in again if already logging in
		} else {
		    
            // see if we need to check with an acceptor
            if (null!=loginAcceptor) {
                // The acceptor can veto before any event is sent or any state changes.
                boolean accept = loginAcceptor.acceptUser(loginConfig.getHost(), loginConfig.getUsername());
                if (!accept) return false;
            }		    

            // Save the config as the current login config
            this.currentLoginConfig = loginConfig;

		    // Notify listeners that we are about to login
			long timerStart = 0;
			// The time is measured only when FINE logging is on; timerStart stays 0 otherwise.
			if (logger.isLoggable(Level.FINE)) {
				timerStart = System.currentTimeMillis();
				logger.fine("Begin notifying listeners of CommunityLoginEvent.TYPE_PRE_LOGIN event");
			}
			// TYPE_PRE_LOGIN is delivered synchronously, before loginInProgress is set.
			notifyListeners(new CommunityLoginEvent(this,CommunityLoginEvent.TYPE_PRE_LOGIN,getId()));

			if (logger.isLoggable(Level.FINE)) {
				long timerStop = System.currentTimeMillis();
				String msg = NLS.bind("CommunityLoginEvent.TYPE_PRE_LOGIN event notification complete. Duration [{0}]",Long.valueOf((timerStop-timerStart)));
				logger.fine(msg);
			}

			// From here on, every early return clears loginInProgress before leaving.
			setLoginInProgress(true);
			
			// Marks the config, so getSigninInfo can apply the reconnect-only sign-in name choice.
			loginConfig.setIsReconnect(isReconnect);
			
			// The previous session has not been released yet. wait() gives up this object's lock
			// for up to releaseRtcSessionTimeout milliseconds, and doRelease's notifyAll can end
			// the wait early. Example: 30000 is logged as 30 seconds. If the session is still held
			// afterwards, it is released by force.
			if (!isRtcSessionReleased()) {
			    int timePeriod = CommunityApiPlugin.getDefault().getPluginPreferences().getInt("releaseRtcSessionTimeout");
			    logger.warning("Old Rtc Session ["+ getRtcSession()+"] is still not released. "
			                            +"Please Wait for " + timePeriod/1000 + " seconds.");
			    try {
                    this.wait (timePeriod);
                } catch (InterruptedException e) {
                    logger.log(Level.WARNING, e.getMessage(), e);
                }

			    if (!isRtcSessionReleased()) {
			        logger.warning("Old Rtc Session ["+ getRtcSession()+"] is still not released after timeout " + timePeriod/1000 + " seconds.");
			        logger.warning("Force release the old Rtc Session ["+ getRtcSession()+"]");
			        release(true);
			    }
			}
			    
	        // loadRtcSession returns the held session or creates one. A null result means the
	        // provider lookup or creation failed.
	        if (loadRtcSession(loginConfig) == null) {
				if (logger.isLoggable(Level.WARNING)) {
					String warning = NLS.bind(LogMessages.err_cannotLogin, toString());
					logger.warning(warning);
				}
				setLoginInProgress(false);
				notifyListeners(new CommunityLoginEvent(this,CommunityLoginEvent.TYPE_LOGIN_ERROR_NOSESSION,getId()));
				// A non-forced release is skipped during auto-reconnect or an alternate-config
				// sequence, so the session survives for the retry.
				release();
				return false;
			} 

	        // check if SAML; check if SSO login but no token to log in with
	        if(CommunityUtil.isSAMLCommunity(this)) {
	        	// For SAML communities, a token-login config with no public token, no private
	        	// token and no token type stops here without any event.
	        	if(loginConfig.loginByToken()) {
	        		// if we have no token and no token type
	        		if((loginConfig.getLoginToken()==null) && (loginConfig.getPrivateLoginToken()==null) && loginConfig.getLoginTokenType() == null) {
	        			logger.fine("Token is missing. Will not attempt login.");
	        			setLoginInProgress(false);
	        			release();
	        			return false;
	        		}				
	        	}
	        }

	        // See if a username and password are required
	        if (loginConfig.loginByToken()==false && loginConfig.getLoginToken()==null && loginConfig.getPrivateLoginToken()==null) {
	            // Determine whether we have valid userid/password
	            if (rtcSession.getSigninInfo().getSigninName()==null || rtcSession.getSigninInfo().getSigninName().length()==0) {
	                // A password login needs a signin name in the SigninInfo built by
	                // getSigninInfo. An empty name reports NOUSER, and a name without a password
	                // reports NOPASSWORD.
	                notifyListeners(new CommunityLoginEvent(this,CommunityLoginEvent.TYPE_LOGIN_NOUSER,getId()));
	                release();
	                setLoginInProgress(false);
	                return false;
	            } else if (!rtcSession.getSigninInfo().containsPassword()) {
	                notifyListeners(new CommunityLoginEvent(this,CommunityLoginEvent.TYPE_LOGIN_ERROR_NOPASSWORD,getId()));
	                release();
	                setLoginInProgress(false);
	                return false;
	            }
	        }
	        
	        // The tokenLoginOnly preference makes a token mandatory even for configs that do not
	        // log in by token.
	        boolean tokenLoginOnly = CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("tokenLoginOnly");
	        // Fails when a token is required, neither token is non-empty, and canFallBackToPass is
	        // false. Example: loginByToken false, tokenLoginOnly true, no tokens, fallback
	        // disabled leads to the missing-token handling below.
	        if ((loginConfig.loginByToken() || tokenLoginOnly) && ((loginConfig.getLoginToken() == null || loginConfig.getLoginToken().length() == 0) && (loginConfig.getPrivateLoginToken() == null || loginConfig.getPrivateLoginToken().length() == 0) && !canFallBackToPass()) ) {
                // During an alternate-config login, the context records the failure, a type 4
                // event is sent and the session is released by force. If more configs remain, the
                // method returns false so the caller's loop tries the next one; otherwise the
                // normal failure reporting below follows.
                if (altConfigCtx!=null) {
                    logger.fine("Alt community config token login failed.  Will not attempt login.");
                    altConfigCtx.handleLoginFailedNoToken(currentLoginConfig);
                    String altConfigId = altConfigCtx.getAltCommunityConfigId(currentLoginConfig);
                    notifyListeners(new AltCommunityConfigLoginEvent(this,4,getId(),altConfigId,null));
                    release(true);
                    
                    if (altConfigCtx.hasMoreConfigs()) {
                        setLoginInProgress(false);
                        return false;
                    }
               
                }

	            // On a reconnect, a missing token is reported as a logout event with a null
	            // sign-in event and wasLoggingIn true, instead of a login error.
	            if (isReconnect) {
	                logger.fine("Reconnecting using SSO, but token is missing.  Will not attempt login.  Sending logout event.");
                    setLoginInProgress(false);
	                notifyListeners(getCommunityLogoutEvent(null, false, true));
	                release();
	                return false;   	                
	            }
				logger.fine("Token is missing.  Will not attempt login.  Sending logout event.");
				setLoginInProgress(false);
				notifyListeners(new CommunityLoginEvent(this,CommunityLoginEvent.TYPE_LOGIN_ERROR_NOTOKEN,getId()));
				release();
                return false;   
		    }

			// Listeners are registered on the session only after all precondition checks pass, so
			// the early returns above leave nothing registered.
			rtcSession.addServiceListener(this);
			rtcSession.addSigninListener(this);
			rtcSession.getSelf().addSelfListener(this);

			// The session's own automatic re-sign-in follows the plugin preference.
			rtcSession.setAutoReSignin(CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean(CommunityApiPlugin.PROP_ENABLE_RTC_AUTO_RECONNECT));

			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.CommunityImpl_1 + toString());
			}

			// The context tells listeners whether this attempt is a reconnect.
			CommunityLoginContext context = new CommunityLoginContext();
			context.setIsReconnect(isReconnect);
			notifyListeners(new CommunityLoginEvent(this,CommunityLoginEvent.TYPE_LOGIN_STARTED,getId(),context));
			debugCommunity(loginConfig);
			if (PerformanceMgr.trackPerformanceEvents()) PerformanceMgr.trackPerformanceEvent("community.calling.rtcSession.signIn",System.currentTimeMillis()); 
			// Asynchronous: the outcome arrives as signedIn or signedOut.
			rtcSession.signIn();
			
			status = true;
		}
		
		return status;
	}
	
	private boolean canFallBackToPass() {
		// Fallback needs the fallback setting enabled, a non-empty username and a non-empty stored
		// password. The password is checked through its masked copy, so the plaintext is not kept
		// here.
		boolean canFallBack = false;
		boolean fallBackToPassEnabled = CommunityUtil.fallBackToPassIfTokenMissing();
		boolean usernameCustomized = getUsername() != null && getUsername().length() > 0;
		char[] fakeKey = getFakeKey();
		boolean fakePasswordCustomized = fakeKey != null && fakeKey.length > 0;
		if(fallBackToPassEnabled) {
			if(usernameCustomized && fakePasswordCustomized) {
				canFallBack = true; 
			}
		}

		// The masked array is passed to zeroMemory even though it holds only asterisks.
		CommunityUtil.zeroMemory(fakeKey);
		fakeKey = null;
		
		return canFallBack;
	}
 
	/**
	 * Signout without notifying configuration listeners, etc,.  This is to be used by a client during the shutdown process to provide a faster shutdown.
	 * Use this method at your own risk since it does not notify listeners, etc,.
	 */
	public void silentLogout() {
		// Not synchronized, and it leaves the login flags as they are. It acts only when a session
		// exists and reports being signed in. The Self listener stays registered.
		RtcSession session = this.getRtcSession();
		// Removing the sign-in and service listeners first means neither signedOut nor
		// presenceServiceDown runs, so no state is reset and no event is sent.
		if(session!= null && session.isSignedIn()) {
			session.removeSigninListener(this);
			session.removeServiceListener(this);
			session.signOut();
		}
	}
	
	/*
	 * logout from the community 
	 */
	@Override
	synchronized public void logout() {
		//do not log out during login
		if (isLoggingIn() || !isLoggedIn() || isLogoutInProgress()) {
			// Returns silently while a login is in progress (cancelLogin handles that case), when
			// not logged in, or when a logout is already underway.
			return; 
		}
                
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.CommunityImpl_3+toString());
		}

		try {
			// TYPE_PREPARE_TO_LOGOUT goes out before logoutInProgress is set, so listeners can
			// still reach the presence and meeting services, which return null once logout is in
			// progress.
			notifyListeners(new CommunityLoginEvent(this,CommunityLoginEvent.TYPE_PREPARE_TO_LOGOUT,getId()));			
	        setLogoutInProgress(true);
	        // The flags are reset later, in signedOut.
	        getRtcSession().signOut();
		} finally {
			// The finally block clears the unsaved password even if signOut throws.
			if(!config.savePassword()) {
				config.setPassword(null);
			}
		}
	}	

	
	synchronized public void cancelLogin() {
		// Unlike logout, this works whether or not a login is in progress. It sets
		// logoutInProgress and signs out without a PREPARE_TO_LOGOUT event, and signedOut clears
		// loginInProgress afterwards.
		if (isLogoutInProgress()) { 
			return; // do nothing, as we've already started logout process
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.CommunityImpl_5+this.toString());
		}
		// No session means there is nothing to cancel, and the flags stay untouched.
		if (getRtcSession() == null) {
			return;
		}
		setLogoutInProgress(true);
		getRtcSession().signOut();
		if(!config.savePassword()) {
			config.setPassword(null);
		}	
	}	
	
	@Override
	public void addListener(CommunityListener newListener) {
		// A null listener is ignored. Whether a listener counts as preferred is decided by the
		// plugin's current preferred-name list.
		if (newListener != null) {
			if (isPreferredListener(newListener)) {
				addPreferredListener(newListener);
			} else listeners.add(newListener);
		}
	}

	@Override
	public void removeListener(CommunityListener oldListener) {
		// A listener must be removed through the same preferred or plain path it was added by. If
		// the preferred list changed in between, removal looks in the other collection.
		if (oldListener != null) {
			if (isPreferredListener(oldListener)) {
				removePreferredListener(oldListener);
			} else listeners.remove(oldListener);
		}
	}
	
	private void addPreferredListener(CommunityListener listener) {
		// The first listener under a name is stored directly. A second, distinct instance turns
		// the entry into an ArrayList, and adding the same instance again does nothing. Example:
		// instances a and b of class X give the entry [a, b].
		String listenerName = getCommunityListenerClassName(listener);
		if (prefListeners.containsKey(listenerName)==false) {
			prefListeners.put(listenerName, listener);
		} else {
			Object o = prefListeners.get(listenerName);
			if (listener!=o) {
				if (o instanceof ArrayList<?>) {
					if (((ArrayList<CommunityListener>)o).contains(listener)==false) {
						((ArrayList<CommunityListener>)o).add(listener);
					}
				} else {
					ArrayList<CommunityListener> al = new ArrayList<CommunityListener>();
					al.add((CommunityListener)o);
					al.add(listener);
					prefListeners.put(listenerName, al);
				}
			}
		}
	}

	private void removePreferredListener(CommunityListener listener) {
		// A single-listener entry is removed by name without comparing instances. A list entry
		// keeps its key even when it becomes empty.
		String listenerName = getCommunityListenerClassName(listener);
		Object o = prefListeners.get(listenerName);
		if (o!=null) {
			if (o instanceof ArrayList<?>) {
				((ArrayList<CommunityListener>)o).remove(listener);
			} else {
				prefListeners.remove(listenerName);
			}
		}
	}

	private boolean isPreferredListener(CommunityListener listener) {
		boolean isPreferred = false;
		// The preferred list is read from the plugin on every call, so membership follows the
		// current setting.
		List<String> prefListeners = CommunityApiPlugin.getDefault().getPreferredCommunityListeners();
		if (prefListeners!=null && prefListeners.size()>0 && prefListeners.contains(getCommunityListenerClassName(listener))) {
			isPreferred=true;
		}
		return isPreferred;
	}

	private String getCommunityListenerClassName(CommunityListener listener) {
		// A listener wrapped in the proxy is matched under its delegate's name, so wrapped and
		// unwrapped listeners of one class share an entry.
		String name = listener.getClass().getName();
		if (COMM_LISTENER_PROXY.equals(name)) {
			name = ((CommunityListenerProxy)listener).getDelegateName();
		}
		return name;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<CommunityListener> getListeners() {
		// Returns a new list, so changing it does not affect the registrations. The capacity
		// counts name entries, and a list entry can hold more listeners than that.
		ArrayList<CommunityListener> all = new ArrayList<CommunityListener>(listeners.size() + prefListeners.size());
		// call preferred listeners first and in the proper order
		List<String> prefList = CommunityApiPlugin.getDefault().getPreferredCommunityListeners();
		if (prefList!=null && prefList.size()>0) {
			// Preferred listeners come first, in the plugin's name order, which is the same order
			// notifyListeners uses.
			for (String name: prefList) {
				Object o = prefListeners.get(name);
				if (o instanceof List) {
					Iterator<CommunityListener> it = ((List<CommunityListener>) o).iterator();
					while (it.hasNext()) {
						CommunityListener cl = it.next();
						if (cl!=null) {
							all.add(cl);
						}
					}
				} else {
					CommunityListener cl = (CommunityListener) prefListeners.get(name);
					if (cl!=null) {
						all.add(cl);	
					}
				}
			}
		}
		
		// Now all the remaining listeners
		Object[] result = listeners.getListeners();
		for (int i=0;i<result.length;i++) {
			all.add((CommunityListener)result[i]);
		}	
		return all;
	}

	public String getServerVersion() {		
		// Always "unknown" in this class.
		return "unknown"; //$NON-NLS-1$
	}

	@Override
	public String getStatus() {
		// Reads "offline" until sign-in and again after signedOut.
		return status;
	}
	
	public String getStatusMessage(){
		return statusMsg;
	}
	
	@Override
	public void setInitialStatus(String initialStatus, String initiaStatusDesc){
		// "offline" is refused, so sign-in never requests it. A null description makes
		// getSigninInfo compute one from the config.
		if ("offline".equals(initialStatus)) {
			return;
		}
		this.initialStatus = initialStatus;
		this.initiaStatusDesc = initiaStatusDesc;
	}
	
	public String getInitialStatus(){
		return this.initialStatus;
	}

	@Override
	public void setStatus(String newStatus,String statusMessage) {
		// A null or "offline" status is ignored.
		if (newStatus == null) {
			return; //do nothing
		}
		if ("offline".equals(newStatus)) {
			return;
		}	
		boolean statusIsDifferent = false;
		if (!newStatus.equals(this.status)) {
			statusIsDifferent = true;			
		}
		 
		// This runs whatever the status comparison gave, so a new message is recorded in the
		// config even while logged out. updateStatus then sends it only when logged in.
		boolean messageIsDifferent = this.changeStatusMessage(newStatus,statusMessage);
		if (messageIsDifferent || statusIsDifferent) {
			updateStatus(newStatus);
		} 

	}
	
	public void setStatus(String newStatus) {
		// Only the status is compared here; the message stays whatever the config currently holds.
		if (newStatus == null) {
			return; //do nothing
		}
		if (newStatus == "offline") {
			return;
		}
		
		boolean statusIsDifferent = false;
		if (!newStatus.equals(this.status)) {
			statusIsDifferent = true;			
		}
		
		if (statusIsDifferent) {
			updateStatus(newStatus);
		} 
	}
	

	/**
	 * @param status
	 *            The status to set
	 */
	private void updateStatus(String status) {
		// No-op while logged out, so a status set offline is not remembered in the status field.
		if (isLoggedIn()) {
			if ("offline".equals(status)) {
				return;
			}
			// The text sent is the config's current message for that status plus any extension.
			String statusMessage = getStatusText(status);
			Self self = getRtcSession().getSelf();
			if (logger.isLoggable(Level.FINE)) {
				String details = "Calling Self.changeStatus:: status ["+status+"] status desc ["+statusMessage+"]";
				logger.fine(details);
			}
			// At FINEST, a stack trace of the caller is logged.
			if (logger.isLoggable(Level.FINEST)) logger.log(Level.FINEST, "calling stack to update status: ",new Throwable());
			self.changeStatus(status, statusMessage);
			// The local status is updated right away; myStatusChanged updates it again when the
			// server reports the change.
			this.status = status;
			this.statusMsg = statusMessage;
		}
	}
	
	public String getCurrentStatusText(String statusName){
		String msg = null;
		// Only these five status names have messages; any other name returns null.
		if ("active".equals(statusName)) {
			msg = this.config.getCurrentActiveMessage();
		} else if ("away".equals(statusName)) {
			msg = this.config.getCurrentAwayMessage();
		} else if ("inMeeting".equals(statusName)) {
			msg = this.config.getCurrentInAMtgMessage();
		} else if ("busy".equals(statusName)) {
			msg = this.config.getCurrentDndMessage();
		} else if ("idle".equals(statusName)) {
			msg = this.config.getCurrentIdleMessage();
		}
		return msg;
	}
	
	/**
	 * Returns the status message to send to the server.
	 * 
	 * @param statusName
	 *            The name of the status
	 * @return The status message
	 */
	private String getStatusText(String statusName) {
		String statusMsg = "";
		
		String msg = getCurrentStatusText(statusName);
		// A missing message gives an empty text without the suffix. Example: message "Lunch" with
		// extension " (mobile) " gives "Lunch (mobile)".
		if (msg == null) {
			statusMsg= ""; //$NON-NLS-1$			
		} else {
			statusMsg = applyStatusSuffix(msg);	
		}
		return statusMsg;
	}  
	
	private String applyStatusSuffix(String msg) {
		StringBuffer message = new StringBuffer();
		message.append(msg);
		// The extension is trimmed and joined with one space; a null extension leaves the message
		// as it is.
		if (statusExtension != null) {
			message.append(" ");
			message.append(statusExtension.trim());
		} 
		return message.toString();
	}

	// Change the status suffix to use for all statuses
	public void setStatusExtension(String extension) {
		this.statusExtension = extension;
		// Only update status if currently logged in and status is not offline
		if (isLoggedIn() && !"offline".equals(status)) {
			updateStatus(status);
		}
	}

	/**
	 * Changes the message of the given status to the given message
	 * 
	 * @param statusName
	 *            The name of the status
	 * @param message
	 *            The message to set
	 * @return Whether the message of the given status changed as a result of
	 *         this method being called
	 */
	private boolean changeStatusMessage(String statusName, String message) {
		boolean messageIsDifferent = false;
		// A null message is never recorded. Only active, away, inMeeting and busy are handled, so
		// any other name, including "idle", returns false.
		if (message != null) {
			if ("active".equals(statusName)) {
				String currentMessage = this.config.getCurrentActiveMessage();
				if (!message.equals(currentMessage)) {
					this.config.addActiveMessage(message);
					messageIsDifferent = true;
				}
			} else if ("away".equals(statusName)) {
				String currentMessage = this.config.getCurrentAwayMessage();
				if (!message.equals(currentMessage)) {
					this.config.addAwayMessage(message);
					messageIsDifferent = true;
				}
			} else if ("inMeeting".equals(statusName)) {
				String currentMessage = this.config.getCurrentInAMtgMessage();
				if (!message.equals(currentMessage)) {
					this.config.addInAMtgMessage(message);
					messageIsDifferent = true;
				}
			} else if ("busy".equals(statusName)) {
				String currentMessage = this.config.getCurrentDndMessage();
				if (!message.equals(currentMessage)) {
					this.config.addDndMessage(message);
					messageIsDifferent = true;
				}
			}
		}
		return messageIsDifferent;
	}

	public boolean setLocation(Location location) {
		// Returns true once the location has been handed to Self. It returns false without a
		// session, during logout, or when Self is null.
		boolean status = false;
		RtcSession rtcSession = getRtcSession();
		if (rtcSession != null) {
			if (!isLogoutInProgress()) {
				Self self = rtcSession.getSelf();
				if (self != null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(LogMessages.CommunityImpl_11+getUsername());
					}
					self.setLocation(location);
					status = true;
				}
			}
		}
		return status;
	}
	
	public Location getLocation() {
		// Returns null without a session, during logout, or when Self is null.
		Location location = null;
		if (getRtcSession() != null) {
			if (!isLogoutInProgress()) {
				Self self = getRtcSession().getSelf();
				if (self != null) {
					location = self.getLocation();
				}
			}
		}
		return location;
	}

	/**
	 * Tell the community to debug logon information
	 * @param loginConfig
	 */
	private void debugCommunity(CommunityConfig loginConfig) {
		// Logs the community's identity and either the alternate config summary or, for the base
		// config, the connection type.
		if (logger.isLoggable(Level.FINE)) {
			
			logger.fine(LogMessages.CommunityImpl_12);
			logger.fine(LogMessages.CommunityImpl_13+getId());
			logger.fine(LogMessages.CommunityImpl_14+getUsername());
			logger.fine(LogMessages.CommunityImpl_15+getHost());
			logger.fine(LogMessages.CommunityImpl_16+getProviderId());
            AltCommunityConfigInfo info = getAltCommunityConfigInfo(loginConfig);
            if (info!=null) {
                logger.fine(LogMessages.CommunityImplAltConfig+info.getSummary());
            } else {
                ConnectionContext cc = loginConfig.getConnectionContext();
                logger.fine(LogMessages.CommunityImpl_17+cc.getConnectionType());
            }
			logger.fine(LogMessages.CommunityImpl_18);
		}
	}
	
	@Override
	public CommunityConfig getConfig() {
		return this.config;
	}
	

	public CommunityConfig getCurrentLoginConfig() {
		// May hold an alternate config. signedIn clears it after copying tokens back from an
		// alternate, and signedOut clears it when the sequence has no configs left.
		return currentLoginConfig;
	}

	@Override
	public String getId() {
		// Identity getters read the base config, not the config of the current attempt.
		return getConfig().getId();
	}

	@Override
	public String getUsername() {
		return getConfig().getUsername();
	}

	@Override
	public String getUserId() {
		return getConfig().getUserId();
	}

	/**
	 * Always null, so the stored password cannot be read through this method.
	 */
	public String getPassword() {
		// Never send back the password
		return null;
	}
	
	@Override
    public char[] getFakeKey() {
        // Decodes cp into a new array and overwrites every character with '*', so callers learn
        // only the length. Example: a stored "secret" yields "******". Returns null when no key is
        // held.
        char[] key = getInternalKey();
        char[] fakeKey = null;
        
        if(key != null) {
            fakeKey = key;
            Arrays.fill(fakeKey, '*');
            key = null;
        }
        
        return fakeKey;
    }
	
	/**
	 * Always null; the plaintext is available only inside this class through getInternalKey.
	 */
	public char[] getKey() {
		//Never send back the key
		return null;
	}
	
	/**
	 *  Returns the decoded community password
	 */
	private char[] getInternalKey() {
	    // The caller owns the decoded array and is expected to pass it to zeroMemory when done.
	    char[] decodedCommunityPassword = decodeKey(this.cp);
	    return decodedCommunityPassword;
	}
	
	
	
	@Override
	public void loadKey() throws CredentialStoreException {
		// Acts only when no key is held. It fills the username from the stored credential, strips
		// the trailing flag character, decodes the Base64 key and stores it through setKey, which
		// encodes it again. Without a stored credential it only logs.
		if(this.cp == null) {
			ICredentialStoreMgr credentialMgr = CredentialStoreUtil.getCredentialStoreMgr();
			ICommunityCredential communityCredential = credentialMgr.getCommunityCredential(this.getId());
	
			if(communityCredential != null) {
				this.getConfig().setUsername(communityCredential.getUsername());
				char[] dk = removeEncryptedFlag(communityCredential.getKey());
				dk = decodeKey(dk);
				this.setKey(dk);		
	        } else {	
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.CommunityMgr_21+getAlias());
				}
			}
		}
	}
	
	public void setKey(char[] key) {
		// A key equal to the masked form of the current key is ignored, so a form that shows
		// asterisks can hand them back without overwriting the password. Example: with "abc"
		// stored, setKey("***") changes nothing.
		if(key != null) {
	        char[] fakeKey = getFakeKey();
			if(Arrays.equals(key, fakeKey)) {
				return;
			}
		}
		
		// Zero out the previous community password
        CommunityUtil.zeroMemory(this.cp);
        this.cp = null;
		
		this.cp=encodeKey(key);
		
		// The caller's array is passed to zeroMemory after encoding, so the caller must not reuse
		// its contents.
		CommunityUtil.zeroMemory(key);
	}

	@Override
	public String getHost() {
		String host =  getConfig().getHost();
		// A blank host on a reverse-proxy config falls back to the reverse-proxy URL string.
		// Otherwise the config host is returned, even when blank.
		if((host == null || "".equals(host.trim())) && getConfig().usingReverseProxy()) {
			host = getConfig().getConnectionContext().getReverseProxyUrlString();
		} else {
			host = getConfig().getHost();
		}

		return host;
	}
	

	@Override
	public String getProviderId() {
		return getConfig().getProviderId();
	}
	

	public String getEmail() {
		return getConfig().getEmail();
	}
	
	@Override
	public boolean loginAtStartup() {
		// Delegates to the base config.
		return getConfig().loginAtStartup();
	}
	
	@Override
	public String getAlias() {
		return getConfig().getAlias();
	}

	public String getAliasWithUserId() {
		return getConfig().getAliasWithUserId();
	}

	@Override
	public String getName() {
		return getConfig().getName();
	}
	
	public int getWatchLimit() {
		return this.config.getWatchLimit();
	}

	@Override
	public boolean isLoggedIn() {
		// Set by signedIn and cleared by signedOut, never by the login request itself.
		return isLoggedIn;
	}
	
	private void setLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	@Override
	public boolean isLoggingIn() {
		// True from the start of login until signedIn, signedOut or an early failure clears it.
		return this.loginInProgress;
	}
	
	private void setLoginInProgress(boolean loginInProgress) {
		this.loginInProgress = loginInProgress;		
	}
	

	@Override
	public RtcSession getRtcSession() {
		// Null before the first load and after doRelease.
		return this.rtcSession;
	}

	public RtcSession loadRtcSession(CommunityConfig loginConfig) {
		// A held session is reused whatever loginConfig is passed; an alternate attempt gets a
		// fresh session only because doAltConfigLogin releases the old one first.
		if (this.rtcSession == null) {
			try {
				// The provider is looked up in the service cache. A missing provider or one of
				// another type throws, the error is logged, and the method returns null.
				IRtcSessionProvider2 sp = (IRtcSessionProvider2)getService(IRtcSessionProvider.SVC_TYPE);			
				this.rtcSession = sp.getRtcSession(getSigninInfo(sp,loginConfig));
				// Marks a session as held, so the next login waits for doRelease before building
				// another.
				setRtcSessionReleased(false);
				
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.CommunityImpl_20+this.rtcSession);
				}
				// Registering the session as a service sends a type 1 service event to the
				// listeners.
				loadService(SVC_TYPE_RTCSESSION, this.rtcSession);
			} catch(Throwable e) {
				logger.log(Level.SEVERE, ErrorMessages.exLoadingRtcSession,e);
			}
		}
		
		return this.rtcSession;
	}
	
	public PresenceService getPresenceService() {
		// Returns null without a session or once a logout is in progress.
		PresenceService presenceService = null;
		RtcSession rtcSession = getRtcSession();
		if (rtcSession != null) {
			if (!isLogoutInProgress()) {
				presenceService = (PresenceService)rtcSession.getPresenceService();
			}
		}		
		return presenceService;
	}
	
	public MeetingService getMeetingService() {
		// Returns null without a session or once a logout is in progress.
		MeetingService meetingService = null;
		RtcSession rtcSession = getRtcSession();
		if (rtcSession != null) {
			if (!isLogoutInProgress()) {
			meetingService = (MeetingService)rtcSession.getMeetingService();
			}
		}					
		return meetingService;
	}	
	

	/**
	 * Sends the given event to each of the listeners and any preferred listeners.
	 * @param event The event to send
	 */
	protected void notifyListeners(CommunityEvent event) {	
	    
	    // For type 1 login events, performance markers bracket the whole notification.
	    if (PerformanceMgr.trackPerformanceEvents()) {
	        if (event instanceof CommunityLoginEvent) {
	            if (1==event.getType()) {
	                 PerformanceMgr.trackPerformanceEvent("community.notify.loggedIn.begin",System.currentTimeMillis());
	            }
	        }
	    }
	    
	    
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Enter notifyListeners for event type: "+event.getType());
		}
		

		// Preferred listeners are notified first, in the plugin's name order.
		List<String> prefList = CommunityApiPlugin.getDefault().getPreferredCommunityListeners();
		if (prefList!=null && prefList.size()>0) {
			for (String listenerName: prefList) {
				Object o = prefListeners.get(listenerName);
				if (o instanceof List) {
					// A list entry is iterated over a copy, so a listener can add or remove
					// listeners during its callback without disturbing the loop.
					Iterator<CommunityListener> it = new CopyOnWriteArrayList<CommunityListener>(((List<CommunityListener>) o)).iterator();
					while (it.hasNext()) {
						final CommunityListener cl = it.next();
						if (cl!=null) {
							notifyListener(event, cl);
						}
					}
				} else {
					// A name with no registered listener gives null and is skipped.
					CommunityListener cl = (CommunityListener) prefListeners.get(listenerName);
					if (cl!=null) {
						notifyListener(event, cl);
					}
				}
			}
		}

		// Notify the remaining listeners
		notifyListeners(event, listeners.getListeners());
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Exit notifyListeners for event type: "+event.getType());
		}
		
		  if (PerformanceMgr.trackPerformanceEvents()) {
	            if (event instanceof CommunityLoginEvent) {
	                if (1==event.getType()) {
	                     PerformanceMgr.trackPerformanceEvent("community.notify.loggedIn.end",System.currentTimeMillis());
	                }
	            }
	        }
		
	}
	
	/**
	 * When true, every login-event delivery is recorded in comm with start and stop times.
	 */
	private boolean debugListeners = false;
	/**
	 * Created lazily by getCommunityListenerNotifications and added to on each recorded delivery.
	 */
	private ArrayList<CommunityListenerNotification> comm;

	/**
	 * Notifies the given listeners of the given event
	 * @param event The event to send
	 * @param listeners The given listeners to notify
	 */
	protected void notifyListeners(CommunityEvent event, Object[] listeners) {
		// The array is the snapshot ListenerList returns, so listeners can change while it is
		// being walked.
		for (Object o : listeners) {
			notifyListener(event, (CommunityListener)o);
		}
	}

	/**
	 * Notifies the given listener of the given event
	 * @param event The event to send
	 * @param listener The given listener to notify
	 */
	protected void notifyListener(CommunityEvent event, CommunityListener listener) {
		// Dispatches on the event's class. An alternate-config event goes only to
		// AltCommunityConfigListener implementations. Any Throwable is caught and logged, so one
		// failing listener does not stop the others.
		try {
			CommunityListenerNotification l = null;
			// Only login events are timed, and only while debugListeners is on.
			if (event instanceof CommunityLoginEvent) {
				if (debugListeners) {
					l = new CommunityListenerNotification();
					getCommunityListenerNotifications().add(l);
					l.setEvent(event);
					l.setListener(listener);
					l.setStartTime(System.currentTimeMillis());
				}
				listener.handleCommunityLoginEvent((CommunityLoginEvent)event);
				if (l!=null) {
					l.setStopTime(System.currentTimeMillis());
				}
			} else if (event instanceof CommunityServiceEvent) {
				listener.handleCommunityServiceEvent((CommunityServiceEvent)event);
			} else if (event instanceof CommunityStatusEvent) {
				 listener.handleCommunityStatusEvent((CommunityStatusEvent)event);
			} else if (event instanceof CommunityLifecycleEvent) {
				listener.handleCommunityLifecycleEvent((CommunityLifecycleEvent)event);
			} else if (event instanceof AltCommunityConfigLoginEvent && listener instanceof AltCommunityConfigListener) {
			    ((AltCommunityConfigListener)listener).handleAltCommunityConfigLoginEvent((AltCommunityConfigLoginEvent)event);
			}
		} catch (Throwable t1) {
			if (logger.isLoggable(Level.WARNING)) {
				String msg = NLS.bind(LogMessages.warn_exNotifyingListener, new Object[]{
						listener.getClass().getName(),event.getClass().getName()});
				logger.log(Level.WARNING,msg, t1);
			}			
		}	
	}
	
	
	public List<CommunityListenerNotification> getCommunityListenerNotifications() {
		// Created on first use with an initial capacity of 200.
		if (comm==null) {
			comm = new  ArrayList<CommunityListenerNotification>(200);
		}
		return comm;
	}

	public void setDebugListeners(boolean b) {
		// Turns the login-event timing in notifyListener on or off.
		debugListeners = b;
	}
	
	/**
	 * Builds the SigninInfo for one attempt. The sign-in name is normally the config username. A
	 * non-cloud token config can replace it with the auth type's token username, a password config
	 * using a stored token sends the user ID, and a SAML reconnect can override it with the login
	 * config's stored ID.
	 */
	private SigninInfo getSigninInfo(IRtcSessionProvider2 sp, CommunityConfig loginConfig) {
		// load from the config
		String username = this.getUsername();
		if(username == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.CommunityImpl_21);
			}
		}
		// tempCP is filled once and kept until signedIn or signedOut clears it, so successive
		// alternate-config attempts reuse the same password.
		if(tempCP == null) {
		    tempCP = doGetPassword();
		}
		if(tempCP == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.CommunityImpl_22);
			}
		}
		String email = this.getEmail();
		String host = loginConfig.getHost();
		String providerId = this.getProviderId();
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.CommunityImpl_23, new Object[]{username, host, providerId, email}));
		}
		AuthTypeExt authTypeExt = null;
		//Get the initial status description.
		String statusDesc;
		// The first description computed from initialStatus is cached without the suffix. A
		// cached description gets the suffix on each sign-in.
		if(this.initiaStatusDesc == null) {
			// Example: with initialStatus "away", message "Lunch" and extension "(mobile)",
			// "Lunch" is cached and "Lunch (mobile)" is sent. Later sign-ins reuse "Lunch" with
			// whatever extension is current then.
			this.initiaStatusDesc = getCurrentStatusText(this.initialStatus);
			statusDesc = getStatusText(this.initialStatus);
		} else {
			statusDesc = applyStatusSuffix(this.initiaStatusDesc);
		}
		String loginToken = null;
		if (loginConfig.loginByToken()) {
            // The auth type extension, when registered, may supply a sign-in name taken from the
            // token.
            authTypeExt = AuthTypeExtMgr.getInstance().getAuthTypeExtById(loginConfig.getAuthType());
            if (authTypeExt!=null && !loginConfig.isCloud()) {
                String tokenUsername = authTypeExt.getAuthTypeProvider().getTokenUsername(loginConfig);
                if (tokenUsername!=null) {
                    username = tokenUsername;
                }
            }
            loginToken = loginConfig.getLoginToken();
            // For SAML tokens, a private token takes precedence: when both exist, the public one
            // is dropped.
            if("SAMLToken".equals(loginConfig.getLoginTokenType())) {
            	if(loginToken != null && loginConfig.getPrivateLoginToken()!=null) {
            		loginToken = null;
            	}
            }
			// Order of token sources: the public token, then the private token, then a newly
			// generated one. generateLoginToken returns null in this class, so without an override
			// the else branch runs.
			if(loginToken == null) {
				// Use the private token, or else generate one
				loginToken = loginConfig.getPrivateLoginToken();
				if(loginToken == null) {
					loginToken = generateLoginToken();

					// A generated token is saved to the login config together with its type.
					if(loginToken != null) {
						// Save the generated token
						loginConfig.setLoginToken(loginToken);
						loginConfig.setLoginTokenType(getLoginTokenType());

						if (logger.isLoggable(Level.FINE)) {
							logger.fine(LogMessages.CommunityImpl_31);
						}
					} else {
						// Failed to generate a login token
						loginConfig.setLoginTokenType(null);
						// When no token can be produced, the token type is cleared and an empty
						// password is supplied, so the SigninInfo always carries one.
						if(tempCP == null) {
							// Use an empty password so the sign in info has one
							tempCP = new char[0];
						}
						// With fallback enabled, the config username replaces any token username
						// chosen above, for a password sign-in.
						if(CommunityUtil.fallBackToPassIfTokenMissing()) {
							if(getUserId() == null) {
								getUsername();
							}
							username = getUsername();
						}
					}
				}
			}
		} else {
			// A password config still uses a stored token, public before private, but only when no
			// password is available. In that case the user ID is the sign-in name when known.
			loginToken = loginConfig.getLoginToken();
			if(loginToken == null) {
				loginToken = loginConfig.getPrivateLoginToken();
			}
			// Use the token only when no password is available
			if(tempCP == null && loginToken != null) {
				username = getUserId() != null ? getUserId() : username;
			} else {
				loginToken = null;
			}
		}

		// The provider supplies the SigninInfo for this provider ID. A password is set only when
		// one is available.
		SigninInfo si = sp.getSigninInfo(providerId);
		if (tempCP != null) {
			si.setPassword(tempCP);
		}
		
		// On a SAML reconnect, the ID stored on the login config replaces the sign-in name when
		// present.
		if(CommunityUtil.isSAMLCommunity(this) && loginConfig.getIsReconnect()) {
			if(loginConfig.getSametimeID() != null) {
				username = loginConfig.getSametimeID();	
			}
		}
		si.setSigninName(username);
		si.setToken(loginToken);
        si.setHostName(host);
		si.setInitialStatus(initialStatus);
		si.setInitialStatusDescription(statusDesc);
		si.setPresentityId(email);
	    // Proxy, port, keep-alive and transport settings come from the attempt's own config.
	    si.setConnectionInfo(getConnectionInfo(loginConfig));

		return si;
	}
		
    private char[] doGetPassword() {
        char[] decodedPassword = null;
        // An OS-supplied password is used only when the config asks for it and the helper reports
        // single sign-on as available. Otherwise the reason is logged.
        if (config.useOsPassword()) {
	        OsPasswordHelper helper = OsPasswordHelper.getInstance();
	        if (!helper.isOsSingleSignOnAvailable()) {
	        	String errorMsg = "unknown";
	        	if (!helper.isSsoPluginAvailable()) {
	        		errorMsg = "SSO plugin is not available.";
	        	}
	        	if (helper.isOsPasswordUtilityAvailable()) {
	        		errorMsg = "OS password library is not available.";
	        	} else if (helper.isOsPasswordServiceRunning()) {
	        		errorMsg = "OS password service is not running.";
	        	}
	        	if (logger.isLoggable(Level.FINE)) {
	        		logger.log(Level.INFO, LogMessages.CommunityImpl_36+ errorMsg);
	        	}
	        } else {
	            String osPassword = helper.getOsPassword();
	            if (osPassword != null) {
	            	decodedPassword = osPassword.toCharArray();
	            }
	        }
        }
                
        // Falls back to the decoded stored key. The caller owns the returned array.
        if (null==decodedPassword) {
            decodedPassword = getInternalKey();
        }
        return decodedPassword;
    }

	/**
	 * Returns the login token of the config.
	 */
	public String getLoginToken() {
		// Reads the base config, not the config of the current attempt.
		return config.getLoginToken();
	}  	
	
	public String getLoginTokenType() {
		return config.getLoginTokenType();
	}
	
	/**
	 * Asynchronously generate a login token to be used to attempt login
	 */
	public void getLoginTokenAsync()  {
		// Delegates to generateLoginTokenAsync, which does nothing in this class.
		generateLoginTokenAsync();
	}

	/**
	 * Asynchronously generate a login token to be used to attempt login
	 */
	@Override
    public void generateLoginTokenAsync() {
    }
	
	/**
	 * Return a new token to be used to attempt login
	 */
	public String generateLoginToken() {
		// Always null here, which sends getSigninInfo to its no-token branch.
		return null;
	}
	
	/**
	 * Returns the single sign-on username; empty by default
	 */
	protected String getSSOUsername() {
		// Empty in this class.
		return "";
	}
    


	private boolean removePasswordPostLogin() {
		// Reads the preference from this plugin's node; it is true when unset.
		return Platform.getPreferencesService().getBoolean(MAIN_PLUGIN_ID,"removePasswordPostLogin",true,null);
	}
    
    private synchronized ConnectionInfo getConnectionInfo(CommunityConfig loginConfig) {
        
    	// The port is cast to short for ConnectionInfo.
    	ConnectionInfo connectionInfo = new ConnectionInfo((short)loginConfig.getPort());
    	
    	ConnectionContext context = loginConfig.getConnectionContext();
    	connectionInfo.setConnectionType(context.getRtcConnectionType());

    	connectionInfo.setKeepAlive(loginConfig.sendKeepAliveSignal(), loginConfig.getKeepAliveInterval());
    	connectionInfo.setProxyHost(context.getProxyHost());
    	
		// A malformed reverse-proxy URL is ignored, and the connection info is left without one.
		try {
			connectionInfo.setReverseProxyURL(context.getReverseProxyUrl());
		} catch (MalformedURLException murle) {
			// Ignored; this only happens with bad input parameters
		}
		
		// When the proxy shares the community password, the decoded key is copied into a String
		// for the proxy and the array is passed to zeroMemory. The String copy remains.
		if (context.getProxyPassIsCommunityPassword()) {
			char[] key = getInternalKey();
			connectionInfo.setProxyPassword(key != null ? new String(key) : null);
			CommunityUtil.zeroMemory(key);
		} else {
			connectionInfo.setProxyPassword(context.getProxyPassword());
		}
		
		connectionInfo.setProxyPort((short)context.getProxyPort());
		
		connectionInfo.setProxyResolvesLocally(context.proxyResolvesLocally());
		
		// The proxy user can be the community's username from the base config.
		if (context.getProxyUserIsCommunityUser()) {
			connectionInfo.setProxyUserName(this.config.getUsername());
		} else {
			connectionInfo.setProxyUserName(context.getProxyUserName());
		}
		
		connectionInfo.setTokenHostUrl(context.getTokenHostUrl());
		connectionInfo.setTransport(context.getTransport());
		
		//Set the system property of st.forceTlsConnThruHttpProxy to enable the function in RTC for TLS connection through HTTP proxy
		String systemPropName = "st.forceTlsConnThruHttpProxy";
		// The system property is JVM-wide and rewritten on every call. It is "true" only for RTC
		// connection type 5 with the plugin's forceTlsConnThruHttpProxy setting on.
		if (context.getRtcConnectionType()== 5){
			if (CommunityApiPlugin.getDefault().forceTlsConnThruHttpProxy()) {
				System.setProperty(systemPropName, "true");
			} else {
				System.setProperty(systemPropName, "false");
			}	
		} else {
			System.setProperty(systemPropName, "false");
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.finer(systemPropName+" = "+System.getProperty(systemPropName));
		}
    	return connectionInfo;
    }

	@Override
	public void setIsIdle(boolean isIdle, int idleTime) {
       
		// While logged out, returning activity only clears the saved before-idle status.
		if (!isLoggedIn()) {
			if(!isIdle) {
				config.setBeforeIdleStatus(null);
			}
			return;
		}
		
		String currentStatus = getStatus();
		// Nothing happens without a current status or a configured idle status.
		if ((currentStatus == null) || (config == null) || (config.getIdleStatus() == null)) {
			return;
		}

		boolean logoutWhenIdleOverride = CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("logoutWhenIdleOverride");

		// Logout-when-idle mode, from the config or the override preference, logs out once
		// idleTime reaches getAutoAwayTimeout and never changes status. Example: timeout 15 with
		// idleTime 20 calls logout(); idleTime 10 does nothing.
		if (config.logoutWhenIdle() || logoutWhenIdleOverride) {
			int timeOut = config.getAutoAwayTimeout();
			if(idleTime >= timeOut) {
				if (logger.isLoggable(Level.FINER)) {
					String message = NLS.bind(LogMessages.kioskIdleTimeoutExceeded, String.valueOf(timeOut));
					logger.finer(message);
				}
				logout();
			}
			return;
		}

		// don't change to idle if the current status is busy but our config's
		// idle status isn't.
		if (currentStatus.equals("busy")
				&& !config.getIdleStatus().equals("busy")) {
			// A busy status is not replaced by idle unless the idle status is itself "busy".
			logger.log(Level.FINE,LogMessages.CommunityImpl_37);
			return;
		}
		
		// Set to idle if the community is idle.
		String currentMessage = getCurrentStatusText(currentStatus);
		
		// Going idle requires auto-away to be enabled and idleTime to reach the timeout.
		if (isIdle && config.isAutoAwayTimeoutEnabled()) {
			if(idleTime >= config.getAutoAwayTimeout()) {
				// set to idle
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE,NLS.bind(LogMessages.CommunityImpl_38, 
							new Object[] { getAlias(), config.getIdleStatus(), config.getCurrentIdleMessage() }));
				}
				// Already showing the idle status with the idle message: nothing changes.
				if(currentStatus != null && currentStatus.equals(config.getIdleStatus()) && 
						currentMessage != null && currentMessage.equals(config.getCurrentIdleMessage())) {
					return;
				}
					
				// Only an active status is switched to idle; away or inMeeting stay as they are.
				// The active status and message are saved for the return. Example: "active" with
				// "Working" is saved, and the idle status is set.
				if (currentStatus.equals("active")) {
					config.setBeforeIdleStatus(currentStatus);
					config.setBeforeIdleMessage(currentMessage);
					
					// note that if we do not have an idle status set, use "idle" by default
					String iStatus = config.getIdleStatus();
					if (iStatus == null) {
						iStatus = "idle";
					}
					
					String iMessage = config.getCurrentIdleMessage();
					
					setStatus(iStatus,iMessage);
					
					communityIsIdle = true;
				}
			} 
			return;
		}
		
		// The return from idle happens only after this community itself switched to idle and both
		// auto-away and auto-active are enabled.
		if (!isIdle && communityIsIdle && config.isAutoAwayTimeoutEnabled() && config.isAutoActiveEnabled()) {
			// set to the idle-before-idle status and message			
			String oldStatus = config.getBeforeIdleStatus();
			String oldMessage = config.getBeforeIdleMessage();
			if (oldStatus == null) {
				return;
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE,NLS.bind(LogMessages.CommunityImpl_41,
						new Object[] { getAlias(), oldStatus, oldMessage }));
			}
			
			// If both the status and the message now differ from the idle values, the user changed
			// them while idle, and they are kept.
			if(currentStatus != null && !currentStatus.equals(config.getIdleStatus()) && 
								currentMessage != null && !currentMessage.equals(config.getCurrentIdleMessage())) { 
				return;
			}
			// The saved message is recorded in the config again through setStatus.
			setStatus(oldStatus, oldMessage);

			communityIsIdle = false;

			// Clear the before idle status
			config.setBeforeIdleStatus(null);
			
		}
		
	}
	
	/**
	 * Empty hook, called by signedIn after each sign-in.
	 */
	protected void loadCapablities() {
        // Sub classes should override.
	}

	/*
	 * Remove capabilities from rtc self
	 * 
	 */
	private void removeCapabilities() {
		// Called from signedOut to take this community's capabilities off Self.
		addOrRemoveCapabilities(false);
	}

	/*
	 * Add or remove capabilities from rtc self
	 * 
	 * @param add indicates capabilities to be added or to be removed if false
	 */
	protected void addOrRemoveCapabilities(boolean add) {
		// Reads Self's capability list, adds or removes every registered capability that applies
		// to this community, and writes the list back under capabilityMutex. Any exception is
		// logged at INFO.
		String addOrRemove = add ? "adding" : "removing";
		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(addOrRemove+ LogMessages.CommunityImpl_46);
			}
			// Without a session or Self, there is nothing to change.
			if (getRtcSession() == null) return;			
			if((getRtcSession() != null) && (getRtcSession().getSelf() == null)) return;
			
			
			// With no registered capabilities, Self is left untouched.
			if (CapabilityUtil.getCapabilities().size()>0) {
				Self self = getRtcSession().getSelf();
				synchronized (capabilityMutex) {
					CapabilitiesList caps = self.getCapabilities();
					List<Capability> capabilities = CapabilityUtil.getCapabilities();
					Iterator<Capability> it = capabilities.iterator();
					while (it.hasNext()) {
						Capability c = it.next();
						if (!capabilityApplies(c.getCommunityId()))
						    continue;
						if (add)
							caps.put(c.getId(), c.getValue());
						else caps.remove(c.getId());
					}
					debugSetCapabilities(caps);
										
					self.setCapabilities(caps);
				}
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO)) {
				if (add) {
					logger.log(Level.INFO, LogMessages.info_exAddingCapabilities, e);
				} else logger.log(Level.INFO, LogMessages.info_exRemovingCapabilities, e);
			}
		}
	}	
    
    private void debugSetCapabilities(CapabilitiesList caps) {
        // Builds one log entry listing each capability as id=value, separated by line breaks.
        if (logger.isLoggable(Level.FINE)) {
            StringBuilder capabilities = new StringBuilder();
            capabilities.append("Setting capabilities on RTC self:");

            if (caps != null) {
            	capabilities.append(lineSeparator);
        		Map capsMap = caps.getCapabilities();
        		Iterator capsMapIter = capsMap.keySet().iterator();
        		while(capsMapIter.hasNext()) {
        			String capId = (String) capsMapIter.next();
        			String capValue = (String) capsMap.get(capId);
        			capabilities.append(capId);
        			capabilities.append("=");
        			capabilities.append(capValue);
        			
        			if(capsMapIter.hasNext()) {
        				capabilities.append(lineSeparator);
        			}
        		}
            } 
            logger.fine(capabilities.toString());
        }
    }
    
  private boolean capabilityApplies(String capCommId) {
	// A capability without a community ID applies to every community; otherwise it must equal this
	// community's ID.
	boolean applies = false;
	// if null then it applies to everything
	if (capCommId==null) applies = true;
	else applies = capCommId.equals(getId());
	return applies;
}

	/**
	 * Ignored without a session, during logout, without Self, or for another community. Types 1
	 * and 3 put the value and type 2 removes it. The list is written back to Self for any type.
	 * This listener is registered in signedIn.
	 */
	public void handleCapabilityEvent(CapabilityEvent event) {
		try {
			if (getRtcSession() == null || isLogoutInProgress()) return;
			Self self = getRtcSession().getSelf();
			if (self == null) return;
			if (!capabilityApplies(event.getCommunityId())) return;
			
			synchronized(capabilityMutex) {
				CapabilitiesList caps = self.getCapabilities();
				if (1 == event.getType()) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE,NLS.bind(LogMessages.CommunityImpl_47, event.getCapabilityId(), event.getCapabilityValue()));
					}
					caps.put(event.getCapabilityId(), event.getCapabilityValue());		
				} else if (3 == event.getType()) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE,NLS.bind(LogMessages.CommunityImpl_50, event.getCapabilityId(), event.getCapabilityValue()));
					}
					caps.put(event.getCapabilityId(), event.getCapabilityValue());		
				} else if (2 == event.getType()) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE,NLS.bind(LogMessages.CommunityImpl_53, event.getCapabilityId(), event.getCapabilityValue()));
					}
					caps.remove(event.getCapabilityId());		
				}			
				
				debugSetCapabilities(caps);
				self.setCapabilities(caps);
			}
		} catch (Exception e) {
			logger.log(Level.INFO,LogMessages.info_exProcessingCapabilityEvent,e);
		}
	}
	
	/**
	 * Called by the session when sign-in succeeds. It updates the alternate-config state, marks
	 * the community logged in, takes status and identity from Self, and sends TYPE_LOGGED_IN from
	 * a background job.
	 */
	public void signedIn(final SigninEvent signinEvent) {
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("community.rtcSession.signedIn", System.currentTimeMillis());
		}
		
		//	Find current alt config id
		if (altConfigCtx!=null) {
		    String altConfigId = null;
		    if (logger.isLoggable(Level.FINE)) { 
	            altConfigId = altConfigCtx.getAltCommunityConfigId(currentLoginConfig);
		        String msg = NLS.bind("Successfully logged in using alt confid [{0}]",altConfigId);
                logger.fine(msg);
		    }
		    
		    // Let the alt config context handle the success
		    altConfigCtx.handleSignedIn(signinEvent, currentLoginConfig);

		    // Send an event to the application
            altConfigId = altConfigCtx.getAltCommunityConfigId(currentLoginConfig);
            notifyListeners(new AltCommunityConfigLoginEvent(this,2,this.getId(),altConfigId,signinEvent));
	        
            // After success with an alternate config, its tokens are copied back to the base
            // config and the attempt config is dropped.
            if (currentLoginConfig!=config) {
                config.setLoginToken(currentLoginConfig.getLoginToken());
                config.setPrivateLoginToken(currentLoginConfig.getPrivateLoginToken());
                config.setLoginTokenType(currentLoginConfig.getLoginTokenType());
                currentLoginConfig = null;
                
            }
		}
		
		// A repeated sign-in, such as the session's own re-sign-in, skips the rest.
		if (isLoggedIn()) {
			// this is the login while we are already logged in. we do not want
			// to reload everything.
			return;
		}
		
		setLoginInProgress(false);
		isAutoReconnecting = false;
        
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.CommunityImpl_56 + this.toString());
		}
		
		// Marked logged in before listeners hear about it, so their handlers see isLoggedIn()
		// true.
		setLoggedIn(true);
		String serverCommunityId = getServerCommunityId();
		if (serverCommunityId != null && serverCommunityId.length() > 0) {
			config.setServerDefinedCommunityId(serverCommunityId);
		}
		
		StringBuffer message = null;
		if (logger.isLoggable(Level.FINE)) {
			message = new StringBuffer();
			message.append("CommunityImpl.signedIn called for community [" + getId());
		}
		
		// Status comes from the server's view of Self. The user ID comes from Self's key, and a
		// blank username is filled from the display name.
		Self self = getRtcSession().getSelf();
		if (self!=null) {
			status = self.getStatus();
			if (logger.isLoggable(Level.FINE)) {
				message.append("] my status is [" + status);
			}
            PresentityKey key = self.getKey();
            if (key!=null) {
                config.setUserId(key.getId());
				if (logger.isLoggable(Level.FINE)) {
					message.append("] my userid is [" + key.getId()+ "]");
				}
            }
            String name = config.getUsername();
            if (name==null || name.length()==0) {
                String tmp = self.getDisplayName();
                if (tmp!=null && tmp.length()>0) config.setUsername(tmp);
            }

		} else {
			if (logger.isLoggable(Level.FINE)) {
				message.append("Self is null!");
			}
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(message.toString());
		}
		
		// A reconnect status that differs from what the server reports is pushed now. Example:
		// reconnectStatus "busy" with Self "active" calls updateStatus("busy"). The value is left
		// set, and login() clears it.
		if (self!=null && reconnectStatus!=null && status.equals(reconnectStatus)==false && !reconnectStatus.equals("offline")) {
			updateStatus(reconnectStatus);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Updated to initial reconnect status ["+reconnectStatus+"]");
			}
		}
	
		// The hook runs, then this object starts receiving capability events.
		loadCapablities();
		CapabilityUtil.addCapabilityListener(this);

		// The password is kept in the config only when it is saved or removePasswordPostLogin is
		// false.
		if (!config.savePassword() && removePasswordPostLogin()) {
		    config.setPassword(null);
		}
		
		// Only the public login token is cleared; the private token stays in the config.
		if (config.getLoginToken()!=null || config.getPrivateLoginToken()!=null) {
		    config.setLoginToken(null);
			logger.fine("Set the loginToken to null so that clients won't re-use it once the login has been invalidated");
		}

		
		// Then the password!
		CommunityUtil.zeroMemory(tempCP);
		// The next getSigninInfo has to fetch the password again.
		tempCP = null;
		
		// Execute all of the listeners in a separate thread from the login thread.
		// This prevents the loginJob from being blocked on longer running handlers
		Job loginJob = new Job("notifyLoggedInJob") {
			protected IStatus run(IProgressMonitor monitor) {
				CommunityLoginEvent cle = CommunityImpl.this.getCommunityLoginEvent(signinEvent);
				CommunityImpl.this.notifyListeners(cle);
				return Status.OK_STATUS;
			}
		};
		// As a system job it is hidden from progress UI. TYPE_LOGGED_IN reaches listeners only
		// after signedIn has returned.
		loginJob.setSystem(true);
		loginJob.schedule();
	}
	
    /**
     * Returns null without an alternate-config context.
     */
    private synchronized AltCommunityConfigInfo getAltCommunityConfigInfo(CommunityConfig loginConfig) {
        AltCommunityConfigInfo info = null;
        if (altConfigCtx!=null) {
            info = altConfigCtx.getAltCommunityConfigInfo(loginConfig);
        }
        return info;
    }

	/**
	 * Called by the session when signed out, whether by logout, a failed sign-in or a dropped
	 * connection.
	 */
	public void signedOut(SigninEvent signinEvent) {
		// Check with alt config context on failure to login or possible recovery due to change in network
		// even if we are not currently logging in    
        if (altConfigCtx!=null) {
            // The context sees every sign-out. During a login, a type 3 event is sent; if configs
            // remain, the session is released by force and the next config is tried, with no
            // logout event and loginInProgress still set. With none left, the attempt config is
            // dropped and normal logout handling follows.
            altConfigCtx.handleSignedOut(signinEvent,currentLoginConfig,isLoggingIn());
            if (isLoggingIn()) {
                String altConfigId = altConfigCtx.getAltCommunityConfigId(currentLoginConfig);
                notifyListeners(new AltCommunityConfigLoginEvent(this,3,this.getId(),altConfigId,signinEvent));
                if (altConfigCtx.hasMoreConfigs()) {
                    if (logger.isLoggable(Level.FINE)) {
                        String msg = NLS.bind("Failed to log in using alt confid [{0}] Reason [{1}::{2}]. Trying next config",new Object[]{altConfigId,Integer.valueOf(signinEvent.getReason()),Integer.toHexString(signinEvent.getReason())});
                        logger.fine(msg);
                    }
                    release(true);
                    doAltConfigLogin();
                    return;
                }
                
                if (logger.isLoggable(Level.FINE)) {
                    String msg = NLS.bind("Failed to log in using alt confid [{0}] Reason [{1}::{2}].  No more configs to try.",new Object[]{altConfigId,Integer.valueOf(signinEvent.getReason()),Integer.toHexString(signinEvent.getReason())});
                    logger.fine(msg);
                }
                currentLoginConfig = null;
            }
        }
        logger.warning("User signed out from Community: "+ this.toString());

        // late listen for a community login event must not cause an
        // additional logout event
		final boolean wasLogoutInProgress = isLogoutInProgress();
		// note whether got logged out while we are in the middle of a login
		// or if there was some other explicit failure trying to do the login
		final boolean wasLoggingIn = isLoggingIn();
		
		// All three state flags are reset on every sign-out that reaches this point.
		setLoggedIn(false);
		setLogoutInProgress(false);
		setLoginInProgress(false);

		// Example: a drop with reconnecting true sends the event and sets isAutoReconnecting. A
		// following sign-out with reconnecting false is suppressed and clears the flag, so the one
		// after that sends again.
		boolean sendCommunityLogoutEvent = true;
		// Prevent the community logged out event from being sent multiple times when auto reconnecting
		if(isAutoReconnecting && !signinEvent.isReconnecting()) {
			sendCommunityLogoutEvent = false;
			logger.warning("Already sent out a logged out event for Community: "+ this.toString());
		} 
		isAutoReconnecting = signinEvent.isReconnecting();
        
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE,NLS.bind(LogMessages.CommunityImpl_58, toString(), new Integer(signinEvent.getReason())));
		}
		
		// The current status is kept for a reconnect before the local status goes offline.
		if ("offline" != status ) {
			reconnectStatus = status;
			status = "offline";
		}
		// Let's zero out the community password for security reasons
		if(!config.savePassword() && removePasswordPostLogin()) {
			config.setPassword(null);
		}

		// Then the password!
		CommunityUtil.zeroMemory(tempCP);
		tempCP = null;
		
		// Capabilities are taken off Self. The capability listener is removed only when the logout
		// event is actually sent.
		removeCapabilities();
		if (sendCommunityLogoutEvent) {
			notifyListeners(getCommunityLogoutEvent(signinEvent, wasLogoutInProgress, wasLoggingIn));
			CapabilityUtil.removeCapabilityListener(this);
		}
		// A saved before-idle status takes priority, so a reconnect restores the status held
		// before idle. Example: active, then idle, then dropped gives reconnectStatus "active".
		if (config.getBeforeIdleStatus() != null) {
			String oldStatus = config.getBeforeIdleStatus();
			if (!"offline".equals(oldStatus)) {
				reconnectStatus = oldStatus;
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE,"Set reconnect status to "+oldStatus);
				}
			}
		}
	}

	/**
     * Returns the community login event for a successful login.
	 * @param signinEvent The triggering event
	 * @return The community login event to be sent
	 */
	protected CommunityLoginEvent getCommunityLoginEvent(SigninEvent signinEvent) {
		// The context wraps the triggering sign-in event.
		CommunityLoginContext context = new CommunityLoginContext(signinEvent);
		return new CommunityLoginEvent(this,CommunityLoginEvent.TYPE_LOGGED_IN,getId(),context);
	}
	
	/**
     * Returns the community logout event for a logout.
	 * @param signinEvent The triggering event
     * @param wasLogoutInProgress Whether community logout was in progress
     * @param wasLoggingIn Whether community login was in progress
	 * @return The community logout event to be sent
	 */
	protected CommunityLoginEvent getCommunityLogoutEvent(SigninEvent signinEvent, boolean wasLogoutInProgress, boolean wasLoggingIn) {
	    // getLogoutMessage returns null in this class, so the details are null unless it is
	    // overridden.
	    String details = getLogoutMessage(signinEvent);
		CommunityLoginContext context = new CommunityLoginContext(signinEvent, details,wasLogoutInProgress, wasLoggingIn, false);
        return new CommunityLoginEvent(this, CommunityLoginEvent.TYPE_LOGGED_OUT,getId(), context);
	}
	
    /**
     * Returns a message related to the logout event
     * @param signinEvent Sign in event, may be null
     * @return A message related to the logout event
     */
    protected String getLogoutMessage(SigninEvent signinEvent) {
        // Always null here.
        return null;
    }

	public void presenceServiceDown() {
        // Sent to listeners as service event type 5.
        notifyListeners(new CommunityServiceEvent(this, 5, getId()));
	}
	
	public void presenceServiceUp() {
		// Sent to listeners as service event type 6.
		notifyListeners(new CommunityServiceEvent(this, 6, getId()));
	}

	public void myStatusChanged(SelfStatusEvent statusEvent) {
		// The server-reported status becomes the local status, and a type 1 status event carrying
		// the Self event is sent.
		status = statusEvent.getStatus();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Got SelfStatusEvent. My status changed to ["+statusEvent.getStatus()+"]");
		}
		
        CommunityStatusEvent cse = new CommunityStatusEvent(this,1,getId());
        cse.setSelfStatusEvent(statusEvent);
        notifyListeners(cse);	
    }

	/**
	 * No action taken for this Self callback.
	 */
	public void myCapabilityChanged(SelfCapabilityEvent capabilitiesEvent) {
        
	}

    public void myCapabilityRemoved(SelfCapabilityEvent capabilitiesEvent) {
    }

	public void setCapabilityFailed(SelfCapabilityEvent capEvent) {
    }

	public void removeCapabilityFailed(SelfCapabilityEvent capEvent) {
        // Only logged, with the reason from the event.
        if (logger.isLoggable(Level.FINE)) {
        	logger.fine(LogMessages.CommunityImpl_60+capEvent.getReason());
        }    
    }


	public void myLocationChanged(SelfLocationEvent versionEvent) {       
    }

	public void setLocationFailed(SelfLocationEvent placesEvent) {        
    }

	public void myLocationRemoved(SelfLocationEvent capabilitiesEvent) {        
	}

	public void myLocationRemoveFailed(SelfLocationEvent placesEvent) {       
    }

	public void removeLocationFailed(SelfLocationEvent placesEvent) {
	}
	
	 
    public boolean isStatusSupported(String status) {
        // Every status name is accepted.
        return true;
    }
	
	
	
	/**
	 * @return The id, provider id, host, username and email of the community separated by ::
	 */
	@Override
	public String toString() {
		// Used in log messages. Joins ID, provider, host, username and email with "::", and a
		// missing field prints as "null".
		StringBuffer toString = new StringBuffer();
		toString.append(getId());
		toString.append("::");
		toString.append(getProviderId());
		toString.append("::");
		toString.append(getHost());
		toString.append("::");
		toString.append(getUsername());
		toString.append("::");
		toString.append(getEmail());
		return toString.toString();
	}
	
	@Override
	public String getServerId() {
		// Always null here.
		return null;
	}

	/**
	 * Release the RtcSession and clean up along the way.
	 */
	protected void release() {
		// A non-forced release, which is skipped during auto-reconnect or an alternate-config
		// sequence.
		release(false);
	}	
	
	/**
	 * Release the RtcSession and clean up along the way.
	 * @param force Whether to release the RtcSession regardless of reconnects or alt config progress
	 */
	protected void release(boolean force) {
		// Nothing happens without a session. A forced release always proceeds. A plain release
		// proceeds only when neither auto-reconnect nor an alternate-config sequence is in
		// progress, and skipping it keeps the session for the retry.
		if (this.rtcSession != null) {
		    if (force) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(NLS.bind("Force releasing RtcSession [{0}]", this.rtcSession));
                }		        
		        doRelease();
		    } else {
                if (!isAutoReconnecting && !isAltConfigLoginInProgress()) {
    				if (logger.isLoggable(Level.FINE)) {
    					logger.fine(NLS.bind("Releasing RtcSession [{0}]", this.rtcSession));
    				}
                    doRelease();
    			} else if (isAltConfigLoginInProgress()) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(NLS.bind("Not releasing RtcSession [{0}] because alt login sequence is in progress", this.rtcSession));
                    }
                    
                }
		    }
		}
	}
	
	protected void doRelease () {
        // Removes the session from the service cache and drops the reference, without signing out.
        svcCache.remove(SVC_TYPE_RTCSESSION);
        this.rtcSession = null;
        // The flag is set and notifyAll is called under this object's lock, waking a login()
        // waiting for the old session's release.
        synchronized (this) {
            setRtcSessionReleased(true);
            this.notifyAll();    
        }
        
	}
	
	
	private void updateAltCommunityConfigContext() {
	    // The context is fetched again when it is missing, when the base config's host no longer
	    // matches, or when it is stale. The manager may return null, which leads to a plain login.
	    boolean refresh = false;
	    if (altConfigCtx==null) {
	        refresh = true;
	    } else {
	        // Check whether the community has been changed and needs to be refreshed
	        String host = getConfig().getHost();
	        if (altConfigCtx.targetHostMatches(host)==false) {
	            refresh = true;
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(NLS.bind("Refreshing alt config ctx for community [{0}] because alt config host [{1}] no longer matches",getAlias(),altConfigCtx.getTargetHost()));
                }
	        } else {
	            if (altConfigCtx.isStale()) {
	                refresh = true;
	                if (logger.isLoggable(Level.FINE)) {
	                    logger.fine(NLS.bind("Refreshing alt config ctx for community [{0}] because existing one is stale",getAlias()));
	                }
	            }
	        }
	    }
	    if (refresh) {
            AltCommunityConfigMgr mgr = AltCommunityConfigMgr.getInstance();
            altConfigCtx = mgr.getAltCommunityConfigLoginContext(getId());
	    }

	}
	
	/**
	 * Returns the current alt community config login context
	 */
	public AltCommunityConfigLoginContext getAltCommunityConfigLoginContext() {
	    // May be null before the first login.
	    return altConfigCtx;
	}
	
	
	public AltCommunityConfig getAltCommunityConfig(String id) {
	    // Returns null without a context. "DEFAULT_CONFIG" maps to the default config singleton;
	    // any other ID is looked up in the context.
	    AltCommunityConfig ret = null;
	    if (altConfigCtx!=null) {
            if ("DEFAULT_CONFIG".equals(id)==false) {
                ret = altConfigCtx.getAltCommunityConfigInfoById(id);
            } else {
                ret = AltConfigDefault.getInstance();
            }
	    }
	    return ret;
	}
	
	
	@Override
    public void processCredentials(CommunityConfig config) throws CredentialStoreException {
	    
    	// Does nothing until the community manager has loaded credentials, or when the given
    	// config has no username.
    	if(!CommunityUtil.getCommunityMgr().loadedCommunityCredentials()) {
			return;
		}
		String username = config.getUsername();

		// Get the community's username
		if(username == null || username.length() == 0) {
			logger.fine(LogMessages.CommunityProviderImpl_0);
			return;
		}
		// The key always comes from this instance, not from the config parameter, which only
		// supplies the username, ID and flags.
		char[] k = null;
		
		// A null masked key means no key is held, so a saved password is first loaded from the
		// store.
		if(config.savePassword() && getFakeKey() == null) {
			loadKey();	
		}
		k = getInternalKey();

		ICredentialStoreMgr credentialStoreMgr = CredentialStoreUtil.getCredentialStoreMgr();
		// With the store unavailable, the decoded key is passed to zeroMemory and nothing is
		// written.
		if(!credentialStoreMgr.isCredentialStoreAvailable()) {
			String msg = NLS.bind(LogMessages.skippingProcessCreds, config.getAlias());
			if(logger.isLoggable(Level.FINE)) {
				logger.fine(msg);
			}
			CommunityUtil.zeroMemory(k);
			return;
		}
		
		ICommunityCredential communityCredential = credentialStoreMgr.getCommunityCredential(config.getId());				
		// A community without a stored entry gets one, with the password only when it is saved.
		if(communityCredential == null) {
			// Nothing in the credential store for this community
			if(k != null && config.savePassword()) {
				logger.fine(LogMessages.CommunityProviderImpl_1);
				createCommunityCredential(credentialStoreMgr, config, username,k);
			} else {
				logger.fine(LogMessages.CommunityProviderImpl_2);
				createCommunityCredential(credentialStoreMgr, config, username, (char[])null);
			}
		} else if(!config.loginByToken()) {
			// Found an entry in the database 
			String userNameFromDb = communityCredential.getUsername();
			char[] passwordFromDb = communityCredential.getKey();
			
			passwordFromDb = removeEncryptedFlag(passwordFromDb);
			passwordFromDb = decodeKey(passwordFromDb);
			
			char[] iUseThisPasswordBelow;
			
			// When the password is not saved, the comparison is made against null, so a stored
			// password leads to an update with null. Example: stored "pw" with savePassword false
			// is updated to no password.
			if(config.savePassword()) {
				iUseThisPasswordBelow = k;
			} else {
				if(passwordFromDb != null) {
					logger.fine(LogMessages.CommunityProviderImpl_3);
				}
				else {
					logger.fine(LogMessages.CommunityProviderImpl_4);	
				}
				iUseThisPasswordBelow = null;
			}
			
			// Check if the username and password from the DB matches the stuff from the community manager
			boolean usernamesMatch = stringsMatch(userNameFromDb, username);
			boolean passwordsMatch = paswordsMatch(passwordFromDb, iUseThisPasswordBelow);			
			
			if( !usernamesMatch || !passwordsMatch) {
				// update the credential store with the latest data				
				if(iUseThisPasswordBelow==null) {
					if(logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, NLS.bind(
								LogMessages.CommunityProviderImpl_5, username));
					}					
				} else {
					if(logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, NLS.bind(
								LogMessages.CommunityProviderImpl_7, username));
					}
				}
				updateCommunityCredential(credentialStoreMgr, config, username,	iUseThisPasswordBelow);		
			} 
			// The decoded stored password is passed to zeroMemory after the comparison.
			CommunityUtil.zeroMemory(passwordFromDb);
			passwordFromDb = null;
		} else {
			logger.fine("Skip to update credentials when login by token");
		}

		// The decoded key is passed to zeroMemory on every path that reaches the end.
		CommunityUtil.zeroMemory(k);
		k = null;
	}
	
	protected void createCommunityCredential(ICredentialStoreMgr credentialStoreMgr,
			CommunityConfig community, String username, String password) throws CredentialStoreException {
		
		// Overloads taking String or char[] pass straight to the store manager; the char[] form is
		// the one used in this class.
		credentialStoreMgr.createCommunityCredential(community, username, password);
	}
	
	protected void createCommunityCredential(ICredentialStoreMgr credentialStoreMgr,
			CommunityConfig community, String username, char[] password) throws CredentialStoreException {
		
		credentialStoreMgr.createCommunityCredential(community, username, password);
	}
	
	protected void updateCommunityCredential(ICredentialStoreMgr credentialStoreMgr,
			CommunityConfig community, String username, String password) throws CredentialStoreException {
		credentialStoreMgr.updateCommunityCredential(community, username, password);		
	}
	
	protected void updateCommunityCredential(ICredentialStoreMgr credentialStoreMgr,
			CommunityConfig community, String username, char[] password) throws CredentialStoreException {
		credentialStoreMgr.updateCommunityCredential(community, username, password);		
	}
	

	private boolean paswordsMatch(char[] passwordFromDb, char[] password) {
		// Arrays.equals treats two null arrays as equal and null against non-null as unequal.
		return Arrays.equals(passwordFromDb, password);
	}
	
	private boolean stringsMatch(String a, String b) {
		// Two nulls match, and null against a value does not, in either order; otherwise String
		// equality decides.
		boolean doTheyMatch = false;
		if(a == null && b == null) {
			doTheyMatch = true;
		} else if (b == null){
			doTheyMatch = false;
		} else {
			doTheyMatch = b.equals(a);
		}		 
		return doTheyMatch;
	}
	
    /**
     * Decodes a base64 password
     * 
     * @param c The char array to decode
     * @return A decoded char array
     */
    private char[] decodeKey(char[] c) {
    	// Null gives null, and an empty array is returned unchanged (the same array). Otherwise
    	// the chars are converted to bytes, Base64-decoded and converted back. Both byte arrays
    	// are passed to zeroMemory, and the input is left to the caller.
    	if(c != null) {
    		if(c.length == 0) {
    			return c;
    		}

    		byte[] eK = CommunityUtil.toByteArray(c);

    		byte[] dK = Base64.decodeByteArray(eK);
    		char[] dP = CommunityUtil.toCharArray(dK);
    		CommunityUtil.zeroMemory(eK);
    		eK = null;

    		CommunityUtil.zeroMemory(dK);
    		dK = null;

    		return dP;

    	}

    	return null;
    }

    /**
     * Encodes a base64 password
     * 
     * @param c The char array to encode
     * @return A encoded char array
     */
    private char[] encodeKey(char[] c) {
		// Null gives null, and an empty array is returned unchanged (the same array). Otherwise
		// the chars are Base64-encoded through byte arrays that are passed to zeroMemory
		// afterwards. The input is left to the caller, and setKey passes it to zeroMemory.
		if(c != null) {
			if(c.length == 0) {
				return c;
			}
	
	    	byte[] dK = CommunityUtil.toByteArray(c);
	    	byte[] eK = Base64.encodeByteArray(dK);
	    	char[] eP = CommunityUtil.toCharArray(eK);
	
	    	CommunityUtil.zeroMemory(dK);
	    	dK = null;
	
	    	CommunityUtil.zeroMemory(eK);
	    	eK = null;
	
	    	return eP;
		}
    	
    	return null;
    }

    /**
     * Removes the trailing encrypted flag character from the password read from the credential store.
     * @param c The char array to remove the flag from
     * @return The char array without its last character, or null if it was null or empty to begin with.
     */
    private char[] removeEncryptedFlag(char[] c) {

    	// Example: "abc!" becomes "abc". A one-character array is returned unchanged, as the same
    	// array.
    	if(c != null && c.length != 0) {
    		if(c.length == 1) {
    			return c;
    		}
    		char[] nC = new char[c.length-1];
    		for(int i = 0; i < nC.length; i++) {
    			nC[i] = c[i];
    		}
    	    
    	    return nC;
    	}
    	return null;
    }
    
	private boolean isLogoutInProgress() {
	    // Set by logout and cancelLogin; cleared by signedOut.
	    return logoutInProgress;
	}
	 
	private void setLogoutInProgress(boolean logoutInProgress) {
	    this.logoutInProgress = logoutInProgress;
	}	

	public boolean isRtcSessionReleased() {
	    // False from loadRtcSession until doRelease. The login path checks it before building a
	    // new session.
	    return rtcSessionReleased;
	}

	private void setRtcSessionReleased(boolean rtcSessionReleased) {
		// Only logs the change, then stores the flag; doRelease calls it under this object's lock.
		if (logger.isLoggable(Level.FINE)) {
			if (rtcSessionReleased) logger.fine("Release old Rtc Session.");
			else logger.fine("Create new Rtc Session.");
		}		
	    this.rtcSessionReleased = rtcSessionReleased;
	}	

}
