/*
 * Stand-in for the rich-client platform's login context service (com.ibm.rcp.security.auth).
 */
package com.ibm.rcp.security.auth.service;

import com.ibm.rcp.security.auth.events.ILoginContextEventListener;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

/**
 * Login service that gives the subject, runs the login, reports whether it succeeded and takes
 * event listeners.
 */
public interface ILoginContextService
{
	public Subject getSubject();

	public void login() throws LoginException;

	public boolean isLoggedIn();

	public void addListener(ILoginContextEventListener listener);

	public void removeListener(ILoginContextEventListener listener);
}
