package com.ibm.collaboration.realtime.alert.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

/**
 * Reacts to login, logout and deletion events for communities.
 */
public class CommunityAdapter implements CommunityListener {

	private static final Logger logger = Logger.getLogger(CommunityAdapter.class.getPackage().getName());

	/**
	 * The name of the key store to be copied to the user's directory
	 */
	private static final String KEYSTORE_NAME = "stkeystore.p12"; //$NON-NLS-1$

	public void handleCommunityLoginEvent(final CommunityLoginEvent event) {
		switch (event.getType()) {
		case CommunityLoginEvent.TYPE_LOGGED_IN:
			// Alerts for the community in the event are handled first. The status loop below then
			// visits every logged-in community, not only that one.
			AlertStorageMgr.getInstance().handleCommunityLogin(event.getCommunityId());

			/*
			 * after reconnecting and logging in, check the network connection flag and if it's set then see if we are
			 * able to switch back to the status we had before the network outage
			 */
			final List<CommunityInternal> communities = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
			for (final CommunityInternal community : communities) {
				if (community.isLoggedIn()) {
					String getOldStatus = community.getStatus();
					CommunityConfig config = community.getConfig();
					// The case 2 branch sets this flag on every community at logout, so each
					// following login takes this restore branch.
					if (config.getNetworkConnectionRegained()) {
						if (config.getIsInCalendarMeeting()) {
							// The meeting status is set only when it is not already current, which
							// avoids a needless status change.
							if(!"inMeeting".equals(getOldStatus)){
								community.setStatus("inMeeting", config.getCanendarStatusMessage());
							}
							IPreferenceStore preferenceStore = ImHub.getDefault().getPreferenceStore();
							if (config.getBeforeCalMtgStatus() != null) {
								// The base status being set here should not be the calendarMeeting status
								preferenceStore.setValue("setbackStatus", config.getBeforeCalMtgStatus());
							}
						} else {
							if (config.getBeforeCalMtgStatus() != null
									&& !config.getBeforeCalMtgStatus().equals(getOldStatus)) {
								community.setStatus(config.getBeforeCalMtgStatus(), config.getBeforeCalMtgMessage());
							}
							// The saved status and message are cleared after restoring, so they
							// are applied only once.
							config.setBeforeCalMtgStatus(null);
							config.setBeforeCalMtgMessage(null);
						}
					} else {
						IPreferenceStore preferenceStore = ImHub.getDefault().getPreferenceStore();
						// Without the flag, the current status is recorded as the status to return
						// to.
						preferenceStore.setValue("setbackStatus", getOldStatus);
					}
				}
			}

			break;
		case CommunityLoginEvent.TYPE_LOGGED_OUT:
			AlertStorageMgr.getInstance().clearAlertsInMemory(event.getCommunityId());

			/* when we log out, flag the network connection as regained for the next login */
			final List<CommunityInternal> communitiesOut = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
			for (final CommunityInternal community : communitiesOut) {
				CommunityConfig config = community.getConfig();
				// This applies to every community, not only the one logging out.
				config.setNetworkConnectionRegained(true);
			}

			break;
		case CommunityLoginEvent.TYPE_LOGIN_STARTED:
			// The key store in the user's home directory is copied from the bundle only when it is
			// absent. An existing file is never overwritten.
			final File file = new File(System.getProperty("user.home") + File.separator + KEYSTORE_NAME); //$NON-NLS-1$

			if (!file.exists()) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, LogMessages.info_keyStoreNotFound);
				}

				try {
					/* Get the path to the bundled key store */
					final String fileName = OSUtils.getFilePath(ImHub.getDefault(), KEYSTORE_NAME);

					/* Create the destination file */
					final boolean created = file.createNewFile();

					// A false result from createNewFile means the file already existed by then.
					// The copy still goes ahead.
					if (created) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine(LogMessages.successCreatingKeyStore);
						}
					} else {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine(LogMessages.failureCreatingKeyStore);
						}
					}

					/* Copy the keystore to the user's home directory */
					String message;
					if (logger.isLoggable(Level.INFO)) {
						message = NLS.bind(LogMessages.info_copyingKeyStore, file.getAbsolutePath());
						logger.log(Level.INFO, message);
					}

					FileUtils.copy(new File(fileName), file);
				} catch (final Throwable e) {
					// Any Throwable is logged as a warning, so a failed copy never stops event
					// handling.
					logger.log(Level.WARNING, LogMessages.warn_exCopyingKeyStore, e);
				}
			} else {
				String message;
				if (logger.isLoggable(Level.INFO)) {
					message = LogMessages.info_keyStoreFound + ": " + file.getAbsolutePath();//$NON-NLS-1$
					logger.log(Level.INFO, message);
				}
			}

			break;
		}
	}

	public void handleCommunityStatusEvent(final CommunityStatusEvent event) {
		// Nothing to do 
	}

	public void handleCommunityLifecycleEvent(final CommunityLifecycleEvent event) {
		// Only lifecycle type 3 is handled, and it is passed on to handleCommunityDeleted.
		if (CommunityLifecycleEvent.TYPE_DELETE == event.getType()) {
			AlertStorageMgr.getInstance().handleCommunityDeleted(event.getCommunityId());
		}
	}

	public void handleCommunityServiceEvent(final CommunityServiceEvent event) {
		// Nothing to do
	}
}
