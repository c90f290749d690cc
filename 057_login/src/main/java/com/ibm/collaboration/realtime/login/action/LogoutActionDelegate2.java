/*
 * Button-style logout delegate built on BaseLoginActionDelegate: running it logs out all
 * communities. Its enablement tracks community login events through the inherited listener
 * registration. The enablement rule matches LogoutAction.isEnabled: some community is logged in
 * and the always-logged-in mode is off.
 */
package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;

public class LogoutActionDelegate2 extends BaseLoginActionDelegate {


  
    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#init(org.eclipse.jface.action.IAction)
     */
    public void init(IAction action) {
        // Disabled before the hub is up. Once the hub is up, it is disabled when no community is
        // logged in; otherwise the state is left untouched.
        super.init(action);

        if (!ServiceHub.isInitialized()) {
            action.setEnabled(false);
        }
        else {
            if (!CommunityUtil.isAnyCommunityLoggedIn()) {
                action.setEnabled(false);
            }
        }
    }

    public void run(IAction action) {
        CommunityUtil.getCommunityMgr().logoutAllCommunities();
    }

    public void runWithEvent(IAction action, Event event) {
        // Both entry points end in the same logout, whether the workbench calls run or
        // runWithEvent.
        run(action);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#handleCommunityLoginEvent(com.ibm.collaboration
     * .realtime.im.community.CommunityLoginEvent)
     */
    public void handleCommunityLoginEvent(CommunityLoginEvent communityEvent) {
        // Recomputed for every login event of any community, not only the default one. The
        // always-logged-in check comes last, so it wins. Example: one community logged in with
        // always-logged-in on gives disabled.
        boolean enabled = false;

        if (CommunityUtil.isAnyCommunityLoggedIn())
            enabled = true;
        if (LoginActivator.getDefault().alwaysLoggedIn())
            enabled = false;

        proxyAction.setEnabled(enabled);
    }

   

}
