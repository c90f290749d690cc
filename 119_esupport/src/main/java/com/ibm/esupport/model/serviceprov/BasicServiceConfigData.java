/*
 * Describes a basic service channel by display name, id, site URL and description. Equality uses
 * the id, the site URL and the display name, and the hash uses the id alone.
 */
package com.ibm.esupport.model.serviceprov;

/**
 * A basic service channel: a service web site of the provider.
 */
public class BasicServiceConfigData
{
	private String displayName;
	private String id;
	private String siteUrl;
	private String description;
	
	public BasicServiceConfigData( final String displayName, 
								   final String id, 
								   final String siteUrl, 
								   final String description )
	{
		this.displayName = displayName;
		this.id = id;
		this.siteUrl = siteUrl;
		this.description = description;
	}
	
	public String getDisplayName()
	{
		return this.displayName;
	}
	
	public String getId()
	{
		return this.id;
	}
	
	public String getSiteUrl()
	{
		return this.siteUrl;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	/**
	 * The description does not take part, so two channels that differ only in their description
	 * are equal. The three compared fields of this object must be non-null.
	 */
	public boolean equals( final Object obj )
	{
	    if( obj instanceof BasicServiceConfigData )
	    {
	        final BasicServiceConfigData other = (BasicServiceConfigData) obj;
	        return this.id.equals( other.id ) && this.siteUrl.equals( other.siteUrl )
	        	&& this.displayName.equals( other.displayName );
	    }
	    
	    return false;
	}
	
	public int hashCode()
	{
	    // Hashing on the id alone is consistent with equals, because equal objects always share
	    // their id.
	    return this.id.hashCode();
	}
}
