package com.ibm.esupport.model.service;

/**
 * The service resources of a software entity, merged from the entries registered for its
 * release, its version and its primary id. Each resource comes from the most specific entry
 * that has it.
 */
public class ServiceResourcesDescriptor
{
	private ServiceDataEntry [] entries;
	
	public ServiceResourcesDescriptor( final ServiceDataEntry primaryData, 
									   final ServiceDataEntry versionData, 
									   final ServiceDataEntry releaseData )
	{
		this.entries = new ServiceDataEntry[] { releaseData, versionData, primaryData };
	}
	
	public CollectorConfiguration getCollectorConfig()
	{
		for( int i = 0; i < this.entries.length; i++ )
		{
			if( this.entries[i] != null && this.entries[i].getCollectorConfig() != null )
			{
				return this.entries[i].getCollectorConfig();
			}
		}
		return null;
	}
	
	public TransferConfiguration getXferConfig()
	{
		for( int i = 0; i < this.entries.length; i++ )
		{
			if( this.entries[i] != null && this.entries[i].getXferConfig() != null )
			{
				return this.entries[i].getXferConfig();
			}
		}
		return null;
	}
	
	public boolean equals( final Object obj )
	{
	    return ( obj instanceof ServiceResourcesDescriptor )
	    	&& java.util.Arrays.equals( this.entries, ( (ServiceResourcesDescriptor) obj ).entries );
	}
	
	public int hashCode()
	{
	    return java.util.Arrays.hashCode( this.entries );
	}
}
