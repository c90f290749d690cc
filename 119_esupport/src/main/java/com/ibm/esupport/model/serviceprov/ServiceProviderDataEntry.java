/*
 * Wraps a single ServiceProviderConfigData and delegates both equality and hashing to it.
 */
package com.ibm.esupport.model.serviceprov;

public class ServiceProviderDataEntry
{
	private ServiceProviderConfigData srvcProvider;
	
	public ServiceProviderDataEntry( final ServiceProviderConfigData srvcProvider )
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
	    
	    if( obj instanceof ServiceProviderDataEntry )
	    {
	        final ServiceProviderDataEntry other = (ServiceProviderDataEntry) obj;
	        
	        // A null provider in other equals any entry; otherwise the providers' own equals
	        // decides.
	        return ( other.srvcProvider != null ? other.srvcProvider.equals( this.srvcProvider ) : true );
	    }
	    
	    return false;
	}
	
	public int hashCode()
	{
	    // Requires a non-null provider; the result is that provider's id hash.
	    return this.srvcProvider.hashCode();
	}
}
