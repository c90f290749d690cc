/*
 * Plugin activator for the meetings shelf. On start it registers capabilities, hands the
 * preference store to the preference utility and the server manager, and creates the shelf
 * singletons. It then decides whether the meetings UI activity stays enabled. shouldHideUI
 * combines the hideUI preference with the workbench activity state, and its result drives both
 * hideMeetingUI and refreshInstantMeetingCapability. Activity changes and preference page setup
 * are posted to the display thread. The static instance is set in the constructor and cleared in
 * stop, so getDefault returns null after the bundle stops.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.rtc.meetings.integration.actions.PersonDragInviteEventsListener;
import com.ibm.rtc.meetings.preferences.MeetingsPreferenceHelper;
import com.ibm.rtc.meetings.servers.MeetingServersMgr;
import com.ibm.rtc.meetings.shelf.strings.LogMessages;
import com.ibm.rtc.meetings.shelf.utilities.InstantMeetingUIUtils;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.osgi.framework.BundleContext;

public class MeetingsPlugin extends RtcUIPlugin {
	private static final Logger logger = Logger.getLogger(MeetingsPlugin.class.getName());
	
	//Plugin defines
	public static final String MEETING_SERVICES_EXT_ID = "com.ibm.sametime.stmeeting.meetingServices";
	public static final String SHELF_PLUGIN_ID = "com.ibm.sametime.stmeeting";
	/**
	 * Single instance, assigned by the constructor and reset to null in stop; getDefault,
	 * getStorageFolder and getImage all read it.
	 */
	private static MeetingsPlugin plugin;
	public static final String CAPABILITY_INSTANT_MEETING = "instantmeeting-rich";
	public static final String UIMPLUGIN_CAPABILITY_ID = "ume.integration.id";
	public static final String UIMPLUGIN_CAPABILITY_VERSION = "1";
	public static final String HIDE_UI = "hideUI";
	public static final String ACTIVITY_ID = "com.ibm.rtc.meetings";
	public static final String NOTES_ACTIVITY_ID = "activity.collaboration.realtime.sideshelf";

	public static final String PREF_DISPLAY_SMARTCLOUD_UI = "displaySmartCloudUI";
	

	public MeetingsPlugin() {
		super();
		plugin = this;
	}
	
	public static MeetingsPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Order matters: super.start comes first so the bundle and preference store are usable.
	 * PreferencesUtil must be given the store before refreshInstantMeetingCapability, because that
	 * method reads server communities through PreferencesUtil.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.startBundle + getBundle().getSymbolicName()
					+ " [" + getBundle().getHeaders().get("Bundle-Version") + "]");
		}
		
		CapabilityUtil.registerCapability(UIMPLUGIN_CAPABILITY_ID, UIMPLUGIN_CAPABILITY_VERSION, SHELF_PLUGIN_ID);
		new PersonDragInviteEventsListener().registerForNotifications();
		
		//tell the preferences util about the preference store
		PreferencesUtil.setPreferences(getDefault().getPreferenceStore());
		// The server manager is initialised from the same preference store that PreferencesUtil
		// just received.
		MeetingServersMgr.getInstance().init(getDefault().getPreferenceStore());
		
		// create the singleton
		MeetingShelfController.getDefault();

		ShelfSession.getShelfSession();

		InstantMeetingUIUtils.updateInstantMeetingsReady();
		// When shouldHideUI returns true, the meetings activity id is removed from the enabled
		// set; otherwise it is added.
		hideMeetingUI(shouldHideUI());

		refreshInstantMeetingCapability();
		
		// The job runs on a worker thread after a 2000 ms delay and only forwards the real work to
		// the display thread with asyncExec. The preference pages are therefore set up on the UI
		// thread about two seconds after start.
		new Job("Initialize preferences") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MeetingsPreferenceHelper.getInstance().initMeetingServerPreferencePages();
					}
				});
				return Status.OK_STATUS;
			}						
		}.schedule(2000);

	}
	
	/**
	 * The capability is registered only when the UI is not hidden and at least one server
	 * community is configured; otherwise it is unregistered. Any exception is logged at INFO and
	 * swallowed, leaving the capability as it was.
	 */
	public void refreshInstantMeetingCapability() {
	
		try{
			// check if we should add the capability
			if (!shouldHideUI() && PreferencesUtil.getServerCommunities().size() > 0) {
				CapabilityUtil.registerCapability(CAPABILITY_INSTANT_MEETING, "true", SHELF_PLUGIN_ID);
			} else {
				CapabilityUtil.unregisterCapability(CAPABILITY_INSTANT_MEETING);
			}
		} catch (Exception e){
			if (logger.isLoggable(Level.INFO)){
				 logger.log(Level.INFO, e.getMessage(), e);
			}
		}
		
	}
	
	/**
	 * A preference of "true", or any other value that is neither empty nor "false" (for example
	 * "yes"), hides the UI. An empty or "false" value hides it only when the NOTES_ACTIVITY_ID
	 * activity is defined but not enabled in the workbench.
	 */
	public boolean shouldHideUI() {
		boolean hideWindow = false;
		String hideUIPreference = getDefault().getPreferenceStore().getString(HIDE_UI);		
		if (logger.isLoggable(Level.FINE)) logger.fine("HIDE_UI Preference: " + hideUIPreference);
		
		if ("".equals(hideUIPreference) || hideUIPreference.equals("false")) {
			IWorkbenchActivitySupport workbenchActivitySupport = PlatformUI.getWorkbench().getActivitySupport();
			IActivityManager activityManager = workbenchActivitySupport.getActivityManager();
			Set enabledIds = new HashSet(activityManager.getEnabledActivityIds());
			Set allIds = new HashSet(activityManager.getDefinedActivityIds());
			if (allIds.contains(NOTES_ACTIVITY_ID) && !enabledIds.contains(NOTES_ACTIVITY_ID)) {
				if (logger.isLoggable(Level.FINE)) logger.fine("HIDE_UI was empty or false, but Notes says to hide");
				hideWindow = true;
			}
		} else {
			hideWindow = true;
		}
	
		return hideWindow;
	}
	
	/**
	 * Only the labels "entry" and "trial", compared ignoring case, hide the UI and drop the
	 * instant meeting capability. Any other label leaves the current state unchanged and does not
	 * re-show the UI.
	 */
	public void policyChanged(final String vCurrentLabel) {		
		if (vCurrentLabel.compareToIgnoreCase("entry") == 0 || vCurrentLabel.compareToIgnoreCase("trial") == 0) {
			hideMeetingUI(true);
			CapabilityUtil.unregisterCapability(CAPABILITY_INSTANT_MEETING);
		}
	}
	
	/**
	 * The enabled ids are copied into a new set, ACTIVITY_ID is added or removed, and the whole
	 * set is then applied asynchronously on the display thread. The final locals let the anonymous
	 * runnable capture the set.
	 */
	private void hideMeetingUI(boolean hideMe) {
		IWorkbenchActivitySupport workbenchActivitySupport = PlatformUI.getWorkbench().getActivitySupport();
		IActivityManager activityManager = workbenchActivitySupport.getActivityManager();
		
		Set enabledIds = new HashSet(activityManager.getEnabledActivityIds());
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "Hide UI Setting: " + hideMe);
		
		if (hideMe) {
			enabledIds.remove(ACTIVITY_ID);
		} else {
			enabledIds.add(ACTIVITY_ID);
		}
		
		final IWorkbenchActivitySupport wbas = workbenchActivitySupport;
		final Set ids = enabledIds;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				wbas.setEnabledActivityIds(ids);
			}
		});
	}
	
	/**
	 * The instance is cleared only after super.stop returns.
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}
	
	/**
	 * The folder is the plugin's workbench state location, resolved through the current instance.
	 */
	public static File getStorageFolder() {
		return getDefault().getStateLocation().toFile();
	}

	
	/**
	 * The image path is built as "resources" plus the platform separator plus fText, and is loaded
	 * through ImageCache for this plugin.
	 */
	public Image getImage(String fText) {
		return ImageCache.getImage(getDefault(), "resources" + File.separator + fText);
	}
	
}
