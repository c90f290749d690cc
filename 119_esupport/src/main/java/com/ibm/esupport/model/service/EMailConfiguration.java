/*
 * Holds one e-mail address as a value object: two instances are equal exactly when their address
 * strings are equal, and the hash comes from the same string, so the address must be non-null.
 */
package com.ibm.esupport.model.service;

/**
 * The address collected data is mailed to.
 */
public class EMailConfiguration
{
	private String email;
	
	public EMailConfiguration( final String email )
	{
		this.email = email;
	}
	
	public String getEmail()
	{
		return this.email;
	}
	
	public boolean equals( final Object obj )
	{
	    return ( obj instanceof EMailConfiguration ) && this.email.equals( ( (EMailConfiguration) obj ).email );
	}
	
	public int hashCode()
	{
	    return this.email.hashCode();
	}
}
