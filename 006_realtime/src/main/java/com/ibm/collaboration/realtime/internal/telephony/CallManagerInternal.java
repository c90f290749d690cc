package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.service.CallServiceProvider;

/**
 * Defines methods in the {@link CallManager} that are used internally.
 */
public interface CallManagerInternal extends CallManager, CallListener {

	/**
	 * This method will return the service provider, or null if one does not
	 * exist, without attempting to load one.
	 * 
	 * @return service provider or null if it doesn't exist.
	 */
	public CallServiceProvider getCallServiceProviderNoInit();
}
