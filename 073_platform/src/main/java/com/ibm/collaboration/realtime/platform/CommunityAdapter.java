/*
 * Implements CommunityListener with handlers that react to nothing except a login event of type
 * TYPE_LOGGED_IN, which is only logged at FINEST; the lifecycle, service and status handlers have
 * empty bodies. Because the class is public and its methods do no work, a subclass can override
 * just the events it cares about and inherit the no-op for the rest.
 */
package com.ibm.collaboration.realtime.platform;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An adapter implementation of CommunityListener. This is used for handling 
 * Community and Client events.
 */
public class CommunityAdapter implements CommunityListener
{
	private static final Logger s_logger = Logger.getLogger(CommunityAdapter.class.getName());
	/**
	 * Passed as the source class to logp, so log records name this class.
	 */
	private static final String CNAME = CommunityAdapter.class.getName();

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLoginEvent(com.ibm.collaboration.realtime.im.community.CommunityLoginEvent)
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent evt)
	{
		// Only TYPE_LOGGED_IN has a case; every other login event type goes to default and is
		// ignored.
		switch (evt.getType()) {
	        case CommunityLoginEvent.TYPE_LOGGED_IN:
	        	if (s_logger.isLoggable(Level.FINEST)) {
	        		s_logger.logp(Level.FINEST, CNAME, "handleCommunityLoginEvent", "Community login event received"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				break;
			default:
				break;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLifecycleEvent(com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent)
	 */
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent evt) {}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityServiceEvent(com.ibm.collaboration.realtime.im.community.CommunityServiceEvent)
	 */
	public void handleCommunityServiceEvent(CommunityServiceEvent evt) {}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityStatusEvent(com.ibm.collaboration.realtime.im.community.CommunityStatusEvent)
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent evt) {}
}
