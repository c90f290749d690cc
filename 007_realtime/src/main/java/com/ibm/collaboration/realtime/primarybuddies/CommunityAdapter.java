package com.ibm.collaboration.realtime.primarybuddies;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;

/**
 * Implementation of the CommunityListener interface with empty methods to be overridden
 */
public class CommunityAdapter implements CommunityListener {

    /** {@inheritDoc} */
    public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {

    }

    /** {@inheritDoc} */
    public void handleCommunityLoginEvent(CommunityLoginEvent event) {

    }

    /** {@inheritDoc} */
    public void handleCommunityServiceEvent(CommunityServiceEvent event) {

    }

    /** {@inheritDoc} */
    public void handleCommunityStatusEvent(CommunityStatusEvent event) {

    }

}
