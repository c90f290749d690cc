/*
 * Push-button action that forwards to the telephony person action found by its id, and uses that
 * action's enablement when it exists. Each time the menu opens, menuAboutToShow passes the buddy
 * list's selected persons to it.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.actions.PersonAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

public class VoiceChatActionWrapper extends Action implements IMenuListener {

	PersonAction telephonyAction;
	public VoiceChatActionWrapper() {
		super(Messages.voiceChatMenuItem, Action.AS_PUSH_BUTTON);
		telephonyAction = BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction"); //$NON-NLS-1$
	}

	public void run() {
		// When no telephony action is found, running does nothing and isEnabled falls back to
		// Action's own flag.
		if(telephonyAction != null) {
			telephonyAction.run();
		}
	}

	public void menuAboutToShow(IMenuManager manager) {
		if(telephonyAction != null) {
			telephonyAction.setPersons(BuddyListUtil.getSelectedPersons());
		}
		// make listeners re-acquire the enablement from telephonyAction
		firePropertyChange("enabled", null, null); //$NON-NLS-1$
	}
	public boolean isEnabled() {
		if(telephonyAction != null) {
			return telephonyAction.isEnabled();
		} else {
			return super.isEnabled();
		}
	}
}
