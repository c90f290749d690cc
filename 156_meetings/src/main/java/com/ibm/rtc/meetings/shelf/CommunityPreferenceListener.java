/*
 * Keeps the shelf session on a usable server community as communities are added, changed or
 * removed, then refreshes the meetings shelf. Each handler either stores the config in
 * ShelfSession and refreshes, or, when ShelfUtils reports the community as logged in, calls
 * loginServer, which logs in on a background job and refreshes afterwards. Nothing is refreshed
 * while the controller has no meetings shelf.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.rtc.meetings.servers.IMeetingCommunityListener;
import com.ibm.rtc.meetings.shelf.utilities.IShelfSessionLoginListener;
import com.ibm.rtc.meetings.shelf.utilities.InstantMeetingUIUtils;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class CommunityPreferenceListener implements IMeetingCommunityListener {
	private static Logger logger = Logger
			.getLogger(CommunityPreferenceListener.class.getName());

	/**
	 * Change codes handed through refreshShelf to the shelf's handleMeetingServerChanged; a
	 * removal that switches to another logged-in community reports COMMUNITY_CHANGED instead of
	 * COMMUNITY_DELETED.
	 */
	public static final int COMMUNITY_ADDED = 0;
	public static final int COMMUNITY_CHANGED = 1;
	public static final int COMMUNITY_DELETED = 2;

	@Override
	public void communityAdded(final MeetingServerConfig serverConfig) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CommunityPreferenceListener.class.getName(),
					"communityAdded");
		// If this is the first server community, then we need to enable
		// instant meetings.
		if (PreferencesUtil.getServerCommunities().size() == 1) {
			// Refresh the Instant Meeting capabilities and then we need to do the
			// work to decide if we are going to log in.
			MeetingsPlugin.getDefault().refreshInstantMeetingCapability();
			// A list size of one means the added community is the only one, so it becomes the
			// session's community; with more communities only the shelf is refreshed.
			if (ShelfUtils.isServerCommunityLoggedIn(serverConfig.getMeetingServerId())) {
				loginServer(serverConfig, COMMUNITY_ADDED);
			} else {
				ShelfSession.getShelfSession().setServerConfig(serverConfig, true);
				refreshShelf(COMMUNITY_ADDED);
			}
		} else {
			refreshShelf(COMMUNITY_ADDED);
		}
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CommunityPreferenceListener.class.getName(),
					"communityAdded");
	}

	@Override
	public void communityAvailable(final MeetingServerConfig serverConfig) {
	}

	@Override
	public void communityChanged(final MeetingServerConfig serverConfig) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CommunityPreferenceListener.class.getName(),
					"communityChanged");

		// A null config returns early, so the FINER exit trace is not written for this call.
		if (serverConfig == null) {
			return;
		}

		// A match with the new host name means the session's own community was edited; otherwise a
		// current name that no longer resolves to a stored config also forces the logout and
		// switch below.
		String currentServerName = ShelfSession.getShelfSession().getCurrentServerName();
		// If we are using the same server as before or we couldn't find the
		// default community in the list, then log out and reconnect
		if ((currentServerName != null && currentServerName.equals(serverConfig
				.getHostName())) || !canFindDefaultCommunity()) {
			MeetingShelfController.getDefault().logoutServer(false);
			if (ShelfUtils.isServerCommunityLoggedIn(serverConfig.getMeetingServerId())){
			loginServer(serverConfig, COMMUNITY_CHANGED);
			}else {
			ShelfSession.getShelfSession().setServerConfig(serverConfig, true);
			refreshShelf(COMMUNITY_CHANGED);
			}
		} else {
			refreshShelf(COMMUNITY_CHANGED);
		}
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CommunityPreferenceListener.class.getName(),
					"communityChanged");

	}

	@Override
	public void communityRemoved(String serverId) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CommunityPreferenceListener.class.getName(),
					"communityRemoved");

		// Only a removal of the current community logs out.
		if (serverId != null
				&& serverId.equals(ShelfSession.getShelfSession().getCurrentServerID())) {
			MeetingShelfController.getDefault().logoutServer(false);
		}

		if (PreferencesUtil.getServerCommunities().size() == 0) {
			// There are no more server communities so we need to update the capabilities
			MeetingsPlugin.getDefault().refreshInstantMeetingCapability();
		}

		// The semicolon-separated list of server ids supplies the replacement community when the
		// removed one was current.
		String id = MeetingsPlugin.getDefault().getPreferenceStore()
				.getString("MeetingServerIds");

		String currentServerID = ShelfSession.getShelfSession().getCurrentServerID();
		if (currentServerID != null
				&& currentServerID.equals(serverId)
				&& id != null) {

				// Picks the first non-empty id: ";x;y" splits to ["", "x", "y"], the loop skips ""
				// and stops at "x"; ";;" splits to an empty array, leaving tid null.
				String[] sid = id.split(";");
				String tid = null;
				if (sid != null) {
					for (int i = 0; i < sid.length; i++) {
						tid = id.toString().split(";")[i];
						if (tid != null && !tid.equals(""))
							break;
					}
				}
				// No usable id (tid null, or every entry empty) clears the session's config before
				// refreshing with COMMUNITY_DELETED.
				if (tid == null || tid.equals("")) {
					MeetingServerConfig serverConfig = null;
					ShelfSession.getShelfSession().setServerConfig(serverConfig, true);
					refreshShelf(COMMUNITY_DELETED);
				} else {
					MeetingServerConfig serverConfig = PreferencesUtil
							.getServerById(tid);
					// An id with no stored config ends the handler with neither a config change
					// nor a refresh.
					if (serverConfig != null){
					if (ShelfUtils.isServerCommunityLoggedIn(tid)) {
					loginServer(serverConfig, COMMUNITY_CHANGED);
					}else {
					ShelfSession.getShelfSession().setServerConfig(serverConfig, true);
					refreshShelf(COMMUNITY_DELETED);
					}
					}
				}
		} else {
			refreshShelf(COMMUNITY_DELETED);
		}

		if (logger.isLoggable(Level.FINER))
			logger.exiting(CommunityPreferenceListener.class.getName(),
					"communityRemoved");
	}

	/**
	 * Only acts when the shelf exists; otherwise neither a login nor a refresh happens. The
	 * refresh runs from the listener callback whatever loggedIn is, or directly when the
	 * controller's loginServer returns false.
	 */
	private void loginServer(final MeetingServerConfig config, final int iChange) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CommunityPreferenceListener.class.getName(),
					"loginServer");

		if (MeetingShelfController.getDefault().getMeetingsShelf() != null) {

			Job job = new Job("communityChangeLogin") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
				IShelfSessionLoginListener listener = new IShelfSessionLoginListener() {
				@Override
				public void login(boolean loggedIn) {
					refreshShelf(iChange);
				}
			};
				if (!MeetingShelfController.getDefault().loginServer(true,config,listener)) {
					refreshShelf(iChange);
				}

					return Status.OK_STATUS;
				}
			};

			// A system job stays out of the progress views; it starts about one second (1000 ms)
			// after scheduling.
			job.setSystem(true);
			job.schedule(1000L);

		}
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CommunityPreferenceListener.class.getName(),
					"loginServer");
	}

	private void refreshShelf(final int iChange) {
		if (MeetingShelfController.getDefault().getMeetingsShelf() != null) {
			// SWT widgets may only be touched on the display thread, so the update is posted with
			// asyncExec and runs later, not before this method returns.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Update the state of the new meetings button
					InstantMeetingUIUtils.updateInstantMeetingsReady();
					MeetingShelfController.getDefault().getMeetingsShelf().handleMeetingServerChanged(iChange);
				}
			});
		}
	}

	/**
	 * True when the session's current server name matches a stored server config; communityChanged
	 * treats false as the default community being gone.
	 */
	private boolean canFindDefaultCommunity() {
		MeetingServerConfig serverConfig = PreferencesUtil
				.getServerConfigByServerName(ShelfSession.getShelfSession().getCurrentServerName());
		if (serverConfig == null)
			return false;
		else
			return true;
	}
}
