/*
 * Receives community events and reacts only to login and logout, passing each to the
 * NotificationMgr singleton so that a per-community NotificationHandler is created on login and
 * dropped from its map on logout; lifecycle, service and status events are accepted and ignored.
 */
package com.ibm.collaboration.realtime.notifications;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;

public class CommunityAdapter implements CommunityListener {

    public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
    }

    public void handleCommunityLoginEvent(CommunityLoginEvent event) {

        switch (event.getType()) {
            case CommunityLoginEvent.TYPE_LOGGED_IN: // login
                // Login is the only point where notification listeners get registered, so messages
                // for a community reach a handler only after this event.
                NotificationMgr.getInstance().handleCommunityLogin(event);
                break;
            case CommunityLoginEvent.TYPE_LOGGED_OUT: // logout
                NotificationMgr.getInstance().handleCommunityLogout(event);
                break;
            default:
                break;
        }
    }

    public void handleCommunityServiceEvent(CommunityServiceEvent event) {
    }
    
    public void handleCommunityStatusEvent(CommunityStatusEvent event) {
    }
}
