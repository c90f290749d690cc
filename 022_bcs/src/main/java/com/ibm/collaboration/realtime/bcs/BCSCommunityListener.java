/*
 * Reacts to events for the community that CommunityAdapter resolves from preferences. Login and
 * lifecycle events start or refresh the plug-in's login, and logout events end it and clear the
 * cached principal name. Status events go to every registered SametimeStatusListener. Whether
 * logins use a server token or a user name lookup is fixed by the useTokens preference when the
 * listener is constructed.
 */
package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.rtc.web.utils.HTTPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BCSCommunityListener implements CommunityListener {

	/**
	 * Static, so status listeners registered once are shared by every instance; a listener added
	 * twice is notified twice.
	 */
	private static List sametimeStatusListeners = new ArrayList();
	/**
	 * Created on the first non-token login and reused, so CommunityAdapter.hasUserName, which
	 * removes before adding, keeps it registered only once.
	 */
	private CommunityAdapterUserIdListener listener = null;
	private static Logger logger = Logger.getLogger(BCSCommunityListener.class.getName());
	/**
	 * Read once at construction; later preference changes do not affect this instance.
	 */
	private boolean useTokens = BroadcastSuitePlugIn.getDefault().getPluginPreferences().getBoolean("useTokens");

	public BCSCommunityListener() {}

	@Override
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent clevent) {

		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Trace entering method: handleCommunityLifecycleEvent(bcs)");
			logger.log(Level.FINEST, "handleCommunityLifecycleEvent(bcs): useTokens[{0}], eventType[{1}], eventCommunityId[{2}]", new Object[]{Boolean.valueOf(useTokens), Integer.valueOf(clevent.getType()), clevent.getCommunityId()});
		}

		// only type 5 lifecycle events for the configured community carry a login token
		if(useTokens && (clevent.getType() == 5) && clevent.getCommunityId().equals(CommunityAdapter.getCommunity().getId())){
			String loginToken = clevent.getLoginToken();
			// A token that arrives after startup while already logged in only refreshes the HTTP
			// token; otherwise it drives a full login.
			if (!BroadcastSuitePlugIn.firstTimeSinceStartUp && BroadcastSuitePlugIn.isLoggedIn()) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "handleCommunityLifecycleEvent(bcs): login token updated");
				}
				HTTPUtils.updateSametimeToken(loginToken);
			} else {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "handleCommunityLifecycleEvent(bcs): firing login");
				}
				BroadcastSuitePlugIn.getDefault().handleLogIn(loginToken);
			}
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Trace exiting method: handleCommunityLifecycleEvent(bcs)");
		}
	} 

	@Override
	public void handleCommunityServiceEvent(CommunityServiceEvent csevent) {
	} 

	@Override
	public void handleCommunityStatusEvent(CommunityStatusEvent cse) {
		// Null statuses are dropped.
		if (cse.getStatus() != null) {
			for (SametimeStatusListener statusListener : (List<SametimeStatusListener>) sametimeStatusListeners) {
				statusListener.handleStatusChange(cse.getStatus());
			}
		}
	} 

	@Override
	public void handleCommunityLoginEvent(CommunityLoginEvent cle) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Trace entering method: handleCommunityLoginEvent(bcs)");
		}
		// Events for other communities are ignored.
		if (cle.getCommunityId()
				.equals(CommunityAdapter.getCommunity().getId())) {
			// Type 1 leads to a login path and type 2 to logout.
			if (1 == cle.getType()){
				if(useTokens){
					String loginToken = CommunityAdapter.getCommunity().getConfig().getLoginToken();
					// Without a configured token, the plug-in is told to wait rather than log in.
					if (loginToken != null) {
						if (logger.isLoggable(Level.FINEST)) {
							logger.log(Level.FINEST, "handleCommunityLoginEvent(bsc): fire login event via token");
						}
						BroadcastSuitePlugIn.getDefault().handleLogIn(loginToken);
					} else {
						if (logger.isLoggable(Level.FINEST)) {
							logger.log(Level.FINEST, "handleCommunityLoginEvent(bcs): notify listeners waiting for token");
						}
						BroadcastSuitePlugIn.getDefault().handleWaitingForToken();
					}
				}else {
					if (listener == null) {
						listener = new CommunityAdapterUserIdListener() {
							// Runs once the email lookup finishes and logs in only if the
							// community is still logged in by then.
							public void userIdAvailable() {
								boolean loggedIn = CommunityAdapter.getCommunity().isLoggedIn();
								if (logger.isLoggable(Level.FINEST)) {
									logger.log(Level.FINEST, "handleCommunityLoginEvent(bcs): userIdAvailable firing login event = " + loggedIn);
								}
								if (loggedIn) {
									BroadcastSuitePlugIn.getDefault().handleLogIn(null);
								}
							}
						};

					}
					// True means the user name is settled now, so login proceeds at once; false
					// means the lookup is pending and the listener above will log in later.
					boolean hasUserName =   CommunityAdapter.hasUserName(listener);
					if(hasUserName){
						if (logger.isLoggable(Level.FINEST)) {
							logger.log(Level.FINEST, "handleCommunityLoginEvent(bcs): hasUserName firing login event");
						}

						BroadcastSuitePlugIn.getDefault().handleLogIn(null);
					}
				}
			} else if (2 == cle.getType()) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "handleCommunityLoginEvent(bcs): firing logout event");
				}
				BroadcastSuitePlugIn.getDefault().handleLogOut();
				// Clearing the cached principal name makes the next login fetch it again.
				CommunityAdapter.loggedOut();
			}
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Trace exiting method: handleCommunityLoginEvent(bcs)");
		}
	}

	public static void addSametimeStatusListener(SametimeStatusListener sml) {
		sametimeStatusListeners.add(sml);
	}
}
