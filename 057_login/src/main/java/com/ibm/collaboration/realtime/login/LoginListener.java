package com.ibm.collaboration.realtime.login;

/**
 * Listener used to detect if Login or Logout has finished
 * @see LoginEvent
 */
public interface LoginListener {
	/**
	 * This is listener so that clients can detect if Login or Logout has finished.
	 * Since the process is asynchronous.
	 * @param event
	 */
	public void handleLoginEvent(LoginEvent event);
}
