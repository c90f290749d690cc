/*
 * Creates sign-in info and sessions for this protocol. getRtcSession delegates to
 * createRtcSession, so both interfaces build sessions the same way.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.ProtocolSessionFactory;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider2;

public class STRtcSessionFactory implements ProtocolSessionFactory, IRtcSessionProvider2 {

	/**
	 * The info must be an STSigninInfo, such as the one getSigninInfo returns, or the cast throws
	 * ClassCastException.
	 */
	public synchronized RtcSession createRtcSession(SigninInfo info) {
		return new STRtcSession((STSigninInfo) info);
	}

	/** An empty sign-in info; the community fills it in from its settings. */
	public SigninInfo getSigninInfo(String providerId) {
		return new STSigninInfo();
	}

	public RtcSession getRtcSession(SigninInfo signinInfo) {
		return createRtcSession(signinInfo);
	}
}
