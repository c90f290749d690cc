/*
 * Singleton that hooks an IMListener onto the IM service of every logged-in Sametime community, so
 * IMs of type 20830 reach the phone grid code. start may first wait for the IM service to become
 * available, then registers the type and adds one listener per community, undoing those additions
 * if a community has no session. notifyLoggedIn either rebuilds the listeners when the engine is
 * already started or wakes a start that is still waiting. start, stop and notifyLoggedIn are
 * synchronized on the one instance.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.CommunityAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.im.InstantMessagingService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IMServerEngine {

	private static final Logger logger = Logger
			.getLogger(IMServerEngine.class.getPackage().getName());

	private static IMServerEngine instance = null;

	private boolean isStarted = false;

	private IMServerEngine() {
	}

	public synchronized void start(boolean wait) throws PhoneGridException {

		int waits = 0;

		// With wait true and the service unavailable, this polls at most 11 times (waits 0 through
		// 10), pausing one second each time, and then carries on even if the service never
		// appeared.
		while (wait && !CommunityAdapter.isImServiceAvailable()
				&& waits <= 10) {
			try {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.IMServerEngine_0);
				// wait releases the monitor, so the synchronized notifyLoggedIn can run and its
				// notifyAll ends the pause early; an interruption is swallowed and does not count
				// toward the limit.
				wait(1000);
				waits++;
			}
			catch (InterruptedException e) {
			}
		}

		// Holds each service and its listener in alternating slots, so the rollback below reads
		// them in pairs.
		List added = new ArrayList();
		try {
			List communities = CommunityUtil.getCommunityMgr()
					.getLoggedInCommunities();

			for (int i = 0; i < communities.size(); i++) {
				CommunityInternal community = (CommunityInternal) communities
						.get(i);
				if (community.getProviderId().equalsIgnoreCase("sametime")) {
					RtcSession rtcSession = community.getRtcSession();
					if (rtcSession == null) {
						// Throwing here removes listeners already added for earlier communities,
						// and isStarted stays false.
						throw new PhoneGridException(Errors.null_rtc_session,
								PhoneGridException.INIT_ERROR);
					}
					STSession stSession = (STSession) rtcSession
							.getProtocolSession();
					if (stSession == null) {
						throw new PhoneGridException(
								Errors.null_sametime_session, PhoneGridException.INIT_ERROR);
					}
					InstantMessagingService imService = (InstantMessagingService) stSession
							.getCompApi("com.lotus.sametime.im.ImComp");

					imService.registerImType(20830);

					// Constructing the listener also stores it in IMListener's table, which stop
					// uses to find it again.
					IMListener listener = new IMListener(community);
					imService.addImServiceListener(listener);
					added.add(imService);
					added.add(listener);
				}
			}
		}
		catch (PhoneGridException e) {
			for (int j = 0; j < added.size(); j += 2)
				((InstantMessagingService) added.get(j))
						.removeImServiceListener((IMListener) added.get(j + 1));
			throw e;
		}

		// Reached only when every Sametime community was hooked without an exception.
		isStarted = true;

	}

	/**
	 * When started, the listeners are rebuilt through start(false), so no waiting occurs and a
	 * failure is only logged; otherwise this wakes a start blocked in its wait loop.
	 */
	public synchronized void notifyLoggedIn() {
		if (isStarted) {
			stop();
			try {
				start(false);
			}
			catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		else {
			notifyAll();
		}
	}

	public boolean isStarted() {
		return isStarted;
	}

	public synchronized static IMServerEngine getInstance() {
		if (instance == null) {
			instance = new IMServerEngine();
		}
		return instance;
	}

	/*
	 * Remove the listener from all logged in Sametime communities
	 */
	public synchronized void stop() {
		// Does nothing before a successful start; communities without an RTC session are skipped,
		// not reported.
		if (isStarted) {
			List communities = CommunityUtil.getCommunityMgr()
					.getLoggedInCommunities();
			for (int i = 0; i < communities.size(); i++) {
				CommunityInternal community = (CommunityInternal) communities
						.get(i);
				if (community.getProviderId().equalsIgnoreCase("sametime")) {
					RtcSession rtcSession = community.getRtcSession();
					if (rtcSession != null) {
						STSession stSession = (STSession) rtcSession
								.getProtocolSession();
						InstantMessagingService imService = (InstantMessagingService) stSession
								.getCompApi("com.lotus.sametime.im.ImComp");

						imService.registerImType(20830);

						if (IMListener.getListener(community) != null)
							imService.removeImServiceListener(IMListener
									.getListener(community));
					}
				}
			}
			isStarted = false;
		}
	}
}
