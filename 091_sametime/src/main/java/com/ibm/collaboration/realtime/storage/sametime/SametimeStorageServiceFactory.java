package com.ibm.collaboration.realtime.storage.sametime;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.storage.IStorageService;
import com.ibm.collaboration.realtime.storage.IStorageServiceFactory;
import com.ibm.collaboration.realtime.storage.sametime.strings.LogMessages;
import com.lotus.sametime.core.comparch.STSession;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A SametimeStorageServiceFactory is used to create storage services for new sessions.
 * 
 */
public class SametimeStorageServiceFactory implements IStorageServiceFactory, SigninListener {

	private static final Logger logger = Logger
			.getLogger(SametimeStorageServiceFactory.class.getPackage().getName());

	/**
	 * Holds one service per session. Entries are removed only on sign-out.
	 */
	private final Map<RtcSession, SametimeStorageService> svcCache = new HashMap<RtcSession, SametimeStorageService>();

	/**
	 * Get the storage service for the specified session. This method returns the same
	 * instance of the storage service for the life of the session.
	 * 
	 * @param session
	 *            the session the service is associated with
	 */
	public IStorageService getStorageService(RtcSession session) {

		SametimeStorageService storageService = null;

		// The lookup, creation and put share one lock, so concurrent callers for the same session
		// get the same instance.
		synchronized (svcCache) {
			storageService = svcCache.get(session);

			// A null session creates nothing, logs at info level and returns null.
			if (session != null) {
				if (storageService == null) {
					// Registered once per newly cached session, so that sign-out evicts the
					// service.
					session.addSigninListener(this);

					STSession stSession = (STSession) session.getProtocolSession();
					storageService = new SametimeStorageService(stSession);
					svcCache.put(session, storageService);
				}
			} else {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, LogMessages.info_SametimeStorageServiceFactory_0);
				}
			}
		}

		return storageService;
	}

	public void signedIn(SigninEvent signinEvent) {
	}

	public void signedOut(SigninEvent signinEvent) {
		// After eviction, the next call for that session creates a fresh service.
		if (signinEvent != null && signinEvent.getSession() != null) {
			RtcSession session = signinEvent.getSession();
			synchronized (svcCache) {
				svcCache.remove(session);
			}
		}
	}
}
