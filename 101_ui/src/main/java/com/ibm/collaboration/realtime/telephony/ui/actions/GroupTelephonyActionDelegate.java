/*
 * Passes the contact list's group menu item on to the shared group call action. Each selection
 * change hands that action the selected groups and people, and the menu item copies its enabled
 * state; running the item runs the shared action.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;

/**
 * Proxies the group menu item of the contact list to the shared group call action
 * (TelephonyGroupAction), whose enabled state it mirrors.
 */
public class GroupTelephonyActionDelegate extends GroupActionDelegate implements IActionDelegate2 {

  private GroupAction gAction;

  public void run(IAction action) {
    gAction.run();
  }

  /**
   * init must run before selectionChanged or run, since both use gAction.
   */
  public void init(IAction proxyAction) {
    gAction = GroupUtil.getGroupAction("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyGroupAction");
  }

  public void dispose() {
  }

  /**
   * The groups and persons are pushed before isEnabled is read, so the enabled state reflects the
   * current selection.
   */
  public void selectionChanged(IAction proxyAction, ISelection selection) {
    super.selectionChanged(proxyAction, selection);
    gAction.setGroups(getSelectedGroups());
    gAction.setPersons(getSelectedPersons());
    proxyAction.setEnabled(gAction.isEnabled());
  }

  public void runWithEvent(IAction action, Event event) {
    run(action);
  }

}
