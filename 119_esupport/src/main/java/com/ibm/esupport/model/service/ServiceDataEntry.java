/*
 * Bundles what one extension contributes for a software entity: a collector configuration, a
 * transfer configuration, an electronic service request configuration and the key of a service
 * provider. ServiceResourcesDescriptor holds up to three of these and, for each resource, takes
 * the first non-null one in release, version, primary order.
 */
package com.ibm.esupport.model.service;

import com.ibm.esupport.model.serviceprov.ServiceProviderIdentifier;

/**
 * The service resources one extension registers for a software entity; any part may be null.
 */
public class ServiceDataEntry
{
	private CollectorConfiguration collectorConfig;
	private TransferConfiguration xferConfig;
	private ESRConfiguration esrConfig;
	private ServiceProviderIdentifier serviceProviderId;
	
	/**
	 * Nothing is checked and no field is reassigned. The class does not override equals, so arrays
	 * of entries compare by identity.
	 */
	public ServiceDataEntry( final CollectorConfiguration collectorConfig, 
							 final TransferConfiguration xferConfig, 
							 final ESRConfiguration esrConfig, 
							 final ServiceProviderIdentifier serviceProviderId )
	{
		this.collectorConfig = collectorConfig;
		this.xferConfig = xferConfig;
		this.esrConfig = esrConfig;
		this.serviceProviderId = serviceProviderId;
	}
	
	public CollectorConfiguration getCollectorConfig()
	{
		return this.collectorConfig;
	}
	
	public TransferConfiguration getXferConfig()
	{
		return this.xferConfig;
	}
	
	public ESRConfiguration getESRConfig()
	{
		return this.esrConfig;
	}
	
	public ServiceProviderIdentifier getServiceProviderId()
	{
		return this.serviceProviderId;
	}
}
