/*
 * Provides a drop-down action whose submenu is built each time it opens. While building, it reads
 * the current state of the PrimaryBuddiesList singleton to set check marks, the radio choice and
 * which items are enabled. Each item's handler then calls back into that same singleton to toggle
 * options, change the list style or act on the selection. Only the most recently built submenu is
 * kept, and it is disposed when the next one is built or when the creator is disposed.
 */
package com.ibm.collaboration.realtime.primarybuddies;

import com.ibm.collaboration.realtime.primarybuddies.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class PrimaryBuddyContextMenu extends Action {

    /**
     * Nothing is added to this manager here, so getMenu(Control) returns whatever context menu it
     * yields as it stands.
     */
    MenuManager manager;
    /**
     * Created on the first getMenuCreator call and returned on every call after that.
     */
    IMenuCreator creator;

    public PrimaryBuddyContextMenu() {
        // AS_DROP_DOWN_MENU makes JFace ask getMenuCreator for the submenu; the text is set after
        // super because the constructor is given null.
        super(null, IAction.AS_DROP_DOWN_MENU);
        this.setText(Messages.PrimaryBuddies);
        manager = new MenuManager();
    }

    public IMenuCreator getMenuCreator() {
        if (creator == null) {
            creator = new IMenuCreator() {

                // Only the latest submenu is tracked, so dispose releases that one alone.
                private Menu lastMenu;

                public void dispose() {
                    if (lastMenu != null && !lastMenu.isDisposed()) {
                        lastMenu.dispose();
                    }
                    lastMenu = null;
                }

                public Menu getMenu(Control parent) {
                    return manager.createContextMenu(parent);
                }

                public Menu getMenu(Menu parent) {
                    // Without a list no submenu is built and null is returned.
                    if (PrimaryBuddiesList.getDefault() == null) {
                        return null;
                    }
                    // The previous submenu is disposed before a new one is built. A fresh menu
                    // each time lets the states below reflect the list at the moment of opening.
                    if (lastMenu != null && !lastMenu.isDisposed()) {
                        lastMenu.dispose();
                    }
                    Menu menu = new Menu(parent);
                    lastMenu = menu;

                    MenuItem item;

                    item = new MenuItem(menu, SWT.CHECK);
                    item.setText(Messages.ViewOnlineOnly);
                    // The check mark mirrors the list, and the handler toggles instead of setting
                    // a value, so the two stay in step only while the mark reflects the current
                    // state.
                    if (PrimaryBuddiesList.getDefault().isShowOnlineOnly()) {
                        item.setSelection(true);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().toggleShowOnlineOnly();
                        }
                    });

                    item = new MenuItem(menu, SWT.CHECK);
                    item.setText(Messages.GreyDisconnectedBuddies);
                    if (PrimaryBuddiesList.getDefault().isUseGreyForDiscon()) {
                        item.setSelection(true);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().toggleUseGreyForDiscon();
                        }
                    });


                    // Separators split the menu into groups; the radio items between the next two
                    // separators form one exclusive choice.
                    new MenuItem(menu, SWT.SEPARATOR);

                    // list styles: 0 large, 1 medium, 2 small, 3 no pictures
                    item = new MenuItem(menu, SWT.RADIO);
                    // Each radio handler passes its own fixed style number to setListStyle, and
                    // the item whose number equals getListStyle starts selected.
                    item.setText(Messages.LargePictures);
                    if (PrimaryBuddiesList.getDefault().getListStyle() == 0) {
                        item.setSelection(true);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().setListStyle(0);
                        }
                    });

                    item = new MenuItem(menu, SWT.RADIO);
                    item.setText(Messages.MediumPictures);
                    if (PrimaryBuddiesList.getDefault().getListStyle() == 1) {
                        item.setSelection(true);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().setListStyle(1);
                        }
                    });

                    item = new MenuItem(menu, SWT.RADIO);
                    item.setText(Messages.SmallPictures);
                    if (PrimaryBuddiesList.getDefault().getListStyle() == 2) {
                        item.setSelection(true);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().setListStyle(2);
                        }
                    });

                    item = new MenuItem(menu, SWT.RADIO);
                    item.setText(Messages.ListNoPictures);
                    if (PrimaryBuddiesList.getDefault().getListStyle() == 3) {
                        item.setSelection(true);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().setListStyle(3);
                        }
                    });

                    new MenuItem(menu, SWT.SEPARATOR);

                    item = new MenuItem(menu, SWT.NONE);
                    item.setText(Messages.ReloadPicture);
                    // Reload needs at least one selected buddy, and isSelectedConnected must also
                    // be true.
                    if (PrimaryBuddiesList.getDefault().getSelectedCount() == 0 ||
                        !PrimaryBuddiesList.getDefault().isSelectedConnected())
                    {
                        item.setEnabled(false);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().reloadPicture();
                        }
                    });

                    item = new MenuItem(menu, SWT.NONE);
                    item.setText(Messages.SetPicture);
                    // Setting a picture needs exactly one selected buddy; zero or several disable
                    // it.
                    if (PrimaryBuddiesList.getDefault().getSelectedCount() != 1) {
                        item.setEnabled(false);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().setPicture();
                        }
                    });

                    item = new MenuItem(menu, SWT.NONE);
                    item.setText(Messages.RemovePicture);
                    // Whether removing, pasting or selecting all is allowed is left entirely to
                    // the list's can queries.
                    if (!PrimaryBuddiesList.getDefault().canRemovePicture()) {
                        item.setEnabled(false);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().removePicture();
                        }
                    });

                    new MenuItem(menu, SWT.SEPARATOR);

                    item = new MenuItem(menu, SWT.NONE);
                    item.setText(Messages.CutItems);
                    // Cut and Remove both need a non-empty selection; Remove calls deleteItems.
                    if (PrimaryBuddiesList.getDefault().getSelectedCount() == 0) {
                        item.setEnabled(false);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().cutItems();
                        }
                    });

                    item = new MenuItem(menu, SWT.NONE);
                    item.setText(Messages.PasteItems);
                    if (!PrimaryBuddiesList.getDefault().canPaste()) {
                        item.setEnabled(false);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().pasteItems();
                        }
                    });

                    new MenuItem(menu, SWT.SEPARATOR);

                    item = new MenuItem(menu, SWT.NONE);
                    item.setText(Messages.RemoveItem);
                    if (PrimaryBuddiesList.getDefault().getSelectedCount() == 0) {
                        item.setEnabled(false);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().deleteItems();
                        }
                    });

                    item = new MenuItem(menu, SWT.NONE);
                    item.setText(Messages.SelectAll);
                    if (!PrimaryBuddiesList.getDefault().canSelectAll()) {
                        item.setEnabled(false);
                    }
                    item.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            PrimaryBuddiesList.getDefault().selectAll();
                        }
                    });

                    // The caller shows this menu; it stays alive until the next getMenu(Menu) call
                    // or the creator's dispose.
                    return menu;
                }
            };
        }
        return creator;
    }
}
