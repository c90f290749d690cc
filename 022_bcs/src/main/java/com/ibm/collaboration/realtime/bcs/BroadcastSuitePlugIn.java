package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.preferencepages.CommunityNotificationPreferencePage;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
import com.ibm.collaboration.realtime.bcs.recentbroadcast.RecentBroadcastListEntry;
import com.ibm.collaboration.realtime.bcs.storage.CommunityManagementStorageService;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSApplication;
import com.ibm.collaboration.realtime.bcs.util.BCSApplicationPlugIn;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.bcs.util.UserPreferencesUtil;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rtc.web.utils.AdvancedLicense;
import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtc.web.utils.IAdvancedLicense;
import com.ibm.rtc.web.utils.LoginUtil;
import com.ibm.rtc.web.utils.UserNameResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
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
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.themes.ITheme;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The plug-in class for BCS.
 * 
 * This class manages the main plug-in and maintains the state of the
 * community list. It is also responsible for kicking off the connection
 * management with the Broadcast Server.
 */
public class BroadcastSuitePlugIn extends RtcUIPlugin implements IAdvancedLicense, SametimeStatusListener {

	public static final int MQ_STATUS_CONNECTED = 100;
	public static final int MQ_STATUS_CONNECTING = 101;
	public static final int MQ_STATUS_DISCONNECTED = 102;
	public static final int MQ_STATUS_USERBLOCKED = 103;

	public static final int ERROR_NO_LOGIN = 0;
	public static final int ERROR_EMPTY_HOST =1;
	public static final int ERROR_BAD_HOST = 2;
	public static final int ERROR_NO_LICENSE = 3;

	// The shared instance.
	private static BroadcastSuitePlugIn plugin;

	// View that represents the main window for the BroadcastSuite
	private BroadcastSuiteUIView view;

	// Message event handler
	private static BroadcastSuiteMessageEventAdapter eventHandler;

	// Instance of the utility used to interact with the PubSub Broadcast server
	private final PubSubUtil pubsubUtil = new PubSubUtil();

	// Cached value that indicates if the user is currently logged in
	private static boolean itsIsLoggedIn = false;

	// Registered plug-in listeners
	private static ListenerList itsListeners = new ListenerList();

	// If we encountered a problem with logging in.  EMPTY, BADLOGIN
	private static int _errorState = ERROR_NO_LOGIN;

	/**
	 * Set once the images, view and broadcast apps have been set up.
	 */
	private boolean bcs_started = false;

	// Cleared once the local subscription list could not be validated.
	private static boolean canValidate = true;
	
	// ID for the Broadcast Suite fire events extension point
	private static final String EXT_POINT_NAMESPACE = "com.ibm.collaboration.realtime.bcs"; //$NON-NLS-1$
	private static final String EXT_POINT_BROADCAST_APPS = "BroadcastApplication"; //$NON-NLS-1$
	// Extension point property names
	private static final String ATTR_DISPLAY_NAME = "displayName"; //$NON-NLS-1$
	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class";  //$NON-NLS-1$
	private static final String ATTR_QUEUE = "queueName"; //$NON-NLS-1$
	
	// List of broadcast applications
	protected BCSListModel applicationList = new BCSListModel();

	// List of subscribed communities
	protected BCSListModel subscribedCommunitiesList = new BCSListModel();

	// List of recent broadcasts
	protected BCSListModel recentBroadcastListModel = new BCSListModel();
	
	/**
	 * Subscriber counts keyed by community display name. A missing key reads as 0.
	 */
	private HashMap subscribeCount = new HashMap();

	boolean globalWizardIsShowing = true;

	boolean startedFromScratch= false;
	
	Object pendingCommunities = null;
	
	public int badCheckInitialSubscribe = 0;
	
	// List of server connection status listeners
	private List serverConnectionStatusListeners = new ArrayList();

	// Logger
	private static Logger logger = Logger.getLogger(BroadcastSuitePlugIn.class.getName());
	private static final String className = BroadcastSuitePlugIn.class.getName();
	
	protected boolean loadCommunitiesJobScheduled = false;

	protected static boolean firstTimeSinceStartUp = true;
	
	/**
	 * Starts as disconnected with the could-not-connect message until a status event from the
	 * broadcast server arrives.
	 */
	private int curMQServerStatus = MQ_STATUS_DISCONNECTED;
	private String curMQServerStatusMessage = Messages.couldNotConnect;

	//The period of time between user Count refreshes
	private long _countRefreshPeriod = 600000;

	//The time to wait before the first user count refresh (to allow communities to appear)
	private long _countRefreshDelay = 4000;

	private final static String PREF_NOTIFY_NEW_OPEN_COMMUNITIES = "notifyNewOpenCommunities"; //$NON-NLS-1$
	private final static String PREF_NOTIFY_NEW_MODERATED_PUBLISH_COMMUNITIES = "notifyNewModeratedPublishCommunities"; //$NON-NLS-1$
	private final static String PREF_NOTIFY_NEW_MODERATED_SUBSCRIBE_COMMUNITIES = "notifyNewModeratedSubscribeCommunities"; //$NON-NLS-1$
	private final static String PREF_NOTIFY_NEW_PRIVATE_COMMUNITIES = "notifyNewPrivateCommunities"; //$NON-NLS-1$
	private final static String PREF_NOTIFY_LOADED_SUBSCRIPTION_DEFAULTS = "loadedSubscriptionDefaults"; //$NON-NLS-1$

	private final static String PREF_USE_TOKENS = "useTokens"; //$NON-NLS-1$

	private static String bcsHostName = null;
	private static String bcsHostPort = null;
	private static int connectionType;
	private static boolean usesHttps = false;

	private static boolean useFwdHttpProxy = false;		// via proxy
	private static String fwdProxyHostName = null;
	private static String fwdProxyHostPort = null;
	private static String fwdProxyUserName = null;
	private static String fwdProxyPassword = null;
	
	private static String reverseProxyUrl = null;
	private static String reverseProxyUserName = null;
	private static String reverseProxyPassword = null;

	private static String authenticationContextRoot = null;
	private static boolean useTokens = true;
	private static String sametimeIdAttribute = null;
	
	/**
	 * The constructor.
	 */
	public BroadcastSuitePlugIn() {
		super();
		// The static singleton is whatever instance was constructed last.
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// An existing context is kept. stop clears it, so a restart stores the new one.
		if (_context == null){
			_context = context;
		}

		// Registers this instance for license results before anything can log in.
		AdvancedLicense.register(this);
		AdvancedLicense.setFailureTitle(Messages.notLicensedTitle);
		AdvancedLicense.setFailureMsg(Messages.notLicensed);
		BCSCommunityListener.addSametimeStatusListener(this);
	}	
		
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		_context = null;
		// After stop, getDefault returns null until a new instance is constructed.
		plugin = null;
	}

	public static BroadcastSuitePlugIn getDefault() {
		return plugin;
	}

	public static void addListener(IBroadcastSuitePlugInListener theListener)
	{
		itsListeners.add(theListener);
	}

	public static void removeListener(IBroadcastSuitePlugInListener theListener)
	{
		itsListeners.remove(theListener);
	}

	/**
	 * Does nothing when host settings are insufficient. Otherwise it calls prepareSuite only when
	 * both logged in and licensed.
	 */
	public void licenseCheckComplete()
	{
		// Info: Ok to not be logged in if nothing saved in advanced host preferences
		if (UserPreferencesUtil.hasSufficientSettings())
		{
			// check before we notify the listeners since we might be creating the main window.
			if (isLoggedIn())
			{
				prepareSuite();
			}
			else if (itsIsLoggedIn)
			{
				// Logged in but not licensed.  Notify listeners
				_errorState = ERROR_NO_LICENSE;
				Object theObjects[] = itsListeners.getListeners();
				for (int ocv = 0; ocv < theObjects.length; ocv++)
				{
					IBroadcastSuitePlugInListener theListener = (IBroadcastSuitePlugInListener)theObjects[ocv];
					theListener.errorConnecting(ERROR_BAD_HOST);
				}
			}
		}
	}

	public void handleLogOut()
	{
		// Clearing the license check makes the next login run a fresh check. Clearing
		// itsIsLoggedIn lets handleLogInSub run again.
		AdvancedLicense.resetCheck(); // clear currently saved start time, fail state, etc.
		if (itsIsLoggedIn)
		{
			itsIsLoggedIn = false;
		}

		// Stop the count refresh loop before listeners tear down the window, so no refresh runs
		// against a logged-out session.
		CommunityCountRefresher.getInstance().stopRefreshLoop();
	
		_errorState = ERROR_NO_LOGIN;
		// tear down the main window now that we've logged out.
		Object theObjects[] = itsListeners.getListeners();
		for (int ocv = 0; ocv < theObjects.length; ocv++)
		{
			IBroadcastSuitePlugInListener theListener = (IBroadcastSuitePlugInListener)theObjects[ocv];
			theListener.communityLogoutEvent();
		}
	}

	/**
	 * The heavy login work runs in a system job after a 1000 ms delay. The view and broadcast apps
	 * are set up right away on the calling thread.
	 */
	public void handleLogIn(final String token) {
		// Run the login processing in a background job so the view comes up right away.
		Job job = new Job("BroadcastSuitePluginLoginJob"){

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Process the communities - in background.
				try {
					handleLogInSub(token);
				} catch (Exception e){
					// Any exception from the login work ends up only in the job's ERROR status.
					// Listeners are not told.
					return new Status(IStatus.ERROR,"Broadcast Suite Plug-in", IStatus.ERROR, e.getLocalizedMessage(), e); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}

		};
		// A system job is hidden from the progress UI.
		job.setSystem(true);
		//schedule the job to run once
		job.schedule(1000);
		// Initialize view now that we know user logged in.
		initViewAndBCSApps();

	}
	
	public void handleLogInSub(String token) {

		if (!UserPreferencesUtil.hasSufficientSettings()) {
			if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO,"Advanced or Broadcast hosts are null"); //$NON-NLS-1$
			_errorState = ERROR_EMPTY_HOST;
			// Notify listeners of the missing settings.
			Object theObjects[] = itsListeners.getListeners();
			for (int ocv = 0; ocv < theObjects.length; ocv++) {
				IBroadcastSuitePlugInListener theListener = (IBroadcastSuitePlugInListener) theObjects[ocv];
				theListener.errorConnecting(ERROR_NO_LOGIN);
			}
			return;
		}
		
		// Runs once per login: itsIsLoggedIn stays true until handleLogOut clears it, so later
		// calls do nothing, even with a new token.
		if (!itsIsLoggedIn) {
			itsIsLoggedIn = true;

			// retrieve pref value that was set on the preference page, only if logged in
			// This is a little ugly, because there's no notification when the pref page is changed.
			if (firstTimeSinceStartUp) {
				Preferences thePrefs = getDefault().getPluginPreferences();
				bcsHostName = thePrefs.getString("sametimeAdvancedServerName"); //$NON-NLS-1$
				bcsHostPort = thePrefs.getString("sametimeAdvancedServerPort"); //$NON-NLS-1$
				connectionType = thePrefs.getInt("advancedServerConnectionType"); //$NON-NLS-1$
				usesHttps = thePrefs.getBoolean("useHTTPS"); //$NON-NLS-1$

				useFwdHttpProxy = thePrefs.getBoolean("useHttpProxy"); //$NON-NLS-1$
				fwdProxyHostName = thePrefs.getString("proxyHost"); //$NON-NLS-1$
				fwdProxyHostPort = thePrefs.getString("proxyPort"); //$NON-NLS-1$
				fwdProxyUserName = thePrefs.getString("proxyUserName"); //$NON-NLS-1$
				fwdProxyPassword = UserPreferencesUtil.retrievePassword("broadcastToolsPasswordProxy");  //$NON-NLS-1$

				reverseProxyUrl  = thePrefs.getString("reverseProxyBaseURL"); //$NON-NLS-1$
				reverseProxyUserName = thePrefs.getString("reverseProxyUserName"); //$NON-NLS-1$
				reverseProxyPassword = UserPreferencesUtil.retrievePassword("broadcastToolsPasswordReverse"); //$NON-NLS-1$

				authenticationContextRoot = thePrefs.getString("rootContext"); //$NON-NLS-1$
				useTokens = thePrefs.getBoolean(PREF_USE_TOKENS);
				firstTimeSinceStartUp = false;
				sametimeIdAttribute = thePrefs.getString("sametimeIdAttribute"); //$NON-NLS-1$
				UserNameResolver.setResolveTimeout(thePrefs.getLong("liveNameResolveTimeout")); //$NON-NLS-1$
				String userCountInterval = thePrefs
						.getString("userCountUpdateInterval");
				// An empty or unparsable value keeps the previous period, 600000 ms (ten minutes)
				// by default. The refresher gets the period in either case.
				if (userCountInterval != null && userCountInterval.length() > 0) {
					try {
						_countRefreshPeriod = Long.valueOf(userCountInterval);
					} catch (Exception e) {
						logger.log(Level.FINE, "Error parsing userCountUpdateInterval", e);
					}
				}
				CommunityCountRefresher.getInstance().setRefreshPeriod(_countRefreshPeriod);

				String userCountDelay = thePrefs
						.getString("userCountUpdateDelay");
				// Same rule for the delay before the first count refresh, 4000 ms by default. It
				// is used later by startRefreshLoop and refreshCountsDelay.
				if (userCountDelay != null && userCountDelay.length() > 0) {
					try {
						_countRefreshDelay = Long.valueOf(userCountDelay);
					} catch (Exception e) {
						logger.log(Level.FINE, "Error parsing userCountUpdateDelay", e);
					}
				}
			}

			Map props = new HashMap(10);

			props.put("sametimeAdvancedServerName", bcsHostName); //$NON-NLS-1$
			props.put("sametimeAdvancedServerPort", bcsHostPort); //$NON-NLS-1$
			if (!useTokens){
				//Prepare props for login
				props.put("broadcastUserName", CommunityAdapter.getAdvancedServerUserName()); //$NON-NLS-1$
				ICommunityCredential credential;
				try {
					CommunityUtil.getCommunity(CommunityAdapter.getCommunity().getId());

					credential = CredentialStoreUtil.getCredentialStoreMgr().getCommunityCredential(CommunityAdapter.getCommunity().getId());

					String pwd = null ;
					// A credential that cannot be decoded leaves pwd null, so "broadcastPassword"
					// is put with a null value. A CredentialStoreException instead skips the put,
					// and the key is missing altogether.
					if (credential != null){  //If we got a credential lets decrypt it
						try {
							pwd = new String (decode(removeEncryptedFlag(credential.getKey())));
						} catch (Exception e) {
							pwd = null;
						}							
					} 
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE,"Retrieved the encrypted password"); //$NON-NLS-1$
					}

					props.put("broadcastPassword", pwd); //$NON-NLS-1$
				} catch (CredentialStoreException e) {
					logger.log(Level.SEVERE,"Credential store exceptioin while retrieving key to decrypt"); //$NON-NLS-1$
				}
			}
			props.put("advancedServerConnectionType", new Integer(connectionType)); //$NON-NLS-1$
			props.put("useHTTPS", new Boolean(usesHttps)); //$NON-NLS-1$
			props.put("useHttpProxy", new Boolean(useFwdHttpProxy)); //$NON-NLS-1$
			props.put("proxyHost", fwdProxyHostName); //$NON-NLS-1$
			props.put("proxyPort", fwdProxyHostPort); //$NON-NLS-1$
			props.put("proxyUserName", fwdProxyUserName); //$NON-NLS-1$
			// we know password is not stored in the pref, but it would be on the preference page, so save into the properties.
			props.put("broadcastToolsPasswordProxy", fwdProxyPassword); //$NON-NLS-1$
			props.put("reverseProxyBaseURL", reverseProxyUrl); //$NON-NLS-1$
			props.put("reverseProxyUserName", reverseProxyUserName); //$NON-NLS-1$
			// we know password is not stored in the pref, but it would be on the preference page, so save into the properties.
			props.put("broadcastToolsPasswordReverse", reverseProxyPassword); //$NON-NLS-1$
			if (useTokens){
				//Prepare and add the token
				if (token != null) {
					props.put("sametimeServerToken", token);
				} else {
					props.put("sametimeServerToken", CommunityAdapter.getCommunityToken());	
				}

				Preferences thePrefs = getDefault().getPluginPreferences();
				props.put("loginAuthUrl", thePrefs.getString("loginAuthUrl")); //$NON-NLS-1$ //$NON-NLS-2$
				props.put("loginSuccessUrl", thePrefs.getString("loginSuccessUrl")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// An empty or missing attribute is left out of props rather than put as an empty
			// value.
			if (sametimeIdAttribute != null && sametimeIdAttribute.length() > 0) {
				props.put("sametimeIdAttribute", sametimeIdAttribute); //$NON-NLS-1$
			}

			// similar to the hostname, this isn't a property we save from the preference page
			LoginUtil.setRootContext(authenticationContextRoot);
			props.put(HTTPConnectivityConstants.AUTHENTICATION_CONTEXT, authenticationContextRoot);

			// save the loaded preferences in the properties map 
			HTTPUtils.setConnectionProperties(props);

			AdvancedLicense.setServer(getAdvancedBaseURL());

			if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,"BroadcastSuitePlugin:Checking license now");} //$NON-NLS-1$

			// If the license is already known, continue at once. Otherwise checkLicense starts a
			// check, and this class is registered as the license listener in start.
			if (AdvancedLicense.isLicensed()) {
				// Already licensed, continue directly
				getDefault().licenseCheckComplete(); 
			} else {
				AdvancedLicense.checkLicense();
			}
		}
	}
	
	/**
	 * @return The base URL of the advanced server
	 */
	public static String getAdvancedBaseURL() {		
		return HTTPUtils.getAdvancedServerBaseUrl();
	}

	public static boolean isLoggedIn() {
		// Being logged in is not enough; the license must also be valid.
		if (itsIsLoggedIn && AdvancedLicense.isLicensed()) {
			return true;
		}else {
			return false;
		}
	}

	private void prepareSuite() {
		boolean theFirstTime;
		
		// If have not created community list...
		// Create & schedule the community loading job to run once
		if (!loadCommunitiesJobScheduled) {
			theFirstTime = true;
			Job job = new Job("BCS.loadCommunityList"){ //$NON-NLS-1$

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// set the userName in the BCSConstants file.
					BCSConstants.PUBSUB_USERID = CommunityAdapter.getAdvancedServerPrincipalName();

					Preferences thePrefs = BroadcastSuitePlugIn.getDefault().getPluginPreferences();
					// set the password from proxy/token.
					if(!thePrefs.getBoolean(BroadcastSuitePlugIn.PREF_USE_TOKENS)){
						BCSConstants.PUBSUB_PASSWORD = CommunityAdapter.getCommunity().getPassword();
					}
					BCSConstants.PUBSUB_TOKEN= CommunityAdapter.getCommunityToken();

					//set the rest of the constants
					BCSConstants.PUBSUB_SERVER_PORT = UserPreferencesUtil.getPropertyValue("broadcastToolsServerPort"); //$NON-NLS-1$
					String protocol =""; //$NON-NLS-1$
					switch (thePrefs.getInt("broadcastServerConnectionType")){ //$NON-NLS-1$
					case 1:
						protocol = "disthub"; //$NON-NLS-1$
						break;
					case 2:
						protocol = "disthubs"; //$NON-NLS-1$
						break;
					case 3:
						protocol = "disthubh";  //$NON-NLS-1$
						break;
					default:
						protocol  = thePrefs.getString("jmsProtocol"); //$NON-NLS-1$
						break;
					}
					BCSConstants.PUBSUB_SERVER_IP = protocol + "://" + UserPreferencesUtil.getPropertyValue("broadcastToolsServerName"); //$NON-NLS-1$ //$NON-NLS-2$
					BCSConstants.RPC_SERVER_URI = getAdvancedBaseURL();
					BCSConstants.RPC_SERVER_URI += thePrefs.getString("groupServicePath"); //$NON-NLS-1$
					BCSConstants.RPC_GROUP_URN = thePrefs.getString("groupServicesURN"); //$NON-NLS-1$
					BCSConstants.SKILLTAP_SERVER_URI = getAdvancedBaseURL();
					BCSConstants.SKILLTAP_SERVER_URI += thePrefs.getString("skilltapServicePath"); //$NON-NLS-1$
					
					if (logger.isLoggable(Level.FINE)){
						logger.fine("userName: " + BCSConstants.PUBSUB_USERID); //$NON-NLS-1$
						logger.fine("BCSConstants.SKILLTAP_SERVER_URI: " + BCSConstants.SKILLTAP_SERVER_URI); //$NON-NLS-1$
						logger.fine("BCSConstants.RPC_SERVER_URI: " + BCSConstants.RPC_SERVER_URI); //$NON-NLS-1$
						logger.fine("BCSConstants.PUBSUB_SERVER_IP: " + BCSConstants.PUBSUB_SERVER_IP); //$NON-NLS-1$
						logger.fine("BCSConstants.PUBSUB_SERVER_PORT: " + BCSConstants.PUBSUB_SERVER_PORT); //$NON-NLS-1$
					}

					// set up preference defaults for new community notification
					CommunityNotificationPreferencePage.setDefaultPreferenceValues();

					// Load the communities and the saved filters
					BroadcastSuitePlugIn.getDefault().loadCommunityList();
					BroadcastSuitePlugIn.getDefault().getView().filterStore.loadFromXMLFile(
							BroadcastSuitePlugIn.getDefault().getView().getFilterFileName());
					
					// Initialize view now that we know user logged in.
					initViewAndBCSApps();
					// Initialize user count refresher
					BroadcastSuitePlugIn.getDefault().startRefreshLoop();
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			//schedule the job to run once
			job.schedule(1000);
			loadCommunitiesJobScheduled = true;
		} else {
			getDefault().startRefreshLoop();
			theFirstTime = false;
		}

		// Listeners hear of the login right away, while the loading job is still waiting its 1000
		// ms delay. So communityLoginEvent(true) arrives before the communities and BCSConstants
		// are filled in.
		Object theObjects[] = itsListeners.getListeners();
		for (int ocv = 0; ocv < theObjects.length; ocv++)
		{
			IBroadcastSuitePlugInListener theListener = (IBroadcastSuitePlugInListener)theObjects[ocv];
			theListener.communityLoginEvent(theFirstTime);
		}
	}

	public BroadcastSuiteUIView getView() {
		if (view == null) {
			view = new BroadcastSuiteUIView();
		}
		return view;
	}

	public BroadcastSuiteMessageEventAdapter getEventHandler() {
		if (eventHandler == null) {
			eventHandler = new BroadcastSuiteMessageEventAdapter();
		}
		return eventHandler;
	}

	public BCSListModel getSubscribedCommunitiesList() {
		return subscribedCommunitiesList;
	}

	public BCSListModel getSubscribedCommunitiesListWithCounts() {
		Community com;
		// Sets the counts on the list's own Community objects, looked up by display name, and
		// returns the same list, not a copy.
		for (Iterator it = subscribedCommunitiesList.iterator(); it.hasNext();) {
			com = (Community) it.next();
			com.setSubscribeCount(getSubscribeCount(com.getDisplayName()));
		}
		return subscribedCommunitiesList;
	}
	
	public BCSListModel getRecentBroadcasts() {
		return recentBroadcastListModel;
	}

	public BCSListModel getApplicationList() {
		//ensure that the view and apps are loaded
		initViewAndBCSApps();
		return applicationList;
	}

	/**
	 * bcs_started is set before anything else because loadBroadcastApps calls getApplicationList,
	 * which calls back into this method; the flag makes that nested call return at once instead of
	 * loading images and apps a second time.
	 */
	public void initViewAndBCSApps(){
		// If have not created the view, create a new one.
		if (!bcs_started) {

			bcs_started = true;
			// Load Images
			getImageRegistry().put("openCommunity", getImage("images/Open_Community_16x16.png", "com.ibm.collaboration.realtime.bcs_images/Open_Community_16x16.png")); //$NON-NLS-1$ //$NON-NLS-2$
			getImageRegistry().put("privateCommunity", getImage("images/Private_Interest_Group_16x16.png", "com.ibm.collaboration.realtime.bcs_images/Private_Interest_Group_16x16.png")); //$NON-NLS-1$ //$NON-NLS-2$
			getImageRegistry().put("moderatedPublishCommunity", getImage("images/Mod_Sub_Community_Broad_16x16.png", "com.ibm.collaboration.realtime.bcs_images/Mod_Sub_Community_Broad_16x16.png")); //$NON-NLS-1$ //$NON-NLS-2$
			getImageRegistry().put("moderatedSubscribeCommunity", getImage("images/Mod_Community_Broad_16x16.png", "com.ibm.collaboration.realtime.bcs_images/Mod_Community_Broad_16x16.png")); //$NON-NLS-1$ //$NON-NLS-2$
			getImageRegistry().put("filter", getImage("images/filter.gif", "com.ibm.collaboration.realtime.bcs_images/filter.png")); //$NON-NLS-1$ //$NON-NLS-2$

			// The view object is still created on Mac, through getView calls, but its UI is not
			// initialized there.
			if (!OSUtils.isMac()) {
				// Create the ui.
				getView().init();
			}
			getDefault().loadBroadcastApps();
		}
	}
	
	void loadBroadcastApps() {
		IExtensionRegistry registry;
		IExtensionPoint point;
		IExtension[] extensions;
		IConfigurationElement[] elements;
		
		// Register broadcast applications
		registry = Platform.getExtensionRegistry();
		point = registry.getExtensionPoint(BroadcastSuitePlugIn.EXT_POINT_NAMESPACE, BroadcastSuitePlugIn.EXT_POINT_BROADCAST_APPS);

		// Check for registered broadcast applications
		if (point != null) {
			extensions = point.getExtensions();
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					// For each extension find each application configuration
					elements = extensions[i].getConfigurationElements();
					// One bad application element is logged under its id and skipped. The catch
					// takes any Throwable, so the other applications still load.
					for (int j = 0; j < elements.length; j++) {
						String displayName = elements[j].getAttribute(BroadcastSuitePlugIn.ATTR_DISPLAY_NAME);
						String appId = elements[j].getAttribute(BroadcastSuitePlugIn.ATTR_ID);
						String queueName = elements[j].getAttribute(BroadcastSuitePlugIn.ATTR_QUEUE);
						BCSApplicationPlugIn appPlugIn;
						try {
							// Set the queue name to the display name if the none is specified
							if (queueName == null || queueName.length() == 0) {
								// With no queue name, the display name in lower case is used.
								// "News Feed" gives the queue "news feed".
								queueName = displayName.toLowerCase();
							}
							// Create the application plug-in declared by the extension
							appPlugIn = (BCSApplicationPlugIn) elements[j].createExecutableExtension(BroadcastSuitePlugIn.ATTR_CLASS);
							String appDescription = appPlugIn.getDescription();
							Image appIcon = appPlugIn.getIcon();
							BroadcastWizardPage appConfigPage = appPlugIn.getBroadcastWizardPage();
							boolean appHasReplyOption = appPlugIn.applicationHasOptionsWindow();
							Application app = new Application(appId, displayName, queueName, appDescription, appIcon, appConfigPage, true, appHasReplyOption);
							// Load alternate images
							app.setIcon48(appPlugIn.getIcon48());
							app.setIcon32(appPlugIn.getIcon32());
							app.setIcon16(appPlugIn.getIcon16());
							app.setIconDis(appPlugIn.getIconDis());
							// Load menu text
							app.setMenuText(appPlugIn.getMenuItemText());
							appPlugIn.setApplicationObject(app);
							appPlugIn.initialize();
							getDefault().getApplicationList().addItem(new BCSApplication(getView(), app));
						} catch (Throwable e) {
							if (logger.isLoggable(Level.INFO)) {logger.log(Level.INFO,appId,e);}
						}
					}
				}
			}
		}
	}


	protected void loadCommunityList() {
		final String methodName = "loadCommunityList()"; //$NON-NLS-1$
		if (logger.isLoggable(Level.FINER)) {logger.log(Level.FINER,"Trace entering method: " + methodName);} //$NON-NLS-1$
		
		boolean loadCommunitiesForNotification = true;
		// If all four notify-new-community preferences are off, the full server list is never
		// fetched, and only the locally saved subscriptions are used.
		if (!getPreferenceStore().getBoolean(PREF_NOTIFY_NEW_OPEN_COMMUNITIES)
				&& !getPreferenceStore().getBoolean(PREF_NOTIFY_NEW_MODERATED_PUBLISH_COMMUNITIES)
				&& !getPreferenceStore().getBoolean(PREF_NOTIFY_NEW_MODERATED_SUBSCRIBE_COMMUNITIES)
				&& !getPreferenceStore().getBoolean(PREF_NOTIFY_NEW_PRIVATE_COMMUNITIES)){
			loadCommunitiesForNotification = false;
		}

		try {
			// The local full list is only needed when notifying about new communities.
			final BCSListModel subscribedCommunitiesList = getDefault().getSubscribedCommunitiesList();

			BCSListModel localSub = CommunityManagementStorageService.loadSubcribedCommunities();
			//If null try old signature
			
			if (localSub == null){
				localSub = CommunityManagementStorageService.loadSubcribedCommunitiesV1();
			}

			 if (localSub != null && localSub.size() > 0) {
				 if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "loadCommunityList: local subscription list found");} //$NON-NLS-1$
				
				// Validate the local list before using it.
				 BCSListModel temp = null;
				 // canValidate is static, so after the first failed validation (a null result)
				 // every later load in this process skips validation and keeps the local list as
				 // it is.
				 if (canValidate){
					 if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "loadCommunityList: validating local subscription list");} //$NON-NLS-1$
					 temp = CommunityManagementStorageService.validateCommunities(localSub);
				 }
				 if (temp == null){
					 if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "loadCommunityList: cannot validate local subscription list, keeping list as is");} //$NON-NLS-1$
					 canValidate = false;
					 subscribedCommunitiesList.addAllItems(localSub, false);					 
				 } else {
					 if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "loadCommunityList: update local subscription list");} //$NON-NLS-1$
					// With a validated list, the validation result updates the entries in localSub
					// before localSub is added. The added entries are the original objects, not
					// the ones returned by validation.
					CommunityManagementStorageService.updateActiveCommunities(temp, localSub); 
					subscribedCommunitiesList.addAllItems(localSub, false);
				}

				getView().communitiesLoaded = true;
				 
				if (logger.isLoggable(Level.INFO)){logger.info("First Subscribe Pass: Mass Update (no unsub)");}		
				// Subscribes to everything in the local list before any server comparison, so
				// broadcasts can arrive even if the server fetch below fails.
				PubSubUtil.resubscribeToAll();

			} 
		
			BCSListModel localFullModel = CommunityManagementStorageService.loadCommunitiesLocal();

			if (localFullModel != null) {
				if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "loadCommunityList: local list of communities found");} //$NON-NLS-1$
				// Mark that the subscription defaults have been loaded
				getPluginPreferences().setValue(PREF_NOTIFY_LOADED_SUBSCRIPTION_DEFAULTS,"true"); //$NON-NLS-1$
				// Only bother loading what's new if, in fact, they've got an option on to notify them of new communities
				if (loadCommunitiesForNotification){
					if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "loadCommunityList: retrieving full list of communities from server");} //$NON-NLS-1$
					BCSListModel retList = CommunityManagementStorageService.loadCommunityListRemote(true);
					BCSListModel theNewCommunities = getNewCommunitiesFromServerBasedComparedOldCommunityList(retList,localFullModel);
					
					// put to full list of communities to memory and persist it
					if(retList.size() > 1){
						if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "loadCommunityList: update local list of communities");} //$NON-NLS-1$
						updateCommunityList(subscribedCommunitiesList, retList);		
					}
					getView().communitiesLoaded = true;

					// Update regardless - to erase removed defaults.
					if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "loadCommunityList: save communities list from server");} //$NON-NLS-1$
					// The server list replaces the stored full list even when nothing is new, so
					// communities the server dropped also drop out of later comparisons.
					CommunityManagementStorageService.storeCommunitiesLocal(retList);
	
					if (theNewCommunities != null && theNewCommunities.size() > 0  ){
						displayNewCommunitiesWizard(theNewCommunities);
					}
					
				}


			} else if (loadCommunitiesForNotification){
				if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "loadCommunityList: load list of communities from server");} //$NON-NLS-1$
				loadNewCommunities(true); // load & store locally
			} 

			// Set on the normal path even when nothing was loaded. An exception skips it, and it
			// is only printed, not rethrown.
			getView().communitiesLoaded = true;	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (logger.isLoggable(Level.FINER)) {logger.log(Level.FINER,"Trace exiting method: " + methodName);} //$NON-NLS-1$
	}


	/**
	 * Keep only the subscribed communities that the server still lists, using the server's entries.
	 *
	 * @param subscribedCommunitiesList Communities that we are subscribed to 
	 * @param retList list of communities from the server
	 * 
	 * @return the list from the server
	 */
	private BCSListModel updateCommunityList(BCSListModel subscribedCommunitiesList,BCSListModel retList) {
		BCSListModel trimmedBoth = new BCSListModel();
		
		BCSCommunity entryFromServer;		
		Iterator iteratorFromServer = retList.iterator();
		while (iteratorFromServer.hasNext()) {
			entryFromServer = (BCSCommunity) iteratorFromServer.next();
			// Matches by display name only. Since names are not unique, every server entry that
			// shares a name with any subscription is kept. Subscribed {A, B} against server {A, C}
			// gives {A}, using the server's A marked active.
			if(contains(subscribedCommunitiesList, entryFromServer.getDisplayName())){
				entryFromServer.setActive(true);
				trimmedBoth.addItem(entryFromServer);
				}			
		}	

		// The list is cleared and refilled in place, not replaced, so holders of the same
		// BCSListModel see the change. Resubscribing follows so subscriptions match the trimmed
		// list.
		subscribedCommunitiesList.clear();
		subscribedCommunitiesList.addAllItems(trimmedBoth, false);
		PubSubUtil.resubscribeToAll();

		
		return retList;
	}

	/**
	 * Find the communities from the server that are not in the old community list
	 * and whose type has notification turned on.
	 *
	 * @param serverModelList list of communities from the server
	 * @param oldCommunitiesList old community list
	 *  
	 * @return the new communities
	 */
	private BCSListModel getNewCommunitiesFromServerBasedComparedOldCommunityList(
			BCSListModel serverModelList, BCSListModel oldCommunitiesList) {
		// A null old list counts as empty, so every server community whose type has notification
		// turned on is reported.
		if(oldCommunitiesList == null) {
			oldCommunitiesList = new BCSListModel();
		}
		BCSListModel newlyStartedCommunities = new BCSListModel();

		BCSCommunity entryFromServer;
		Iterator iteratorFromServer = serverModelList.iterator();
		while (iteratorFromServer.hasNext()) {
			entryFromServer = (BCSCommunity) iteratorFromServer.next();
			// If the community is currently in the list, then it is just an
			// update.
			if (!contains(oldCommunitiesList, entryFromServer.getDisplayName())) {

				// Only the four type strings "open", "moderatedpublish", "moderatedsubscribe" and
				// "private" are reported, and matching is case-sensitive. Other types are never
				// offered as new.
				if (entryFromServer.getCommunityType().equals(
						"open") //$NON-NLS-1$
						&& getPreferenceStore().getBoolean(PREF_NOTIFY_NEW_OPEN_COMMUNITIES)) {
					newlyStartedCommunities.add(entryFromServer);
				} else if (entryFromServer.getCommunityType().equals(
						"moderatedpublish") //$NON-NLS-1$
						&& getPreferenceStore().getBoolean(PREF_NOTIFY_NEW_MODERATED_PUBLISH_COMMUNITIES)) {
					newlyStartedCommunities.add(entryFromServer);
				} else if (entryFromServer.getCommunityType().equals(
						"moderatedsubscribe") //$NON-NLS-1$
						&& getPreferenceStore().getBoolean(PREF_NOTIFY_NEW_MODERATED_SUBSCRIBE_COMMUNITIES)) {
					newlyStartedCommunities.add(entryFromServer);
				} else if (entryFromServer.getCommunityType().equals(
						"private") //$NON-NLS-1$
						&& getPreferenceStore().getBoolean(PREF_NOTIFY_NEW_PRIVATE_COMMUNITIES)) {
					newlyStartedCommunities.add(entryFromServer);
				}
			}
		}
		return newlyStartedCommunities;
	}

	/**
	 * Check to see if a community with given display name contained in community list. 
	 * Note: display names are not unique.
	 * 
	 * @param oldBCSListModel
	 * @param displayName
	 * @return true if contained; false otherwise.
	 */
	private boolean contains(BCSListModel oldBCSListModel, String displayName){
		BCSCommunity community;
		Iterator iterator = oldBCSListModel.iterator();
		while (iterator.hasNext()) {
			community = (BCSCommunity) iterator.next();
			if(community.getDisplayName().equals(displayName)){
				return true;
			}
		}
		return false;
	}

	/*
	 * Load the community list from the server, optionally store it locally,
	 * and offer the communities that are new compared to the local list.
	 */
	void loadNewCommunities(boolean storeLocally) {
		try {

			BCSListModel retList = CommunityManagementStorageService.loadCommunityListRemote(true);
			
			BCSListModel oldComList = CommunityManagementStorageService.loadCommunitiesLocal();		
			
			BCSListModel theNewCommunities = getNewCommunitiesFromServerBasedComparedOldCommunityList(retList,oldComList);

			if (storeLocally){
				CommunityManagementStorageService.storeCommunitiesLocal(retList);
			}
		
			if (theNewCommunities != null && theNewCommunities.size() > 0) {
				displayNewCommunitiesWizard(theNewCommunities);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Add communities from list to subscribe list, or replace the subscribe list with them
	protected void addToSubscription(List list, boolean replace) {
		BCSListModel subList = getSubscribedCommunitiesList();

		// Replace clears the list and adds without the flag. Otherwise items are added with the
		// second argument true.
		if (replace) {
			subList.clear();
			subList.addAllItems(list, false);			
		}else {
			subList.addAllItems(list, true);
		}
	}


	public boolean isBlockingStatus(String theNewStatus){
		if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "Trace entering method: isBlockingStatus({0})",theNewStatus);} //$NON-NLS-1$
		IPreferenceStore thePrefs = getDefault().getPreferenceStore();

		// Blocking needs both the exact status string and its preference: "busy" with
		// blockBroadcastOnDoNotDisturb, or "inMeeting" with blockBroadcastOnInMeeting.
		boolean isBlocked = verifyStatus(thePrefs, theNewStatus, "busy", "blockBroadcastOnDoNotDisturb");  //$NON-NLS-1$ //$NON-NLS-2$
		isBlocked = isBlocked || verifyStatus(thePrefs, theNewStatus, "inMeeting", "blockBroadcastOnInMeeting");  //$NON-NLS-1$ //$NON-NLS-2$

		if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "Trace exiting method: isBlockingStatus(); isBlocked={0}",Boolean.valueOf(isBlocked));} //$NON-NLS-1$
		return isBlocked;
	}
	
	private boolean verifyStatus(IPreferenceStore thePrefs, String theNewStatus, String theKey, String thePref){
		if (theNewStatus.equals(theKey) && thePrefs.getBoolean(thePref))
		{
			return true;
		} 
		
		return false;
	}

	private void displayNewCommunitiesWizard(final BCSListModel listToDisplay) {
		if (listToDisplay != null && listToDisplay.size() > 0) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						getView().showNewCommunitiesWizard(listToDisplay);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}


	public PubSubUtil getPubsubUtil() {
		return pubsubUtil;
	}

	/**
	 * Responds to events sent by the MessageEventProcessor when any of the listed events occur. 
	 */	
	public void guiHandleMessageEvent(MessageEvent event) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST,"Trace entering method: guiHandleMessageEvent({0})", event.getMessageEventCode());} //$NON-NLS-1$
		if (event.matches(BroadcastSuiteUIView.AddRecentBroadcastEntry)){ 
			handleAddRecentBroadcastEntry(event);
		}
		else  if(event.getMessageEventCode().equals(MessageEventConstants.PubSubConnectionFailed)) {
			handeMQStatus(MQ_STATUS_DISCONNECTED,event);
		} else if (event.getMessageEventCode().equals(MessageEventConstants.PubSubConnectionConnected)) {
			handeMQStatus(MQ_STATUS_CONNECTED,event);
		} else if (event.getMessageEventCode().equals(MessageEventConstants.PubSubConnectionConnecting)) {
			handeMQStatus(MQ_STATUS_CONNECTING,event);
		} 
		
		if (logger.isLoggable(Level.FINEST)) {logger.log(Level.FINEST,"Trace exiting method: guiHandleMessageEvent()");} //$NON-NLS-1$
	}

	public int getCurrentMQServerStatus(){
		return curMQServerStatus;
	}
	
	public String getCurrentMQServerStatusMessage(){
		return curMQServerStatusMessage;
	}

	private void handeMQStatus(int theStatus, MessageEvent event){
		String connectionID = (String)event.getProperty("connectionID"); //$NON-NLS-1$
		String error = (String)event.getProperty("error"); //$NON-NLS-1$

		String idToCompare = stripProtocol(BCSConstants.PUBSUB_SERVER_IP + ":" + BCSConstants.PUBSUB_SERVER_PORT); //$NON-NLS-1$
		
		//only broadcast server's not agent's  
		if (!idToCompare.equalsIgnoreCase(stripProtocol(connectionID))) {
			return;
		}
		
		curMQServerStatus = theStatus;					
		curMQServerStatusMessage = null;
		if(theStatus == MQ_STATUS_CONNECTED){
			curMQServerStatusMessage = Messages.connectedToBroker;
		}else if(theStatus == MQ_STATUS_CONNECTING){
			curMQServerStatusMessage = Messages.tryingToConnect;
		}else if(theStatus == MQ_STATUS_DISCONNECTED){
			curMQServerStatusMessage = Messages.couldNotConnect;
			// Only the error value "authentication" adds the incorrect-credentials text to the
			// disconnected message. Any other error leaves the plain message.
			if(error != null && error.equals("authentication")){ //$NON-NLS-1$
				curMQServerStatusMessage += Messages.incorrectAuth;
			}
			
		} else {
			curMQServerStatusMessage = ""; //$NON-NLS-1$
		}
		if (BroadcastSuiteUIView.logger.isLoggable(Level.INFO)){BroadcastSuiteUIView.logger.info("" + curMQServerStatusMessage);} //$NON-NLS-1$
		
		// Listeners are called on the caller's thread while the ArrayList is iterated. A listener
		// that adds or removes a status listener from inside handleStatusChange makes the iterator
		// throw ConcurrentModificationException.
		for (Iterator iter = serverConnectionStatusListeners.iterator(); iter.hasNext();) {
			ServerConnectionStatusListener ssl = (ServerConnectionStatusListener) iter.next();
			ssl.handleStatusChange(theStatus, curMQServerStatusMessage);
		}
	}
	
	private String stripProtocol(String theID) { 
		
		if (theID.indexOf("://") > -1) { //$NON-NLS-1$
			return theID.substring(theID.indexOf("://") + 3); //$NON-NLS-1$
		}
		return theID;
	}

	private void handleAddRecentBroadcastEntry(MessageEvent event){
		if (BroadcastSuiteUIView.logger.isLoggable(Level.INFO)){BroadcastSuiteUIView.logger.info(getDefault().getRecentBroadcasts().size() + "");} //$NON-NLS-1$
		BCSBroadcast theMessage = (BCSBroadcast)event.getProperty("broadcast"); //$NON-NLS-1$

		Vector theVector = (Vector)event.getProperty("MEK_MEMMAP_VECTOR");
		Image theIcon = (Image)event.getProperty("icon");
		String theQueueDisplayName = (String)event.getProperty("queueDisplayName");
		Image theCommunityIcon= (Image)event.getProperty("iconCommunity");
		RecentBroadcastListEntry entry = new RecentBroadcastListEntry(theMessage,theIcon,theQueueDisplayName, theCommunityIcon,theVector);
		BroadcastSuitePlugIn.getDefault().getRecentBroadcasts().addItem(entry);
	}
	
	public void addServerConnectionStatusListener(ServerConnectionStatusListener listener) {
		serverConnectionStatusListeners.add(listener);	
	}
	
	public void removeServerConnectionStatusListener(ServerConnectionStatusListener listener) {
		serverConnectionStatusListeners.remove(listener);
	}

	/**
	 * Access for the main icon used in creating the SWT title bar
	 */
	public static Image[] getBroadcastSuiteIconImages() {
		Image[] theImages = new Image[2];
		theImages[0] = getImage("icon/icon.png", "com.ibm.collaboration.realtime.bcs_icon/icon.png"); //$NON-NLS-1$ //$NON-NLS-2$
		theImages[1] = getImage("icon/icon32.png", "com.ibm.collaboration.realtime.bcs_icon/icon32.png"); //$NON-NLS-1$ //$NON-NLS-2$
		return theImages;
	}

	/**
	 * The main Broadcast Suite icon.
	 */
	public static Image getBroadcastSuiteIconImage() {
		return getImage("icon/icon.png", "com.ibm.collaboration.realtime.bcs_icon/icon.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The disabled Broadcast Suite icon.
	 */
	public static Image getBroadcastSuiteIconImageDis() {
		return getImage("icon/icon_d.png", "com.ibm.collaboration.realtime.bcs_icon/icon_d.png" + "Disabled"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static Image getBroadcastSuiteIconImage48() {
		Image theIcon = null;
		theIcon = getImage("icon/icon32.png", "com.ibm.collaboration.realtime.bcs_icon/icon32.png"); //$NON-NLS-1$ //$NON-NLS-2$
		return theIcon;
	}
	
	@Override
	public void handleStatusChange(String status) {
		IPreferenceStore thePrefs = getDefault().getPreferenceStore();
		boolean unsubPref = thePrefs.getBoolean("blockBroadcastOnDoNotDisturb"); //$NON-NLS-1$
		boolean unsubPref2 = thePrefs.getBoolean("blockBroadcastOnInMeeting"); //$NON-NLS-1$
		// Going busy or in a meeting unsubscribes from everything, if the matching block
		// preference is set. Returning to "active" resubscribes only if one of the block
		// preferences is on and the user allows subscriptions. Any other status changes nothing.
		if (status.equals("busy") && unsubPref) //$NON-NLS-1$
		{
			PubSubUtil.unsubscribeAll(false);
		} else if (status.equals("inMeeting") && unsubPref2) { //$NON-NLS-1$
			PubSubUtil.unsubscribeAll(false);
		}
		else if (status.equals("active") && (unsubPref || unsubPref2) //$NON-NLS-1$
				&& PubSubUtil.isUserAllowsSubscribed()){
					PubSubUtil.subscribeAll();
		}
	}
	
	public void licenseCheckError() {
		_errorState = ERROR_BAD_HOST;

		Object theObjects[] = itsListeners.getListeners();
		for (int ocv = 0; ocv < theObjects.length; ocv++)
		{
			IBroadcastSuitePlugInListener theListener = (IBroadcastSuitePlugInListener)theObjects[ocv];
			theListener.errorConnecting(ERROR_EMPTY_HOST);
		}
	}
	
	public static int getErrorState() {
		return _errorState;
	}

	private boolean startedSocketService = false;
	
	private static BundleContext _context;
	private ServiceTracker serviceTracker = null;
	
	public synchronized void startSocketServiceTracker() {

		final String methodName = "startSocketServiceTracker()"; //$NON-NLS-1$
		if (logger.isLoggable(Level.FINEST)) {logger.log(Level.FINEST,"Trace entering method: " + methodName);} //$NON-NLS-1$
		// Posts the StartWebContainer event at most once per plug-in instance, and never when
		// standalone. The method is synchronized so two callers cannot both post it.
		if (!startedSocketService && !PlatformUtil.isStandalone()){
			if (logger.isLoggable(Level.FINEST)) {logger.log(Level.FINEST,"startSocketServiceTracker: calling open");} //$NON-NLS-1$
			
			MessageEvent event = new MessageEvent(MessageEventConstants.StartWebContainer);
			MessageProcessor.getInstance().postMessageEvent(event);
			startedSocketService = true;
		}
		if (logger.isLoggable(Level.FINEST)) {logger.log(Level.FINEST,"Trace exiting method: " + methodName);} //$NON-NLS-1$

	}
	
	public synchronized void stopSocketServiceTracker(){
	}

	protected void setSubscribeCount(String id, int count) {
		subscribeCount.put(id, new Integer(count));
	}
	
	/**
	 * An id with no recorded count gives 0.
	 */
	protected int getSubscribeCount(String id) {
		int count = 0;
		Integer subscribeCountInt = (Integer) subscribeCount.get(id);
		if (subscribeCountInt != null) {
			count = subscribeCountInt.intValue();
		}
		return count;
	}	
	
	protected void clearSubscribeCounts() {
		// The map is replaced rather than cleared.
		subscribeCount = new HashMap();
	}

	
	public void refreshCountsImmediate() {
		CommunityCountRefresher.getInstance().refreshCounts(0);
	}

	public void refreshCountsDelay() {
		CommunityCountRefresher.getInstance().refreshCounts(_countRefreshDelay);
	}

	public void startRefreshLoop() {
		CommunityCountRefresher.getInstance().startRefreshLoop(_countRefreshDelay);
	}

	//Fired before connecting
	public void handleWaitingForToken() {
		if (logger.isLoggable(Level.FINEST)) {logger.log(Level.FINEST,"Trace entering method: handleWaitingForToken()");} //$NON-NLS-1$
	
		// Only tells listeners a connection is starting; no login state changes here.
		Object theObjects[] = itsListeners.getListeners();
		
		if (theObjects != null){
			if (logger.isLoggable(Level.FINEST)) {logger.log(Level.FINEST,"handleWaitingForToken: notifying {0} listener(s)",Integer.valueOf(theObjects.length));} //$NON-NLS-1$
			
			for (int ocv = 0; ocv < theObjects.length; ocv++)
			{
				IBroadcastSuitePlugInListener theListener = (IBroadcastSuitePlugInListener)theObjects[ocv];
				theListener.connecting();
			}
		} else {
			if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "handleWaitingForToken: listeners are null");} //$NON-NLS-1$
	
		}
	
		if (logger.isLoggable(Level.FINEST)){logger.log(Level.FINEST, "Trace exiting method: handleWaitingForToken()");} //$NON-NLS-1$
	}

	// Loads the image from this bundle's path; the theme key is not used.
	public static Image getImage(String path, String oneuiKey){
		return ImageCache.getImage(BroadcastSuitePlugIn.getDefault(), path);
	}

	public static Image getImage(Image fallbackImage, String oneuiKey) {
		String oneUiThemeId = "com.ibm.oneui.theme"; //$NON-NLS-1$
		
		ITheme currentTheme = WorkbenchAdapter.getInstance().getCurrentTheme();		
		String ulrOrPath = null;
		
		// The themed image is used only under the oneui theme when the theme defines the key.
		// Otherwise the caller's fallback is returned.
		if (currentTheme != null && oneUiThemeId.equalsIgnoreCase(currentTheme.getId())) {		
			ulrOrPath = currentTheme.getString(oneuiKey);
			
			if(ulrOrPath != null){
				return ImageCache.getImage(BroadcastSuitePlugIn.getDefault(), ulrOrPath);
			}	
			return fallbackImage;
		} else {
			return fallbackImage;
		}
	}

	public static ImageDescriptor getImageDescriptor(String path, String oneuiKey) {
		String oneUiThemeId = "com.ibm.oneui.theme"; //$NON-NLS-1$
		
		ImageDescriptor descriptor = null;
		ITheme currentTheme = WorkbenchAdapter.getInstance().getCurrentTheme();
		
		// Under the oneui theme a key the theme does not define falls back to the bundle path, as
		// do all other themes.
		if (currentTheme != null && oneUiThemeId.equalsIgnoreCase(currentTheme.getId())) {		
			String ulrOrPath = currentTheme.getString(oneuiKey);
			if (ulrOrPath != null){
						descriptor = ImageCache.getImageDescriptor(BroadcastSuitePlugIn.getDefault(), ulrOrPath);
			}else {
						descriptor = ImageCache.getImageDescriptor(BroadcastSuitePlugIn.getDefault(), path);
			}
			return descriptor;
		} else {
			return ImageCache.getImageDescriptor(BroadcastSuitePlugIn.getDefault(), path);
		}
	}

	
	/**
	 * Decodes base64 encoded characters and returns the decoded data.
	 * 
	 * @param encodedChars the base64 encoded data to decode.
	 * @return the decoded data
	 */
	private static char[] decode(char[] encodedChars) {
		// Null gives null, and an empty array is returned as the same object. The byte buffers are
		// zeroed once the char result is built, so only charKey holds the decoded data.
		if (encodedChars != null) {		
			if (encodedChars.length == 0) {
				return encodedChars;
			}
			
			byte[] b1 = CommunityUtil.toByteArray(encodedChars);
			byte[] b1_decoded = Base64.decodeByteArray(b1);
			char[] charKey = CommunityUtil.toCharArray(b1_decoded);
			
			// zero out the intermediate buffers
			CommunityUtil.zeroMemory(b1);
			CommunityUtil.zeroMemory(b1_decoded);
			return charKey;
		}
		
		else 
			return null;
		
	}

	/**
	 * Remove a marker character from a string
	 * 
	 * @param markedString
	 * 
	 * @return The original string without the last character
	 */
	private static char[] removeEncryptedFlag(char[] markedString) {
		// Null or empty input gives null. A single character is returned unchanged, not stripped.
		// Otherwise the last character is dropped, so "abcX" gives "abc", in a new array.
		if (markedString == null || markedString.length == 0)
			return null;
		
		if (markedString.length == 1)
			return markedString;
		
		char[] nonMarkedCharacters = new char[markedString.length - 1];

		for (int i =0; i <nonMarkedCharacters.length; i++) {
			nonMarkedCharacters[i] = markedString[i];
		}
		return nonMarkedCharacters;
	
	}

}
