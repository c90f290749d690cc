/*
 * Workbench action that removes the selected group from the contact list by handing off to a group
 * action. It looks that action up by id from BuddyListUtil on every call rather than caching it.
 * init sets the menu label, selectionChanged keeps enablement in step with the group action, and
 * run and runWithEvent both simply run it.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class RemoveGroupActionDelegate extends GroupActionDelegate implements IWorkbenchWindowActionDelegate, IActionDelegate2 {

	public RemoveGroupActionDelegate() {
		super();
	}

	public void dispose() {}

	public void init(IWorkbenchWindow window) {}

	public void init(IAction action) {
		action.setText(Messages.removeGroupFromContactList);
	}

	public void run(IAction action) {
		getGroupAction().run();
	}

	public void runWithEvent(IAction action, Event event) {
		run(action);
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Until ServiceHub is initialized the action is forced off without consulting the group
		// action; afterwards it mirrors the group action's own isEnabled.
		if (ServiceHub.isInitialized())
			action.setEnabled(getGroupAction().isEnabled());
		else
			action.setEnabled(false);
	}

	private GroupAction getGroupAction() {
		return BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.RemoveAction");
	}
	
}
