/*
 * Reacts only to community login events. When a community reports it has logged in, its id goes to
 * the single ImServiceAdapterManager, which re-registers that community's consent IM listener.
 * Service, status and lifecycle events are accepted and ignored.
 */
package com.ibm.collaboration.realtime.buddylist.sametime;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;

/**
 * Adapter for Community listener.
 * 
 */
public class CommunityAdapter implements CommunityListener {

    // @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityServiceEvent(com.ibm.collaboration.realtime.im.community.CommunityServiceEvent)
    public void handleCommunityServiceEvent(CommunityServiceEvent event) {
    }

    // @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityStatusEvent(com.ibm.collaboration.realtime.im.community.CommunityStatusEvent)
    public void handleCommunityStatusEvent(CommunityStatusEvent event) {
    }

    public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {

    }

    public void handleCommunityLoginEvent(CommunityLoginEvent event) {
        // Only TYPE_LOGGED_IN is acted on. Every other login event type falls through the switch
        // with no effect.
        switch (event.getType()) {
        case CommunityLoginEvent.TYPE_LOGGED_IN:
            // Defer to manager
            ImServiceAdapterManager.getInstance()
                    .handleCommunityLogin(event.getCommunityId());
            break;
        }

    }
}
