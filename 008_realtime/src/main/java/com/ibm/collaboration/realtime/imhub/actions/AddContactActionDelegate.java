/*
 * Looks up the registered AddContactAction by its class name, passes it the selected persons and
 * groups, then calls its run().
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;

public class AddContactActionDelegate extends GroupActionDelegate
{
	public void run(IAction action) {

		GroupAction groupAction = GroupUtil.getGroupAction( "com.ibm.collaboration.realtime.imhub.actions.AddContactAction");
		groupAction.setPersons(getSelectedPersons());
		groupAction.setGroups(getSelectedGroups());
		groupAction.run();
	}
	
}
