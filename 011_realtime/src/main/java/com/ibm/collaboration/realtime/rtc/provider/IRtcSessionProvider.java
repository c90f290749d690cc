package com.ibm.collaboration.realtime.rtc.provider;

/**
 * A service that makes the real-time sessions of one kind of community. Its implementations are
 * found through the service hub under SVC_TYPE; each community provider names the one it uses.
 */
public interface IRtcSessionProvider {

	public static final String SVC_TYPE = IRtcSessionProvider.class.getName();
}
