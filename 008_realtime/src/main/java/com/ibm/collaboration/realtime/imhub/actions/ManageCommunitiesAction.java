/*
 * Action delegate, usable from both window and view contributions, that opens the preferences
 * dialog at the communities page. init(IAction) disables the action when that page is among the UI
 * plugin's filtered preference pages; run and runWithEvent both open the page, and the remaining
 * lifecycle methods do nothing.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.CommunitiesPreferencePage;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ManageCommunitiesAction implements IWorkbenchWindowActionDelegate,
    IActionDelegate2, IViewActionDelegate {

  public ManageCommunitiesAction() {
    super();
  }

  public void dispose() {
    // not needed
  }

  public void init(IWorkbenchWindow window) {
  }

  /**
   * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
   */
  public void run(IAction action) {
    WorkbenchAdapter.showPreferences(CommunitiesPreferencePage.PREF_PAGE_ID);
  }

  public void selectionChanged(IAction action, ISelection selection) {
    // no specific action needed
  }

  public void init(IAction action) {
    // disable the action when the communities preference page is filtered out
    boolean inFilterList = UiPlugin.getDefault().isInFilteredPrefPages(
        CommunitiesPreferencePage.PREF_PAGE_ID);
    // This only disables; when the page is not filtered the action's enabled state is left as it
    // was.
    if (inFilterList == true)
      action.setEnabled(false);
  }

  public void runWithEvent(IAction action, Event event) {
    // Same call as run, so event-driven and plain invocations behave alike.
    WorkbenchAdapter.showPreferences(CommunitiesPreferencePage.PREF_PAGE_ID);
  }

  public void init(IViewPart view) {
  }

}
