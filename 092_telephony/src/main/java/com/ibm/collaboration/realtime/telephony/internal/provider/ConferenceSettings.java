package com.ibm.collaboration.realtime.telephony.internal.provider;

/**
 * Conference settings of a service provider, read from its configuration properties.
 */
public interface ConferenceSettings {

	public String getServiceProviderId();

	public boolean isDynamicConferenceEnabled();

	public boolean isStaticConferenceEnabled();

	public boolean reuseDynamicConferencesDialIn();
}
