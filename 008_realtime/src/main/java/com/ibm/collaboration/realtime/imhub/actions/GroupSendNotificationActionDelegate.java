/*
 * Adapts a group action, looked up by id in init, to a workbench action delegate. init sets the
 * proxy's label and fetches the action, each selection change copies the selected groups and
 * persons into it and mirrors its enabled state onto the proxy, and both run paths call its run.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;

public class GroupSendNotificationActionDelegate extends GroupActionDelegate implements IActionDelegate2 {

	private GroupAction gAction;

	public GroupSendNotificationActionDelegate() {
		super();
	}

	public void run(IAction action) {
		gAction.run();
	}

	public void init(IAction proxyAction) {
		proxyAction.setText(Messages.announcementGroupMenuItem);
		// init must run before selectionChanged or run, since both use gAction without a null
		// check.
		gAction = GroupUtil.getGroupAction("com.ibm.collaboration.realtime.notification.actions.SendNotificationAction");
	}

	public void dispose() {
		// not needed
	}

	public void selectionChanged(IAction proxyAction, ISelection selection) {
		super.selectionChanged(proxyAction, selection);
		gAction.setGroups(getSelectedGroups());
		gAction.setPersons(getSelectedPersons());
		// The enabled state is read only after the groups and persons are set, so it reflects the
		// new selection.
		proxyAction.setEnabled(gAction.isEnabled());
	}

	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

}
