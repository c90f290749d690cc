/*
 * Bridges a workbench action to an InviteToCallAction. Each selection change copies the live-name
 * selected persons and the buddy-list selected groups into that action, then mirrors its
 * enablement onto the workbench action; running delegates to it. The inner action is created
 * lazily and reused across calls. Until ServiceHub is initialized, the workbench action stays
 * disabled.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class InviteToCallActionDelegate
                    extends LiveNameActionDelegate
                    implements
                    IActionDelegate2,
                    IWorkbenchWindowActionDelegate
{

  /**
   * Created on first use by getChatAction and kept for the delegate's lifetime.
   */
  private GroupAction chatAction;

  /**
   * {@inheritDoc}
   */
  public void run(IAction action) {
    getChatAction().run();
  }
  public void dispose() {
    // do nothing
  }

  /**
   * {@inheritDoc}
   */
  public void init(IAction action) {
    // Starts disabled; only selectionChanged can enable it.
    action.setEnabled(false);
  }

  public void runWithEvent(IAction action, Event event) {
    // The event is ignored, so running with an event behaves like run.
    run(action);
  }
  /**
   * Init method that is required by the
   * {@link IWorkbenchWindowActionDelegate} interface.
   * {@inheritDoc}
   */
  public void init(IWorkbenchWindow window) {
  }

  private GroupAction getChatAction
  ()
  {
    if (chatAction == null) {
        chatAction = new InviteToCallAction();
    }
    return chatAction;
  }

  /**
   * {@inheritDoc}
   */
  public void selectionChanged(IAction action, ISelection selection) {
    // The superclass handles the selection first so that getSelectedPersons reflects it; groups
    // come from the buddy list rather than from the passed selection.
    super.selectionChanged(action, selection);
    if (ServiceHub.isInitialized()) {
      GroupAction chatAction = getChatAction();
        chatAction.setPersons(getSelectedPersons());
        chatAction.setGroups(BuddyListUtil.getSelectedGroups());
        action.setEnabled(chatAction.isEnabled());
    }  else {
      action.setEnabled(false);
    }

  }
}
