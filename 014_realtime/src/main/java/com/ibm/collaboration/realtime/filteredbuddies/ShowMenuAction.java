/*
 * Offers a drop-down action whose menu holds one check item that toggles the hover business card
 * preference. The menu creator is built lazily and then kept. Each time the menu is shown, its
 * items are disposed and rebuilt by fillMenu, so the check mark is read from the stored preference
 * at that moment.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ShowMenuAction extends Action {

	private IMenuCreator menuCreator;

	
	public ShowMenuAction() {
		super(Messages.showMenuItem, Action.AS_DROP_DOWN_MENU);
	}
	
	public IMenuCreator getMenuCreator() {		
		
		if (menuCreator == null) {
			menuCreator = new MenuCreator();
		}

		return menuCreator;
	}

	private void fillMenu(Menu menu) {				
		MenuItem mi1 = new MenuItem(menu, SWT.CHECK);
		mi1.setText(Messages.showBizCards);
		mi1.setSelection(ImHub.getDefault().getPrefAsBoolean("showHoverBizCard"));
		mi1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MenuItem mi = (MenuItem) e.getSource();
				boolean selection = mi.getSelection();
				// Saving right after storing writes the new value out at once rather than leaving
				// it only in memory.
				ImHub.getDefault().storePref("showHoverBizCard", selection);
				ImHub.getDefault().savePluginPreferences();
			}
		});
	}

	private class MenuCreator implements IMenuCreator {

		Menu menu = null;

		Menu shellMenu = null;

		Menu controlMenu = null;

		public void dispose() {
			if (menu != null) {
				menu.dispose();
			}
			if (shellMenu != null) {
				shellMenu.dispose();
			}
			if (controlMenu != null) {
				controlMenu.dispose();
			}
		}

		/**
		 * Disposes the previous shell and control menus before building new ones, so repeated
		 * calls do not pile up SWT menus. The returned menu is a child of a drop-down menu created
		 * on the parent's shell.
		 */
		public Menu getMenu(Control parent) {
			if (shellMenu != null) {
				shellMenu.dispose();
			}
			if (controlMenu != null) {
				controlMenu.dispose();
			}
			shellMenu = new Menu(parent.getShell(), SWT.DROP_DOWN);

			controlMenu = getMenu(shellMenu);
			return controlMenu;
		}

		public Menu getMenu(Menu parent) {
			menu = new Menu(parent);

			// Deletes menu items from previous entries in menu before
			// recreating them.
			menu.addMenuListener(new MenuListener() {
				public void menuShown(MenuEvent e) {

					// Removes the items left from the previous showing; without this, each opening
					// would append another check item.
					MenuItem[] menuItems = menu.getItems();

					for (int i = 0; menuItems != null && i < menuItems.length; i++) {
						menuItems[i].dispose();
					}

					fillMenu(menu);
				}

				public void menuHidden(MenuEvent e) {
				}
			});

			return menu;
		}
	}	
}
