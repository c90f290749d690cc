/*
 * Stand-in for the rich-client platform's secure login (com.ibm.rcp.security.auth), which can't be
 * had: the platform login is not enabled, and its login context holds an empty subject. A login
 * asks for no key; it marks the platform user logged in and tells the listeners (events begin,
 * success, method end). Where the setting com.ibm.rcp.security.auth.loginConfig names a login
 * configuration that a plug-in provides, the login is enabled and runs it (ExtLoginModuleProxy); a
 * failed one tells the listeners of the error and is thrown.
 */
package com.ibm.rcp.security.auth;

import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.events.LoginContextEvent;
import com.ibm.rcp.security.auth.service.ILoginContextService;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

public class SecurePlatform
{
	private static final String CONFIG = System.getProperty("com.ibm.rcp.security.auth.loginConfig");

	private static final ILoginContextService loginContext = new ILoginContextService()
	{
		private final Subject subject = new Subject();
		private final CopyOnWriteArrayList<ILoginContextEventListener> listeners = new CopyOnWriteArrayList<ILoginContextEventListener>();
		private volatile boolean loggedIn;

		public Subject getSubject()
		{
			return subject;
		}

		public void login() throws LoginException
		{
			fire(LoginContextEvent.BEGIN, null);
			try {
				if (isEnabled()) {
					ExtLoginModuleProxy.login(CONFIG, subject);
				}
			} catch (LoginException e) {
				fire(LoginContextEvent.ERROR, e);
				fire(LoginContextEvent.METHOD_END, null);
				throw e;
			}
			loggedIn = true;
			fire(LoginContextEvent.SUCCESS, null);
			fire(LoginContextEvent.METHOD_END, null);
		}

		public boolean isLoggedIn()
		{
			return loggedIn;
		}

		public void addListener(ILoginContextEventListener listener)
		{
			listeners.addIfAbsent(listener);
		}

		public void removeListener(ILoginContextEventListener listener)
		{
			listeners.remove(listener);
		}

		private void fire(int type, Exception error)
		{
			LoginContextEvent event = new LoginContextEvent(type, isEnabled() ? CONFIG : "platform", error);
			for (ILoginContextEventListener l : listeners) {
				l.handleLogin(event);
			}
		}
	};

	private SecurePlatform()
	{
	}

	public static boolean isEnabled()
	{
		return CONFIG != null;
	}

	public static boolean isLoggedIn()
	{
		return loginContext.isLoggedIn();
	}

	public static ILoginContextService getLoginContext()
	{
		return loginContext;
	}
}
