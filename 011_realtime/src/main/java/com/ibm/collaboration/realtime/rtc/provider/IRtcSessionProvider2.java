package com.ibm.collaboration.realtime.rtc.provider;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninInfo;

/**
 * A session provider that makes the sign-in information of its community and a session from it.
 */
public interface IRtcSessionProvider2 extends IRtcSessionProvider {

	/**
	 * @return a new, empty sign-in information for the given community provider
	 */
	public SigninInfo getSigninInfo(String providerId);

	/**
	 * @return the session that signs in with the given information
	 */
	public RtcSession getRtcSession(SigninInfo signinInfo);
}
