/*
 * Workbench delegate form of the cancel-login command: running it cancels community logins and the
 * auto-reconnect. Enablement is pushed into proxyAction from login events of the default
 * community, using the same test as isEnabled. Listener registration comes from the base class.
 */
package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.CommunityLoginMgr;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;

public class CancelLoginActionDelegate extends BaseLoginActionDelegate {

    public void runWithEvent(IAction action, Event event) {
        CommunityUtil.cancelLogins();
        CommunityLoginMgr.getInstance().cancelAutoReconnect();
    }

    public boolean isEnabled() {
        boolean rc = false;
        if (CommunityUtil.isAnyCommunityLoggingIn())
            rc = true;
        
        // See if an autoreconnect is running.
        if (!rc)
            rc = CommunityLoginMgr.getInstance().isAutoReconnectInProgress();
        
        return rc;
    }
    
    /**
     * Before the hub is up the action starts disabled. Once the hub is up it is enabled when no
     * community is logged in, and left unchanged otherwise.
     */
    public void init(IAction action) {
        super.init(action);

        if (!ServiceHub.isInitialized()) { 
            action.setEnabled(false);
        }
        else {
            if (!CommunityUtil.isAnyCommunityLoggedIn()) {
                action.setEnabled(true);
            }
        }
    }

    

    public void handleCommunityLoginEvent(CommunityLoginEvent communityEvent) {
        
        // Events for non-default communities are ignored, so the state follows only the default
        // community's transitions.
        if (!CommunityUtil.isDefaultCommunity(communityEvent.getCommunityId()))
            return;
        
        switch (communityEvent.getType()) {
            case CommunityLoginEvent.TYPE_LOGGED_IN:
                proxyAction.setEnabled(isEnabled());
                break;
            case CommunityLoginEvent.TYPE_LOGGED_OUT:
                proxyAction.setEnabled(isEnabled());
                break;
            case CommunityLoginEvent.TYPE_LOGIN_STARTED:
                // A started login makes cancelling possible, so the action is enabled directly.
                // Logged-in and logged-out events recompute through isEnabled, which can still be
                // true if another community is logging in or a reconnect is running.
                proxyAction.setEnabled(true);
                break;
        }
    }

}
