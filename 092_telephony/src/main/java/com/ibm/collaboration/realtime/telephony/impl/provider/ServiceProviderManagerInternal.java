package com.ibm.collaboration.realtime.telephony.impl.provider;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProviderManager;

/**
 * Provider manager fed by the call manager with the events of the call service providers.
 */
public interface ServiceProviderManagerInternal extends ServiceProviderManager {

	/**
	 * Updates the providers from provider properties and service availability events.
	 */
	public void processCallEvent(CallEvent event);

	/**
	 * Drops the providers of a community that logged out.
	 */
	public void handleCommunityLogout(String communityId);
}
