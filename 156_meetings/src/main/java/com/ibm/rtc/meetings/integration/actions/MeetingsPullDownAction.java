package com.ibm.rtc.meetings.integration.actions;

import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * Implements {@link IWorkbenchWindowPulldownDelegate2} to provide the dynamic toolbar menu.
 */
public class MeetingsPullDownAction implements IWorkbenchWindowPulldownDelegate2 {

    /**
     * Holds the single live pull-down menu, so dispose() can release it and the next getMenu call
     * can replace it.
     */
    private Menu lastMenu = null;
    private static Logger logger = Logger.getLogger(MeetingsPullDownAction.class.getName());

    /** @see IWorkbenchWindowPulldownDelegate#getMenu(Menu) */
    public Menu getMenu(Menu parent) {
        // Dispose the previous menu first so only one menu is alive per action; each call hands
        // back a fresh menu.
        dispose();
        lastMenu = new Menu(parent);
        createMenu(lastMenu);

        return lastMenu;
    }

    /** @see IWorkbenchWindowPulldownDelegate2#getMenu(Control) */
    public Menu getMenu(Control parent) {
        dispose();
        lastMenu = new Menu(parent);
        createMenu(lastMenu);

        return lastMenu;
    }

    /**
     * Items are not built here; the listener rebuilds them every time the menu opens, so the
     * contents follow the shelf's current selection.
     */
    private void createMenu(Menu menu) {
        menu.addMenuListener(new MenuAdapter() {
            public void menuShown(MenuEvent e) {
                // The pull-down menu is populated with the context menu for
                // that which is selected on the meeting shelf. All that stuff is handled
                // by the shelf itself.
                //
                // If there is no MeetingsShelf in existence, though, then that means the
                // UI isn't open and therefore there can't be anything selected. If that's
                // the case, an <nothing selected> menu is inserted.

                for (int i = lastMenu.getItemCount()-1; i >= 0; i--) {
                    // Items are disposed from the last index down, because disposing one shifts
                    // the later ones and a forward loop would skip items.
                    MenuItem item = lastMenu.getItem(i);
                    item.dispose();
                }

                if (logger.isLoggable(Level.FINER))
                    logger.finer("Menu shown, rebuilding");

                MeetingsShelf shelf = MeetingShelfController.getDefault()
                        .getMeetingsShelf();

                if (shelf != null) {
                    if (logger.isLoggable(Level.FINER))
                        logger.finer("MeetingsShelf wasn't null, filling Context Menu");

                    shelf.fillSelectedContextMenu(lastMenu);
                } else {

                    if (logger.isLoggable(Level.FINER))
                        logger.finer("MeetingsShelf was null, inserting"
                                + " single <nothing selected> message");

                    MenuItem item = new MenuItem(lastMenu, SWT.PUSH);
                    item.setText(Messages.menuNothingSelected);
                    // A disabled placeholder shows that nothing is selected but cannot be chosen.
                    item.setEnabled(false);
                }
            }
        });
    }

    /** NO-OP, this method should not be used. */
    public void run(IAction action) {
    }

    /** @see IWorkbenchWindowPulldownDelegate2#dispose() */
    public void dispose() {
        if (lastMenu != null) {
            lastMenu.dispose();
            // Clearing the field makes repeated dispose() calls harmless, including the one at the
            // start of each getMenu.
            lastMenu = null;
        }
    }

    /** @see IWorkbenchWindowPulldownDelegate2#init(IWorkbenchWindow) */
    public void init(IWorkbenchWindow window) {}

    // NO-OP
    public void selectionChanged(IAction action, ISelection selection) {
    }
}
