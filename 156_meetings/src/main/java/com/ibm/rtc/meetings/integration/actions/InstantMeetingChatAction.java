/*
 * Chat-window action that starts an instant meeting with the people in the current chat. run
 * gathers the participants, falls back to the local partner when the list is empty, keeps only
 * those who can be chatted with and passes them to InvitePeopleActionUtils. isVisible and
 * isEnabled both require instant meetings to be ready, and isVisible also hides the action when
 * the plugin UI is hidden.
 */
package com.ibm.rtc.meetings.integration.actions;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.imhub.actions.ActionUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.utilities.InstantMeetingUIUtils;

import java.util.HashSet;

public class InstantMeetingChatAction extends ChatWindowAction {

	public InstantMeetingChatAction() {
		super();
	}

	public void run() {
		Person[] p = getSelectedPersons();
		
		if (p != null) {
			InvitePeopleActionUtils.handleInstantMeeting(p);
		}
	}

	public boolean isVisible() {
		if((!InstantMeetingUIUtils.isInstantMeetingsReady())||MeetingsPlugin.getDefault().shouldHideUI()) {
			return false;
		}
		return true;
	}

	/**
	 * A lone participant who cannot be chatted with disables the action; with two or more
	 * participants, or when the filter returns null, only readiness decides.
	 */
	public boolean isEnabled() {

    	// Disabled when the only participant cannot be invited
		boolean self = true;
        Person[] participants = this.getChatWindowHandler().getParticipants();
        if (participants.length == 1) {
            HashSet<Person> persons = ActionUtil.getChattablePersons(participants);
            if (persons != null && persons.isEmpty()) {
                self = false;
            }
            else {
            	self = true;
            }
        }
        
        return self && InstantMeetingUIUtils.isInstantMeetingsReady();
	}

    /**
     * @return The list of persons other than yourself in the chat
     */
    protected Person[] getSelectedPersons()    {
        Person[] participants = getChatWindowHandler().getParticipants();
        
        // An empty list is replaced by the local partner, so a chat with nobody listed still
        // yields one candidate; a null list is passed on unchanged.
        if ((participants != null) && (participants.length == 0)) {
        	participants = new Person[1];
        	participants[0] = getChatWindowHandler().getLocalPartner().getPerson();
        }
        // Filter this selection to find only the people with whom you can invite
        HashSet<Person> persons = ActionUtil.getChattablePersons(participants);

        Person[] pTemp = null;
        if ((persons != null) && (persons.size() > 0)) {
            pTemp = new Person[persons.size()];
            pTemp = persons.toArray(pTemp);
        }
        // Null when no one passed the filter, which makes run do nothing.
        return pTemp;
    }
}
