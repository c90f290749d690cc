/*
 * Describes one ftp upload target as a display label, a server URL and a directory path. Instances
 * act as values, so the array equality in FtpConfiguration depends on this class.
 */
package com.ibm.esupport.model.service;

/**
 * One ftp server and directory collected data can be uploaded to.
 */
public class FtpUploadConfiguration
{
	private String label;
	private String serverURL;
	private String uploadPath;
	
	public FtpUploadConfiguration( final String label, 
								   final String serverURL, 
								   final String uploadPath )
	{
		this.label = label;
		this.serverURL = serverURL;
		this.uploadPath = uploadPath;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	public String getServerURL()
	{
		return this.serverURL;
	}
	
	public String getUploadPath()
	{
		return this.uploadPath;
	}
	
	/**
	 * All three fields are compared with String.equals, so this object's own fields must be
	 * non-null.
	 */
	public boolean equals( final Object obj )
	{
	    if( obj instanceof FtpUploadConfiguration )
	    {
	        final FtpUploadConfiguration other = (FtpUploadConfiguration) obj;
	        return this.label.equals( other.label ) && this.serverURL.equals( other.serverURL )
	        	&& this.uploadPath.equals( other.uploadPath );
	    }
	    
	    return false;
	}
	
	public int hashCode()
	{
	    // The hash leaves out the label and combines the other two hashes with a bitwise AND. It
	    // still agrees with equals, because equal objects share both strings.
	    return this.serverURL.hashCode() & this.uploadPath.hashCode();
	}
}
