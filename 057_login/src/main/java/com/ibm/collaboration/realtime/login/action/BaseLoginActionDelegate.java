/*
 * Shared base for workbench action delegates that react to community events but may be created
 * before the service hub is ready. init(IAction) keeps the action in proxyAction and then
 * registers with the community utility either at once or, if the hub is not up, after a hub event.
 * dispose undoes whichever registration can be in place. Every community callback and the run,
 * selection and window hooks are empty here, so subclasses override only what they need and use
 * proxyAction to change enablement.
 */
package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * One object serves as the action's delegate and as the hub and community listener it registers,
 * so callbacks can reach proxyAction directly.
 */
public abstract class BaseLoginActionDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate,
        CommunityListener, ServiceHubListener {

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#init(org.eclipse.jface.action.IAction)
     */
    public void init(IAction action) {
        // Stored before any registration, so callbacks triggered by the listener registered below
        // can already use it.
        proxyAction = action;

        // When the hub is already up, registering now avoids waiting for a hub event that has
        // already passed; otherwise handleServiceHubEvent does the registration later.
        if (ServiceHub.isInitialized()) {
            CommunityUtil.registerCommunityListener(this);
        } else {
            ServiceHub.addServiceHubListener(this);
        }
    }

    
    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.servicehub.ServiceHubListener#handleServiceHubEvent(com.ibm.collaboration.realtime.servicehub.ServiceHubEvent)
     */
    public void handleServiceHubEvent(ServiceHubEvent servicehubEvent) {
        // Only hub events of type 1 trigger the community registration; the hub listener stays
        // attached here and is removed only in dispose.
        if (1 == servicehubEvent.getType())
            CommunityUtil.registerCommunityListener(this);        
     }

    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#dispose()
     */
    public void dispose() {
        // The hub listener is removed whether or not init actually added it.
        ServiceHub.removeServiceHubListener(this);
        // The community listener is unregistered only when the hub is up, which is the only
        // condition under which init or the hub callback could have registered it.
        if (ServiceHub.isInitialized()) {
            CommunityUtil.unregisterCommunityListener(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#selectionChanged(org.eclipse.jface.action
     * .IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }

    /**
     * Action to which a command is bound
     */
    protected IAction proxyAction = null;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#handleCommunityLoginEvent(com.ibm.collaboration.realtime.im.community
     * .CommunityLoginEvent)
     */
    public void handleCommunityLoginEvent(CommunityLoginEvent communityEvent) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#handleCommunityServiceEvent(com.ibm.collaboration
     * .realtime.im.community.CommunityServiceEvent)
     */
    public void handleCommunityServiceEvent(CommunityServiceEvent communityEvent) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#handleCommunityLifecycleEvent(com.ibm.collaboration
     * .realtime.im.community.CommunityLifecycleEvent)
     */
    public void handleCommunityLifecycleEvent(CommunityLifecycleEvent communityEvent) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#handleCommunityStatusEvent(com.ibm.collaboration.realtime
     * .im.community.CommunityStatusEvent)
     */
    public void handleCommunityStatusEvent(CommunityStatusEvent statusEvent) {
    }

}
