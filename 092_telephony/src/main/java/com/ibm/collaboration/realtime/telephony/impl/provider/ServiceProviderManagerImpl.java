/*
 * Tracks service providers by a key built from provider id and community id, fed through
 * processCallEvent. Provider properties events create or update entries, and service available or
 * unavailable events set a provider's telephony or audio/video flag. Listeners hear of updates and
 * availability changes. Lookups return only providers that report themselves valid, and a
 * community logout invalidates and drops that community's providers. Map access holds the instance
 * lock, while listeners are called outside it.
 */
package com.ibm.collaboration.realtime.telephony.impl.provider;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.ProviderPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceListener;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;

/**
 * Keeps the service providers announced by provider properties events, keyed by provider and
 * community, marks their telephony and audio/video services available or not from the service
 * events, and tells the service listeners.
 */
class ServiceProviderManagerImpl implements ServiceProviderManagerInternal {

	private static final Logger _logger = Logger.getLogger(ServiceProviderManagerImpl.class.getPackage().getName());

	/**
	 * Keyed by ServiceProviderImpl.createUniqueId(providerId, communityId); insertion order
	 * decides which provider getProvider(providerId) finds first and the order of getProviders.
	 */
	private final Map<String, ServiceProviderInternal> _providers = new LinkedHashMap<String, ServiceProviderInternal>();

	private final ListenerList _listeners = new ListenerList();

	@Override
	public void addServiceListener(ServiceListener listener) {
		_listeners.add(listener);
	}

	@Override
	public void removeServiceListener(ServiceListener listener) {
		_listeners.remove(listener);
	}

	@Override
	public synchronized ServiceProvider getProvider(String providerId) {
		for (ServiceProviderInternal provider : _providers.values()) {
			if (provider.isValid() && provider.getId().equals(providerId)) {
				return provider;
			}
		}
		return null;
	}

	@Override
	public synchronized ServiceProvider getProvider(String providerId, String communityId) {
		// A null id returns null before any key is built.
		if (providerId == null || communityId == null) {
			return null;
		}
		ServiceProviderInternal provider = _providers.get(ServiceProviderImpl.createUniqueId(providerId, communityId));
		return provider != null && provider.isValid() ? provider : null;
	}

	@Override
	public synchronized List<ServiceProvider> getProviders() {
		// A new list on each call, holding only valid providers, so callers may change it without
		// touching the map.
		List<ServiceProvider> providers = new ArrayList<ServiceProvider>();
		for (ServiceProviderInternal provider : _providers.values()) {
			if (provider.isValid()) {
				providers.add(provider);
			}
		}
		return providers;
	}

	@Override
	public void processCallEvent(CallEvent event) {
		if (event instanceof ProviderPropertiesEvent) {
			ProviderPropertiesEvent propertiesEvent = (ProviderPropertiesEvent) event;
			updateProvider(propertiesEvent.getProperties(), propertiesEvent.getCapabilities());
		} else if (event instanceof ServiceEvent) {
			ServiceEvent serviceEvent = (ServiceEvent) event;
			boolean available = ServiceEvent.EVENT_SERVICE_AVAILABLE.equals(event.getEventType());
			// Service events of any other type are dropped without telling listeners.
			if (!available && !ServiceEvent.EVENT_SERVICE_UNAVAILABLE.equals(event.getEventType())) {
				return;
			}
			ServiceProviderInternal provider = (ServiceProviderInternal) getProvider(serviceEvent.getProviderId(),
					serviceEvent.getCommunityId());
			// Service types other than the two below change no flag, and listeners are told even
			// when no provider matches.
			if (provider != null) {
				if ("typeTelephony".equals(serviceEvent.getServiceType())) { //$NON-NLS-1$
					provider.setTelephonyAvailable(available);
				} else if ("typeAudioVideo".equals(serviceEvent.getServiceType())) { //$NON-NLS-1$
					provider.setAudioVideoAvailable(available);
				}
			}
			// processCallEvent is not synchronized, so listeners run without the manager's lock
			// held.
			for (Object listener : _listeners.getListeners()) {
				if (available) {
					((ServiceListener) listener).handleServiceAvailable(serviceEvent);
				} else {
					((ServiceListener) listener).handleServiceUnavailable(serviceEvent);
				}
			}
		}
	}

	private void updateProvider(Properties properties, Set<String> capabilities) {
		String providerId = properties.getProperty("ServiceProviderId"); //$NON-NLS-1$
		String communityId = properties.getProperty("communityId"); //$NON-NLS-1$
		// Properties lacking either id are dropped, logged only at FINE.
		if (providerId == null || communityId == null) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Provider properties without provider or community id: " + properties); //$NON-NLS-1$
			}
			return;
		}
		boolean updated;
		// The lock covers only the map read and write; listeners are called after it is released.
		synchronized (this) {
			String key = ServiceProviderImpl.createUniqueId(providerId, communityId);
			ServiceProviderInternal provider = _providers.get(key);
			updated = provider != null;
			if (updated) {
				// Capabilities are replaced only when they differ, but configuration properties
				// are merged on every event.
				if (!provider.isSameCapabilities(capabilities)) {
					provider.setSupportedCapabilities(capabilities);
				}
				provider.updateConfigurationProperties(properties);
			} else if (capabilities != null && !capabilities.isEmpty()) {
				_providers.put(key, new ServiceProviderImpl(properties, capabilities));
			}
		}
		// "serviceUpdated" goes out only for a provider that already existed, never when one is
		// first added.
		if (updated) {
			ServiceEvent event = CallEventFactory.getInstance().createServiceEvent();
			event.setEventType("serviceUpdated"); //$NON-NLS-1$
			event.setProviderId(providerId);
			event.setCommunityId(communityId);
			for (Object listener : _listeners.getListeners()) {
				((ServiceListener) listener).handleServiceUpdated(event);
			}
		}
	}

	@Override
	public synchronized void handleCommunityLogout(String communityId) {
		// Removal goes through the iterator so the map can shrink during the loop; invalidate runs
		// first so anyone still holding the object sees it as invalid.
		for (java.util.Iterator<ServiceProviderInternal> it = _providers.values().iterator(); it.hasNext();) {
			ServiceProviderInternal provider = it.next();
			if (provider.getCommunityId().equals(communityId)) {
				provider.invalidate();
				it.remove();
			}
		}
	}
}
