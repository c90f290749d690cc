/*
 * Reacts to community login, logout, lifecycle, service and hub-view events by passing them on to
 * the buddy list, status card, gateway, preference helpers and window title. The first login
 * registers a private listener for policy-changed and service-available messages, and the last
 * logout removes it. Logins that arrive before the hub view exists are recorded and replayed when
 * the view-created hub event fires. The code also schedules a one-time background browser preload
 * and a debounced job that shows or hides the privacy preference page according to cached
 * policies. The telephony and SUT Lite flags are static, so every instance shares them.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.BuddyListEvent;
import com.ibm.collaboration.realtime.buddylist.BuddyListListener;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.gateway.GatewayCommunityMgr;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityIcon;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.imhub.workbench.ImHubGearMenu;
import com.ibm.collaboration.realtime.imhub.workbench.ImHubWorkbenchWindowAdvisorShelf;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.internal.actions.ResetNicknamesUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.privacy.AutoStatusStorageMgr;
import com.ibm.collaboration.realtime.privacy.PrivacyPreferencePage;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.servicehub.IInitializable;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore;
import com.ibm.collaboration.realtime.ui.managedprefs.PreferenceStoreMgr;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

public class CommunityAdapter implements CommunityListener, ImHubEventListener, IInitializable {
	private static final Logger logger = Logger.getLogger(CommunityAdapter.class.getName());

	/**
	 * Ids of communities that logged in while the hub view was not alive. The list is created
	 * lazily by getSkippedCommunityIds, drained on TYPE_IM_HUB_VIEW_CREATED, and an id is removed
	 * when its community logs out.
	 */
	private ArrayList<String> skippedCommunityIds;
	/**
	 * Non-null only while registered with MessageProcessor for PolicyChanged and ServiceAvailable.
	 * It is created on the first login and set back to null once no community is logged in, so the
	 * next login registers it again.
	 */
	private MessageEventMgr messageEventMgr = null;
	private static boolean allowTelephony = false;
	private static boolean sutLiteEnabled = false;
	/**
	 * Never reset once set, so each adapter schedules at most one browser preload job, whichever
	 * trigger reaches doPreLoadBrowser first.
	 */
	private boolean preLoadedBrowser = false;

	/**
	 * The result variable is never changed, so handleMessageEvent always returns false whichever
	 * branch runs.
	 */
	private class MessageEventMgr extends MessageEventAdapter {
		@Override
		public boolean handleMessageEvent(MessageEvent event) {
			boolean result = false;					
			if (event.matches(MessageEventConstants.PolicyChanged)) {
				String key = (String)event.getProperty("policyKey");
				// A BrandingInfo value of "trial" or "entry", in any letter case, selects the
				// trial branding id; any other value restores the preference default.
				if ("BrandingInfo".equals(key)) {
					String policyValue = (String)event.getProperty("policyValue");
					IPreferenceStore prefStore = UiPlugin.getDefault().getPreferenceStore();
					// "Trial" or "Entry" policy values use the trial branding
					if (policyValue.compareToIgnoreCase("trial") == 0 || policyValue.compareToIgnoreCase("entry") == 0) {
						prefStore.setValue("stbranding", "com.ibm.collaboration.realtime.branding.trialbrand");
					}
					else {
						prefStore.setToDefault("stbranding");
					}
					
					// Saves the plugin preferences so the branding change just made is written
					// out, not only held in memory.
					UiPlugin.getDefault().savePluginPreferences();
				}
				else if ("AllowMrcChat".equals(key)) {
					String connectionUid = (String)event.getProperty("connectionUID");
					Boolean policyValue = (Boolean)event.getProperty("policyValue");
					if (policyValue != null) {
						if (policyValue.booleanValue()) {
							CapabilityUtil.registerCapability("ChatFromMRC", Boolean.TRUE.toString(),
								ImHub.getDefault().getId(), connectionUid);
						}
						else {
							CapabilityUtil.unregisterCapability("ChatFromMRC", connectionUid);
						}
					}
				}
				else if ("AllowPrivacyLists".equals(key)) {
					// Re-evaluates the privacy page through the debounced job, which rechecks
					// AllowPrivacyLists across all communities.
					setPreferencePageVisibility();
				}
			} 
			else if (event.matches(MessageEventConstants.ServiceAvailable)) {
				String serviceType = (String)event.getProperty("serviceType");
				if ("typeTelephony".equals(serviceType) ||
					"typeSoftphone".equals(serviceType))
				{
					// This unsynchronized check is only a fast path. doPreLoadBrowser is
					// synchronized on the adapter and checks the flag again, so repeated telephony
					// or softphone events still schedule one job.
					if (!preLoadedBrowser) {
						synchronized (this) {
							// Support usage of service available events for performing pre-load of XUL browser.
							long delay = Platform.getPreferencesService().getLong("com.ibm.collaboration.realtime.imhub", 
							    "postServiceAvailabilityBrowserLoadDelay", 10000L, null);
							doPreLoadBrowser(delay);
						} 
					}
				}
			} 
			return result;
		}		
	}	
	
	public CommunityAdapter() {
		super();
	}
	
	/**
	 * Registers for hub events so the view-created event can replay the logins recorded in
	 * skippedCommunityIds.
	 */
	public void init() {
		ImHub.getDefault().addImHubEventListener(this);
	}
	
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		final String commId = event.getCommunityId();
		final Display display;
		int eType = event.getType();
		switch (eType) {
			case CommunityLoginEvent.TYPE_LOGGED_IN:
				// When the view is not alive, the buddy-list login is deferred. The contains check
				// keeps each id in the list at most once, however many times it logs in.
				if (ImHub.getDefault().isViewAlive())
					BuddyListMgr.getInstance().handleCommunityLogin(commId);
				else {
					if (!getSkippedCommunityIds().contains(commId))
						getSkippedCommunityIds().add(commId);
				}
				PrefChangeListener.getInstance().handleCommunityLogin(event.getCommunityId());
				AutoStatusStorageMgr.getInstance().handleCommunityLogin(commId);
				ImHub.getDefault().loadCommunitySounds(commId);
				ImHub.getDefault().addPostLoginToolbarActions();
				display = Display.getDefault();
				display.asyncExec(new Runnable() {
					public void run() {
						if (ImHub.getDefault().getStatusCard() != null &&
								!ImHub.getDefault().getStatusCard().isDisposed()) {
							ImHub.getDefault().getStatusCard().login(commId);
							ImHubGearMenu.getInstance().login();
						} else {
							// The comm login value will be used when the
							// status card is created.
							ImHub.getDefault().setLoginCommId(commId);
						} 
					}
				});
				GatewayCommunityMgr.getInstance().handleCommunityLogin(event);
				
				// Only the default community puts the username into the window title and installs
				// the one-time buddy list listener.
				if (CommunityUtil.isDefaultCommunity(commId)) {
					updateImHubTitle(true);
					addBuddyListAdapter();
				}
				// Registers the message listener once, however many communities log in after it.
				if (messageEventMgr == null) {
					messageEventMgr = new MessageEventMgr();
					MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged,
						messageEventMgr);					
					MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ServiceAvailable, 
						messageEventMgr);
				}
				// After a language change, the default status messages are promoted on the next
				// login. The flag is then cleared, so later logins skip this step.
				if (LoginUtil.getLanguageChanged()) {
					LoginUtil.promoteDefaultStatusMessages();
					LoginUtil.setLanguageChanged(false);
				}
				// Preloads the browser only when SUT is disabled; otherwise the service-available
				// handler triggers the preload.
				preLoadBrowser();
				break;
			case CommunityLoginEvent.TYPE_LOGGED_OUT:
				// Dropping the id stops a later view-created event from replaying a login that has
				// already ended.
				if (skippedCommunityIds != null && skippedCommunityIds.contains(commId)) {
					skippedCommunityIds.remove(commId);
				}
				// Rechecks privacy page visibility, because the community that logged out may have
				// been the only one allowing privacy lists.
				setPreferencePageVisibility();
				BuddyListMgr bmgr = BuddyListMgr.getInstance();
				if (bmgr != null)
					bmgr.handleCommunityLoggedOutEvent(event);
				ImHubEventHandler handler = ImHubEventHandler.getInstance();
				if (handler != null)
					handler.handleCommunityLogout(commId);
				if (CommunityUtil.isDefaultCommunity(commId)) {
					updateImHubTitle(false);
				}
				// Deregisters only when the last community has logged out, then nulls the field so
				// a future login registers a fresh listener.
				if (!CommunityUtil.isAnyCommunityLoggedIn() && messageEventMgr != null) {
					MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.PolicyChanged, 
						messageEventMgr);
					MessageProcessor.getInstance().deRegisterEventListener(
						MessageEventConstants.ServiceAvailable, messageEventMgr);
					messageEventMgr = null;	
				}
				handleKioskModeLogout(event);
				
				GatewayCommunityMgr.getInstance().handleCommunityLogout(event);
				// Log out the status card if it is available.
				display = Display.getDefault();
				display.asyncExec(new Runnable() {
					public void run() {
						if (ImHub.getDefault().getStatusCard() != null &&
								!ImHub.getDefault().getStatusCard().isDisposed()) {
							ImHub.getDefault().getStatusCard().logout(commId);
							ImHubGearMenu.getInstance().logout();
						}
					}
				});
				break;
			// Saves the buddy list while the connection is still up, before the logout completes.
			case CommunityLoginEvent.TYPE_PREPARE_TO_LOGOUT:
				BuddyListMgr.getInstance().saveBuddyList(false);
				break;
			case CommunityLoginEvent.TYPE_PRE_LOGIN:
				// With a live status card, the card shows the host and username at once. Otherwise
				// the name and host are stored on ImHub, but only when the community, its login
				// config and the username are all non-null.
				if (ImHub.getDefault().getStatusCard() != null &&
					!ImHub.getDefault().getStatusCard().isDisposed()) {
					ImHub.getDefault().getStatusCard().updateStatus(
						commId, 
						CommunityUtil.getCommunityHost(commId),
						CommunityUtil.getCommunity(commId).getCurrentLoginConfig().getUsername());
				}
				else {
					if (CommunityUtil.getCommunity(commId) != null &&
						CommunityUtil.getCommunity(commId).getCurrentLoginConfig() != null &&
						CommunityUtil.getCommunity(commId).getCurrentLoginConfig().getUsername() != null) {
						ImHub.getDefault().setLoginName(CommunityUtil.getCommunity(commId).getCurrentLoginConfig().getUsername());
						ImHub.getDefault().setLoginHost(CommunityUtil.getCommunityHost(commId));
					}
				}
				break;
		}						
	}

	/**
	 * Synchronized with a flag so only one buddy list listener is ever added. The listener starts
	 * the nickname reset when the classic list is resolved.
	 */
	private synchronized void addBuddyListAdapter() {
		if (!addedBuddyListAdapter) {
			BuddyListMgr.getInstance().addBuddyListListener(new BuddyListListener() {
				public void handleBuddyListEvent(BuddyListEvent event) {
					if (event.getType() == BuddyListEvent.TYPE_CLASSIC_LIST_RESOLVED) 
						ResetNicknamesUtil.getInstance().handleStartup();
				}
			});
			addedBuddyListAdapter = true;
		}
	}

	/**
	 * Uses postLoginBrowserLoadDelay, which defaults to 15000 ms.
	 */
	private void preLoadBrowser() {
		if (!useServiceAvailableEventsForXulPreload()) {
			doPreLoadBrowser(Platform.getPreferencesService().getLong("com.ibm.collaboration.realtime.imhub", 
				"postLoginBrowserLoadDelay", 15000L, null));
		}
	}	

	private boolean useServiceAvailableEventsForXulPreload() {
		boolean result = false;
		// Use service availability events when SUT is enabled.
		if (PlatformUtil.isSutEnabled())
			result = true;
		return result;
	}	
		
	private boolean addedBuddyListAdapter;
	/**
	 * The flag is set before the disable check, so when preload is disabled, later triggers still
	 * do nothing rather than retrying.
	 */
	private synchronized void doPreLoadBrowser(long delay) {
		if (!preLoadedBrowser) {
			preLoadedBrowser = true;	
			if (!ImHub.getDefault().disableBrowserPreload()) {
				Job loadBrowserJob = getLoadBrowserJob();	
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest(NLS.bind(
						LogMessages.schedulingLoadBrowserJob, loadBrowserJob, Long.valueOf(delay)));	
				}
				loadBrowserJob.setSystem(true);
				// A system job is hidden from the progress UI, and schedule(delay) starts it after
				// delay milliseconds.
				loadBrowserJob.schedule(delay);
			}
		}
	}
	
	/**
	 * Picks the job by RCP base version. At 622 and above it returns LoadBrowserJob2, below that
	 * LoadBrowserJob. At 901 and above, on Win32 and when Mozilla preferences may be modified, it
	 * also posts a DPP update to the UI thread.
	 */
	private Job getLoadBrowserJob() {
		final String rcpVersion = PlatformUtil.getRcpBaseVersion();
		Job loadJob = null;
		int versionAsInt = PlatformUtil.getVersionAsInt(rcpVersion);
		if (versionAsInt >= 622) {
			if (versionAsInt >= 901) {
				// The Mozilla DPP is only set on Win32 and only when modifying
				// the Mozilla preferences is allowed.
				if (OSUtils.isWin32() && ImHub.getDefault().allowModifyMozillaPreference()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// Reads the display DPI on the UI thread. For example, an x DPI of 144
							// gives 144 / 96 = 1.5.
							Point dpi = Display.getDefault().getDPI();
							// DPP is relative to the default Windows DPI of 96
							double dpp = dpi.x / (double)96;
							setXPDBrowserDPP(dpp);
						}
					});		
				}		
			}
			loadJob = new LoadBrowserJob2(); 	
		}
		else {
			loadJob = new LoadBrowserJob();
		}
		return loadJob;
	}

	/**
	 * Turns on enableEclipseToMozillaPreference in the dombrowser store and writes
	 * layout.css.devPixelsPerPx in the form "set,S," plus the number; a dpp of 1.25 is written as
	 * "set,S,1.25".
	 */
	private void setXPDBrowserDPP(double dpp) {
		String pluginID = "com.ibm.rcp.dombrowser";
		String property_enableEclipseToMozillaPreference = "enableEclipseToMozillaPreference";
		String mozillaPreferenceStoreID = "com.ibm.rcp.dombrowser.mozillaPreference";
		String property_layout_css_devPixelsPerPx = "layout.css.devPixelsPerPx";

		ManagedPreferenceStore dombrowserPrefs = PreferenceStoreMgr.getInstance().getPreferenceStore(pluginID);
		ManagedPreferenceStore mozillaPrefs = PreferenceStoreMgr.getInstance().getPreferenceStore(mozillaPreferenceStoreID);

		String valueToSet = String.valueOf(dpp);
		if (valueToSet != null) {
			dombrowserPrefs.setValue(property_enableEclipseToMozillaPreference, "true");
			mozillaPrefs.setValue(property_layout_css_devPixelsPerPx, "set,S," + dpp);
			
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "Set Mozilla browser DPP to " + dpp);
			}
		}			
	}

	/**
	 * Acts only in kiosk mode, for the default community, while a logout is in progress. It then
	 * logs out every community and schedules the window cleanup.
	 */
	private void handleKioskModeLogout(CommunityLoginEvent event) {
		if (!CommunityApiPlugin.getDefault().isKioskMode())
			return;
		if (!CommunityUtil.isDefaultCommunity(event.getCommunityId()))
			return;
		if (!event.getCommunityLoginContext().isLogoutInProgress())
				return;
		
		CommunityUtil.logoutAllCommunities();
		// Give 2.5 seconds for disconnection of all comms
		UIJob job = new UIJob("KioskModeLogoutJob") {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Close all chat windows including offline chat windows
				ImChatPlugin.getDefault().getImChatController().closeAllChatWindows();
				return Status.OK_STATUS;
			}					
		};
		job.setSystem(true);
		job.schedule(2500);
	}	
	
	private ArrayList<String> getSkippedCommunityIds() {
		if (skippedCommunityIds == null)
			skippedCommunityIds = new ArrayList<String>();
		return skippedCommunityIds;
	}

	/**
	 * Creation and deletion are forwarded to the preference helper and, respectively, the status
	 * store and buddy list. Updates may refresh the community icon.
	 */
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		int eType = event.getType();
		switch (eType) {
			case CommunityLifecycleEvent.TYPE_CREATE:
				CommunityPreferenceHelper.getInstance().handleCommunityCreatedEvent(event);
				AutoStatusStorageMgr.getInstance().handleCommunityCreatedEvent(event);
				break;
			case CommunityLifecycleEvent.TYPE_UPDATE:
				// The icon is refreshed only when the current icon path and the configured
				// non-empty icon path differ. The provider is then asked again on the UI thread,
				// and the result, possibly null, is passed to StatusImageMgr.
				if (event.getCommunity() instanceof CommunityInternal) {
					final CommunityInternal comm = (CommunityInternal)event.getCommunity();
					String path = comm.getIcon().getPath();
					String iconPath = comm.getConfig().getIconPath();
					if (path != null && iconPath != null && iconPath.length() > 0) {
						if (!path.equals(iconPath)) {
							// Execute in asynch.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									ICommunityIcon icon = getCommunityProviderIcon(comm);
									StatusImageMgr.getInstance().updateCommunityIcon(comm, icon);
								}
							});
						}
					}
				}
				break;
			case CommunityLifecycleEvent.TYPE_DELETE:
				// Assumes the deleted community is a CommunityInternal; any other type fails this
				// cast.
				BuddyListMgr.getInstance().handleCommunityDeletedEvent((CommunityInternal)event.getCommunity());
				CommunityPreferenceHelper.getInstance().handleCommunityDeletedEvent(event);
				break;
		}
	}
	
	/**
	 * Returns null when no provider is registered for the community id; otherwise returns whatever
	 * the provider gives for this community.
	 */
	public static ICommunityIcon getCommunityProviderIcon(CommunityInternal community) {
		ICommunityProvider provider = CommunityUtil.getCommunityProvider(community.getId());
		ICommunityIcon icon = null;
		if (provider != null)
			icon = provider.getCommunityIcon(community);
		return icon;
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
		int eType = event.getType();			
		switch (eType) {
			case CommunityServiceEvent.TYPE_PRESENCE_SERVICE_DOWN:
				BuddyListMgr.getInstance().handlePresenceServiceDown(event.getCommunityId());
				break;
			case CommunityServiceEvent.TYPE_PRESENCE_SERVICE_UP:
				BuddyListMgr.getInstance().handlePresenceServiceUp(event.getCommunityId());
				break;
		}				
	}

	/**
	 * Status events need no handling here.
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	}

	/**
	 * On view creation, replays the buddy-list login for each skipped community still logged in,
	 * then clears the list. A null list means no login was ever deferred.
	 */
	public void handleImHubEvent(ImHubEvent event) {
		int type = event.getType();
		switch (type) {
			case ImHubEvent.TYPE_IM_HUB_VIEW_CREATED:
				if (skippedCommunityIds != null) {
					if (skippedCommunityIds.size() > 0) {
						for (String s : skippedCommunityIds) {
							if (CommunityUtil.getCommunity(s).isLoggedIn())
								BuddyListMgr.getInstance().handleCommunityLogin(s);
						}	
						skippedCommunityIds.clear();
					}
				}
				else {
					return;
				}
				break;
		}
	}
	
	/**
	 * The title string is built on the calling thread and applied on the shell's display thread. A
	 * missing window or shell means nothing is updated.
	 */
	private void updateImHubTitle(boolean includeUsername) {
		final IWorkbenchWindow sametimeWindow = ImHubWorkbenchWindowAdvisorShelf.getSametimeWindow();
		if (sametimeWindow != null) {
			final Shell shell = sametimeWindow.getShell();
			if(shell != null) {
				final String title = getImHubTitle(includeUsername);
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						shell.setText(title);
					}
				});
			}
		}
	}
	/**
	 * Builds the base Messages title, then, when asked and a default username exists, appends " -
	 * " plus the username. TextProcessor.process prepares the name for bidirectional display, so a
	 * title reads as base title, " - ", then username.
	 */
	private String getImHubTitle(boolean includeUsername) {
		StringBuffer title = new StringBuffer(512);
		title.append(Messages.ibmLotusSametimeConnect);
		if (includeUsername) {
			String username = CommunityUtil.getDefaultUsername();
			if (username != null) {
				title.append(" - ");
				title.append(TextProcessor.process(username));
			}
		}
		return title.toString();
	}
	
	public static boolean isAllowTelephony() {
		return allowTelephony;
	}
	
	public static boolean isSutLiteEnabled() {
		return sutLiteEnabled;
	}
	
	// Updates the quick find text asynchronously on the UI thread.
	public static void setAllowTelephony(boolean allowTelephony) {
		// Setting the same value is a no-op. The static flag is updated even when no hub view
		// exists. The runnable reads the field when it runs, so the newest value wins if several
		// updates are queued.
		if (allowTelephony != CommunityAdapter.allowTelephony) {
			CommunityAdapter.allowTelephony = allowTelephony;
			final ImHubView imHubView = ImHub.getDefault().getImHubView();
			if (imHubView == null)
				return;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					QuickFindWidget qfWidget = imHubView.getQuickFindWidget();
					if (qfWidget != null && !qfWidget.isDisposed())
						qfWidget.setQuickTextMsg(CommunityAdapter.allowTelephony ? Messages.quickFindText_Tele : Messages.quickFindText);
				}
			});		
		}			
	}
	
	/**
	 * Only a real change updates the flag, and only then is a FINE message logged.
	 */
	public static void setSutLiteEnabled(boolean sutLiteEnabled) {
		if (sutLiteEnabled != CommunityAdapter.sutLiteEnabled) {
			CommunityAdapter.sutLiteEnabled = sutLiteEnabled;
			if (logger.isLoggable(Level.FINE)) {				
				logger.fine(sutLiteEnabled ? "SUT Lite is enabled." : "SUT Lite is disabled.");
			}
		}		
	}
	
	/**
	 * Delay comes from defaultPrefPageVisibilityDelay. Rescheduling a pending job moves its start
	 * back, so a burst of triggers results in one run after the last.
	 */
	private void setPreferencePageVisibility() {		
		Job prefPageVisibilityJob = getSetPreferencePageVisibilityJob();	
		long delay = UiPlugin.getDefault().getPrefAsLong("defaultPrefPageVisibilityDelay");		
		prefPageVisibilityJob.schedule(delay);
	}	
	
	/**
	 * Finds jobs whose family matches this adapter. Because belongsTo accepts any
	 * CommunityAdapter, this can match a job created by another instance. The first
	 * SetPrefPageVisibilityJob found is cancelled and reused, and a new job is created only when
	 * none exists.
	 */
	private synchronized SetPrefPageVisibilityJob getSetPreferencePageVisibilityJob() {
		SetPrefPageVisibilityJob setPrefVisJob = null;
		Job[] jobs = Job.getJobManager().find(this);
		for (Job j : jobs) {
			if (j instanceof SetPrefPageVisibilityJob) {
				setPrefVisJob = (SetPrefPageVisibilityJob)j;
				setPrefVisJob.cancel();
				break;
			}
		}
		if (setPrefVisJob == null) {
			setPrefVisJob = new SetPrefPageVisibilityJob();	
		}
		return setPrefVisJob;		
	}
	
	private class SetPrefPageVisibilityJob extends Job {		
		SetPrefPageVisibilityJob() {
			super("SetPrivacyPrefPageVisibility");
		}

		public boolean belongsTo(Object family) {
			return family instanceof CommunityAdapter;
		}

		/**
		 * Shows the page if any community has a cached AllowPrivacyLists policy whose value is
		 * true. Communities without cached policies are skipped, and with no community logged in
		 * the page is hidden. Any exception is logged at INFO, and the job still returns OK.
		 */
		public IStatus run(IProgressMonitor monitor) {
			try {
				boolean show = false;	
				if (CommunityUtil.isAnyCommunityLoggedIn()) {
					List<CommunityInternal> comms = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
					Map policies;
					Policy policy;
					for (CommunityInternal comm : comms) {
						policies = PolicyCache.getInstance().getPolicies(comm.getId());
						if (policies == null)
							continue;					
						policy = (Policy)policies.get("AllowPrivacyLists");
						if (policy != null && (Boolean)policy.getAttrValue()) {
							show = true;
							break;
						}	
					}
				}
				if (show)		
					WorkbenchAdapter.getInstance().unfilterPreferencePage(PrivacyPreferencePage.PREF_PAGE_ID);
				else 
					WorkbenchAdapter.getInstance().filterPreferencePage(PrivacyPreferencePage.PREF_PAGE_ID);		
			}
			catch(Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info(com.ibm.collaboration.realtime.ui.strings.LogMessages.exFilteringPrefPage);
				}
			}			
			return Status.OK_STATUS;
		}		
	}
}
