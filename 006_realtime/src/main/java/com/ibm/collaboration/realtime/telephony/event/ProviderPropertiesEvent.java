package com.ibm.collaboration.realtime.telephony.event;

import java.util.Set;

/**
 * Carries the configuration properties and the supported capabilities of a service provider
 * (type {@link CallEvent#EVENT_PROVIDER_PROPERTIES}); listeners read them as the call properties
 * event it is.
 */
public interface ProviderPropertiesEvent extends CallPropertiesEvent {

	public Set<String> getCapabilities();
}
