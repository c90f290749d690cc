/*
 * Pairs the label shown for a service request id with the ftp targets that collected data may be
 * uploaded to. Equality and hash use only the target array, and both compare it element by element
 * in order.
 */
package com.ibm.esupport.model.service;

import java.util.Arrays;

/**
 * The ftp upload targets of a product and the label of its service request id.
 */
public class FtpConfiguration
{
	private String serviceRequestIdLabel;
	private FtpUploadConfiguration [] uploadConfigs;
	
	public FtpConfiguration( final String serviceRequestIdLabel, 
							 final FtpUploadConfiguration [] uploadConfigs )
	{
		this.serviceRequestIdLabel = serviceRequestIdLabel;
		this.uploadConfigs = uploadConfigs;
	}
	
	public String getServiceRequestIdLabel()
	{
		return this.serviceRequestIdLabel;
	}
	
	public FtpUploadConfiguration [] getUploadConfigs()
	{
		return this.uploadConfigs;
	}
	
	public boolean equals( final Object obj )
	{
	    // The label is not compared, so two configurations with the same targets in the same order
	    // are equal even if their labels differ.
	    return ( obj instanceof FtpConfiguration )
	    	&& Arrays.equals( this.uploadConfigs, ( (FtpConfiguration) obj ).uploadConfigs );
	}
	
	public int hashCode()
	{
	    return Arrays.hashCode( this.uploadConfigs );
	}
}
