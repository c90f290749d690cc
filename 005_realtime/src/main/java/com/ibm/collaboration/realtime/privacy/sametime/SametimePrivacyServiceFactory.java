/*
 * Lazily builds one SametimePrivacyService per RtcSession and caches it in a map keyed by the
 * session. Building a service also registers the factory as a sign-in listener on that session, so
 * a later sign-out evicts the entry and the next request creates a fresh service. A null session
 * gets null back and an info log.
 */
package com.ibm.collaboration.realtime.privacy.sametime;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.community.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.privacy.IPrivacyService;
import com.ibm.collaboration.realtime.privacy.IPrivacyServiceFactory;
import com.lotus.sametime.core.comparch.STSession;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SametimePrivacyServiceFactory implements IPrivacyServiceFactory, SigninListener {

	private static final Logger logger = Logger.getLogger(SametimePrivacyServiceFactory.class.getPackage().getName()) ;

	/** RtcSession-SametimePrivacyService cache */
	private final Map<RtcSession, SametimePrivacyService> svcCache = new HashMap<RtcSession, SametimePrivacyService>() ;

	public SametimePrivacyServiceFactory() {}

	/**
	 * @return An {@link IPrivacyService} that is specific to the given RtcSession,
	 *	or null if no RtcSession is given
	 */
	@Override
	public IPrivacyService getPrivacyService(RtcSession rtcSession) {

		// HashMap accepts a null key, and nothing is ever stored under null, so a null session
		// leaves svc null here.
		SametimePrivacyService svc = svcCache.get(rtcSession) ;
		if (rtcSession != null) {
			if (svc == null) {
				// Registering before caching ties the entry's lifetime to the session's sign-out.
				rtcSession.addSigninListener(this) ;
				STSession stSession = (STSession) rtcSession.getProtocolSession() ;
				CommunityInternal community = CommunityUtil.getCommunityByRtcSession(rtcSession) ;
				svc = new SametimePrivacyService(stSession, community.getId()) ;
				svcCache.put(rtcSession, svc) ;
			}
		}
		else {
			logger.log(Level.INFO, LogMessages.info_stPrivServiceNotAvailable) ;
		}
		return svc ;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void signedIn(SigninEvent event) {}

	/**
	 * {@inheritDoc}
	 * <p>Removes the RtcSession from SametimePrivacyService cache.
	 */
	@Override
	public void signedOut(SigninEvent event) {
		RtcSession rtcSession = event.getSession() ;
		// This only evicts the entry; the next getPrivacyService call for this session rebuilds
		// the service.
		this.svcCache.remove(rtcSession) ;
	}
}
