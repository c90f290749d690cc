/*
 * View action delegate for the email menu item. Each selection change pushes the selected persons
 * and groups into a SendEmailAction group action and mirrors its enablement, and run hands off to
 * that action.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class SendEmailActionDelegate extends GroupActionDelegate implements IActionDelegate2, IViewActionDelegate {
    
    private GroupAction groupAction;
	
	/**
	 * Looked up once through GroupUtil by the action's class name and cached for later calls.
	 */
	private GroupAction getGroupAction() {
	    if (groupAction == null)
	        groupAction = GroupUtil.getGroupAction(SendEmailAction.class.getName());
	    return groupAction;
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
	    
        Person[] persons = getSelectedPersons();
        Group[] groups = getSelectedGroups();
        // With neither persons nor groups selected, the action is disabled and the group action is
        // left untouched.
        if (((persons == null) || (persons.length <= 0)) && ((groups == null) || (groups.length <= 0))) {
        	action.setEnabled(false);
        	return;
        }
        
		getGroupAction().setPersons(getSelectedPersons());
		getGroupAction().setGroups(getSelectedGroups());
		action.setEnabled(getGroupAction().isEnabled());
		
	}
	
	public void run(IAction action) {
	    // Reads the field directly, so it depends on selectionChanged having created the action
	    // first.
	    groupAction.run();
	}

	public void init(IAction action) {
	    
	    action.setText(Messages.emailMenuItem);
		
	}

	public void dispose() {}

	public void runWithEvent(IAction action, Event event) {
	    run(action);
	}

	public void init(IViewPart view) {}

}
