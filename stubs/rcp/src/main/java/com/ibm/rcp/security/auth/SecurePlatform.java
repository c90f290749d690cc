/*
 * Stand-in for the rich-client platform's secure login (com.ibm.rcp.security.auth), which can't be
 * had: the platform login is not enabled, and its login context holds an empty subject. A login
 * asks for no key; it marks the platform user logged in and tells the listeners (events begin,
 * success, method end).
 */
package com.ibm.rcp.security.auth;

import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.events.LoginContextEvent;
import com.ibm.rcp.security.auth.service.ILoginContextService;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.security.auth.Subject;

public class SecurePlatform
{
	private static final ILoginContextService loginContext = new ILoginContextService()
	{
		private final Subject subject = new Subject();
		private final CopyOnWriteArrayList<ILoginContextEventListener> listeners = new CopyOnWriteArrayList<ILoginContextEventListener>();
		private volatile boolean loggedIn;

		public Subject getSubject()
		{
			return subject;
		}

		public void login()
		{
			fire(LoginContextEvent.BEGIN);
			loggedIn = true;
			fire(LoginContextEvent.SUCCESS);
			fire(LoginContextEvent.METHOD_END);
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

		private void fire(int type)
		{
			LoginContextEvent event = new LoginContextEvent(type, "platform", null);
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
		return false;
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
