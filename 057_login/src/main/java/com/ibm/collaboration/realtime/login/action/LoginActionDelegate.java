/*
 * Workbench pull-down delegate for the login command; a LoginMenuCreator built in
 * init(IWorkbenchWindow) supplies its menu content. Enablement is recomputed by checkEnablement on
 * community login and lifecycle events, which arrive through the deferred listener registration
 * inherited from the base class. Running the action itself does nothing; the commands live in the
 * menu items. init(IWorkbenchWindow) must run before getMenu or dispose, since both use the
 * creator it builds.
 */
package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * Create the controlled UI Login menu based on the community policy and environment.
 * 
 * 
 */
public class LoginActionDelegate extends BaseLoginActionDelegate implements IWorkbenchWindowPulldownDelegate2 {

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        menuCreator = new LoginMenuCreator();
    }

    public void init(IAction action) {
    	super.init(action);
    	
        // The action starts disabled only when the hub is ready and all communities are already
        // logged in; otherwise its initial state is left as it is.
        if (ServiceHub.isInitialized() && CommunityUtil.areAllCommunitiesLoggedIn())
            action.setEnabled(false);
    	
    }


    
  
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#dispose()
     */
    public void dispose() {
        super.dispose();
        // init(IWorkbenchWindow) must have set menuCreator before this runs, because the creator
        // is only built there.
        menuCreator.dispose();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate2#getMenu(org.eclipse.swt.widgets.Control)
     */
    public Menu getMenu(Control parent) {
        return menuCreator.getMenu(parent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate2#getMenu(org.eclipse.swt.widgets.Menu)
     */
    public Menu getMenu(Menu parent) {
        return menuCreator.getMenu(parent);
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

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IActionDelegate2#runWithEvent(org.eclipse.jface.action.IAction,
     * org.eclipse.swt.widgets.Event)
     */
    public void runWithEvent(IAction action, Event event) {
        // Forwards to run(IAction), which does nothing in this class.
        run(action);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#handleCommunityLoginEvent(com.ibm.collaboration
     * .realtime.im.community.CommunityLoginEvent)
     */
    public void handleCommunityLoginEvent(CommunityLoginEvent communityEvent) {
        // Both login and lifecycle events recompute enablement from current state, without looking
        // at the event's type.
        checkEnablement();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.collaboration.realtime.login.action.BaseLoginActionDelegate#handleCommunityLifecycleEvent(com.ibm.collaboration
     * .realtime.im.community.CommunityLifecycleEvent)
     */
    public void handleCommunityLifecycleEvent(CommunityLifecycleEvent communityEvent) {
        checkEnablement();
    }

    /**
     * With no list, zero communities or several, the action stays enabled; only with exactly one
     * community does the default community's state decide. Example: a single community that is
     * logging in has isLoggedIn false and isLoggingIn true, so the action is disabled.
     */
    private void checkEnablement() {
        List comms = CommunityUtil.getAllCommunities();
        if (comms == null || comms.size() != 1)
            proxyAction.setEnabled(true);
        else {
            Community defaultComm = CommunityUtil.getDefaultCommunity();
            if (!defaultComm.isLoggedIn() && !defaultComm.isLoggingIn())
                proxyAction.setEnabled(true);
            else
                proxyAction.setEnabled(false);
        }
    }

    /**
     * Package-visible; set by init(IWorkbenchWindow) and used by both getMenu forms and by
     * dispose.
     */
    LoginMenuCreator menuCreator;

}
