/*
 * Provides a chat-window action whose drop-down lets the local user change presence in the
 * community of the window's local partner. isEnabled and the menu builder both follow the chain
 * from getChatWindowHandler to the local partner, its person and the person's community ID.
 * CommunityMenuCreator rebuilds the menu on each getMenu call and stores the resolved handler and
 * community in outer fields that the item listeners read when clicked. Four items set a status and
 * may then open EditStatusTextDialog, depending on a per-status preference from StatusUtil. An
 * edit-status cascade holds four more items that only open the dialog.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction2;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowPartner;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.EditStatusTextDialog;
import com.ibm.collaboration.realtime.imhub.StatusUtil;
import com.ibm.collaboration.realtime.login.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SetAvailabilityAction extends ChatWindowAction2 {

    /**
     * The one creator installed as this action's menu creator; dispose forwards to it.
     */
    CommunityMenuCreator commMenuCreator;
    /**
     * Written by createMenu and read by the item listeners at click time. It stays null until a
     * menu is built for a partner with a person, and keeps its previous value if a later build
     * cannot resolve one.
     */
    CommunityInternal community = null;
    /**
     * Set by each createMenu call from getChatWindowHandler; openEditStatusDialog takes its parent
     * shell from it.
     */
    ImChatWindowHandler handler = null;
    
    public SetAvailabilityAction() {
        super();
        // The qualified inner-class creation binds the creator to this action, so its listeners
        // can reach the community and handler fields.
        commMenuCreator = this.new CommunityMenuCreator();
        this.setMenuCreator(commMenuCreator);
    }
    
    public boolean isVisible() {
        return true;
    }
    
    /**
     * Returns true only when the handler, its local partner and that partner's person all exist
     * and the person's community is logged in; any missing link gives false.
     */
    public boolean isEnabled() {
        boolean enabled = false;
        // This local variable shadows the handler field, so the check never updates the field that
        // the menu uses.
        ImChatWindowHandler handler = (ImChatWindowHandler) getChatWindowHandler();
        if (handler != null) {
            ChatWindowPartner cwPartner = handler.getLocalPartner();
            if (cwPartner != null) {
                Person p = cwPartner.getPerson();
                if (p != null)
                    enabled = CommunityUtil.isCommunityLoggedIn(p.getCommunityId());
            }
        }
        return enabled;
    }
    
    public void dispose() {
        commMenuCreator.dispose();
    }
    
    // refresh the enablement so the status pulldown menu in chat windows is up to date
    public void menuAboutToShow(IMenuManager manager) {
        // Fires ENABLED with null for both old and new values, so the change is sent whether or
        // not enablement actually differs.
        firePropertyChange(ENABLED, null, null);
    }
    
    /**
     * Creates the status menu anew on every getMenu call and disposes the previous one, so each
     * action has at most one.
     */
    class CommunityMenuCreator implements IMenuCreator {

        private Menu communityStatusMenu;
        
        public CommunityMenuCreator() {
            super();
        }
        
        public void dispose() {
            if (communityStatusMenu != null)
                communityStatusMenu.dispose();
        }

        public Menu getMenu(Control parent) {
            if (communityStatusMenu != null)
                communityStatusMenu.dispose();
            // A pop-up menu owned by the control's shell, unlike the cascade child that
            // getMenu(Menu) makes.
            communityStatusMenu = new Menu(parent.getShell());
            createMenu(communityStatusMenu);
            return communityStatusMenu;
        }

        public Menu getMenu(Menu parent) {
            if (communityStatusMenu != null)
                communityStatusMenu.dispose();
            communityStatusMenu = new Menu(parent);
            createMenu(communityStatusMenu);
            return communityStatusMenu;
        }

        private Menu createMenu(Menu menu) {
            
            // Resolution mirrors isEnabled, but the results go into the shared fields, so the
            // listeners act on the community that was current at build time.
            handler = (ImChatWindowHandler) getChatWindowHandler();
            if (handler != null) {
                ChatWindowPartner cwPartner = handler.getLocalPartner();
                if (cwPartner != null) {
                    Person p = cwPartner.getPerson();
                    if (p != null) {
                        community = CommunityUtil.getCommunity(p.getCommunityId());
                    }
                }
            }
            
            // Items are added to the communityStatusMenu field, which both getMenu overloads set
            // to the menu passed in just before calling here.
            MenuItem activeItem = new MenuItem(communityStatusMenu, SWT.NONE);
            activeItem.setText(Messages.iAmAvailableMenuItem);
            activeItem.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    if (community != null) {
                        if (community.isLoggedIn()) {
                            // Status code 1 is converted through PeopleUtil.convertToRtcStatus and
                            // set on the community; the same string is then passed to
                            // StatusUtil.getAlwaysEditStatusMsgPref, and a true result opens the
                            // dialog for that status.
                            String statusStr = PeopleUtil.convertToRtcStatus(1);
                            community.setStatus(statusStr);
                            boolean editPref = StatusUtil.getAlwaysEditStatusMsgPref(statusStr);
                            if (editPref)
                                openEditStatusDialog(community, statusStr);
                        }
                    }
                }});
            
            MenuItem awayItem = new MenuItem(communityStatusMenu, SWT.NONE);
            awayItem.setText(Messages.iAmAwayMenuItem);

            awayItem.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    if (community != null) {
                        if (community.isLoggedIn()) {
                            // Same flow as the item above, with code 2; a logged-out or unresolved
                            // community makes the click do nothing.
                            String statusStr = PeopleUtil.convertToRtcStatus(2);
                            community.setStatus(statusStr);
                            boolean editPref = StatusUtil.getAlwaysEditStatusMsgPref(statusStr);
                            if (editPref)
                                openEditStatusDialog(community, statusStr);
                        }
                    }
                }});
                
            MenuItem inMeetingItem = new MenuItem(communityStatusMenu, SWT.NONE);
            inMeetingItem.setText(Messages.inMtgMenuItem);
            inMeetingItem.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    if (community != null) {
                        if (community.isLoggedIn()) {
                            // Code 5, set and then checked against the preference like the items
                            // above.
                            String statusStr = PeopleUtil.convertToRtcStatus(5);
                            community.setStatus(statusStr);
                            boolean editPref = StatusUtil.getAlwaysEditStatusMsgPref(statusStr);
                            if (editPref)
                                openEditStatusDialog(community, statusStr);
                        }
                    }
                }});
            
            MenuItem dndItem = new MenuItem(communityStatusMenu, SWT.NONE);
            dndItem.setText(Messages.dndMenuItem);
            dndItem.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    if (community != null) {
                        if (community.isLoggedIn()) {
                            // Code 3, following the same set-then-maybe-edit sequence.
                            String statusStr = PeopleUtil.convertToRtcStatus(3);
                            community.setStatus(statusStr);
                            boolean editPref = StatusUtil.getAlwaysEditStatusMsgPref(statusStr);
                            if (editPref)
                                openEditStatusDialog(community, statusStr);
                        }
                    }
                }});
            
            // The CASCADE style is what lets setMenu attach the edit submenu to this item.
            MenuItem editStatusItem = new MenuItem(communityStatusMenu, SWT.CASCADE);
            editStatusItem.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.editStatusMsgNoEllipse);
            // The submenu is parented to the cascade item and filled once per createMenu, unlike
            // the send menus, which refill on every show.
            Menu editStatusMenu = new Menu(editStatusItem);
            createEditMenu(editStatusMenu);
            editStatusItem.setMenu(editStatusMenu);
                
            return communityStatusMenu;
        }
        
        // Ellipsis means the menu item will pop up dialog when clicked
        private void createEditMenu(Menu editMenu) {
                // Each entry only opens EditStatusTextDialog for its status code (1, 2, 5, 3 in
                // item order) without setting the status first; the community must be resolved and
                // logged in.
                MenuItem activeEditItem = new MenuItem(editMenu, SWT.NONE);
                activeEditItem.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.iAmAvailableEllipsis);
                activeEditItem.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        if (community != null) {
                            if (community.isLoggedIn()) {
                                String statusStr = PeopleUtil.convertToRtcStatus(1);
                                openEditStatusDialog(community, statusStr);
                            }
                        }
                    }});
                
                MenuItem awayEditItem = new MenuItem(editMenu, SWT.NONE);
                awayEditItem.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.iAmAwayEllipsis);

                awayEditItem.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        if (community != null) {
                            if (community.isLoggedIn()) {
                                String statusStr = PeopleUtil.convertToRtcStatus(2);
                                openEditStatusDialog(community, statusStr);
                            }
                        }
                    }});
                    
                MenuItem inMeetingEditItem = new MenuItem(editMenu, SWT.NONE);
                inMeetingEditItem.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.inMtgEllipsis);
                inMeetingEditItem.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        if (community != null) {
                            if (community.isLoggedIn()) {
                                String statusStr = PeopleUtil.convertToRtcStatus(5);
                                openEditStatusDialog(community, statusStr);
                            }
                        }
                    }});
                
                MenuItem dndEditItem = new MenuItem(editMenu, SWT.NONE);
                dndEditItem.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.dndEllipsis);
                dndEditItem.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        if (community != null) {
                            if (community.isLoggedIn()) {
                                String statusStr = PeopleUtil.convertToRtcStatus(3);
                                openEditStatusDialog(community, statusStr);
                            }
                        }
                    }});
        }
        
        private void openEditStatusDialog(CommunityInternal comm, String targetStatusStr) {
            // Takes the dialog's parent shell from the handler field left by the last createMenu;
            // the target status and community are set before open.
            EditStatusTextDialog dialog = new EditStatusTextDialog(handler.getShell());
            dialog.setTargetStatus(targetStatusStr);
            dialog.setCommunity(comm);
            dialog.open();
        }
    }

}
