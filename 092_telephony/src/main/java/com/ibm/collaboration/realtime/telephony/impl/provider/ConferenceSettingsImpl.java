package com.ibm.collaboration.realtime.telephony.impl.provider;

import com.ibm.collaboration.realtime.telephony.PropertyNames;

import java.util.Properties;

/**
 * Conference settings backed by a copy of the provider's configuration properties.
 */
class ConferenceSettingsImpl implements ConferenceSettingsInternal {

	private final Properties _properties = new Properties();

	ConferenceSettingsImpl(Properties properties) {
		updateConfigurationProperties(properties);
	}

	@Override
	public synchronized Properties getConferenceSettingsProperties() {
		Properties properties = new Properties();
		properties.putAll(_properties);
		return properties;
	}

	@Override
	public String getServiceProviderId() {
		return _properties.getProperty(PropertyNames.PROPERTY_TCSPI_SERVICE_ID);
	}

	@Override
	public boolean isDynamicConferenceEnabled() {
		return Boolean.parseBoolean(_properties.getProperty(PropertyNames.PROPERTY_TCSPI_DYNAMIC_CONFERENCE_ENABLED));
	}

	@Override
	public boolean isStaticConferenceEnabled() {
		return Boolean.parseBoolean(_properties.getProperty(PropertyNames.PROPERTY_TCSPI_STATIC_CONFERENCE_ENABLED));
	}

	@Override
	public boolean reuseDynamicConferencesDialIn() {
		return Boolean.parseBoolean(_properties.getProperty("ReuseDynamicConferencesDialIn")); //$NON-NLS-1$
	}

	@Override
	public synchronized void updateConfigurationProperties(Properties properties) {
		if (properties != null) {
			_properties.putAll(properties);
		}
	}
}
