package com.ibm.collaboration.realtime;

/**
 * Builds the RtcSession of one protocol from the sign-in info.
 */
public interface ProtocolSessionFactory {

	public RtcSession createRtcSession(SigninInfo info);
}
