package com.ibm.rtc.meetings.connection.utils;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.ui.SAMLLoginHelper;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.UtilsActivator;
import com.ibm.rtccore.HttpRtcController;
import com.ibm.rtccore.RtcController;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.httpclient.LoginResult;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.util.CommandDispatcher;
import com.ibm.rtccore.util.DefaultCommandDispatcher;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Owns one connectivity stack per space: a notification center, three command dispatchers, an HTTP
 * client manager and an RTC controller. After leave() clears them, the getters build a new stack
 * on demand.
 */
public class ConnectionManager {
	private static final Logger logger = Logger.getLogger(ConnectionManager.class.getName());
	
	private NotificationCenter notificationCenter = null;
	private CommandDispatcher requestDispatcher = null;
	private CommandDispatcher updateDispatcher = null;
	private CommandDispatcher controllerDispatcher = null;
	private HttpClientManager clientManager = null;
	private HttpRtcController rtcController = null;
	private MyTokenListener ltpaTokenRefreshListener = null;
	private String spaceId = null;
	private MeetingServerConfig activeServerConfig = null;
	private String meetingsContextRoot = null;
	private CommunityInternal tokenGenCommunity = null;
	private String currentHostURL = null;
	
	/**
	 * The timeout token after which a login using username/password is
	 * attempted in case that there is no response from the token generation 
	 * service. In milliseconds (10 sec / 10000 millisecond default)
	 */ 
	public static final int DEFAULT_TOKEN_TIMEOUT_PERIOD = 10000; 
	public static final String TOKEN_VERIFY_URL = "/verify.jsp?format=json";
	
	private int tokenTimeoutPeriod = DEFAULT_TOKEN_TIMEOUT_PERIOD;
	private static final String COOKIE_NAME_LTPA_TOKEN2 = "LtpaToken2";
	
	/**
	 * Flag set when the token handling mechanism notifies us
	 * that it has a result for us; whether it be a successful 
	 * result (token was correctly generated) or a failure.
	 */
	private boolean tokenHandlerResponded = false;
	
	/**
	 * Constructor
	 * @param spaceId the space identifier
	 */
	public ConnectionManager(String spaceId) {
		this.spaceId = spaceId;
		createRtcStack();
		ltpaTokenRefreshListener = new MyTokenListener();
	}
	
	/**
	 * Sets the  token timeout period.
	 * @param newTimeoutPeriod in milliseconds
	 */
	public void setTokenTimeoutPeriod(int newTimeoutPeriod) {
		this.tokenTimeoutPeriod = newTimeoutPeriod;
	}
	
	/**
	 * Retrieves the  token timeout period.
	 * @return timeout period in milliseconds
	 */
	public int getTokenTimeoutPeriod() {
		return tokenTimeoutPeriod;
	}
	
	
	private void createRtcStack() {
		logger.fine("Creating connectivity stack");

		// The key is the space id plus this instance's hash code, so two managers for the same
		// space get separate notification centers. leave() disposes the center by rebuilding this
		// same key, so the two key formats must stay identical.
		notificationCenter = NotificationCenter.getNotificationCenter(spaceId + " " +this.hashCode());
		requestDispatcher = new DefaultCommandDispatcher("Request Dispatcher "+spaceId);
		updateDispatcher = new DefaultCommandDispatcher("Update Dispatcher "+spaceId);
		controllerDispatcher = new DefaultCommandDispatcher("RTC Controller Dispatcher "+spaceId);
		clientManager = new HttpClientManager(requestDispatcher, updateDispatcher, notificationCenter);
		
		// This only applies when the activator is running and the preference exists. A null value
		// leaves the client manager's default login token ID unchanged.
		if (UtilsActivator.getDefault() != null && UtilsActivator.getDefault().getPreferenceStore().contains("alternateLoginTokenID")) {
			// alternate login token ID
			String altLoginTokenID = UtilsActivator.getDefault().getPref("alternateLoginTokenID");
			if (altLoginTokenID != null)
				clientManager.setAlernateLoginTokenID(altLoginTokenID);
		}
		
		rtcController = new HttpRtcController(5, true, clientManager, notificationCenter, controllerDispatcher);
		clientManager.sendXSTCSRFHeaderWithRequests(true);
	}
	/**
	 * 
	 * @param communityId
	 */
	protected void retrieveTokenForCommunity(String communityId) {
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ConnectionManager.class.getName(),"retrieveTokenForCommunity", communityId);
		}
		
		if (communityId != null && !communityId.equals("")) {
			
			
			CommunityInternal assocCommunityServer = CommunityUtil.getCommunity(communityId);
			
			// tokenGenCommunity records where the listener is registered, so leave() and
			// handleTokenFailure() can detach it. When the community changes, the listener is
			// removed from the old one first.
			if (tokenGenCommunity == null) {
				tokenGenCommunity = assocCommunityServer;
			}
			if (tokenGenCommunity != null && !tokenGenCommunity.equals(assocCommunityServer)) {
				tokenGenCommunity.removeListener(ltpaTokenRefreshListener);
				tokenGenCommunity = assocCommunityServer;				
			}
			
			if (logger.isLoggable(Level.FINER)) {
				if (assocCommunityServer == null) {
					logger.finer("Community Server was null!!");
				}
				else if (assocCommunityServer.getConfig() == null) {
					logger.finer("CommunityServer was not null but communityServer.getConfig was null");
				} else {
					logger.finer("getTokenForCommunity:: community name is -- " + assocCommunityServer.getConfig().getHost());
				}
			}
			if (assocCommunityServer != null) {
				if (assocCommunityServer.getConfig() == null) {
					logger.severe("Community Server Config wsa null!!!");
				}
				String token = assocCommunityServer.getConfig() == null ? null : assocCommunityServer.getConfig().getLoginToken();
				if (token != null) {
					// instantly handle the token generation event
					handleTokenGenerated(communityId, token, assocCommunityServer.getLoginTokenType());
					// remove previous token listeners to avoid aggregation
					assocCommunityServer.removeListener(this.ltpaTokenRefreshListener);
					// The old listener instance must be removed before this reassignment.
					// removeListener is given the instance that was added.
					this.ltpaTokenRefreshListener = new MyTokenListener();
					// add the token listener to catch subsequent token refreshes 
					// done by the community infrastructure
					assocCommunityServer.addListener(ltpaTokenRefreshListener);
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("Added MyTokenListener to coomunity ["+assocCommunityServer+"]");
					}
				} else {
					// no token available yet
					//                			
					// remove the previous token listener
					assocCommunityServer.removeListener(this.ltpaTokenRefreshListener);
					synchronized (this) {
						tokenHandlerResponded = false;
						this.ltpaTokenRefreshListener = new MyTokenListener();
					}
					// Add a new token listener to wait for the token to be generated
					assocCommunityServer.addListener(ltpaTokenRefreshListener);
					// schedule the token timeout job to ensure that
					// a login attempt with username/password will be made
					// in case that the token registration fails
					TokenTimeoutJob timeoutJob = new TokenTimeoutJob("Meeting Token Timeout Job");
					// With the default period this runs after 10000 ms. The job only falls back if
					// no generated or failed event has set tokenHandlerResponded.
					timeoutJob.schedule(tokenTimeoutPeriod);					
				}
			}
						
			logger.finer("Issued call to retrieve LTPA token from community");
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ConnectionManager.class.getName(),"retrieveTokenForCommunity");
		}
	}
	

	/**
	 * Attempt to connect using a hosturl, user name and password.
	 * @param targetServerConfig
	 * @param serverUrl
	 * @param username
	 * @param password
	 * @param meetingServerContext
	 */
	private void handleLoginWithUserNamePasswords(MeetingServerConfig targetServerConfig, String serverUrl,
			String username, String password, String meetingServerContext) {

		// 0 selects a direct connection and 1 a reverse proxy. Any other type configures no
		// connection, but login() below is still called.
		if (targetServerConfig.getConnectionType() == 0) {
			logger.finer("Logging in via password");
			this.connectDirect(targetServerConfig.getMeetingServerId(), serverUrl, username, password, meetingServerContext);
		} else if (targetServerConfig.getConnectionType() == 1) {
			connectViaReverseProxy(targetServerConfig.getMeetingServerId(), serverUrl, username, password, meetingServerContext);
		}

		logger.fine("Logging In");
		clientManager.login();
	}
	
	/**
	 * Host URL, user name and password all come from the given configuration.
	 */
	public void login(MeetingServerConfig targetServerConfig, String meetingServerContext) {
		
		this.meetingsContextRoot = meetingServerContext;
		currentHostURL = targetServerConfig.getFullyQualifiedServerUrl();

		if (clientManager == null) {
			createRtcStack();
		}
		loginToServerInPreference(targetServerConfig, currentHostURL, targetServerConfig.getLoginUserName(), targetServerConfig.getPassword(), meetingServerContext);
	}
	

    /**
     * A stored configuration matching serverUrl takes precedence. Only when none is found does
     * this connect directly with the supplied credentials.
     */
    public void login(String securitySource, String serverUrl, String tenantID, String username, String password, String meetingServerContext) {
    	
    	if (logger.isLoggable(Level.FINE)) {
    		logger.entering(ConnectionManager.class.getName(),"login", new Object[] { securitySource, serverUrl, tenantID, username, meetingServerContext });
    	}
    	meetingsContextRoot = meetingServerContext;
    	this.currentHostURL = serverUrl;
    	
    	if (clientManager == null) {
    		createRtcStack();
    	}
    	
    	MeetingServerConfig serverConfig = PreferencesUtil.getServerConfigByServerName(serverUrl);
    	
    	if (serverConfig != null) {
    		loginToServerInPreference(serverConfig, securitySource, username, password, meetingServerContext);
    	}
    	else {
    		
    		logger.log(Level.FINE, "No Server Configuration found, logging in directly to ({0})", serverUrl);
    		connectDirect(serverUrl, securitySource, username, password, meetingServerContext);
    		logger.log(Level.FINE, "No alternate routes found for host -- {0}. Logging in directly...", securitySource);
    		logger.log(Level.FINE, "Host name: {0}", securitySource);
			clientManager.login();

    	}
    	
    	if (logger.isLoggable(Level.FINE)) {
    		logger.exiting(ConnectionManager.class.getName(),"login");
    	}
    }
	
    /**
     * Connects given the serverConfig
     * 
     * @param serverConfig - The serverConfig that represents what host to connect to
     * @param serverUrl - The server URL
     * @param username - The username to use use, if serverConfig didn't have username
     * @param password - The password, if serverConfig didn't have password
     * @param meetingServerContext - The meeting server context we are using
     */
	private void loginToServerInPreference(MeetingServerConfig serverConfig, String serverUrl, String username, String password, String meetingServerContext) {
		
		// Keep for handling failure and for moving us over to a community if we switch
		currentHostURL = serverUrl;
		// Kept so that token callbacks and handleTokenFailure() can later retry against the same
		// server.
		activeServerConfig = serverConfig;

		// definitively set whether tokens should be used from the tokenOnly preference
		if (UtilsActivator.getDefault().getPreferenceStore().contains("tokenOnly")) {
			// The preference is stored as a string. Boolean.parseBoolean gives true only for
			// "true" in any letter case; anything else, including null, gives false. This
			// overwrites the configuration's token flag on every login.
			boolean isTokenOnly = Boolean.parseBoolean(UtilsActivator.getDefault().getPref("tokenOnly"));
			logger.fine("isTokenOnly ("+isTokenOnly+")");
			serverConfig.setShouldUseCommunityTokens(isTokenOnly);
		}

		// make log statement
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Server Configuration Found (ConnectionType:"+serverConfig.getConnectionType()+", UseCommCreds:"+serverConfig.useCommunityCredentials()+", UseTokens:"+serverConfig.shouldUseCommunityTokens()+")");
		}		
		
		// Precedence: login module first, then community tokens (both flags must be true), then
		// user name and password.
		if (serverConfig.shouldUseLoginModule()) {
			getHttpClientManager().setDestinationWebSvcPassword(serverConfig.getPassword());
			getHttpClientManager().connectWithLoginModule(serverConfig.generateLoginModule());
			getHttpClientManager().login();
		} else if (serverConfig.useCommunityCredentials() && serverConfig.shouldUseCommunityTokens()) {
			logger.finer("Logging in via token");
			retrieveTokenForCommunity(serverConfig.getCommunityServerId());
		} else {
			handleLoginWithUserNamePasswords(serverConfig, serverUrl, username, password, meetingServerContext);
		}
	}
	
	/**
	 * Attempts to connect to a specified server URL by first
	 * issuing a proxy login.
	 * If the connection to the proxy is successful, the second
	 * argument represents the destination that the user is
	 * attempting to access.
	 * 
	 * The server URL may take any of the following forms:
	 * serverURL/pathToReverseProxy
	 * http://server:port/pathToReverseProxy
	 * https://server:port/pathToReverseProxy
	 * If http or https is not specified, http is assumed
	 * If :port is not specified, default port is assumed
	 * If pathToReverseProxy is not specified, / is assumed
	 * 
	 * @param securitySource Server name
	 * @param serverURL server
	 * @param username
	 * @param password
	 * @param meetingServerContext meeting server context
	 */
	protected void connectViaReverseProxy(String securitySource, String serverURL, String username, String password, String meetingServerContext) {
		
		// break out the arguments
		boolean isHTTPS = false;
		int pathIdx, hostIdx = 7;
		String hostUrl = serverURL;
		pathIdx = hostUrl.indexOf("http://");
		if (pathIdx == -1) { // if not http://, try https://
			pathIdx = hostUrl.indexOf("https://");
			if (pathIdx != -1) { // if is https
				isHTTPS = true;
				hostIdx = 8;
			}
		} 
		
		// if no http header present, assume http
		if (pathIdx == -1) {
			hostUrl = "http://" + hostUrl;
		}
		
		// find end of host name
		pathIdx = hostUrl.indexOf("/", hostIdx);
		
		if (pathIdx == -1) {
			pathIdx = hostUrl.length();
		}
		
		// break out host and path (assume / is path if / not found)
		String protocol = hostUrl.substring(0, hostIdx);
		String host = hostUrl.substring(hostIdx, pathIdx);
		String path = hostUrl.substring(pathIdx, hostUrl.length());
		// Only one trailing slash is trimmed, so a path of "/" becomes "".
		if (path.endsWith("/")) path = path.substring(0, path.length()-1);

		String reverseProxyUsername = PreferencesUtil.getReverseProxyUserName2(securitySource);
		String reverseProxyPassword = PreferencesUtil.getReverseProxyPassword2(securitySource);
		
		if (host != null && !host.equals("")) {
			clientManager.connectViaReverseProxy(protocol + host, path, reverseProxyUsername, reverseProxyPassword, username, password, meetingServerContext);
		}
		
		if (PreferencesUtil.getUseHttpProxyForServer(securitySource)) {
			String proxyHostname = PreferencesUtil.getHttpProxyHost2(securitySource);
			String proxyPort = PreferencesUtil.getHttpProxyPort2(securitySource);
			// Integer.parseInt throws NumberFormatException when the stored port is null or not
			// numeric.
			getHttpClientManager().connectViaForwardReverseProxies(protocol + host, path, reverseProxyUsername, reverseProxyPassword, proxyHostname, Integer.parseInt(proxyPort), "", "", username, password, meetingServerContext);
		} else if (host != null && !host.equals("")) {
			clientManager.connectViaReverseProxy(protocol + host, path, reverseProxyUsername, reverseProxyPassword, username, password, meetingServerContext);
		}
		
		if (isHTTPS) {
			SSLProtocolSocketFactory sslProtocolSocketFactory = new SSLProtocolSocketFactory();
			Protocol httpsProtocol = new Protocol("https", sslProtocolSocketFactory, 443);
			getHttpClientManager().getHttpClient().getHostConfiguration().setHost(host, 443, httpsProtocol);
			// Protocol.registerProtocol is process-wide. Every commons-httpclient connection using
			// the "https" scheme picks up this socket factory.
			Protocol.registerProtocol("https", httpsProtocol);
		}
	}
	
	/**
	 * Sets up a token-based connection, directly or through a forward proxy, then logs in and
	 * returns the login result.
	 */
	protected LoginResult connectDirectViaToken(MeetingServerConfig securitySourceConfig, 
			String ltpaToken, String ltpaTokenType, String meetingServerContext, String meetingVerifyUrl) {
		
		logger.log(Level.FINE, "Connecting directly via token.");
		
		CommunityInternal communityServer = CommunityUtil.getCommunity(securitySourceConfig.getCommunityServerId());
		/*If the community is a SC community and federated login is enabled,
		get the LtpaToken2 instead and register it at Meetings via LtpaToken2 cookie*/
		if (isSCFederatedLoginEnabled() && CommunityUtil.isSmartCloudCommunity(communityServer) && CommunityUtil.isSAMLCommunity(communityServer)) {
			// For a SmartCloud SAML community with federated login enabled, the caller's token and
			// type are replaced by an LtpaToken2 service token. The token is requested for the
			// server URL plus "/stmeetings/". The alternate token ID stays set on the client
			// manager for later requests.
			clientManager.setAlernateLoginTokenID(COOKIE_NAME_LTPA_TOKEN2);
			ltpaTokenType = COOKIE_NAME_LTPA_TOKEN2;
			String targetUrl = securitySourceConfig.getFullyQualifiedServerUrl();
			if (targetUrl != null)
				targetUrl = targetUrl + "/stmeetings/";
			ltpaToken = SAMLLoginHelper.getServiceToken(communityServer.getConfig(), targetUrl);
		}
		
		String uniqueId = securitySourceConfig.getMeetingServerId();
		
		if (PreferencesUtil.getUseHttpProxyForServer(uniqueId)) {
			String proxyHostname = PreferencesUtil.getHttpProxyHost2(uniqueId);
			String proxyPortStr = PreferencesUtil.getHttpProxyPort2(uniqueId);
			// A missing port string leaves 0. This passes the -1 check below.
			int proxyPort = 0;
			if (proxyPortStr != null) {
				proxyPort = Integer.parseInt(proxyPortStr);
			}
			if (logger.isLoggable(Level.FINE)) logger.fine("Connecting via forward proxy -- " + proxyHostname + ":" + proxyPort);
			String proxyUserName = PreferencesUtil.getHttpProxyUserName2(uniqueId);
			String proxyPassword = PreferencesUtil.getHttpProxyPassword2(uniqueId);
			if (proxyUserName == null) proxyUserName = "";
			if (proxyPassword == null) proxyPassword = "";
			// If the proxy host is empty or the server URL preference is unset, no connection is
			// configured, but login() is still called below.
			if (proxyHostname != null && !proxyHostname.equals("") && proxyPort != -1) {
				// only connect when a server URL is configured
				if (PreferencesUtil.getServerUrl2(uniqueId) != null && !PreferencesUtil.getServerUrl2(uniqueId).equals("")) {
					String serverUrl = securitySourceConfig.getFullyQualifiedServerUrl();
					String username = securitySourceConfig.getLoginUserName();
					logger.log(Level.FINE, "Connecting via forward proxy NOW to server -- {0}", serverUrl);
					getHttpClientManager().connectWithLtpaTokenViaProxy(serverUrl, username, ltpaToken, ltpaTokenType, proxyHostname, proxyPort, proxyUserName, proxyPassword, meetingServerContext, meetingVerifyUrl);
				}
			} 
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("logging in directly via token to -- " + securitySourceConfig.getFullyQualifiedServerUrl());
			}
			
			getHttpClientManager().connectWithLtpaToken(securitySourceConfig.getFullyQualifiedServerUrl(), securitySourceConfig.getLoginUserName(), ltpaToken, ltpaTokenType, meetingServerContext, meetingVerifyUrl);
		}
		
		return clientManager.login();
	}
	
	/**
	 * Same URL split as connectViaReverseProxy. Here an empty path is passed as null, and proxy
	 * settings come from the configuration object rather than from preferences.
	 */
	protected LoginResult connectWithTokenViaReverseProxy(MeetingServerConfig securitySourceConfig, 
			String ltpaToken, String ltpaTokenType, String meetingServerContext, String meetingVerifyUrl) {
		
		if (logger.isLoggable(Level.FINER)) logger.finer("Connecting via token to reverse proxy -- " + securitySourceConfig.getFullyQualifiedServerUrl());
		
		String serverUrl = securitySourceConfig.getFullyQualifiedServerUrl();
		String username = securitySourceConfig.getLoginUserName();
		
		if (logger.isLoggable(Level.FINER)) logger.finer("Retrieved LTPA token from community");
		
		// break out the arguments
		int pathIdx, hostIdx = 7;
		String hostUrl = serverUrl;
		pathIdx = hostUrl.indexOf("http://");
		if (pathIdx == -1) { // if not http://, try https://
			pathIdx = hostUrl.indexOf("https://");
			if (pathIdx != -1) { // if is https
				hostIdx = 8;
			}
		} 
		
		// if no http header present, assume http
		if (pathIdx == -1) {
			hostUrl = "http://" + hostUrl;
		}
		
		// find end of host name
		pathIdx = hostUrl.indexOf("/", hostIdx);
		
		if (pathIdx == -1) {
			pathIdx = hostUrl.length();
		}
		
		// break out host and path (assume / is path if / not found)
		String protocol = hostUrl.substring(0, hostIdx);
		String host = hostUrl.substring(hostIdx, pathIdx);
		String path = hostUrl.substring(pathIdx, hostUrl.length());
		if (path.endsWith("/")) path = path.substring(0, path.length()-1);

		String reverseProxyUsername = securitySourceConfig.getReverseProxyUserName();
		String reverseProxyPassword = securitySourceConfig.getReverseProxyPassword();
			
		if (path.equals("")) {
			path = null;
		}
		
		if (PreferencesUtil.getUseHttpProxyForServer(securitySourceConfig.getMeetingServerId())) {
			String proxyHostname = securitySourceConfig.getProxyServerName();
			String proxyPort = securitySourceConfig.getProxyServerPort();
			getHttpClientManager().connectWithTokenViaForwardReverseProxies(protocol + host, path, reverseProxyUsername, reverseProxyPassword, proxyHostname, Integer.parseInt(proxyPort), "", "", username, ltpaToken, ltpaTokenType, meetingServerContext, meetingVerifyUrl);
		} else if (host != null && !host.equals("")) {
			getHttpClientManager().connectWithTokenViaReverseProxy(protocol + host, path, reverseProxyUsername, reverseProxyPassword, username, ltpaToken, ltpaTokenType, meetingServerContext, meetingVerifyUrl);
		}
		
		return clientManager.login();
	}	
	
	/**
	 * When activeServerConfig is not set, the token step is skipped. For federated SAML
	 * communities a full token login is made first, with empty token strings that
	 * connectDirectViaToken replaces with the service token. The password connection below is
	 * still configured afterwards.
	 */
	protected void connectDirect(String securitySource, String serverUrl, String username, String password, String meetingServerContext) {
		
		CommunityInternal communityServer = this.activeServerConfig == null ? null : CommunityUtil.getCommunity(this.activeServerConfig.getCommunityServerId());
		/*If the community is a SC community and federated login is enabled,
		connect via token first*/
		if (this.activeServerConfig != null && isSCFederatedLoginEnabled() && CommunityUtil.isSmartCloudCommunity(communityServer) && CommunityUtil.isSAMLCommunity(communityServer)) {
			connectDirectViaToken(this.activeServerConfig, "", "", meetingsContextRoot, TOKEN_VERIFY_URL);
		}
		if (PreferencesUtil.getUseHttpProxyForServer(securitySource)) {
			String proxyHostName = PreferencesUtil.getHttpProxyHost2(securitySource);
			String proxyPort = PreferencesUtil.getHttpProxyPort2(securitySource);
			
			if (logger.isLoggable(Level.FINER)) logger.finer("Connecting via forward proxy -- " + proxyHostName + " -- to server -- " + serverUrl);
			// 0 is used when no port preference is stored.
			int proxyPortInt = 0;
			if (proxyPort != null) {
				proxyPortInt = Integer.parseInt(proxyPort);
			}
			String proxyUserName = PreferencesUtil.getHttpProxyUserName2(securitySource);
			String proxyPassword = PreferencesUtil.getHttpProxyPassword2(securitySource);
			if (proxyHostName != null && !proxyHostName.equals("") && proxyPortInt != -1) {
				getHttpClientManager().connectWithProxy(serverUrl, username, password, proxyHostName, proxyPortInt, proxyUserName, proxyPassword, meetingServerContext);
			}
		} else {
			logger.log(Level.FINER, "Connecting directly to server -- {0}", serverUrl);
			getHttpClientManager().connect(serverUrl, username, password,  meetingServerContext);
		}
	}
	
	/**
	 * The getters rebuild the stack if leave() has already torn it down.
	 */
	public void handleConnectionFailure() {
		this.getRtcController().clearConnectionState();
		this.getHttpClientManager().setLoggedIn(false);
	}
	
	/**
	 * Dispatchers are stopped before the controller leaves and the client manager stops. All
	 * fields are then cleared, so the next getter call builds a fresh stack. The notification
	 * center is disposed using the same key it was created with.
	 */
	public void leave() {
		if (requestDispatcher != null) {
			requestDispatcher.stop(false);
			logger.fine("Request dispatcher stopped");
		}
		if (updateDispatcher != null) {
			updateDispatcher.stop(false);
			logger.fine("Update dispatcher stopped");
		}
		if (this.controllerDispatcher != null) {
			this.controllerDispatcher.stop(false);
		}
		if (rtcController != null) {
			rtcController.leave(spaceId);
		}
		if (clientManager != null) {
			clientManager.stop();
		}
		clientManager = null;
		rtcController = null;
		if (spaceId != null) {
			NotificationCenter.disposeNotificationCenter(spaceId + " " + this.hashCode());
		}
		notificationCenter = null;
		requestDispatcher = null;
		updateDispatcher = null;
		controllerDispatcher = null;
		
		if (tokenGenCommunity != null) {
			// remove token listener
			tokenGenCommunity.removeListener(ltpaTokenRefreshListener);
		}		
		ltpaTokenRefreshListener = null;
	}
	
	public RtcController getRtcController() {
		if (rtcController == null) {
			createRtcStack();
		}
		return rtcController;
	}
	
	public NotificationCenter getNotificationCenter() {
		if (notificationCenter == null) {
			createRtcStack();
		}
		return notificationCenter;
	}
	
	public HttpClientManager getHttpClientManager() {
		if (clientManager == null) {
			createRtcStack();
		}
		return clientManager;
	}

    /**
     * Connect via token.
     * @param communityId
     * @param ltpaToken
     * @param ltpaTokenType
     */
    protected void handleTokenGenerated(String communityId, String ltpaToken, String ltpaTokenType) {
    	    	
    	if (logger.isLoggable(Level.FINER)) {
    		logger.entering(ConnectionManager.class.getName(),"handleTokenGenerated", new String[] {communityId });
    	}
    	
		if (getHttpClientManager().isLoggedIn()) {
			logger.finer("Already logged in, issuing login(false)");
			getHttpClientManager().setLtpaToken(ltpaToken);
			getHttpClientManager().setLtpaTokenType(ltpaTokenType);
			getHttpClientManager().login(false);
		} else {
			logger.finer("Not yet logged in, logging in");
			
			int connectionType = activeServerConfig.getConnectionType();
			LoginResult result = null;
			if (connectionType == 0) {
				if (activeServerConfig.useCommunityCredentials()) {
					logger.fine("Connecting Direct Via Token to Server");
					result = connectDirectViaToken(activeServerConfig, ltpaToken, ltpaTokenType, meetingsContextRoot, TOKEN_VERIFY_URL);
				}
			} else if (connectionType == 1) {
				logger.finer("Connecting Via Reverse Proxy");
				if (activeServerConfig.useCommunityCredentials()) {
					logger.finer("Connecting With Token Via Reverse Proxy");
					result = connectWithTokenViaReverseProxy(activeServerConfig, ltpaToken, ltpaTokenType, meetingsContextRoot, TOKEN_VERIFY_URL);
				}
			}
			
			if (result != null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Result status code: "+result.statusCode);
					logger.fine("Result Exception: "+result.executionException);
				}
				
				if (getHttpClientManager().isLoggedIn()) {
					logger.fine("Successfully used token to login");
				} else {
					// A 401 retries with user name and password but keeps tokens allowed. A 302
					// retries with tokens disabled. An execution exception fires ConnectionFailed,
					// and anything else fires LoginError.
					if (result.statusCode == 401) {
						logger.fine("Using tokens returned a 401, reverting to username/password (still allowing tokens)");
						this.handleTokenFailure(true);
					} else if (result.statusCode == 302 || result.statusCode == 401) {
						// we reached a 302 or 401 and didn't login
						logger.fine("Using Tokens returned a 302, but did not allow us to login, reverting to username/password");
						this.handleTokenFailure(false);
					} else if (result.executionException != null) {
						logger.fine("Exception occurred, firing CONNNECTION FAILED event");
						notificationCenter.notify(this, "ConnectionFailed", result.method);
					} else {
						logger.fine("Firing UNKNOWN LOGIN ERROR event");
						notificationCenter.notify(getHttpClientManager(), "LoginError", result.method);
					}
				}
			}
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ConnectionManager.class.getName(),"handleTokenGenerated");
		}
	}
    
    /**
     * Listens for token lifecycle events from the community.
     */
    private class MyTokenListener extends CommunityListenerAdapter {
		public void handleCommunityLifecycleEvent(
				CommunityLifecycleEvent lifecycleEvent) {
			// 5: login token generated
			if (lifecycleEvent.getType() == CommunityLifecycleEvent.TYPE_LOGIN_TOKEN_GENERATED) {
				
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Token generated");
				}
				// Set before handling, so that a pending TokenTimeoutJob does not start a second
				// fallback login.
				synchronized (ConnectionManager.this) {
					if (this != ltpaTokenRefreshListener) {
						return;
					}
					tokenHandlerResponded = true;
				}
				String communityId = lifecycleEvent.getCommunityId();
				handleTokenGenerated(communityId, lifecycleEvent.getLoginToken(), lifecycleEvent.getLoginTokenType());
			// 6: login token generation failed
			} else if (lifecycleEvent.getType() == CommunityLifecycleEvent.TYPE_GENERATE_LOGIN_TOKEN_FAILED) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Token generation failed -- " + lifecycleEvent.getErrorMessage() + ";" + lifecycleEvent.getCommunityId());
				}
				synchronized (ConnectionManager.this) {
					if (this != ltpaTokenRefreshListener) {
						return;
					}
					tokenHandlerResponded = true;
				}
				handleTokenFailure(false);
			}
		}
	}
	
	/**
	 * An Eclipse Job, so run() executes on a worker thread once the scheduled delay has passed. It
	 * does nothing if a token event already arrived.
	 */
	private class TokenTimeoutJob extends Job {

		/**
		 * Constructor.
		 * @param name name for Eclipse progress monitor
		 */
		public TokenTimeoutJob(String name) {
			super(name);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// no token response within the timeout period:
			// remove community listener to prevent future event delivery
			MyTokenListener listener;
			synchronized (ConnectionManager.this) {
				if (tokenHandlerResponded) {
					return Status.OK_STATUS;
				}
				tokenHandlerResponded = true;
				listener = ltpaTokenRefreshListener;
				ltpaTokenRefreshListener = null;
			}
			tokenGenCommunity.removeListener(listener);
			handleTokenFailure(false);
			
			return Status.OK_STATUS;
		}

	}

	/**
	 * Handle the next best login scenario
	 * when the token handling fails.
	 * @param isCommunityUp
	 */
	private void handleTokenFailure(boolean isCommunityUp) {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Handling Token Failure (" + isCommunityUp + ")");
		}
		
		// set whether community tokens may still be used
		activeServerConfig.setShouldUseCommunityTokens(isCommunityUp);
		
		if (this.tokenGenCommunity != null) {
			// remove token listener
			this.tokenGenCommunity.removeListener(ltpaTokenRefreshListener);
		}		
		ltpaTokenRefreshListener = null;

		// fall back to username/password unless only tokens are allowed
		if (UtilsActivator.getDefault().getPreferenceStore().contains("tokenOnly")) {
			boolean isTokenOnly = Boolean.parseBoolean(UtilsActivator.getDefault().getPref("tokenOnly"));
			logger.fine("isTokenOnly ("+isTokenOnly+")");
			if (!isTokenOnly) {
				handleLoginWithUserNamePasswords(activeServerConfig, currentHostURL, activeServerConfig.getLoginUserName(), activeServerConfig.getPassword(), meetingsContextRoot);
			}	
		} else {
			logger.fine("no Token preference set");
			handleLoginWithUserNamePasswords(activeServerConfig, currentHostURL, activeServerConfig.getLoginUserName(), activeServerConfig.getPassword(), meetingsContextRoot);
		}
		
	}
	
	private boolean isSCFederatedLoginEnabled() {
		// The key is used exactly as stored. A missing preference parses as false.
		return Boolean.parseBoolean(UtilsActivator.getDefault().getPref("scFedratedLoginEnabled"));
	}
}
