package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class BuddyViewsAction extends BuddyListAction {

    MenuCreator menuCreator = null;
   
    public BuddyViewsAction() {
		super();
        
        menuCreator = new MenuCreator();
        setMenuCreator(menuCreator);        
	}

	/**
	 * The views menu must always be reachable.
	 */
	public boolean isEnabled() {
		// should always be true -
		// there should always be a 
		// menu item to toggle on/off
		// any given view
		return true;
	}

	/**
	 * Pull-down menu of the buddy list views
	 *
	 */
	private class MenuCreator implements IMenuCreator {

		private Menu menu;
		private MenuManager mgr;
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.IMenuCreator#dispose()
		 */
		public void dispose() {
			if (menu != null)
				menu.dispose();
			if (mgr != null)
				mgr.dispose();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
		 */
		public Menu getMenu(Control parent) {
			// Only offered as a cascading submenu; there is no drop-down on a control.
			return null;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
		 */
		public Menu getMenu(Menu parent) {
			// The Menu is rebuilt on every request, and the old one is disposed to free its native
			// handle. The MenuManager is built once and reused.
			if (menu != null)
				menu.dispose();
			menu = new Menu(parent);
			MenuManager mgr = getMenuManager();
			IContributionItem[] items = mgr.getItems();
			for (int i=0; i<items.length; i++) {
				// Index -1 appends each item at the end.
				items[i].fill(menu, -1);
			}
			return menu;
		}
		
		private MenuManager getMenuManager() {
			if (mgr == null) {
				mgr = new MenuManager();
				FilteredBuddiesShelf.getDefault().getMultiView().initViewsMenu(mgr);
			}
			return mgr;
		}
	} // class MenuCreator
}
