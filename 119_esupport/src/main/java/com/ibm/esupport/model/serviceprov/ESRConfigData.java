/*
 * Wraps the enabled flag of a service channel's electronic service requests. The Boolean is
 * unboxed or dereferenced by isEnabled, equals and hashCode, so it must be non-null when any of
 * them is called.
 */
package com.ibm.esupport.model.serviceprov;

/**
 * Whether a service channel offers electronic service requests.
 */
public class ESRConfigData
{
	private Boolean enabled;
	
	public ESRConfigData( final Boolean enabled )
	{
		this.enabled = enabled;
	}
	
	public boolean isEnabled()
	{
		return this.enabled.booleanValue();
	}
	
	public boolean equals( final Object obj )
	{
	    if( obj instanceof ESRConfigData )
	    {
	        return this.enabled.equals( ( (ESRConfigData) obj ).enabled );
	    }
	    
	    return false;
	}
	
	public int hashCode()
	{
	    return this.enabled.hashCode();
	}
}
