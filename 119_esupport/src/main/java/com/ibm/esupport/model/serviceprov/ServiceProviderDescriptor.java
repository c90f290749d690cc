/*
 * Wraps one ServiceProviderConfigData and defers equality and hashing to that provider.
 */
package com.ibm.esupport.model.serviceprov;

public class ServiceProviderDescriptor
{
	private ServiceProviderConfigData srvcProvider;
	
	public ServiceProviderDescriptor( final ServiceProviderConfigData srvcProvider )
	{
		this.srvcProvider = srvcProvider;
	}
	
	public ServiceProviderConfigData getSrvcProvider()
	{
		return this.srvcProvider;
	}
	
	public boolean equals( final Object obj )
	{
	    boolean identical = super.equals( obj );
	    
	    if( identical )
	    {
	        return true;
	    }
	    
	    if( obj instanceof ServiceProviderDescriptor )
	    {
	        final ServiceProviderDescriptor other = (ServiceProviderDescriptor) obj;
	        
	        // When other has no provider, this returns true without looking at this provider;
	        // otherwise the two providers are compared.
	        return ( other.srvcProvider != null ? other.srvcProvider.equals( this.srvcProvider ) : true );   
	    }
	    
	    return false;
	}
	
	public int hashCode()
	{
	    // The provider must be non-null, because its hashCode is called directly.
	    return this.srvcProvider.hashCode();
	}
}
