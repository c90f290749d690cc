package com.ibm.collaboration.realtime.telephony.internal.service;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * A call service provider that passes each call on to one of several providers.
 */
public interface CallServiceProviderFacade extends CallServiceProvider {

	/**
	 * @return the provider that serves the given call.
	 */
	public CallServiceProvider getCallServiceProvider(CallId callId) throws TelephonyServiceException;
}
