/*
 * Live-name action that starts an instant meeting with the chattable people among the selected
 * names. Each selection change recomputes invitees and enables the action only if there are some
 * and instant meetings are ready; run passes them to InvitePeopleActionUtils.
 */
package com.ibm.rtc.meetings.integration.actions;

import com.ibm.collaboration.realtime.imhub.actions.ActionUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.rtc.meetings.shelf.utilities.InstantMeetingUIUtils;

import java.util.HashSet;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public class InstantMeetingLiveNameAction extends LiveNameActionDelegate {

	/**
	 * Null when the last selection held no chattable person, which keeps run from doing anything.
	 */
	private Person[] invitees = null;
	
	public InstantMeetingLiveNameAction() {
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
	
	public void run(IAction action) {
		if (invitees != null) {
			InvitePeopleActionUtils.handleInstantMeeting(invitees);
		}
	}
	
	public void selectionChanged(IAction action, ISelection sel) {
		// The base class sees the selection first; updateInvitees then reads the selected persons
		// through getSelectedPersons.
		super.selectionChanged(action, sel);

		this.updateInvitees();
		if (invitees != null && InstantMeetingUIUtils.isInstantMeetingsReady()) {
			action.setEnabled(true);
		}
		else {
			action.setEnabled(false);
		}
	}
	
	protected void updateInvitees() {
		// Filter this selection to find only the people with whom you can invite
		HashSet<Person> persons = ActionUtil.getChattablePersons(this.getSelectedPersons());

		Person[] pTemp = null;
		if ((persons != null) && (persons.size() > 0)) {
            pTemp = new Person[persons.size()];
            pTemp = persons.toArray(pTemp);
        }
        invitees = pTemp;

	}

	
}
