package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionDelegate;

/**
 * The New drop-down, whose entries are contact, group and community, in that order.
 */
public class NewMenuAction extends BuddyListAction {

  MenuCreator menuCreator;

  /**
   * Create the New menu action
   */
  public NewMenuAction() {
    super(Messages.newNoDots, IAction.AS_DROP_DOWN_MENU);
  }

  public IMenuCreator getMenuCreator() {
    // Created on first request and kept for the action's lifetime.
    if (menuCreator == null) {
      menuCreator = new MenuCreator();
    }
    return menuCreator;
  }

  private class MenuCreator implements IMenuCreator {

    /** The drop-down menu. */
    private Menu menu;
    /** The content model menu manager. */
    private MenuManager mgr;

    /**
     * Dispose of the menu.
     */
    public void dispose() {
      // Either field may still be null if the menu was never opened.
      if (menu != null) {
        menu.dispose();
      }
      if (mgr != null) {
        mgr.dispose();
      }
    }

    /**
     * Menus for controls are not supported.
     * 
     * @param parent
     *            Control - The parent control.
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
     * @return null
     */
    public Menu getMenu(Control parent) {
      // Asked for a control, it returns null, so no menu appears; only the submenu form builds
      // one.
      return null;
    }

    /**
     * Get the drop-down menu for the given top-level menu.
     * 
     * @param parent
     *            Menu - The top-level drop-down menu.
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
     * @return drop-down menu
     */
    public Menu getMenu(Menu parent) {
      // creating the menu
      if (menu != null) {
        // The previous menu is disposed so repeated openings do not pile up widgets.
        menu.dispose();
      }
      menu = new Menu(parent);
      // filling the menu
      IContributionItem[] items = getMenuManager().getItems();
      for (int i = 0; i < items.length; i++) {
        // An index of -1 appends each item at the end, which keeps the manager's order.
        items[i].fill(menu, -1);
      }
      return menu;

    }

    private MenuManager getMenuManager() {
      if (mgr == null) {
        mgr = new MenuManager();
      }
      mgr.removeAll();
      IAction addContactAction = new AddContactAction();
      addContactAction.setText(Messages.contactMenuItem);

      IAction addSubGroupAction = new AddSubGroupAction();
      addSubGroupAction.setText(Messages.groupMenuItem);

      IAction addCommunityAction = new Action() {
        IActionDelegate delegate = new AddCommunityAction();

        public void run() {
          // The delegate is run with a null action, so it receives no proxy to update.
          delegate.run(null);
        }
      };
      // This label comes from the plugin's resource key "newCommunity" rather than from Messages.
      addCommunityAction.setText(ImHub.getDefault().getResourceString(
          "newCommunity"));

      mgr.add(addContactAction);
      mgr.add(addSubGroupAction);
      mgr.add(addCommunityAction);
      return mgr;
    }
  }

}
