/*
 * Acts as the bundle activator and shared singleton behind the contact list: it defines preference
 * key names, caches some preference values, and holds the colors, fonts, sounds and toolbars that
 * the view shares. start registers an action factory service, a workbench listener, the bridge
 * activator and a preference listener, and on Win32 standalone it schedules a Run-key registry
 * update; stop removes the listener and stops the bridge. The view calls setImHubView and
 * initViewProperties, which load contributed view actions and mini apps from the extension
 * registry and build the text fonts and status colors. The toolbar managers must be created by
 * createStatusToolbarManager and createActionToolbarManager before the composites that host them.
 * fillToolbars, the activity listener and updateToolbarAction then add, refresh or remove
 * contributed actions, and hooked selection providers are attached to every action added later.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.application.workbenchlistener.WorkbenchListener;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.imhub.actions.AddContactButtonAction;
import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.imhub.actions.CommunityStatusAction;
import com.ibm.collaboration.realtime.imhub.actions.CommunityStatusActionMgr;
import com.ibm.collaboration.realtime.imhub.actions.GlobalStatusAction;
import com.ibm.collaboration.realtime.imhub.actions.StatusChangeAction;
import com.ibm.collaboration.realtime.imhub.actions.ViewActionsButton;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.imhub.workbench.ImHubGearMenu;
import com.ibm.collaboration.realtime.imhub.workbench.ImHubWorkbenchWindowAdvisorShelf;
import com.ibm.collaboration.realtime.login.PolicyHelper;
import com.ibm.collaboration.realtime.miniapp.AbstractMiniApp;
import com.ibm.collaboration.realtime.miniapp.ui.MiniAppWrapper;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.STStyleManager;
import com.ibm.collaboration.realtime.ui.StatusComposite;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.RibbonPage;
import com.ibm.collaboration.realtime.util.AudioManager;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.jface.themes.IThemeService;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.tivoli.agentext.win32.registry.Registry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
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
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.ActivityManagerEvent;
import org.eclipse.ui.activities.IActivityManagerListener;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
@SuppressWarnings("deprecation")
public class ImHub extends RtcUIPlugin
{
	/**
	 * The logger is named after the package rather than the class, so its level is set together
	 * with any other logger created under the same package name.
	 */
	private final static Logger logger = Logger.getLogger(ImHub.class.getPackage().getName());
	
	/**
	 * The extension point namespace
	 */
	public static final String EXT_POINT_NAMESPACE = "com.ibm.collaboration.realtime.imhub"; //$NON-NLS-1$

	/**
	 * Id of a status action that doFillToolbars leaves out of the status toolbar and that
	 * appendStatusChangeAction prepends to the "additions" group instead of appending it.
	 */
	private static final String UPDATE_LOCATION_ACTION =
	    "com.ibm.collaboration.realtime.locationawareness.UpdateLocationInImHub"; //$NON-NLS-1$

	/**
     * The miniApps extension point
     */
    private static final String EXT_POINT_MINI_APPS = "miniApps"; //$NON-NLS-1$

    
    /**
     * The class attribute of an extension point
     */
    public static final String ATTR_CLASS = "class"; //$NON-NLS-1$
    
    /**
     * The displayName attribute of an extension point
     */
    public static final String ATTR_DISPLAY_NAME = "displayName"; //$NON-NLS-1$
    
    /**
     * The id attribute of an extension point
     */
    public static final String ATTR_ID = "id"; //$NON-NLS-1$

    /**
     * Set as the "class" data of the action toolbar in createActionToolBar when the platform is
     * not standalone, so the theme's style sheet can style it.
     */
    public static final String CSS_SAMETIME_ACTION_BAR_CLASS_NAME = "sametime";
    
	/**
     * A pref that indicates if plugins have pushed migration changes.
     */
    public static final String PROP_PLUGINS_MIGRATED = "pluginsMigrated";
    
    /**
     * Indicates if we should warn the user about buddy list size limits
     */
    public static final String PROP_WARN_WHEN_BL_SIZE_LIMIT_EXCEEDED = "warnWhenBlSizeLimitExceeded";
    
    /**
     * Indicates if we should warn the user about watch list size limits
     */
    public static final String PROP_WARN_WHEN_WATCH_LIMIT_EXCEEDED = "warnWhenWatchLimitExceeded";
    
    /**
     * Indicates if we should warn the user about contact list size limits
     */
    public static final String PROP_WARN_WHEN_CONTACT_LIMIT_EXCEEDED = "warnWhenContactLimitExceeded";
    
    /**
     * Property for controlling transparency of community icon background
     */ 
    public static final String PROP_STATUS_IMG_BKGRD_TRANSPARENCY = "statusImgBackgroundTransparency";

    /**
     * Indicates if we should automatically sort the group nodes in the buddy list
     */
    public static final String PROP_SORT_GROUPS = "sortGroups";

    /**
     * Indicates if we should automatically sort the contact nodes in the buddy list
     */
    public static final String PROP_SORT_CONTACTS = "sortContacts";
    
    /**
     * Indicates if we should replace an empty buddy list at login time.
     */
    public static final String PROP_REPLACE_EMPTY_BL = "replaceEmptyBuddyList";

    /** 
     * Indicates if a locally stored copy of the buddy list should be loaded.
     */
    public static final String PROP_LOAD_LOCAL_BL = "loadLocalBuddyList";
    
    /**
     * Indicates if a local copy of the buddy list should be saved.
     */
    public static final String PROP_SAVE_LOCAL_BL = "saveLocalBuddyList";
    
    /**
     * Indicates if the remote buddy list should be loaded.
     */
    public static final String PROP_LOAD_REMOTE_BL = "loadRemoteBuddyList";
    
    /**
     * Indicates if the buddy list should be saved remotely.
     */
    public static final String PROP_SAVE_REMOTE_BL = "saveRemoteBuddyList";
    		
    /**
     * Indicates if we should automatically clear the buddy list on logout.
     */
    public static final String PROP_CLEAR_BL_ON_LOGOUT = "clearBuddyListOnLogout";
    
    /**
     * Indicates if we should resolve target communities for buddy list entries
     * by searching the user directory.
     */
    public static final String PROP_RESOLVE_BL_COMMUNITIES = "resolveBuddyListCommunities";
    
    /**
     * Indicates if the legacy set of buddy list synchronization preferences has been processed.
     */
    public static final String PROP_LEGACY_BL_SYNC_FLAG = "legacyBuddyListSynchFlag";
    
    /**
     * Controls synchronizing the buddy list(s) between the local copy and the server copy.
     */
    public static final String PROP_BL_SYNC_PREF = "buddyListSynchPref";
    
    /**
     * Controls if the user is prompted about synchronizing the buddy list(s).
     * @see #PROP_BL_SYNC_PREF
     */
    public static final String PROP_SHOW_BL_SYNC_DIALOG = "showBuddyListSyncDialog";
    
    /**
     * Controls the behavior when a buddy list conflict is detected and prompting is disabled.
     */
    public static final String PROP_BL_CONFLICT_PREF = "buddyListConflictPref";
    
    /**
     * Controls if the user is prompted when a buddy list content conflict is detected.
     */
    public static final String PROP_SHOW_BL_CONFLICT_DIALOG = "showBuddyListConflictDialog";
    
    /**
     * Controls if the user is prompted when an external buddy list modification is detected.
     */
    public static final String PROP_SHOW_BL_EXTERNAL_MODIFICATION_DIALOG = "showExternalModificationDialog";
    
    /**
     * Indicates if we should automatically synchronize the default community's buddy list.
     */
    public static final String PROP_AUTO_SYNC_DEF_COMM_BUDDYLIST = "autoSyncDefaultCommunityBuddyList";
    
    /**
     * Indicates if external buddy lists are imported automatically.
     */
    public static final String PROP_AUTO_IMPORT_EXTERNAL_BUDDYLISTS = "autoImportExternalBuddyLists";

    /**
     * Indicates if buddy lists are exported externally automatically.
     */
    public static final String PROP_AUTO_EXPORT_EXTERNAL_BUDDYLISTS = "autoExportExternalBuddyLists";
    
    /**
     * A preference that controls the color of the status text for online contacts.
     */
    public static final String PROP_COLOR_ONLINE = "colorOnline";
    
    /**
     * A preference that controls the  color of the  status text for offline contacts.
     */
    public static final String PROP_COLOR_OFFLINE = "colorOffline";
    
    /**
     * A preference that controls the  color of the  status text for contacts with unknown
     * status.
     */
    public static final String PROP_COLOR_UNKOWN = "colorUnknown";
    
    /**
     * A preference that controls the  color of the  status text for contacts marked "away".
     */
    public static final String PROP_COLOR_AWAY = "colorAway";
    
    /**
     * A preference that controls the  color of the  status text for contacts marked "not with computer".
     */
    public static final String PROP_COLOR_NOT_USING = "colorNotUsing";
    
    /**
     * A preference that controls the  color of the  text for group names.
     */
    public static final String PROP_COLOR_GROUP = "colorGroup";
    
    /**
     * A preference that controls the  color of the  status text for contacts marked "DND".
     */
    public static final String PROP_COLOR_DND = "colorDND";
    
    /**
     *  A preference that controls the  color of the  status text for contacts with invalid status.
     */
    public static final String PROP_COLOR_INVALID = "colorInvalid";
    
    /**
     * A preference that controls the background color.
     */
    public static final String PROP_COLOR_BKGRD = "colorBackground";
    
    /**
     * A preference that controls whether the custom status message appears next to the contact name.
     */
    public static final String PROP_APPEND_STATUS_TEXT_TO_NAME = "appendStatusTextToName";
    
	/**
	 * Preference setting for whether or not to display a chat icon.
	 */
	public static final String PROP_SHOW_CHAT_SYSTEM_ICON = "showChatSystemIcon";

	 /**
     * Preference setting for whether or not to display the status icon on top of the chat icon.
     */
    public static final String PROP_SHOW_STATUS_OVERLAY = "showStatusOverlay";
    
    /**
     * Preference setting for offset to top for buddy icon overlay.
     */
    public static final String PROP_ICON_OFFSET = "iconOffset";
   
    /**
	 * Preference setting for whether or not to hide the client when minimized.
	 * 
	 */
	public static final String PROP_HIDE_WHEN_MINIMIZED = "hideWhenMinimized";

	/**
	 * Preference setting for whether or not to launch the client at startup.
	 * 
	 */
	public static final String PROP_LAUNCH_AT_STARTUP = "launchAtStartup";
	
	/**
	 * Preference setting to determine if the client is launched minimized.
	 * 
	 */
	public static final String PROP_LAUNCH_MINIMIZED = "launchMinimized";

	 /**
     * Preference controlling whether the chat system icon has the background
     *  that indicates community type.
     */
    public static final String PROP_SHOW_COMMUNITY_ICON_BACKGROUND = "showCommunityIconBackground";

   
    /**
	 * Preference controlling whether to display dialog automatically when Active status.
	 */
	public static final String PROP_ALWAYS_EDIT_STATUS_MSG_ACTIVE = "alwaysEditStatusMsgActive";
	
    /**
	 * Preference controlling whether to display dialog automatically when Away status.
	 */
	public static final String PROP_ALWAYS_EDIT_STATUS_MSG_AWAY = "alwaysEditStatusMsgAway";

    /**
	 * Preference controlling whether to display dialog automatically when InMtg status.
	 */
	public static final String PROP_ALWAYS_EDIT_STATUS_MSG_IN_MTG = "alwaysEditStatusMsgInMtg";

    /**
	 * Preference controlling whether to display dialog automatically when DND status.
	 */
	public static final String PROP_ALWAYS_EDIT_STATUS_MSG_DND = "alwaysEditStatusMsgDnd";

    
    /** 
     * Preference controlling whether the group contents is dynamic (Live)    
     */
    public static final String PROP_GROUP_CONTENTS_IS_LIVE = "groupContentsIsLive";

    
    /** 
     * Preference controlling whether to use the Live name for contacts    	 
     */
    public static final String PROP_USE_LIVENAMES = "useLiveNames";   
    
    /**
     * Property controlling whether an empty buddy list is saved.
     */
    public static final String PROP_SAVE_EMPTY_BL = "saveEmptyList";
			
	 /**
     * Preference controlling whether users are shown by short names
     */
    public static final String PROP_SHOW_SHORTNAMES = "showShortNames";

    /**
	 * Preference to keep the window always on top
	 */
	public final static String PROP_ALWAYS_ON_TOP = "alwaysOnTop";
	 
	/**
	 * Preference to only show online Contacts
	 */
	public static final String PROP_SHOW_ONLINE_ONLY = "showOnlineOnly";

	/**
	 * A pref to control if we show the bizcard as a hover over a user in buddy list
	 */
	public static final String PROP_SHOW_HOVER_BIZCARD = "showHoverBizCard";

	/**
	 * A pref to control how many seconds we wait before a hover pops up.
	 */
	public static final String PROP_HOVER_AFTER_SEC = "hoverAfterSec";
		
	/**
	 * Preference to show or hide the actions toolbar
	 */
	public static final String PROP_SHOW_ACTION_TOOLBAR = "showActionToolBar";

    /**
     * Preference to show or hide the status toolbar
     */
    public static final String PROP_SHOW_STATUS_TOOLBAR = "showStatusToolBar";
	 
	/**
	 * Preference to show or hide the tree of Contacts
	 */
	public static final String PROP_SHOW_CONTACT_LIST = "showContactList";

	/**
	 * Preference to show or hide quick find field
	 */
	public static final String PROP_SHOW_QUICK_FIND = "showQuickFind";

	/**
	 * Preference to show or hide status Bar
	 */
	public static final String PROP_SHOW_STATUS_BAR = "showStatusBar";

	/**
	 * Preference to to hide offline contacts from the contacts list
	 */
	public static final String PROP_HIDE_CONTACTS_WHEN_OFFLINE = "hideContactsWhenOffline";

	/**
	 * Preference to pause tree updates when logging in.
	 */
	public static final String PROP_PAUSE_TREE_UPDATES_FOR_LOGIN = "pauseTreeUpdatesForLogin";

	/**
	 * Preference that controls how long tree updates are paused during login.
     * @see #PROP_PAUSE_TREE_UPDATES_FOR_LOGIN
	 */
	public static final String PROP_LOGIN_TREE_PAUSE_DURATION = "loginTreePauseDuration";
	
	/**
     * Preference that controls how long tree updates are paused during logout.
     * @see #PROP_PAUSE_TREE_UPDATES_FOR_LOGIN
     */
    public static final String PROP_LOGOUT_TREE_PAUSE_DURATION = "logoutTreePauseDuration";

    /**
	 * Preference for the maximum buddy list size
	 */
	public static final String PROP_MAX_BUDDYLIST_SIZE = "maxBuddyListSize";
	
	/**
	 * Preference to flash added contacts in buddy list
	 */
	public static final String PROP_FLASH_ADDED_CONTACTS = "flashAddedContacts";

	/**
	 * Preference to show add dialog when user added from from a dialog
	 */
	public static final String PROP_SHOW_ADD_DIALOG_SUCCESS = "showAddDialogSuccess";

	/**
	 * Preference to delete alerts when the contact is deleted
	 */
	public static final String PROP_DELETE_ALERTS_WITH_CONTACTS = "deleteAlertsWithContacts";

	/**
	 * Preference to send an email when clicking an offline contact.
	 */
	public static final String PROP_SEND_EMAIL_WHEN_CLICK_OFFLINE = "sendEmailWhenClickOffline";

	/**
	 * Preference to ignore the sort order
	 */
	public static final String PROP_IGNORE_SORT_ORDER = "ignoreSortOrder";

	/**
	 * Preference to merge imported communities by host
	 */
	public static final String PROP_MERGE_IMPORTED_COMMS_BY_HOST = "mergeImportedCommsByHost";
    
    /**
	 * Preference to turn off loading the Browser until it is needed
	 */
	public static final String PROP_DISABLE_BROWSER_PRELOAD = "disableBrowserPreload";

	public static final String PROP_PROCESSED_EXT_MOD_IDS = "processedExternalModificationIds"; //$NON-NLS-1$
    
    public static final String PREF_PROCESSED_SERVER_MOD_IDS = "processedServerModificationIds"; //$NON-NLS-1$


    /**
     * When true, fillToolbars shows only "startup" stage actions until a community is logged in,
     * addPostLoginToolbarActions adds the rest, and the activity listener is registered only after
     * that job runs.
     */
    public static final String PROP_DELAYED_TOOLBAR = "delayedToolbar";

    /**
     * Preference that delays saving the last chat time.
     */
    public static final String PROP_DELAY_SAVE_LASTCHATTIME = "delaySaveLastChatTime";

	public static String LABEL_VIEW_BUS_CARD = "viewBizCardLabel";

	/* Automatically change status when in online meeting. */
    public static final String PROP_AUTO_CHANGE = "autoChangeMyStatusInMtg";
    /**
     * The keys from here to PREF_SETBACK_STATUS configure automatic status changes on idle input,
     * OS lock and online meetings; this class defines their names but does not read them.
     */
    public static final String PROP_AV_TO_AWAY = "keyboardMouseInactivity";
    public static final String PROP_AWAY_TO_AV = "backWhenKeyboardMouseActive";
    public static final String PROP_AWAY_WHEN_LOCKED = "lockPCWithOSLock";
    public static final String PROP_MINUTES = "minutesForIdleKeyboardMouse";
    public static final String PROP_WHEN = "whenIamInAOnlineMtg";
    public static final String PROP_BACK_WHEN_UNLOCKED = "backWhenUnlocked";
   
    public static final String PREF_SETBACK_STATUS = "setbackStatus";
        

	/** 
	 * Specifies if we want the multi-party chat dialog to pop up again if user
	 * is inviting a number of participants that is greater than a certain number (configurable)
	 */
	public static String PROP_CONFIRM_MORE_THAN_X_INVITEES = "confirmMultiPartyChatInvitationToMoreThanX";

	/**
	 * Specifies the number of invitees to compare with to see if we need to ask
	 * users if they want to create the multi-party chat session.
	 */
	public static String 
		PROP_CONFIRM_MORE_THAN_X_INVITEES_NUMBER = "confirmMultiPartyChatInvitationToMoreThanXNumber";
	
	public static String PROP_DND_RESULT_TEXT_FORMAT = "dragDropResultTextFormat";
	
	public static String PREF_SHIELD_COMPOSITE_WIDTH = "shieldCompositeWidth";

    public static String PREF_SHIELD_PROTECT_TIME = "shieldProtectTime";
	
    public static final String PROP_STATUS_ONLY_SCREEN_SHARE = "selectStatusOnlyScreenShare";

    public static final String PROP_MANUAL_CONFIG_AUTO_STATUS_CHANGE = "manualConfigAutoStatusChange";

    public static final String PROP_POST_LOGIN_BROWSER_LOAD_DELAY = "postLoginBrowserLoadDelay";

    public static final String PROP_POST_SVC_AVAILABILITY_BROWSER_LOAD_DELAY = "postServiceAvailabilityBrowserLoadDelay";

    public static final String PROP_PCL_WATCH_LIST_PRIORITIES = "properyChangeListenerWatchListPriorities";

    public static final String PROP_ENABLE_WATCH_LIST_PRIORITIZATION = "enableWatchListPrioritization";

    /**
     * Public group subscription limits are read through limitPublicGroupSubscriptions,
     * limitSecondaryPublicGroupSubscriptions, limitPublicGroupSubscriptionsAddGroupExemption,
     * getMaxPublicGroupSize and getExcludedPublicGroups.
     */
    public static final String PROP_LIMIT_PUBLIC_GROUP_SUBSCRIPTIONS = "limitPublicGroupSubscriptions";

    public static final String PROP_LIMIT_SECONDARY_COMM_PUBLIC_GROUP_SUBSCRIPTIONS = "limitSecondaryCommunityPublicGroupSubscriptions";

    public static final String PROP_LIMIT_PUBLIC_GROUP_SUBSCRIPTIONS_ADD_GROUP_EXCEMPTION = "limitPublicGroupSubscriptionsAddGroupExemption";

    public static final String PROP_MAX_PUBLIC_GROUP_SIZE = "maxPublicGroupSize";
    
    /**
     * Holds a comma-separated list of group names, which getExcludedPublicGroupNames splits into a
     * list.
     */
    public static final String PROP_EXCLUDED_PUBLIC_GROUPS = "excludedPublicGroups";

    public static final String PROP_PUB_GROUP_SUBSCRIPTION_JOB_DELAY = "publicGroupSubscriptionJobDelay";

    public static final String PROP_PUB_GROUP_SIZE_LOOKUP_TIMEOUT = "pubGroupSizeLookupTimeout";

    public static final String PROP_PLATFORM_LOGIN_STAGE = "platformLoginStage";

    public static final String PROP_MINIMIZE_SHELL_ON_CLOSE = "minimizeShellOnClose";

    public static final String PROP_BL_RETRIEVAL_RETRY_DELAY = "blRetrievalRetryDelay";    
    
    public static final String PROP_FORCE_EXTERNAL_GROUP_REPLACED = "forceExternalGroupReplaced";

    /**
     * CSS class for styling the community tool icons.
     */
    private static final String CSS_COMMUNITIES_ACTION_BAR_CLASS = "communitiesActionBar"; //$NON-NLS-1$

    public static final String TREEMANAGER_CLASS = "defaultTreeManagerClass";

    /**
     * Display "Reset Cache" or not.
     */
    public static final String PROP_DISPLAY_RESET_CACHE = "showRestCache";

    /*
     * Preference name for whether or not we should show Lavtian
     */
    private static final String PREF_SHOW_LAVTian = "showLavtian";

    public static final String PROP_MODIFY_MOZILLA_PREFERENCE = "modifyMozillaPreference";

    //The shared instance
	private static ImHub plugin;
	
	/**
	 * Set by setImHubView; a non-null value is what isViewAlive reports, and the Ctrl+F toolbar
	 * key handlers call into it.
	 */
	private ImHubView view;
	
	/**
	 * Loaded lazily from org.eclipse.ui.viewActions contributions that target this bundle's id,
	 * then reused by fillToolbars, the activity listener and the update methods for the rest of
	 * the plugin's life.
	 */
	private List<BuddyListActionDescriptor> viewActions;
	/**
	 * Filled once by loadMiniAppExtensions, which assigns this field itself; getMiniApps and
	 * setImHubView only load when it is still null.
	 */
	private List<MiniAppWrapper> miniApps;
			
	/**
	 * Created on first use by either sound loading or a player thread, then shared, so a clip
	 * registered by the loader is found again by the player under the same key.
	 */
	private AudioManager audioManager;
	
	/**
	 * Created on the first add; while null no listener was ever added, and
	 * notifyImHubEventListeners returns at once.
	 */
	private ListenerList imHubEventListeners;
	/**
	 * Set to true at the start of stop, before the superclass shuts down.
	 */
	private boolean isShuttingDown = false;

	/**
	 * Filled once by initViewProperties from ColorCache entries; until then every color getter
	 * returns null. The online color also serves as the "already initialized" flag.
	 */
	private Color _color_Background;
	private Color _color_Online;
	private Color _color_Away;
	private Color _color_NotUsing;
	private Color _color_DnD;
	private Color _color_Offline;
	private Color _color_Invalid;
	private Color _color_Unknown;
	private Color _color_Group;

	/**
	 * The text and bold fonts are created by resetTextFont, and the two italic fonts are derived
	 * from them by setItalicTextFont and setItalicBoldTextFont; this class disposes replaced
	 * instances.
	 */
	private Font _font_TextFont;
	private Font _font_BoldTextFont;
	private Font _font_ItalicTextFont;
	private Font _font_ItalicBoldTextFont;
	
	/**
	 * Set by initViewProperties only when the append-status property is stored; otherwise it stays
	 * false.
	 */
	private boolean appendStatusText;

	/**
	 * These three flags are read in start and then kept current by PreferenceAdapter, so the
	 * getters return cached values without reading the preference store.
	 */
	private boolean showHoverBizCard;
	private boolean showOnlineOnly;
	private boolean showCommunityIcons;

	/**
	 * At most one adapter exists at a time; registerCommunityStatusAdapter creates and registers
	 * it, and unRegisterCommunityStatusAdapter unregisters and clears it.
	 */
	private ImHubCommunityStatusAdapter adapter;
	
	/**
	 * Loaded on the first getResourceString call and kept afterwards.
	 */
	private ResourceBundle bundle = null;
	
	/**
	 * Maps a provider id to the sound keys for which that provider supplied a clip;
	 * playCommunitySound plays a key only if it is listed here for the community's provider.
	 */
	private HashMap<String,ArrayList<String>> supportedSoundsByProvider;
	
	/**
	 * Selection providers passed to hookupSelectionListeners; addSelectionChangedListener attaches
	 * actions added later to each of them, so they see selections without being hooked again.
	 */
	private Set<ISelectionProvider> hookedSelectionProviders;

	/**
	 * Plain holders for the current login's name, community id and host, set and read through the
	 * login accessors; this class does not fill them itself.
	 */
	private String curLoginName = null;
    private String curLoginCommId = null;
    private String curLoginHost = null;
    
	protected static final String MY_PROPERTIES = "plugin.properties"; //$NON-NLS-1$    
    /**
     * Not final because the static initializer may replace it with a platform-specific key before
     * getCurrentFontData reads it.
     */
    public static String PROP_FONT_DEFAULT = "fontDefault"; //$NON-NLS-1$
    
	/**
	 * Records the singleton and, when PlatformUtil.isNotes() is true, schedules a UI job that
	 * applies a style sheet chosen from the current theme.
	 */
	public ImHub()
	{
		// Assigned before anything else so getDefault returns this instance during the rest of
		// construction and in any job scheduled below.
		plugin = this;
		
		// apply Notes CSS for themes
		if (PlatformUtil.isNotes()) {
			final IThemeService service = UiPlugin.getDefault().getThemeService();
			if (service != null) {
				// Only a warning is logged off the display thread; the style sheet work still goes
				// ahead because it runs later inside a UIJob on the UI thread.
				if (!Thread.currentThread().equals(Display.getDefault().getThread())) {
					if (ImHub.logger.isLoggable(Level.WARNING)) {
						logger.warning("not on UI thread!"); //$NON-NLS-1$
					}
				}
				// High contrast is checked first and wins over any theme. Then one theme id must
				// match exactly, a branding id matches by prefix, and the v11 id matches exactly;
				// any other id is only logged and no style sheet is applied.
				final UIJob job = new UIJob("style sheet UI job") { //$NON-NLS-1$
					public IStatus runInUIThread(IProgressMonitor monitor) {
						URL styleSheetURL = null;
						try {
							if(SwtUtils.usingHighContrast()){
								styleSheetURL = new URL(
								"platform:/plugin/com.ibm.collaboration.realtime.application/themes/highcontrast.css"); //$NON-NLS-1$
							}else if (service.getCurrentThemeId().equals("com.ibm.oneui.theme")) { //$NON-NLS-1$
								styleSheetURL = new URL(
										"platform:/plugin/com.ibm.collaboration.realtime.application/themes/oneui.css"); //$NON-NLS-1$
							} else if (service.getCurrentThemeId().startsWith("com.ibm.notes.branding.theme")) { //$NON-NLS-1$
								styleSheetURL = new URL(
										"platform:/plugin/com.ibm.collaboration.realtime.application/themes/classic.css"); //$NON-NLS-1$
							} else if (service.getCurrentThemeId().equals("com.ibm.v11.theme")) { //$NON-NLS-1$
								styleSheetURL = new URL(
								"platform:/plugin/com.ibm.collaboration.realtime.application/themes/v11theme.css"); //$NON-NLS-1$
								// The v11 theme also switches the color and image caches to their
								// v11 key, so later ColorCache and ImageCache lookups return that
								// theme's entries.
								ColorCache.changeTheme("com.ibm.collaboration.realtime.v11theme"); //$NON-NLS-1$
								ImageCache.changeTheme("com.ibm.collaboration.realtime.v11theme"); //$NON-NLS-1$
							} else {
					
								if (logger.isLoggable(Level.WARNING)) {
									logger.warning("unknown theme: " + service.getCurrentThemeId()); //$NON-NLS-1$
								}
							}
							// styleSheetURL stays null for an unknown theme, so nothing is applied
							// in that case.
							if (styleSheetURL != null) {
								if (logger.isLoggable(Level.FINE)) {
									logger.fine("style sheet: " + styleSheetURL); //$NON-NLS-1$
								}
								service.applyUserStyleSheet(styleSheetURL);
							}
						} catch (MalformedURLException e) {
							// The URLs are constants, so this is reached only if the platform URL
							// handler rejects one; the error is logged and the job still returns
							// OK.
							logger.severe("Error while setting theme for notes platform: " + e); //$NON-NLS-1$
							e.printStackTrace();
						}

						return Status.OK_STATUS;
					}
				};

				// Scheduled without delay; the UIJob runs its body on the UI thread when the
				// display is free.
				job.schedule();
			} else {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("null theme service!"); //$NON-NLS-1$
				}
			}
		}

	}

	/**
	 * Returns the instance recorded by the constructor, or null before the plugin has been
	 * constructed.
	 */
	public static ImHub getDefault() {
		return plugin;
	}

	/**
	 * Starts the superclass first, then registers services and listeners, caches three flags and
	 * publishes shared strings. On Win32 standalone it also schedules a registry update, and it
	 * remembers the bundle context for getBundleContext.
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);

		// the ribbon's view actions of the contact list are built by this factory
		context.registerService(com.ibm.collaboration.realtime.ui.widgets.actions.ViewActionFactoryService.class.getName(),
				new com.ibm.collaboration.realtime.imhub.actions.BuddyListActionFactory(), null);

		// register workbench listener
		getWorkbench().addWorkbenchListener(WorkbenchListener.INSTANCE);

		// the broker bridge is built into this bundle: its activator runs with this one
		new com.ibm.collaboration.realtime.brokerbridge.BridgeActivator().start(context);

		// The preference listener is registered before the three cached flags are read, and from
		// then on PreferenceAdapter updates them on every change.
		getPreferenceStore().addPropertyChangeListener(new PreferenceAdapter());
		
		// set properties
		showHoverBizCard = getPrefAsBoolean(PROP_SHOW_HOVER_BIZCARD);
		// The flag values come from the store as it is at start; later changes reach the fields
		// only through PreferenceAdapter.
		showOnlineOnly = getPrefAsBoolean(PROP_SHOW_ONLINE_ONLY);
		showCommunityIcons = getPrefAsBoolean(PROP_SHOW_COMMUNITY_ICON_BACKGROUND);

		// publish strings shared with other plugins
		UiPlugin.getDefault().setSharedString(
				getDefault().getId() + ".show_quickfind",
				getResourceString("show_quickfind")); //$NON-NLS-1$
		// Shared strings are keyed by this bundle's id plus a suffix, for example
		// "<id>.sendFileMenuItem"; if the resource is missing, getResourceString publishes the key
		// itself as the value.
		UiPlugin.getDefault().setSharedString(
				getDefault().getId() + ".sendFileMenuItem",
				getResourceString("sendFileMenuItem")); //$NON-NLS-1$
		UiPlugin.getDefault().setSharedString(
				getDefault().getId() + ".reconnecting",
				Messages.reconnecting); // $NON-NLS-1
		UiPlugin.getDefault().setSharedString(
				getDefault().getId() + ".connected",
				Messages.connected); // $NON-NLS-1

		// Only Win32 standalone installs touch the registry. The job reads the launch-at-startup
		// preference when it runs, 10000 ms after start, not when it is scheduled.
		if ((OSUtils.isWin32()) && PlatformUtil.isStandalone()) {
			Job job = new Job("Check and update Registry") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					processLoginAtStartup(getDefault().getPrefAsBoolean(PROP_LAUNCH_AT_STARTUP));
					return Status.OK_STATUS;
				}
			};

			// Update the registry after a delay
			job.schedule(10000);
		}
		// The context is stored only if none is held; stop clears it, so a later start stores the
		// new context.
		if( _context == null)
		{
			_context = context;
		}

	}
	
	public boolean limitPublicGroupSubscriptionsAddGroupExemption()
	{
		return getPrefAsBoolean(PROP_LIMIT_PUBLIC_GROUP_SUBSCRIPTIONS_ADD_GROUP_EXCEMPTION);
	}
	
	public boolean limitPublicGroupSubscriptions()
	{
		return getPrefAsBoolean(PROP_LIMIT_PUBLIC_GROUP_SUBSCRIPTIONS);
	}
	
    public boolean limitSecondaryPublicGroupSubscriptions()
    {
        return getPrefAsBoolean(PROP_LIMIT_SECONDARY_COMM_PUBLIC_GROUP_SUBSCRIPTIONS);
    }
	
	public int getMaxPublicGroupSize()
	{
		return getPrefAsInt(PROP_MAX_PUBLIC_GROUP_SIZE);
	}
	
	public String getExcludedPublicGroups()
	{
	    return getPref(PROP_EXCLUDED_PUBLIC_GROUPS);
	}
	
	/**
	 * Splits on commas with StringTokenizer, which skips empty tokens: "a,b,,c" gives [a, b, c].
	 * Spaces are kept, so "a, b" gives "a" and " b". Null or empty input gives an empty list,
	 * never null.
	 */
	public List<String> getExcludedPublicGroupNames()
	{
        ArrayList<String> excludeGroups = new ArrayList<String>();
	    String egs = getDefault().getExcludedPublicGroups();
	    if (egs != null && egs.length() > 0)
	    {
	        StringTokenizer st = new StringTokenizer(egs, ",");
	         
	        while(st.hasMoreTokens()){
	            excludeGroups.add(st.nextToken());
	        }
	        return excludeGroups;
	    }
	    return excludeGroups;
	}
	
	/**
	 * When value is true it writes the Run entry under the current name and deletes the one under
	 * the older name, so only one entry remains. When false it deletes only the current-name
	 * entry.
	 */
	public void processLoginAtStartup(boolean value) 
	{
		// Registry value names: the current entry name and an older one that enabling removes.
		String name = "IBM Lotus Sametime Connect"; //$NON-NLS-1$
		String oldName = "Sametime Connect 7.5"; //$NON-NLS-1$
		String key =
			"\\HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Run";		 //$NON-NLS-1$
		if (value) {
			createRegistryKeyEntry(key, name);
			// Remove the entry under the old name
			removeRegistryKeyEntry(key, oldName);
		} else {
			removeRegistryKeyEntry(key, name);
		}
	}

	/**
	 * Writes the quoted launcher path followed by -noSplash, for example "<rcp
	 * dir>\rcplauncher.exe" -noSplash. The quotes keep a path with spaces as one argument. Nothing
	 * is written if the launcher file is missing, and any registry exception is logged at INFO and
	 * ignored.
	 */
	private void createRegistryKeyEntry(String key, String name) {
		try {
			File exe = getLauncher();
			if (exe != null && exe.exists()) {
				StringBuffer value = new StringBuffer();
				value.append("\""); //$NON-NLS-1$
				value.append(exe.getAbsolutePath());
				value.append("\""); //$NON-NLS-1$
				value.append(" -noSplash"); //$NON-NLS-1$

				Registry.setString(key, name, value.toString());
			}
		} catch (Exception e) {		
			ImHub.logger.log(Level.INFO, LogMessages.info_ImHubPreferencePage_20, e);
		}
	}

	
	/**
	 * Returns the launcher in the rcp directory.
	 * 
	 * @return launcher
	 */
	private File getLauncher() {
		// The launcher is expected directly in the directory that OSUtils.getRcpDir returns;
		// createRegistryKeyEntry checks that it exists before using it.
		File dir = OSUtils.getRcpDir();
		File launcher = new File(dir, "rcplauncher.exe"); //$NON-NLS-1$

		return launcher;
	}
	
	/**
	 * Reads the value names under the key and deletes the first one equal to name. The comparison
	 * uses equals, so the case must match exactly. Any exception is logged at INFO and the entry
	 * is left.
	 */
	private void removeRegistryKeyEntry(String key, String name) {
		try {
			String[] values = Registry.childrenOfKey(key, false);
			for (String value : values) {
				if (value.equals(name)) {
					Registry.deleteValue(key, value);
					break;
				}
			}
		} catch (Exception e) {
			ImHub.logger.log(Level.INFO, LogMessages.info_ImHubPreferencePage_21, e);
		}
	}

	/**
	 * Raises the shutdown flag first, then stops the superclass, removes the workbench listener,
	 * stops the bridge activator started in start, and drops the stored context.
	 */
	public void stop(BundleContext context) throws Exception
	{
		isShuttingDown = true;

		super.stop(context);
		getWorkbench().removeWorkbenchListener(WorkbenchListener.INSTANCE);
		com.ibm.collaboration.realtime.brokerbridge.BridgeActivator.getInstance().stop(context);
		_context = null;
	}

	/**
	 * Static so getBundleContext works without an instance; it holds a value only between start
	 * and stop.
	 */
	private static BundleContext _context;
	public static BundleContext getBundleContext(){
		return _context;
	}

	/**
	 * Lazily creates the shared AudioManager; loadCommunitySound and CommunitySoundPlayerThread
	 * both go through this method.
	 */
	private AudioManager getAudioManager() {
		if (audioManager == null) {
			audioManager = new AudioManager();
		}
		return audioManager;
	}	
	
	public boolean disableBrowserPreload()
	{
		return getPrefAsBoolean(PROP_DISABLE_BROWSER_PRELOAD);
	}

	/**
	 * Null is ignored. Eclipse's ListenerList in its default mode does not add a listener that is
	 * already present, so adding twice notifies once.
	 */
	public void addImHubEventListener(ImHubEventListener listener) {
		if (listener != null) {
			getImHubEventListeners().add(listener);
		}
	}
	
	/**
	 * Does nothing for null or when no listener was ever added.
	 */
	public void removeImHubEventListener(ImHubEventListener listener) {
		if (listener != null) {
			if (imHubEventListeners != null) {
				imHubEventListeners.remove(listener);
			}
		}
	}
	
	private ListenerList getImHubEventListeners() {
		if (imHubEventListeners == null) {
			imHubEventListeners = new ListenerList();
		}
		
		return imHubEventListeners;
	}
	
	/**
	 * Iterates over the array returned by getListeners, so listeners may be added or removed
	 * during dispatch. An exception from one listener is caught and logged at FINE, and the
	 * remaining listeners are still notified.
	 */
	protected void notifyImHubEventListeners(final ImHubEvent event) {
		if (imHubEventListeners == null) {
			return;
		}
		
		for (final Object o : imHubEventListeners.getListeners()) {
			ImHubEventListener l = (ImHubEventListener) o;
			try {
				l.handleImHubEvent(event);
			} catch (Throwable t) {
				if (logger.isLoggable(Level.FINE)) {
					String lname = l.getClass().getName();
					logger.log(Level.FINE, NLS.bind(LogMessages.exNotifyingImHubListener, lname), t);
				}
			}
		}
	}

	public boolean showHoverBizCard() {
		return showHoverBizCard;
	}
	
	public boolean showOnlineOnly() {
		return showOnlineOnly;
	}
	
	public boolean showCommunityIcons() {
		return showCommunityIcons;
	}
	
    /**
     * Delegates to PolicyHelper on every call; nothing is cached here.
     */
    public boolean allowMultipleCommunities() {
        return PolicyHelper.getInstance().allowMultipleCommunities();
    }

	public ImHubView getImHubView()
	{
		return view;
	}

	/**
	 * True exactly when a view reference is held; whether that view's widgets are disposed is not
	 * checked.
	 */
	public boolean isViewAlive()
	{
	    if (view != null)
	        return true;
	    
	    return false;
	}

	/**
	 * For internal use only.
	 */
	public void setImHubView(ImHubView view)
	{
		// indicates a new view created
		this.view = view;

		// View actions are loaded only once a non-null view is set, while mini apps are loaded on
		// the first call even when view is null.
		if (viewActions == null && view != null) {
			viewActions = loadViewActions();
		}
		
		if (miniApps == null) {
			miniApps = loadMiniAppExtensions();
		}
	}

	/**
	 * For internal use only.
	 * @return the tree manager
	 */
	public ImHubTreeMgr getTreeMgr()
	{		
		// Delegates to BuddyListMgr's singleton; this class holds no tree manager of its own.
		return BuddyListMgr.getInstance().getImHubTreeMgr();
	}

	/**
	 * Loads the online and offline sound keys for the provider that serves communityId, so
	 * playCommunitySound can later play them for any community of that provider type.
	 */
	protected void loadCommunitySounds(String communityId) {
		ICommunityProvider provider = CommunityUtil.getCommunityProvider(communityId);
		loadCommunitySound(provider, "contactTurnedOnline"); //$NON-NLS-1$
		loadCommunitySound(provider, "contactTurnedOffline"); //$NON-NLS-1$
	}

	/**
	 * Load a sound key which is specific for the community type of the provider.
	 * The clip is registered under the key suffixed with the provider id.
	 * @param provider
	 * @param key
	 */
	private void loadCommunitySound(ICommunityProvider provider, String key) {
		// A null stream means the provider has no sound for this key; then no clip is registered
		// and the key is not recorded as supported.
		InputStream inputStream = provider.getSoundPath(key);
		if (inputStream != null) {
			// The clip key is the sound key plus the provider id, for example
			// "contactTurnedOnline_" followed by the id. CommunitySoundPlayerThread rebuilds the
			// same key from the community's provider id.
			String fullKey = key + "_" + provider.getId(); //$NON-NLS-1$
			AudioManager audioManager = getAudioManager();
			// The first clip registered under a key wins; a stream offered later for the same key
			// is closed here because it will not be used.
			if (audioManager.getInputStream(fullKey) == null) {
				audioManager.addAudioClip(fullKey, inputStream);
			} else {
				try {
					inputStream.close();
				} catch (IOException e) {
					// nothing to do, the registered clip is kept
				}
			}

			// save key
			ArrayList<String> sounds = getSupportedSoundsByProvider().get(provider.getId());
			// The key is recorded for the provider even when its clip already existed, and the
			// list is kept free of duplicates.
			if (sounds == null) {
				sounds = new ArrayList<String>();
				getSupportedSoundsByProvider().put(provider.getId(), sounds);
			}
			
			if (!sounds.contains(key)) {
				sounds.add(key);
			}
		}
	}

	/**
	 * Plays nothing until some loadCommunitySounds call has recorded keys, or when the community's
	 * provider has no entry for this key. Playback runs on a new thread so the caller does not
	 * wait for the sound.
	 */
	public void playCommunitySound(String key, String communityID) {
		
		if (supportedSoundsByProvider != null ) {
			// determine community type from id
			ICommunityProvider provider = CommunityUtil.getCommunityProvider(communityID);
			if (provider != null) {
				final ArrayList<String> sounds = supportedSoundsByProvider.get(provider.getId());
				if (sounds != null && sounds.contains(key)) {
					CommunitySoundPlayerThread thread = new CommunitySoundPlayerThread(key,communityID);
					thread.start();
				}
			}
		}
	}
	
	
	/**
	 * Resolves the community again when it runs, so a community removed in the meantime makes it
	 * return without playing.
	 */
	private class CommunitySoundPlayerThread extends Thread {
		String soundKey;
		String communityId;
		
		CommunitySoundPlayerThread(String key,String communityId) {
			this.soundKey = key;
			this.communityId = communityId;
		}
		
		public void run() {
			// play sound
			CommunityInternal community = CommunityUtil.getCommunity(communityId);
			// The community may no longer exist by the time the thread runs; then nothing is
			// played.
			if (community == null) return;
			
			// Built the same way as the key in loadCommunitySound, so it finds the clip registered
			// there for this provider type.
			String fKey = soundKey + "_" + community.getProviderId(); //$NON-NLS-1$
			AudioManager audioManager = getAudioManager();
			// A missing clip is skipped silently. A playback IOException is logged at INFO and the
			// thread ends.
			if (audioManager.getInputStream(fKey) != null ) {
				try {
					audioManager.playSound(fKey);
				} catch (IOException e) {
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, "Failed to play sound ["+soundKey+"] for community type " + community.getProviderId());	 //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			
		}
	}

	/**
	 * Created on the first recorded sound; playCommunitySound reads the field directly and treats
	 * null as "no sounds loaded".
	 */
	private HashMap<String,ArrayList<String>> getSupportedSoundsByProvider() {
		if (supportedSoundsByProvider == null) {
			supportedSoundsByProvider = new HashMap<String, ArrayList<String>>(); 
		}
		return supportedSoundsByProvider;
	}


	/**
	 * Mirrors the three cached boolean preferences into their fields when they change. Other
	 * properties are ignored, and the new value is cast to Boolean.
	 */
	private class PreferenceAdapter implements IPropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals(PROP_SHOW_HOVER_BIZCARD)) {
				boolean property = ((Boolean)event.getNewValue()).booleanValue();
				showHoverBizCard = property;
			} else if (event.getProperty().equals(PROP_SHOW_ONLINE_ONLY)) {
				boolean property = ((Boolean)event.getNewValue()).booleanValue();
				showOnlineOnly = property;
			} else if ( event.getProperty().equals(PROP_SHOW_COMMUNITY_ICON_BACKGROUND)) {
				boolean property = ((Boolean)event.getNewValue()).booleanValue();
				showCommunityIcons = property;
			}
		}
	}

	public void saveConfig() {
		super.saveConfig();
	}

	
	/**
	 * Loaded on first use and then kept; contributions added to the extension registry later are
	 * not picked up.
	 */
	public List<BuddyListActionDescriptor> getViewActions() {
		if (viewActions == null) {
			viewActions = loadViewActions();
		}
		
		return viewActions;
	}
	
	public List<MiniAppWrapper> getMiniApps() {
		if (miniApps == null) {
			miniApps = loadMiniAppExtensions();
		}
		
		return miniApps;
	}
	
	
	/**
	 * Walks every org.eclipse.ui.viewActions contribution and keeps elements whose targetID equals
	 * this bundle's id. Each "action" child becomes a descriptor and other children are ignored. A
	 * failing action is logged at INFO and skipped, and the list keeps registry order.
	 */
	private List<BuddyListActionDescriptor> loadViewActions() {
		ArrayList<BuddyListActionDescriptor> list = new ArrayList<BuddyListActionDescriptor>();
		String id = "org.eclipse.ui.viewActions";			  //$NON-NLS-1$
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(id);
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			if (extensions != null) {
				for (final IExtension ext : extensions) {
					final IConfigurationElement[] e = ext.getConfigurationElements();
					for (final IConfigurationElement element: e) {
						String targetId = element.getAttribute("targetID");		 //$NON-NLS-1$
						if (targetId != null && targetId.equals(getId())) {
							IConfigurationElement[] children = element.getChildren();

							for (IConfigurationElement child: children) {
								// The namespace of the contributing element is handed to each
								// descriptor together with its configuration element.
								String plugin = element.getNamespaceIdentifier();
								try {
									String name = child.getName();
									if ("action".equals(name)) { //$NON-NLS-1$
										BuddyListActionDescriptor descriptor =
											new BuddyListActionDescriptor(child, plugin);
										list.add(descriptor);
									}
								} catch (Exception exception) {
									ImHub.logger.log(Level.INFO,
										"Failed to process action set for plugin "  //$NON-NLS-1$
										+ plugin, exception); //$NON-NLS-1$
								}								
								
							}
						}
					}
				}
			}
		}
				
		return list;
	}
	
	/**
	 * Load MiniApp extensions
	 */
	private List<MiniAppWrapper> loadMiniAppExtensions()
	{
	    // The null check makes repeated calls return the same list; the field is assigned before
	    // loading, so a caller that assigns the result again gets the same list.
	    if(miniApps == null)
        {
	        miniApps = new ArrayList<MiniAppWrapper>();
            String id = ImHub.EXT_POINT_NAMESPACE;
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            // The extension point is this bundle's namespace plus "miniApps".
            IExtensionPoint extensionPoint = registry.getExtensionPoint(id, EXT_POINT_MINI_APPS);
            if (extensionPoint != null) 
            {
                IExtension[] extensions = extensionPoint.getExtensions();
                if (extensions != null) 
                {
                    for (final IExtension ext : extensions) 
                    {
                        final IConfigurationElement[] e = ext.getConfigurationElements();
                        
                        // Process each mini app extension point
                        for (final IConfigurationElement element: e) 
                        {
                            // The attributes are read before the try block; a failure from
                            // instantiating the class drops only this mini app, and loading
                            // continues with the next element.
                            String displayName = element.getAttribute(ATTR_DISPLAY_NAME);
                            String extId = element.getAttribute(ATTR_ID);
                            String hString = element.getAttribute("maxHeight");
                            String iconString = element.getAttribute("icon");
                            
                            
                            /* If any exception occurs during mini app loading
                             * log, but ignore the exception as we don't 
                             * want ImHub to fail when loading a single 
                             * misbehaving mini app.
                             */
                            try
                            {
                                MiniAppWrapper wrapper = new MiniAppWrapper();
                                wrapper.className = element.getAttribute(ATTR_CLASS);
                                wrapper.originatingPlugin = ext.getNamespaceIdentifier();
                                wrapper.id = extId;
                                wrapper.displayName = displayName;
                                
                                // Instantiates the class attribute. An AbstractMiniApp is stored
                                // as miniApp and an IViewPart as viewPart; any other object sets
                                // neither field, but the wrapper is still added.
                                Object o = element.createExecutableExtension(ATTR_CLASS);
                                
                                if(o instanceof AbstractMiniApp)
                                    wrapper.miniApp = (AbstractMiniApp)o;
                                else if (o instanceof IViewPart)
                                    wrapper.viewPart = (IViewPart)o;
                                
                                wrapper.category = element.getAttribute("category");
                                
                                // Icon attribute
                                if(iconString != null && iconString.length() > 0)
                                    wrapper.iconName = iconString;
                                
                                // MaxHeight attribute
                                if(hString != null)
                                {
                                    try
                                    {
                                        // A maxHeight that is not an integer, such as "abc", is
                                        // ignored and the wrapper keeps its default height.
                                        wrapper.maxHeight = Integer.parseInt(hString);
                                    }
                                    catch(NumberFormatException nfe)
                                    {
                                        // Ignore exception and continue with default 
                                    }
                                }
                                
                                // Added only after every step above succeeded, so a wrapper whose
                                // class failed to instantiate is never in the list.
                                miniApps.add(wrapper);
                                
                            }
                            catch(Throwable t)
                            {
                                if(logger.isLoggable(Level.INFO))
                                    logger.log(Level.INFO, "Exception while processing MiniApp " + extId, t);
                            }
                        }
                    }
                }
            }
        }
	    
	    return miniApps;
	}
		
	/**
	 * Get view properties
	 */
	void initViewProperties(Display display)
	{
		// avoid re-initing
		if (_color_Online != null) {
			// Because the online color is set on the first run, a second call returns here without
			// rebuilding colors or fonts.
			return;
		}

		// Online, away, not-using and DnD text all take the CONTACT_ONLINE cache entry, while
		// unknown, invalid and offline take CONTACT_OFFLINE.
		setColorOnline(ColorCache.getColor("CONTACT_ONLINE")); //$NON-NLS-1$
		setColorAway(ColorCache.getColor("CONTACT_ONLINE")); //$NON-NLS-1$
		setColorNotUsing(ColorCache.getColor("CONTACT_ONLINE")); //$NON-NLS-1$
		setColorDnD(ColorCache.getColor("CONTACT_ONLINE")); //$NON-NLS-1$
		setColorUnknown(ColorCache.getColor("CONTACT_OFFLINE")); //$NON-NLS-1$
		setColorInvalid(ColorCache.getColor("CONTACT_OFFLINE")); //$NON-NLS-1$
		setColorGroup(ColorCache.getColor("CONTACT_GROUP")); //$NON-NLS-1$
		setColorOffline(ColorCache.getColor("CONTACT_OFFLINE")); //$NON-NLS-1$
		setColorBackground(ColorCache.getColor("COLOR_BKGRD")); //$NON-NLS-1$
		
			// In high contrast the system font is used and the preference font is ignored. The
			// Font created here is handed to resetTextFont, which becomes responsible for it.
			FontData fontData = null;
			// high contrast mode uses the system font
			if (!Display.getDefault().getHighContrast()) {
				fontData = getCurrentFontData();
			} else {
				fontData = Display.getDefault().getSystemFont().getFontData()[0];
			}
			Font font = new Font(display, fontData);
			resetTextFont(font);
		
		// The stored text must equal "true" exactly; any other value, such as "TRUE", gives false,
		// and a missing property leaves the field unchanged.
		if(getProperty(PROP_APPEND_STATUS_TEXT_TO_NAME) != null ) {
			setAppendStatusText("true".equals(getProperty(PROP_APPEND_STATUS_TEXT_TO_NAME))); //$NON-NLS-1$
		}
		
		if(getProperty(PROP_SHOW_CHAT_SYSTEM_ICON) != null ) {
			ImageMgr.getInstance().setShowChatSystemIcon("true".equals(getProperty(PROP_SHOW_CHAT_SYSTEM_ICON)));  //$NON-NLS-1$
		}
		if(getProperty(PROP_SHOW_STATUS_OVERLAY) != null ) {
            ImageMgr.getInstance().setShowStatusOverlay("true".equals(getProperty(PROP_SHOW_STATUS_OVERLAY)));  //$NON-NLS-1$
		}
		// A non-numeric offset is logged at FINE and ImageMgr keeps its current offset.
		if(getProperty(PROP_ICON_OFFSET) != null ) {
		    try {
                ImageMgr.getInstance().setIconOffset(Integer.parseInt(getProperty(PROP_ICON_OFFSET)));
            } catch (NumberFormatException ex) {
                logger.fine("iconfOffset did not parse, leaving at default"); //$NON-NLS-1$ 
            }
		}
		
		// The background transparency is applied last, after the icon settings above.
		setCommunityIconBackgroundPrefs();
	}
	
	/**
	 * Runs only when the transparency property is stored. With the community background shown, the
	 * stored percentage is used, for example "40" gives 40. With it hidden, 100 is used whatever
	 * is stored. Text that does not parse leaves ImageMgr unchanged.
	 */
	public void setCommunityIconBackgroundPrefs() {
	    if(getProperty(PROP_STATUS_IMG_BKGRD_TRANSPARENCY) != null ) {
            try {
                // Transparency only processed when showCommunityIconBackground is true
                int transparency = 100;
                if (getPrefAsBoolean(PROP_SHOW_COMMUNITY_ICON_BACKGROUND)) {
                    transparency = Integer.parseInt(getProperty(PROP_STATUS_IMG_BKGRD_TRANSPARENCY));
                }
                ImageMgr.getInstance().setDefaultBaseImgTransparencyPercent(transparency);
            } catch (NumberFormatException ex) {
                logger.fine("chatIconTransparency did not parse, leaving at default"); //$NON-NLS-1$  
            }
        }
	}

	/**
	 * Reads the font under PROP_FONT_DEFAULT, whose name the static initializer may have made
	 * platform-specific.
	 */
	public FontData getCurrentFontData() {
		return getFontData(getProperty(PROP_FONT_DEFAULT));
	}
	
	/**
	 * Uses the store's default value for the same key, not the value the user saved.
	 */
	public FontData getDefaultFontData() {
		return getFontData(getPreferenceStore().getDefaultString(PROP_FONT_DEFAULT));
	}
	
	/**
	 * Parses "name:style:size", for example "Arial:1:10" gives Arial at height 10 with style 1
	 * (SWT.BOLD). An unparsable style keeps SWT.NORMAL and an unparsable size keeps 8. Other
	 * strings go through PreferenceConverter, and null gives the system font.
	 */
	private FontData getFontData(String fontString) {
		FontData fontData = null;
		
		if (fontString != null) {
			// StringTokenizer skips empty tokens, so "Arial::10" gives two tokens and takes the
			// PreferenceConverter branch instead of this one.
			StringTokenizer tok = new StringTokenizer(fontString, ":");			 //$NON-NLS-1$
			if (tok.countTokens() == 3) {
				String name = tok.nextToken();
				String sysSize = ""+Display.getDefault().getSystemFont().getFontData()[0].getHeight(); //$NON-NLS-1$ //$NON-NLS-1$
				String style = tok.nextToken();
				String size = tok.nextToken();
				
				int iStyle = SWT.NORMAL;
				int iSize = 8;
				try {
					iStyle = Integer.parseInt(style);
				} catch (Exception e) {}
				if (name != null) {
					try {
						if (size != null) {
							iSize = Integer.parseInt(size);
						} else if (sysSize != null) {
							iSize = Integer.parseInt(sysSize);
						}
					} catch (Exception e) {}
					fontData = new FontData(name, iSize, iStyle);
				}
			} else {
				// A copy: unset, the converter hands out its shared default, which callers change.
				fontData = new FontData(PreferenceConverter.basicGetFontData(fontString)[0].toString());
			}
		}
		// If fontData is still null, make it the system font		
		if (fontData == null) {
			// Reached only for a null fontString; the system font's first FontData is used, with
			// its height set to 12 on Mac.
			fontData = Display.getDefault().getSystemFont().getFontData()[0];
			 if (OSUtils.isMac())
			 {
				 fontData.setHeight(12);
			 }
		}
		return fontData;
	}

	/**
	 * The color getters return the cached instances, or null before initViewProperties. The colors
	 * come from ColorCache and this class does not dispose them.
	 */
	public Color getColorAway() {
		return _color_Away;
	}

	public Color getColorBackground() {
		return _color_Background;
	}

	public Color getColorDnD() {
		return _color_DnD;
	}

	public Color getColorGroup() {
		return _color_Group;
	}

	public Color getColorInvalid() {
		return _color_Invalid;
	}

	public Color getColorNotUsing() {
		return _color_NotUsing;
	}

	public Color getColorOffline() {
		return _color_Offline;
	}

	public Color getColorOnline() {
		return _color_Online;
	}

	public Color getColorUnknown() {
		return _color_Unknown;
	}

	/**
	 * The setters only replace references, so a caller supplying its own Color keeps
	 * responsibility for disposing it.
	 */
	public void setColorAway(Color color) {
		_color_Away = color;
	}

	public void setColorBackground(Color color) {
		_color_Background = color;
	}

	public void setColorDnD(Color color) {
		_color_DnD = color;
	}

	public void setColorGroup(Color color) {
		_color_Group = color;
	}

	public void setColorInvalid(Color color) {
		_color_Invalid = color;
	}

	public void setColorNotUsing(Color color) {
		_color_NotUsing = color;
	}

	public void setColorOffline(Color color) {
		_color_Offline = color;
	}

	public void setColorOnline(Color color) {
		_color_Online = color;
	}

	public void setColorUnknown(Color color) {
		_color_Unknown = color;
	}
	
	public Font getTextFont() {
		return _font_TextFont;
	}

	
	/**
	 * Setting the text font rebuilds the italic variant straight away, so the two stay in step.
	 */
	public void setTextFont(Font font) {
		_font_TextFont = font;
		setItalicTextFont();
	}
	
	/**
	 * Copies the text font's FontData and sets the style to SWT.ITALIC. setStyle replaces the
	 * whole style, so each copy ends up italic alone. The previous italic font is disposed here
	 * except on Mac, where resetTextFont disposes it after a delay.
	 */
	public void setItalicTextFont() {
        if (_font_TextFont != null) {
            if (_font_ItalicTextFont != null && !OSUtils.isMac())
                _font_ItalicTextFont.dispose();
            FontData[] itd = _font_TextFont.getFontData();
            for (final FontData fd : itd) {
                fd.setStyle(SWT.ITALIC);
            }
            // A null device makes SWT create the font on the default display.
            _font_ItalicTextFont= new Font(null, itd);
        }
    }
	
	/**
	 * Builds the italic-bold variant from the bold font's data. It disposes the previous one
	 * immediately on every platform, unlike the plain italic font.
	 */
	public void setItalicBoldTextFont() {
        if (_font_BoldTextFont != null) {
            if (_font_ItalicBoldTextFont != null)
                _font_ItalicBoldTextFont.dispose();
            
            FontData[] itd = _font_BoldTextFont.getFontData();
            for (final FontData fd : itd) {
                fd.setStyle(SWT.ITALIC);
            }
            _font_ItalicBoldTextFont= new Font(null, itd);
        }
        
    }
	
	public Font getItalicTextFont() {
		return _font_ItalicTextFont ;
	
	}
	
	public Font getItalicBoldTextFont() {
		return _font_ItalicBoldTextFont ;
	
	}
	
	public Font getBoldTextFont() {
		return _font_BoldTextFont;
	}
	
	/**
	 * Setting the bold font rebuilds the italic-bold variant from it.
	 */
	public void setBoldTextFont(Font font) {
		_font_BoldTextFont = font;
		setItalicBoldTextFont();
	}
	
	/**
	 * Reset Text Font, and dispose of old Font objects after an appropriate delay.
	 * 
	 * @param font the new font to be used as the base.
	 */
	public void resetTextFont(Font font) {
		// The old fonts are captured before they are replaced. The new font becomes the text font,
		// a bold copy of its data becomes the bold font, and the old ones are disposed 500 ms
		// later in a UI job rather than immediately.
		final Font oldFont = _font_TextFont;
		final Font oldBoldFont = _font_BoldTextFont;
		final Font oldItalicFont = _font_ItalicTextFont;

		setTextFont(font);
 
        // The same setStyle rule applies here: every FontData copy gets style SWT.BOLD alone,
        // whatever style the base font had.
        FontData[] bd = font.getFontData();
        for (final FontData fd : bd) {
            fd.setStyle(SWT.BOLD);
        }
        setBoldTextFont(new Font(null, bd));
	
		// No cleanup job is scheduled on the first call, when no earlier fonts exist.
		if(oldFont != null || oldBoldFont != null) {
			UIJob job = new UIJob("Cleanup Old Font") { //$NON-NLS-1$

				public IStatus runInUIThread(IProgressMonitor monitor) {
					if(oldFont != null) {
						oldFont.dispose();
					}
					if(oldBoldFont != null) {
						oldBoldFont.dispose();
					}
					// The old italic font is disposed here only on Mac; on other platforms
					// setItalicTextFont has already disposed it.
					if(oldItalicFont != null && OSUtils.isMac()) {
						 oldItalicFont.dispose();
					}
					return Status.OK_STATUS;
				}
				
			};
			// A system job does not show up in the workbench progress views.
			job.setSystem(true);
			// Dispose of the old fonts after a delay
			job.schedule(500);
		}
	}

	public boolean appendStatusText() {
		return appendStatusText;
	}

	public void setAppendStatusText(boolean appendStatusText) {
		this.appendStatusText = appendStatusText;
	}
	
	/**
	 * Gets appropriate icons for shells.
	 * @return an array of type Image which is shell ready, or null.
	 */
	public Image[] getShellImages() {
		// Each call creates new Image objects. createImage(false) returns null instead of a
		// placeholder when an image fails to load, and if either image is missing the method
		// returns null.
		Image[] images = null;
		final Image cbrowser16 = getImageDescriptor("images/icon.png").createImage(false); //$NON-NLS-1$
		final Image app32 = getImageDescriptor("images/ST_Logo_32x32.png").createImage(false); //$NON-NLS-1$
		if(cbrowser16 != null && app32!=null) {
			images = new Image[] {cbrowser16, app32};
		}
		return images;
	}

	public ImHubCommunityStatusAdapter registerCommunityStatusAdapter(SToolBarManager classicStToolbar, StatusComposite communityStatusComposite) {
		// Only the first call creates and registers the adapter; later calls return it and ignore
		// their arguments until unRegisterCommunityStatusAdapter clears it.
		if ( adapter == null ) {
			adapter = new ImHubCommunityStatusAdapter(classicStToolbar, communityStatusComposite);
			CommunityUtil.registerCommunityListener(adapter);
		}
		
		return adapter;
	}
	
	public void unRegisterCommunityStatusAdapter() {
		if ( adapter != null ) {
			CommunityUtil.unregisterCommunityListener(adapter);
			adapter=null;
		}
	}

    /**
     * The composites are created lazily by the create methods below and recreated when they are
     * found disposed.
     */
    Composite _toolsComposite = null;
    Composite _statusToolComposite = null;
    StatusCard _statusCard = null;
    Label name = null;
    /**
     * Static colors created once in the static initializer from fixed RGB values.
     */
    static Color toColor;
    static Color fromColor;


    static{
        // If the enableNewFont preference is true, which is its default, the font key becomes
        // "fontDefault.win7" on Windows 7, "fontDefault.win8" on Windows 8, "fontDefault.linux" on
        // Linux or "fontDefault.mac" on Mac; otherwise it stays "fontDefault". This runs at class
        // load, before any instance exists.
        if ( Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime", "enableNewFont", true, null) ) {
        	if (OSUtils.isWin7()) {
        		PROP_FONT_DEFAULT = "fontDefault.win7";
        	} 
        	if (OSUtils.isWin8()) {
        		PROP_FONT_DEFAULT = "fontDefault.win8";
        	} else if (OSUtils.isLinux()) {
        		PROP_FONT_DEFAULT = PROP_FONT_DEFAULT + ".linux"; //$NON-NLS-1$
        	} else if (OSUtils.isMac()) {
        		PROP_FONT_DEFAULT = PROP_FONT_DEFAULT + ".mac"; //$NON-NLS-1$
        	}
        }
        // Created with Display.getCurrent() while the class loads.
        toColor = new Color(Display.getCurrent(), 233, 237, 241);
        fromColor = new Color(Display.getCurrent(), 216, 222, 231);
    }

	/**
	 * Create the contents of the StatusToolbar/Composite.
	 */
	public Composite createStatusToolBar(Composite parent) {
		// createStatusToolbarManager must have run first, because the manager field is used
		// directly here. The composite is rebuilt only when missing or disposed.
		if (_statusToolComposite == null || _statusToolComposite.isDisposed()) {
			_statusToolComposite = new Composite( parent, SWT.NONE);
		
			FormLayout formLayout = new FormLayout();
			// In high contrast the composite gets neither the bottom margin nor the dark
			// background.
			if( !SwtUtils.usingHighContrast() )
			{
			formLayout.marginBottom = 1;
			_statusToolComposite.setBackground(ColorCache.getColor("DARK_SEPARATOR_BACKGROUND")); //$NON-NLS-1$
			}
			_statusToolComposite.setLayout(formLayout);
			
			// Disposing the composite disposes and clears the status toolbar manager, so the next
			// createStatusToolbarManager builds a fresh one with empty groups.
			_statusToolComposite.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (_statusToolbarManager != null) {
						_statusToolbarManager.dispose();
						_statusToolbarManager = null;
					}

				}
				
			});
			// The toolbar control is attached to the top, left and right edges so it spans the
			// composite's width; its bottom is left free.
			createStatusToolbarControl(_statusToolbarManager, _statusToolComposite);
			FormData formData;
			formData = new FormData();
			formData.top = new FormAttachment(0, 0);
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			_statusToolbarManager.getControl2().setLayoutData(formData);
		}
		return _statusToolComposite;
	}

	/**
	 * This overload returns the existing card, or null, and creates nothing; the overload that
	 * takes a parent creates it.
	 */
	public StatusCard createStatusCard() {
			return _statusCard;
	}
	
    public StatusCard getStatusCard() {
        return _statusCard;
    }

    /**
     * Does nothing when no card exists or when it has been disposed.
     */
    public void updateStatusImage() {
        if (_statusCard != null && !_statusCard.isDisposed()) {
            _statusCard.updateStatusImage();
        }
    }

    /**
     * Creates a card only when none exists or the old one is disposed; otherwise the existing card
     * is returned and parent is ignored.
     */
    public Composite createStatusCard(Composite parent) {

        if (_statusCard == null || _statusCard.isDisposed()) {
            _statusCard = new StatusCard(parent, SWT.NONE);
        }
        return _statusCard;
    }

    public Label getNameLabel() {
        return name;
	}
	/**
	 * Create the contents of the ActionToolBar/Composite.
	 */
	public Composite createActionToolBar(Composite parent) {
		// The toolbar is built only when PlatformUtil.isNotes() is true; otherwise an empty
		// composite is returned. createActionToolbarManager must have run first.
		if (_toolsComposite == null || _toolsComposite.isDisposed()) {
			_toolsComposite = new Composite( parent, SWT.NONE);
			
			if (PlatformUtil.isNotes())
			{
				FormLayout formLayout = new FormLayout();
				if(!SwtUtils.usingHighContrast()){
					formLayout.marginBottom = 1;
					_toolsComposite.setBackground(ColorCache.getColor("DARK_SEPARATOR_BACKGROUND")); //$NON-NLS-1$
				}
				_toolsComposite.setLayout(formLayout);
				
				// Disposing the composite disposes and clears both the action toolbar manager and
				// the secondary menu manager, so both are rebuilt by the next
				// createActionToolbarManager call.
				_toolsComposite.addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent e) {
						if (_actionToolbarManager != null) {
							_actionToolbarManager.dispose();
							_actionToolbarManager = null;
						}
						if (_secondaryActionsMenuManager != null) {
							_secondaryActionsMenuManager.dispose();
							_secondaryActionsMenuManager = null;
						}
					}
					
				});
				
				SToolBar actionToolbar = (SToolBar)_actionToolbarManager.createControl2(_toolsComposite);
				actionToolbar.addListener(SWT.KeyDown, new Listener()
				{
					public void handleEvent(Event e)
					{
						// Ctrl+F moves focus to the quick chat field, and doit=false stops the
						// toolbar from processing the key further. This assumes a view is set.
						if (e.keyCode=='f' && (e.stateMask & SWT.CTRL)!=0) {
							ImHub.getDefault().getImHubView().focusQuickChat();
							e.doit = false;
						}
					}
				});
				
				// Standalone toolbars are styled through STStyleManager; otherwise the CSS class
				// name is stored as "class" data for the theme's style sheet.
				if(PlatformUtil.isStandalone()){
					STStyleManager.setActionBarStyle(actionToolbar, true);
				}else{
					actionToolbar.setData("class", CSS_SAMETIME_ACTION_BAR_CLASS_NAME); //$NON-NLS-1$
				}

				// The toolbar is attached on all four sides, so it fills the composite.
				FormData formData; 
				formData = new FormData();
				formData.top = new FormAttachment(0, 0);
				formData.left = new FormAttachment(0, 0);
				formData.right = new FormAttachment(100, 0);
				formData.bottom = new FormAttachment(100, 0);				
				actionToolbar.setLayoutData(formData);
			}
		}
		return _toolsComposite;
	}

	/**
	 * Managers shared by the create, fill, update and remove methods; the methods that change the
	 * two toolbar managers synchronize on the manager object.
	 */
	SToolBarManager _statusToolbarManager;
	SToolBarManager _actionToolbarManager;
	SecondaryActionsMenuCreator _seconcdaryActionsMenuCreator;
	MenuManager _secondaryActionsMenuManager;
	
	/**
	 * Rebuilt when missing or when its composite is disposed, and the community status actions are
	 * cleared at the same time. The group ids, in toolbar order, are what
	 * appendCommunityStatusContributions and doFillToolbars target.
	 */
	public SToolBarManager createStatusToolbarManager() {		
	    if (_statusToolbarManager == null || (_statusToolComposite != null && _statusToolComposite.isDisposed())) {
	        _statusToolbarManager = new SToolBarManager(8519684);
	        CommunityStatusActionMgr.getInstance().clearCommunityStatusActions();
	        _statusToolbarManager.add(new GroupMarker("communityStatusActions")); //$NON-NLS-1$
	        _statusToolbarManager.add(new Separator("additionsStart")); //$NON-NLS-1$
	        _statusToolbarManager.add(new Separator("additions")); //$NON-NLS-1$
	        _statusToolbarManager.add(new Separator("additionsEnd")); //$NON-NLS-1$
	    }
		return _statusToolbarManager;
	}
	
    public SToolBarManager createActionToolbarManager() {
        // Rebuilt when missing or when its composite is disposed. The markers fix the toolbar
        // order; the add-contact button goes in "buddylist/contact", and the secondary-actions
        // button and gear menu go in "buddylist/secondary".
        if ((_actionToolbarManager == null) || ((_toolsComposite != null) && _toolsComposite.isDisposed())) {
            _actionToolbarManager = new SToolBarManager(8388612);
            _actionToolbarManager.add(new GroupMarker("buddylist/chat_internal")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/chat")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/call")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/callcomputer")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/video")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/calloptions")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/transfer")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/broadcast")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/meetings")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/actions_internal")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/actions")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/additions")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/contact")); //$NON-NLS-1$
            _actionToolbarManager.add(new GroupMarker("buddylist/secondary")); //$NON-NLS-1$

            AddContactButtonAction addContactAction = new AddContactButtonAction();
            addContactAction.setToolBarManager(_actionToolbarManager);
            _actionToolbarManager.appendToGroup("buddylist/contact", //$NON-NLS-1$
                    new SActionContributionItem(addContactAction));
            
            SecondaryActionsButton secondaryActionsButton = new SecondaryActionsButton(_actionToolbarManager);
            _actionToolbarManager.appendToGroup("buddylist/secondary", new SActionContributionItem(secondaryActionsButton)); //$NON-NLS-1$
            
            ViewActionsButton gearMenu = new ViewActionsButton(_actionToolbarManager);
            _actionToolbarManager.appendToGroup("buddylist/secondary", new SActionContributionItem(gearMenu)); //$NON-NLS-1$
        }
        
        // Created only when null, independently of the action manager; it is cleared only by the
        // composite's dispose listener, so it survives an action manager rebuild.
        if( _secondaryActionsMenuManager == null )
        {
            _secondaryActionsMenuManager = new MenuManager(Messages.secondaryActionToolbarButton);
            _secondaryActionsMenuManager.add(new GroupMarker("buddylist/secondary/start")); //$NON-NLS-1$
            _secondaryActionsMenuManager.add(new GroupMarker("buddylist/secondary/instant_share")); //$NON-NLS-1$
            _secondaryActionsMenuManager.add(new GroupMarker("buddylist/secondary/transfer")); //$NON-NLS-1$
            _secondaryActionsMenuManager.add(new GroupMarker("buddylist/secondary/transcript")); //$NON-NLS-1$
            _secondaryActionsMenuManager.add(new GroupMarker("buddylist/secondary/send")); //$NON-NLS-1$
            _secondaryActionsMenuManager.add(new GroupMarker("buddylist/secondary/announcement")); //$NON-NLS-1$
            _secondaryActionsMenuManager.add(new GroupMarker("buddylist/secondary/capture")); //$NON-NLS-1$
            _secondaryActionsMenuManager.add(new GroupMarker("buddylist/secondary/offlinemsg_viewer")); //$NON-NLS-1$
            _secondaryActionsMenuManager.add(new GroupMarker("buddylist/secondary/legacy_meeting")); //$NON-NLS-1$
            _secondaryActionsMenuManager.add(new GroupMarker("buddylist/secondary/additions")); //$NON-NLS-1$
        }
        
        return _actionToolbarManager;
    }


	/**
	 * Creates the status toolbar control of the given manager inside the panel.
	 * 
	 * @param toolbarManager
	 * @param panel
	 */
	private void createStatusToolbarControl(SToolBarManager toolbarManager, Composite panel) {
		// Creates the status toolbar control inside the panel, adds the same Ctrl+F handler as the
		// action toolbar, and sets up accessibility. The CSS class is applied only outside high
		// contrast.
		SToolBar btStatusItemsToolBar = (SToolBar) toolbarManager.createControl2(panel); //$NON-NLS-1$
		btStatusItemsToolBar.addListener(SWT.KeyDown, new Listener()
		{
			public void handleEvent(Event e)
			{
				if (e.keyCode=='f' && (e.stateMask & SWT.CTRL)!=0) {
					ImHub.getDefault().getImHubView().focusQuickChat();
					e.doit = false;
				}
			}
		});
		initAccessibleForStatusToolbar(btStatusItemsToolBar);
		if(!Display.getDefault().getHighContrast()){
			btStatusItemsToolBar.setData("class", CSS_COMMUNITIES_ACTION_BAR_CLASS); //$NON-NLS-1$
		}
	}

	/**
	 * The accessible name is the toolbar's accessible text. When that text equals the location
	 * prompt, ignoring case, the name becomes the visible toolbar text plus an instruction. Help
	 * is empty, and the value repeats the accessible text.
	 */
	private void initAccessibleForStatusToolbar(final SToolBar bar) {
		bar.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			@Override
			public void getName(AccessibleEvent e) {
				if ("Set my geographic location...".equalsIgnoreCase(SwtUtils.getAccessibleTextFromSToolBar(bar))) {
					e.result = SwtUtils.getTextFromSToolBar(bar)+". Click to set your geographic location.";
				}
				else {
					e.result = SwtUtils.getAccessibleTextFromSToolBar(bar);
				}
			}

			@Override
			public void getHelp(AccessibleEvent e) {
				e.result = "";
			}

		});
		bar.getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {
					@Override
					public void getValue(AccessibleControlEvent e) {
						e.result = SwtUtils.getAccessibleTextFromSToolBar(bar);
					}
				});

	}
	
	/**
	 * Remembers the provider and attaches every ISelectionChangedListener action already in the
	 * status toolbar, the action toolbar and the secondary menu. Returns true only when all three
	 * managers exist. On false the provider is still remembered, so actions added later are
	 * attached to it.
	 */
	public boolean hookupSelectionListeners(ISelectionProvider selectionProvider)
	{
		if(hookedSelectionProviders == null)
		{
			hookedSelectionProviders = new HashSet<ISelectionProvider>();
		}
		// A HashSet holds each provider once, however often it is hooked.
		hookedSelectionProviders.add(selectionProvider);

		if(_statusToolbarManager != null)
		{
			IContributionItem[] items = _statusToolbarManager.getItems();
			for(final IContributionItem item : items)
			{
				if(item instanceof SActionContributionItem)
				{
					IAction action = ((SActionContributionItem)item).getAction();
					if(action instanceof ISelectionChangedListener)
					{
						selectionProvider.addSelectionChangedListener((ISelectionChangedListener)action);
					}
				}
			}
		}
		if(_actionToolbarManager != null)
		{
			IContributionItem[] items = _actionToolbarManager.getItems();
			for(final IContributionItem item : items)
			{
				if(item instanceof SActionContributionItem)
				{
					IAction action = ((SActionContributionItem)item).getAction();
					if(action instanceof ISelectionChangedListener)
					{
						selectionProvider.addSelectionChangedListener((ISelectionChangedListener)action);
					}
				}
			}
		}
		if(_secondaryActionsMenuManager != null) 
		{
			IContributionItem[] items = _secondaryActionsMenuManager.getItems();
	        for(final IContributionItem item : items)
	        {
	            if(item instanceof SActionContributionItem)
	            {
	                IAction action = ((SActionContributionItem)item).getAction();
	                if(action instanceof ISelectionChangedListener)
	                {
	                    selectionProvider.addSelectionChangedListener((ISelectionChangedListener)action);
	                }
	            }
	        }
		}
		
		if(_statusToolbarManager != null && _actionToolbarManager!= null && _secondaryActionsMenuManager != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Forgets the provider and detaches every selection-listening action in the three managers
	 * from it; managers that are not built yet are skipped.
	 */
	public void unhookSelectionListeners(ISelectionProvider selectionProvider)
	{
		if(hookedSelectionProviders != null)
		{
			hookedSelectionProviders.remove(selectionProvider);
		}
		if(_statusToolbarManager != null)
		{
			IContributionItem[] items = _statusToolbarManager.getItems();
			for(final IContributionItem item : items)
			{
				if(item instanceof SActionContributionItem)
				{
					IAction action = ((SActionContributionItem)item).getAction();
					if(action instanceof ISelectionChangedListener)
					{
						selectionProvider.removeSelectionChangedListener((ISelectionChangedListener)action);
					}
				}
			}
		}
		if(_actionToolbarManager != null)
		{
			IContributionItem[] items = _actionToolbarManager.getItems();
			for(final IContributionItem item : items)
			{
				if(item instanceof SActionContributionItem)
				{
					IAction action = ((SActionContributionItem)item).getAction();
					if(action instanceof ISelectionChangedListener)
					{
						selectionProvider.removeSelectionChangedListener((ISelectionChangedListener)action);
					}
				}
			}
		}
		if (_secondaryActionsMenuManager != null) 
		{
		    IContributionItem[] items = _secondaryActionsMenuManager.getItems();
            for(final IContributionItem item : items)
            {
                if(item instanceof SActionContributionItem)
                {
                    IAction action = ((SActionContributionItem)item).getAction();
                    if(action instanceof ISelectionChangedListener)
                    {
                        selectionProvider.removeSelectionChangedListener((ISelectionChangedListener)action);
                    }
                }
            }
		}
			
	}
	
	/**
	 * Attaches one action to each remembered provider; with no provider hooked yet, nothing
	 * happens.
	 */
	private void addSelectionChangedListener(ISelectionChangedListener action)
	{
		if(hookedSelectionProviders != null)
		{
			Iterator<ISelectionProvider> it = hookedSelectionProviders.iterator();
			while(it.hasNext())
			{
				ISelectionProvider provider = it.next(); 
				provider.addSelectionChangedListener(action);
			}
		}
	}
	
	/**
	 * Detaches one action from each remembered provider; the remove methods call it on the UI
	 * thread after an action leaves a toolbar.
	 */
	private void removeSelectionChangedListener(ISelectionChangedListener action)
	{
		if(hookedSelectionProviders != null)
		{
			Iterator<ISelectionProvider> it = hookedSelectionProviders.iterator();
			while(it.hasNext())
			{
				ISelectionProvider provider = it.next(); 
				provider.removeSelectionChangedListener(action);
			}
		}
	}
		
    /**
     * Works only in delayed-toolbar mode. After a 2000 ms background job it adds post-login
     * actions and any action not yet loaded, then registers the activity listener that
     * fillToolbars skipped in that mode.
     */
    public void addPostLoginToolbarActions() {
        if( !useDelayedToolbar() )
        {
            return;
        }
        
        Job job = new Job("addPostLoginToolbarActions") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                for (final BuddyListActionDescriptor action : getViewActions()) {
                    // A descriptor qualifies if its stage is "postLogin" or its action is not
                    // loaded yet. Disabled ones are skipped, and a failure is logged at INFO
                    // before the next descriptor.
                    if ("postLogin".equals(action.getDisplayStage())  || !action.isActionLoaded()) //$NON-NLS-1$
                    {
                        try {
                            if (!action.isEnabled()) {
                                if (ImHub.logger.isLoggable(Level.FINEST)) {
                                    String msg = NLS.bind(LogMessages.skippingDisabledBlad, action.getId());
                                    ImHub.logger.finest(msg);
                                }
                                continue;
                            }

                            IAction globalAction = action.getToolBarAction();
                            if (globalAction instanceof StatusChangeAction) {
                                updateStatusToolbarAction(action.getId());
                            } else if (globalAction instanceof BuddyListAction) {
                                updateToolbarAction(action.getId());
                            }
                        } catch (Throwable t) {
                            ImHub.logger.log(Level.INFO, LogMessages.info_exAddingBuddyListAction, t);
                        }
                    }
                }
                
                // In delayed min toolbar mode - the activity listener was not activated on startup
                // So turn it on now
                addActivityManagerListener();
                
                return Status.OK_STATUS;
            }

          
        };
        job.setSystem(true);
        job.schedule(2000);
    }

    /**
     * In delayed mode with no community logged in, only "startup" stage descriptors are filled:
     * with 10 descriptors of which 3 are startup, 3 are added now. Otherwise all are filled. In
     * non-delayed mode the activity listener is registered here.
     */
    public void fillToolbars(SToolBarManager status, SToolBarManager action) {
        List<BuddyListActionDescriptor> actions = null;
        List<BuddyListActionDescriptor> allActions = getViewActions();
        if( useDelayedToolbar() && !CommunityUtil.isAnyCommunityLoggedIn() )
        {
            actions = new ArrayList<BuddyListActionDescriptor>(allActions.size());
            for(BuddyListActionDescriptor bad : allActions)
            {
                if( "startup".equals(bad.getDisplayStage()) )
                {
                    actions.add(bad);
                }
            }
        }
        else
        {
            actions = allActions;
        }

        doFillToolbars(status, action, actions);

        if (!useDelayedToolbar() )
        {
            addActivityManagerListener();
        }
    }

    /**
     * The field guard ensures the listener is registered with the activity manager at most once,
     * whichever path calls this first.
     */
    private void addActivityManagerListener() {
        if( toolBarActivityListener == null )
        {
            toolBarActivityListener = new ToolbarActivityListener();
            PlatformUI.getWorkbench().getActivitySupport().getActivityManager().addActivityManagerListener(toolBarActivityListener );
        }
    }

    private ToolbarActivityListener toolBarActivityListener;
    /**
     * When enabled activities change, each descriptor is sorted into an add list or a remove list
     * first, and the toolbars are changed only after the scan.
     */
    private class ToolbarActivityListener implements IActivityManagerListener
    {
        @Override
        public void activityManagerChanged(ActivityManagerEvent activityManagerEvent)
        {
            if(activityManagerEvent.haveEnabledActivityIdsChanged())
            {
                logger.finest(LogMessages.processingActivityEnablementForToolbar);
                
                List<BuddyListActionDescriptor> allActions = getViewActions();
                List<BuddyListActionDescriptor> addActions = null;
                List<BuddyListActionDescriptor> removeActions = null;
                
                for(BuddyListActionDescriptor bad : allActions)
                {
                    IAction toolBarAction;
                    // A descriptor whose action is not loaded yet is queued when enabled; its
                    // visibility is checked later by updateToolbarAction.
                    if(!bad.isActionLoaded())
                    {
                        if(bad.isEnabled())
                        {
                            if(addActions == null)
                            {
                                addActions = new ArrayList<BuddyListActionDescriptor>();
                            }
                            addActions.add(bad);
                        }
                    }
                    else if(!existsInToolbar(bad) && bad.isEnabled())
                    // Not yet in the toolbar and should be added
                    {
                        boolean addAction = true;
                        toolBarAction = bad.getToolBarAction();
                        // Visibility is checked only for BuddyListAction; any other loaded action
                        // that is enabled and absent is queued.
                        if(toolBarAction instanceof BuddyListAction)
                        {
                            addAction = ((BuddyListAction)toolBarAction).isVisible();
                        }
                        
                        if(addAction)
                        {
                            if(addActions == null)
                            {
                                addActions = new ArrayList<BuddyListActionDescriptor>();
                            }
                            
                            addActions.add(bad);
                        }
                    }
                    else if(existsInToolbar(bad) && !bad.isEnabled())
                    // Already in the toolbar and should be removed
                    {
                        toolBarAction = bad.getToolBarAction();
                        // Only descriptors whose action is a BuddyListAction are queued for
                        // removal.
                        if(toolBarAction instanceof BuddyListAction)
                        {
                            if(removeActions == null)
                            {
                                removeActions = new ArrayList<BuddyListActionDescriptor>();
                            }
                            
                            removeActions.add(bad);
                        }
                    }
                }
                
                // Status actions are added through updateStatusToolbarAction and buddy list
                // actions through updateToolbarAction. All additions run before any removal.
                if(addActions != null)
                {
                    for(BuddyListActionDescriptor bad : addActions)
                    {
                        IAction toolBarAction = bad.getToolBarAction();
                        if(toolBarAction instanceof StatusChangeAction)
                        {
                            if(logger.isLoggable(Level.FINE))
                            {
                                String msg = NLS.bind(LogMessages.addingStatusToolbarAction, bad.getId());
                                logger.fine(msg);
                            }
                            updateStatusToolbarAction(bad.getId());
                        }
                        else if(toolBarAction instanceof BuddyListAction)
                        {
                            if(logger.isLoggable(Level.FINE))
                            {
                                String msg = NLS.bind(LogMessages.addingToolbarAction, bad.getId());
                                logger.fine(msg);
                            }
                            updateToolbarAction(bad.getId());
                        }
                    }
                }
                
                if(removeActions != null)
                {
                    for(BuddyListActionDescriptor bad : removeActions)
                    {
                        IAction toolBarAction = bad.getToolBarAction();
                        if(toolBarAction instanceof StatusChangeAction)
                        {
                            if(logger.isLoggable(Level.FINE))
                            {
                                String msg = NLS.bind(LogMessages.removingStatusToolbarAction, bad.getId());
                                logger.fine(msg);
                            }
                            
                            removeFromStatusToolbar(bad.getId());
                        }
                        else if(toolBarAction instanceof BuddyListAction)
                        {
                            if(logger.isLoggable(Level.FINE))
                            {
                                String msg = NLS.bind(LogMessages.removingToolbarAction, bad.getId());
                                logger.fine(msg);
                            }
                            
                            removeFromToolbar(bad.getId());
                        }
                    }
                }
            }
        }
        
    }
 
    /**
     * Returns false for a descriptor whose action is not loaded yet. Status actions are looked up
     * by id in the status toolbar; buddy list actions in the action toolbar and then the secondary
     * menu, each under a lock on its manager.
     */
    private boolean existsInToolbar(BuddyListActionDescriptor bad)
    {
        boolean retVal = false;
        IAction toolBarAction;
        if(bad.isActionLoaded())
        {
            toolBarAction = bad.getToolBarAction();
            if(toolBarAction instanceof StatusChangeAction)
            {
                if(_statusToolbarManager != null)
                {
                    synchronized (_statusToolbarManager)
                    {
                        if(_statusToolbarManager.find(bad.getId()) != null)
                            retVal = true;
                    }
                }
            }
            else if(toolBarAction instanceof BuddyListAction)
            {
                if(_actionToolbarManager != null)
                {
                    synchronized (_actionToolbarManager)
                    {
                        if(_actionToolbarManager.find(bad.getId()) != null)
                            retVal = true;
                        else if(_secondaryActionsMenuManager.find(bad.getId()) != null)
                            retVal = true;
                    }
                }
            }
        }
        return retVal;
    }
 
    /**
     * Reads the preference on every call, so a change affects the next fill or post-login pass.
     */
    private boolean useDelayedToolbar()
    {
        return getPrefAsBoolean(PROP_DELAYED_TOOLBAR);
    }

    /**
     * Disabled descriptors and invisible actions are skipped. Status actions go to their path
     * group or "additions", except the location action. Primary buddy list actions go to their
     * path or "buddylist/additions", secondary ones to the secondary menu. A failing descriptor is
     * logged and the loop continues.
     */
    private void doFillToolbars(SToolBarManager status, SToolBarManager action, List<BuddyListActionDescriptor> actions) {
        for (final BuddyListActionDescriptor bad : actions) {
            try {
                if (!bad.isEnabled()) {
                    if (logger.isLoggable(Level.FINEST)) {
                        String msg = NLS.bind(LogMessages.skippingDisabledBlad, bad.getId());
                        logger.finest(msg);
                    }
                    continue;
                }

                IAction globalAction = bad.getToolBarAction();
                if (globalAction instanceof StatusChangeAction) {
                    StatusChangeAction stact = (StatusChangeAction) globalAction;
                    if (stact.isVisible()) {
                        stact.setSToolBarManager(status);
                        SActionContributionItem item = new SActionContributionItem(stact);

                        // An action with text is forced to show its label on the toolbar.
                        if (stact.getText() != null)
                            item.setMode(SActionContributionItem.MODE_FORCE_TEXT);

                        // The location awareness action is not added here
                        if (!stact.getId().equals(ImHub.UPDATE_LOCATION_ACTION)) {
                            if (stact.getPath() != null)
                                status.appendToGroup(stact.getPath(), item);
                            else
                                status.appendToGroup("additions", item); //$NON-NLS-1$
                        }
                    }
                } else if (globalAction instanceof BuddyListAction) {
                    BuddyListAction batcit = (BuddyListAction) globalAction;
                    if (batcit.isVisible()) {
                        if (!bad.isSecondary()) {
                            batcit.setSToolBarManager(action);
                            if (batcit.getPath() != null)
                                action.appendToGroup(batcit.getPath(), new SActionContributionItem(batcit));
                            else
                                action.appendToGroup("buddylist/additions", new SActionContributionItem(batcit)); //$NON-NLS-1$
                        } else {
                            // Secondary actions are placed in the menu but are still bound to the
                            // action toolbar manager.
                            batcit.setSToolBarManager(action);
                            if (batcit.getPath() != null)
                                _secondaryActionsMenuManager.appendToGroup(batcit.getPath(), new SActionContributionItem(batcit));
                            else
                                _secondaryActionsMenuManager.appendToGroup("buddylist/secondary/additions", new SActionContributionItem(batcit)); //$NON-NLS-1$
                        }
                    }
                }

            } catch (Throwable t) {
                logger.log(Level.INFO, LogMessages.info_exAddingBuddyListAction, t);
            }
        }
    }
    
    /**
     * With several communities, the default community comes first and then each other one, all
     * showing community icons, each skipped if its id is already present. With one community only
     * the default is prepended, without the icon. The UI refresh is queued on the display.
     */
    @SuppressWarnings("rawtypes")
    public synchronized void appendCommunityStatusContributions(final SToolBarManager classicStToolbar) {

        CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
        List<CommunityInternal> communities = CommunityUtil.getAllCommunities();

        if (communities.size() > 1) {
            updateToolBarManager(classicStToolbar, "communityStatusActions", getCommunityStatusContributionItem(defaultCommunity, false, true), true); //$NON-NLS-1$

            for (Iterator i = communities.iterator(); i.hasNext();) {
                CommunityInternal communityInternal = (CommunityInternal) i.next();
                if (!CommunityUtil.isDefaultCommunity(communityInternal.getId())) {
                    SActionContributionItem communityContribution = getCommunityStatusContributionItem(communityInternal, false, true);
                    updateToolBarManager(classicStToolbar, "communityStatusActions", communityContribution, true); //$NON-NLS-1$

                }
            }
        } else {
            // prepend before the GroupMarker that marks the Community Actions
            if (defaultCommunity != null) {

                SActionContributionItem communityContribution = getCommunityStatusContributionItem(defaultCommunity, false, false);
                classicStToolbar.prependToGroup("communityStatusActions", communityContribution); //$NON-NLS-1$
            }

        }

        
        Display display = Display.getDefault();
        // The toolbar update runs through asyncExec because callers may be on a non-UI thread.
        // When the view is not the standalone one, its status toolbar is refreshed too.
        display.asyncExec(new Runnable() {
            public void run() {
                classicStToolbar.update(true);
                
                if (getDefault().getImHubView() != null) {
                	if (!ImHubView.isStandaloneView()) {
                		ImHubView imhubView = getDefault().getImHubView();
                		imhubView.refreshStatusToolBar();
                	}
                }
            }
        });
    }
  
    /**
     * With doItemsExist, an item whose id is already in the toolbar is skipped. An item is
     * appended only when the target group exists, and any exception is logged at INFO instead of
     * being thrown.
     */
    private void updateToolBarManager(SToolBarManager classicStToolbar, String targetGroup, SActionContributionItem sActionContributionItem, 
            boolean doItemsExist) {
        
        boolean doUpdate = true;
        if (doItemsExist) {
            if (classicStToolbar.find(sActionContributionItem.getId()) != null) {
                doUpdate = false;
            }
        }
        
        try {
            if (doUpdate && classicStToolbar.find(targetGroup) != null) {
                classicStToolbar.appendToGroup(targetGroup, sActionContributionItem);
            }
        }catch (Exception e) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, e.getMessage(), e);
            }
        }
    }
  
    /**
     * Removes every CommunityStatusAction item and unregisters its action from
     * CommunityStatusActionMgr, then removes the global status item by id if present.
     */
    public void removeCommunityStatusContributions(SToolBarManager classicStToolbar) {
        IContributionItem[] item = classicStToolbar.getItems();
        for (final IContributionItem contributionItem : item) {
            if (contributionItem instanceof SActionContributionItem) {
                IAction action = ((SActionContributionItem) contributionItem).getAction();
                if (action instanceof CommunityStatusAction) {
                    CommunityStatusActionMgr.getInstance().removeCommunityStatusAction((CommunityStatusAction)action);
                    classicStToolbar.remove(contributionItem);
                }
            }
        }
        
        // Remove Global Status from the toolbar as well
        IContributionItem item2 = classicStToolbar.find(GlobalStatusAction.getInstance().getId());
        if( item2 != null ) {
        	classicStToolbar.remove(item2);
        }
    }
    
    /**
     * Does nothing before the status manager exists. Removal and re-append happen under the
     * manager's lock, so other locked updates cannot see a half-rebuilt toolbar; the status card
     * is then refreshed if it is alive.
     */
    public void rebuildCommunityStatusContributions() {
    	if (_statusToolbarManager != null) {
			synchronized(_statusToolbarManager) {
				removeCommunityStatusContributions(_statusToolbarManager);
				appendCommunityStatusContributions(_statusToolbarManager);
				if(getStatusCard()!=null && !getStatusCard().isDisposed()) 
						getStatusCard().refreshStatusCard();
				}
			}	
    }
    
    /**
     * Returns null for a null community. Otherwise it fetches the community's shared action, gives
     * it a new CommunityMenuCreator, sets the text and icon flags, binds it to
     * _statusToolbarManager and wraps it in a new item.
     */
    private SActionContributionItem getCommunityStatusContributionItem(CommunityInternal community,
            boolean forceToolbarText, boolean includeCommunityDetails) {
        SActionContributionItem communityContribution = null;
        if (community != null) {

            CommunityStatusAction communityStatusAction = CommunityStatusActionMgr.getInstance()
            									.getCommunityStatusAction(community.getId());
            
            communityStatusAction.setMenuCreator(new CommunityMenuCreator(community));
           
            communityStatusAction.setDisplayStatusText(forceToolbarText);
            communityStatusAction.setDisplayCommunityIcon(includeCommunityDetails);
            communityStatusAction.setToolBarManager(_statusToolbarManager);

            communityContribution = new SActionContributionItem(communityStatusAction);
            
            if (forceToolbarText) {
                communityContribution.setMode(SActionContributionItem.MODE_FORCE_TEXT);
            }
        }
        return communityContribution;
    }
    
    /**
     * Missing keys and a missing bundle both return the key itself, for example "show_quickfind",
     * so callers always get a non-null string for a non-null key.
     */
    public String getResourceString(String key){
		// start resource bundle
		if(bundle==null)
			bundle = Platform.getResourceBundle(getBundle());
		if ( bundle != null ) {
			try {
				return bundle.getString(key);
			} catch ( MissingResourceException e ) {
				return key;
			}
		} 
		return key;
	}

    /**
     * Finds the descriptor with this id. Only a visible status action whose path starts with
     * "popup_calling" is handled: it joins the gear menu's calling menu, is appended to
     * "additions" if absent, and the status card is refreshed. Any exception, such as a null path,
     * skips that descriptor.
     */
    public void updateStatusToolbarAction(String id) {
        for (Object o : getDefault().getViewActions()) {
            try {
                if (o instanceof BuddyListActionDescriptor) {
                    BuddyListActionDescriptor bad = (BuddyListActionDescriptor) o;
                    if (id.equals(bad.getId())) {
                        Action globalAction = bad.getToolBarAction();
                        if (globalAction instanceof StatusChangeAction) {
                            StatusChangeAction stact = (StatusChangeAction) globalAction;
                            if (stact.isVisible() && stact.getPath().startsWith("popup_calling")) { //$NON-NLS-1$
                                ImHubGearMenu.addCallingMenu(globalAction);
                                if (_statusToolbarManager != null) {
                                    if (_statusToolbarManager.find(globalAction.getId()) == null) {
                                        _statusToolbarManager.appendToGroup("additions", globalAction); //$NON-NLS-1$
                                    } else if (globalAction instanceof StatusChangeAction
                                            && !((StatusChangeAction) globalAction).isVisible()) {
                                        removeFromStatusToolbar(id);
                                    }
                                    _statusCard.refreshStatusCard();
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // ignore actions that cannot be updated
            }
        }
    }

    /**
     * The item must already be in the status toolbar. It is removed under the manager's lock, and
     * the listener detachment, update and redraw run later on the UI thread.
     */
    private void removeFromStatusToolbar(String id) {
        if (_statusToolbarManager != null) {
            synchronized (_statusToolbarManager) {
                final IAction action = ((SActionContributionItem) _statusToolbarManager.find(id)).getAction();
                _statusToolbarManager.remove(id);
                getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        if (action instanceof ISelectionChangedListener) {
                            removeSelectionChangedListener((ISelectionChangedListener) action);
                        }
                        _statusToolbarManager.update(true);
                        if (_statusToolbarManager.getControl2() != null) {
                            _statusToolbarManager.getControl2().redraw();
                        }
                    }
                });
            }
        }
    }

    /**
     * Refreshes the ribbon action bar first, directly on the UI thread or through asyncExec
     * otherwise. Then, under the action toolbar lock, an absent action is added, a present visible
     * one is refreshed, and a present hidden one is removed.
     */
    public void updateToolbarAction(String id) {
        final RibbonPage page = getRibbonPage();
        if (page != null) {
            if (SwtUtils.isCurrentThreadDisplayThread()) {
                page.updateRibbonActionBar();
            } else {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        page.updateRibbonActionBar();
                    }
                });
            }
        }
        if (_actionToolbarManager != null) {
            synchronized (_actionToolbarManager) {
                final IContributionItem primaryItem = _actionToolbarManager.find(id);
                final IContributionItem secondaryItem = _secondaryActionsMenuManager.find(id);
                // Neither the toolbar nor the secondary menu holds the id, so the descriptor is
                // looked up and its action added if visible.
                if (primaryItem == null && secondaryItem == null) {
                    // not yet added, look up the descriptor and add the action
                    for (Object o : getDefault().getViewActions()) {
                        try {
                            if (!(o instanceof BuddyListActionDescriptor)) {
                                continue;
                            }
                            BuddyListActionDescriptor bad = (BuddyListActionDescriptor) o;
                            if (!id.equals(bad.getId())) {
                                continue;
                            }
                            final Action globalAction = bad.getToolBarAction();
                            // The selection listener is attached to the remembered providers on
                            // the UI thread, before and regardless of the visibility check.
                            if (globalAction instanceof ISelectionChangedListener) {
                                getDisplay().asyncExec(new Runnable() {
                                    public void run() {
                                        addSelectionChangedListener((ISelectionChangedListener) globalAction);
                                    }
                                });
                            }
                            if (!(globalAction instanceof BuddyListAction)) {
                                continue;
                            }
                            BuddyListAction batcit = (BuddyListAction) globalAction;
                            if (batcit.isVisible()) {
                                if (!bad.isSecondary()) {
                                    batcit.setSToolBarManager(_actionToolbarManager);
                                    if (batcit.getPath() != null) {
                                        // An action whose path names a group that does not exist
                                        // is not added to the toolbar, although
                                        // appendBuddyListAction still runs for it.
                                        if (_actionToolbarManager.find(batcit.getPath()) != null) {
                                            _actionToolbarManager.appendToGroup(batcit.getPath(),
                                                    new SActionContributionItem(batcit));
                                        }
                                    } else {
                                        _actionToolbarManager.appendToGroup("buddylist/additions", //$NON-NLS-1$
                                                new SActionContributionItem(batcit));
                                    }
                                    getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            if (_actionToolbarManager != null
                                                    && _actionToolbarManager.getControl2() != null) {
                                                _actionToolbarManager.update(true);
                                                _actionToolbarManager.getControl2().redraw();
                                            }
                                        }
                                    });
                                } else {
                                    batcit.setSToolBarManager(_actionToolbarManager);
                                    // The secondary menu is checked again by id, so the same
                                    // action is never appended twice there.
                                    if (_secondaryActionsMenuManager.find(batcit.getId()) == null) {
                                        if (batcit.getPath() != null) {
                                            if (_secondaryActionsMenuManager.find(batcit.getPath()) != null) {
                                                _secondaryActionsMenuManager.appendToGroup(batcit.getPath(),
                                                        new SActionContributionItem(batcit));
                                            }
                                        } else {
                                            _secondaryActionsMenuManager.appendToGroup("buddylist/secondary/additions", //$NON-NLS-1$
                                                    new SActionContributionItem(batcit));
                                        }
                                    }
                                }
                                appendBuddyListAction(bad, batcit);
                            }
                            // Stops after the first descriptor with a matching id, whether or not
                            // it was added; an exception instead moves on to the next descriptor.
                            return;
                        } catch (Throwable t) {
                            if (logger.isLoggable(Level.INFO)) {
                                logger.log(Level.INFO, "Error loading BuddyListAction: " + t.getMessage(), t); //$NON-NLS-1$
                            }
                        }
                    }
                    return;
                }
                // Present only in the primary toolbar: a visible action is refreshed
                // asynchronously, and a hidden one is removed along with its calling-menu entry.
                if (primaryItem != null && secondaryItem == null) {
                    if (primaryItem instanceof SActionContributionItem) {
                        IAction action = ((SActionContributionItem) primaryItem).getAction();
                        if (action instanceof BuddyListAction) {
                            if (((BuddyListAction) action).isVisible()) {
                                getDisplay().asyncExec(new Runnable() {
                                    public void run() {
                                        primaryItem.update();
                                    }
                                });
                                return;
                            }
                            removeFromPrimaryToolbar(primaryItem);
                        }
                    }
                } else if (primaryItem == null && secondaryItem != null && secondaryItem instanceof SActionContributionItem) {
                    IAction action = ((SActionContributionItem) secondaryItem).getAction();
                    if (action instanceof BuddyListAction) {
                        if (((BuddyListAction) action).isVisible()) {
                            getDisplay().asyncExec(new Runnable() {
                                public void run() {
                                    secondaryItem.update();
                                    _secondaryActionsMenuManager.updateAll(true);
                                }
                            });
                            return;
                        }
                        removeFromSecondaryToolbar(secondaryItem);
                    }
                }
                // When the id is in both places, nothing is changed.
                return;
            }
        }
    }

    /**
     * Can return null; updateToolbarAction checks for that before refreshing the ribbon.
     */
    private RibbonPage getRibbonPage() {
        return RibbonPage.getInstance(ImHubWorkbenchWindowAdvisorShelf.getSametimeWindow());
    }

    /**
     * Looks in the primary toolbar first and falls back to the secondary menu, so an id present in
     * both loses only its primary item.
     */
    private void removeFromToolbar(String id) {
        if (_actionToolbarManager != null) {
            synchronized (_actionToolbarManager) {
                IContributionItem item = _actionToolbarManager.find(id);
                if (item != null) {
                    removeFromPrimaryToolbar(item);
                } else {
                    IContributionItem secondaryItem = _secondaryActionsMenuManager.find(id);
                    if (secondaryItem != null) {
                        removeFromSecondaryToolbar(secondaryItem);
                    }
                }
            }
        }
    }

    /**
     * Removes the item at once under the caller's lock, then queues listener detachment, update
     * and redraw on the UI thread, and removes the action from the gear menu's calling menu.
     */
    private void removeFromPrimaryToolbar(IContributionItem item) {
        final IAction action = ((SActionContributionItem) item).getAction();
        _actionToolbarManager.remove(item);
        getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (action instanceof ISelectionChangedListener) {
                    removeSelectionChangedListener((ISelectionChangedListener) action);
                }
                _actionToolbarManager.update(true);
                if (_actionToolbarManager.getControl2() != null) {
                    _actionToolbarManager.getControl2().redraw();
                }
            }
        });
        removeFromToolsMenu(item.getId(), action);
    }

    /**
     * Same order as the primary case, except that the menu is refreshed with updateAll instead of
     * being redrawn.
     */
    private void removeFromSecondaryToolbar(IContributionItem item) {
        final IAction action = ((SActionContributionItem) item).getAction();
        _secondaryActionsMenuManager.remove(item);
        getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (action instanceof ISelectionChangedListener) {
                    removeSelectionChangedListener((ISelectionChangedListener) action);
                }
                _secondaryActionsMenuManager.updateAll(true);
            }
        });
        removeFromToolsMenu(item.getId(), action);
    }

    private void removeFromToolsMenu(String id, IAction action) {
        ImHubGearMenu.removeCallingMenu(id, action);
    }

    /**
     * Requires the status manager to exist. A path selects the group; without one, the location
     * action is prepended to "additions" and any other action appended.
     */
    protected void appendStatusChangeAction(StatusChangeAction action) {
        SActionContributionItem item = new SActionContributionItem(action);
        if (action.getText() != null) {
            item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
        }
        if (action.getPath() != null) {
            _statusToolbarManager.appendToGroup(action.getPath(), item);
        } else if (action.getId().equals(ImHub.UPDATE_LOCATION_ACTION)) {
            _statusToolbarManager.prependToGroup("additions", item); //$NON-NLS-1$
        } else {
            _statusToolbarManager.appendToGroup("additions", item); //$NON-NLS-1$
        }
    }

    /**
     * Applies only when the action has a menubar path and text and the path's first segment is
     * exactly "popup_calling": "popup_calling/start" qualifies, "popup_calling" alone does not.
     * The menu action's images are cleared, its selection listener hooked, and it joins the
     * calling menu.
     */
    protected void appendBuddyListAction(BuddyListActionDescriptor bad, BuddyListAction action) {
        if (action.getMenubarPath() != null && action.getText() != null) {
            String menubarPath = action.getMenubarPath();
            int index = menubarPath.indexOf("/"); //$NON-NLS-1$
            if (index > -1 && "popup_calling".equals(menubarPath.substring(0, index))) { //$NON-NLS-1$
                try {
                    BuddyListAction menuBarAction = (BuddyListAction) bad.getMenuBarAction();
                    menuBarAction.setImageDescriptor(null);
                    menuBarAction.setDisabledImageDescriptor(null);
                    menuBarAction.setHoverImageDescriptor(null);
                    if (menuBarAction instanceof ISelectionChangedListener) {
                        addSelectionChangedListener(menuBarAction);
                    }
                    ImHubGearMenu.addCallingMenu(menuBarAction);
                } catch (Throwable t) {
                    // ignore actions that cannot be added to the calling menu
                }
            }
        }
    }

    /**
     * The workbench display, used for every asyncExec in the toolbar update and remove methods.
     */
    protected Display getDisplay() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /**
     * A drop-down action shown in the action toolbar; its menu lists the secondary menu manager's
     * items.
     */
    class SecondaryActionsButton extends Action
    {
        SToolBarManager toolBarMgr;
        
        public SecondaryActionsButton(SToolBarManager toolBarMgr)
        {
            super(Messages.secondaryActionToolbarButton, IAction.AS_DROP_DOWN_MENU);
            this.toolBarMgr = toolBarMgr;
        }

        @Override
        public String getId() 
        { 
            // The id is the string form of the Action class, "class
            // org.eclipse.jface.action.Action"; getIndex matches tool items against this text.
            return Action.class.toString();
        }
        
        @Override
        public String getToolTipText() {
            return Messages.secondaryActionToolbarButton;
        }
    
        @Override
        public boolean isEnabled() {
            return true;
        }
       

        /**
         * The menu creator is kept in the outer field, so every button instance shares one
         * creator.
         */
        @Override
        public IMenuCreator getMenuCreator() 
        {
            if(_seconcdaryActionsMenuCreator == null) {
                _seconcdaryActionsMenuCreator = new SecondaryActionsMenuCreator();
            }
            
            return _seconcdaryActionsMenuCreator;
        }
    
        @Override
        public void run() 
        {
            // A click on the button itself opens the same menu as its drop-down arrow.
            displayToolItemMenu();
        }
        
        /**
         * If action is a menu, then display it.
         */
        protected void displayToolItemMenu()
        {
            // The menu opens at the bottom-left corner of this button's tool item, converted to
            // display coordinates. getIndex is 1-based, hence the minus one.
            IMenuCreator mc = getMenuCreator();
            if(mc != null && toolBarMgr != null) {

                SToolBar tb = (SToolBar)toolBarMgr.getControl2();
                Menu m = mc.getMenu(tb);
                Rectangle r = tb.getItem(getIndex() - 1).getBounds();
                m.setLocation(tb.toDisplay(new Point(r.x, r.y + r.height)));
                m.setVisible(true);
            }
        }
        
        /**
         * Counts the visible action items and separators, the items that make a tool item. Returns
         * the 1-based position of the first entry whose id matches this button's id, ignoring case.
         * If no entry matches, it returns the total number of such entries.
         */
        protected int getIndex() 
        {
            // For visible items [separator, action, this button, gear] it returns 3, so the tool
            // item at index 2 is used.
            int index = 0;
            for(final IContributionItem i : toolBarMgr.getItems()) {
                if(i.isVisible() && (i instanceof ActionContributionItem || i.isSeparator())) {
                    index++;
                    String id = i.getId();
                    if(id != null && id.equalsIgnoreCase(getId())) {
                        return index;
                    }
                }
            }
            return index;
        }
    }

    /**
     * Each getMenu call first disposes the menu made by the previous call. The control variant
     * builds the menu with createContextMenu, and the menu variant fills a new Menu from the
     * current items.
     */
    class SecondaryActionsMenuCreator implements IMenuCreator {

        public SecondaryActionsMenuCreator() {
        }
    
        @Override
        public void dispose() 
        {
            // The manager may already be cleared by the composite's dispose listener, and then
            // there is nothing to dispose.
            if( _secondaryActionsMenuManager == null )
            {
                return;
            }
            
            Menu menu = _secondaryActionsMenuManager.getMenu();
            
            if(menu != null && !menu.isDisposed())
            {
                menu.dispose();
                // Marked dirty so the manager refills the next menu it creates instead of relying
                // on state from the disposed one.
                _secondaryActionsMenuManager.markDirty();
            }
        }
    
        @Override
        public Menu getMenu(Control parent) {
            dispose();
            return _secondaryActionsMenuManager.createContextMenu(parent);
        }
    
        @Override
        public Menu getMenu(Menu parent) {
            dispose();
            Menu menu = new Menu(parent);
            for(final IContributionItem info : _secondaryActionsMenuManager.getItems()) {
                // An index of -1 appends each item at the end of the new menu, in manager order.
                info.fill(menu, -1);
            }
            return menu;
        }
    }
    
    public void setLoginName(String loginName) 
	{
		curLoginName = loginName;
	}
	
	public String getLoginName() 
	{
		return curLoginName;
	}

    public void setLoginHost(String loginHost) 
	{
		curLoginHost = loginHost;
	}
	
	public String getLoginHost() 
	{
		return curLoginHost;
	}
	
    public void setLoginCommId(String loginCommId) 
	{
		curLoginCommId = loginCommId;
	}
	
	public String getLoginCommId() 
	{
		return curLoginCommId;
	}

	/**
	 * Gets the boolean value to indicate if we should show Lavtian
	 * @return true if we should show Lavtian, false otherwise.
	 */
	public static boolean  getShowLavtian() {
		// Static, so it works without a plugin instance; reads the preference from this bundle's
		// namespace through the preferences service and returns false when it is unset.
		return Platform.getPreferencesService().getBoolean(
				ImHub.EXT_POINT_NAMESPACE, PREF_SHOW_LAVTian,
				false, null);
	}

	/**
	 * Indicates if preference to modify Mozilla preference is allowed
	 * @return true allowed false otherwise
	 */
	public boolean allowModifyMozillaPreference() {
	    // Reads the preference on every call and logs the value at FINE.
	    boolean allowModifyMozillaPreference = getPrefAsBoolean(PROP_MODIFY_MOZILLA_PREFERENCE);
	    if(logger.isLoggable(Level.FINE)) {
	        logger.fine("AllowModifyMozillaPreference: " + allowModifyMozillaPreference); //$NON-NLS-1$
	    }
	
	    return allowModifyMozillaPreference;
	}
}
