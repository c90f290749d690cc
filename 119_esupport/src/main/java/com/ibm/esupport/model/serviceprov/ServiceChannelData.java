package com.ibm.esupport.model.serviceprov;

public class ServiceChannelData
{
	private ESRConfigData esrConfig;
	private BasicServiceConfigData basicSrvc;
	
	public ServiceChannelData( final ESRConfigData esrConfig, 
   						       final BasicServiceConfigData basicSrvc )
	{
		this.esrConfig = esrConfig;
		this.basicSrvc = basicSrvc;
	}
	
	public ESRConfigData getESRConfig()
	{
		return this.esrConfig;
	}
	
	public BasicServiceConfigData getBasicSrvc()
	{
		return this.basicSrvc;
	}
	
	public boolean equals( final Object obj )
	{
	    boolean identical = super.equals( obj );
	    
	    if( identical )
	    {
	        return true;
	    }
	    
	    if( obj instanceof ServiceChannelData )
	    {
	        final ServiceChannelData other = (ServiceChannelData) obj;
	        
	        // Only one field decides. When other.basicSrvc is set, esrConfig is ignored. When both
	        // fields of obj are null, any ServiceChannelData matches.
	        return ( other.basicSrvc != null ? other.basicSrvc.equals( this.basicSrvc ) : 
	                 ( other.esrConfig != null ? other.esrConfig.equals( this.esrConfig ) : true ) );
	    }
	    
	    return false;
	}
	
	public int hashCode()
	{
	    // equals matches on either field, and an instance with both fields null matches any
	    // ServiceChannelData, so equal instances are only guaranteed a shared hash if it is constant.
	    return ServiceChannelData.class.hashCode();
	}
}
