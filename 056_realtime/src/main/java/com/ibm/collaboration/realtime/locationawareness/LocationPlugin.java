/*
 * Works out where the user is from the local network, publishes it, and reports it to location
 * servers. On login, getLocalNetLocation reads the machine's address, subnet, netmask and router
 * MAC through NativeNetInfo. That reading is matched against stored profiles in locationprofmgr,
 * or sent over SOAP to a location server when none fits. The result goes into currentLocConfig,
 * then out as community locations, status extensions and message events. Four Eclipse jobs do the
 * background work: a two-minute network poll, a queue of location updates, batched
 * partner-location queries, and heartbeats sent over SOAP with a UDP fallback. configureServer
 * must run before any job has a server, and loggedIn starts and stops the jobs.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.location.nls.NLSSoapBindingStub;
import com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.WhereWasRequest;
import com.ibm.collaboration.realtime.location.strings.LogMessages;
import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.location.wals.WALSSoapBindingStub;
import com.ibm.collaboration.realtime.location.wals.WasAt;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.SimpleTimeZone;
import com.ibm.icu.util.TimeZone;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rtc.web.utils.AdvancedLicense;
import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtc.web.utils.IAdvancedLicense;
import com.ibm.rtc.web.utils.LoginUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;

/**
 * Responsible for location of a user.
 */
public class LocationPlugin extends RtcUIPlugin implements IAdvancedLicense {

	/**
	 * Singleton set by the constructor and returned by getDefault. Inner jobs and static helpers
	 * read plugin state through it.
	 */
	private static LocationPlugin plugin;
	/**
	 * Set to true by getIPType when a checked address resolves to IPv6, and never set back to
	 * false anywhere in this class. It then selects bracketed hosts in SOAP URLs, the "::1"
	 * loopback fallbacks, the "128" host-only netmask rule, and which MAC getter
	 * getLocalNetLocation uses.
	 */
	private boolean isIPv6 = false;

	
	/**
	 * Used as the source class name in logger.entering and logger.exiting calls.
	 */
	private static final String className = LocationPlugin.class.getName();
	public static final Logger logger = Logger.getLogger(LocationPlugin.class.getName());

	
    /**
     * Preference keys read through the preference store. start combines the manual-mode keys, the
     * heartbeat and isLocationShared read the share key, and onLocationChange reads the
     * show-profile-window key to decide about alerts.
     */
    public final static String PREF_MANUAL_MODE_VISIBLE = "manualModeVisible";
    public final static String PREF_MANUAL_MODE_SELECTED = "manualModeSelected";
    public final static String PREF_SHOW_PROF_WINDOW = "showProfWindow";
    public final static String PREF_ADVANCED_VIEW = "advancedView";
    public final static String PREF_SHARE_INFO = "optIn";
    public final static String PREF_LOGIN_RESPONSE_DELAY = "loginResponseDelay";
    public final static String PREF_LOCATION_SAVED = "locationSaved";
    public final static String PREF_FORCE_MANUAL_MODE = "forceManualMode";
    
	/**
	 * Set when the new-location alert is put off because a location query is still pending. The
	 * first to see it of the ten-second timeout job, licenseCheckComplete (when unlicensed) and
	 * licenseCheckError clears it and shows the alert. A server answer or a stored-profile match
	 * clears it without an alert.
	 */
	private boolean isAlertPendingByAdvanced = false;
    
	/**
	 * Delay in milliseconds before the first heartbeat run after the job is started, restarted or
	 * resumed.
	 */
	private static final int HEARTBEAT_DELAY = 3000;	// fast initial delay
	
	/**
	 * Resource bundle.
	 */	
	private ResourceBundle resourceBundle;
	
	/**
	 * The view
	 */
	private LocationAwarenessView view;
	
	/**
	 * variable to indicate that the location has user specified names
	 * and should not be set by the profile manager.
	 */
	private boolean isLocationNamed = false;

	/**
	 * Constructor
	 */
	public LocationPlugin() {
		// The singleton is assigned before the bundle lookup. A missing resource bundle leaves
		// resourceBundle null, and getResourceString then returns every key unchanged.
		super();
		plugin = this;
		try {
			resourceBundle = ResourceBundle
				.getBundle("com.ibm.collaboration.realtime.locationawareness.EclipsePluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}
	
	 /**
	  * Resolves the address and flags IPv6. The flag is only ever raised here, so once any address
	  * has been IPv6 this returns true on every later call. A host that cannot be resolved is
	  * logged and the current flag value is returned.
	  */
	 public boolean getIPType(String localAddress) {
			try {
				InetAddress inetAddr = InetAddress.getByName(localAddress);
			if (inetAddr instanceof Inet6Address) { //ipv6
			  isIPv6  = true;
			}} catch(UnknownHostException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING,e.getMessage(), e);
				}
			}
				return isIPv6;
	}
	
	/**
	 * Returns the view for the location awareness plug-in
	 * @return instance of LocationAwarenessView
	 */
	public LocationAwarenessView getLocationView() {
		// Created on the first request and reused for the life of the plugin.
		if (view == null)
			view = new LocationAwarenessView();
		return view;
	}

	/**
	 * Shared ICU formatter with pattern "h:mm a EEE", which prints a time such as "3:05 PM Tue".
	 * It is used only to render WasAt timestamps in FINEST log lines.
	 */
	private static final SimpleDateFormat sdfTimestamp = 
		new SimpleDateFormat("h:mm a EEE");

	/**
	 * True between the first login notification and the logout of the last community, or stop.
	 * testNetLocation, the heartbeat content, isAValidLocation and the "enabled" event property
	 * all depend on it.
	 */
	private boolean loggedIn = false;
	/**
	 * Guarded by the synchronized initialize. A full logout in loggedIn resets it, so the next
	 * initialize runs doInitialize again.
	 */
	private boolean isInitialized;
	/**
	 * Last active value handled by onLocationChange. A call that is not forced and has the same
	 * value returns before the network is reread. It is also sent as the "active" event property.
	 */
	private boolean currentActive = true;
	/**
	 * True once a location query succeeded on a valid network. testNetLocation uses it to query
	 * again for an unchanged network that could not be reached before.
	 */
	private boolean connectedToNetwork = false;
	
	// Set if we should be allowed to update the offical Postal Code
	// as well as our location
	private boolean allowEditPostalLocation = false;
	
	// Server override information, if available through the 
	// whereWasServerOverride property
	private boolean whereWasServerOverride = false;
	
	// Debug preference
	private boolean nlsDebug = false;
	
    // the location server preference is valid for the current advanced server
    // - If the property locationServerAddr is set
    // - If advanced is licensed and the location server address and port are obtained from
    //   the BCS preferences of the advanced server
    public boolean laServerValid = false;
	
    // Specifies whether the current location should be updated to the server
    public boolean shareableNetworkLocation = true;

    /**
     * Set on login so that the next poll by TestLocationJob passes a forced notice to
     * testNetLocation. The job clears it after that poll.
     */
    public boolean forceNoticeOnTestNetLocation = false;
	// Is the plugin in manual mode or not? In manual mode, IP address
	// based location is not determined
	private boolean manualMode = false;
	
	// match found is set if the location is found in the local profile store
    public boolean  matchfound =  false;
	
	// set if the LocationServerAddress property has changed
	
    public boolean  networkchanged = true;
	
	//
	// Set to true if the location is unknown.  This initially true,
	// but is set false the first time the location is determined.
	public boolean locationQueryPending = true;
	/**
	 * locationUnknown is set to true on login, logout and on an invalid network. It is cleared
	 * when a query or update succeeds, or when onLocationChange accepts a new network.
	 * onLocationChange turns it into the displayed "unknown" text.
	 */
	public boolean locationUnknown = true;
	
	//
	// See TestLocationJob
	private TestLocationJob testLocationJob;
	
	/**
	 * Created on first use by getDatagramSocket for UDP heartbeats, then closed and set to null in
	 * stop.
	 */
	private DatagramSocket datagramSocket = null;
	

	// 
	// The current location-server port#
	private String locationServerPort;
	
	// For synchronizing the getProflie / onLocationChange operations
	private final Object currentLocationLock = new Object();
	
	//
	// The last tested location
	public TestableNetLocation currentTNL = null;
	
	//
	// Cache and provides the location server address, which either 
	// comes from a user specified value via a property
	// or it is obtained automatically based on the current advanced
	// community.
    public InetAddressCache locationServerAddrCache;
	
    // used for loading the location profile config file only once
    public int loadLocConfig=0;
    
    // Manages the stored location profiles
	public LocProfileMgr locationprofmgr = new LocProfileMgr();
	 /**
	  * The profile in effect. clearLocProfile, setCurrentLocationConfig, stored-profile matches
	  * and manualLocationsInit replace it. Heartbeats, status extensions, the Location object and
	  * sharing checks all read from it.
	  */
	 public  LocProfileConfig currentLocConfig = new LocProfileConfig();
	
	//
	// The current location of the user
	//
     public String currentLocation = "";
     /**
      * Filled by copyResponseFields. The shared text is the "City, State, Country" form built by
      * generateProfileName, and is only filled while it still holds the empty literal it starts
      * with or is reset to on logout. The personal text falls back to the shared one when the
      * server sends none.
      */
     public String currentPersonalLocation = "";
     public String currentSharedLocation = "";
     /**
      * Postal and country codes from the last response, stored as "" when the response holds null.
      */
     public String currentPostalCode = "";

	//
	// The current country code of the user
	//
     public String currentCountryCode = "";
    	
	//
	// The current network/IP/MAC address of the user
	//
     public NetLocation currentNetLoc = new NetLocation("", "", "", "");
	
     //
     	// The last known location values, as stored in the properties
     	//
         public String lastKnownCountryCode = null;
         /**
          * Persisted as properties after a query that returned them, and read back in
          * doInitialize. The country and postal codes are saved only as a pair, when both are
          * non-empty.
          */
         public String lastKnownPostalCode = null;
         public String lastKnownPersonalLocation;
         public String timezoneIDs = null;
	// Last results from native network routine
	String SelectedRouteLocalIpAddr;
	String my_host;
	/**
	 * Route details from the last getLocalNetLocation call. They are copied into every
	 * location-change event and into the summary log line written by onLocationChange.
	 */
	String DefaultRouteLocalIpAddr;
	String DefaultRouteIpSubnet;
	String DefaultRouteIpMask;
	String DefaultRouterMacAddr = null;

	/**
	 * Job to query to the WhereWas server
	 */
	private WasAtJob wasAtJob;
	/**
	 * Job to submit/vote on the location to the NLS server
	 */
	public SubmitLocationJob submitLocationJob;

	/**
	 * Job that sends heartbeat's to the WhereWas server
	 */
	private HeartbeatJob heartbeatJob;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Manual mode is on when both the visible and selected preferences are true, or when the
		// force preference is true. For example, visible true, selected false and force false
		// leaves it off, so IP-based lookup stays active.
		manualMode = (getPreferenceStore().getBoolean(PREF_MANUAL_MODE_VISIBLE) &&
				getPreferenceStore().getBoolean(PREF_MANUAL_MODE_SELECTED)) ||
				getPreferenceStore().getBoolean(PREF_FORCE_MANUAL_MODE);
		if (logger.isLoggable(Level.FINE) && getPreferenceStore().getBoolean(PREF_FORCE_MANUAL_MODE)){
			logger.fine("Force to set manual mode as true.");
	    }		
		// Registers this plugin with AdvancedLicense. licenseCheckComplete and licenseCheckError
		// below react to license results by reconfiguring the server or releasing a deferred
		// alert.
		AdvancedLicense.register(this);
	}
	
	/**
	 * Lazily create and return the DatagramSocket used for UDP heartbeats.
	 * @return the socket, or null if it could not be created
	 */
	private DatagramSocket getDatagramSocket() {
		// One unbound socket on an ephemeral port, created on the first UDP heartbeat and reused
		// until stop closes it. If creation fails, it is logged and null is returned, and creation
		// is tried again on the next call.
		if (datagramSocket == null) {
			try {
				datagramSocket = new DatagramSocket();
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, Messages.LocationAwarenessPlugIn_160, e);
				datagramSocket = null;
			}
		}
		return datagramSocket;
	}

	/*
	** Returns the IP address currently in use on the local machine.
	*/
	protected String getDefaultLocalIpAddr() {

		// Returns the local host's address. When the local host cannot be resolved, it returns the
		// loopback literal of the family chosen by isIPv6, for example "::1" once any IPv6 address
		// has been seen.
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, LogMessages.getDefaultLocalIpAddrCalled);
		}//end if

		try {
			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, LogMessages.getHostAddress);
			}
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, LogMessages.getHostAddressFailed);
			}
			if (isIPv6) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, LogMessages.getHostAddressReturnedIPv6);
				}				
				return "::1";
			}
			else  {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, LogMessages.getHostAddressReturnedIPv4);
				}
				return "127.0.0.1";
			}

		}//end catch
	}//end getDefaultLocalIpAddr

	/**
	 * Initialize this plugin
	 */
	protected synchronized void initialize() {
		// Runs doInitialize at most once per login cycle. The loggedIn logout path clears
		// isInitialized, so a later call sets everything up again.
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "LocationPlugin.initialize entry.  Initialized:"+isInitialized);
		if (!isInitialized) {
			doInitialize();
			isInitialized = true;
		}
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "LocationPlugin.initialize exit.");
	}
	// to retrieve the server address from BCS preferences
private String getServerAddrFromBcs() {
		
    	IPreferencesService preferences = Platform.getPreferencesService();
    	String LocserverAddr = preferences.getString("com.ibm.collaboration.realtime.bcs", //$NON-NLS-1$
                "sametimeAdvancedServerName", "", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		  try {
	            String URL = HTTPUtils.getAdvancedServerBaseUrl();
	            String[] ip = URL.split(":");
	            LocserverAddr = ip[1];
	            LocserverAddr = LocserverAddr.substring(2);
			    }  catch (Exception e) {
			   if (logger.isLoggable(Level.WARNING)){
					            logger.log(Level.WARNING, "Location Proxy support failed due to: " + e.getMessage());
					        }
			    }
return LocserverAddr;
}
	// to retrieve the port of the location server address from BCS preferences
private String getServerPortFromBcs() {
		IPreferencesService preferences = Platform.getPreferencesService();
		String LocserverPort = preferences.getString("com.ibm.collaboration.realtime.bcs", //$NON-NLS-1$
                "sametimeAdvancedServerPort", "", null); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			
			String URL = HTTPUtils.getAdvancedServerBaseUrl();
			String[] LocPort = URL.split(":");
			LocserverPort = LocPort[2];
		}  catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)){
			logger.log(Level.WARNING, "Location Proxy support failed due to: " + e.getMessage());
			}
		}
		return LocserverPort;
	}
	

	/**
	 * Finds the community for a host name through the community service. An empty or null name
	 * means the default community's host. One match is returned, or the first of several with a
	 * warning. No service, no match or any exception falls back to the default community.
	 */
	public static CommunityInternal getCommunity(String hostName) {
		CommunityInternal community;
		community = null;
		try {
			CommunityServiceInternal communitySvc = (CommunityServiceInternal) ServiceHub
					.getService(CommunityServiceInternal.SERVICE_TYPE);

			if (communitySvc != null) {
				if (hostName == null || hostName.length() == 0) {
					CommunityInternal community2 = 
						CommunityUtil.getDefaultCommunity();
					hostName = community2.getHost();
				}
				CommunityInternal[] communities = 
					communitySvc.getCommunitiesByHost(hostName);
				if (communities != null) {
					if (communities.length==1) {
						community = communities[0];
					} else if (communities.length > 1) {
						if (logger.isLoggable(java.util.logging.Level.WARNING))
							logger.log(java.util.logging.Level.WARNING, "UnexpectedMultiCommunity");
						community = communities[0];
					}
				}
			}
		} catch (Exception e) {
			if (logger.isLoggable(java.util.logging.Level.FINE))
				logger.log(java.util.logging.Level.FINE, "CommunityDetermingException");
		}
		if (community==null) {
			community = CommunityUtil.getDefaultCommunity();
		}
		return community;
	} 
	/**
	 * Looks up the account by name and reads its "broadcastToolsPassword" property. An unknown
	 * account or a missing property yields "", so callers always get a non-null string.
	 */
	public static String retrievePassword(String accountName) {
		Account account = AccountsManagerFactory.getAccountsManager().getAccountByName(accountName);
		String password = null;
		if (account != null) {
			password = account.getProperty("broadcastToolsPassword");
		}
		if(password == null){
			password="";
		}
		return password;
	}
	
	/**
	 * Resolves the community through LoginUtil, using the host name chosen by
	 * getCommunityHostName.
	 */
	private CommunityInternal getCommunity() {
		return LoginUtil.getCommunity(getCommunityHostName());
	}
	/**
	 * Uses the configured community-server preference only when at least one community is
	 * registered for that host. Otherwise it uses the default community's host, which also covers
	 * an empty preference.
	 */
	private String getCommunityHostName() {
		IPreferencesService preferences = Platform.getPreferencesService();
		String communityServerProp = preferences.getString(
				"com.ibm.collaboration.realtime.bcs", "sametimeCommunityServer", "", null);
		CommunityServiceInternal communityMgr = CommunityUtil.getCommunityMgr();
		CommunityInternal [] communities = communityMgr.getCommunitiesByHost(communityServerProp);
		
		if (communities == null || communities.length == 0){
			return communityMgr.getDefaultCommunityInternal().getHost();
		} else {
			return communityServerProp; 
		}
	}
	/**
	 * Picks the location server and the WhereWas server, then builds the address cache and the
	 * jobs that use them, and runs a first network test. Once laServerValid is true, later calls
	 * do nothing, so logging in again or rechecking the license does not rebuild caches or jobs.
	 */
	public void configureServer() {
		
		if (!laServerValid) {	// check in case just logging out/in returns no communities from the proxy API
	// Needs the advanced feature enabled, a valid license and automatic mode. Otherwise the else
	// branch runs and no server is configured.
	if ( PlatformUtil.isAdvancedEnabled() && AdvancedLicense.isLicensed() && !manualMode) {

				// Determine the location server to use
			// 1.  If the locationServerAddr and locationServerPort property is set in
			//     the properties, use them.
	
			String locationServerProp = getProperty("locationServerAddr");
			// v6add only decides whether the log line wraps the address in brackets. The call may
			// also set the shared isIPv6 flag.
			boolean v6add = getIPType(locationServerProp);
			if (locationServerProp != null && locationServerProp.length() != 0 && !locationServerProp.equals("")&& !locationServerProp.equals("127.0.0.1") && !locationServerProp.equals("::1")) {
				laServerValid = true;
			}
			locationServerPort = getProperty("locationServerPort");
			// The bcs preferences are consulted only when the property address was not accepted
			// and no port property exists. A port property without a usable address skips this
			// step and leaves laServerValid false.
			if (!laServerValid && (locationServerPort == null || locationServerPort.length() == 0)) {
				//
				// 2.  Else if the current advanced server is available, use its BCS preferences
				String addr = getServerAddrFromBcs();
				if (!addr.equals("")) {
					locationServerProp = addr;
					if (!locationServerProp.equals("127.0.0.1") && !locationServerProp.equals("::1")) {
						laServerValid = true;
					}
				}
				String port = getServerPortFromBcs();
				if (!port.equals("")) {
					locationServerPort = port;
				}
			}			
			if (logger.isLoggable(Level.INFO)) {
				if(v6add)
				  logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_163+"["+locationServerProp+"]"+ ":"+locationServerPort);
				else
				  logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_163+locationServerProp +":"+locationServerPort);
					
			}			
			// A null or non-numeric port is logged and the address is dropped to null, so the
			// cache below is built without a host. It then reports itself unresolved to
			// testNetLocation and the jobs.
			try {
				Integer.parseInt(locationServerPort);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)){
					logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_165+locationServerProp+Messages.LocationAwarenessPlugIn_166+locationServerPort);
				}
				locationServerProp = null;
			}
			
			// Shared cache of the location server address. testNetLocation, SubmitLocationJob,
			// TestLocationJob and getDestinationServer read it.
			locationServerAddrCache = new InetAddressCache(locationServerProp);
			
			
			InetAddressCache cache = null;
			int port = 0;
			// An alternative WhereWas server can be specified as a property
			// in the following format:
			// servername;port;reserved;interval
			// The interval is the heartbeat interval in milliseconds.
			String override = getProperty("whereWasServerOverride");
			long interval = 0;
			if (override != null) {
				try {
					StringTokenizer st = new StringTokenizer(override, ";");
					String serverString = st.nextToken();
					int serverPort = Integer.parseInt(st.nextToken());
					// Note unused token:
					int reserved = Integer.parseInt(st.nextToken());
					int heartbeatInterval = Integer.parseInt(st.nextToken());
					port = serverPort;
					interval = heartbeatInterval;
					cache = new InetAddressCache(serverString);
					whereWasServerOverride = true;
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_0,
								new Object[]{serverString, new Integer(serverPort), new Integer(reserved), new Integer(heartbeatInterval)}));
				} catch (Exception e) {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_178+override);
					whereWasServerOverride = false;
					cache = null;
				}
				// The WasAt job is created and given parameters even when the override fails to
				// parse. In that case go(true) later refuses to start it because the cache is null
				// or the port is 0.
				createWasAtJob();
				wasAtJob.setParameters(cache, port);
			} else if (locationServerPort != null) {
				try {
					port = Integer.parseInt(locationServerPort);
				} catch (NumberFormatException e) {
					// the parse failure was logged above; port stays 0
				}
				String whereWasHeartbeatPort = getProperty("whereWasHeartbeatPort");
				if (whereWasHeartbeatPort != null)
					Integer.parseInt(whereWasHeartbeatPort);	// value is not used
				cache = locationServerAddrCache;
				createWasAtJob();
				wasAtJob.setParameters(cache, port);
			}
			// Heartbeats need a server address. An interval of 0 keeps the job's 30-minute
			// default. updateWasAt then starts or pauses heartbeats according to the current
			// sharing setting.
			if (cache != null) {
				createHeartbeatJob();
				heartbeatJob.setParameters(cache, port, interval);
				updateWasAt();
			}
			// The submit job is only built when a valid server address has resolved. Otherwise
			// submitLocationJob stays null.
			createSubmitLocationJob();

			// Test the network location & get users location
			testNetLocation(false);
			
			// A query counts as pending only when a valid server address resolved. Otherwise
			// onLocationChange shows the "set my location" or unknown text instead of the pending
			// text.
			locationQueryPending = getDefault().laServerValid 
				&& getDefault().locationServerAddrCache.resolved();
		} else {
			// Have no licensed advanced server available now
			if (! PlatformUtil.isAdvancedEnabled()) {
				locationQueryPending = false;
			}
			if (logger.isLoggable(Level.INFO)){
		    	 logger.log(Level.INFO, LogMessages.noAdvancedLicense);
		    }
		}
	}
}
	/**
	 * Implemented on subclasses to perform plugin-specific initialization.
	 */
	@SuppressWarnings("unused")
	protected void doInitialize() {
	     
		String m = "doInitialize";
		if (logger.isLoggable(Level.FINE))
			logger.entering(className, m);
		
		// Placeholder snapshot with empty fields, so the first real test in testNetLocation is
		// compared against an empty location.
		currentTNL = new TestableNetLocation("", "", "", "", "", "", ""/* no location server yet */);
        // Restores the subnet and MAC saved by updateLocationProperties, so currentNetLoc holds
        // the last known network before any new reading.
        currentNetLoc.setSubnetID(getProperty("lastKnowncurrentSubnetID"));
        currentNetLoc.setMacAddr(getProperty("lastKnowncurrentMacAddr"));
			// With the "disableProcessing" property set, setup stops here. initialize still marks
			// the plugin initialized, so no server, job or last-known values are ever loaded.
			if (getProperty("disableProcessing") != null) {
				return;
			}
		if (logger.isLoggable(Level.FINEST)){
			logger.log(Level.FINEST, LogMessages.optin_and_manual_print, 
					new Boolean[]{getOptInProperty(), manualMode});
		}
		
		// The order matters: empty the current profile, send an empty location to every community,
		// and only then choose servers and jobs.
		clearLocProfile();		// Clear out the currentLocConfig
		// Clear out shared location contents
		clearServerLocation();
		// Configure the location and WhereWas servers
		configureServer();
		
		// Configured for editing the location as well as 
		// the postal code.
		allowEditPostalLocation = "true".equals(getProperty("allowEditPostalLocation"));
		
		
		// Debug preference
		nlsDebug = "true".equalsIgnoreCase(getProperty("nlsDebug"));
		
		// Retrieve last known copy of the location from the preferences
		lastKnownCountryCode = getProperty("lastKnownCountryCode");
		lastKnownPostalCode = getProperty("lastKnownPostalCode");
		lastKnownPersonalLocation = getProperty("lastKnownPersonalLocation");
		timezoneIDs = getProperty("timezoneIDs");
		// Create the location test job
		createTestNetLocationJob();
		
		if (logger.isLoggable(Level.FINE))
			logger.exiting(className, m);
	}
	
	
	/**
	 * Shuts down in order: heartbeat status, polling, queries, submissions, the final heartbeat,
	 * then the socket.
	 */
	public void stop(BundleContext context) throws Exception {
				
		loggedIn =false;
		// Make sure we tell the server we're gone
		updateWasAt();
		if (testLocationJob != null)
			testLocationJob.go(false);
		if (wasAtJob != null) {
			wasAtJob.go(false);
			wasAtJob.cancel();
		}
		if (submitLocationJob != null)
			submitLocationJob.cancel();
		if (heartbeatJob != null) {
			// The last run sends the logged-out heartbeat and does not reschedule.
			heartbeatJob.go(false);
			// Blocks stop until that last heartbeat run finishes, before the datagram socket is
			// closed.
			heartbeatJob.join();
		}
		if (datagramSocket != null) {
			datagramSocket.close();
			datagramSocket = null;
		}
		
		super.stop(context);
	}

	/*
	** Returns the singleton
	*/
	public static LocationPlugin getDefault() {
		return plugin;
	}

	/**
	 * A null bundle or a missing key returns the key itself, so callers always get a displayable
	 * string.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = LocationPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/*
	** Return the bundle
	*/
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	// Encapsulates all of the data, with get methods, used to describe
	// a location during testing
	public class TestableNetLocation {
		/**
		 * Snapshot of one network test: the NetLocation read from the machine, the user id, the
		 * location server host and port, and a GetLocationRequest. testNetLocation compares
		 * snapshots with equals to detect a move and calls queryLocation to ask the server.
		 */
		NetLocation netLoc;
		String host, port, location, userID;
		GetLocationRequest request;
		
		// set true when notice of an error is given to the user
		boolean failureNotified = false;

		/**
		 * Building a snapshot may set the shared isIPv6 flag through getIPType. The request is
		 * built only when a valid location server has resolved, which queryLocation later
		 * requires.
		 */
		TestableNetLocation(String address, String subnetID, String netmask, String macAddr, 
				String user, String host, String port) {
			super();
			
			this.host = host;
			this.port = port;
			userID = user;
			getIPType(address);
			netLoc = new NetLocation();
			netLoc.setIpAddress(address);
			netLoc.setSubnetID(subnetID);
			netLoc.setNetmask(netmask);
			netLoc.setMacAddr(macAddr);
			
			if (getDefault().laServerValid 
					&& getDefault().locationServerAddrCache.resolved()) {
				request = new GetLocationRequest();
				request.setNetLocation(netLoc);
				request.setUserID(userID);
			}
		}
		
		NetLocation getNetLoc() {
			return netLoc;
		}
		
		String getLocation() {
			return location;
		}

		public String toString() {
			return userID+"/"+netLoc.toString();
		}
		
		/**
		 * Sends the request to the location server and updates the plugin's location fields. It
		 * returns true only if the SOAP call succeeded. A failure still fills a fallback response,
		 * so the current location is always updated.
		 */
		boolean queryLocation() {
			boolean apiSuccess = false;
			// Without a request there is no server to ask, so it returns false and leaves every
			// location field untouched.
			if (request == null) {
				logger.log(Level.WARNING, LogMessages.EclipsePlugin_191+request);
				return apiSuccess;
			}
			GetLocationResponse response = null;
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest(LogMessages.EclipsePlugin_191+toString());
			// The loop body runs exactly once: tries starts at 1 and the failure branch acts only
			// when tries is 1.
			for (int tries = 1; tries > 0; tries--) {
				NLSSoapBindingStub nlsProxy = null;
				try {
					if (isIPv6) { 
						nlsProxy = new NLSSoapBindingStub(new URL (getUrlPrefix()+"["+host + "]:" + port +"/NLS5/services/NLS5"),  null);
					} else {
					 	  nlsProxy= new NLSSoapBindingStub(new URL (getUrlPrefix()+host + ":" + port+"/NLS5/services/NLS5"),  null);
					}
					response = nlsProxy.getLocation(request);
					locationQueryPending = false;
					// The location stays unknown only when both the personal location and the
					// shared postal location came back empty.
					locationUnknown = 
						(response.getPersonalLocation() == null ||
								response.getPersonalLocation().length() == 0) &&
								(response.getSharedPostalLocation() == null || 
										response.getSharedPostalLocation().length() == 0);
					apiSuccess = true;
					failureNotified = false;
					// Country and postal codes are stored only as a pair, so a reply carrying just
					// one of them keeps the older pair.
					if (response.getSharedCountryCode() != null &&
							response.getSharedCountryCode().length() != 0 &&
							response.getSharedPostalCode() != null &&
							response.getSharedPostalCode().length() != 0) {
						lastKnownCountryCode = response.getSharedCountryCode();
						lastKnownPostalCode = response.getSharedPostalCode();
						
						setProperty("lastKnownCountryCode", lastKnownCountryCode);
						setProperty("lastKnownPostalCode", lastKnownPostalCode);
					}
					if (response.getPersonalLocation() != null && response.getPersonalLocation().length() != 0) {
						lastKnownPersonalLocation = response.getPersonalLocation();
						setProperty("lastKnownPersonalLocation", lastKnownPersonalLocation);
					}
				} catch (Exception e) {
					if (tries == 1) {
							   if (currentLocConfig.getProfile_name() != null  
							     && currentLocConfig.getProfile_name().length() != 0 
								  && currentLocConfig.getPersonal_loc() !=null && currentLocConfig.getPersonal_loc().length() != 0){ 
								locationUnknown = false;
								locationQueryPending = false;
								   // Fall back to the current profile
								   response = new GetLocationResponse();
								   response.setPersonalLocation(currentLocConfig.getPersonal_loc());
								   String city = "";
								   String state = "";
								   String country = "";
								   String postalcode = "";
								   if (currentLocConfig.getCity() != null && currentLocConfig.getCity() != "")
									   city = currentLocConfig.getCity();
								   if (currentLocConfig.getState() != null && currentLocConfig.getState() != "")
									   state = currentLocConfig.getState();
								   if (currentLocConfig.getCountry() != null && currentLocConfig.getCountry() != "")
									   country = currentLocConfig.getCountry();
								   if( currentLocConfig.getPostal_code() != null && currentLocConfig.getPostal_code() != "") 
									   postalcode = currentLocConfig.getPostal_code();
								   response.setSharedCountryCode(country);
								   response.setSharedPostalCode(postalcode);
								   response.setSharedPostalLocation((city+", "+state+", "+country));
							}else {
									locationUnknown = true;	   
									locationQueryPending = false;	   
									if (logger.isLoggable(Level.INFO))
										logger.log(Level.INFO, LogMessages.EclipsePlugin_192+e.toString());
									response = new GetLocationResponse();
									response.setPersonalLocation("");
									response.setSharedCountryCode("");
									response.setSharedPostalCode("");
									response.setSharedPostalLocation("");
							}
					}
				}
				if (logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST, NLS.bind(LogMessages.EclipsePlugin_193, 
						new Object[] {
						response.getPersonalLocation(), response.getSharedPostalLocation(), 
						response.getSharedCountryCode(), response.getSharedPostalCode()}));

			}
			// The current fields are updated from the response. The snapshot's display location is
			// then the personal location if non-empty, otherwise the shared one.
			copyResponseFields(netLoc, response);
			// If the personal location is valid then use that
			if (currentPersonalLocation != null && 
					currentPersonalLocation.length() != 0) {
				location = currentPersonalLocation;
			} else {
				location = currentSharedLocation;
			}
		
			return apiSuccess;
		}
		
		/**
		 * Feeds an all-empty response through copyResponseFields, which resets the postal code,
		 * country code and personal location along with this snapshot's location.
		 */
		void clearLocation() {
			GetLocationResponse response = new GetLocationResponse();
			response.setPersonalLocation("");
			response.setSharedCountryCode("");
			response.setSharedPostalCode("");
			response.setSharedPostalLocation("");
			location = "";
			copyResponseFields(netLoc, response);
		}
		
		/**
		 * A separate overload, not Object.equals. It compares IP, subnet, netmask, user id, and
		 * the MAC ignoring case. The guard returns false when only one side has a netLoc or a
		 * request. A null met while comparing raises a RuntimeException that is logged and yields
		 * false, for example when both snapshots lack a request.
		 */
		boolean equals(TestableNetLocation test) {
			boolean returnValue = false;
			try {
				if (test != null && 
					(test.netLoc != null || netLoc == null) &&
					(test.request != null || request == null) &&
					(test.netLoc == null || netLoc != null) &&
					(test.request == null || request != null)) {
					returnValue = 
						test.netLoc.getIpAddress().equals(netLoc.getIpAddress()) &&
						test.netLoc.getSubnetID().equals(netLoc.getSubnetID()) &&
						test.netLoc.getNetmask().equals(netLoc.getNetmask()) &&
						test.netLoc.getMacAddr().equalsIgnoreCase(netLoc.getMacAddr()) &&
						test.request.getUserID().equals(request.getUserID());
				}
			} catch (RuntimeException e) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, "Runtime exception in TestableNetLocation.equals", e);
			}
			// Only at FINEST, a false result is explained field by field, including which side is
			// missing a netLoc or request.
			if (!returnValue && logger.isLoggable(Level.FINEST)) {
				try {
					logger.log(Level.FINEST, "TestableNetLocation returns false:");
					if (test == null) {
						logger.log(Level.FINEST, "TestableNetLocation is null");
					} else {
						if (test.netLoc == null && netLoc != null) {
							logger.log(Level.FINEST, "IPAddress different: "+test.netLoc+", "+netLoc.getIpAddress());
							logger.log(Level.FINEST, "Subnet different: "+test.netLoc+", "+netLoc.getSubnetID());
							logger.log(Level.FINEST, "Netmask different: "+test.netLoc+", "+netLoc.getNetmask());
							logger.log(Level.FINEST, "Macaddr different: "+test.netLoc+", "+netLoc.getMacAddr());
						} else if (test.netLoc != null && netLoc == null) {
							logger.log(Level.FINEST, "IPAddress different: "+test.netLoc.getIpAddress()+", "+netLoc);
							logger.log(Level.FINEST, "Subnet different: "+test.netLoc.getSubnetID()+", "+netLoc);
							logger.log(Level.FINEST, "Netmask different: "+test.netLoc.getNetmask()+", "+netLoc);
							logger.log(Level.FINEST, "Macaddr different: "+test.netLoc.getMacAddr()+", "+netLoc);
						} else if (test.netLoc != null && netLoc != null) {
							if (!test.netLoc.getIpAddress().equals(netLoc.getIpAddress())) {
								logger.log(Level.FINEST, "IPAddress different: "+test.netLoc.getIpAddress()+", "+netLoc.getIpAddress());
							}
							if (!test.netLoc.getSubnetID().equals(netLoc.getSubnetID())) {
								logger.log(Level.FINEST, "Subnet different: "+test.netLoc.getSubnetID()+", "+netLoc.getSubnetID());
							}
							if (!test.netLoc.getNetmask().equals(netLoc.getNetmask())) {
								logger.log(Level.FINEST, "Netmask different: "+test.netLoc.getNetmask()+", "+netLoc.getNetmask());
							}
							if (!test.netLoc.getMacAddr().equalsIgnoreCase(netLoc.getMacAddr())) {
								logger.log(Level.FINEST, "Macaddr different: "+test.netLoc.getMacAddr()+", "+netLoc.getMacAddr());
							}
						}
						if (test.request == null && request != null) {
							logger.log(Level.FINEST, "User id different: "+test.request+", "+request.getUserID());
						} else if (test.request != null && request == null) {
							logger.log(Level.FINEST, "User id different: "+test.request.getUserID()+", "+request);
						} else if (test.request == null) {
							logger.log(Level.FINEST, "test.request is null");
						} else if (!test.request.getUserID().equals(request.getUserID())) {
							logger.log(Level.FINEST, "User id different: "+test.request.getUserID()+", "+request.getUserID());
						}
					}
				} catch (RuntimeException e) {
					logger.log(Level.FINEST, "Exception logging TestableNetLocation.equals", e);
				}
			}
			return returnValue;
		}
	}	/**End of inner Class: TestableNetLocation**/

	/*
	 * This call uses the current optin property
	 */
	public boolean getOptInProperty(){
		// Reads the opt-in (share) preference as a boolean.
		return(getDefault().getPrefAsBoolean(PREF_SHARE_INFO));
	}
	/*
	 * Responsible to start/stop hearbeat Job based on opt-in  
	 */
	public void optIn(boolean optedIn){
		// Restarts or pauses the heartbeat from the current sharing state through updateWasAt,
		// then saves the configuration.
		updateWasAt();
			getDefault().saveConfig();
		   	
	}
	/*
	 * Responsible to load/unload location profile config file based on login/logout. 
	 */
	public void loggedIn(boolean loggingIn) {
		String m = "loggedIn";
		if (logger.isLoggable(Level.FINE))
			logger.entering(className, m, "loggingIn: "+loggingIn);
		
		// Without a default community, nothing changes, not even loggedIn.
		if (CommunityUtil.getDefaultCommunity() == null) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "loggedIn, default community is null");
			return;
		}
		
		// On login with the advanced feature enabled, the connection properties are gathered from
		// the bcs preference node, handed to HTTPUtils, and used to start a license check against
		// the resulting base URL.
		if(loggingIn && PlatformUtil.isAdvancedEnabled()){  
			IPreferencesService preferences = Platform.getPreferencesService();
			Map<String, Object> ntLogonProperties = new HashMap<String, Object>(10);
		  	ntLogonProperties.put("sametimeAdvancedServerName", 
		  		preferences.getString("com.ibm.collaboration.realtime.bcs","sametimeAdvancedServerName", "", null));
		    ntLogonProperties.put("sametimeAdvancedServerPort", 
		        preferences.getString("com.ibm.collaboration.realtime.bcs","sametimeAdvancedServerPort", "", null));
		    ntLogonProperties.put("advancedServerConnectionType", new Integer(
		        preferences.getInt("com.ibm.collaboration.realtime.bcs","advancedServerConnectionType", 0, null)));
		    ntLogonProperties.put("useHTTPS",Boolean.valueOf(preferences.getString("com.ibm.collaboration.realtime.bcs","useHTTPS", "false", null)));
		    ntLogonProperties.put("useHttpProxy",Boolean.valueOf(preferences.getString("com.ibm.collaboration.realtime.bcs","useHttpProxy", "false", null)));
		    ntLogonProperties.put("proxyHost", preferences.getString("com.ibm.collaboration.realtime.bcs","proxyHost", "",null));
	       	ntLogonProperties.put("proxyPort", preferences.getString("com.ibm.collaboration.realtime.bcs","proxyPort", "", null));
	       	ntLogonProperties.put("proxyUserName", preferences.getString("com.ibm.collaboration.realtime.bcs","proxyUserName", "", null));
	       	// The proxy and reverse-proxy password preferences hold account names.
	       	// retrievePassword turns each into the stored password, or "" when it is unknown.
	       	ntLogonProperties.put("broadcastToolsPasswordProxy", retrievePassword(
	       		preferences.getString("com.ibm.collaboration.realtime.bcs","broadcastToolsPasswordProxy","", null)));
	       	ntLogonProperties.put("reverseProxyBaseURL", 
	       		preferences.getString("com.ibm.collaboration.realtime.bcs","reverseProxyBaseURL","", null));
	       	ntLogonProperties.put("reverseProxyUserName", 
	       		preferences.getString("com.ibm.collaboration.realtime.bcs","reverseProxyUserName", "", null));
	       	ntLogonProperties.put("broadcastToolsPasswordReverse", retrievePassword(
	       		preferences.getString("com.ibm.collaboration.realtime.bcs","broadcastToolsPasswordReverse", "", null)));
	       	// With tokens, a community token and the login URLs are sent. Without them, the
	       	// advanced-server user name and the community password are sent.
	       	if (Boolean.valueOf(preferences.getString("com.ibm.collaboration.realtime.bcs","useTokens","false", null))){
	        	    ntLogonProperties.put("sametimeServerToken",CommunityAdapter.getCommunityToken()); 
	        	    ntLogonProperties.put("loginAuthUrl",preferences.getString("com.ibm.collaboration.realtime.bcs","loginAuthUrl","", null));
	       			ntLogonProperties.put("loginSuccessUrl",	preferences.getString("com.ibm.collaboration.realtime.bcs","loginSuccessUrl","", null));
	       	 	} else {
				ntLogonProperties.put("broadcastUserName", CommunityAdapter.getAdvancedServerUserName());
				ntLogonProperties.put("broadcastPassword",getCommunity().getPassword());
	       		 }
			String rootCtx = preferences.getString("com.ibm.collaboration.realtime.bcs","rootContext","", null); 
			LoginUtil.setRootContext(rootCtx);
		    ntLogonProperties.put(HTTPConnectivityConstants.AUTHENTICATION_CONTEXT, rootCtx);
		
		    //Setting connection properties
		    HTTPUtils.setConnectionProperties(ntLogonProperties);
		    String URL = HTTPUtils.getAdvancedServerBaseUrl();

			if ((URL != null) && (!URL.equals("http://"))) {
				AdvancedLicense.setServer(URL);
				AdvancedLicense.checkLicense();
			}
		}
		
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,
				NLS.bind(LogMessages.EclipsePlugin_36, loggingIn, CommunityUtil.isAnyCommunityLoggedIn()));
		
		// Only the first login notification starts tracking. Repeated login notifications while
		// loggedIn is already true are logged and ignored.
		if (!loggedIn && loggingIn) {
			loggedIn = true;
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.EclipsePlugin_199);
			this.forceNoticeOnTestNetLocation=true;
			// Force the location to be marked as Unknown initially.
			this.locationUnknown = true;
			
			// Load the locations configuration file into locationprofmgr
			if (loadLocConfig == 0) {
				locationprofmgr.loadLocProfileConfigFile();
				loadLocConfig =1;
			}
			
			// A forced location change runs before the jobs start, so the first event and
			// community update reflect the restored or empty profile.
			onLocationChange(true,true);	    
			// In manual mode load the last selected location for the current user.
			if (manualMode) {
				if (logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST, LogMessages.manualmode_on_run_init);
				manualLocationsInit();
			}
			
			// Starts polling, then heartbeats after a 3-second delay, then WhereWas queries. Each
			// job ignores the start when it lacks a server.
			if (testLocationJob != null)
				testLocationJob.go(true);
			startHeartbeatJob();
			if (wasAtJob != null)
				wasAtJob.go(true);
		}
		else if (loggingIn) {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST, "Logging in, logged in already set to "+loggedIn);
		}
		
		// The location is reset only when no community remains logged in. A logout while others
		// stay logged in only logs.
		if (!loggingIn && !CommunityUtil.isAnyCommunityLoggedIn()) {
			if (isInitialized) {
				if (logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST, "No more communities logged in, resetting location");
				loggedIn = false;
				
				// loggedIn is already false, so the heartbeat job sends its logged-out status
				// before the location fields are wiped.
				updateWasAt();
				// Reset current location member variables
				if (logger.isLoggable(Level.FINER))
					logger.log(Level.FINER, LogMessages.EclipsePlugin_200);
				currentPersonalLocation = "";
				currentSharedLocation = "";	
				currentPostalCode ="";
				locationUnknown = true;
	
				clearLocProfile();
			
	            onLocationChange(true,true);
				// Close all of the jobs that may post messages to the server
				if (testLocationJob != null)
					testLocationJob.go(false);
				stopHeartbeatJob();
				if (wasAtJob != null)
					wasAtJob.go(false);
				// Clearing isInitialized makes the next initialize call run doInitialize again.
				// The pending flag returns to its starting value.
				locationQueryPending = true;
				isAlertPendingByAdvanced = false;
				isInitialized = false;
				
			} else {
				if (logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST, "Logging out but initialized is false!");
				loggedIn = false;
			}
		} else if (!loggingIn) {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST, "Logging out, still communities logged in");
		}
		// Runs on every path past the null-community check, so heartbeats always follow the latest
		// login and sharing state.
		updateWasAt();
		if (logger.isLoggable(Level.FINE))
			logger.exiting(className, m);
	}
	

	/**
	 * Create the job that performs the location test 
	 */
	public  void createTestNetLocationJob() {
		// Creates the job at most once. Later calls keep the existing job.
		if (testLocationJob!=null)
			return;		
		testLocationJob = new TestLocationJob(); 
	}
	
	/**
	 *  Create the job that calls the SOAP updateLocation API on the NLS server
	 */
	private void createSubmitLocationJob() {
		// Created at most once. It is only built when a valid server address has resolved, because
		// the constructor reads that address.
		if(submitLocationJob != null)
			return;
		
		if (getDefault().laServerValid 
				&& getDefault().locationServerAddrCache.resolved()) {
			if (locationServerAddrCache == null || !locationServerAddrCache.resolved()) {
				if (locationServerAddrCache == null) {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, LogMessages.EclipsePlugin_201);
				} else {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_202,
								locationServerAddrCache.getHostName(), 
								locationServerAddrCache.getIpAddress()));
				}
			} else 	submitLocationJob = new SubmitLocationJob();
		}    
	}
	/**
	 * Set the current location fields
	 */
	private void copyResponseFields(NetLocation netloc, GetLocationResponse response) {
		// Copies a location response into the current fields under the location lock. It then
		// either builds a new profile from the response or loads the stored profile for the
		// network. A null response changes nothing.
		if (response == null)
			return;
		
		synchronized (currentLocationLock) {
			if (isIPv6) {
				shareableNetworkLocation = !(netloc.getNetmask().equals("128"));
			} else {
				shareableNetworkLocation = !(netloc.getNetmask().equals("255.255.255.255"));
				}
			currentPostalCode = response.getSharedPostalCode();
			if (currentPostalCode == null)
				currentPostalCode = "";
			currentCountryCode = response.getSharedCountryCode();
			if (currentCountryCode == null)
				currentCountryCode = "";
		   	String city = (response.getSharedCity()==null)?"": response.getSharedCity();
		   	String state = (response.getSharedStateProvince()==null)?"": response.getSharedStateProvince();
		   	String country = (response.getSharedCountryCode()==null)?"": response.getSharedCountryCode();
			// For example, city "Austin", state "TX" and country "US" give "Austin, TX, US". All
			// three empty gives the unnamed-location text. It is only filled while the field is
			// still the empty literal.
			if(currentSharedLocation == ""){currentSharedLocation = generateProfileName(city , state , country);}
			currentPersonalLocation = response.getPersonalLocation();
			
			// No personal location from the server means the shared text is used as the personal
			// one.
			if (currentPersonalLocation == null) {
				currentPersonalLocation = currentSharedLocation;
			}
			// Without a stored match in automatic mode, a profile is built from the response.
			// Otherwise the network's subnet and MAC are saved and the matching stored profile
			// becomes current.
			if(!this.matchfound && !getManualMode()){
				if (logger.isLoggable(Level.INFO)){
					logger.log(Level.INFO,LogMessages.EclipsePlugin_43);
				}
				setCurrentLocationConfig(response);
		    }
		    else {
		    	if (logger.isLoggable(Level.FINER))
					logger.log(Level.FINER,"copyResponseFields: Match found for " + netloc);
			updateLocationProperties(netloc);
			 // update the currentLocConfig from locationprofmgr's configs
			currentLocConfig = this.locationprofmgr.getMatchedConfigFromLocalStore(netloc);
		}
	 }
  }
      
	/*
	 * Set the current location object from the values obtained from the GetLocationResponse object. 
	 * The object is used as the currentLocConfig if no matching profile is found in the local store 
	 */
	 private void setCurrentLocationConfig(GetLocationResponse response) {
		  	
	        // Builds a fresh profile from the response and the current network and makes it
	        // current. A null response leaves the personal location unset and the address fields
	        // empty, which is how onLocationChange resets the profile.
	        LocProfileConfig location = new LocProfileConfig();
	        
	        if (response != null) {
			   if ((currentPersonalLocation != null) && (currentPersonalLocation.length() != 0)) {
				   location.setPersonal_loc(currentPersonalLocation); 
			   } else {
				   location.setPersonal_loc(currentSharedLocation);
			   }
		   }
	       if (logger.isLoggable(Level.FINER)){
				logger.log(Level.FINER,LogMessages.EclipsePlugin_44+currentPersonalLocation);
				logger.log(Level.FINER,LogMessages.EclipsePlugin_46+currentNetLoc.getSubnetID());
				logger.log(Level.FINER,LogMessages.EclipsePlugin_47+currentNetLoc.getMacAddr());
				logger.log(Level.FINER,LogMessages.EclipsePlugin_48+currentPostalCode);
				logger.log(Level.FINER,LogMessages.EclipsePlugin_49+currentCountryCode);
	       }
	        if (response != null) {
	            location.setCity(response.getSharedCity());
	            location.setState(response.getSharedStateProvince());
	            location.setPostal_code(response.getSharedPostalCode());
	            location.setTimezone(response.getSharedTimezone());
	            location.setCountry(response.getSharedCountryCode());
		       	// A server answer cancels any alert that was deferred while waiting for it.
		       	isAlertPendingByAdvanced = false;
	        } else {
	        	location.setCity("");
	        	location.setState("");
	        	location.setPostal_code("");
	        	location.setTimezone("");
	        	location.setCountry("");
	        }
	        
	        // The profile is named after the shared text. Its one address entry is the current
	        // [subnet, MAC] pair, and its share flag comes from the netmask rule in
	        // copyResponseFields.
	        location.setProfile_name(currentSharedLocation);
	        Vector<String[]> detailsVec = new Vector<String[]>();
	        
	        String[] details = new String[2];
	        details[0] = currentNetLoc.getSubnetID();
	        details[1] = currentNetLoc.getMacAddr();
	        detailsVec.add(details);

	        location.setNetAddr(detailsVec);  
	        location.setShare_loc(shareableNetworkLocation);
	        currentLocConfig = location;
	    }

	 /**
	  * Create the job that sends WasAt server heartbeats 
	  */
	 private void createHeartbeatJob(){
		 // Created at most once. Parameters are set separately through setParameters.
		 if (heartbeatJob==null) {
			 heartbeatJob = new HeartbeatJob();
		 }
	 }
	/**
	 * Start the heartbeat job
	 */
	public void startHeartbeatJob() {
		
		// Does nothing without a job. Otherwise the first run comes after the 3-second delay.
		if (heartbeatJob==null)
			return;

		heartbeatJob.schedule(HEARTBEAT_DELAY);	// initial delay before active is sent
	}
	
	/**
	 * Stop the heartbeat job
	 */
	public void stopHeartbeatJob() {
		// go(false) pauses the job and still schedules one more run, which can send the logged-out
		// heartbeat.
		if (heartbeatJob==null)
			return;
		
		heartbeatJob.go(false);
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, LogMessages.EclipsePlugin_50);
	}

	/**
	 * Put the passed event on the queue of events to be asynchronously 
	 * propagated to all listeners and return immediately.
	 */
	public void postMessageEvent(MessageEvent event) {
		// Events are posted only while the location broadcast policy allows it, and are silently
		// dropped otherwise. The source id is overwritten with the handler id, replacing any set
		// by the caller.
		if (isEnabled()) {
			event.setSourceID(LocationMessageEventHandler.ID);
			MessageProcessor.getInstance().postMessageEvent(event);
		}
	}

	/**
	 * Returns the host name of the WhereWas server
	 * @return the server address, or empty string if not configured
	 */
	public String getWhereWasServerAddress() {
		// Returns "" when no WasAt job has been created.
		if (wasAtJob==null)
			return "";
		
		return wasAtJob.getWhereWasServerAddress();
	}

	/**
	 * Returns the port of the WhereWas server
	 * @return the port number
	 */
	public String getWhereWasServerPort() {
		// Returns "0" when no WasAt job has been created.
		if (wasAtJob==null)
			return "0";
		
		return wasAtJob.getWhereWasServerPort();
	}

	/**
	 * Job that sends WasAt queries to the server and returns the results via MessageEventConstants.PartnerLocationFromServer
	 *
	 */
	public class WasAtJob extends Job {
		//
		// Queue of WhereWas elements
		WALSSoapBindingStub walsProxy;
		/**
		 * Set by setParameters. go(true) refuses to run while the cache is null or the port is 0.
		 */
		private InetAddressCache whereWasServerAddrCache;
		private int whereWasServerPort;
		/**
		 * The queue is rechecked every 250 ms while it is still growing or the server is
		 * unresolved. After a connection or call failure the job waits two minutes.
		 */
		private static final long queueTestInterval = 250;
		private final long errorDelay = 120 * 1000;
		/**
		 * Cleared by go(false). A run that finds it false skips the server call and empties the
		 * queue.
		 */
		private boolean running = true;
		private boolean gotAServer = false;
		/**
		 * Filled by enqueue from other threads and drained by run. The Vector synchronizes each
		 * single add or remove.
		 */
		private final Vector /*<WhereWasQuery>*/ whereWasQueue = new Vector();
		/**
		 * Queue size seen on the previous run, used to wait until a burst of requests stops
		 * growing.
		 */
		int prevQueueSize = 0;
		
		public WasAtJob() {
			super("Location Awareness WasAt Job");
		}
				
		/**
		 * Every enqueue schedules a run, and runs combine whatever queries are queued at the time.
		 */
		public void enqueue(WhereWasQuery query) {
			whereWasQueue.add(query);
			schedule();
		}
		
		/**
		 * Cancels any pending run and waits for a running one before swapping the server, then
		 * schedules a pass for queued queries. An interrupted wait is ignored.
		 */
		public synchronized void setParameters(InetAddressCache whereWasServerAddrCache, 
				int whereWasServerPort) {
			
			cancel();
			try {
				this.join();
			} 
			catch(InterruptedException te) {
				// do nothing
			}
			this.whereWasServerAddrCache = whereWasServerAddrCache;
			this.whereWasServerPort = whereWasServerPort;
			if (logger.isLoggable(Level.INFO) && whereWasServerAddrCache != null)
	 			logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_254,
	 					new Object[] {whereWasServerAddrCache.getHostName(),
					whereWasServerAddrCache.getIpAddress(), new Integer(whereWasServerPort)}));
			schedule();
		}

		public synchronized void go(boolean run) {
			// A start without a server address or port is refused and the running flag is left as
			// it was. A stop always applies.
			if (run && (whereWasServerAddrCache == null || whereWasServerPort == 0)) {
				if (logger.isLoggable(Level.INFO))
		 			logger.log(Level.INFO, LogMessages.EclipsePlugin_153);
				return;
			}
			running = run;
			if (running)
		 		schedule();
		 	if (logger.isLoggable(Level.INFO))
		 		logger.log(Level.INFO, LogMessages.EclipsePlugin_154+run);
		 }
		
		/**
		 * Returns the host name of the WhereWas server
		 * @return the server address, or empty string if not configured
		 */
		public String getWhereWasServerAddress() {
			if (whereWasServerAddrCache == null)
				return "";
			
			String name = whereWasServerAddrCache.getHostName();
			if (name == null)
				name = "";
			return name;
		}

		/**
		 * Returns the port of the WhereWas server
		 * @return the port number
		 */
		public String getWhereWasServerPort() {
			
			return ""+whereWasServerPort;
		}

		/**
		 * Sends queued partner ids to the WhereWas server in one call and posts a partner-location
		 * event for each. It waits while the queue is still growing, and retries later when the
		 * server is unresolved or unreachable.
		 */
		public IStatus run(IProgressMonitor monitor) {
		 	// If the queue's size has changed then delay to give it a chance to settle down
		 	int queueSize = whereWasQueue.size();
		 	// Settle step. For example, three queries arrive: the run sees 3 against 0, records 3
		 	// and reruns in 250 ms. If it then still sees 3, it proceeds. Further arrivals restart
		 	// the wait.
		 	if (prevQueueSize != queueSize) {
		 		if (logger.isLoggable(Level.FINE))
		 			logger.log(Level.FINE, NLS.bind(LogMessages.EclipsePlugin_158, 
		 					new Integer(queueSize), new Integer(prevQueueSize)));
		 		prevQueueSize = queueSize;
		 		schedule(queueTestInterval);
		 		return Status.OK_STATUS;
		 	}
		 	// Reset so the next batch goes through the settle step again.
		 	prevQueueSize = 0;
		 	
		 	if (queueSize==0)
		 		return Status.OK_STATUS;
		 	
		 	// With no resolved server the queries stay queued, and the run is retried in 250 ms.
		 	if (whereWasServerAddrCache == null || !whereWasServerAddrCache.resolved()) {
		 		if (logger.isLoggable(Level.INFO))
		 			logger.log(Level.INFO, LogMessages.EclipsePlugin_160);
		 		// Retry shortly
		 		schedule(queueTestInterval);
		 		return Status.OK_STATUS;
		 	}
		 	
		 	try {
		 		// The server address is numeric. An IPv6 address is bracketed in the URL, and a
		 		// stub creation error delays the next try by two minutes with the queue kept.
		 		if (getIPType(whereWasServerAddrCache.getIpAddress()))
		 		{ 
		 			walsProxy = new WALSSoapBindingStub(new URL
				 		(getUrlPrefix()+"[" + whereWasServerAddrCache.getIpAddress() + "]:" 
		 			+ whereWasServerPort +"/WALS5/services/WALS5"),  null);
		 		} else {
		 			 walsProxy= new WALSSoapBindingStub(new URL (getUrlPrefix()+
		 				whereWasServerAddrCache.getIpAddress() + ":" + whereWasServerPort + "/WALS5/services/WALS5"),  null);
		 		}
				
		 	} catch (Exception e) {
		 		if (logger.isLoggable(Level.INFO)) {
		 			logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_211
		 				+ whereWasServerAddrCache.getHostName() + "("
		 				+ whereWasServerAddrCache.getIpAddress() + ") "
		 				+ whereWasServerPort);
		 		}
		 		if (logger.isLoggable(Level.WARNING)){
		 			logger.log(Level.WARNING,e.getMessage(), e);
		 		}
		 		schedule(errorDelay);
		 		return Status.OK_STATUS;
			}
		 	// The successful connection is logged only on the first pass.
		 	if (!gotAServer) {
		 		gotAServer = true;
		 		if (logger.isLoggable(Level.INFO))
		 			logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_214
		 				+ whereWasServerAddrCache.getHostName() + "("
		 				+ whereWasServerAddrCache.getIpAddress() + "):" + whereWasServerPort+
		 				Messages.LocationAwarenessPlugIn_217);
		 	}
		 	// Transfer queue contents to a local list to avoid any weird multithreading problems
		 	ArrayList /*<String>*/ partnerIDList = new ArrayList(queueSize);
		 	// Exactly the counted number of queries is drained, and later arrivals wait for the
		 	// next pass. Duplicates collapse to the first query: a queue of A, B, A sends [A, B],
		 	// and the second A is dropped.
		 	HashMap /*<String,WhereWasQuery>*/ partnerIDMap = new HashMap(queueSize);
		 	while (queueSize-->0) {
		 		WhereWasQuery query = (WhereWasQuery)whereWasQueue.remove(0);
		 		String partnerID = query.partnerID;
		 		if (!partnerIDMap.containsKey(partnerID)) {
		 			partnerIDList.add(query.partnerID);
		 			partnerIDMap.put(partnerID,query);
		 		}
		 	}
			WasAt[] wasAts = null;
		 	int attempts = 1;
			WhereWasRequest request = new WhereWasRequest();
			request.setUserIDs((String[])partnerIDList.toArray(new String[partnerIDList.size()]));
			// A single attempt. A RemoteException puts every sent query back in the queue and
			// retries in two minutes. If running is false, the call is skipped and wasAts stays
			// null.
			while (running && attempts > 0) {
				try {
					if (nlsDebug && logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, LogMessages.EclipsePlugin_262, new Integer(partnerIDList.size()));
					wasAts = walsProxy.whereWas(request).getWasAts();
					if (nlsDebug && logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, LogMessages.EclipsePlugin_264, new Integer(wasAts.length));
					break;
				} catch (RemoteException e) {
					if (attempts == 1) {
						String[] userIDs = request.getUserIDs();
						if (logger.isLoggable(Level.INFO))
							logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_266, 
								new Integer(userIDs.length), new Long(errorDelay/1000)));
						for (int i=0; i<userIDs.length; i++) {
							WhereWasQuery query = (WhereWasQuery)partnerIDMap.remove(userIDs[i]);
							whereWasQueue.add(query);
						}
						schedule(errorDelay);
						return Status.OK_STATUS;
					}
					attempts--;
				}
			}
	 		// Each answered partner is removed from the map. A reply for a partner that was not
	 		// asked is logged and skipped.
	 		if (wasAts != null) {
	 			// The map will only contain partners still to be filled-in
			 	for (int i=wasAts.length; i-->0; ) {
			 		WasAt wasAt = wasAts[i];
			 		String partner = wasAt.getUser();
			 		if (partner == null)
			 			continue;
			 		WhereWasQuery query = (WhereWasQuery)partnerIDMap.remove(partner);
			 		if (query == null) {
			 			if (logger.isLoggable(Level.WARNING))
			 				logger.log(Level.WARNING, Messages.LocationAwarenessPlugIn_225+partner);
			 			continue;
			 		}
				 	Date timestamp = 
				 		wasAt.getTimestamp().getTime();
				 	Date activeTimestamp = 
				 		wasAt.getActiveTimestamp().getTime();
				 	String location = null;
				 	location = wasAt.getLocation();
				 	// Without a location name, one is built from parts. For example, city "Lyon"
				 	// with country "FR" gives "Lyon, FR", while city "Austin", state "TX" and
				 	// country "US" gives "Austin, TX" because the country is added only when there
				 	// is no state.
				 	if (location == null || location.length() == 0) {
					 	StringBuffer buffer = new StringBuffer();
					 	buffer.append(wasAt.getCity());
					 	if (buffer.length() > 0)
						 	buffer.append(",");
					 	String stateProvince = wasAt.getStateProvince();
					 	if (stateProvince != null && stateProvince.length() > 0) {
					 		buffer.append(" ");
					 		buffer.append(stateProvince);
					 	}
					 	String countryCode = wasAt.getCountryCode();
					 	if (countryCode != null && countryCode.length() > 0) {
					 		if (stateProvince == null || stateProvince.length() == 0) {
					 			buffer.append(" ");
					 			buffer.append(countryCode);
					 		}
					 	}
					 	location = buffer.toString();
				 	}
				 	if (location != null && location.length() > 0) {
			 		    MessageEvent event = new MessageEvent(MessageEventConstants.PartnerLocationFromServer);
			 		    event.setSourceID(getDefault().getId());
					 	event.setProperty("connectionUID", query.connectionUID);
					 	event.setProperty("partnerUID", query.partnerUID);
					 	event.setProperty("partnerID", partner);
					 	event.setProperty("timestamp", timestamp);
					 	event.setProperty("activeTimestamp", activeTimestamp);
					 	event.setProperty("location", location);
					 	event.setProperty("noLocationAvailable", Boolean.FALSE);
					 	postMessageEvent(event);
					 	if (logger.isLoggable(Level.FINEST)) {
					 		logger.log(Level.FINEST, NLS.bind(LogMessages.EclipsePlugin_269, 
			 						new Object[] {partner, location,
					 				timestamp==null?"(null)":sdfTimestamp.format(timestamp),
					 				activeTimestamp==null?"(null)":sdfTimestamp.format(activeTimestamp)}));					 		
				 		}
				 	} else {
				 		// A partner with no usable text goes back in the map, so the loop below
				 		// reports it as having no location.
				 		partnerIDMap.put(partner, query); // so we can send a 'no location available' event below
				 	}
			 	}
			 	// Send "no location" events for anybody left in the map
				Object[] queryArray = partnerIDMap.values().toArray();
	 			// Every partner still in the map, whether unanswered or answered without text,
	 			// gets an event with an empty location and noLocationAvailable set to true.
	 			for (int i=0; i<queryArray.length; i++) {
	 				WhereWasQuery query = (WhereWasQuery)queryArray[i];
	 				MessageEvent event = new MessageEvent(MessageEventConstants.PartnerLocationFromServer);
	 				event.setSourceID(getDefault().getId());
				 	event.setProperty("connectionUID", query.connectionUID);
				 	event.setProperty("partnerUID", query.partnerUID);
				 	event.setProperty("partnerID", query.partnerID);
				 	event.setProperty("location", "");
					event.setProperty("noLocationAvailable",Boolean.TRUE);					
				 	postMessageEvent(event);			 		
				 	if (logger.isLoggable(Level.FINEST))
				 		logger.log(Level.FINEST, NLS.bind(LogMessages.EclipsePlugin_276, query.partnerID));
				 }
		 	}
		 	// Once stopped, leftover queries are discarded rather than kept for a later start.
		 	if (!running)
		 		whereWasQueue.clear();
		 	return Status.OK_STATUS;
		}		
	}

	/**
	 * Job that sends regular messages to the WhereWas server as heartbeats
	 */
	public class HeartbeatJob extends Job {
		//
		// The current sequence number
		private int count = 0;	
		//
		// pause Heartbeats if set
		private boolean pauseHeartbeats = true;
		//
		// The WhereWas server address/port
		private InetAddressCache whereWasServerAddrCache;
		
		/**
		 * Default interval between heartbeats. A non-zero interval passed to setParameters, from
		 * the WhereWas override, replaces it.
		 */
		private long whereWasHeartbeatInterval = 30 * 60 * 1000;  // 30 minutes
		
		private int whereWasServerHeartbeatPort;
		
		/**
		 * Transport for the next heartbeat. A SOAP failure switches to UDP and a UDP failure
		 * switches back. The failed heartbeat itself is not resent.
		 */
		private boolean useSOAP = true;
		
		/**
		 * Set after the first active heartbeat. A logged-out heartbeat is sent only after at least
		 * one active one.
		 */
		private boolean heartbeatSent = false;
		
		public HeartbeatJob() {
			super("Location Awareness Heartbeat Job");
			pauseHeartbeats = true;
			if (logger.isLoggable(Level.INFO))
		 		logger.log(Level.INFO, LogMessages.EclipsePlugin_169);
		}

		public synchronized void setParameters(InetAddressCache whereWasServerAddrCache, 
				int whereWasServerHeartbeatPort, long whereWasHeartbeatInterval) {
			// Keeps the running state across the change: a job that was active is rescheduled
			// after the 3-second delay, and a paused one stays paused.
			boolean restartJob = !pauseHeartbeats;
			pauseHeartbeats = true;
			
			cancel();
			try {
				this.join();
			} 
			catch(InterruptedException te) {
				// do nothing
			}

 			this.whereWasServerAddrCache = whereWasServerAddrCache;
 			this.whereWasServerHeartbeatPort = whereWasServerHeartbeatPort;

 	 		if (whereWasHeartbeatInterval != 0)
 	 			this.whereWasHeartbeatInterval = whereWasHeartbeatInterval;
 	 		
 	 		pauseHeartbeats = !restartJob;
 	 		if (!pauseHeartbeats)
 	 			schedule(HEARTBEAT_DELAY);	// initial delay before heartbeat is sent
 	 		
 	 		if (logger.isLoggable(Level.INFO)) {
 	 			logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_170,
 	 					new Object[]{whereWasServerAddrCache.getHostName(), 
 						new Integer(whereWasServerHeartbeatPort), 
 						new Long(whereWasHeartbeatInterval)}));
 	 		}
 	 		}
		
		public synchronized void go(boolean run) {
			// Without a server address or port, the job is forced into pause. In every case a run
			// is scheduled: after 3 s when active and logged in, otherwise at once, so a paused
			// job can still send its logged-out status.
			if (run && 
					(whereWasServerAddrCache == null || 
							this.whereWasServerHeartbeatPort == 0)) {
				if (logger.isLoggable(Level.INFO))
			 		logger.log(Level.INFO, LogMessages.EclipsePlugin_173);
				pauseHeartbeats = true;
			} else {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, LogMessages.EclipsePlugin_174+run);
				pauseHeartbeats = !run;
			}
			if (!pauseHeartbeats && getDefault().loggedIn)	// Set to reschedule while in a run ()
				schedule(HEARTBEAT_DELAY);	// initial delay before heartbeat is sent
			else
				schedule();
		}
		
		/**
		 * This overridden method runs as an Eclipse asynchronous job so this keeps
		 * the current thread from blocking.
		 */
		public IStatus run (IProgressMonitor monitor){
			// Builds and sends one heartbeat, then reschedules itself at the heartbeat interval
			// unless paused. An active heartbeat needs a login, a current location, sharing, a
			// valid network and a named personal location. When logged out, a logged-out status is
			// sent only if sharing and an active heartbeat was sent before.
			boolean send = false;
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			// The unnamed-location text with an empty argument, trimmed. Profiles still carrying
			// it are not reported as active.
			String unnamedLocation = NLS.bind(Messages.unnamed_location, "").trim();
			
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "HeartbeatJob.run entry");
		      // Create the Location Message only if	
		      // 1. The location is shared
		      // 2. Location has been retrieved or updated
		      // 3. The location has been named  
		      // 4. Network location is valid
			if(getDefault().loggedIn && currentLocation != null && currentLocation.length() != 0) {
				if(isLocationShared(currentLocConfig)){ 
						if (logger.isLoggable(Level.FINEST))
							logger.log(Level.FINEST, "HeartbeatJob.run checking for valid location");
						if (currentLocConfig!=null && currentNetLoc.isValidNetwork() 
								&& currentLocConfig.getPersonal_loc() != null  
								&& !currentLocConfig.getPersonal_loc().equals("") 
								&& !currentLocConfig.getPersonal_loc().trim().equals(unnamedLocation)) {
							map.put("userID", getDefault().getLocalUserID());
							// Status 2 is sent for an active, shared location and status 1 for the
							// logged-out message. The sequence number increases with each message
							// sent.
							map.put("status", new Integer(2));
							map.put("sequence", new Integer(count++));
							// logic to give the current personal location irrespective if it is shared
							map.put("location", getDefault().currentLocation);
							map.put("sharedLocation", getDefault().currentSharedLocation);
							map.put("personalLocation", currentLocConfig.getPersonal_loc());
							map.put("postalCode", getDefault().currentLocConfig.getPostal_code());
							map.put("countryCode", getDefault().currentLocConfig.getCountry());
							map.put("city", getDefault().currentLocConfig.getCity());
							map.put("stateProvince", getDefault().currentLocConfig.getState());
							map.put("timezone",getDefault().currentLocConfig.getTimezone());
							send = true;
							heartbeatSent = true;
							if (logger.isLoggable(Level.FINEST)) {
								logger.log(Level.FINEST, "Heartbeat: ");
								logger.log(Level.FINEST,"personalLocation: "+currentLocConfig.getPersonal_loc());
								logger.log(Level.FINEST,"postalCode: "+ getDefault().currentLocConfig.getPostal_code());
								logger.log(Level.FINEST,"countryCode: "+ getDefault().currentLocConfig.getCountry());
								logger.log(Level.FINEST,"city: "+ getDefault().currentLocConfig.getCity());
								logger.log(Level.FINEST,"stateProvince: "+ getDefault().currentLocConfig.getState());
								logger.log(Level.FINEST,"timezone: "+ getDefault().currentLocConfig.getTimezone());
							}
					} else {
						if (logger.isLoggable(Level.INFO))
							logger.log(Level.INFO, LogMessages.EclipsePlugin_280);
					}
				} else {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, LogMessages.EclipsePlugin_281);
					// Reset count so when reenabled it starts at 0
					count = 0;
				}
			} else {
				if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, "HeartbeatJob.run not logged in, or no current location");
				}
				// We need this code to make sure inactive message is sent to the service
				//
				if (isLocationShared(currentLocConfig) && ! getDefault().loggedIn) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, "HeartbeatJob.run not logged in, sending logged out heartbeat");
					}
					if (heartbeatSent) {
						
						try {

							String localUserID = getDefault().getLocalUserID();
							if (localUserID != null){
								map.put("status", new Integer(1));
								map.put("sequence", new Integer(count++));
								map.put("userID", localUserID);
								map.put("location", unnamedLocation); // Always send
								send = true;
								if (logger.isLoggable(Level.FINEST))
									logger.log(Level.FINEST, "HeartbeatJob.run logged out: "+localUserID+", "+count);
							} else {
								if (logger.isLoggable(Level.FINEST))
									logger.log(Level.FINEST, "HeartbeatJob.run logged out, but no user id");
							}
						}catch (NullPointerException e) {
							if (logger.isLoggable(Level.FINE))
								logger.log(Level.FINE, "heartbeatJob.run Exception getting userid, expected when closing");
						}
					} else {
						if (logger.isLoggable(Level.FINEST))
							logger.log(Level.FINEST, "HeartbeatJob.run no valid heartbeat ever sent, ignoring send");
					}
				}
			}
	
			if (send) {	
				if (useSOAP)
					initiateSOAPHeartbeat(map);
				else
					initiateUDPHeartbeat(map);
			}
			// A paused job runs once and stops. An active one keeps rescheduling itself.
			if (!pauseHeartbeats)
				schedule(whereWasHeartbeatInterval);
			return Status.OK_STATUS;
		}
		
		// Send locations through SOAP
		private void initiateSOAPHeartbeat(HashMap<String, Object> map) {
			
			// The stub URL comes from the advanced server base URL, not the cached WhereWas
			// address. The cache is only checked for resolution and used in the log line.
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,"Trace entering method: initiateSOAPHeartbeat()");
			try {
				if (whereWasServerAddrCache != null && whereWasServerAddrCache.resolved()) {
					WALSSoapBindingStub stub = new WALSSoapBindingStub (
							new URL (HTTPUtils.getAdvancedServerBaseUrl()+
									"/WALS5/services/WALS5"),  null); 
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_214
				 				+ whereWasServerAddrCache.getHostName() + "("
				 				+ whereWasServerAddrCache.getIpAddress() + "):" + whereWasServerHeartbeatPort+
				 				Messages.LocationAwarenessPlugIn_217);
					}
					if (logger.isLoggable(Level.FINE)){
						logger.log(Level.FINE, LogMessages.EclipsePlugin_175+map);
					}
					stub.heartbeat(map);
				} else {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, LogMessages.EclipsePlugin_160);
				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, e.getMessage(),e);
				}
				// Use UDP if the SOAP call fails
				useSOAP = false;
			}
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,"Trace exiting method: initiateSOAPHeartbeat()");
		}
		
		// Send locations through UDP
		private void initiateUDPHeartbeat(HashMap<String, Object> map) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,"Trace entering method: initiateUDPHeartbeat()");
			
			// Fields are joined with colons after escaping. For example, user "a:b", status 2 and
			// sequence 5 give "a\:b:2:5:". The location fields are appended only for a shared
			// location on a valid network.
			String temp = escapeDelim((String) map.get("userID")) + ":" + map.get("status")
				+ ":" + map.get("sequence") + ":";

			if (getDefault().currentLocConfig != null && isLocationShared(getDefault().currentLocConfig) && 
					getDefault().currentNetLoc.isValidNetwork())  { 
				temp += escapeDelim((String) map.get("location")) + ":"
					+ escapeDelim((String)map.get("personalLocation")) + ":" 
					+ escapeDelim((String)map.get("sharedLocation")) + ":"
					+ escapeDelim((String)map.get("postalCode")) + ":"
					+ escapeDelim((String)map.get("countryCode")) + ":"
					+ escapeDelim((String)map.get("city")) + ":"
					+ escapeDelim((String)map.get("stateProvince")) + ":"
					+ escapeDelim((String)map.get("timezone")) + ":";
			} 
		
			byte[] myUDPMessageByteArray;
			try {
				myUDPMessageByteArray = temp.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, LogMessages.noUtf8);
				}
				myUDPMessageByteArray = temp.getBytes();
			}
				try {
					InetAddress addr = 
						whereWasServerAddrCache.getInetAddress();
					// Nothing is sent when the cached address has no InetAddress. The datagram
					// goes out through the shared socket.
					if (addr != null) {
						DatagramPacket req_packet = new DatagramPacket(myUDPMessageByteArray, 
								myUDPMessageByteArray.length, addr, 1510);
						getDatagramSocket().send(req_packet);
					}
				} catch (UnknownHostException e) {
					if (logger.isLoggable(Level.WARNING))
						logger.log(Level.WARNING,e.getMessage(), e);
					// A UDP failure switches the next heartbeat back to SOAP.
					useSOAP = true;
				} catch (IOException e) {
					if (logger.isLoggable(Level.WARNING))
						logger.log(Level.WARNING, e.getMessage(),e);
					useSOAP = true;
				}
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,"Trace exiting method: initiateUDPHeartbeat()");
		}
	}  // End of nested class HeartbeatJob
	
	// to determine if this execution is a retry or a new update request
	boolean retryingSoapCall = false;
	/**
	 * Nested class for the job that submits location updates and
	 * postal location edits to the NLS server
	 *
	 */
	public class SubmitLocationJob extends Job {
		//
		// The SOAP service
		private NLSSoapBindingStub nlsProxy;
		//
		// The NLS server we're talking to
		private final String locationServerNumericAddr;//here the locserver may be ipv4/ipv6 in a dualstackmachine
		//
		// Queue of pending requests:
		// ___UpdateLocationRequest___ || ___EditPostalLocationData___
		private final Vector /*<Object>*/ submitLocationQueue;
		/**
		 * The item taken from the queue by the current run. Both are reset at the start of every
		 * run.
		 */
		private EditPostalLocationData epld;
		private UpdateLocationRequest updateLocationRequest;
		
		public SubmitLocationJob() {
			super("Location Awareness Submit Location Job");
			// The numeric server address is read once at construction, so this job keeps that
			// address. The port is re-read from locationServerPort each time the stub is
			// refreshed.
			locationServerNumericAddr = locationServerAddrCache.getIpAddress();
			if (logger.isLoggable(Level.FINEST))
				logger.finest(LogMessages.EclipsePlugin_2
					+ locationServerNumericAddr);
			refreshSoapStub();
			submitLocationQueue = new Vector();
		}
		
		/**
		 * Both update requests and postal edits share one queue and are processed in order, one
		 * item per run.
		 */
		public void enque(UpdateLocationRequest request) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, LogMessages.EclipsePlugin_178);
			submitLocationQueue.add(request);
			schedule();
		}
		public void enque(EditPostalLocationData data) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, LogMessages.EclipsePlugin_179);
			submitLocationQueue.add(data);
			schedule();
		}

		/**
		 * Drops every pending update and postal edit without sending them.
		 */
		public void clearQueue() {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, LogMessages.EclipsePlugin_180);
			submitLocationQueue.clear();
		}

		/**
		 * Rebuilds the SOAP stub from the numeric address and the current port, bracketing IPv6
		 * addresses. A failure is logged at FINEST and the previous stub is kept.
		 */
		public void refreshSoapStub() {
			try {
				String str = "";
				if (getIPType(locationServerNumericAddr))
				{
					str =  getUrlPrefix()+"[" + locationServerNumericAddr+"]:" 
					+ locationServerPort +"/NLS5/services/NLS5";
				}
				else
				{
					str = getUrlPrefix()+locationServerNumericAddr + ":" 
   		 			+ locationServerPort +"/NLS5/services/NLS5";
				} 
   		     
				nlsProxy = new NLSSoapBindingStub (new URL(str),  null); 
					
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINEST))
				logger.finest(e.toString());
			}
		}
		
		private UpdateLocationResponse response; 
		
		/**
		 * Takes one queued item per run and sends it. A postal edit is sent as is. A location
		 * update is sent with the current network reading and then applied locally, or, if the
		 * call fails, applied from the request and queued again.
		 */
		public IStatus run(IProgressMonitor monitor) {
			
			// Just in case anything has changed.
			refreshSoapStub();
			epld = null;
			updateLocationRequest = null;
			
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, LogMessages.EclipsePlugin_181+
					submitLocationQueue.size());
			try {
				// An empty queue makes remove(0) throw. That is logged and both fields stay null,
				// so the run does nothing. Any other object type cancels the job.
				Object object = submitLocationQueue.remove(0);
				if (object instanceof UpdateLocationRequest) {
					updateLocationRequest = (UpdateLocationRequest)object;
				} else if (object instanceof EditPostalLocationData) {
					epld = (EditPostalLocationData)object;
				} else {
					if (logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST, LogMessages.EclipsePlugin_182);
					cancel();
					return Status.CANCEL_STATUS;
				}
			} catch (RuntimeException e) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, LogMessages.EclipsePlugin_183+e);
			}
			
			// Restart job immediately if there are more records
			// left in the queue
			if (submitLocationQueue.size() > 0)
				schedule();
		
			int tries = 0;
			// The default community's user id is used as the update's sender, replacing the id
			// carried in the queued request.
			String userID = getDefault().getLocalUserID();
			if (epld != null) {
				EditPostalLocationRequest eplRequest = new EditPostalLocationRequest();
				// refineCountryCode trims and keeps the first two characters, so " USA " is sent
				// as "US".
				eplRequest.setCountryCode(refineCountryCode(epld.countryCode));
				eplRequest.setDatabaseRowID(epld.databaseRowID);
				eplRequest.setExistingPostalCode(epld.existingPostalCode);
				eplRequest.setLocation(epld.newLocation);
				eplRequest.setRevisedPostalCode(epld.revisedPostalCode);
				eplRequest.setUserID(epld.userID);

				try {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO,NLS.bind(LogMessages.EclipsePlugin_282,
							new Object[] {epld.existingPostalCode, 
							epld.revisedPostalCode, refineCountryCode(epld.countryCode), 
							epld.newLocation}));

					EditPostalLocationResponse eplResponse = nlsProxy.editPostalLocation(eplRequest);
					String errorInfo = eplResponse.getErrorInfo();
					// Any error text other than "OK" is only logged. The edit is not retried.
					if (errorInfo != null && !errorInfo.equals("OK")) {
						if (logger.isLoggable(Level.INFO))
							logger.log(Level.INFO, 
								LogMessages.EclipsePlugin_287+eplResponse.getErrorInfo());
					}
				} catch (Exception e) {
					if (logger.isLoggable(Level.WARNING))
						logger.log(Level.WARNING,e.getMessage(), e);
				}
			}
			
			boolean error = false;
			if (updateLocationRequest != null) {
				
				// Call updateLocation method
				NetLocation netLocation = getLocalNetLocation(locationServerNumericAddr);
				try {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_288, 
							new Object[] {userID, netLocation.toString()}));
					
					UpdateLocationRequest request = new UpdateLocationRequest();

					request.setNetLocation(netLocation);
					// The country code must be at least two characters, and only the first two are
					// sent. A code of "U" is sent as "", unlike refineCountryCode which would keep
					// "U".
					if (updateLocationRequest.getCountryCode() != null &&
						updateLocationRequest.getCountryCode().length() >= 2)
						request.setCountryCode(updateLocationRequest.getCountryCode().substring(0, 2));
					else
						request.setCountryCode("");
					request.setPostalCode(updateLocationRequest.getPostalCode().trim());
					request.setPersonalLocation(updateLocationRequest.getPersonalLocation().trim());
					request.setCity(updateLocationRequest.getCity());
					request.setStateProvince(updateLocationRequest.getStateProvince());
					request.setTimezone(updateLocationRequest.getTimezone());
					request.setUserID(updateLocationRequest.getUserID());
					request.setVersion(updateLocationRequest.getVersion());
					request.setRequestVoteList(false);
					request.setUserID(userID);

					
					response = nlsProxy.updateLocation(request);
					
					VoteSummary vs = response.getSharedVoteSummary();
					if (vs != null) {
						if (logger.isLoggable(Level.INFO))
							logger.log(Level.INFO, 
								NLS.bind(LogMessages.EclipsePlugin_295,new Object[] {
								response.getPersonalLocation(),
								vs.getPostalLocation(), vs.getCountryCode(), 
								vs.getPostalCode()}));
					} else {
						if (logger.isLoggable(Level.INFO))
							logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_300,
								response.getPersonalLocation()));
					}
					
					locationQueryPending = false;
					locationUnknown = false;
					retryingSoapCall = false;
				} catch (Exception e) {
					// On failure, a local response is built from the request with a vote count of
					// 0. Postal code "10001" and country "us " give the postal location "10001
					// us". The user still sees the location they entered, marked unknown.
					error = true;
					locationUnknown = true; //Even if we couldnt make the soap call to the server we cannot guarantee the location to be known
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO,LogMessages.EclipsePlugin_302
								+ e.getMessage()); 
					
					if (!retryingSoapCall) {
						retryingSoapCall = true;
					}

					// Create a fake response with this local location
					response = new UpdateLocationResponse();
					VoteSummary vs = new VoteSummary();
					String countryCode = refineCountryCode(updateLocationRequest.getCountryCode());
					vs.setCountryCode(countryCode);
					vs.setPostalCode(updateLocationRequest.getPostalCode());
					vs.setPostalLocation(updateLocationRequest.getPostalCode()+" "+countryCode);
					vs.setVoteCount(0);
					response.setPersonalLocation(updateLocationRequest.getPersonalLocation());
					response.setPersonalVoteSummary(vs);
					response.setSharedVoteSummary(vs);
					response.setUpdateOutVoted(false);
					response.setNewSharedLocation(false);
					response.setVoteList(new VoteSummary[0]);
				}
		
				// Being outvoted is only logged. The local location is still updated from the
				// response below.
				if (response.isUpdateOutVoted()) {
					if (updateLocationRequest == null && logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST, LogMessages.EclipsePlugin_185);
					if (logger.isLoggable(Level.INFO)) {
						VoteSummary personal = response.getPersonalVoteSummary();
						VoteSummary shared = response.getSharedVoteSummary();
						logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_80
								+ " " + personal.getPostalCode()
								+ " " + personal.getCountryCode()
								+ Messages.LocationAwarenessPlugIn_84+ " " 
								+ personal.getVoteCount() + Messages.LocationAwarenessPlugIn_85 
								+ Messages.LocationAwarenessPlugIn_86 + " " 
								+ shared.getPostalCode()
								+ " " + shared.getCountryCode()
								+ " (" + shared.getVoteCount() + Messages.LocationAwarenessPlugIn_90);
					}
				}
		
				if (allowEditPostalLocation) {
					response.isNewSharedLocation();
				}
				
				// The update response is converted into a GetLocationResponse, so
				// copyResponseFields can apply it like a query result, followed by a location
				// change that is not forced.
				GetLocationResponse glr = new GetLocationResponse();
				glr.setPersonalLocation(response.getPersonalLocation());
				VoteSummary sharedVote = response.getSharedVoteSummary();
				if (sharedVote != null) {
					glr.setSharedCountryCode(sharedVote.getCountryCode());
					glr.setSharedPostalCode(sharedVote.getPostalCode());
					glr.setSharedPostalLocation(sharedVote.getPostalLocation());
				} else {
					glr.setSharedCountryCode("");
					glr.setSharedPostalCode("");
					glr.setSharedPostalLocation("");
				}
				copyResponseFields(netLocation, glr);
				onLocationChange(true, false);

				// Each failed update is queued again with a delayed rerun. The same request is
				// retried until a call succeeds or clearQueue empties the queue.
				if (error) {
					// The SOAP call for updating the location has failed
					// attempt to schedule a one time run of this job with the original request
					enque(updateLocationRequest);
					schedule(SOAP_ERROR_SLEEP_TIME);
				}
			}
			return Status.OK_STATUS;
		}
		
		/**
		 * Null gives "". The result is trimmed, then cut to two characters when longer. For
		 * example, " u " gives "u" and "gbr" gives "gb".
		 */
		private String refineCountryCode(String rawCountryCode) {
			String result = "";
			if (rawCountryCode != null) {
				result = rawCountryCode.trim();
				if (result.length() > 1) {
					result = result.substring(0,2);
				}
			}
			return result;
		}

		// How long to sleep if the SOAP call gets a network error
		private static final long SOAP_ERROR_SLEEP_TIME = 120 * 1000;
	} /** End of inner class SubmitLocationJob**/
	
	public boolean getManualMode() {
		return manualMode;
	}
	
	public void setManualMode(boolean manualMode) {
		// Only sets the flag. Servers and jobs chosen by configureServer are not changed.
		this.manualMode = manualMode;
	}
	
	private String getTestNetLocationDisplay(TestableNetLocation location) {
		// Short log form "user/ip/mac", or "user/" when the snapshot has no NetLocation.
		NetLocation nl = location.getNetLoc();
		return nl != null ?
				location.userID+"/"+nl.getIpAddress()+"/"+nl.getMacAddr() :
				location.userID+"/";
	}

	/**
	 * Test for a new location.
	 */
	private void testNetLocation(boolean forceNotice) {
		// Reads the network, compares it with the last snapshot and queries the server when
		// needed. It needs a resolved location server, a port and a login, and returns early with
		// a log line otherwise.
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Trace entering method: testNetLocation({0})", forceNotice);
		if (locationServerAddrCache == null || !locationServerAddrCache.resolved()) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "testNetLocation no location server");
			return;
		}
		if (locationServerPort == null) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "testNetLocation: location server port is null");
			return;
			
		}
		if (!loggedIn) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "testNetLocation not logged in");
			return;
		}
			
		
		// Make sure we are using a numeric address 
		String locationServerAddr = locationServerAddrCache.getIpAddress();
		// echoes for v6
		this.getIPType(locationServerAddr);	  
		
		NetLocation netLoc;
		if (locationServerAddrCache != null && locationServerAddrCache.resolved()) {
			netLoc = getLocalNetLocation(locationServerAddr);
		} else {
			if (locationServerAddrCache == null) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, LogMessages.EclipsePlugin_216);
			} else {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_217,
							locationServerAddrCache.getHostName(), 
							locationServerAddrCache.getIpAddress()));
			}
			netLoc = new NetLocation("0.0.0.0", 
					"", "", "");
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "testNetLocation: "+netLoc);
		}
		// The snapshot uses the server's numeric address and port, so a query goes straight to
		// that address.
		TestableNetLocation test = new TestableNetLocation(netLoc.getIpAddress(), 
				netLoc.getSubnetID(), netLoc.getNetmask(), netLoc.getMacAddr(), 
				getDefault().getLocalUserID(), locationServerAddr,
				locationServerPort);
		// A changed network is always treated as forced. On a valid network, the profile store is
		// checked and the server queried. The snapshot is kept only if the query succeeded, so a
		// failed query is retried on the next poll.
		if (!test.equals(currentTNL)) {
			boolean force = true;	// a new location is always noticed
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "testNetLocation new location: "
						+getTestNetLocationDisplay(test)+", old: " +
						getTestNetLocationDisplay(currentTNL)+
						", force = "+force);
			// test location api only if the network is valid
			if (netLoc.isValidNetwork()) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, NLS.bind(LogMessages.EclipsePlugin_220, 
							getTestNetLocationDisplay(test), getTestNetLocationDisplay(currentTNL)));
				
				
				matchfound  = locationprofmgr.locationIsInLocalStore(new NetLocation(), netLoc ,isIPv6);
			 	currentNetLoc = netLoc;
				if (test.queryLocation()) {
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, "testNetLocation queryLocation returns true");
					connectedToNetwork = true;
					currentTNL = test;
				}
				
				onLocationChange(true, force);
			} else {
				if (logger.isLoggable(Level.FINE))
					logger.fine(LogMessages.EclipsePlugin_222+
							getTestNetLocationDisplay(test));
				// wipe out the current locaton since non-valid
				currentTNL = test;
				connectedToNetwork = false;
				currentTNL.clearLocation();
				locationUnknown = true;	
				locationQueryPending = false;
	        	onLocationChange(true,force);
			}
		} else {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "testNetLocation old location");
			// An unchanged network is queried again only if it is now valid and the earlier query
			// did not succeed. The caller's force flag is passed on.
			if (netLoc.isValidNetwork() && !this.connectedToNetwork) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, NLS.bind(LogMessages.EclipsePlugin_223, 
						test.toString(), currentTNL.toString()));
				if (currentTNL.queryLocation()) {
					connectedToNetwork = true;
				}
				onLocationChange(true, forceNotice);
			}
		}
	}

	/*
	** Returns the user id of the default community.
	*/
	public String getLocalUserID() {
		// The user id of the default community, which every heartbeat, snapshot and update uses.
		String value = CommunityUtil.getDefaultCommunity().getUserId();
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest(LogMessages.EclipsePlugin_54+value);
		}
		return value;
	}

	/**
	 * Returns the current network location information.
	 */
	public NetLocation getLocalNetLocation(String locationServerAddr) {
		// Reads the local network facts for the route toward the given server address. An empty or
		// blank address returns an empty NetLocation without any native lookup.
		NetLocation netLoc = new NetLocation();
		if (locationServerAddr != null && locationServerAddr != "" && 
			locationServerAddr.trim().length() != 0) {
			
			// When OSUtils.isMac() is true, the target address is replaced. An IPv6 community host
			// gives that host's address, and an IPv4 host gives the machine's own address from
			// getDefaultLocalIpAddr.
			if (OSUtils.isMac()) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, LogMessages.macBlockEntering);
				}
				String serverHost = null;
				try {
					CommunityService cms = (CommunityService)ServiceHub.getService(CommunityService.SERVICE_TYPE);
					serverHost = cms.getDefaultCommunity().getHost();
					if (logger.isLoggable(Level.FINER)) {
						logger.log(Level.FINER, NLS.bind(LogMessages.macBlockServerHost, 
								serverHost));
					}
				} catch (ServiceException se) {
					if (logger.isLoggable(Level.WARNING)){
						logger.log(Level.WARNING,se.getMessage(), se);
					}
				}
				try {
					InetAddress inetAddr = InetAddress.getByName(serverHost);
					if (logger.isLoggable(Level.FINER)) {
						logger.log(Level.FINER, NLS.bind(LogMessages.macBlockGetByName, 
								InetAddress.getByName(serverHost)));
					}
					if (inetAddr instanceof Inet6Address) { //ipv6
						if (logger.isLoggable(Level.FINER)) {
							logger.log(Level.FINER, LogMessages.macBlockIsIPv6);
						}
						locationServerAddr = inetAddr.getHostAddress();
					} else {
						if (logger.isLoggable(Level.FINER)){
							logger.log(Level.FINER, LogMessages.macBlockIsIPv4);
						}
						locationServerAddr = getDefaultLocalIpAddr();
					}
				} catch (UnknownHostException e1) {
					if (logger.isLoggable(Level.WARNING)) 
						logger.log(Level.WARNING,e1.getMessage(), e1);
				}
			} 
			NativeNetInfo nativeNetInfo = 
				new NativeNetInfo(locationServerAddr, nlsDebug, this);
			getIPType(locationServerAddr);
			
			// Both branches fill the same address fields. IPv6 takes the local MAC of the default
			// route, and IPv4 takes the router MAC. The last-results fields are copied too, for
			// events and logs.
			if (isIPv6) {	
				netLoc.setIpAddress(nativeNetInfo.getDefaultRouteLocalIpAddr());
				netLoc.setSubnetID(nativeNetInfo.getDefaultRouteIpSubnet());
				netLoc.setNetmask(nativeNetInfo.getDefaultRouteIpMask());
				netLoc.setMacAddr(nativeNetInfo.getDefaultRouteLocalMacAddr());
				DefaultRouteLocalIpAddr = nativeNetInfo.getDefaultRouteLocalIpAddr();
				DefaultRouteIpSubnet = nativeNetInfo.getDefaultRouteIpSubnet();
				DefaultRouteIpMask = nativeNetInfo.getDefaultRouteIpMask();
				DefaultRouterMacAddr = nativeNetInfo.getDefaultRouteLocalMacAddr();							 
			} else  {								
				netLoc.setIpAddress(nativeNetInfo.getDefaultRouteLocalIpAddr());
				netLoc.setSubnetID(nativeNetInfo.getDefaultRouteIpSubnet());
				netLoc.setNetmask(nativeNetInfo.getDefaultRouteIpMask());
				netLoc.setMacAddr(nativeNetInfo.getDefaultRouterMacAddr());
				DefaultRouteLocalIpAddr = nativeNetInfo.getDefaultRouteLocalIpAddr();
				DefaultRouteIpSubnet = nativeNetInfo.getDefaultRouteIpSubnet();
				DefaultRouteIpMask = nativeNetInfo.getDefaultRouteIpMask();
				DefaultRouterMacAddr = nativeNetInfo.getDefaultRouterMacAddr();			
			}
			SelectedRouteLocalIpAddr = nativeNetInfo.getSelectedRouteLocalIpAddr(); 
			if (logger.isLoggable(Level.FINEST)){
		     	logger.log(Level.FINEST,NLS.bind(LogMessages.EclipsePlugin_225,
						new Object[] {nativeNetInfo.getDebugInfo(),
								Boolean.valueOf(nativeNetInfo.usedARPForDefaultRouter()),
								Boolean.valueOf(nativeNetInfo.usedARPForSelectedRouter())}));
			}

			// retry the native query if the mac address wasn't captured
			try
			{
				// An address counts as usable unless it is empty or an all-zero IPv4 or IPv6 form.
				// A MAC counts as missing when it is empty or all zeros. Only that combination
				// triggers a second native lookup, which is logged.
				if(((netLoc.getIpAddress() != null) && (netLoc.getIpAddress().trim().length() != 0) && 
						 !(netLoc.getIpAddress().equals("0.0.0.0")) && !(netLoc.getIpAddress().equals("0:0:0:0:0:0:0:0")) && !(netLoc.getIpAddress().equals("::"))) )
				{	
					if((netLoc.getMacAddr() == null) || (netLoc.getMacAddr().trim().length() == 0) || (netLoc.getMacAddr().equals("00:00:00:00:00:00")))
					{
						if (logger.isLoggable(Level.FINE)){
							logger.fine(Messages.LocationAwarenessPlugIn_309+ netLoc.toString());							
						}
						nativeNetInfo = null;
						nativeNetInfo = new NativeNetInfo(locationServerAddr, nlsDebug, this);
						
						if (logger.isLoggable(Level.FINEST)){
					     	logger.log(Level.FINEST,NLS.bind(LogMessages.EclipsePlugin_225,
										new Object[] {nativeNetInfo.getDebugInfo(),
												Boolean.valueOf(nativeNetInfo.usedARPForDefaultRouter()),
												Boolean.valueOf(nativeNetInfo.usedARPForSelectedRouter())}));
						}
						
					} 
				}
			}
			catch (Exception e) {
				if (logger.isLoggable(Level.INFO)){
			    	logger.log(Level.INFO,LogMessages.EclipsePlugin_58, e);
				}
			}
		}
		
		return netLoc;
	}
		/**
		 * Returns the value for the ALLOW_LOCATION_BROADCAST policy.
		 * @return true if the policy is allowed; false if it not or it cannot be 
		 *   determined
		 */
		public static boolean isEnabled() {
			// If the policy entry cannot be determined, then default to false
			boolean result = false;
			// Defaults to false when no policy is available. Otherwise the policy's Boolean value
			// decides.
			Policy policy = PolicyCache.getInstance().getDefaultCommunityPolicy("AllowLocationBroadcast", 
					(byte) 2, true);
			if (policy != null) {
				result = ((Boolean)policy.getAttrValue()).booleanValue();
			}
			return result;
		}
		
		// Only called from loggedIn
		// 
		public void manualLocationsInit() {
			// Sets up manual mode at login. Polling is stopped, the last chosen profile is
			// restored from the "manualModeLastLocation" property if it is still configured, a
			// location-change event is posted, and communities are updated when broadcasting is
			// allowed.
			String m = "manualLocationsInit";
			if (logger.isLoggable(Level.FINE))
				logger.entering(className, m);
			if (testLocationJob != null)
				testLocationJob.go(false);	// don't start but cancel a previous job if running
			boolean valid = false;
			// The default text is "set my location", or the not-shared text when the current
			// profile is not shared. A restored profile replaces it.
			currentLocation = Messages.set_my_location;
			if (!isLocationShared(currentLocConfig))
				currentLocation = Messages.LocationAwarenessPlugIn_199;
							
			String lastSelectedLocation  = getProperty("manualModeLastLocation");
			if (lastSelectedLocation != null) {
				if (logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST, LogMessages.last_selected_location, 
						lastSelectedLocation);
				
				// The first profile whose personal location equals the saved name wins.
				for (int i=0; i<locationprofmgr.getAllProfileConfigs().size(); i++) {
					LocProfileConfig profile = (LocProfileConfig)this.locationprofmgr.getAllProfileConfigs().get(i);
					if (profile.getPersonal_loc().equals(lastSelectedLocation)) {
						currentLocConfig = profile;
						currentLocation = profile.getPersonal_loc();
						if (logger.isLoggable(Level.FINEST))
							logger.log(Level.FINEST, 
								LogMessages.last_selected_in_configs, profile.getPersonal_loc());
						valid = true;	// valid only if the location is configured
						break;
					}
				} 
			}
			
			if (logger.isLoggable(Level.FINEST)) {
				if(valid == false) logger.log(Level.FINEST, LogMessages.no_last_selected_found);
				logger.log(Level.FINEST, LogMessages.current_location, currentLocation);
			}
			sendLocationChangeMessageEvent(currentLocConfig,valid);
			//
			// This necessary to make sure the user is marked active or logged in
			if (isEnabled()) 
			    updateAllCommunities();
			if (logger.isLoggable(Level.FINE))
		  		logger.exiting(className,m);
		}
		public boolean isLocationNamed() {
			// Set when the user has named the location. onLocationChange then keeps the name
			// instead of writing the unnamed placeholder.
			return this.isLocationNamed;
		}
		
		public void setLocationNamed(boolean val) {
			this.isLocationNamed = val;
		}

		/**
		 * This is the method we need to call if anything has changed that
		 * would require us to update our heartbeat or open/close/modify
		 * the WhereWas server connections.
		 */
		public void onLocationChange(boolean active, boolean force) {

			// Recomputes the displayed location and, when forced or when the active state changes,
			// reads the network again. For a new network, it applies a stored profile or starts
			// the new-location path. It always posts a location-change event, and communities are
			// updated outside the lock.
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "Trace entering method: LocationPlugin.onLocationChange({0}, {1})", new Object[] {active, force});
			
		synchronized (currentLocationLock) {	// I/O operations
				
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "LocationPlugin.onLocationChange: currentLocation={0}, locationUnknown={1}", new Object[] {currentLocation, locationUnknown});

			// This should not be necessary, but sometimes it is
			if (currentLocation == null || currentLocation.length() == 0) {
				currentLocation = currentSharedLocation;
			}
			
			// Update currentLocation, which might need to change after a location fail or success
			// This is used for any outgoing heartbeats or IMs to show the location
			if (locationUnknown)
				currentLocation = Messages.LocationAwarenessPlugIn_197;
			// Each later rule overrides the ones before it: the shared text as a fallback, then
			// the unknown text, the pending text for an unresolved server, "set my location"
			// without a valid server, the profile's personal location, and finally the not-shared
			// text. For example, a shared profile named "Office" shows "Office" even with no
			// server.
			if (locationQueryPending && locationServerAddrCache != null && getDefault().laServerValid
					&& !getDefault().locationServerAddrCache.resolved()) {
				currentLocation = Messages.LocationAwarenessPlugIn_198;
			}
			if (!getDefault().laServerValid) {
				currentLocation = Messages.set_my_location;
			}
			
			// If our current location contains useful info.position
			if (currentLocConfig != null 
					&& currentLocConfig.getPersonal_loc() != null) {
				currentLocation = currentLocConfig.getPersonal_loc();
					
			}
			  if(!isLocationShared(currentLocConfig)) {
				  currentLocation = Messages.LocationAwarenessPlugIn_199;
			  }    
			  if (logger.isLoggable(Level.FINER))
				  logger.log(Level.FINER, "LocationPlugin.onLocationChange: currentLocation={0}", currentLocation);
			 
			// So that the required heartbeat messages are either disabled or initiated
			updateWasAt();
			
			// An unforced call with the same active value stops after updating the text and
			// heartbeats.
			if (!force && active == currentActive) {
				if (logger.isLoggable(Level.FINER))
					logger.log(Level.FINER, "onLocationChange middle exit: " + currentActive);
				return;
			}
			currentActive = active;
				
			// Calculate a new NetLocation object
			NetLocation netLoc = getLocalNetLocation(getDestinationServer());
			// Log a diff in netloc vs its property equivalents.
			if (logger.isLoggable(Level.INFO)){
		     	logger.log(Level.INFO,NLS.bind(LogMessages.EclipsePlugin_76, 
		     			new Object[] {
		     			getProperty("lastKnowncurrentSubnetID"),
		     			 netLoc.getSubnetID(),
		     			getProperty("lastKnowncurrentMacAddr"),
		     			 netLoc.getMacAddr()}));
		    }
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE,NLS.bind(LogMessages.EclipsePlugin_114,   
						new Object[]{
						currentNetLoc.getSubnetID(), currentNetLoc.getMacAddr(),
						netLoc.getSubnetID(), netLoc.getMacAddr()
						}));
			// The network is read toward the location server or, without one, the community
			// server. It is processed only on a valid network with no match yet, an unknown
			// location and a login. Otherwise the else branch clears the match and marks the
			// location unknown.
			if (isAValidLocation(netLoc)) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, LogMessages.EclipsePlugin_82);
								
				currentNetLoc = netLoc;	// we may overwrite this below
				  				  
				// set the currentconfig etc related members with null default object 
				setCurrentLocationConfig(null);
				// Resets the profile, then checks the store. A match applies the stored profile,
				// and no match leads to the alert and placeholder logic.
				this.matchfound  = locationIsInLocalStore(netLoc);

				if (matchfound) {
					isAlertPendingByAdvanced = false;
					// The stored profile for the current network, or the reset profile when the
					// store has none. Its name, country and shared text become current.
					currentLocConfig =  getMatchedConfigFromLocalStore();

					if (currentLocConfig != null && currentLocConfig.getProfile_name() != null && !currentLocConfig.getProfile_name().equals("")) {
						currentLocation = currentLocConfig.getPersonal_loc();
						currentCountryCode = currentLocConfig.getCountry();
						currentSharedLocation = generateProfileName(currentLocConfig);
					}
					updateLocationProperties( netLoc);				    
				} 
				else {
					
					// With the show-profile-window preference off, the alert is shown now if no
					// query is pending, or deferred ten seconds otherwise. With the preference on,
					// no alert is sent.
					if (!getDefault().getPreferenceStore().getBoolean(PREF_SHOW_PROF_WINDOW) && !locationQueryPending) {
						isAlertPendingByAdvanced = false;
						 
							sendNewLocationAlert();						
					}
					else if (!getDefault().getPreferenceStore().getBoolean(PREF_SHOW_PROF_WINDOW) && locationQueryPending) {
						isAlertPendingByAdvanced = true;
						// After ten seconds, the alert is shown only if nothing else has claimed
						// it and the user is still logged in.
						Job job = new Job ("location query timeout job") {
							@Override
							public IStatus run(IProgressMonitor arg0) {
								if (isAlertPendingByAdvanced && getDefault().loggedIn) {
									isAlertPendingByAdvanced = false;
									
										sendNewLocationAlert();										
								}
								return Status.OK_STATUS;
							}			
						};
						job.schedule(10000);
					}
						
					
					// An unnamed new location gets a placeholder: the new-location text in manual
					// mode, and the unnamed-location text otherwise.
					if(!isLocationNamed() && currentLocConfig != null){ // user hasnt named
						if (getDefault().getManualMode()) {
							currentLocConfig.setPersonal_loc(Messages.bind(Messages.newLocation, 
								""));
						}
						else {
							currentLocConfig.setPersonal_loc(Messages.bind(Messages.unnamed_location, 
							""));
						}
						
					}
				    updateLocationProperties( netLoc);
				}
				locationUnknown = false; // location is known now
				
			} else {	// we have moved off the current netloc, so reset
				if (logger.isLoggable(Level.FINER))
					logger.log(Level.FINER, "LocationPlugin.onLocationChange: clearing netLoc");
				this.matchfound = false;
		         locationUnknown = true;
				
					 // When logged out, the network is blanked so stale details are not reported.
					 // When logged in, the fresh reading is kept.
					 if (!loggedIn) {
					 	currentNetLoc = new NetLocation("", "", "", "");
					 } else {
				        currentNetLoc = netLoc;
					 }
			
			}
			// Always send a location change message whether we move or not?
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "LocationPlugin.onLocationChange: " + 
						"sendLocationChangeMessageEvent(locationUnknown={0}, Profile_name={1}, Personal_loc={2})", 
						new Object[] {locationUnknown, currentLocConfig.getProfile_name(), currentLocConfig.getPersonal_loc()});
			   sendLocationChangeMessageEvent(currentLocConfig, locationUnknown);
			if (logger.isLoggable(Level.INFO)){
		     	logger.log(Level.INFO, NLS.bind(LogMessages.EclipsePlugin_3, new Object[]{
		     			SelectedRouteLocalIpAddr, DefaultRouteLocalIpAddr,DefaultRouteIpSubnet,
						DefaultRouteIpMask, DefaultRouterMacAddr 
	    	 		}));
			}
		 } // end sync
			
			// Runs outside the lock, so community updates do not hold currentLocationLock.
			if (isEnabled()) 
				 updateAllCommunities();
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "Trace exiting method: LocationPlugin.onLocationChange()");
		}
	
		
		
		private String generateProfileName(LocProfileConfig profile) {
			// A null profile gives three empty parts and so the unnamed-location text.
			String city = "";
			String state = "";
			String countrycode= "";
			if(profile!= null) {
			   city = profile.getCity();
			   state = profile.getState();
			   countrycode = profile.getCountry();
			}   
		return  generateProfileName(city , state , countrycode);
		   
		}	
		
		private String generateProfileName(String city , String state , String countrycode) {
			// Joins the non-empty parts with ", ". For example, city "Rome", empty state and
			// country "IT" give "Rome, IT", and no parts give the unnamed-location text.
			String postalCode = NLS.bind(Messages.unnamed_location, 
					"");
			ArrayList arrList = new ArrayList();
			if (city != null && !city.equals("")){
				
				 arrList.add(city);
			}
		     if (state != null && !state.equals("")){
				arrList.add(state);
				} 
		     if (countrycode != null && !countrycode.equals(""))
			arrList.add(countrycode);
			
			if (arrList.size() > 0) {
				postalCode = "";
				String[] postalArray = (String[]) arrList.toArray(new String[] {});
				for (int i = 0; i < postalArray.length; i++) {
					if (i != 0)
						postalCode += ", ";
					postalCode += postalArray[i];
				}
			}
	 
		return postalCode;
		
	}
	
		public void sendLocationChangeMessageEvent(LocProfileConfig location, boolean locationUnknown) {
			// Posts the profile's location, sharing and network details. "enabled" is true only
			// when logged in with no query pending, and "postalLocation" is "City, State, Country"
			// built from the profile as stored.
			MessageEvent event = new MessageEvent(MessageEventConstants.ImConnectionStatusLocationChange);
			event.setSourceID(getId());
			event.setProperty("location", location.getPersonal_loc());
			event.setProperty("active", currentActive);
			event.setProperty("notSharing",!isLocationShared(location));
			event.setProperty("locationUnknown",locationUnknown);
			event.setProperty("enabled",Boolean.valueOf(loggedIn & !locationQueryPending));
			event.setProperty("countryCode", location.getCountry());
			event.setProperty("postalCode", location.getPostal_code());
			event.setProperty("postalLocation",location.getCity()+", "+location.getState()+", "+location.getCountry());
			event.setProperty("DefaultRouteLocalIpAddr", DefaultRouteLocalIpAddr);
			event.setProperty("DefaultRouteIpSubnet", DefaultRouteIpSubnet);
			event.setProperty("DefaultRouterMacAddr", DefaultRouterMacAddr);
			event.setProperty("DefaultRouteIpMask", DefaultRouteIpMask);
			event.setProperty("SelectedRouteLocalIpAddr", SelectedRouteLocalIpAddr);
			postMessageEvent(event);
			if (logger.isLoggable(Level.INFO)){
		     	if (currentTNL != null) {
		     		logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_208+currentLocation
		     				+Messages.LocationAwarenessPlugIn_209
		     				+ currentTNL.toString()+")");
		     	}
	    	 	
			}
		}
		
		public void clearLocProfile() {
			
			// Puts an empty profile in place and resets loadLocConfig to 0, so the next login
			// reloads the profile file.
			LocProfileConfig config =new LocProfileConfig();
			config.setProfile_name("");
			config.setPersonal_loc("");
			config.setCity("");
			config.setState("");
			config.setCountry("");
			config.setNetAddr(new Vector<String[]>());
			config.setPostal_code("");
			currentLocConfig = config;
			getDefault().loadLocConfig= 0;
		}
	
		/**
		 * Shows the alert that a new location was detected, unless manual mode is forced.
		 */
		private void sendNewLocationAlert() {
			// Forced manual mode never shows the alert. Otherwise a job starts after 2 s and polls
			// the policy every 3 s up to 20 more times, giving up about 62 s in. A policy that
			// forbids broadcasting shows nothing.
			if (getDefault().getPreferenceStore().getBoolean(PREF_FORCE_MANUAL_MODE)) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Stop to send new location alert.");
				return;
			}
			Job job = new Job ("show alert job"){
				int count = 0;
				boolean showAlert = true;
				@Override
				public IStatus run(IProgressMonitor arg0) {
					Policy policy = PolicyCache.getInstance().getDefaultCommunityPolicy("AllowLocationBroadcast", 
							(byte) 2, true);
					
					if (policy != null) {
						showAlert = ((Boolean)policy.getAttrValue()).booleanValue();
						if (showAlert) {
							Vector actionButtons = new Vector();
							MessageEvent actionMsgEvent = new MessageEvent(new MessageEventCode("/app/location/setlocation")); 
							actionButtons.add(new MessageEventMenuMap(Messages.new_location_alert_action,
								Messages.new_location_alert_tooltip, actionMsgEvent));
							sendAlert(Messages.new_location_alert_title, Messages.new_location_alert_message,actionButtons);
						}
					} else if (count++ < 20) {
						if (logger.isLoggable(Level.FINE))
							logger.fine("ALLOW_LOCATION_BROADCAST policy is null, rescheduling show location alert job");
						schedule(3000);
					} else {
						if (logger.isLoggable(Level.FINE))
							logger.fine("Timed out waiting for ALLOW_LOCATION_BROADCAST policy.");
					}
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule(2000);
		}
		
		private boolean isAValidLocation(NetLocation netLoc) {
			// True only on a valid network with no stored match yet, a location still unknown, and
			// a login. Any other case makes onLocationChange treat the reading as a move away.
			boolean validNetwork = netLoc.isValidNetwork();	
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "LocationPlugin.isAValidLocation: validNetwork={0}, matchfound={1}, locationUnknown={2}, loggedIn={3}",
						new Object[] {validNetwork, matchfound, locationUnknown, loggedIn});
			boolean valid =
				// Is it an external IP address?
				netLoc.isValidNetwork()
//				 No match in the local store yet
				&& !matchfound
//				 Is the location already unknown?
				&& locationUnknown
//				 Are we logged in/out?
				&& loggedIn;
			
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "LocationPlugin.isAValidLocation: returning {0}", valid);

			return valid;
		}
		
		private void updateLocationProperties(NetLocation netloc) {
			 // Saves the subnet and MAC of currentNetLoc, which doInitialize restores on the next
			 // start.
			 setProperty("lastKnowncurrentSubnetID", currentNetLoc.getSubnetID());
	         setProperty("lastKnowncurrentMacAddr", currentNetLoc.getMacAddr());
	         saveConfig();
				
		}
			
		
		private boolean locationIsInLocalStore(NetLocation  netloc) {
			if (logger.isLoggable(Level.FINER)) {	
				logger.log(Level.FINER, "Trace entering method: locationIsInLocalStore({0})", netloc);
				logger.log(Level.FINER, "locationIsInLocalStore: currentLocation "+currentNetLoc);
			}
			// Compares the network against currentNetLoc in the profile manager, passing the
			// current IPv6 flag.
			boolean b = this.locationprofmgr.locationIsInLocalStore(netloc, this.currentNetLoc, this.isIPv6);

			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "Trace exiting method: locationIsInLocalStore({0})",  b);
			
			return b;
		}

		/**
		 * @return the stored config matching the current network location,
		 * or the current config if there is no match
		 */
		private LocProfileConfig getMatchedConfigFromLocalStore() {
	      // Falls back to the current profile so callers never receive null from here.
	      LocProfileConfig temp= this.locationprofmgr.getMatchedConfigFromLocalStore(currentNetLoc);
			if (temp != null) {
				return temp;
			} 
			return currentLocConfig;
	   
		}
		

		private void sendAlert(final String title, final String msg, final Vector actions) {
			// Runs on the display thread through asyncExec. It builds an alert with sound, type 1
			// and the optional action buttons, and posts it as an AlertUser event.
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					AlertInfo ai = new AlertInfo();
					ai.setTitle(title);
					ai.setMessage(msg);
					ai.setIcon(LocationPlugin.this.getImageIcon());
					ai.setPlaySound(true);
					ai.setAlertType(1);
					if (actions != null)
						ai.setActionButtonsData(actions);
					
					MessageEvent me = new MessageEvent(MessageEventConstants.AlertUser);
					me.setProperty("alert_info_key",ai);
					me.setProperty("alert_settings_key", "/app/location/alertuser");
					postMessageEvent(me);
				}
				
			});
			
		}
		
		 /**
	     * Update all communities connected with the user's status message
	     */
	    public void updateAllCommunities() {
	            // Applies the current location and status extension to every community returned by
	            // CommunityUtil.
	            List communities = CommunityUtil.getAllCommunities();
	            for(Iterator iter = communities.iterator();iter.hasNext();) {
	                CommunityInternal community = (CommunityInternal)iter.next();
	                updateCommunity(community);
	            }
	    }
		/**
		 * The only way to update the status message is by doing setCommunity, 
		 * so we have locations own class that does this for the change in location.
		 * @param communityInternal the community to update
		 */
		protected void updateCommunity(
				CommunityInternal communityInternal) {
			// Sets the community's location object and status extension. A shared personal
			// location "Home Office" gives " @ Home Office". The unnamed placeholder gives no
			// extension, and without a personal location the city and country are used. When not
			// shared, the extension is cleared.
			if (currentLocConfig!=null&&communityInternal!=null) {
				communityInternal.setLocation(getLocationObject());
				// This was done so the status message is populated.
				if (isLocationShared(currentLocConfig)) {
					StringBuffer statusExtension = new StringBuffer();
					if (currentLocConfig.getPersonal_loc() != null && currentLocConfig.getPersonal_loc().length() > 0) {
						String unnamedLoc = NLS.bind(Messages.unnamed_location, "").trim();
						if (!currentLocConfig.getPersonal_loc().trim().equals(unnamedLoc)) {
							statusExtension.append(currentLocConfig.getPersonal_loc());
						}
					} else {
						if (currentLocConfig.getCity() != null && currentLocConfig.getCity().length() > 0) {
							statusExtension.append(currentLocConfig.getCity());
						}
						if (currentLocConfig.getCountry() != null && currentLocConfig.getCountry().length() > 0) {
							statusExtension.append(", ");
						}
						statusExtension.append(currentLocConfig.getCountry());
					}
					if (statusExtension.length() > 0) {
						statusExtension.insert(0, " @ ");
					}
					communityInternal.setStatusExtension(statusExtension.toString());
				} else {
					communityInternal.setStatusExtension("");
				}
			}
		}
		
		/**
		 * Returns a com.ibm.collaboration.realtime.Location object reflecting
		 * the current location
		 * @return
		 */
		public com.ibm.collaboration.realtime.Location getLocationObject() {
			// Builds a Location from the current profile when it is shared, and an empty Location
			// otherwise. When shared, callMe is always "true". The phone number is blanked when
			// isSutEnabled is true, and the time zone is turned into an hhmm offset string with a
			// sign.
			com.ibm.collaboration.realtime.Location location = new com.ibm.collaboration.realtime.Location();
			if (isLocationShared(currentLocConfig)) {
				boolean callMe = true;
				String city = currentLocConfig.getCity();
				String country = currentLocConfig.getCountry();
				String state = currentLocConfig.getState();
			    String phoneNumber = currentLocConfig.getPrim_tel();
			    if (PlatformUtil.isSutEnabled()) {
			    	phoneNumber = "";
			    }
				String location2 =  currentLocConfig.getPostal_code();
				String personalLocation = currentLocConfig.getPersonal_loc();
				// Calculate the timezone
				String timezone = currentLocConfig.getTimezone();
				String actualTimezone = currentLocConfig.getActualTimezone();
				boolean positive = false;
				if (timezone != null && timezone.trim().length() != 0) {
					// The text inside the last parentheses is used. For example, "(GMT+05:30) ..."
					// gives "GMT+05:30", then "05:30", then "0530", then "530", parsed as 530. In
					// daylight time, getDSTSavings of 3600000 gives 100 to add, so the result is
					// "+630".
					int open = timezone.lastIndexOf("(");
					int close = timezone.lastIndexOf(")");
					if (open >-1 && close > -1) {
						// Cut out the timezone
						timezone = timezone.substring(open+1, close);
					}
					try {
						if (timezone.indexOf("+")!=-1) {
							positive = true;
							timezone = timezone.substring(timezone.indexOf("+")+1);
						} else if (timezone.indexOf("-")!=-1) {
							timezone = timezone.substring(timezone.indexOf("-")+1);
						}
						if (timezone.indexOf(":")>-1) {
							timezone = timezone.replaceAll(":", "");
						}
						while (timezone.charAt(0)=='0' && timezone.length()>1) {
							timezone = timezone.substring(1); 
						}
						try {
							Integer.parseInt(timezone);
							int timezoneValue = Integer.parseInt(timezone);
							// adjust for daylight savings time:
							TimeZone tz = SimpleTimeZone.
								getDefault();
							// Daylight time is judged by the machine's default time zone, not the
							// profile's. A negative zone such as "-05:00" becomes 500 - 100 = 400,
							// giving "-400".
							if (tz.useDaylightTime() && tz.inDaylightTime(new java.util.Date())) {
								// value is in hhmm form, so one hour is 100
								int hours = tz.getDSTSavings()/36000;
								if (positive) {
									timezoneValue += hours;
								} else {
									timezoneValue -= hours;
								}
								if (timezoneValue < 0) {
									timezoneValue = -timezoneValue;
									positive = !positive;
								}
								timezone = Integer.toString(timezoneValue);
							}
							if (positive) {
								timezone = "+"+timezone;
							} else {
								timezone = "-"+timezone;
							}
						} catch (NumberFormatException nfe) {
							timezone = ""; 
							if (logger.isLoggable(Level.FINE))
								logger.log(Level.FINE, NLS.bind(LogMessages.couldNotParseTime, 
										currentLocConfig.getTimezone()), nfe);
						}
					} catch (Throwable t) {
						timezone = ""; 
						if (logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, NLS.bind(LogMessages.couldNotParseTime, 
									currentLocConfig.getTimezone()), t);
					}
				} else {
					// With no profile time zone, the machine's raw offset is used, plus one hour
					// in daylight time. For example, 19800000 ms gives 5 hours and 30 minutes, so
					// "530", and -14400000 gives "-400". Positive results get no "+" here.
					TimeZone tz = SimpleTimeZone.
						getDefault();
					int adjustment = tz.getRawOffset();
					if (tz.useDaylightTime() && tz.inDaylightTime(new java.util.Date())) {
						adjustment += 1*60*60*1000;
					}
					int hours = new Double(Math.floor(adjustment/(60*60*1000))).intValue();
					hours = Math.abs(hours);
					int minutes = Math.abs(adjustment % (60*60*1000)/(60*1000));
					timezone = null;
					if (adjustment < 0) {
						timezone = Integer.toString(-(hours*100+minutes));
					} else {
						timezone = Integer.toString(hours*100+minutes);
					}
				}
				if (logger.isLoggable(Level.FINE)){
					 logger.fine(LogMessages.EclipsePlugin_130);
					 logger.fine(LogMessages.EclipsePlugin_131+currentLocConfig.getPersonal_loc());
					 logger.fine(LogMessages.EclipsePlugin_132+ currentLocConfig.getPostal_code());
					 logger.fine(LogMessages.EclipsePlugin_133+ currentLocConfig.getCountry());
					 logger.fine(LogMessages.EclipsePlugin_134+ currentLocConfig.getCity());
					 logger.fine(LogMessages.EclipsePlugin_135+ currentLocConfig.getState());
				}
			
		   	 
				location.setCallMe(String.valueOf(callMe));
				location.setCity(city);
				location.setCountryName(country);
				location.setState(state);
				location.setPhoneNumber(phoneNumber);
				location.setUserDefinedLocationName(personalLocation);
				location.setPostalCode(location2);
				location.setTimeZoneId(timezone);
				location.setActualTimeZoneId(actualTimezone);
			} else {
				location.setCallMe(String.valueOf(false));
				location.setCity("");
				location.setCountryName("");
				location.setState("");
				location.setPhoneNumber("");
				location.setUserDefinedLocationName("");
				location.setPostalCode("");
				location.setTimeZoneId("");
				location.setActualTimeZoneId("");
			}
			return location;
		}
		
		/*
		 * clearServerLocation sets an empty location on every community.
		 */
		private void clearServerLocation() {
			// Sends an empty location, with no custom attributes, to every community. doInitialize
			// uses it to wipe what the server held before configuring anything.
			com.ibm.collaboration.realtime.Location location = new com.ibm.collaboration.realtime.Location();
				location.setCallMe(String.valueOf(false));
				location.setCity("");
				location.setCountryName("");
				location.setState("");
				location.setPhoneNumber("");
				location.setUserDefinedLocationName("");
				location.setPostalCode("");
				location.setTimeZoneId("");
				location.setActualTimeZoneId("");
				location.setCustomAttributes(new Properties());
			// All we need to do is to set the location in every community and it
			// will get sent to the server
			List l = CommunityUtil.getAllCommunities();
			for (int i=0; i<l.size(); i++) {
				CommunityInternal community = (CommunityInternal)l.get(i);
				community.setLocation(location);
			}
		}
		/**
		 * convenience method to escape all backslashes and colons that appear in the string.
		 */
    private String escapeDelim(String inString) {
		// Puts a backslash before each backslash and colon. The index skips past the inserted
		// backslash, so each character is escaped once: "a:b\c" becomes "a\:b\\c". Null gives "".
		String result = "";

		if (inString != null) {
			StringBuffer str = new StringBuffer(inString);

			for (int index = 0; index < str.length(); index++) {
				if (str.charAt(index) == '\\' || str.charAt(index) == ':') {
					str.insert(index++, '\\');
				}
			}

			result = str.toString();
		}
		return result;

    }
    
    public String getCurrentLocation(){
    	// The text last chosen by onLocationChange or manualLocationsInit.
    	return this.currentLocation;
    }
	/**
	 * Job that tests whether the network location has changed, so that
	 * a move from an invalid network to a valid one is detected.
	 */
	private class TestLocationJob extends Job {
		
		// set true if the job is running
		private boolean run;
		// Wait 2 minutes between polls
		private static final long pollDelay_2mins = 120000;

		public void go(boolean run) {
			// Starting schedules a run at once, and stopping cancels a pending one. The run flag
			// also stops a run that is already executing from rescheduling.
			this.run = run;
			if (this.run)
				schedule();
			else
				cancel();
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, LogMessages.EclipsePlugin_150+run);
		}
		
		public TestLocationJob() {
			super("Location Awareness Test Location Job");
			// A system job, so it is not shown to the user as a progress entry.
			setSystem(true);
		}

		/**
		 * This overridden method runs as an Eclipse asynchronous job so this keeps
		 * the current thread from blocking.
		 */
		public IStatus run (IProgressMonitor monitor) {
			// Polls the network while running: it logs the server state, calls testNetLocation and
			// reschedules every two minutes. After a stop it returns without rescheduling.
			if (!run) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, LogMessages.EclipsePlugin_248);
				return Status.OK_STATUS;			// never reschedule
			}
			if (locationServerAddrCache != null && locationServerAddrCache.resolved()) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, NLS.bind(LogMessages.EclipsePlugin_249, 
						locationServerAddrCache.getHostName(),
						locationServerAddrCache.getIpAddress()));
			} else if (locationServerAddrCache == null) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, LogMessages.EclipsePlugin_252);
			} else
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, LogMessages.EclipsePlugin_253 +
						locationServerAddrCache.getHostName());

			// Only the first poll after login gets the forced notice, because the flag is cleared
			// after each run.
			testNetLocation(getDefault().forceNoticeOnTestNetLocation);
			if (run)
				schedule(pollDelay_2mins);
			getDefault().forceNoticeOnTestNetLocation = false; 
			return Status.OK_STATUS;
		}
	}		

	public void whereWasEnqueue(WhereWasQuery whereWasQuery) {
		// Queries are dropped when no WasAt job exists, for example without a valid server.
		if (wasAtJob != null)
			wasAtJob.enqueue(whereWasQuery);
	}
	
	/**
	 * Lazily create the WasAt job
	 */
	private void createWasAtJob() {
		// Created at most once. configureServer sets its parameters afterwards.
		if (wasAtJob==null)
			wasAtJob = new WasAtJob();
	}
	
	public void licenseCheckComplete() {
		// Reconfigures servers after a license check. When unlicensed, nothing stays pending and a
		// deferred alert is shown.
		configureServer();
		if (!AdvancedLicense.isLicensed()) {
			locationQueryPending = false;
			 if(isAlertPendingByAdvanced ) {
				 isAlertPendingByAdvanced = false;
					
					 sendNewLocationAlert();				
			 }
		}
	}
	
	
	public String getUrlPrefix() {
	if (HTTPUtils.isUsingHTTPS())       
		  return "https://";
	else
		 	return "http://";
	}
	
	
	public String getDestinationServer()
	{
		// Uses the resolved location server's numeric address, or else the default community
		// host's address. If that host cannot be resolved, the loopback literal for the current
		// IPv6 flag is used.
		String dstAddr = "";
		
					if (locationServerAddrCache != null && locationServerAddrCache.resolved()) {
						dstAddr = getDefault().locationServerAddrCache.getIpAddress();
					}
					
					if(dstAddr == "" || dstAddr == null) 
					  try { // use the community server if there is no location server
							CommunityInternal comm = CommunityUtil.getDefaultCommunity();
							if (comm != null && comm.getHost() != null) {
								InetAddress addr = InetAddress.getByName(comm.getHost());
								dstAddr = addr.getHostAddress();
						}} catch (UnknownHostException e) {
							if (isIPv6) {
								dstAddr = "::1";
								}
							else{	dstAddr ="127.0.0.1";
						}
				 }
	return dstAddr;
	}
	public void updateWasAt() {
		// Cancels any pending heartbeat run and restarts or pauses the job by sharing state.
		// Pausing still runs once, which can send the logged-out status.
		if (heartbeatJob!= null){
			heartbeatJob.cancel();
			heartbeatJob.go(isLocationShared(currentLocConfig)); // starts sending hearbeats if only shared.
		}
	}
	
	public void licenseCheckError() {
		// A failed license check stops the pending state and shows a deferred alert, if any.
		locationQueryPending = false;
		 if(isAlertPendingByAdvanced) {
			 isAlertPendingByAdvanced = false;
				 sendNewLocationAlert();				
		 }
		
	}
	
	/**
	 * Method to determine whether location should be shared in current workbench.
	 * If the opt-in preference is editable and a location was saved, the profile's
	 * share setting is used; otherwise the opt-in preference value.
	 * @return
	 */
	public boolean isLocationShared(LocProfileConfig profile) {
		
		// When the share preference is editable and a location was saved, the profile's own flag
		// decides, and a null profile counts as shared. Otherwise the opt-in preference decides.
		// For example, editable, saved and a profile with sharing off gives false.
		boolean locationSaved = getDefault().getPrefAsBoolean(LocationPlugin.PREF_LOCATION_SAVED);
		boolean currLoc =false;
		if(getDefault().isEditable(PREF_SHARE_INFO) && locationSaved){
			currLoc = profile == null ? true : profile.isShare_loc();
		}
		else{
			currLoc = getDefault().getPrefAsBoolean(PREF_SHARE_INFO);	//Value from opt-in checkbox
		}
		
		return currLoc;	
	}
}
