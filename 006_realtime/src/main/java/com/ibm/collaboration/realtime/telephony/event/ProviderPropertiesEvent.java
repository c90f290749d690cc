package com.ibm.collaboration.realtime.telephony.event;

import java.util.Properties;
import java.util.Set;

/**
 * Carries the configuration properties and the supported capabilities of a service provider
 * (type {@link CallEvent#EVENT_PROVIDER_PROPERTIES}).
 */
public interface ProviderPropertiesEvent extends CallEvent {

	public Properties getProperties();

	public Set<String> getCapabilities();
}
