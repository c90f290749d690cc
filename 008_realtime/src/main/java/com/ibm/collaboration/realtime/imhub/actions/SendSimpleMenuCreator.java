/*
 * Builds a two-entry drop-down, e-mail then announcement, and recreates its items each time it
 * opens. getMenu(Menu) creates the menu under the given parent and registers a listener that, on
 * every menuShown, disposes the existing items and calls fillMenu. fillMenu looks up both group
 * actions by ID, passes each item to ImHubUtil.setEnabled and runs the action on selection. Both
 * getMenu calls and dispose share the single menu field.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.actions.GroupAction;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SendSimpleMenuCreator implements IMenuCreator {
    
        /**
         * Holds the most recent menu from getMenu(Menu); dispose and the next getMenu(Control)
         * release it.
         */
        Menu menu = null;
        /**
        * (@inheritDoc)
        * 
        */
        public void dispose() {
            if (menu != null)
                menu.dispose();
            }

        /**
        * (@inheritDoc)
        * 
        */
        public Menu getMenu(Control parent) {
        if (menu != null)
            menu.dispose();
        // Creates a temporary DROP_DOWN parent on the control's shell, builds the child through
        // getMenu(Menu), disposes that parent, then returns the field rather than a local.
        Menu parentMenu = new Menu(parent.getShell(),SWT.DROP_DOWN);
        getMenu(parentMenu);
        parentMenu.dispose();
        return menu;
    }

        /**
        * (@inheritDoc)
        * 
        */
        public Menu getMenu(final Menu parentMenu) {
               /* Create the menu and add it to the parent menu  */
            menu = new Menu(parentMenu);
            // Inside the listener, menu is the creator's field, read at the moment the menu is
            // shown.
            menu.addMenuListener( new MenuListener() 
            {
                public void menuShown(MenuEvent event)
                {
                // clear out all old items and create a fresh new set
                MenuItem items[] = menu.getItems();
                // Clearing every item before fillMenu keeps each opening at exactly two entries.
                for (int i = 0; (items!=null) && (i<items.length); i++) { // dispose of old items for a fresh start
                    items[i].dispose();
                }
                fillMenu(menu);
                }
                public void menuHidden(MenuEvent event)
                {
                }
            }
        );

        return menu;
    }

    /**
     * fill in the pulldown menu from which a user can select
     * <em>e-mail</em> or <em>announcement</em>.<br><br>
     * 
     */
    private void fillMenu(Menu menu) {
        // Both entries use group actions looked up again on each showing, and each selection
        // listener runs the action captured here.
        GroupAction pEmailAction = BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.SendEmailAction");
        MenuItem emailItem = new MenuItem(menu, SWT.NONE);
        emailItem.setText(Messages.emailMenuItem);
        ImHubUtil.setEnabled(emailItem, pEmailAction);
        emailItem.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent e)
            { pEmailAction.run();  }
        }); 

        GroupAction pAction = BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.notification.actions.SendNotificationAction");
        MenuItem announceItem = new MenuItem(menu, SWT.NONE);
        announceItem.setText(Messages.announcementMenuItem);
        ImHubUtil.setEnabled(announceItem, pAction);
           
        announceItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            { pAction.run(); }
        }); 
        
    }
}
