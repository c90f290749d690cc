package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.EditStatusTextDialog;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.login.LoginConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * This class creates the set status menu and its sub menus.
 * It is also responsible for creating status messages and edit status item in each sub menu.
 *
 */
public class SetStatusMenuCreator implements IMenuCreator {

    // member variable which stores a flag specifying if anyone of Community is logged in.
    private boolean isAnyLoggedIn  = false;

    // the menus last built by getMenu(Control), kept so they can be disposed.
    private Menu dropDownParent;
    private Menu dropDownMenu;

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#dispose()
     */
    @Override
    public void dispose() {
        disposeDropDown();
    }

    /**
     * Disposes the menus last built by getMenu(Control).
     */
    private void disposeDropDown() {
        if (dropDownMenu != null && !dropDownMenu.isDisposed()) {
            dropDownMenu.dispose();
        }
        if (dropDownParent != null && !dropDownParent.isDisposed()) {
            dropDownParent.dispose();
        }
        dropDownMenu = null;
        dropDownParent = null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
     */
    @Override
    public Menu getMenu(final Control parent) {
        // The menu created here only serves as the parent; the menu returned is the child built by
        // getMenu(Menu), which is the one that carries the rebuild listener.
        disposeDropDown();
        Menu menu = new Menu(parent.getShell(), SWT.DROP_DOWN);
        dropDownParent = menu;
        dropDownMenu = getMenu(menu);
        return dropDownMenu;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
     */
    @Override
    public Menu getMenu(final Menu parent) {
        final Menu menu = new Menu(parent);
        menu.addMenuListener(new MenuListener() {
            public void menuShown(final MenuEvent e) {
                // Login state is read again on every show and cached in the field, because
                // fillMenu reads it to enable or disable the four top-level status items.
                isAnyLoggedIn = CommunityUtil.isAnyCommunityLoggedIn();
                // All items are disposed and rebuilt on every show, so the community list, login
                // state and stored status messages are current each time the menu opens.
                final MenuItem[] items = menu.getItems();
                for (int i = 0; items != null && i < items.length; i++) {
                    items[i].dispose();
                }
                fillMenu(menu);
            }

            public void menuHidden(final MenuEvent e) {}
        });
        return menu;
    }

    /**
     * Fills the menu.
     * @param parent The parent menu
     */
    protected void fillMenu(final Menu parent) {
        // set status : active
        final MenuItem statusActive = new MenuItem(parent, SWT.CASCADE);
        // The label depends on how many communities are configured, not how many are logged in.
        statusActive.setText(getStatuswMenuItemText("active"));
        final Menu sub = new Menu(statusActive);
        statusActive.setMenu(sub);
        // create each status messages and edit status item for active status
        createStatusItems(sub, "active");
        // The separator keeps the stored status messages apart from the edit item below them.
        new MenuItem(sub, SWT.SEPARATOR);
        createEditMessageItem(sub, "active");
        // This uses the value cached in menuShown, so calling fillMenu before the menu is first
        // shown leaves the item disabled.
        statusActive.setEnabled(isAnyLoggedIn);

        // set status : away
        final MenuItem statusAway = new MenuItem(parent, SWT.CASCADE);
        statusAway.setText(getStatuswMenuItemText("away"));
        final Menu subAway = new Menu(statusAway);
        statusAway.setMenu(subAway);
        // create each status messages and edit status item for away status
        createStatusItems(subAway, "away");
        new MenuItem(subAway, SWT.SEPARATOR);
        createEditMessageItem(subAway, "away");
        statusAway.setEnabled(isAnyLoggedIn);

        // set status : in a meeting
        final MenuItem statusInMeeting = new MenuItem(parent, SWT.CASCADE);
        statusInMeeting.setText(getStatuswMenuItemText("inMeeting"));
        final Menu subInMeeting = new Menu(statusInMeeting);
        statusInMeeting.setMenu(subInMeeting);
        // create each status messages and edit status item for inmeeting status
        createStatusItems(subInMeeting, "inMeeting");
        new MenuItem(subInMeeting, SWT.SEPARATOR);
        createEditMessageItem(subInMeeting, "inMeeting");
        statusInMeeting.setEnabled(isAnyLoggedIn);

        // set status : busy
        final MenuItem statusBusy = new MenuItem(parent, SWT.CASCADE);
        statusBusy.setText(getStatuswMenuItemText("busy"));
        final Menu subBusy = new Menu(statusBusy);
        statusBusy.setMenu(subBusy);
        // create each status messages and edit status item for busy status
        createStatusItems(subBusy, "busy");
        new MenuItem(subBusy, SWT.SEPARATOR);
        createEditMessageItem(subBusy, "busy");
        statusBusy.setEnabled(isAnyLoggedIn);

        // set status menu under each Community's hostname
        final List<CommunityInternal> allCommunities = CommunityUtil.getAllCommunities();
        final List<CommunityInternal> loggedInCommunities = new ArrayList<CommunityInternal>();
        // add only logged in communities into loggedInCommunities list
        if (allCommunities.size() > 1) {
            for (final CommunityInternal comInternal : allCommunities) {
                if (comInternal.isLoggedIn()) {
                    loggedInCommunities.add(comInternal);
                }
            }
        }
        if (loggedInCommunities.size() > 1) {
            new MenuItem(parent, SWT.SEPARATOR);
            // create each Community's hostname sub menu
            for (final CommunityInternal comInternal : loggedInCommunities) {
                // This calls the per-community overload. Each logged-in community gets its own
                // cascade, labelled with its host, after the separator.
                fillMenu(parent, comInternal);
            }
        }

    }

    /**
     * Fills the menu for the specified community
     * @param comInternal
     */
    private void fillMenu(final Menu parent, final CommunityInternal comInternal) {
        final MenuItem comItem = new MenuItem(parent, SWT.CASCADE);
        comItem.setText(comInternal.getHost());
        final Menu sub = new Menu(comItem);
        comItem.setMenu(sub);
        // create status menu for the community
        fillCommunityMenu(sub, comInternal);
    }

    /**
     * Fills the sub menu items for each Community
     * @param parent
     * @param comInternal
     */
    private void fillCommunityMenu(final Menu parent, final CommunityInternal comInternal) {
        // set status : active
        final MenuItem statusActive = new MenuItem(parent, SWT.CASCADE);
        statusActive.setText(getStatuswMenuItemText("active"));
        final Menu sub = new Menu(statusActive);
        statusActive.setMenu(sub);
        // create each status messages and edit status item for active status
        createStatusItems(sub, "active", comInternal);
        new MenuItem(sub, SWT.SEPARATOR);
        // The edit item's enablement still comes from the any-community check, not from this
        // community.
        createEditMessageItem(sub, "active", comInternal);

        // set status : away
        final MenuItem statusAway = new MenuItem(parent, SWT.CASCADE);
        statusAway.setText(getStatuswMenuItemText("away"));
        final Menu subAway = new Menu(statusAway);
        statusAway.setMenu(subAway);
        // create each status messages and edit status item for away status
        createStatusItems(subAway, "away", comInternal);
        new MenuItem(subAway, SWT.SEPARATOR);
        createEditMessageItem(subAway, "away", comInternal);

        // set status : in a meeting
        final MenuItem statusInMeeting = new MenuItem(parent, SWT.CASCADE);
        statusInMeeting.setText(getStatuswMenuItemText("inMeeting"));
        final Menu subInMeeting = new Menu(statusInMeeting);
        statusInMeeting.setMenu(subInMeeting);
        // create each status messages and edit status item for inmeeting status
        createStatusItems(subInMeeting, "inMeeting", comInternal);
        new MenuItem(subInMeeting, SWT.SEPARATOR);
        createEditMessageItem(subInMeeting, "inMeeting", comInternal);

        // set status : busy
        final MenuItem statusBusy = new MenuItem(parent, SWT.CASCADE);
        statusBusy.setText(getStatuswMenuItemText("busy"));
        final Menu subBusy = new Menu(statusBusy);
        statusBusy.setMenu(subBusy);
        // create each status messages and edit status item for busy status
        createStatusItems(subBusy, "busy", comInternal);
        new MenuItem(subBusy, SWT.SEPARATOR);
        createEditMessageItem(subBusy, "busy", comInternal);
    }

    /**
     * Returns the text for the status menu item based on single/multiple community logins
     * @param status the status
     * @return the text for the status menu item
     */
    private String getStatuswMenuItemText(final String status) {

        // A status other than the four known keys returns null.
        String itemText = null;

        // With more than one configured community the labels use the "set all" wording, even if
        // only one community is logged in.
        if (CommunityUtil.getAllCommunities().size() > 1) {
            if ("active".equals(status)) {
                itemText = Messages.setAllToAvailable;
            } else if ("away".equals(status)) {
                itemText = Messages.setAllToAway;
            } else if ("inMeeting".equals(status)) {
                itemText = Messages.setAllToInMtg;
            } else if ("busy".equals(status)) {
                itemText = Messages.setAllToDnd;
            }
        } else {
            if ("active".equals(status)) {
                itemText = Messages.iAmAvailable;
            } else if ("away".equals(status)) {
                itemText = Messages.iAmAway;
            } else if ("inMeeting".equals(status)) {
                itemText = Messages.iAmInMtg;
            } else if ("busy".equals(status)) {
                itemText = Messages.iAmDnd;
            }
        }

        return itemText;

    }

    /**
     * Fills the with menu items for the specified community and status
     *
     * @param menu the parent menu
     * @param rtcStatus the status
     * @param community the community to which the status has to be set
     */
    protected void createStatusItems(final Menu menu, final String rtcStatus, final CommunityInternal community) {
        // One item is added per stored message for this status. An empty array leaves only the
        // separator and the edit item.
        final String[] collectiveStatusMessages = CommunityUtil.getCollectiveStatusMessages(rtcStatus);
        for (int i = 0; i < collectiveStatusMessages.length; i++) {
            final MenuItem item = new MenuItem(menu, SWT.NONE);
            final String msg = collectiveStatusMessages[i];
            item.setText(msg);
            item.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    // The status changes on this community only.
                    community.setStatus(rtcStatus, msg);
                }
            });
        }
    }

    /**
     * Fills the with menu items for the all the loggedin community and the specified status
     * @param menu the parent menu
     * @param rtcStatus the status
     */
    protected void createStatusItems(final Menu menu, final String rtcStatus) {
        final String[] collectiveStatusMessages = CommunityUtil.getCollectiveStatusMessages(rtcStatus);
        for (int i = 0; i < collectiveStatusMessages.length; i++) {
            final MenuItem item = new MenuItem(menu, SWT.NONE);
            final String msg = collectiveStatusMessages[i];
            item.setText(msg);
            item.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    // The status is set globally through CommunityUtil, not on a single community.
                    CommunityUtil.setGlobalStatus(rtcStatus, msg);
                }
            });
        }
    }

    /**
     * Creates edit status message item for the status menu (for all communities)
     * @param menu the Menu which edit status message item would be added
     * @param rtcStatus the status
     */
    protected void createEditMessageItem(final Menu menu, final String rtcStatus) {
        final MenuItem item = new MenuItem(menu, SWT.CASCADE);
        item.setText(Messages.editStatusMessage);
        // Enablement is decided once, when the item is created. Because the menu is rebuilt on
        // each show, it stays current.
        item.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());

        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                final Shell shell = menu.getShell();
                // The shell is passed along, but the global edit goes through a posted message
                // event rather than a dialog opened here.
                openEditStatusDialog(shell, rtcStatus);
            }
        });
    }

    /**
     * Creates edit status message item for each Community
     * @param menu the Menu which edit status message item would be added
     * @param rtcStatus the status
     * @param community the Community to which menu item would be added
     */
    protected void createEditMessageItem(final Menu menu, final String rtcStatus, final CommunityInternal community) {
        final MenuItem item = new MenuItem(menu, SWT.CASCADE);
        item.setText(Messages.editStatusMessage);
        item.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());

        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The per-community dialog is parented on the IM hub view's shell, not the menu's
                // shell, and is bound to this community.
                final Shell shell = ImHub.getDefault().getImHubView().getShell();
                EditStatusTextDialog statusDialog = new EditStatusTextDialog(shell);
                statusDialog.setCommunity(community);
                statusDialog.open();
            }
        });
    }

    /**
     * Opens the edit status dialog.
     *
     * @param parent the parent shell
     * @param rtcStatus the status
     */
    private void openEditStatusDialog(final Shell parent, final String rtcStatus) {
        // The global status edit is requested by posting an event; the target status travels as
        // the "targetStatus" property, and the source is the login bundle's symbolic name.
        MessageEvent editStatusMsg = new MessageEvent(LoginConstants.GlobalEditStatusMsg);
        editStatusMsg.setSourceID(LoginActivator.getDefault().getBundle().getSymbolicName());
        editStatusMsg.setProperty("targetStatus", rtcStatus);

        MessageProcessor.getInstance().postMessageEvent(editStatusMsg);
    }

}
