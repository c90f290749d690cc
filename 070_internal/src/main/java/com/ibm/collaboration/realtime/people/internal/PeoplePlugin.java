/*
 * Eclipse plugin activator for the people implementation bundle: it keeps a static singleton,
 * serves tuning values read from PeopleApiPlugin's preferences, lazily loads person and group
 * action descriptors from extension points, and answers offline-message policy questions. The
 * constructor publishes the singleton, start reads preferences and creates the persistent cache
 * manager, and stop clears the singleton. Person and group descriptors share one list, and
 * separate cached lists of person and group actions are filtered from it.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.actions.PersonActionDescriptor;
import com.ibm.collaboration.realtime.people.internal.livenames.widgets.PersistentCacheMgr;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.BundleContext;

public class PeoplePlugin extends Plugin {
	
	public static final String PLUGIN_ID = 
		"com.ibm.collaboration.realtime.people.impl";
	
	private static final Logger logger =
		Logger.getLogger(PeoplePlugin.class.getPackage().getName());
	
	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null before construction
	 * and after stop.
	 */
	private static PeoplePlugin plugin;
	private ArrayList<PersonAction> personActions;
	private ArrayList<GroupAction> groupActions;
	/**
	 * Shared by both extension loads and null until the first descriptor parses; group entries are
	 * told apart only by their isGroup flag.
	 */
	private ArrayList<PersonActionDescriptor> actionDescriptors;
	/**
	 * Fixed once at start by initPrefs; later preference changes are not seen.
	 */
	private boolean isCaseInsensitive;

	// used to prevent multiple load steps of the extensions.
	private boolean loadedPersonActionDescriptors;
	private boolean loadedGroupActionDescriptors;
	/**
	 * Starts true but is overwritten from the preference in initPrefs, and can be changed
	 * afterwards through the setter.
	 */
	private boolean bizCardShowExpandedArea = true;
	private ViewPart viewPart;
	private PersistentCacheMgr pCacheMrg;
	
	// convo scrollable list preference
	private static final String CONVOLIST_SCROLLABLE =
			"convolistscrollable"; 
	
	/**
	 * super.start runs first so the bundle is active before preferences are read;
	 * getPersistentCacheMgr returns null until this has run.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		initPrefs();
		pCacheMrg = new PersistentCacheMgr();
	}

	private void initPrefs() {
		bizCardShowExpandedArea = PeopleApiPlugin.getDefault().getPluginPreferences().getBoolean("bizCardShowExpandedArea");
		// A system property of "0" forces case-insensitive mode without reading the preference.
		// Otherwise the preference decides, and when it is true the property is set to "0" so code
		// reading the property agrees. Example: property unset and preference true gives true and
		// sets the property; property "1" and preference false gives false and leaves the property
		// as is.
		if ("0".equals(System.getProperty("AWARENESS_CASE_SENSITIVE"))) {
			isCaseInsensitive = true;
		} else {
			isCaseInsensitive = 
				PeopleApiPlugin.getDefault().getPreferenceStore().getBoolean("isCaseInsensitive");
			
			if (isCaseInsensitive) {
				System.setProperty("AWARENESS_CASE_SENSITIVE", "0");		
			}
		}
	}

	public PeoplePlugin() {
		super();
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	static public PeoplePlugin getDefault() {
		return plugin;
	}
	
	public int getLiveNameResolverTimeoutSeconds() {
		return PeopleApiPlugin.getDefault().getPreferenceStore()
			.getInt("liveNameResolverTimeoutSeconds");
	}
	
	public long getPersonCacheMonitorInterval() {
		return PeopleApiPlugin.getDefault().getPreferenceStore()
			.getLong("personCacheMonitorInterval");
	}
	
	public int getWatchLimit() {
		// a configured limit of 0 is reported as -1
		int watchLimit = 
			PeopleApiPlugin.getDefault().getPreferenceStore().getInt("watchLimit");
		// Any other value, negative ones included, is returned unchanged; for example 500 stays
		// 500.
		if (watchLimit == 0)
			watchLimit = -1;
		
		return watchLimit;
	}
	
	public int getLiveNameResolveLimit() {
		return PeopleApiPlugin.getDefault().getPreferenceStore()
			.getInt("liveNameResolveLimit");
	}
	
	public long getLiveNameResolveDelay() {
		return PeopleApiPlugin.getDefault().getPreferenceStore()
			.getLong("liveNameResolveDelay");
	}
	
	public long getWatchListEvictionDelay() {
		return PeopleApiPlugin.getDefault().getPreferenceStore()
			.getLong("watchListEvictionDelay");
	}
		
	public boolean userInfoReplacesDefaultDisplayName() {
		return PeopleApiPlugin.getDefault().getPreferenceStore()
			.getBoolean("userInfoReplacesDefaultDisplayName");
	}
	
	public boolean refreshNicknamesOnFirstStartup() {
		return PeopleApiPlugin.getDefault().getPreferenceStore()
			.getBoolean("refreshNicknamesOnFirstStartup");
	}

	public boolean isCaseInsensitive() {
		return isCaseInsensitive;
	}
	
	public boolean usePersonFileIndex() {
		return PeopleApiPlugin.getDefault().getPreferenceStore()
			.getBoolean("usePersonFileIndex");
	}
	
	public boolean trackLiveNameResolvers() {
		return PeopleApiPlugin.getDefault().getPreferenceStore()
			.getBoolean("trackLiveNameResolvers");
	}
	
	// Do once on demand
	synchronized private void loadPersonActionDescriptors() {		
		// Synchronized, so concurrent first callers load only once; the flag is set even when
		// elements fail, because loadActions catches per-element errors.
		if (!loadedPersonActionDescriptors) {
			loadActions("personAction");
			loadedPersonActionDescriptors = true;
		}
	}
	
	// Do once on demand
	synchronized private void loadGroupActionDescriptors() {		
		if (!loadedGroupActionDescriptors) {
			loadActions("groupAction");
			loadedGroupActionDescriptors = true;
		}
	}
	
	public synchronized List<PersonAction> getPersonActions() {
		
		// Do once on demand
		if (!loadedPersonActionDescriptors) {
			loadPersonActionDescriptors();
		}
		
		// Built once from the descriptors and cached; stays null when no descriptor was ever
		// registered, and descriptors whose getAction returns null are left out.
		if (personActions == null && actionDescriptors != null) {
			personActions = new ArrayList<PersonAction>();
			for (PersonActionDescriptor descriptor : actionDescriptors) {
				if (!descriptor.isGroup()) {
					PersonAction action = descriptor.getAction();
					if (action != null)
						personActions.add(action);
				}
			}
		}
		return personActions;
	}
	
	public synchronized List<GroupAction> getGroupActions() {
		
		// Do once on demand
		if (!loadedGroupActionDescriptors) {
			loadGroupActionDescriptors();
		}
		
		if (groupActions == null && actionDescriptors != null) {
			groupActions = new ArrayList<GroupAction>();
			for (PersonActionDescriptor descriptor : actionDescriptors) {
				if (descriptor.isGroup()) {
					PersonAction action = descriptor.getAction();
					if (action != null)
						groupActions.add((GroupAction) action);
				}
			}
		}
		return groupActions;
	}
	
	// called from the synchronized descriptor load methods
	private void loadActions(String extensionPointName) {
		// Extension points are looked up under the API bundle's symbolic name, not under
		// PLUGIN_ID.
		String symbolicName = PeopleApiPlugin.getDefault().getBundle().getSymbolicName();
		IExtensionPoint extensionPoint = 
				Platform.getExtensionRegistry().getExtensionPoint(symbolicName, extensionPointName);
		if (extensionPoint != null) {
			IExtension[] extensions = 
					extensionPoint.getExtensions();
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					IConfigurationElement[] configchildren = 
						extensions[i].getConfigurationElements();
					
					// Reset for each extension so the log message names the contributing
					// namespace; if the first element fails before it is read, the log shows
					// "unknown".
					String namespace = "unknown";
					for (int j = 0; j < configchildren.length; j++) {
						try {
							IConfigurationElement config = configchildren[j];
							namespace =
								config.getDeclaringExtension().getNamespaceIdentifier();
							PersonActionDescriptor pad = 
								new PersonActionDescriptor(config);
							
							// Only the group extension point marks its descriptors; every other
							// name leaves them as person actions.
							if ("groupAction".equals(extensionPointName)) {
								pad.setIsGroup(true);
							}
							// Created lazily with room for 20 entries, so it stays null when
							// nothing parses, which is why every reader checks for null.
							if (actionDescriptors == null) {
								actionDescriptors = new ArrayList<PersonActionDescriptor>(20);
							}
							actionDescriptors.add(pad);

						} catch (Exception e) {
							if (logger.isLoggable(Level.INFO)) {
								logger.log(Level.INFO, NLS.bind(LogMessages.PeoplePlugin_12, extensionPointName,
										namespace), e);
							}
						}						
					}
				}
			}
		}
	}
	
	public synchronized PersonAction getPersonAction(String actionId) {
		
		PersonAction pa = null;

		// Do once on demand
		if (!loadedPersonActionDescriptors) {
			loadPersonActionDescriptors();
		}

		if (actionDescriptors != null) {
			for (PersonActionDescriptor descriptor : actionDescriptors) {
				// The first non-group descriptor with a matching id wins; a null actionId throws
				// NullPointerException, and no match returns null.
				if (actionId.equals(descriptor.getActionId())
						&& !descriptor.isGroup()) {
					pa = descriptor.getAction();
					break;
				}
			}
		}
		return pa;
	}
	
	public synchronized GroupAction getGroupAction(String actionId) {
		
		GroupAction ga = null;

		// Do once on demand
		if (!loadedGroupActionDescriptors) {
			loadGroupActionDescriptors();
		}
		
		if (actionDescriptors != null) {
			for (PersonActionDescriptor descriptor : actionDescriptors) {
				// Same search as for person actions but restricted to group descriptors; the cast
				// fails the same way if the action is not a GroupAction.
				if (actionId.equals(descriptor.getActionId())
						&& descriptor.isGroup()) {
					ga = (GroupAction) descriptor.getAction();
					break;
				}
			}
		}
		return ga;
	}
	
	public int getLookupExpiration() {
		return PeopleApiPlugin.getDefault().getPreferenceStore()
			.getInt("lookupExpirationDays");
	}
	
	public int getUserPhotoLookupBufferSecs() {
		return PeopleApiPlugin.getDefault().getPreferenceStore()
			.getInt("userPhotoLookupBufferSecs");
	}

	public boolean filterWatchSubscriptions() {
		return PeopleApiPlugin.getDefault().getPluginPreferences()
			.getBoolean("filterWatchSubscriptions");
	}

	/**
	 * Whether the offline message policy is enabled for the community
	 * @param communityId The local community
	 * @return boolean
	 */
	public static boolean isOfflineMessageEnabled(String communityId) {
		boolean offlineMessageEnabled = false;
		// A missing policy or a null attribute value leaves the result false; a value that is not
		// a Boolean makes the cast throw.
		Policy policy = PolicyCache.getInstance().getPolicy(communityId, "im.enableOfflineMessages");
		if (policy != null) {
			Boolean policyValue = (Boolean) policy.getAttrValue();
			if (policyValue != null)
				offlineMessageEnabled = policyValue;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS
					.bind(LogMessages.checkOfflineMsgPolicy,
							new Object[] { offlineMessageEnabled }));
		}
		return offlineMessageEnabled;
	}
	
	/**
	 * Convenience method to check whether sending an offline message is allowed (policy allows, peer is not external / same community)
	 * @param person
	 * @return boolean
	 */
	public static boolean isSendingOfflineMessageAllowed(Person person) {
		boolean offlineMessageAllowed = false;
		// True only when the person is not external and the policy is enabled for their community.
		// An external person returns false without the policy lookup; an internal person with the
		// policy true returns true.
		if (!(person.isExternal() || !isOfflineMessageEnabled(person
				.getCommunityId())))
			offlineMessageAllowed = true;
		return offlineMessageAllowed;
	}
	  
	/**
	 * Convenience method to check whether the local user can chat with the specified person (with the possibility of it being offline)
	 * @param target The intended recipient of the message
	 * @return boolean
	 */
	public boolean canOfflineChatWith(Person target) {
		// Checked in order: the policy for the target's community, then that the local user in
		// that community is not external, then PeopleUtil.canOfflineMessage for the target; the
		// first false ends the check.
		if (isOfflineMessageEnabled(target.getCommunityId()) 
				&& !(PeopleUtil.getLocalPerson(target.getCommunityId()).isExternal()) 
				&& PeopleUtil.canOfflineMessage(target)) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setBizCardShowExpandedArea(boolean bizCardShowExpandedArea) {
		this.bizCardShowExpandedArea = bizCardShowExpandedArea;
	}

	public boolean bizCardShowExpandedArea() {
		return bizCardShowExpandedArea;
	}
	public PersistentCacheMgr getPersistentCacheMgr(){
		return pCacheMrg;
	}
	public ViewPart getViewPart() {
		return viewPart;
	}

	public void setViewPart(ViewPart viewPart) {
		this.viewPart = viewPart;
	}
	
	/** Determines whether the conversation list should be scrollable or not. */
	public static boolean isConversationListScrollable() {
		// Read through the preferences service for this plugin's id; when the key is unset the
		// default true is returned.
		return Platform.getPreferencesService().getBoolean(PLUGIN_ID,
				CONVOLIST_SCROLLABLE, true, null);
	}

}
