/*
 * Stand-in for the platform's second single sign-on token (com.ibm.rcp.security.auth): holds the
 * token as an object of one type and hands it out when that type is asked for.
 */
package com.ibm.rcp.security.auth;

public class SingleSignonToken2
{
	private final Object token;

	public SingleSignonToken2(Object token)
	{
		this.token = token;
	}

	public Object getTokenObject(Class<?> type)
	{
		return type.isInstance(token) ? token : null;
	}
}
