/*
 * Plug-in singleton for screen and application sharing: it registers two sharing capabilities on
 * start, tracks each community's server sharing attributes through an awareness watch list, and
 * answers UI questions about whether sharing and remote control are allowed.
 * registerSessionListener puts a ServerInfoCache into _serverInfoTable, keyed by community id, and
 * CommunityAttributeHandler updates that entry as server attributes arrive. isSharingEnabled,
 * isRemoteControlEnabled and getSharingModesAvailable then read the entry together with
 * preferences and policies. Static flags set from outside (setIsLoggedIn, setUse85Appshare) and
 * the license callback gate the sharing decision. use85Appshare lazily creates a Host85Monitor
 * whose HostEventHandler marks a session started and updates dialogs on the UI thread.
 */
package com.ibm.collaboration.realtime.instantshare;

import com.ibm.collaboration.realtime.appshare85tk.Host85Listener;
import com.ibm.collaboration.realtime.appshare85tk.Host85Monitor;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.instantshare.pages.DialogManager;
import com.ibm.collaboration.realtime.instantshare.pages.InstantShareHost85;
import com.ibm.collaboration.realtime.instantshare.utility.ServerInfoCache;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.rtc.web.utils.AdvancedLicense;
import com.ibm.rtc.web.utils.IAdvancedLicense;
import com.lotus.sametime.awareness.AttributeAdapter;
import com.lotus.sametime.awareness.AttributeEvent;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.util.ProxyManager;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;

/**
 * Singleton plug-in; the constructor publishes itself for getDefault, and implementing
 * IAdvancedLicense lets the license checker report back through licenseCheckComplete or
 * licenseCheckError.
 */
public class InstantSharePlugin extends RtcUIPlugin implements
		IAdvancedLicense {

	/*
	 * Attributes for community room
	 */
	protected static final int APPSHARE_VIEWING_ENABLED = 9006;
	/**
	 * The four attribute keys are added to the awareness filter in registerSessionListener and
	 * switched on in CommunityAttributeHandler.attrChanged.
	 */
	protected static final int APPSHARE_HOSTING_ENABLED = 9007;
	protected static final int APPSHARE_DRIVING_ENABLED = 9008;
	protected static final int APPSHARE_ENABLED = 9024;
	public static final int APPSHARE_LOGON_FAILURE = 0x80000211;
	public static final int APPSHARE_HOST_UNREACHABLE = 0x80000207;

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.instantshare";

	// Image descriptor keys
	public static final String IMAGE_BACKGROUND = "stbackground";
	/**
	 * Keys into the plug-in image registry; initializeImageRegistry maps most of them to files
	 * under images, and getImage turns a key into an Image on first use.
	 */
	public static final String IMAGE_SHELL = "stshell";
	public static final String IMAGE_STOP_SHARING = "ststopsharing";
	public static final String IMAGE_INVITE_OTHERS = "stinviteothers";
	public static final String IMAGE_CHANGE_SHARING = "stchangesharing";
	public static final String IMAGE_ALLOW_CONTROL = "stallowcontrol";
	public static final String IMAGE_ALLOW_CONTROL_OFF = "stallowcontroloff";
	public static final String IMAGE_REMOTE_DRIVE_DISABLED = "stremotedisabled";
	public static final String IMAGE_TAKE_SHOT = "stsnapshot";
	public static final String IMAGE_START_SESSION = "ststartsession";
	public static final String IMAGE_EXPAND_ICON = "starrowright";
	public static final String IMAGE_COLLAPSE_ICON = "starrowdown";
	public static final String IMAGE_TOOLBAR_ICON = "floatingtoolbar";
	public static final String IMAGE_TOOLBAR_ICON_32 = "floatingtoolbar_32";
	public static final String IMAGE_ICON_SEPARATOR = "iconseparator";
	public static final String IMAGE_SCREEN_IN_USE = "stscreeninuse";
	public static final String IMAGE_SCREEN_NOT_IN_USE = "stscreennotinuse";

	/**
	 * PREFS_USE_ALTERNATE_SERVER is read from the preference store by the three sharing queries,
	 * while PREFS_ENABLE_IS_WITH_ANON is read through the platform preferences service.
	 */
	public static final String PREFS_ALTERNATE_SERVER = "alternateMeetingServer";
	public static final String PREFS_USE_ALTERNATE_SERVER = "useAlternateServer";
	public static final String PREFS_USE_TOKENS = "useTokens";
	public static final String PREFS_APPSHARE_PREFERENCE = "appsharePreference";
	public static final String PREFS_ENABLE_IS_WITH_ANON = "enableInstantShareWithAnon";

	public static final String IMAGE_GIVE_CONTROL = "stgivecontrol";
	public static final String IMAGE_REGAIN_CONTROL = "stregaincontrol";
	public static final String IMAGE_OPEN = "stopen";
	public static final String IMAGE_CLOSE = "stclose";

	// possible sharing types
	public static final int SHARE_TYPE_DESKTOP = 1;
	public static final int SHARE_TYPE_FRAME = 2;
	public static final int SHARE_TYPE_APPLICATION = 3;

	/**
	 * Modes compared in the switch of use85Appshare; both use85Appshare and isSharingEnabled
	 * replace the stored preference with APPSHARE_85_ONLY.
	 */
	public static final int APPSHARE_FALLBACK = 1;
	public static final int APPSHARE_85_ONLY = 2;
	public static final int APPSHARE_CLASSIC_ONLY = 3;
	static public String APPSHARE85_TOOL = "Appshare 8.5 Meeting Tool";

	// The shared instance
	private static InstantSharePlugin plugin;

	public static boolean instantShare = false;

	public static String lastMessage = null;
	
    /**
     * Calls that build argument arrays are wrapped in isLoggable checks, so the arrays are only
     * built when the level is enabled.
     */
    static final Logger logger = Logger.getLogger("com.ibm.collaboration.realtime.instantshare");
    /**
     * Class name passed to logger.entering and logger.exiting in use85Appshare.
     */
    final static String className = InstantSharePlugin.class.getName();
	
	/* We need to register a capability.  By convention, we'll create one
	 *  SHARING_CAPABILITY_ID that provides application sharing and one REMOTE_CONTROL_CAPABILITY_ID
	 *  that provides remote control of that app by a remote user.
	 *   Both are registered with the version INSTANTSHARE_CURRENT_VERSION
	 */
	public static final String SHARING_CAPABILITY_ID = "instantshare.applicationsharing";
	/**
	 * Both IDs are registered in start with the version string "8,0,0", whose parts are separated
	 * by INSTANTSHARE_VERSION_DELIM.
	 */
	public static final String REMOTE_CONTROL_CAPABILITY_ID = "instantshare.remotecontrol";
	public static final String INSTANTSHARE_CURRENT_VERSION = "8,0,0";
	public static final String INSTANTSHARE_VERSION_DELIM = ",";

	/**
	 * Replaced on each registerSessionListener call, so the field refers only to the watch list
	 * created last.
	 */
	private WatchList Watch_List = null;
	/**
	 * Maps community id to ServerInfoCache; it is filled in registerSessionListener, changed by
	 * attrChanged and read by the query methods. It is declared raw, so values are cast on the way
	 * out.
	 */
	private Hashtable _serverInfoTable = null;
	

	/**
	 * isSharingEnabled answers 1 while this is true; HostEventHandler.hostingStarted also sets it.
	 */
	private boolean _sessionStarted = false;		   /* set true if instant share session is started */
	/**
	 * Starts true and is overwritten only in licenseCheckComplete, so it stays true if the check
	 * ends in licenseCheckError.
	 */
	private boolean _isLicensed = true;         /* set by the license manager */
	/**
	 * Changed only by setUse85Appshare; while it is false, use85Appshare returns false and creates
	 * no monitor.
	 */
	private boolean _use85Appshare = false;

	/**
	 * Created at most once, on the first use85Appshare call made while _use85Appshare is true.
	 */
	private Host85Monitor hostMonitor = null;
	/**
	 * Static, so it is shared across instances; while it is false, isSharingEnabled returns -1
	 * before any other check.
	 */
	private static boolean _loggedIn = false;

	/**
	 * The constructor
	 */
	public InstantSharePlugin() {
		// The singleton is stored first, so getDefault resolves to this instance from here on.
		plugin = this;
		_serverInfoTable = new Hashtable<String, ServerInfoCache>();
		// register with license to get callback after
		// license check is completed
		AdvancedLicense.register(this);
		// Registration comes before the check so that the completion callback reaches this
		// instance and sets _isLicensed.
		AdvancedLicense.checkLicense();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The bundle is started by the superclass before the capabilities naming PLUGIN_ID are
		// registered.
		super.start(context);
		CapabilityUtil.registerCapability(SHARING_CAPABILITY_ID, INSTANTSHARE_CURRENT_VERSION, PLUGIN_ID);
		CapabilityUtil.registerCapability(REMOTE_CONTROL_CAPABILITY_ID, INSTANTSHARE_CURRENT_VERSION, PLUGIN_ID);
	}

	/**
	 * Hooks server attribute events for one community. It looks up the community service, takes
	 * the community's protocol session, widens the awareness filter, and creates a watch list
	 * whose handler is bound to communityId. If a login exists, it caches a ServerInfoCache for
	 * the connecting server and watches that server. The table entry is stored before the server
	 * is added to the watch list, so attribute events find an entry to update. The community must
	 * already have a session, because the call chain dereferences it without checks.
	 */
	public void registerSessionListener(String communityId) {
		logger.fine("registerSessionListeners");
		int attrsToWatch[] = { APPSHARE_DRIVING_ENABLED, APPSHARE_ENABLED,
				APPSHARE_HOSTING_ENABLED, APPSHARE_VIEWING_ENABLED };
		CommunityServiceInternal communityService=null;
		try {
			// If the lookup throws, the trace is printed, communityService stays null, and the
			// method does nothing more.
			communityService = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
		} catch (ServiceException e) {
			e.printStackTrace();
		}

		if (communityService != null) {
			logger.fine("Community ID:"+communityId);
			/* get the underlying Sametime session */
			STSession stSession = (STSession) communityService.getCommunity(communityId)
					.getRtcSession().getProtocolSession();

			/* Register for community attribute */
			CommunityService commService = (CommunityService) stSession
					.getCompApi("com.lotus.sametime.community.STBase");
			AwarenessService awSvc = (AwarenessService) stSession
					.getCompApi("com.lotus.sametime.awareness.AwarenessComp");

			/* Community attribute listener and watchlist */
			awSvc.addToAttrFilter(attrsToWatch);
			Watch_List = awSvc.createWatchList();
			// Each call attaches a new handler bound to this community id, so events for this list
			// update only this community's entry.
			Watch_List.addAttrListener(new CommunityAttributeHandler(communityId));

			Login login = commService.getLogin();
			// With no login, no cache entry is created and no server is watched.
			if (login != null) {
				logger.fine("Login wasn't null");
				STServer loggedInServer = login.getConnectingServer();
				logger.fine("server ID: "+loggedInServer.getId().getId());
				ServerInfoCache newReference = new ServerInfoCache();
				newReference.setCommunityId(communityId);
				newReference.setServerId(loggedInServer.getId().getId());
				// put replaces any earlier entry for the same community, so previously cached
				// flags are dropped and rebuilt from new events.
				_serverInfoTable.put(communityId, newReference);
				Watch_List.addItem(loggedInServer);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		// The singleton is cleared before the superclass stops the bundle, so getDefault returns
		// null from here on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Indicates that a session has started.
	 */
	public void sessionStarted() {
		_sessionStarted = true;
	}

	/**
	 * Indicates that a session has stopped.
	 */
	public void sessionStopped() {
		_sessionStarted = false;
	}

	/**
	 * 
	 * @return true - a session is started
	 * @return false - a session is not started
	 */
	public boolean isSessionStarted() {
		return _sessionStarted;
	}

	/**
	 * Returns the shared instance.
	 */
	public static InstantSharePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the image descriptor for the given image ID.
	 */
	public static ImageDescriptor getImageDesc(String id) {
		// Resolves id as a path inside this bundle, for example "images/expand.png"; this needs
		// getDefault to be non-null, so it works only between construction and stop.
		return imageDescriptorFromPlugin(getDefault().getBundle()
				.getSymbolicName(), id);
	}

	public boolean enableInstantShareWithAnonymous() {
		IPreferencesService prefService = Platform.getPreferencesService();
		// Returns true when the preference is unset; the null scope array means the default scope
		// lookup order applies.
		return prefService.getBoolean(PLUGIN_ID, PREFS_ENABLE_IS_WITH_ANON,
				true, null);
	}

	/**
	 * Returns the Image object for the given image ID.
	 */
	public Image getImage(String id) {
		// Three-step lookup: an Image already in the registry, then a registered descriptor turned
		// into an Image, and otherwise the id itself treated as a bundle path.
		Image image = null;
		ImageRegistry imageRegistry = getImageRegistry();
		image = imageRegistry.get(id);

		if (image != null) {
			return image;
		}

		ImageDescriptor imgDesc = imageRegistry.getDescriptor(id);
		if (imgDesc != null) {
			image = imgDesc.createImage();

			// we need to remove the registered image descriptor
			imageRegistry.remove(id);
			imageRegistry.put(id, image);
		} else {
			// Used for keys that initializeImageRegistry does not register, such as
			// IMAGE_BACKGROUND, where the key string itself becomes the path.
			imgDesc = getImageDesc(id);
			image = imgDesc.createImage();
			imageRegistry.put(id, image);
		}

		return image;
	}

	/**
	 * Called lazily by the UI plug-in base on the first getImageRegistry call. It registers
	 * descriptors only, and getImage later swaps each one for an Image. IMAGE_START_SESSION and
	 * IMAGE_CHANGE_SHARING point to the same file.
	 */
	protected void initializeImageRegistry(ImageRegistry imageRegistry) {
		super.initializeImageRegistry(imageRegistry);

		// File.separator makes the path platform-specific, for example "images\\expand.png" on
		// Windows.
		String basepath = "images" + File.separator;
		imageRegistry.put(IMAGE_START_SESSION, InstantSharePlugin
				.getImageDesc(basepath + "ST9_instant_share_switch.png"));
		imageRegistry.put(IMAGE_SHELL, InstantSharePlugin
				.getImageDesc(basepath + "shell_image.png"));
		imageRegistry.put(IMAGE_STOP_SHARING, InstantSharePlugin
				.getImageDesc(basepath + "Stop_Sharing_18x18.png"));
		imageRegistry.put(IMAGE_CHANGE_SHARING, InstantSharePlugin
				.getImageDesc(basepath + "ST9_instant_share_switch.png"));
		imageRegistry.put(IMAGE_ALLOW_CONTROL, InstantSharePlugin
				.getImageDesc(basepath + "ST9_instant_share.png"));
		imageRegistry.put(IMAGE_ALLOW_CONTROL_OFF, InstantSharePlugin
				.getImageDesc(basepath + "ST9_instant_share_release.png"));
		imageRegistry
				.put(IMAGE_REMOTE_DRIVE_DISABLED, InstantSharePlugin
						.getImageDesc(basepath
								+ "ST9_instant_share_control_not.png"));
		imageRegistry.put(IMAGE_TAKE_SHOT, InstantSharePlugin
				.getImageDesc(basepath + "ST9_instant-share_snapshot.png"));
		imageRegistry.put(IMAGE_EXPAND_ICON, InstantSharePlugin
				.getImageDesc(basepath + "expand.png"));
		imageRegistry.put(IMAGE_COLLAPSE_ICON, InstantSharePlugin
				.getImageDesc(basepath + "collapse.png"));
		imageRegistry
				.put(
						IMAGE_SCREEN_IN_USE,
						InstantSharePlugin
								.getImageDesc(basepath
										+ "Control_Taken_14x14.png"));
		imageRegistry.put(IMAGE_SCREEN_NOT_IN_USE, InstantSharePlugin
				.getImageDesc(basepath + "Control_Not_Taken_14x14.png"));
		imageRegistry.put(IMAGE_INVITE_OTHERS, InstantSharePlugin
				.getImageDesc(basepath + "ST9_instant_share_invite_others.png"));
		imageRegistry.put(IMAGE_ICON_SEPARATOR, InstantSharePlugin
				.getImageDesc(basepath + "ST9_instant_share_sep_bar_03.png"));
		imageRegistry.put(IMAGE_TOOLBAR_ICON, InstantSharePlugin
				.getImageDesc(basepath + "ST9_window_title_instant_share.png"));
		imageRegistry.put(IMAGE_TOOLBAR_ICON_32, InstantSharePlugin
				.getImageDesc(basepath
								+ "ST9_window_title_instant_share_32px.png"));
		imageRegistry.put(IMAGE_GIVE_CONTROL, InstantSharePlugin
				.getImageDesc(basepath + "ST9_instant_share_give_control.png"));
		imageRegistry.put(IMAGE_REGAIN_CONTROL, InstantSharePlugin
				.getImageDesc(basepath + "ST9_instant_share_regain.png"));
		imageRegistry.put(IMAGE_OPEN,
				InstantSharePlugin.getImageDesc(basepath + "ST9_open_03.png"));
		imageRegistry.put(IMAGE_CLOSE,
				InstantSharePlugin.getImageDesc(basepath + "ST9_close_03.png"));
	}

	/**
	 * Returns the cached policy's attribute value, or null when PolicyCache has no policy for the
	 * community and id; callers turn null into their own defaults.
	 */
	private Object policyQuery(String comId, String policyId) {

        Object value = null;
        Policy policy = PolicyCache.getInstance().getPolicy(comId, policyId);
        
        if (policy != null) {
            value = policy.getAttrValue();
        } else {
            value = null;
        }
        
		return value;
	}

	/**
	 * Refreshes the first cache entry whose community matches comId, using server policies ms.2
	 * (sharing modes, default 2) and ms.3 (remote control, default false). The ms.2 value must be
	 * an Integer and ms.3 a Boolean, or the casts throw. If no entry matches, nothing changes.
	 */
	public void updateInstantShareServerPolicies(String comId) {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Trace entering method: updateInstantShareServerPolicies({0})",
						comId); 
		}

		Iterator iterator = _serverInfoTable.values().iterator();
		boolean foundServerInfoCache = false;

		// The loop ends at the first matching entry, so any later duplicates are left untouched.
		while ((iterator.hasNext()) && !foundServerInfoCache) {
			
			ServerInfoCache serverInfo = (ServerInfoCache) iterator.next();
			
        	if (serverInfo.getCommunityId().equals(comId)) {
        		String alternateURLPolicyValue = null;
        		foundServerInfoCache = true;

        		// Get Host Remote Control Enabled setting.
        		Boolean hostRCStateBoolean = serverInfo.isHostRemoteControlEnabled();

        		// Get Sharing Modes Allowed policy.
        		Object policyObj = policyQuery(comId, "ms.2");
        		int sharingModesAllowedValue = (policyObj == null) ? 2 :
        															 ((Integer)policyObj).intValue();
        		serverInfo.setSharingModesAllowed(sharingModesAllowedValue);

        		// Get Remote Control policy.
        		policyObj = policyQuery(comId, "ms.3");
        		boolean policyRCStateBoolean = (policyObj == null) ? false :
        															 ((Boolean)policyObj).booleanValue();
        		serverInfo.setPolicyRemoteControlEnabled(policyRCStateBoolean);

        		// Remote control enabled is a combination of policy and host setting.
        		serverInfo.setRemoteControlEnabled(policyRCStateBoolean || hostRCStateBoolean);

        		if (logger.isLoggable(Level.FINER)) {
        			logger.log(Level.FINER, 
        					   "updateInstantShareServerPolicies: Allow Screen Sharing={0}, " +
        					   "Allow Screen Control={1}, Allow Remote Control={2}",
        					   new Object [] {serverInfo.getSharingModesAllowed(),
					                      serverInfo.isViewerRemoteControlEnabled(),
		                              serverInfo.isHostRemoteControlEnabled() });
        		}
        	}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Trace exiting method: updateInstantShareServerPolicies({0})",
				comId); 
		}
		return;
	}

	/*
	 * indicate if the current meeting server or any of the meeting servers that the
	 * plugin is logged into has sharing capability
	 * (0 = enabled, 1 = already sharing, 2 = not supported, 3 = not enabled/licensed,
	 * 4 = no meetings server, -1 = not logged in or undetermined)
	 */
	public int isSharingEnabled(String comId) {
		
		// Codes: 0 enabled, 1 already sharing, 2 not supported, 3 not enabled or licensed, 4 no
		// meetings server, -1 not logged in or undetermined. The chain below returns the first
		// condition that matches.
		int retCode = -1;

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Trace entering method: isSharingEnabled({0})",
						comId); 
		}

		boolean useAlternateAppshareServer = getDefault()
				.getPreferenceStore().getBoolean(PREFS_USE_ALTERNATE_SERVER);

		int appsharePreference = getDefault().getPreferenceStore().getInt(
				PREFS_APPSHARE_PREFERENCE);
		int appshareMode = APPSHARE_85_ONLY; /* the stored preference is not used */

		// A null value here yields 4 once the user is logged in.
		String app85Tool = InstantShareHost85.getMeetings85Server();

		String osName = System.getProperty("os.name");
		boolean isOSX = osName.equalsIgnoreCase("mac os x");

		boolean sharing85InProcess = Host85Monitor.alreadyHosting();

		// This call can create hostMonitor as a side effect.
		boolean use85 = use85Appshare();
		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, 
					"isSharingEnabled: Alternate Server={0}, OS={1}, Started={2}, Licensed={3}, " +
					"Already Hosting={4}, 8.5 Meetings={5}",
			   new Object [] {useAlternateAppshareServer, osName, _sessionStarted, _isLicensed,
							  sharing85InProcess, use85});			
		}

		// Worked example: logged in, 8.5 server known, no session, not OS X, no alternate server,
		// not hosting, licensed and use85 true gives 0. The same state with use85 false gives -1,
		// because appshareMode is fixed to APPSHARE_85_ONLY.
		if (!_loggedIn) {
			retCode = -1;
		} else {

			if (app85Tool == null) {
				retCode = 4;
			} else {
				if (_sessionStarted) {
					retCode = 1;
				} else if (isOSX && !use85) {
					/* mac can only use 8.5 not classic */
					retCode = 2;
				} else if (useAlternateAppshareServer) {
					// An alternate server yields 0 before the hosting and license checks are
					// reached.
					retCode = 0;
				} else if (sharing85InProcess) {
					retCode = 1;
				} else if (!_isLicensed) {
					retCode = 3;
				} else if (use85) {
					retCode = 0;		
				} else if (appshareMode == APPSHARE_85_ONLY) {
					/* 8.5 only, the return code stays undetermined */
					retCode = -1;
				} else {
					/* need to check the sharing setting of the community's server */
					Collection<ServerInfoCache> serverList = _serverInfoTable.values();

					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "isSharingEnabled: Server info cache size = {0}",
								serverList.size());
					}

					ServerInfoCache serverInfo = null;
					boolean foundServerInfoCache = false;
					Iterator<ServerInfoCache> iterator = serverList.iterator();
				
					// Starts at 3 and changes to 0 only when a matching entry reports sharing
					// enabled; an empty table or no match leaves 3.
					retCode = 3;
						
					while ((iterator.hasNext()) && !foundServerInfoCache) {
						serverInfo = iterator.next();
							
						if (serverInfo.getCommunityId().equals(comId)) {
							boolean isSharingEnabled = serverInfo.isSharingEnabled();

							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE, 
										"isSharingEnabled: Server [id={0}] found with sharing enabled = {1}", 
										new Object [] {serverInfo.getServerId(), isSharingEnabled});
							}

							if (isSharingEnabled == true) {
								retCode = 0;
								foundServerInfoCache = true;
							}
						}
					}
				}
			}
		}

		// Policies are refreshed only for an enabled result, so a sharing dialog sees the current
		// ms.2 and ms.3 values; if no table entry exists, the refresh changes nothing.
		if (retCode == 0) {
			updateInstantShareServerPolicies(comId);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, 
						"Trace exiting method: isSharingEnabled({0})",
						 retCode);
		}

		return retCode;
	}

	/**
	 * Pushes the community's proxy settings into the global ProxyManager. A reverse proxy sets
	 * only its URL, while other connection types set host, port and type. Credentials are set in
	 * both cases, and also after a malformed reverse-proxy URL, whose exception is only printed.
	 */
	public void initializeProxyInformation(CommunityInternal community) {
		// if using proxy, need to initialize here for host PDK
		if (community.getConfig().getConnectionContext().isUsingProxy()) {
			ConnectionContext ctx = community.getConfig().getConnectionContext();
			// Connection type is a proxy reverse proxy
			if (ctx.getConnectionType().equals(ConnectionContext.CONN_TYPE_PROXY_REVERSE)) {
				try {
					ProxyManager.getProxyManager().setReverseProxyURL(ctx.getReverseProxyUrl());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}				
			}
			else {
				ProxyManager.getProxyManager().setProxyInformation(
								ctx.getProxyHost(),
								ctx.getProxyPort(),
								ctx.getConnectionType()); //Needs to be one of CONN_TYPE_BASIC, CONN_TYPE_NTLM,CONN_TYPE_PROXY_REVERSE
			}
			ProxyManager.getProxyManager().setAuthenticationInformation(
							ctx.getProxyUserName(),
							ctx.getProxyPassword());
       }
	}

	/*
	 * Return the remote control setting for the host/client
	 * 
	 */
	public boolean isRemoteControlEnabled(String comId, boolean amIHosting) {
		// With an alternate server it always answers true. Otherwise it scans every entry, and the
		// last entry matching comId decides between the host and viewer flags; with no match the
		// answer is false.
		boolean retVal = false;
		boolean useAlternateAppshareServer = getDefault()
				.getPreferenceStore().getBoolean(PREFS_USE_ALTERNATE_SERVER);

		if (!useAlternateAppshareServer) {
			Collection<ServerInfoCache> serverList = _serverInfoTable.values();
			Iterator<ServerInfoCache> iterator = serverList.iterator();

			while (iterator.hasNext()) {
				ServerInfoCache props = iterator.next();
				if (props.getCommunityId().equals(comId)) {
					if (amIHosting) {
						retVal = props.isHostRemoteControlEnabled();
					} else {
						retVal = props.isViewerRemoteControlEnabled();
					}
				}
			}
		} else {
			retVal = true;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "InstantSharePlugin.isRemoteControlEnabled", Boolean.valueOf(retVal));
		}

		return retVal;
	}

	/**
	 * return the sharing modes available for this meetings communities
	 */
	public int getSharingModesAvailable(String comId) {
		// Answers 2 when an alternate server is used or no entry matches; otherwise the last
		// matching entry's value wins.
		int retVal = 2;
		boolean useAlternateAppshareServer = getDefault()
				.getPreferenceStore().getBoolean(PREFS_USE_ALTERNATE_SERVER);

		if (!useAlternateAppshareServer) {
			Collection<ServerInfoCache> serverList = _serverInfoTable.values();
			Iterator<ServerInfoCache> iterator = serverList.iterator();

			retVal = 2;

			while (iterator.hasNext()) {
				ServerInfoCache props = iterator.next();
				if (props.getCommunityId().equals(comId)) {
					retVal = props.getSharingModesAllowed();
				}
			}
		}

		return retVal;
	}

	public void licenseCheckComplete() {
		// Copies the license result; this runs as the callback after the checkLicense call made in
		// the constructor.
		_isLicensed = AdvancedLicense.isLicensed();
	}

	/**
	 * Leaves _isLicensed at its current value, which is true unless a completed check set it
	 * otherwise.
	 */
	public void licenseCheckError()  {
	}
	
	/**
	 * Watch-list listener bound to one community id. For each attribute in an event it copies the
	 * boolean value into that community's ServerInfoCache, based on the key. Unknown keys are
	 * ignored.
	 */
	class CommunityAttributeHandler extends AttributeAdapter {

		String community_id = "";

		CommunityAttributeHandler(String commId) {
			this.community_id = commId;
		}

		public void attrChanged(AttributeEvent e) {

			STExtendedAttribute[] attrs = e.getAttributeList();
			boolean attributeValue = false;
		
			// The entry is fetched once per event and must already exist, because the setters
			// below are called on it without a null check.
			ServerInfoCache serverInfo = (ServerInfoCache) _serverInfoTable.get(community_id);

			for (int i = 0; i < attrs.length; i++) {

				int key = attrs[i].getKey();
				switch (key) {

				case (APPSHARE_VIEWING_ENABLED): {
					// The viewing flag is only logged; nothing is stored for it.
					attributeValue = attrs[i].getBoolean();
					logger.fine("APPSHARE_VIEWING_ENABLED BIT SET, value:"+attributeValue);
				}
					break;
				case (APPSHARE_HOSTING_ENABLED): {
					attributeValue = attrs[i].getBoolean();
					serverInfo.setHostingEnabled(attributeValue);
					logger.fine("APPSHARE_HOSTING BIT SET, value:"+attributeValue);
				}
					break;
				case (APPSHARE_DRIVING_ENABLED): {
					attributeValue = attrs[i].getBoolean();
					// The driving attribute sets the combined remote-control flag directly; the
					// next updateInstantShareServerPolicies call replaces it with the policy OR
					// host value.
					serverInfo.setRemoteControlEnabled(attributeValue);
					logger.fine("APPSHARE_DRIVING_ENABLED BIT SET, value:"+attributeValue);
				}
					break;
				case (APPSHARE_ENABLED): {
					attributeValue = attrs[i].getBoolean();
					// This is the flag the table scan in isSharingEnabled reads.
					serverInfo.setSharingEnabled(attributeValue);
					logger.fine("APPSHARE_ENABLED BIT SET, value:"+attributeValue);
				}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Monitor callback passed to Host85Monitor in use85Appshare; only hostingStarted and
	 * hostingStopped act, and the other callbacks are empty.
	 */
	private class HostEventHandler implements Host85Listener {
		public void progressUpdate (int bytesSent, int bytesLeft) {
		}

		public void remoteControlKeyEvent(int eventType, char keyChar, int keyCode) {
		}

		public void remoteViewerDriving(boolean on) {
		}

		public void appshareAvailable() {
		}

		public void appshareNotAvailable( int reason) {
		}
		public void left(int reason) {
		}
		public void hostingStarted() {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("InstantSharePlugin$AppshareSessionHandler.hostingStarted()");
			}
			// Marking the session started makes isSharingEnabled answer 1 until sessionStopped is
			// called.
			getDefault().sessionStarted();
			// Dialog work is posted to the SWT display thread, because widgets may only be touched
			// there and the callback's thread is not known.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					DialogManager.getDialogManager().changeHostingStatus(1);
				}
			});
		}
		public void hostingStopped() {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("InstantSharePlugin$AppshareSessionHandler.hostingStopped()");
			}
			// Closes the dialog but leaves _sessionStarted unchanged; clearing it is up to whoever
			// calls sessionStopped.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					DialogManager.getDialogManager().closeDialog(null);
				}
			});
		}
		public void windowRemoved() {
		}
	}

	/**
	 * Decides whether the 8.5 sharing path is used. It returns false while _use85Appshare is
	 * false. Otherwise it creates the host monitor once and applies the mode switch, whose mode is
	 * forced to APPSHARE_85_ONLY, so the result equals _use85Appshare. For example, after
	 * setUse85Appshare(true) it returns true and the monitor exists.
	 */
	public boolean use85Appshare() {
		boolean useIt = false;
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(className, "use85Appshare");
		}

				
		int appsharePreference = getDefault().getPreferenceStore().getInt(
				PREFS_APPSHARE_PREFERENCE);
		appsharePreference = APPSHARE_85_ONLY;  // the stored preference is overridden
	
		if (_use85Appshare) {  
			// Lazy creation means the monitor is built only once the 8.5 path has been enabled,
			// and never twice.
			if ((_use85Appshare) && (hostMonitor == null)) {
				hostMonitor = new Host85Monitor(new HostEventHandler());
			}

			switch(appsharePreference) {

			case(APPSHARE_FALLBACK):
					String osName = System.getProperty("os.name");
					// Fallback mode chooses 8.5 on OS X, or when an 8.5 meetings server is known.
					useIt = osName.equalsIgnoreCase("mac os x") ||
							(InstantShareHost85.getMeetings85Server() != null);
					break;

			case(APPSHARE_85_ONLY):
					useIt = true;
					break;

			case(APPSHARE_CLASSIC_ONLY):
					useIt = false;
					break;
			}
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "InstantSharePlugin.use85Appshare: meetings 8.5 = {0}, " +
							   "appsharePreference = {1}, use85Appshare = {2}",
							   new Object [] {_use85Appshare, appsharePreference, useIt});
		}
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(className, "use85AppShare", new Object [] {useIt, hostMonitor});
		}
		
		return useIt;
	}

	/**
	 * Only writer of _use85Appshare; use85Appshare and isSharingEnabled read it on their next
	 * call.
	 */
	public void setUse85Appshare(boolean useIt) {
		_use85Appshare = useIt;
	}

	/**
	 * Static, so it affects the singleton's isSharingEnabled answers regardless of instance.
	 */
	public static void setIsLoggedIn(boolean loggedIn) {
		_loggedIn = loggedIn;   
	}
}
