/*
 * Describes a service provider by display name and id, together with its service channels, which
 * addServiceChannel extends by copying the array. Equality checks the id, display name and
 * channels, while the hash comes from the id alone.
 */
package com.ibm.esupport.model.serviceprov;

public class ServiceProviderConfigData
{
	private String displayName;
	private String id;
	private ServiceChannelData [] srvcChannels;
	
	public ServiceProviderConfigData( final String displayName, 
		   							  final String id, 
		   							  final ServiceChannelData [] srvcChannels )
	{
		this.displayName = displayName;
		this.id = id;
		this.srvcChannels = srvcChannels;
	}
	
	public String getDisplayName()
	{
		return this.displayName;
	}
	
	public String getId()
	{
		return this.id;
	}
	
	public ServiceChannelData [] getSrvcChannels()
	{
		return this.srvcChannels;
    }
    
    /**
     * Ignores null. Otherwise it copies the n existing channels into an array of length n + 1 and
     * puts the new one last. The current array must be non-null because its length is read.
     */
    public void addServiceChannel( final ServiceChannelData channel )
    {
        if( channel == null )
        {
            return;
        }
        
        final ServiceChannelData [] newArray = new ServiceChannelData[this.srvcChannels.length + 1];
        System.arraycopy( this.srvcChannels, 0, newArray, 0, this.srvcChannels.length );
        newArray[newArray.length - 1] = channel;
        this.srvcChannels = newArray;
    }
	
	public boolean equals( final Object obj )
	{
	    boolean identical = super.equals( obj );
	    
	    if( identical )
	    {
	        return true;
	    }
	    
	    if( obj instanceof ServiceProviderConfigData )
	    {
	        final ServiceProviderConfigData other = (ServiceProviderConfigData) obj;
	        
	        boolean matched = true;
	        
	        final ServiceChannelData [] otherChannels = other.getSrvcChannels();
	        final ServiceChannelData [] thisChannels = this.getSrvcChannels();
	        
	        // Channels are compared only when both arrays exist: the lengths must match and the
	        // channels must be equal index by index. If either array is null, channels are not
	        // checked at all.
	        if( otherChannels != null && thisChannels != null )
	        {
	        	if( otherChannels.length != thisChannels.length )
	        	{
	        		return false;
	        	}
	        	else
	        	{
	        		for( int i = 0; i < otherChannels.length; i++ )
	        		{
	        			matched = ( matched && otherChannels[i].equals( thisChannels[i] ) );
	        		}
	        	}
	        }
	        
	        // A null id or display name in other matches any value here.
	        if( ( other.id != null && !other.id.equals( this.id ) )
	            || ( other.displayName != null && !other.displayName.equals( this.displayName ) )
	           || ( matched == false ) )
	        {
	            return false;
	        }
	        
	        return true;
	    }
	    
	    return false;
	}
	
	public int hashCode()
	{
	    // Requires a non-null id, since its hash is read directly.
	    return this.id.hashCode();
	}
}
