/*
 * Live-name workbench action delegate that runs the telephony PersonAction, fetched by id through
 * PeopleInternalUtil, for the selected people. Selection changes pass the selected persons to that
 * action and copy its enablement onto the workbench action, or disable it until ServiceHub is
 * initialized. Either init method stores this delegate in a static field that getInstance returns,
 * so the most recently initialised delegate is the one exposed.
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

public class TelephonyActionDelegate
        extends LiveNameActionDelegate
        implements
        IActionDelegate2,
        IWorkbenchWindowActionDelegate
{

  /**
   * Public id string for this delegate; nothing in this class reads it.
   */
  public static final String LIVENAME_ACTION_ID =
      "com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyActionDelegate";

  /**
   * Holds the result of the last getChatAction lookup; every call overwrites it.
   */
  private PersonAction chatAction;

  private static TelephonyActionDelegate instance;

  /**
   * {@inheritDoc}
   */
  public void run(IAction action) {
    getChatAction().run();
  }

  /**
   * {@inheritDoc}
   */
  public void selectionChanged(IAction action, ISelection selection) {
    super.selectionChanged(action, selection);
    if (ServiceHub.isInitialized()) {
      // Persons are set on the action before isEnabled is asked, so enablement reflects this
      // selection.
      PersonAction pAction = getChatAction();
      pAction.setPersons(getSelectedPersons());
      action.setEnabled(pAction.isEnabled());
    } else {
      action.setEnabled(false);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void init(IAction action) {

    // Static field, so getInstance returns null before either init runs, and dispose leaves it
    // set.
    instance = this;

  }

  /**
   * Init method that is required by the
   * {@link IWorkbenchWindowActionDelegate} interface.
   * {@inheritDoc}
   */
  public void init(IWorkbenchWindow window) {
    instance = this;
  }

  public void dispose() {
  }

  public void runWithEvent(IAction action, Event event) {
    run(action);

  }

  public PersonAction getChatAction() {
    // Looked up again on every call instead of being created once. run acts on the persons set by
    // selectionChanged only when the lookup returns the same action object both times.
    chatAction =
        PeopleInternalUtil
	        .getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction");
    return chatAction;
  }


  public static TelephonyActionDelegate getInstance() {
    return instance;
  }

}
