/*
 * Builds the right-click menu for the matrix buddy view. A submenu titled with the current view's
 * name goes at the top of the given menu and is filled with display-style, picture, clipboard and
 * selection actions. A remove action is appended to the parent menu's im_delete group. Every
 * action delegates its run() to the MatrixBuddiesList given to the constructor. Checked and
 * enabled states are read from that list once, while the menu is built, and this class does not
 * update them afterwards.
 */
package com.ibm.collaboration.realtime.matrix;

import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.filteredbuddies.MultiView;
import com.ibm.collaboration.realtime.primarybuddies.ExtPrimaryBuddiesPlugin;
import com.ibm.collaboration.realtime.primarybuddies.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class PrimaryBuddiesFilterContextMenu {
    /**
     * List whose state decides the checked and enabled flags, and whose methods carry out each
     * menu action.
     */
    MatrixBuddiesList matrixList;
    
    public PrimaryBuddiesFilterContextMenu(MatrixBuddiesList list) {
        matrixList = list;
    }

    /**
     * Creates the context menu for the matrix view
     *
     * @param menu
     *            The IMenuManager to which we will attach our menu
     */
    public void addMatrixViewContextMenu(IMenuManager menu) {
        // The submenu id is this class's name, and its label is the name of the filtered buddies
        // plugin's current view.
        MenuManager matrixMenu = new MenuManager(FilteredBuddiesPlugin.getDefault().getMultiView().getNameOfCurrentView(), PrimaryBuddiesFilterContextMenu.class.getName());
        IContributionItem item[] = menu.getItems();
        // When the menu already has items, the submenu is inserted before the first one captured
        // here, so it heads the menu. An empty or null item array means the submenu is simply
        // appended.
        if (item != null && item.length > 0) {
            menu.remove("com.ibm.collaboration.realtime.primarybuddies.ExtAddPrimaryBuddy");
            menu.insertBefore(item[0].getId(), matrixMenu);
        } else {
            menu.add(matrixMenu);
        }

        addMatrixViewActions(matrixMenu);

        Action removeItem = new Action(MultiView.REMOVE_PRIMARY_MENU_ITEM, Action.AS_PUSH_BUTTON) {
            public void run() {
                matrixList.deleteItems();
            }
        };
        // Removal is enabled only when at least one item is selected and the current filter is a
        // PrimaryBuddiesFilter; otherwise it is shown disabled.
        if (matrixList.getSelectedCount() == 0 || 
            !(FilteredBuddiesPlugin.getDefault().getMultiView().getCurrentFilter() instanceof PrimaryBuddiesFilter)) {
            removeItem.setEnabled(false);
        }
        // This action goes into the parent menu's im_delete group, not into the submenu, so that
        // group must already exist in the menu.
        menu.appendToGroup("im_delete", removeItem);        
    }
    
    /**
     * Fills the submenu in a fixed order: the grey toggle, four style radio items, picture
     * actions, optional cut and paste, then select all, with separators between the groups.
     */
    private void addMatrixViewActions(MenuManager menu) {
        Action grey = new Action(Messages.GreyDisconnectedBuddies, Action.AS_CHECK_BOX) {
            public void run() {
                matrixList.toggleUseGreyForDiscon();
            }
        };
        // The checkbox mirrors the list's current setting, and run() toggles the setting rather
        // than reading the checked flag.
        grey.setChecked(matrixList.isUseGreyForDiscon());
        menu.add(grey);
        menu.add(new Separator());

        // The four radio actions map to list styles 0 to 3. Each one also stores a matrixsize
        // preference: 48 for style 0 and 36 for the others. Only the action whose number equals
        // getListStyle() is checked, and none is checked if the style is outside 0–3.
        Action large = new Action(Messages.LargePictures, Action.AS_RADIO_BUTTON) {
            public void run() {
                matrixList.setListStyle(0);
                ExtPrimaryBuddiesPlugin.getDefault().getPreferenceStore().setValue("matrixsize", 48);
            }
        };
        large.setChecked(matrixList.getListStyle() == 0);
        menu.add(large);

        Action medium = new Action(Messages.MediumPictures, Action.AS_RADIO_BUTTON) {
            public void run() {
                matrixList.setListStyle(1);
                ExtPrimaryBuddiesPlugin.getDefault().getPreferenceStore().setValue("matrixsize", 36);
            }
        };
        medium.setChecked(matrixList.getListStyle() == 1);
        menu.add(medium);

        Action small = new Action(Messages.SmallPictures, Action.AS_RADIO_BUTTON) {
            public void run() {
                matrixList.setListStyle(2);
                ExtPrimaryBuddiesPlugin.getDefault().getPreferenceStore().setValue("matrixsize", 36);
            }
        };
        small.setChecked(matrixList.getListStyle() == 2);
        menu.add(small);

        Action list = new Action(Messages.ListNoPictures, Action.AS_RADIO_BUTTON) {
            public void run() {
                matrixList.setListStyle(3);
                ExtPrimaryBuddiesPlugin.getDefault().getPreferenceStore().setValue("matrixsize", 36);
            }
        };
        list.setChecked(matrixList.getListStyle() == 3);
        menu.add(list);

        menu.add(new Separator());

        Action reload = new Action(Messages.ReloadPicture, Action.AS_PUSH_BUTTON) {
            public void run() {
                matrixList.reloadPicture();
            }
        };
        // Reload needs a non-empty selection that the list reports as connected.
        if (matrixList.getSelectedCount() == 0 || !matrixList.isSelectedConnected()) {
            reload.setEnabled(false);
        }
        menu.add(reload);

        Action setPicture = new Action(Messages.SetPicture, Action.AS_PUSH_BUTTON) {
            public void run() {
                matrixList.setPicture();
            }
        };
        // Setting a picture needs exactly one selected item; with two items selected, or none, the
        // action is disabled.
        if (matrixList.getSelectedCount() != 1) {
            setPicture.setEnabled(false);
        }
        menu.add(setPicture);

        Action removePicture = new Action(Messages.RemovePicture, Action.AS_PUSH_BUTTON) {
            public void run() {
                matrixList.removePicture();
            }
        };
        removePicture.setEnabled(matrixList.canRemovePicture());
        menu.add(removePicture);

        menu.add(new Separator());
        
        // Cut, paste and their trailing separator are added only when the multi-view's string form
        // does not contain FilteredBuddiesDialogService and a PrimaryBuddiesFilter instance exists
        // and is active. The null check guards the isActive call.
        if (!FilteredBuddiesPlugin.getDefault().getMultiView().toString().contains("FilteredBuddiesDialogService") && 
            PrimaryBuddiesFilter.getDefault() != null && PrimaryBuddiesFilter.getDefault().isActive()) {
            Action cut = new Action(Messages.CutItems, Action.AS_PUSH_BUTTON) {
                public void run() {
                    matrixList.cutItems();
                }
            };
            if (matrixList.getSelectedCount() == 0) {
                cut.setEnabled(false);
            }
            menu.add(cut);

            Action paste = new Action(Messages.PasteItems, Action.AS_PUSH_BUTTON) {
                public void run() {
                    matrixList.pasteItems();
                }
            };
            paste.setEnabled(matrixList.canPaste());
            menu.add(paste);
            menu.add(new Separator());
        }
        Action selectAll = new Action(Messages.SelectAll, Action.AS_PUSH_BUTTON) {
            public void run() {
                matrixList.selectAll();
            }
        };
        selectAll.setEnabled(matrixList.canSelectAll());
        menu.add(selectAll);
    }
}
