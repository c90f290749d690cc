/*
 * Runs the chat group action on the current selection. It also keeps a proxy action's enablement
 * tied to whether the first selected group has someone online. setActivePart records the proxy
 * action, and until then selectionChanged only performs the superclass handling. run fetches the
 * chat group action, hands it the selected groups and persons, and runs it.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A <code>WorkbenchWindowActionDelegate</code> for the <code>GroupAction</code> 
 * chat action.
 * 
 */
public class GroupChatActionDelegate extends GroupActionDelegate {

    /**
     * Null until setActivePart is called; selectionChanged leaves enablement alone while it is
     * null.
     */
    private IAction proxyAction;

    /**
     * Remembers the proxy action whose enablement follows the selection
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.proxyAction = action;
    }
    
    /**
     * @see IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // The shared group action is looked up by the chat action's fully qualified ID, and the
        // selection is copied into it before each run.
        GroupAction groupAction = BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.ChatAction", false);
        groupAction.setGroups(getSelectedGroups());
        groupAction.setPersons(getSelectedPersons());
        groupAction.run();
    }
    
    /**
     * @see IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);

        if (proxyAction == null) {
            return;
        }
        
	    // Enable if the first selected group node has an online person.
        
        boolean enabled = false;
        
	    StructuredSelection sSelection= (StructuredSelection)selection;
	    // An empty selection disables the proxy.
	    if(sSelection != null && sSelection.size() > 0) {
		    Iterator iter = sSelection.toList().iterator();
			    while(iter.hasNext()) {
			        Object obj = iter.next();
			        // Only the first GroupSelection decides, because the loop breaks after it
			        // whether or not it has online persons. For example, a person followed by a
			        // group with two online members enables the proxy. If the first group has zero
			        // online members, the proxy stays disabled even when a later group has some. A
			        // selection with no group also disables it.
			        if(obj instanceof GroupSelection) {
				        GroupSelection nodeSel = (GroupSelection)obj;
				        if((nodeSel.getGroup()).getOnlinePersonCount() > 0) {
				            enabled = true;
				        }
				        break;
			        }
			    }
			    proxyAction.setEnabled(enabled);
		    } 
		    else {
		        proxyAction.setEnabled(false);
		    }
	    }
}
