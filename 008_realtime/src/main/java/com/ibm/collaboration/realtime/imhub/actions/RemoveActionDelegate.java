/*
 * Forwards workbench action calls to the RemoveAction registered under its class name. run and
 * runWithEvent call that action's run, and each selection change sets enablement from its
 * isEnabled. The action stays disabled until ServiceHub reports it is initialized.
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

public class RemoveActionDelegate extends GroupActionDelegate implements IWorkbenchWindowActionDelegate, IActionDelegate2 {
  public void dispose() {
  }
  
  public void init(IWorkbenchWindow window) {
  }

  public void init(IAction action) {
    action.setText(Messages.removeFromContactList);
  }

  public void run(IAction action) {
    getGroupAction().run();
  }

  public void runWithEvent(IAction action, Event event) {
    run(action);
  }
  
  public void selectionChanged(IAction action,ISelection selection) {
    // The superclass receives the selection before enablement is read from the shared action.
    super.selectionChanged(action, selection);
    if (ServiceHub.isInitialized()) {
      action.setEnabled(getGroupAction().isEnabled());
    } else {
      action.setEnabled(false);
    }
  }
  
  private GroupAction getGroupAction() {
    // Looked up on every call, not cached.
    return BuddyListUtil.getGroupAction(RemoveAction.class.getName());
  }
}
