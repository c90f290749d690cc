/*
 * Call event carrying provider properties and capabilities, each copied into the event's own
 * collections, so later changes to the caller's objects don't reach it. A null argument leaves
 * that collection empty, and the getters return the event's own collections, so changes made
 * through them change the event.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.event.ProviderPropertiesEvent;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class ProviderPropertiesEventImpl
	extends CallEventImpl
	implements ProviderPropertiesEvent
{

	private static final long serialVersionUID = 1L;

	private final Properties _properties = new Properties();
	private final Set<String> _capabilities = new HashSet<String>();

	ProviderPropertiesEventImpl(Properties properties, Set<String> capabilities)
	{
		super();
		setEventType(EVENT_PROVIDER_PROPERTIES);
		if (properties != null)
		{
			_properties.putAll(properties);
		}
		if (capabilities != null)
		{
			_capabilities.addAll(capabilities);
		}
	}

	public Properties getProperties()
	{
		return _properties;
	}

	/**
	 * Replaces the contents of the event's properties object rather than the object itself; null
	 * simply clears it.
	 */
	public void setProperties(Properties properties)
	{
		_properties.clear();
		if (properties != null)
		{
			_properties.putAll(properties);
		}
	}

	public Set<String> getCapabilities()
	{
		return _capabilities;
	}
}
