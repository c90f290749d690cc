package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;

/**
 * Bridges a live-name group selection to the shared AddSubGroupAction. It copies the selected
 * groups and persons onto that action and runs it, so the first selected group becomes the parent.
 */
public class AddSubGroupActionDelegate extends GroupActionDelegate {

	public void run(IAction action) {
		// The shared action is looked up by id, and its selection is overwritten on every run
		// before it executes.
		GroupAction groupAction = GroupUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.AddSubGroupAction");
		groupAction.setGroups(getSelectedGroups());
		groupAction.setPersons(getSelectedPersons());
		groupAction.run();
	}
}
