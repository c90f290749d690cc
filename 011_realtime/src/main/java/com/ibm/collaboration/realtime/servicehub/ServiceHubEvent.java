package com.ibm.collaboration.realtime.servicehub;

/**
 * An event of the service hub itself; type 1: the service hub has been initialized.
 */
public class ServiceHubEvent
{
	private final int type;

	public ServiceHubEvent(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
