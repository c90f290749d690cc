/*
 * Check-box action that shows or hides the contact list in the hub view and keeps the choice in
 * the "showContactList" preference. init takes the checked and enabled state from the preference.
 * run toggles the view, then stores and saves the checked state. No listener is registered, so
 * dispose is empty.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.ImHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ShowContactListActionDelegate implements
		IActionDelegate2, IWorkbenchWindowActionDelegate {

	private IAction proxyAction;

	public ShowContactListActionDelegate() {
		super();
	}

	public void init(IWorkbenchWindow window) {
	}

	public void init(IAction action) {
		proxyAction = action;
		proxyAction.setChecked(ImHub.getDefault().getPrefAsBoolean("showContactList"));
		proxyAction.setEnabled(ImHub.getDefault().isEditable("showContactList"));
	}
	
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	public void dispose() {
	}

	public void run(IAction action) {
		// The view is toggled rather than set from the check mark, so the two stay aligned only if
		// they start out equal.
		ImHub.getDefault().getImHubView().toggleShowContactList();
		ImHub.getDefault().storePref("showContactList", action.isChecked());
		ImHub.getDefault().savePluginPreferences();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
