package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.SigninInfo;

/** The sign-in info of a community server session, as the session provider hands it out. */
public class STSigninInfo extends SigninInfo {

	/** The protocol id this provider's tools are registered under. */
	public STSigninInfo() {
		setProtocolId("Sametime"); //$NON-NLS-1$
	}
}
