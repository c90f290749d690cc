package com.ibm.collaboration.realtime.telephony.internal.provider;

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
}
