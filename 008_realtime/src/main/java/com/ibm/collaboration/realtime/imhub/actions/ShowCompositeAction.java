/*
 * Offers a drop-down menu of check items that show or hide parts of the hub view and record each
 * choice as a preference. getMenuCreator lazily builds one MenuCreator and returns it on every
 * later call. That creator's menu is emptied and rebuilt by fillMenu each time it is shown, so the
 * check marks come from the current stored values. Each item's listener toggles the matching part
 * of the view where there is one, then stores the new state and saves. After building the items,
 * fillMenu hands every item with its preference key to the managed preference store.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubView;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Action used to toggle the state of the UI components.
 *
 */
public class ShowCompositeAction extends Action {

    /**
     * Created on first request and reused afterwards, so repeated calls share one creator and its
     * last menu.
     */
    private IMenuCreator menuCreator;

    /**
     * Instantiates a new action.
     */
    public ShowCompositeAction() {
        super(Messages.showMenuItem, IAction.AS_DROP_DOWN_MENU);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#getMenuCreator()
     */
    @Override
    public IMenuCreator getMenuCreator() {
        if (menuCreator == null) {
            menuCreator = new MenuCreator();
        }
        return menuCreator;
    }

    /**
     * Fills the menu.
     * @param menu the parent menu
     */
    private void fillMenu(final Menu menu) {
        // Collects each check item with the preference key it mirrors; the list is handed over
        // only after all items exist.
        final List<UIPreferencePair> uiPairs = new ArrayList<UIPreferencePair>();
        final ImHubView view = ImHub.getDefault().getImHubView();

        // Action bar option is Notes-only
        if (PlatformUtil.isNotes()) {
            final MenuItem showTopLevelCommandBar = new MenuItem(menu, SWT.CHECK);
            showTopLevelCommandBar.setText(Messages.showActionBarMenuItem);
            showTopLevelCommandBar.setSelection(ImHub.getDefault().getPrefAsBoolean("showActionToolBar"));
            uiPairs.add(new UIPreferencePair(showTopLevelCommandBar, "showActionToolBar"));

            showTopLevelCommandBar.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    // For an SWT check item the selection has already flipped when widgetSelected
                    // fires, so isChecked is the state the user just chose.
                    final boolean isChecked = ((MenuItem)e.getSource()).getSelection();
                    // The toggle call takes no value and flips that part of the view, while the
                    // stored preference gets the explicit new state; the other view-changing items
                    // below follow the same pattern.
                    view.toggleShowActionBar();
                    ImHub.getDefault().storePref("showActionToolBar", isChecked);
                    ImHub.getDefault().savePluginPreferences();
                }
            });
        }

        final MenuItem isShowContactList = new MenuItem(menu, SWT.CHECK);
        isShowContactList.setText(Messages.showContactListMenuItem);
        isShowContactList.setSelection(ImHub.getDefault().getPrefAsBoolean("showContactList"));
        uiPairs.add(new UIPreferencePair(isShowContactList, "showContactList"));
        isShowContactList.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                final boolean isChecked = ((MenuItem)e.getSource()).getSelection();
                view.toggleShowContactList();
                ImHub.getDefault().storePref("showContactList", isChecked);
                ImHub.getDefault().savePluginPreferences();
            }
        });

        final MenuItem showStatusBar = new MenuItem(menu, SWT.CHECK);
        showStatusBar.setText(Messages.showStatusBarMenuItem);
        showStatusBar.setSelection(ImHub.getDefault().getPrefAsBoolean("showStatusBar"));
        uiPairs.add(new UIPreferencePair(showStatusBar, "showStatusBar"));

        showStatusBar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                final boolean isChecked = ((MenuItem)e.getSource()).getSelection();
                view.toggleShowStatusBar();
                ImHub.getDefault().storePref("showStatusBar", isChecked);
                ImHub.getDefault().savePluginPreferences();
            }
        });

        final MenuItem showBizCards = new MenuItem(menu, SWT.CHECK);
        showBizCards.setText(Messages.showBizCards);
        showBizCards.setSelection(ImHub.getDefault().getPrefAsBoolean("showHoverBizCard"));
        uiPairs.add(new UIPreferencePair(showBizCards, "showHoverBizCard"));

        showBizCards.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Unlike the other items, this one changes no part of the view; it only stores the
                // preference.
                final boolean isChecked = ((MenuItem)e.getSource()).getSelection();
                ImHub.getDefault().storePref("showHoverBizCard", isChecked);
                ImHub.getDefault().savePluginPreferences();
            }
        });

        // Runs once per fill, after every item has been added; on Notes it receives four pairs,
        // elsewhere three.
        ImHub.getDefault().getManagedPreferenceStore().setEditable(uiPairs);
    }

    /**
     * A menu creator for this action
     */
    private class MenuCreator implements IMenuCreator {
        /**
         * Holds the menu most recently built by getMenu(Menu), the one dispose releases; it is
         * null until the first build.
         */
        Menu menu = null;

        /* (non-Javadoc)
         * @see org.eclipse.jface.action.IMenuCreator#dispose()
         */
        public void dispose() {
            if (menu != null) {
                menu.dispose();
            }
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
         */
        public Menu getMenu(final Control parent) {
            // The previous menu is released first; the shell-level menu only supplies the shell
            // for the child menu created in getMenu(Menu), so it is disposed once that exists.
            dispose();
            final Menu shellMenu = new Menu(parent.getShell(), SWT.DROP_DOWN);
            final Menu dropDown = getMenu(shellMenu);
            shellMenu.dispose();
            return dropDown;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
         */
        public Menu getMenu(final Menu parent) {
            // Each call replaces the field, so only the newest menu is released by dispose.
            menu = new Menu(parent);
            menu.addMenuListener(new MenuListener() {
                public void menuShown(final MenuEvent e) {
                    // Old items are disposed before refilling, so each showing rebuilds the full
                    // list instead of appending a second copy.
                    final MenuItem[] items = menu.getItems();
                    for (int i = 0; items != null && i < items.length; i++) {
                        items[i].dispose();
                    }
                    fillMenu(menu);
                }

                public void menuHidden(final MenuEvent e) {

                }
            });
            return menu;
        }
    }
}
