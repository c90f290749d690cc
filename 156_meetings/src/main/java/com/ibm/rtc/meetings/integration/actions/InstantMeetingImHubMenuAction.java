/*
 * Workbench menu action delegate that starts an instant meeting with the people selected in a
 * view. Each selection change filters the selection to chattable people, caches them in
 * _personSelections and enables the action only when someone remains and instant meetings are
 * ready; runWithEvent then hands the cached people to InvitePeopleActionUtils. Login and logout
 * events rerun the same check, so init(IAction) must run before any selection or login event,
 * because checkActionState writes to the stored _action. The community listener is registered at
 * init or, if the service hub is not yet initialized, once the hub reports it.
 */
package com.ibm.rtc.meetings.integration.actions;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.actions.ActionUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.rtc.meetings.shelf.utilities.InstantMeetingUIUtils;

import java.util.HashSet;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action to start an instant meeting with the selected people
 */
public class InstantMeetingImHubMenuAction implements
        IWorkbenchWindowActionDelegate, IActionDelegate2, CommunityListener
{

    /**
     * Chattable subset of the last selection; null after dispose.
     */
    private HashSet<Person> _personSelections;
    private ISelection _selections;
    /**
     * Proxy action stored by init(IAction); checkActionState enables or disables it.
     */
    private IAction _action;
    /**
     * Set only while waiting for the service hub; dispose removes it so a late hub event no longer
     * reaches this object.
     */
    private ServiceHubListener _hubListener;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
        if (_personSelections != null) {
            _personSelections.clear();
            _personSelections = null;
        }
        if (_hubListener != null) {
            ServiceHub.removeServiceHubListener(_hubListener);
            _hubListener = null;
        }
        // Unregisters from the community manager so login events stop rechecking state after
        // disposal.
        CommunityUtil.getCommunityMgr().removeCommunityListener(this);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org
     * .eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
    }

    /**
     * Init.
     * 
     * @param action the action
     * 
     * @see org.eclipse.ui.IActionDelegate2#init(org.eclipse.jface.action.IAction)
     */
    public void init(IAction action) {
        _action = action;
        // Starts disabled until a selection has been checked.
        _action.setEnabled(false);
        if (ServiceHub.isInitialized()) {
            addCommunityListener();
        } else {
            _hubListener = new ServiceHubListener() {
                public void handleServiceHubEvent(ServiceHubEvent event) {
                    // Only a hub event of type 1 triggers registration; other types are ignored,
                    // and the hub listener stays attached.
                    if (1 == event.getType()) {
                    	addCommunityListener();
                    }
                }
            };
            ServiceHub.addServiceHubListener(_hubListener);
        }
    }

    private void addCommunityListener() {
        CommunityUtil.getCommunityMgr().addCommunityListener(this);
    }

    /**
     * Implements the enhanced Eclipse API to handle context menus
     * 
     * @see org.eclipse.ui.IActionDelegate2#runWithEvent(org.eclipse.jface.action.IAction, org.eclipse.swt.widgets.Event)
     **/
    public void runWithEvent(IAction actionIn, Event event) {

        // Uses the people cached by the last selection or login check rather than reading the
        // selection again.
        Person[] p = getSelectedPersons();
        if (p != null) {
			InvitePeopleActionUtils.handleInstantMeeting(p);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction actionIn) {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction actionIn, ISelection newSelection) {
        // Reset before filtering; checkActionState then replaces the set with the filtered one.
        _personSelections= new HashSet<Person>();
        _selections = newSelection;

        checkActionState();
        // checkActionState already set the stored action; this also sets the action passed in,
        // using the same two conditions.
        if (getSelectedPersons() != null && InstantMeetingUIUtils.isInstantMeetingsReady()) {
            actionIn.setEnabled(true);
        }
        else {
            actionIn.setEnabled(false);
        }
    }

    /**
     * @return The selected persons who can be chatted with, or null if there are none
     */
    protected Person[] getSelectedPersons()    {
        Person[] pTemp = null;

        // An empty or null cache gives null, so runWithEvent does nothing.
        if ((_personSelections != null) && (_personSelections.size() > 0)) {
            pTemp = new Person[_personSelections.size()];
            pTemp = _personSelections.toArray(pTemp);
        }
        return pTemp;
    }

    /**
     * Check state of action.
     */
    private void checkActionState() {
        // Filter this selection to find only the people with whom you can chat
        _personSelections = ActionUtil.getChattablePersons(_selections);

        // Example: a selection of two people, one of them chattable, leaves a set of one, so
        // enabled starts true and then depends only on readiness.
        boolean enabled = !_personSelections.isEmpty();
        if (enabled) {
            enabled = InstantMeetingUIUtils.isInstantMeetingsReady();
        }

        _action.setEnabled(enabled);

    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLifecycleEvent(com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent)
     */
    public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLoginEvent(com.ibm.collaboration.realtime.im.community.CommunityLoginEvent)
     */
    public void handleCommunityLoginEvent(CommunityLoginEvent event) {
        // Rechecks on login and logout so enablement follows the connection; other login event
        // types leave the state as is.
        if ((event.getType() == CommunityLoginEvent.TYPE_LOGGED_IN) ||
                (event.getType() == CommunityLoginEvent.TYPE_LOGGED_OUT)) {
            checkActionState();
        }

    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityServiceEvent(com.ibm.collaboration.realtime.im.community.CommunityServiceEvent)
     */
    public void handleCommunityServiceEvent(CommunityServiceEvent event) {
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityStatusEvent(com.ibm.collaboration.realtime.im.community.CommunityStatusEvent)
     */
    public void handleCommunityStatusEvent(CommunityStatusEvent event) {

    }
}
