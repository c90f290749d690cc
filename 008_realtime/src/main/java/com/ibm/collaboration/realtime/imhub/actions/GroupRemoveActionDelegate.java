/*
 * Runs the remove group action, found by its fully qualified ID, on the current selection. The
 * selected groups and persons are copied into that shared action just before it runs.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;

/**
 * An action delegate for the <code>GroupAction</code> 
 * remove action.
 * 
 * @see GroupAction
 */
public class GroupRemoveActionDelegate extends GroupActionDelegate
{
    /**
     * @see IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        GroupAction groupAction = GroupUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.RemoveAction");
        groupAction.setGroups(getSelectedGroups());
        groupAction.setPersons(getSelectedPersons());
        groupAction.run();
    }

}
