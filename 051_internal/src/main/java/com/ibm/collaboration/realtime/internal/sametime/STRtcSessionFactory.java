package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.ProtocolSessionFactory;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninInfo;

/**
 * Each call builds a new session from the sign-in info; nothing is cached.
 */
public class STRtcSessionFactory implements ProtocolSessionFactory {

	public synchronized RtcSession createRtcSession(SigninInfo info) {
		return new STRtcSession(info);
	}

}
