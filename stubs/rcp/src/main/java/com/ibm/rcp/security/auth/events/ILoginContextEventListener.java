/*
 * Stand-in for the platform's login event listener (com.ibm.rcp.security.auth.events).
 */
package com.ibm.rcp.security.auth.events;

public interface ILoginContextEventListener
{
	public void handleLogin(LoginContextEvent event);

	public void handleLogout(LoginContextEvent event);
}
