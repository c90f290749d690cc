package com.ibm.collaboration.realtime.servicehub;

import java.util.EventObject;

/**
 * Tells service listeners about a service of a type; type 1: the service was loaded.
 */
public class ServiceEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final String serviceType;
	private final int type;

	public ServiceEvent(String serviceType, Object service, int type)
	{
		super(service);
		this.serviceType = serviceType;
		this.type = type;
	}

	public String getServiceType()
	{
		return serviceType;
	}

	public Object getService()
	{
		return getSource();
	}

	public int getType()
	{
		return type;
	}
}
