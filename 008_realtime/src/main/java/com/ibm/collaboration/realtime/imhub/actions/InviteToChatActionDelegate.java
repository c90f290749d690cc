/*
 * Bridges a workbench action to a lazily created InviteToChatAction. init(IAction) starts the
 * proxy disabled and keeps it; init(IWorkbenchWindow) registers this delegate as a listener on a
 * submenu of the tools menu, so each time that submenu opens, menuAboutToShow copies the
 * buddy-list selection into the chat action and sets the proxy's enabled state from it, or
 * disables the proxy while the service hub is not initialized. Both run methods delegate to the
 * chat action's run.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.internal.WorkbenchWindow;

public class InviteToChatActionDelegate extends LiveNameActionDelegate implements
  IActionDelegate2, IWorkbenchWindowActionDelegate, IMenuListener
{

  public final static String ACTION_ID = InviteToChatActionDelegate.class
    .getName();

  /**
   * Menu path searched on the window's menu bar; when it is absent no listener is registered and
   * the proxy keeps its disabled state from init.
   */
  private final static String EMBEDDED_TOOLS_MENU_ID = "com.ibm.rcp.ui.toolsmenu";

  private final static String EMBEDDED_SAMETIME_VIEW_MENU_ID = "sametime";

  private GroupAction chatAction;
  /**
   * Set by init(IAction); menuAboutToShow dereferences it, so that init must have run before the
   * menu opens.
   */
  private IAction proxyAction;

  public void run(IAction action) {
    getChatAction().run();
  }

  public void dispose() {
    // not needed
  }

  public void init(IAction proxyAction) {
    proxyAction.setEnabled(false);
    this.proxyAction = proxyAction;
  }

  public void runWithEvent(IAction action, Event event) {
    run(action);
  }

  // listen to Tools menu
  public void init(IWorkbenchWindow window) {
    // Only a WorkbenchWindow exposes getMenuBarManager through this internal class; any other
    // window gets no listener.
    if (window instanceof WorkbenchWindow) {

      // add as menu listener to the sametime submenu of the tools menu
      IMenuManager menuBarManager =
        ((WorkbenchWindow)window).getMenuBarManager();
      IMenuManager toolsMenu =
        menuBarManager.findMenuUsingPath(EMBEDDED_TOOLS_MENU_ID);
      if (toolsMenu != null) {
        IContributionItem sameTItem = toolsMenu.find(EMBEDDED_SAMETIME_VIEW_MENU_ID);

        // The found item must be a SubContributionItem wrapping an IMenuManager; any other shape
        // leaves the listener unregistered.
        if (sameTItem instanceof SubContributionItem) {
          SubContributionItem sameTimeItem =(SubContributionItem) sameTItem;
          if (sameTimeItem.getInnerItem() instanceof IMenuManager) {
            IMenuManager menuManager =(IMenuManager) sameTimeItem.getInnerItem();
          menuManager.addMenuListener(this);
          }
        }
      }
    }
  }

  /**
   * Created on first use and then reused, so the selection set in menuAboutToShow is the one run
   * later acts on.
   */
  private GroupAction getChatAction() {
    if (chatAction == null) {
      chatAction = new InviteToChatAction();
    }

    return chatAction;
  }

  public void menuAboutToShow(IMenuManager manager) {

    // Before the hub is initialized the proxy is forced disabled without creating or touching the
    // chat action.
    if (ServiceHub.isInitialized()) {
      GroupAction infoAction = getChatAction();

      infoAction.setPersons(BuddyListUtil.getSelectedPersons());
      infoAction.setGroups(BuddyListUtil.getSelectedGroups());

      proxyAction.setEnabled(infoAction.isEnabled());
    } else {
      proxyAction.setEnabled(false);
    }
  }

}
