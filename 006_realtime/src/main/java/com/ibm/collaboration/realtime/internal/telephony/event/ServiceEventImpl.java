/*
 * Carries service-level details (community, provider and service type) on top of the call event
 * fields. All three start null and are set without checks. The event type comes from the factory
 * or the caller, since this constructor sets none.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;

public class ServiceEventImpl
	extends CallEventImpl
	implements ServiceEvent
{

	private String _communityId = null;
	private String _providerId = null;
	private String _serviceType = null;
	private static final long serialVersionUID = 1L;

	ServiceEventImpl ()
	{
		super();
	}

	public String getCommunityId()
	{
		return _communityId;
	}

	public String getServiceType()
	{
		return _serviceType;
	}

	public void setServiceType(String serviceType)
	{
		_serviceType =serviceType;
	}

	public void setCommunityId(String communityId )
	{
		_communityId = communityId;
	}

	public String getProviderId()
	{
		return _providerId;
	}

	public void setProviderId(String providerId)
	{
		_providerId = providerId;
	}

}
