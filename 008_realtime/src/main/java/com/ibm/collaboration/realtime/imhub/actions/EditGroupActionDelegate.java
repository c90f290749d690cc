/*
 * Forwards workbench menu requests to the shared EditGroupAction registered with BuddyListUtil. It
 * mirrors that action's enabled state once the ServiceHub is initialized and keeps the menu item
 * disabled before then.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action delegate that runs the rename group action.
 */
public class EditGroupActionDelegate extends LiveNameActionDelegate implements IWorkbenchWindowActionDelegate {

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	public void selectionChanged(IAction action, ISelection selection) {
		// The superclass processes the selection before the shared action's isEnabled is read.
		super.selectionChanged(action, selection);
		if (ServiceHub.isInitialized()) {
	        // The shared action is looked up by its class name on every call.
	        GroupAction groupAction = BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.EditGroupAction");
	        action.setEnabled(groupAction.isEnabled());
		} else {
			action.setEnabled(false);
		}
	}

	public void run(IAction action) {
		// Runs the shared action with whatever groups it last received.
		GroupAction groupAction = BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.EditGroupAction");
		groupAction.run();
	}
}
