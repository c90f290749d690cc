/*
 * Stand-in for the platform's sign-on cookie (com.ibm.rcp.security.auth).
 */
package com.ibm.rcp.security.auth;

import java.util.Date;

/**
 * Holds a cookie of which only name and value get set; the other getters give null or 0.
 */
public class HttpCookie
{
	private final String name;
	private final String value;
	private String domain;
	private String path;
	private int version;
	private Date expires;

	public HttpCookie(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getPath()
	{
		return path;
	}

	public int getVersion()
	{
		return version;
	}

	public Date getExpires()
	{
		return expires;
	}
}
