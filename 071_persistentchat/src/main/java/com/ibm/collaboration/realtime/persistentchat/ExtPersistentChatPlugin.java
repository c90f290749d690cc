package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.util.UserPreferencesUtil;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.collaboration.realtime.persistentchat.web.JSServiceBridgePersistentChatSvc;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;
import com.ibm.rtc.web.utils.AdvancedLicense;
import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtc.web.utils.IAdvancedLicense;
import com.ibm.rtc.web.utils.JSServiceBridge;
import com.ibm.rtc.web.utils.LoginUtil;
import com.ibm.rtccore.connection.ResponseHandler;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Persistent chat plug-in activator; handles login to the Advanced server,
 * licensing, version checks and plug-in wide caches.
 */
public class ExtPersistentChatPlugin extends AbstractUIPlugin implements IAdvancedLicense {

	/** Bad user name or password */
	public static final int ERROR_PC_NO_LOGIN = 0;
	/** Advanced server name invalid. */
	public static final int ERROR_PC_BAD_HOST = 1;
	/** Advanced server name not set. */
	public static final int ERROR_PC_NO_HOST = 2;
	/** Advanced server license issue. */
	public static final int ERROR_PC_NO_LICENSE = 3;

	// Lazy loaded cache of chat room data
	private static PersistentChatTree chatdata = null;
	// imageCache is used to cache of images
	private Map<ImageDescriptor,Image> imageCache = new HashMap<ImageDescriptor,Image>(11);
	// Lazy loaded manager for external alerts
	private static PersistentChatAlertMgr mgrAlerts = null;
	// Registered listeners for login states
	private static ListenerList itsListeners = new ListenerList();
	// Are we logged into the Advanced server with this user?
	private static boolean itsIsLoggedIn = false;
	// First time since boot up
	protected static boolean firstTimeSinceBootUp = true;
	// Has plugin checked the version of the server?
	private static boolean hasCheckedVersion = false;
	// Error state
	private static int _errorState = 0;
	// Client port listener
	private static HttpSettingListener mListener = null;
	// Client port for HTTP
	private static int _clientPort = 59449;
	// Client port for HTTPS
	private static int _clientSSLPort = 59669;
	// Were the login listeners informed?
	private static boolean loginListenersInformed = false;
	// Collapsed status map used over persistentchat
	private Map<String,String> chatroomCollapsedStatus = null;
	// Persistent chat view
	private TabChatRooms cr;

	/* Major & Minor version numbers for the plug-in */
	private static final int PLUGIN_MAJVER = 9;
	private static final int PLUGIN_MINVER = 0;

	/* Preference controlling whether the versioning alert is shown */
	private static final String PREF_SHOWVERSIONERROR = "showAdvancedVersioningAlert"; //$NON-NLS-1$

	/* Release numbers of the plug-in and server */
	protected static final double PLUGIN_RELEASE = 9.0;
	protected static final double STADV801CF1 = 8.000101;

	/* Version information of the server */
	private static double serverVersion = 0.0;
	// Fix level of the server; getServerVersion() adds it to serverVersion
	//  divided by 1000.
	private static long fixLevel = 0;

	// Plugin ID
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.persistentchat"; //$NON-NLS-1$

	//constants for chat settings
	public static final String SHOW_USERJOIN_MESSAGES = "showjoinevents"; //$NON-NLS-1$

	private static ExtPersistentChatPlugin plugin;

	private static final Logger logger = Logger.getLogger(ExtPersistentChatPlugin.class.getName());

	private static final String className = ExtPersistentChatPlugin.class.getName();

	public static final String PREF_FILE_COMMAND_DEFAULT = "defaultFileAction";

    public static final String PREF_FILE_COMMAND_VIEW = "view";

	public static final String DISPLAY_ONLY_ACTIVE = "onlyActiveChatRooms";

	private List<MenuStatusListener> menuStatusListener = new ArrayList<MenuStatusListener>();

	/* Whether the last logout was a partial one (relogin case) */
    private static boolean isRelogin = false;

	/**
	 * The constructor
	 */
	public ExtPersistentChatPlugin() {
		plugin = this;
	}

	/**
	 * add a menu status listener
	 * @param sl
	 */
	public void addMenuStatusListener(MenuStatusListener sl){
		menuStatusListener.add(sl);
	}

	/**
	 * remove a menu status listener
	 * @param sl
	 */
	public void removeMenuStatusListener(MenuStatusListener sl){
		menuStatusListener.remove(sl);
	}

	/**inform menu status listeners that their status may have changed
	 */
	public void informMenuStatusListener(){
		// Listeners are called in registration order on the caller's thread.
		for(MenuStatusListener sl:menuStatusListener)
			sl.handleStatusChange();
	}

	/** Access method for the Chat Room Collapsed State cache */
	private Map<String,String> getCRCollapsedStatusMap() {
		// The map is created on first use and wrapped so that single puts and gets from several
		// threads are synchronized.
		if (chatroomCollapsedStatus == null) {
			//thread safe map
			chatroomCollapsedStatus = Collections.synchronizedMap( new HashMap<String,String>() );
		}
		return chatroomCollapsedStatus;
	}

	/** Add the given CR Collapsed State into the Collapsed Status cache. */
	public void addCollapseValueInCache(String chatID, String collapsedValue) {
		getCRCollapsedStatusMap().put(chatID, collapsedValue);
	}

	/** Get the specified CR Collapsed State from the Collapsed Status cache. */
	public String getCollapseValueInCache(String chatID) {
		return getCRCollapsedStatusMap().get(chatID);
	}

	/**
	 * Reads a memento from the given file in the plug-in state location.
	 *
	 * @param fileName
	 * @return the memento, or null if it cannot be read
	 */
	protected XMLMemento getReadMemento(String fileName) {

		XMLMemento memento = null;

		try {
			File file = getStateLocation().append(fileName).toFile();
			// A missing or malformed file ends here as null, which callers treat as nothing saved.
			memento = XMLMemento.createReadRoot(new FileReader(file));
		} catch (Exception e) {
			// unreadable or missing file: no memento
		}

		return memento;

	}

	/**
	 * Creates a memento for writing with the given root element.
	 *
	 * @param rootElementName
	 * @return the new memento
	 */
	protected XMLMemento getWriteMemento(String rootElementName) {

		return XMLMemento.createWriteRoot(rootElementName);

	}

	/**
	 * Saves the memento to the given file in the plug-in state location.
	 *
	 * @param memento
	 * @param fileName
	 */
	protected void saveMemento(String fileName, XMLMemento memento) {

		FileWriter writer = null;

		try {

			File file = getStateLocation().append(fileName).toFile();
			if ( !file.exists() )
				file.createNewFile();
			writer = new FileWriter(file);
			memento.save(writer);

		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}

	}


	public void loadChatRoomCollapsedValues() {

		IMemento[] collpasedChatRoomValues;
		// Load and save must agree on the format: file chatroomCollapsedValue.xml, root
		// chatroomCollapsedValue, and one "chatroom" child per room with "chatid" and "collapsed"
		// attributes.
		XMLMemento memento = getReadMemento("chatroomCollapsedValue.xml"); //$NON-NLS-1$
		if ( memento == null )
			return;

		collpasedChatRoomValues = memento.getChildren("chatroom"); //$NON-NLS-1$

		if ( collpasedChatRoomValues == null || collpasedChatRoomValues.length == 0 )
			return;

		String chatId;
		String collapsedVal;

		for (int i = 0; i < collpasedChatRoomValues.length; i++) {
			chatId = collpasedChatRoomValues[i].getString("chatid"); //$NON-NLS-1$
			collapsedVal = collpasedChatRoomValues[i].getString("collapsed"); //$NON-NLS-1$
			addCollapseValueInCache( chatId, collapsedVal );
		}

	}

	public void saveChatRoomCollapsedValues() {

		XMLMemento memento = null;

		memento = getWriteMemento("chatroomCollapsedValue"); //$NON-NLS-1$

		if ( memento == null )
			return;

		String chatId;
		String collapsedVal;
		IMemento child;
		Iterator<Map.Entry<String,String>> iter = chatroomCollapsedStatus.entrySet().iterator();
		Map.Entry<String,String> entry;
		while (iter.hasNext()) {
			entry = iter.next();
			chatId = entry.getKey();
			collapsedVal = entry.getValue();
			// Rooms with a null state are not written, so they are absent after the next load.
			if ( collapsedVal == null )
				continue;
			child = memento.createChild("chatroom"); //$NON-NLS-1$
			child.putString("chatid", chatId); //$NON-NLS-1$
			child.putString("collapsed", collapsedVal); //$NON-NLS-1$
		}

		saveMemento("chatroomCollapsedValue.xml", memento); //$NON-NLS-1$

	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {

		super.start(context);

		// Restoring collapsed states must not stop start; any failure is logged at INFO.
		try {

			if(ImChatPlugin.getDefault().isKeepUICollapsedSavedInChatRoom())
				loadChatRoomCollapsedValues();

		} catch (Throwable t) {

			logger.log(Level.INFO, t.getMessage(), t);

		}

		//register the JavaScript API classes to communicate with the client
		JSServiceBridge.setPersistentChat(new JSServiceBridgePersistentChatSvc());
		// getSettingListener returns the same instance each time, so client port changes reach
		// HTTPUtils through this registration.
		context.registerService(HttpSettingListener.class.getName(), getSettingListener(), null);

		//Register license callback with Advanced licensing module
		AdvancedLicense.register(this);

		//register the default alert sound file
		Preferences preferences = getPluginPreferences();
		if(preferences!=null){
			// The default alert sound is looked up in the install directory first, then in the
			// alert manager plug-in.
			String src = new StringBuilder("audio").append(File.separator).append("alert.wav").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			// first look in the install path
			String sound = new StringBuilder(String.valueOf(OSUtils.getInstallPath())).append(File.separator).append(src).toString();
			if (sound != null) {
				File f = new File(sound);
				if(!f.exists() || !f.canRead()){
					sound = null;
				}
			}
			//if it is not there, look in the alert manager plug-in
			if (sound == null) {
				sound = OSUtils.getFilePath(AlertManagerPlugin.getDefault(), src);
			}

			//only replace the stored default value audio/alert.wav
			if("audio/alert.wav".compareTo(preferences.getDefaultString("pref_alertmewhen_soundfile"))==0) //$NON-NLS-1$ //$NON-NLS-2$
				preferences.setDefault("pref_alertmewhen_soundfile", sound); //$NON-NLS-1$
		}

		//register a secure file downloader if it's available
		try {
            // The image listener class is optional. If it or its public FILE_DOWNLOADER field is
            // missing, the failure is logged at INFO and start continues.
            Class<?> imagelistener = Class.forName("com.ibm.collaboration.realtime.ui.browser.ImageListener"); //$NON-NLS-1$
            if (imagelistener != null) {
                Field field = imagelistener.getField("FILE_DOWNLOADER");
                Class<?> downloader = Class.forName("com.ibm.collaboration.realtime.persistentchat.SecureFileDownloader"); //$NON-NLS-1$
                if (field != null && downloader != null) {
                    // set(null, ...) works only because the field is static. A new downloader
                    // instance replaces whatever value the field held.
                    field.set(null, downloader.newInstance());
                }
            }
        } catch (Throwable t) {
            logger.log(Level.INFO, t.getMessage(), t);
        }

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// getDefault returns null from here on.
		plugin = null;

		super.stop(context);

		try {

			// Listeners of rooms that are still open are detached before shutdown.
			if (RtcRoomAdapter.inRoomMap != null && RtcRoomAdapter.inRoomMap.size() > 0) {
				for (String link : RtcRoomAdapter.inRoomMap.keySet()) {
					RtcRoomWindow.removeRtcListener(RtcRoomAdapter.inRoomMap.get(link));
				}
			}

			if(ImChatPlugin.getDefault().isKeepUICollapsedSavedInChatRoom())
				saveChatRoomCollapsedValues();

		} catch (Throwable t) {

			logger.log(Level.INFO, t.getMessage(), t);
		}

		// unregister client-side JavaScript API classes from communicating with
		// the client
		JSServiceBridge.setPersistentChat(null);

		// The cache owns these images, so they are disposed here along with their OS resources.
		for (ImageDescriptor desc : imageCache.keySet()) {
			Image img = imageCache.get(desc);
			if (img != null) {
				img.dispose();
			}
		}
		imageCache.clear();
	}

	/**
	 * Returns the shared instance
	 */
	public static ExtPersistentChatPlugin getDefault() {
		return plugin;
	}

	/**
	 * Add a persistent chat plugin listener
	 *
	 * @param listener
	 */
	public static void addListener(IPersistentChatPluginListener listener) {
		String methodName = "addListener"; //$NON-NLS-1$
		logger.entering(className, methodName);
		itsListeners.add(listener);
		logger.exiting(className, methodName);
	}

	/**
	 * Remove a persistent chat plugin listener
	 *
	 * @param listener
	 */
	public static void removeListener(IPersistentChatPluginListener listener) {
		itsListeners.remove(listener);
	}

	/**
	 * Check Advanced server version and warn if it is newer than this plug-in
	 */
	private void checkVersion() {
		if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE,"Trace entering method: checkVersion()"); //$NON-NLS-1$
		if (!hasCheckedVersion) {
			// Only check version once
			hasCheckedVersion = true;

			// Get the server version, etc. from the server
			JobSendToPCServer job = new JobSendToPCServer();
			// hasCheckedVersion is set before the request, so a failed or unparsable reply is not
			// retried. Nothing in this class clears the flag, so the check runs once per process,
			// not once per login.
			job.setActionParms("version", null, false); //$NON-NLS-1$
			job.doJobNow();
			if ((job.getServerResponse() != null) && (job.getServerResponse().mStatusCodeVal == 200)) {
				// We got a response that can be parsed
				String sJSON = job.getServerResponse().readStreamToString(null);
				JSONArtifact artifact = PersistentChatUtil.getAttributes(sJSON);

				// Should be a JSONObject, but if the server sends it differently, wouldn't parse
				JSONArray ja = null;
				if (artifact instanceof JSONObject) {
					ja = (JSONArray) ((JSONObject) artifact).get("content"); //$NON-NLS-1$
				}
				if (ja != null) {
					Iterator<?> iterator = ja.iterator();
					while (iterator.hasNext()) {
						// Every entry must be a JSONObject with integer "major-version" and
						// "minor-version" values, which the parser yields as Long. For example,
						// with the preference on, plug-in 9.0 warns for server 9.1 or 10.0 but not
						// for 9.0 or 8.5.
						JSONObject jo = (JSONObject) iterator.next();

						// Fetch the major & minor version numbers
						Long majorVersion = (Long) (jo.get("major-version")); //$NON-NLS-1$
						Long minorVersion = (Long) (jo.get("minor-version")); //$NON-NLS-1$
						// Also fetch the release and fix level for future usage
						if(jo.get("release") != null) { //$NON-NLS-1$
							serverVersion = (Double) jo.get("release"); //$NON-NLS-1$
							fixLevel = (Long) jo.get("fix-level"); //$NON-NLS-1$
						}
						if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE,"Advanced Server major-version=" + majorVersion + //$NON-NLS-1$
								" minor-version=" + minorVersion); //$NON-NLS-1$
						// Will now compare major version & minor version to those used for the plug-in
						if (getPluginPreferences().getBoolean(PREF_SHOWVERSIONERROR) &&
								((majorVersion.intValue() > PLUGIN_MAJVER) ||
								((majorVersion.intValue() == PLUGIN_MAJVER) && (minorVersion.intValue() > PLUGIN_MINVER)))) {
							// Server is newer than this version of the plug-in
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									// checkVersion is reached from the login job, off the UI
									// thread, so the dialog is posted with asyncExec. The toggle
									// state is inverted: advisory is false when the user ticks the
									// toggle.
									boolean advisory = ! MessageDialogWithToggle.openWarning(Display.getDefault().getActiveShell(),
											Messages.VersionTitle, Messages.VersionMsg, Messages.VersionToggle, false, null, PREF_SHOWVERSIONERROR
										).getToggleState();
									// Ticking the toggle turns the preference off and saves it at
									// once, so the warning is not shown on later logins either.
									if (! advisory) {
										getPluginPreferences().setValue(PREF_SHOWVERSIONERROR, false);
										savePluginPreferences();
									}
								}
							});
							// One warning is enough; the remaining entries are not examined.
							break;
						}
					}
				}
			}
		}
		if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE,"Trace exiting method: checkVersion()"); //$NON-NLS-1$
	}

	/** Query the server for its release and fix level, if not already done.
	 *  @return the server release plus the fix level divided by 1000 */
	public static double getServerVersion() {
		if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE,"Trace entering method: getServerVersion()"); //$NON-NLS-1$
		// Query server for version number, etc. if we have not already done so
		if(serverVersion == 0.0) {
			// Get the server version, etc. from the server
			JobSendToPCServer job = new JobSendToPCServer();
			// serverVersion 0.0 means the version is not yet known. A failed request or a reply
			// without content leaves it at 0.0, so the next call asks the server again.
			job.setActionParms("version", null, false); //$NON-NLS-1$
			job.doJobNow();
			if ((job.getServerResponse() != null) && (job.getServerResponse().mStatusCodeVal == 200)) {
				// We got a response that can be parsed
				String sJSON = job.getServerResponse().readStreamToString(null);
				JSONArtifact artifact = PersistentChatUtil.getAttributes(sJSON);

				// Should be a JSONObject, but if the server sends it differently, wouldn't parse
				JSONArray ja = null;
				if (artifact instanceof JSONObject) {
					ja = (JSONArray) ((JSONObject) artifact).get("content"); //$NON-NLS-1$
				}
				if (ja != null) {
					// Only the first entry of "content" is read here, unlike checkVersion, which
					// walks every entry.
					JSONObject jo = (JSONObject) ja.get(0);

					// Fetch the major & minor version numbers
					int majorVersion = ((Long) (jo.get("major-version"))).intValue(); //$NON-NLS-1$
					int minorVersion = ((Long) (jo.get("minor-version"))).intValue(); //$NON-NLS-1$
					// Also fetch the release and fix level for future usage
					if(jo.get("release") != null) { //$NON-NLS-1$
						serverVersion = (Double) jo.get("release"); //$NON-NLS-1$
						fixLevel = (Long) jo.get("fix-level"); //$NON-NLS-1$
					} else {
						// A reply without "release" is taken as 8.0, which also stops further
						// queries. fixLevel then keeps its current value, which is 0 unless set
						// earlier.
						serverVersion = 8.0;
					}
					if(logger.isLoggable(Level.INFO)) logger.log(Level.INFO,"getServerVersion: Advanced Server major-version=" + majorVersion + //$NON-NLS-1$
							" minor-version=" + minorVersion + //$NON-NLS-1$
							" release=" + serverVersion); //$NON-NLS-1$
				} else {
					if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE,"getServerVersion: server returned no version information"); //$NON-NLS-1$
				}
			} else {
				if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE,"getServerVersion: failed to get response from server"); //$NON-NLS-1$
			}
		}
		if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE,"Trace exiting method: getServerVersion({0})",Double.toString(serverVersion)); //$NON-NLS-1$
		// The fix level is added as thousandths: release 8.5 with fix-level 2 gives about 8.502.
		// The division is done in float, so the fraction carries float rounding before it is
		// widened to double.
		return (serverVersion+(((float) fixLevel)/1000.0f));
	}

	/** Compare the double version with the version of the server
	 *  @param version version to compare to server
	 *  @return 1 if greater than server, 0 if equal, -1 if less than */
	protected static int compareVersionToServer(double version) {
		if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE,"Trace entering method: compareVersionToServer({0})",Double.toString(version)); //$NON-NLS-1$
		int theCompare = 0;
		// This compares against the cached release only. The fix level is ignored and the server
		// is not queried, so until getServerVersion has succeeded any positive version compares as
		// 1.
		if((version - serverVersion) > 0) {
			// Specified version is bigger than server version (later)
			theCompare = 1;
		} else if ((version - serverVersion) < 0) {
			// Specified version is smaller than server version (earlier)
			theCompare = -1;
		}
		if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE,"Trace exiting method: compareVersionToServer({0})",Integer.toString(theCompare)); //$NON-NLS-1$
		return theCompare;
	}

	/**
	 * Implements IAdvancedLicense. Called when the license check is complete.
	 * <p/>
	 */
	public void licenseCheckComplete() {
		if (UserPreferencesUtil.hasSufficientSettings()) {
			// isLoggedIn also requires a license, so this branch runs only when both hold.
			if (isLoggedIn()) {
				// Check server version
				checkVersion();
				informLoginListeners();
				informMenuStatusListener();//The tracker is only started if the license is OK and the user is logged in
				startSocketServiceTracker();
			} else if (itsIsLoggedIn){
				// Login was fired, but the license is not valid.
				_errorState = ERROR_PC_NO_LICENSE;
				informErrorListeners(ERROR_PC_NO_HOST);
			}
		}
	}

	/**
	 * @param persistent
	 *            chat view object that handle the ui events of this
	 */
	public void setView(TabChatRooms cr) {
		this.cr = cr;
	}

	/**
	 * @return persistent chat view object
	 */
	public TabChatRooms getView() {
		return cr;
	}

	/**
	 * Inform listeners that the login was achieved
	 */
	private static void informLoginListeners() {
		String methodName = "informLoginListeners"; //$NON-NLS-1$
		logger.entering(className, methodName);

		// Listeners get communityLoginEvent once per login; fireLogoutEvent clears the flag on
		// both full and partial logouts. The chat tree is created before the listeners run, so
		// they can use it.
		if(!loginListenersInformed) {
			// Prime data as soon as login started
			ExtPersistentChatPlugin.getDefault().getData();

			Object[] listeners = itsListeners.getListeners();
			for ( int i = 0; i < listeners.length; ++i ) {
				((IPersistentChatPluginListener)listeners[i]).communityLoginEvent();
			}
			loginListenersInformed = true;
		}

		logger.exiting( className, methodName );
	}

	/**
	 * Inform listeners that the had an error
	 */
	private static void informErrorListeners(int error) {
		Object[] listeners = itsListeners.getListeners();
		for ( int i = 0; i < listeners.length; ++i ) {
			((IPersistentChatPluginListener)listeners[i]).errorConnecting(error);
		}
	}

	/**
	 * called when the LoginEvent is fired; runs the login in a background system job
	 */
	public static void fireLoginEvent(final String token) {
		logger.fine("Login even fired "); //$NON-NLS-1$

		Job job = new Job("PersistentChatLoginJob") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					logger.fine("fireLoginEventSub start"); //$NON-NLS-1$
					fireLoginEventSub(token);
					logger.fine("fireLoginEventSub end"); //$NON-NLS-1$
				} catch (Exception e) {
					return new Status(IStatus.ERROR, "Persistentchat Plug-in", IStatus.ERROR,
							e.getLocalizedMessage(), e);
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		// The login runs 50 ms later as a system job, hidden from the progress UI. An exception is
		// returned as an ERROR status rather than thrown to the caller.
		job.schedule(50);
	}

	/**
	 * called when the LoginEvent is fired
	 */
	public static void fireLoginEventSub(String token) {
		if (UserPreferencesUtil.hasSufficientSettings()) {
			logger.finer("hasSufficientSettings"); //$NON-NLS-1$
			// Only fire login once
			if (!itsIsLoggedIn) {
				// The flag is set before any connection setup, so repeated login events skip
				// everything below. It stays true even if a later step throws, until
				// fireLogoutEvent clears it.
				logger.finer(new StringBuilder("itsIsLoggedIn: ").append(itsIsLoggedIn).toString()); //$NON-NLS-1$
				itsIsLoggedIn = true;

				// Copy Preferences info into connection properties
				Map m = new HashMap<>(10);
				//we will need to get the Advanced server name port. server name, and server port
				Preferences prefs = BroadcastSuitePlugIn.getDefault().getPluginPreferences();
				m.put("sametimeAdvancedServerName", prefs.getString("sametimeAdvancedServerName")); //$NON-NLS-1$ //$NON-NLS-2$
				m.put("sametimeAdvancedServerPort", prefs.getString("sametimeAdvancedServerPort")); //$NON-NLS-1$ //$NON-NLS-2$
				m.put("advancedServerConnectionType", new Integer(prefs.getInt("advancedServerConnectionType"))); //$NON-NLS-1$ //$NON-NLS-2$
				m.put("useHTTPS", new Boolean(prefs.getBoolean("useHTTPS"))); //$NON-NLS-1$ //$NON-NLS-2$
				//proxy
				m.put("useHttpProxy", new Boolean(prefs.getBoolean("useHttpProxy"))); //$NON-NLS-1$ //$NON-NLS-2$
				m.put("proxyHost", prefs.getString("proxyHost")); //$NON-NLS-1$ //$NON-NLS-2$
				logger.fine(new StringBuilder("ExtPersistentChatPlugin.setConnectionProperties -- ").append(prefs.getString("proxyHost")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
				m.put("proxyPort", prefs.getString("proxyPort")); //$NON-NLS-1$ //$NON-NLS-2$
				m.put("proxyUserName", prefs.getString("proxyUserName")); //$NON-NLS-1$ //$NON-NLS-2$
				m.put("broadcastToolsPasswordProxy", UserPreferencesUtil.retrievePassword("broadcastToolsPasswordProxy")); //$NON-NLS-1$ //$NON-NLS-2$
				//reverse proxy
				m.put("reverseProxyBaseURL", prefs.getString("reverseProxyBaseURL")); //$NON-NLS-1$ //$NON-NLS-2$
				//proxy user name & password
				m.put("reverseProxyUserName", prefs.getString("reverseProxyUserName")); //$NON-NLS-1$ //$NON-NLS-2$
				m.put("broadcastToolsPasswordReverse", UserPreferencesUtil.retrievePassword("broadcastToolsPasswordReverse")); //$NON-NLS-1$ //$NON-NLS-2$

				// start seemless login stuff here
				if (new Boolean(prefs.getBoolean("useTokens"))) { //$NON-NLS-1$
					if (token != null) {
						m.put("sametimeServerToken", token); //$NON-NLS-1$
					} else {
						m.put("sametimeServerToken", CommunityAdapter.getCommunityToken()); //$NON-NLS-1$
					}
					m.put("loginAuthUrl", prefs.getString("loginAuthUrl")); //$NON-NLS-1$ //$NON-NLS-2$
					m.put("loginSuccessUrl", prefs.getString("loginSuccessUrl")); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					m.put("broadcastUserName", CommunityAdapter.getAdvancedServerUserName()); //$NON-NLS-1$
					try {
						String password = null;
						CommunityUtil.getCommunity(CommunityAdapter.getCommunity().getId());
						ICommunityCredential cred = CredentialStoreUtil.getCredentialStoreMgr()
								.getCommunityCredential(CommunityAdapter.getCommunity().getId());
						if (cred != null) {
							try {
								// The stored key carries one trailing flag character, which is
								// dropped before the rest is Base64-decoded. Any failure leaves
								// the password null, and null is still put into the map.
								password = new String(decode(removeEncryptedFlag(cred.getKey())));
							} catch (Exception e) {
								password = null;
							}
						}

						logger.log(Level.FINE, "Retrieved the encrypted password");
						m.put("broadcastPassword", password); //$NON-NLS-1$
					} catch (CredentialStoreException ce) {
						logger.log(Level.SEVERE,
								"Credential store exceptioin while retrieving key to decrypt");
					}
				}

				// Only a port that differs from the initial 59449, meaning one reported by
				// BridgeSettingListener, is passed on.
				if (_clientPort != 59449)
					m.put("clientPort", new Integer(_clientPort)); //$NON-NLS-1$

				String rootContext = prefs.getString("rootContext"); //$NON-NLS-1$
				LoginUtil.setRootContext(rootContext);
				m.put(HTTPConnectivityConstants.AUTHENTICATION_CONTEXT, rootContext);

				// Push properties out
				HTTPUtils.setConnectionProperties(m);

				//set the Advanced server base URL in the license checker
				String baseUrl = BroadcastSuitePlugIn.getAdvancedBaseURL();
				AdvancedLicense.setServer(baseUrl);

				logger.log(Level.FINE, "ExtPersistentChatPlugin:Checking license now"); //$NON-NLS-1$

				// This is added on every login and removed in fireLogoutEvent. ListenerList
				// ignores a listener that is already registered.
				addListener(ExtPersistentChatMagicCarpetListener.getDefault());
				//forcing login to persistent chat
				PersistentChatUtil.getHttpClient().setLoggedIn(true);
				// If a license is already confirmed, completion runs directly on this job thread.
				// Otherwise checkLicense is started, and the outcome comes back through
				// licenseCheckComplete or licenseCheckError, the IAdvancedLicense callbacks this
				// plug-in registered in start.
				if (AdvancedLicense.isLicensed()) {
					getDefault().licenseCheckComplete();
				} else {
					AdvancedLicense.checkLicense();
				}
			}
		} else {
			// Without server settings, no properties are pushed and the login flag stays false.
			logger.log(Level.INFO, "Advanced or Broadcast hosts are null"); //$NON-NLS-1$
			_errorState = ERROR_PC_NO_HOST;
			informErrorListeners(ERROR_PC_NO_LOGIN);
		}
	}

	/**
	 * Reset the login state; listeners are only informed of the logout if fullLogout is true.
	 *
	 * @param fullLogout
	 *            true, send a full logout event to the plugins; false, a partial logout (relogin case)
	 */
	public static void fireLogoutEvent(boolean fullLogout) {
		logger.fine("Logout event fired "); //$NON-NLS-1$
		int userLoggedOut = 0;
		// The license check is reset on every logout, so the next login checks again.
		AdvancedLicense.resetCheck();
		if (itsIsLoggedIn) {
			itsIsLoggedIn = false;
			// This records whether this call ended a login, so dispatchers are stopped only when
			// one was open. A second logout in a row stops nothing.
			userLoggedOut = 1;
		}
		loginListenersInformed = false;
		if (!fullLogout) {
			isRelogin = true;
		} else {
			isRelogin = false;
		}
		if(logger.isLoggable(Level.FINE)) logger.fine(new StringBuilder("isRelogin ").append(isRelogin).toString()); //$NON-NLS-1$
		// A partial logout leaves the error state alone and notifies no listener; isRelogin tells
		// later code which kind of logout happened.
		if(fullLogout) {
			// full named logout--okay to inform Listeners
			_errorState = ERROR_PC_NO_LOGIN;
			Object[] listeners = itsListeners.getListeners();
			for ( int i = 0; i < listeners.length; ++i ) {
				((IPersistentChatPluginListener)listeners[i]).communityLogoutEvent();
			}
			getDefault().informMenuStatusListener();//to remove authdown message

		}
		// The listener is removed on both kinds of logout, matching the add in fireLoginEventSub.
		removeListener(ExtPersistentChatMagicCarpetListener.getDefault());
		if(userLoggedOut == 1) {
			//close all open connections to HTTPUtills
			HTTPUtils.stopRtcDispatchers();
		}
	}

	/**
	 * Return current logged in state
	 *
	 * @return true if logged in and licensed
	 */
	public static boolean isLoggedIn() {
		// This is true only while the login flag is set and the license module reports a license.
		if(itsIsLoggedIn && AdvancedLicense.isLicensed()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path.
	 *
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * This method caches the images descriptors so it does not need to create
	 * multiple copies of the same image
	 *
	 * @param desc
	 * @return the cached image, or null if desc is null
	 */
	public Image getImage(ImageDescriptor desc) {

		Image image = null;
		if (desc != null) {
			image = imageCache.get(desc);
			// The cache keeps one Image per descriptor. The images are disposed in stop, so
			// callers must not dispose them. A null descriptor returns null.
			if (image == null) {
				image = desc.createImage();
				imageCache.put(desc, image);
			}
		}
		return image;
	}

	/**
	 * Return the PersistentChatTree object, which has all the chat rooms
	 *
	 * @return the chat room data
	 */
	public PersistentChatTree getData() {
		// The tree is created on first use and kept for the life of the process; nothing here
		// clears it on logout.
		if (chatdata == null) {
			chatdata = new PersistentChatTree();

		}

		if(logger.isLoggable(Level.FINE)) logger.fine(new StringBuilder("chat data in ExtPersistentChatPlugin is ").append(chatdata).toString()); //$NON-NLS-1$

		return chatdata;
	}

	/**
	 * Return the PersistentChatAlertMgr object, which manages chat room alerts on behalf of this plug-in
	 *
	 * @return the alert manager
	 */
	public PersistentChatAlertMgr getAlertMgr() {
		if (mgrAlerts == null) {
			mgrAlerts = new PersistentChatAlertMgr();

		}
		return mgrAlerts;
	}

	/**
	 * Implements IAdvancedLicense. Called if we cannot communicate with the server even to determine
	 * if we are licensed or not.
	 * <p/>
	 * This may be either a problem in the host name, port, security settings,
	 * etc., or perhaps that the server is simply down.
	 *
	 */
	public void licenseCheckError() {
		_errorState = ERROR_PC_BAD_HOST;
		informErrorListeners(ERROR_PC_BAD_HOST);
	}

	/**
	 * Returns the Error State flag which denotes the login status.
	 *
	 * @return error state.
	 */
	public static int getErrorState() {
		// This starts at 0, which equals ERROR_PC_NO_LOGIN.
		return _errorState;
	}

	/**
	 * @return true if the last logout was not a full logout
	 */
	public static boolean isRelogin() {
		return isRelogin;
	}

	/**
	 * Instantiates client port bridge
	 * @return the setting listener
	 */
	@SuppressWarnings("unchecked")
	public HttpSettingListener getSettingListener()
	{
		// The listener is created once, on first use, and shared; start registers this same
		// instance as a service.
		if(mListener == null)
			mListener = new BridgeSettingListener();

		return mListener;
	}

	class BridgeSettingListener implements HttpSettingListener
	{

		/**
		 *@see HttpSettingListener#settingsAdded(java.lang.String, java.util.Dictionary)
		 */
		public void settingsAdded(String pid, Dictionary map)
		{

		}

		/**
		 *@see HttpSettingListener#settingsModified(java.lang.String, java.util.Dictionary)
		 */
		public void settingsModified(String pid, Dictionary map)
		{
			// Only updates for the "http" scheme are handled. The port may arrive as an Integer or
			// an Integer[]; for an array, only the first element is used.
			if ("http".equals((String)map.get("http.scheme"))) { //$NON-NLS-1$ //$NON-NLS-2$
				Object o = map.get("http.port");
				if (logger.isLoggable(Level.FINEST)){
					logger.log(Level.FINEST,
							new StringBuilder("SettingListener client port: ").append(o).toString()); //$NON-NLS-1$
				}
				if (o instanceof Integer[]) {
					_clientPort = (((Integer[])o)[0]).intValue();
				} else {
					_clientPort = ((Integer)o).intValue();
				}
				HTTPUtils.setClientPort(new Integer(_clientPort).intValue());

				o = map.get("https.port"); //$NON-NLS-1$
				if (logger.isLoggable(Level.FINEST)){
					logger.log(Level.FINEST,
							new StringBuilder("SettingListener client https port: ").append(o).toString()); //$NON-NLS-1$
				}
				// When no HTTPS port is supplied, HTTPUtils receives 0 while _clientSSLPort keeps
				// its previous value.
				if (o != null) {
					if (o instanceof Integer[]) {
						_clientSSLPort = (((Integer[])o)[0]).intValue();
					} else {
						_clientSSLPort = ((Integer)o).intValue();
					}
					HTTPUtils.setClientSSLPort(new Integer(_clientSSLPort).intValue());
				} else
					HTTPUtils.setClientSSLPort(new Integer(0).intValue());
			}
		}

		/**
		 *@see HttpSettingListener#settingsRemoved(java.lang.String)
		 */
		public void settingsRemoved(String pid)
		{

		}
	}

	public void startSocketServiceTracker() {
		BroadcastSuitePlugIn.getDefault().startSocketServiceTracker();
	}

	public void stopSocketServiceTracker() {
		BroadcastSuitePlugIn.getDefault().stopSocketServiceTracker();
	}

	// Notify listeners that a connection is in progress
	public void handleWaitingForToken() {
		if(logger.isLoggable(Level.FINEST)) logger.log(Level.FINEST,"Trace entering method: handleWaitingForToken()"); //$NON-NLS-1$
		Object[] listeners = itsListeners.getListeners();
		if (listeners != null) {
			if(logger.isLoggable(Level.FINEST)) logger.log(Level.FINEST,"handleWaitingForToken: notifying {0} listener(s)",Integer.valueOf(listeners.length)); //$NON-NLS-1$
			for ( int i = 0; i < listeners.length; ++i ) {
				((IPersistentChatPluginListener)listeners[i]).connecting();
			}
		} else {
			logger.log(Level.FINEST,"handleWaitingForToken: listeners are null"); //$NON-NLS-1$
		}
		if(logger.isLoggable(Level.FINEST)) logger.log(Level.FINEST,"Trace exiting method: handleWaitingForToken()"); //$NON-NLS-1$
	}

	/**
	 * Get count of unread message for a chat room and stores in the hash map
	 * use chatId to get the count for a particular chat room
	 */
	public  void getUnreadCount(final String chatId) {
		logger.log(Level.FINEST,"Trace Entering method: getUnreadCount()"); //$NON-NLS-1$

		HttpMethod myGet = PersistentChatUtil.getMethod(
				"GET", PersistentChatUtil //$NON-NLS-1$
						.getUnread(chatId));
		PersistentChatUtil.getHttpClient().execMethod(myGet, new ResponseHandler() {

			public void processResponse(int statusCode, HttpMethod method) {

				String jsonValue = null;
				try {
					jsonValue = method.getResponseBodyAsString();
				} catch (IOException e) {

				}

				// A body that cannot be read is dropped and the map keeps its old counts.
				if (jsonValue == null)
					return;

				JSONObject jsonObj = PersistentChatUtil.parseJSONAttributes(jsonValue);
				JSONArray contents = jsonObj == null ? null : (JSONArray) jsonObj.get("content"); //$NON-NLS-1$
				JSONObject oneChat;

				if (contents != null) {
					// A null or empty chatId asks for all rooms, and each "id" is stored with its
					// "unreadLines". Otherwise only the first entry is used, stored under the
					// requested chatId.
					if (chatId == null || chatId.equals("")) { //$NON-NLS-1$
						//in this case the chatIds are stored as key and unread lines
						//as value in the map
						for (int i = 0; i < contents.size(); i++) {
							oneChat = (JSONObject)contents.get(i);
							RtcRoomAdapter.noOfUnReadMap.put(oneChat
									.get("id"), //$NON-NLS-1$
									oneChat
											.get("unreadLines")); //$NON-NLS-1$
							if (logger.isLoggable(Level.FINEST)) {
								logger
										.log(
												Level.FINEST,
												new StringBuilder(
														"no of unread lines are ").append(oneChat.get("unreadLines")).append(" and its display name is ").append(oneChat.get("displayName")).toString()); //$NON-NLS-1$
							}
						}
						return;
					}
					oneChat = (JSONObject)contents.get(0);
					RtcRoomAdapter.noOfUnReadMap.put((chatId),
							oneChat
									.get("unreadLines")); //$NON-NLS-1$
					if (logger.isLoggable(Level.FINEST)) {
						logger
								.log(
										Level.FINEST,
										new StringBuilder("no of unread lines are ").append(oneChat.get("unreadLines")).append(" and its display name is ").append(oneChat.get("displayName")).toString()); //$NON-NLS-1$
					}
				}
			}
		});
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, new StringBuilder("in getUnreadCount is ").append(RtcRoomAdapter.noOfUnReadMap).toString());
			logger.log(Level.FINEST, "Trace exiting method: getUnreadCount()"); //$NON-NLS-1$
		}
	}

	/**
	 * Base64-decodes a stored password, clearing the intermediate buffers.
	 *
	 * @param password the encoded password
	 * @return the decoded password
	 */
	private static char[] decode(char[] password) {
		if ( password != null ) {
			// An empty array is returned as is, not decoded.
			if ( password.length == 0 ) { return password; }

			byte[] encryptedPassword = CommunityUtil.toByteArray(password);
			byte[] decryptedPassword = Base64.decodeByteArray(encryptedPassword);
			char[] decrypted = CommunityUtil.toCharArray(decryptedPassword);
			// The intermediate byte buffers are zeroed; the returned char array belongs to the
			// caller.
			CommunityUtil.zeroMemory(encryptedPassword);
			CommunityUtil.zeroMemory(decryptedPassword);
			return decrypted;
		}
		return null;
	}
	// Drops the trailing flag character from a stored password
	private static char[] removeEncryptedFlag(char[] password) {
		if ( password != null && password.length != 0) {
			// A single character is returned unchanged. Longer input loses its last character, so
			// 5 characters become the first 4.
			if ( password.length == 1 ) { return password; }
			char[] newPassword = new char[password.length - 1];
			for (int i = 0; i < newPassword.length; i++) {
				newPassword[i] = password[i];
			}
			return newPassword;
		}
		return null;
	}

}
