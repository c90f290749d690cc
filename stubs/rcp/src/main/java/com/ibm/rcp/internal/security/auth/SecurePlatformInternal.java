/*
 * Stand-in for the rich-client platform's secure-login internals (com.ibm.rcp.internal.security.auth),
 * which can't be had: no platform keystore is configured, unless the system property
 * com.ibm.rcp.security.keystore.url names one.
 */
package com.ibm.rcp.internal.security.auth;

import java.net.MalformedURLException;
import java.net.URL;

public class SecurePlatformInternal
{
	private static final SecurePlatformInternal instance = new SecurePlatformInternal();

	public static SecurePlatformInternal getInstance()
	{
		return instance;
	}

	/** The platform keystore's address, or null when none is configured. */
	public URL getKeyStoreUrl()
	{
		String url = System.getProperty("com.ibm.rcp.security.keystore.url");
		try {
			return url != null ? new URL(url) : null;
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
