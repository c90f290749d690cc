/*
 * Builds the Send drop-down menu and rebuilds its entries each time it opens. getMenu(Control)
 * makes a shell-level parent, and getMenu(Menu) hangs a child menu under it with a listener that,
 * on every menuShown, disposes the old items and calls fillMenu. fillMenu looks up four actions by
 * ID through BuddyListUtil and adds announcement, file, folder and e-mail items in that order. It
 * passes each item and its action to ImHubUtil.setEnabled and runs the action when the item is
 * selected. Both getMenu overloads and dispose share the two menu fields.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.actions.PersonAction;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SendMenuCreator implements IMenuCreator {
    
        /**
         * Holds the most recent menu from getMenu, and dispose releases it.
         */
        Menu menu = null;
        /** Shell-level parent menu created by getMenu(Control). */
        private Menu shellMenu = null;
        /**
        * (@inheritDoc)
        * 
        */
        public void dispose() {
            // The child menu is released first, then the shell-level parent it was created under.
            if (menu != null)
                menu.dispose();
            if (shellMenu != null)
                shellMenu.dispose();
            }

        /**
        * (@inheritDoc)
        * 
        */
        public Menu getMenu(Control parent) {
        // Menus from an earlier call are disposed before new ones are created, so each creator
        // keeps only one pair alive.
        dispose();
        // The DROP_DOWN parent belongs to the control's shell; the menu actually returned is the
        // child that getMenu(Menu) builds under it.
        shellMenu = new Menu(parent.getShell(),SWT.DROP_DOWN);
        return getMenu(shellMenu);
    }

        /**
        * (@inheritDoc)
        * 
        */
        public Menu getMenu(final Menu parentMenu) {
               /* Create the menu and add it to the parent menu  */
            menu = new Menu(parentMenu);
            // Items are built when the menu is shown rather than here, so the returned menu starts
            // out empty.
            menu.addMenuListener( new MenuListener() 
            {
                public void menuShown(MenuEvent event)
                {
                // clear out all old items and create a fresh new set
                MenuItem items[] = menu.getItems();
                // The null check on items guards the loop, and disposing every existing item keeps
                // repeated openings from stacking duplicate entries.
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
     * fill in the pulldown menu from which a user can send an
     * <em>announcement</em>, a <em>file</em>, a <em>folder</em> or an <em>e-mail</em>.<br><br>
     * 
     */
    private void fillMenu(Menu menu) {
        // Announcement and e-mail resolve as group actions, file and folder as person actions, and
        // each lookup runs again on every showing.
        GroupAction pAction = BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.notification.actions.SendNotificationAction");
        MenuItem announceItem = new MenuItem(menu, SWT.NONE);
        announceItem.setText(Messages.announcementMenuItem);
        ImHubUtil.setEnabled(announceItem, pAction);
           
        // The listener captures the action looked up during this showing; the next showing builds
        // new items with new captures.
        announceItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            { pAction.run(); }
        }); 
        
        PersonAction pAction2 = BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.filetransfer.personAction2");
        MenuItem itemFile = new MenuItem(menu, SWT.NONE);
        itemFile.setText(Messages.fileElipseMenuItem);
        ImHubUtil.setEnabled(itemFile, pAction2);

        itemFile.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            { pAction2.run(); }
        }); 
       
        PersonAction pFAction = BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.filetransfer.personFolderAction");
        MenuItem itemFolder = new MenuItem(menu, SWT.NONE);
        itemFolder.setText(Messages.folderElipseMenuItem);
        ImHubUtil.setEnabled(itemFolder, pFAction);

        itemFolder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            { pFAction.run(); }
        }); 
        
        GroupAction pEmailAction = BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.SendEmailAction");
        MenuItem emailItem = new MenuItem(menu, SWT.NONE);
        emailItem.setText(Messages.emailMenuItem);
        ImHubUtil.setEnabled(emailItem, pEmailAction);
        emailItem.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent e)
            {
                pEmailAction.run();
            }
        }); 

    }
}
