package com.ibm.collaboration.realtime.login;

/**
 * The interface for login services. Login services are responsible for providing the magic required
 * to put a user into a community.
 */
public interface ILoginService {
	/**
	 * The fully qualified interface name, used as the key for looking up login services.
	 */
	public static final String SVC_TYPE = ILoginService.class.getName();

	/**
	 * Adds a listener.
	 * 
	 * @param listener
	 */
	public void addLoginListener(ILoginListener listener);

	/**
	 * Removes a listener.
	 * 
	 * @param listener
	 * @see #addLoginListener
	 */
	public void removeLoginListener(ILoginListener listener);

	/**
	 * Starts a login.
	 * 
	 * @param context
	 * @throws LoginException
	 */
	public void login(LoginContext context) throws LoginException;
}
