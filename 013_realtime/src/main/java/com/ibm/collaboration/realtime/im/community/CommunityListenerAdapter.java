/*
 * Gives each of the four CommunityListener callbacks an empty body, so a subclass overrides only
 * the events it needs and ignores the rest.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * Because every method here does nothing and never reads its event argument, a listener built on
 * this class that overrides nothing receives login, service, lifecycle and status events but
 * reacts to none of them.
 */
public class CommunityListenerAdapter implements CommunityListener 
{
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLoginEvent(com.ibm.collaboration.realtime.im.community.CommunityLoginEvent)
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent evt) 
	{

	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityServiceEvent(com.ibm.collaboration.realtime.im.community.CommunityServiceEvent)
	 */
	public void handleCommunityServiceEvent(CommunityServiceEvent evt) 
	{

	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLifecycleEvent(com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent)
	 */
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent evt) 
	{

	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityStatusEvent(com.ibm.collaboration.realtime.im.community.CommunityStatusEvent)
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent evt) 
	{

	}

}
