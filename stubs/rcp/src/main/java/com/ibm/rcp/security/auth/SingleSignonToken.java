/*
 * Stand-in for the platform's single sign-on token (com.ibm.rcp.security.auth), a private
 * credential holding the sign-on cookies a login obtained.
 */
package com.ibm.rcp.security.auth;

import org.apache.commons.httpclient.Cookie;

public class SingleSignonToken
{
	private final Cookie[] cookies;

	public SingleSignonToken(Cookie[] cookies)
	{
		this.cookies = cookies;
	}

	public Cookie[] getSsoTokens()
	{
		return cookies;
	}
}
