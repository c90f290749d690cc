/*
 * Base for workbench actions that set a global status. Subclasses supply a status code, and run
 * converts it through PeopleUtil.convertToRtcStatus and passes it to
 * CommunityUtil.setGlobalStatus. init(IAction) keeps the action and registers a community listener
 * that keeps it enabled only while some community is logged in. dispose unregisters that listener.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class SetStatusAction implements IActionDelegate2, IWorkbenchWindowActionDelegate {
    
    private IAction proxyAction;
    private CommunityAdapter commAdapter;

    public void init(IAction action) {
        // Initial enablement reflects whether any community is already logged in; later login
        // events keep it current.
        commAdapter = this.new CommunityAdapter();
        CommunityUtil.registerCommunityListener(commAdapter);
        this.proxyAction = action;
        this.proxyAction.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());
    }
    
    public void init(IWorkbenchWindow window) {
    }
    
    public void runWithEvent(IAction action, Event event) {
        run(action);
    }
    
    public void dispose() {
        CommunityUtil.unregisterCommunityListener(commAdapter);
    }
    
    protected abstract int getStatus();
    
    public void run(IAction action) {
        CommunityUtil.setGlobalStatus(PeopleUtil.convertToRtcStatus(getStatus()));
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
    }
    
    private class CommunityAdapter extends CommunityListenerAdapter {
        public void handleCommunityLoginEvent(CommunityLoginEvent event) {
            switch (event.getType()) {
                case CommunityLoginEvent.TYPE_LOGGED_IN:
                    // A login always enables the action; a logout re-checks, so it stays enabled
                    // while another community is still logged in.
                    proxyAction.setEnabled(true);
                    break;
                case CommunityLoginEvent.TYPE_LOGGED_OUT:
                    proxyAction.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());
                    break;
                // Other event types leave enablement unchanged.
                default:
                    break;
            }
        }
    }
}
