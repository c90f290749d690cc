package com.ibm.collaboration.realtime.telephony.impl.provider;

import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProviderManager;

import java.util.Properties;

/**
 * Creates the provider manager and the conference settings of providers.
 */
public class ProviderFactoryInternal extends ProviderFactory {

	private static final ProviderFactoryInternal _instance = new ProviderFactoryInternal();

	private final ServiceProviderManagerInternal _manager = new ServiceProviderManagerImpl();

	private ProviderFactoryInternal() {
	}

	public static ProviderFactoryInternal getInstanceInternal() {
		return _instance;
	}

	@Override
	public ServiceProviderManager createServiceProviderManager() {
		return _manager;
	}

	public ConferenceSettingsInternal createConferenceSettings(Properties configProperties) {
		return new ConferenceSettingsImpl(configProperties);
	}
}
