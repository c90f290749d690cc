/*
 * Keeps one eagerly built factory that hands out a single shared provider manager, builds fresh
 * conference settings from configuration properties, and on first request loads the meeting
 * conference settings manager from the Eclipse extension registry and caches it.
 */
package com.ibm.collaboration.realtime.telephony.impl.provider;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingConferenceSettingsManager;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProviderManager;

import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Creates the provider manager and the conference settings of providers.
 */
public class ProviderFactoryInternal extends ProviderFactory {

	/**
	 * Created when the class loads; the private constructor keeps this the only instance.
	 */
	private static final ProviderFactoryInternal _instance = new ProviderFactoryInternal();

	/**
	 * Every createServiceProviderManager call returns this same object, so all callers share one
	 * set of providers and listeners.
	 */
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
		// Nothing is cached here: each call builds a new settings object from the given
		// properties.
		return new ConferenceSettingsImpl(configProperties);
	}

	/** Extension point through which the meetings part contributes its call-in info manager. */
	public static final String MEETING_CONFERENCE_SETTINGS_MANAGER_POINT = "com.ibm.collaboration.realtime.telephony.core.meetingConferenceSettingsManager"; //$NON-NLS-1$

	/**
	 * Stays null until a lookup succeeds, so a call that threw is retried on the next request.
	 */
	private MeetingConferenceSettingsManager _meetingConferenceSettingsManager = null;

	@Override
	public synchronized MeetingConferenceSettingsManager getMeetingConferenceSettingsManager() throws TelephonyServiceException {
		if (_meetingConferenceSettingsManager == null) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			// Without a registry the lookup is treated as finding nothing, so the call ends in the
			// exception below.
			IConfigurationElement[] elements = registry == null ? new IConfigurationElement[0]
					: registry.getConfigurationElementsFor(MEETING_CONFERENCE_SETTINGS_MANAGER_POINT);
			if (elements.length == 0) {
				throw new TelephonyServiceException("No meeting conference settings manager is contributed"); //$NON-NLS-1$
			}
			try {
				// Only the first contributed element is used; any further contributions are
				// ignored.
				_meetingConferenceSettingsManager = (MeetingConferenceSettingsManager) elements[0].createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				// The CoreException is wrapped and the cached field stays null.
				throw new TelephonyServiceException(e);
			}
		}
		return _meetingConferenceSettingsManager;
	}
}
