package com.ibm.collaboration.realtime.servicehub.internal;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A loadRule element of a lazily loaded listener: the event (by class and type, or by message
 * event code) that loads it, and how many milliseconds the loading waits.
 */
public class LoadRule
{
	private final String eventClass;
	private final String eventType;
	private String messageEventCode;
	private long delay;

	public LoadRule(String eventClass, String eventType)
	{
		this.eventClass = eventClass;
		this.eventType = eventType;
	}

	public LoadRule(IConfigurationElement element)
	{
		this(element.getAttribute("eventClass"), element.getAttribute("eventType")); //$NON-NLS-1$ //$NON-NLS-2$
		messageEventCode = element.getAttribute("code"); //$NON-NLS-1$
		String delayAttr = element.getAttribute("delay"); //$NON-NLS-1$
		if (delayAttr != null)
			delay = Long.parseLong(delayAttr.trim());
	}

	public String getEventClass()
	{
		return eventClass;
	}

	public String getEventType()
	{
		return eventType;
	}

	public String getMessageEventCode()
	{
		return messageEventCode;
	}

	public long getDelay()
	{
		return delay;
	}
}
