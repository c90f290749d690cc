package com.ibm.collaboration.realtime.telephony.internal.provider;

import java.util.List;

/**
 * Knows the service providers announced by the call service providers, per community.
 */
public interface ServiceProviderManager {

	public void addServiceListener(ServiceListener listener);

	public void removeServiceListener(ServiceListener listener);

	/**
	 * @return the first valid provider with this id in any community, or null.
	 */
	public ServiceProvider getProvider(String providerId);

	/**
	 * @return the valid provider with this id in the community, or null.
	 */
	public ServiceProvider getProvider(String providerId, String communityId);

	/**
	 * @return the valid providers.
	 */
	public List<ServiceProvider> getProviders();
}
