/*
 * Live-name menu delegate that passes the selected people on to the person action registered under
 * a fixed id and runs it. That action decides which history view opens. Enablement depends only on
 * the preferred logging service.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingPreferences;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class ShowChatHistoryActionDelegate extends LiveNameActionDelegate {
	@Override
	public void run(IAction action) {
		PersonAction personAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.chat.logging.ui.personAction"); //$NON-NLS-1$
		// Persons are set before run, because the person action's run reads its persons to choose
		// between a single history and the general viewer.
		personAction.setPersons(getSelectedPersons());
		personAction.run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The base class handles the selection first; enablement is then computed from
		// getSelectedPersons.
		super.selectionChanged(action, selection);
		action.setEnabled(isEnabled(getSelectedPersons()));
	}

	/**
	 * The result is true exactly for the file or Outlook service; the number of persons does not
	 * change it.
	 */
	private boolean isEnabled(Person[] persons) {
		String preferred = ChatLoggingPreferences.getPreferredService();
		boolean enabled = "service.file".equals(preferred) || "service.outlook".equals(preferred); //$NON-NLS-1$ //$NON-NLS-2$
		if (enabled && persons.length == 1) {
			enabled = true;
		}
		return enabled;
	}
}
