package com.ibm.collaboration.realtime.telephony.internal.provider;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.impl.provider.ProviderFactoryInternal;

/**
 * Entry to the service providers known to the telephony core.
 */
public abstract class ProviderFactory {

	public static ProviderFactory getInstance() {
		return ProviderFactoryInternal.getInstanceInternal();
	}

	/**
	 * @return the provider manager (one per client).
	 */
	public abstract ServiceProviderManager createServiceProviderManager();

	/**
	 * The manager of meeting call-in information, contributed by the meetings part.
	 *
	 * @throws TelephonyServiceException when no manager is contributed or it cannot be made
	 */
	public abstract MeetingConferenceSettingsManager getMeetingConferenceSettingsManager() throws TelephonyServiceException;
}
