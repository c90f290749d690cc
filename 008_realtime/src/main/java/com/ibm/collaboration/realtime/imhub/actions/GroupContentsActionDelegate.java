/*
 * Enables the group contents action for one selected public group, or for one external group whose
 * community host is chat-service.example, ignoring case. When run, it hands the selection to that
 * action. setActivePart disables the action, and selectionChanged disables it again before
 * re-enabling it only when a test passes. run looks up the group contents action by its fully
 * qualified ID, copies the selected persons and groups into it, and runs it.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * A <code>GroupContentsActionDelegate</code> for the <code>GroupAction</code> 
 * group contents action.
 * 
 */
public class GroupContentsActionDelegate extends GroupActionDelegate 
        implements IWorkbenchWindowActionDelegate {

    /**
     * @see IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
        // No op
    }

    /**
     * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        // No op
    }

    /**
     * Disables the action until a suitable selection is made
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // Starting disabled keeps the action off until selectionChanged has judged a selection.
        action.setEnabled(false);
    }
    
    /**
     * @see IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // The selection is copied into the shared group action before each run.
        GroupAction groupAction = GroupUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.GroupContentsAction");
        groupAction.setPersons(getSelectedPersons());
        groupAction.setGroups(getSelectedGroups());
        groupAction.run();
    }

    /**
     * @see IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // Disabling first means any case that fails the tests below stays disabled. That covers no
        // selection, several groups, a private group, or an external group whose community is not
        // found.
        action.setEnabled(false);
        Group[] groups = getSelectedGroups();
        if (groups != null && groups.length == 1) {
            Group group = groups[0];
            if (GroupUtil.isPublicGroup(group)) {
                action.setEnabled(true);
            } else if (GroupUtil.isExternalGroup(group)) {
                Community comm = CommunityUtil.getCommunity(((IExternalGroup)group).getCommunityId());
                if (comm != null) {
                    String host = comm.getHost();
                    // This is the same host test as GroupContentsAction.isEnabled, so both
                    // enablement paths agree.
                    if (host.equalsIgnoreCase("chat-service.example"))
                        action.setEnabled(true);
                }
            }
                
        }
    }
}
