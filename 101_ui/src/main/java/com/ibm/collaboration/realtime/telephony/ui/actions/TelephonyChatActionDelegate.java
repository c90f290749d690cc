/*
 * Forwards a workbench or live-name action to the telephony person action, looked up by its id,
 * for the selected persons. selectionChanged pushes the selection into that person action and
 * copies its enablement onto the workbench action. Until the service hub is initialized, the
 * action stays disabled. Either init overload records the delegate as the static instance.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Triggers the telephony person action for the selected persons.
 *
 */
public class TelephonyChatActionDelegate extends LiveNameActionDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate {

  private PersonAction chatAction;
  /**
   * Set by whichever init overload ran last; null before any init.
   */
  private static TelephonyChatActionDelegate instance = null;

  public void run(IAction action) {
    getChatAction().run();
  }

  public void selectionChanged(IAction action, ISelection selection) {
    super.selectionChanged(action, selection);
    if (ServiceHub.isInitialized()) {
      PersonAction pAction = getChatAction();
      pAction.setPersons(getSelectedPersons());
      action.setEnabled(pAction.isEnabled());
    } else {
      action.setEnabled(false);
    }
  }

  public void init(IAction action) {
    instance = this;
  }

  public void init(IWorkbenchWindow window) {
    instance = this;
  }

  public void dispose() {}

  public void runWithEvent(IAction action, Event event) {
    run(action);
  }

  public PersonAction getChatAction() {
    // Looked up again on every call; the field only keeps the latest result.
    chatAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction");
    return chatAction;
  }

  public static TelephonyChatActionDelegate getInstance() {
    return instance;
  }

}
