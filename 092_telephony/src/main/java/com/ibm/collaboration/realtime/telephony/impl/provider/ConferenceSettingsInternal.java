package com.ibm.collaboration.realtime.telephony.impl.provider;

import com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings;

import java.util.Properties;

/**
 * Conference settings kept in step with the provider's configuration properties.
 */
public interface ConferenceSettingsInternal extends ConferenceSettings {

	/**
	 * @return a copy of the settings properties.
	 */
	public Properties getConferenceSettingsProperties();

	/**
	 * Merges the given properties into the settings.
	 */
	public void updateConfigurationProperties(Properties properties);
}
