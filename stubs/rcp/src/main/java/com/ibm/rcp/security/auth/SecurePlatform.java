/*
 * Stand-in for the rich-client platform's secure login (com.ibm.rcp.security.auth), which can't be
 * had: the platform login is not enabled, and its login context holds an empty subject.
 */
package com.ibm.rcp.security.auth;

import com.ibm.rcp.security.auth.service.ILoginContextService;

import javax.security.auth.Subject;

public class SecurePlatform
{
	private static final ILoginContextService loginContext = new ILoginContextService()
	{
		private final Subject subject = new Subject();

		public Subject getSubject()
		{
			return subject;
		}
	};

	private SecurePlatform()
	{
	}

	public static boolean isEnabled()
	{
		return false;
	}

	public static ILoginContextService getLoginContext()
	{
		return loginContext;
	}
}
