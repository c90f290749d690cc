/*
 * Reacts to meeting server configs being added, changed or removed, and decides whether the
 * shelf's default session should switch servers, log in, or only refresh. Each path ends in
 * loginServer or refreshShelf. loginServer schedules a delayed background login whose listener
 * then refreshes the shelf. refreshShelf updates the shelf view on the display thread. Both do
 * nothing while the shelf view is not registered, and the three int constants tell the view which
 * kind of change caused the refresh.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.rtc.meetings.servers.IMeetingServerListener;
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

public class MeetingServerPreferenceListener implements IMeetingServerListener {

	public static final int MEETING_SERVER_ADDED = 0;
	public static final int MEETING_SERVER_CHANGED = 1;
	public static final int MEETING_SERVER_DELETED = 2;

	private static Logger logger = Logger.getLogger(MeetingServerPreferenceListener.class.getName());

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.servers.IMeetingServerListener#meetingServerAdded(com.ibm.rtc.meetings.util.MeetingServerConfig)
	 */
	@Override
	public void meetingServerAdded (MeetingServerConfig serverConfig) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingServerPreferenceListener.class.getName(), "meetingServerAdded");
		}
		
		// The first server added becomes the default: instant meeting capability is refreshed and
		// the session either logs in to it or just takes its config. When other servers already
		// exist, the default stays and the shelf only refreshes.
		if (PreferencesUtil.getServerCommunities().size() == 1) {
			MeetingsPlugin.getDefault().refreshInstantMeetingCapability();
			if(ShelfUtils.isServerCommunityLoggedIn(serverConfig.getMeetingServerId())) {				
				loginServer(serverConfig, MEETING_SERVER_ADDED);
			} else {
				ShelfSession.getShelfSession().setServerConfig(serverConfig, true);
				refreshShelf(MEETING_SERVER_ADDED);
			}
		} else {
			refreshShelf(MEETING_SERVER_ADDED);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingServerPreferenceListener.class.getName(), "meetingServerAdded");
		}
	}


	@Override
	public void meetingServerAvailable(MeetingServerConfig serverConfig) {

	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.servers.IMeetingServerListener#meetingServerChanged(com.ibm.rtc.meetings.util.MeetingServerConfig)
	 */
	@Override
	public void meetingServerChanged (MeetingServerConfig serverConfig) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingServerPreferenceListener.class.getName(), "meetingServerChanged");
		}
		// A null config returns before the exiting log.
		if (serverConfig == null) return;

		String currServer = ShelfSession.getShelfSession().getCurrentServerName();

		//if the default server changed, logout of the server, and log in to the new default
		if ((currServer != null && currServer.equals(serverConfig.getHostName())) || !canFindDefaultCommunity()) {
			MeetingShelfController.getDefault().logoutServer(false);
			if(ShelfUtils.isServerCommunityLoggedIn(serverConfig.getMeetingServerId())) {				
				loginServer(serverConfig, MEETING_SERVER_CHANGED);
			} else {
				ShelfSession.getShelfSession().setServerConfig(serverConfig, true);
				refreshShelf(MEETING_SERVER_CHANGED);
			}
		} else {
			refreshShelf(MEETING_SERVER_CHANGED);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingServerPreferenceListener.class.getName(), "meetingServerChanged");
		}
	}



	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.servers.IMeetingServerListener#meetingServerRemoved(java.lang.String)
	 */
	@Override
	public void meetingServerRemoved (String removedServerId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingServerPreferenceListener.class.getName(), "meetingServerRemoved");
		}
		
		// Every removal logs out the default session, even when a different server was removed.
		MeetingShelfController.getDefault().logoutServer(false);

		// Instant meeting capability is refreshed only after the last server is gone.
		if (PreferencesUtil.getServerCommunities().size() == 0) {
			MeetingsPlugin.getDefault().refreshInstantMeetingCapability();
		}

		// If we removed the default MeetingServer, then we have to handle it by setting the next available
		// MeetingServer as the default. It's possible that there is none left.
		String serverIds = MeetingsPlugin.getDefault().getPreferenceStore().getString("MeetingServerIds");
		String currServerId = ShelfSession.getShelfSession().getCurrentServerID();

		// A new default is chosen only when the removed id was the current default.
		if (currServerId != null && currServerId.equals(removedServerId) && serverIds != null) {

			String[] serverList = serverIds.split(";");
			String id = null;

			if (serverList != null) {
				// Takes the first non-empty id in the semicolon-separated list; for example,
				// ";a;b" splits into "", "a", "b" and stops at "a". If no entry is non-empty, id
				// is left null or empty, which the check below treats as no server.
				for (int i = 0; i < serverList.length; i++) {
					id = serverIds.toString().split(";")[i];
					if (id != null && !id.equals("")) {
						break;
					}
				}
			}

			// If id is null or it is an empty string, there are no remaining MeetingServers. Set the session ServerId to null.
			if (id == null || id.equals("")) {

				// Clearing the session config leaves the shelf with no default server.
				ShelfSession.getShelfSession().setServerConfig(null, true);
				refreshShelf(MEETING_SERVER_DELETED);

			} else {

				MeetingServerConfig config = PreferencesUtil.getServerById(id);
				// If no config matches the id, the method neither logs in nor refreshes.
				if(config != null) {
					if(ShelfUtils.isServerCommunityLoggedIn(id)) {				
						loginServer(config, MEETING_SERVER_CHANGED);
					} else {
						ShelfSession.getShelfSession().setServerConfig(config, true);
						refreshShelf(MEETING_SERVER_DELETED);
					}
				}
			}
		// If we didn't delete the default server, reload the shelf.
		} else {
			refreshShelf(MEETING_SERVER_DELETED);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingServerPreferenceListener.class.getName(), "meetingServerRemoved");
		}
	}
	
	/**
	 * Only when the shelf view is registered does a system Job run one second later and ask the
	 * controller to log in with this config. The listener refreshes the shelf when the login
	 * finishes, and a false return from loginServer refreshes it right away instead.
	 */
	private void loginServer(final MeetingServerConfig serverConfig, final int iChange) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MeetingServerPreferenceListener.class.getName(), "loginServer");
		}
		if(MeetingShelfController.getDefault().getMeetingsShelf() != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Shelf ViewPart has been registered, logging in to server");
			}
			Job job = new Job("communityChangeLogin") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					//Refresh the shelf once the login has completed
					IShelfSessionLoginListener listener = new IShelfSessionLoginListener() {
						@Override
						public void login(boolean isLoggedIn) {
							refreshShelf(iChange);
						}

					};
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("CommunityPreferenceListener CommunityChangeLogin Job - Logging in to Server");
					}
					if (!MeetingShelfController.getDefault().loginServer(true, serverConfig, listener)) {
						refreshShelf(iChange);
					}
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule(1000);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MeetingServerPreferenceListener.class.getName(), "loginServer");
		}
	}
	/**
	 * Queued on the display thread; instant meeting readiness is updated before the shelf view
	 * handles the change code.
	 */
	private void refreshShelf(final int iChange) {
		if(MeetingShelfController.getDefault().getMeetingsShelf() != null) {
			Display.getDefault().asyncExec(new Runnable () {
				public void run() {
					InstantMeetingUIUtils.updateInstantMeetingsReady();
					MeetingShelfController.getDefault().getMeetingsShelf().handleMeetingServerChanged(iChange);
				}
			});
		}
	}
	
	
	/**
	 * True only when the default session's current server name matches a stored config; false when
	 * no config matches.
	 */
	private boolean canFindDefaultCommunity() {
		MeetingServerConfig config = PreferencesUtil.getServerConfigByServerName(ShelfSession.getShelfSession().getCurrentServerName());
		if(config == null) {
			return false;
		}
		return true;
	}
}
