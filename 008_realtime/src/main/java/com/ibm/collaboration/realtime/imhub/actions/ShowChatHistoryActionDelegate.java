/*
 * Opens chat history for people by handing them to the chat logging plugin's person action, looked
 * up by its id. run takes the persons from this delegate's own selection, or from the buddy list
 * when that is empty, and runs the looked-up action on them. selectionChanged enables the action
 * only while the preferred chat logging service is one of two named services.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingPreferences;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ShowChatHistoryActionDelegate extends LiveNameActionDelegate implements IActionDelegate2,
		IWorkbenchWindowActionDelegate, IViewActionDelegate {

	@Override
	public void init(final IWorkbenchWindow window) {

	}

	public void init(final IViewPart view) {
		
	}

	@Override
	public void run(final IAction action) {
		final PersonAction per_action = BuddyListUtil
				.getPersonAction(
						"com.ibm.collaboration.realtime.chat.logging.ui.personAction",
						false);

		// Fall back to the buddy list selection when this delegate has none
		Person[] selectedPersons = super.getSelectedPersons();
		// A null or empty array both trigger the fallback; opening the action with nothing
		// selected here uses whatever is selected in the buddy list.
		if (selectedPersons == null || selectedPersons.length==0){
		selectedPersons = BuddyListUtil.getSelectedPersons();
		}
		per_action.setPersons(selectedPersons);
		per_action.run();
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// An empty structured selection leaves the action as it was; a non-empty one sets
		// enablement from the logging service and then passes the selection to the superclass. Any
		// other kind of selection only updates enablement.
		if (selection instanceof StructuredSelection) {
			if (!((StructuredSelection)selection).isEmpty()) {
				action.setEnabled(isEnabled());
				super.selectionChanged(action, selection);
			}
		} else if (action != null) {
			action.setEnabled(isEnabled());
		}
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate2#init(org.eclipse.jface.action.IAction)
	 */
	public void init(IAction action) {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate2#dispose()
	 */
	public void dispose() {
		
	}
	
	private boolean isEnabled() {
		String pref = ChatLoggingPreferences.getPreferredService();
		// With the constants on the left, a null preference yields false, as does any other
		// service name.
		if ("service.file".equals(pref) || "service.outlook".equals(pref)) {
			return true;
		}
		else {
			return false;
		}
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate2#runWithEvent(org.eclipse.jface.action.IAction, org.eclipse.swt.widgets.Event)
	 */
	public void runWithEvent(IAction action, Event event) {
		run(action);
		
	}
}
