/*
 * Object action that turns itself into a cascading submenu of six entries, each of which shows how
 * many live names are currently selected. setActivePart installs a fresh menu creator on the
 * action. getMenu(Menu) builds the six items, and getMenu(Control) returns a context menu from the
 * field's menu manager. The live-name count comes from the selection tracked by the base class.
 */
package com.ibm.collaboration.realtime.sample.snippets.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Example cascading menu.
 * 
 * The cascading menu is implemented with a manager
 * and an IMenuCreator that builds the submenu.
 */
public class SampleCascadeLiveNameActionDelegate extends
		SampleAbstractObjectActionDelegate {
	/**
	 * Only used by getMenu(Control); no items are added to it here.
	 */
	MenuManager manager = new MenuManager();

    @Override
    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
        // Runs on each active-part change, so each call installs a new creator in place of the
        // previous one.
        action.setMenuCreator(getMenuCreator());
    }

    public IMenuCreator getMenuCreator() {
        return new IMenuCreator() {
            public void dispose() {
            }

            public Menu getMenu(Control control) {
                return manager.createContextMenu(control);
            }

            public Menu getMenu(Menu parent) {
                Menu menu = new Menu(parent);
                // Labels run from "Do Nothing 1" to "Do Nothing 6".
                for (int i = 1; i <= 6; i++) {
                    MenuItem item = new MenuItem(menu, SWT.NONE);
                    item.setText("Do Nothing "+i);
                    item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// The count is read when an item is clicked, not when the menu is
							// built, so it reflects the selection at click time.
							MessageDialog.openInformation(null, "STIG: SampleCascadeLiveNameActionDelegate", "Seriously, this does nothing except show a selection count: "+getSelectedLivenames().length);
						}
                    });
                }
                return menu;
            }};
    }

    @Override
    public void run(IAction action) {
    	// With a menu creator installed, choosing the action opens the submenu, so this dialog is
    	// not expected to appear.
    	MessageDialog.openError(null, "STIG: SampleCascadeLiveNameActionDelegate", "Should never be called.");
    }
}
