/*
 * Buddy-list toolbar action that starts an instant meeting with the selected chattable people.
 * Every selection change, partner status change, login or logout reruns updatePeopleState, which
 * refilters the stored selection into _personSet and enables the action only when that set is
 * non-empty and instant meetings are ready; run then passes the set to InvitePeopleActionUtils.
 */
package com.ibm.rtc.meetings.integration.actions;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.imhub.actions.ActionUtil;
import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.utilities.InstantMeetingUIUtils;

import java.util.HashSet;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class InstantMeetingImHubToolbarAction extends BuddyListAction{

    /**
     * Last filtered selection; null until the first update, in which case run does nothing.
     */
    HashSet<Person> _personSet = null;
    private ISelection _selections;

	public InstantMeetingImHubToolbarAction() { }
    
	public void run() {
        Person[] participants = null;

        if (_personSet != null) {
            participants = _personSet.toArray(new Person[_personSet.size()]);
			InvitePeopleActionUtils.handleInstantMeeting(participants);
        }

    }
    
	@Override
	public boolean isVisible() {
    	// Hidden whenever the plugin hides its UI; otherwise the base class decides.
    	boolean visible = !MeetingsPlugin.getDefault().shouldHideUI();
    	if (visible) {
            visible = super.isVisible();
    	}
    	return visible;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The base class handles the event first; the selection is then kept so later status and
		// login events can refilter it.
		super.selectionChanged(event);
		
		_selections = event.getSelection();
	    updatePeopleState();
	}
	
    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.imhub.actions.BuddyListAction#handlePartnerStatusChange()
     */
    protected void handlePartnerStatusChange() {
        updatePeopleState();
    }

    /**
     * Updates the state of the people.
     */
    protected void updatePeopleState() {
        // Filter this selection to find only the people with whom you can invite
        _personSet = ActionUtil.getChattablePersons(_selections);

        // Example: three selected buddies of whom none is chattable give an empty set, which
        // disables the action without checking readiness.
        boolean enabled = !_personSet.isEmpty();

        if (enabled) {
            enabled = InstantMeetingUIUtils.isInstantMeetingsReady();

        }

        setEnabled(enabled);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.imhub.actions.BuddyListAction#handleCommunityLoginEvent(com.ibm.collaboration.realtime.im.community.CommunityLoginEvent)
     */
    protected void handleCommunityLoginEvent(CommunityLoginEvent event) {
        if ((CommunityLoginEvent.TYPE_LOGGED_IN == event.getType()) || (CommunityLoginEvent.TYPE_LOGGED_OUT == event.getType())) {
            updatePeopleState();
        }
    }
}
