package com.ibm.collaboration.realtime.im.community;

/**
 * Subclass CommunityListenerAdapter to override only some callbacks. ICommunityListener extends
 * this interface without adding methods, so every implementation of it must supply all four
 * handlers.
 */
public interface CommunityListener 
{
	/**
	 * Handle a community login event. 
	 * 
	 * This method will be called whenever a community login event occurs. A community login
	 * event occurs when a login phase changes. Please see CommunityLoginEvent's fields for
	 * details on the login phases.
	 * 
	 * @param evt The login event.
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent evt);
	
	/**
	 * Handle a community service event 
	 * 
	 * This method is called whenever a community service event occurs. Community service events
	 * occur when a service's startup or shutdown phase changes. Please see CommunityServiceEvent's
	 * fields for details on the various phases.
	 * 
	 * @param evt The service event.
	 */
	public void handleCommunityServiceEvent(CommunityServiceEvent evt);

   /**
	* Handle a community lifecycle event. 
	* 
	* @param evt The lifecycle event.
	*/
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent evt);
	
	/**
	 * Handle a community status event 
	 * 
	 * This method is called whenever a community status event occurs. A status event is fired
	 * whenever a community's status is changed on the server.
	 * 
	 * @param evt The status event.
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent evt);
}
