/*
 * Wraps a provider id string so it can serve as a registry key through IRegistryIdentifier. A null
 * id is allowed: it equals only another null id, it hashes to 0, and toString returns it
 * unchanged.
 */
package com.ibm.esupport.model.serviceprov;

import com.ibm.esupport.client.registry.IRegistryIdentifier;

/**
 * Key of a service provider in the service provider registry.
 */
public class ServiceProviderIdentifier implements IRegistryIdentifier
{
	private String id;
	
	public ServiceProviderIdentifier( final String id )
	{
		this.id = id;
	}
	
	public String getIdString()
	{
		return this.id;
	}
	
	public boolean equals( final Object obj )
	{
	    if( obj instanceof ServiceProviderIdentifier )
	    {
	        final ServiceProviderIdentifier other = (ServiceProviderIdentifier) obj;
	        // The comparison is case-sensitive, so "vendor" and "VENDOR" are different keys here.
	        return ( this.id != null ? this.id.equals( other.id ) : other.id == null );
	    }
	    
	    return false;
	}
	
	public int hashCode()
	{
	    return ( this.id != null ? this.id.hashCode() : 0 );
	}
	
	public String toString()
	{
		return this.id;
	}
}
