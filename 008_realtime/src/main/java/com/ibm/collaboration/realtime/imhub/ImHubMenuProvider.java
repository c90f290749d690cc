/*
 * Builds the contact-list window's menu bar and keeps each drop-down in step with the
 * application's live state. createImHubMenus installs five cascades on the shell. The File, Edit,
 * View and Tools drop-downs are emptied and rebuilt on every menuShown, so item labels, enablement
 * and check marks reflect the login state, current selection, server policies and stored
 * preferences at the moment the menu opens. Items hand their work to actions looked up by ID
 * through BuddyListUtil, to dialogs, to preference pages or to posted message events. View toggles
 * write ImHub preferences and then refresh or re-sort the contact tree. The communityFilters map
 * is the one piece of state shared between rebuilds, and disposeResources removes the bar again.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.addpartnerwizard.AddDialogManager;
import com.ibm.collaboration.realtime.alert.wizard.AlertsByContactAction;
import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.imhub.model.CommunityNodeFilter;
import com.ibm.collaboration.realtime.imhub.model.OnlineOnlyNodeFilter;
import com.ibm.collaboration.realtime.imhub.model.PartnerListFilter;
import com.ibm.collaboration.realtime.imhub.model.ViewSorterFactory;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.privacy.PrivacyPreferencePage;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Singleton that owns the menu bar. Every drop-down it creates is filled lazily, so nothing but
 * the top-level cascades exists until a menu is first opened.
 */
class ImHubMenuProvider {
    /**
     * Bar menu installed on the shell. It is null before createImHubMenus runs and again after
     * disposeResources.
     */
    private Menu imHubMenu;

    /**
     * Created eagerly when the class loads. The private constructor keeps this the only instance.
     */
    private static ImHubMenuProvider provider = new ImHubMenuProvider();

    /**
     * Maps a community ID to the CommunityNodeFilter currently registered with PartnerListFilter
     * for that community. A missing key means the community's contacts are shown, and that absence
     * drives the check mark in the View > Show > Communities submenu. Because the map lives in the
     * singleton rather than in the menu, the hidden state outlives every rebuild of the View menu.
     */
    private final HashMap communityFilters = new HashMap();

    private ImHubMenuProvider() {
    }

    /**
     * Returns the shared provider. Callers go through this because the constructor is private.
     */
    static ImHubMenuProvider getInstance() {
        return provider;
    }

    /**
     * Resolves the shell through ImHubUtil on every call rather than caching it, so listeners that
     * run long after the menus were built use whatever shell ImHubUtil returns at click time.
     */
    private Shell getShell() {
        return ImHubUtil.getShell();
    }

    /**
     * Creates the bar and the five top-level cascades. The order of the create calls fixes their
     * left-to-right order: File, Edit, View, Tools, Help. The shell must already be available from
     * ImHubUtil when this is called.
     */
    void createImHubMenus() {
        // SWT.BAR is the style a menu needs before Shell.setMenuBar will accept it.
        imHubMenu = new Menu(getShell(), SWT.BAR);
        getShell().setMenuBar(imHubMenu);

        // File menu
        createFileMenu(imHubMenu);

        // Edit menu
        createEditMenu(imHubMenu);

        // View menu
        createViewMenu(imHubMenu);

        // Tools menu
        createToolsMenu(imHubMenu);

        // Help menu
        createHelpMenu(imHubMenu);
    }

    /**
     * Disposes the bar and clears the field. Because of the null check, a second call, or a call
     * made before createImHubMenus, does nothing.
     */
    void disposeResources() {
        if (imHubMenu != null) {
            imHubMenu.dispose();
            imHubMenu = null;
        }
    }

    /**
     * Creates the File menu for the Contact List.
     * 
     *  
     */
    private void createFileMenu(Menu menuBar) {
        // Cascade item on the bar. Its drop-down is created with the shell as parent and
        // SWT.DROP_DOWN style, which is what MenuItem.setMenu requires for a cascade.
        MenuItem fileMenu = new MenuItem(menuBar, SWT.CASCADE);
        fileMenu.setText(Messages.fileMenuItem);
        final Menu menu = new Menu(getShell(), SWT.DROP_DOWN);
        fileMenu.setMenu(menu);
        // The whole File menu is rebuilt in menuShown. menuHidden does nothing, so the items built
        // at the last opening stay in place until the next one.
        menu.addMenuListener(new MenuListener() {
            public void menuHidden(MenuEvent e) {
                // nothing to do here
            }

            public void menuShown(MenuEvent e) {
                // dispose old items
                MenuItem[] items = menu.getItems();
                // Disposes every item from the previous opening. Without this step, each opening
                // would append another full copy of the menu below the old one.
                for (int i = 0; items != null && i < items.length; i++) {
                    items[i].dispose();
                }

                // Add
                MenuItem addMenu = new MenuItem(menu, SWT.CASCADE);
                addMenu.setText(Messages.addMenuItem);
                // The Menu(MenuItem) constructor creates a drop-down parented to the cascade item,
                // which setMenu then attaches as the Add submenu.
                Menu addMenuMenu = new Menu(addMenu);
                addMenu.setMenu(addMenuMenu);

                // Add contact
                MenuItem addContact = new MenuItem(addMenuMenu, SWT.NONE);
                addContact.setText(Messages.contactMenuItem);
                addContact.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // The action is fetched by its ID string each time the item is clicked.
                        // getGroupAction's result is stored as a PersonAction, which compiles
                        // because GroupAction is a PersonAction (setEnabled relies on the same
                        // relation). run() is called without a null check, so the action has to be
                        // registered under this ID.
                        PersonAction addPersonAction = BuddyListUtil
                                .getGroupAction("com.ibm.collaboration.realtime.imhub.actions.AddContactAction");
                        addPersonAction.run();
                    }
                });
                // Add Group
                MenuItem addGroup = new MenuItem(addMenuMenu, SWT.NONE);
                addGroup.setText(Messages.groupMenuItem);
                addGroup.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        Shell shell = getShell();
                        // Opens the add-group dialog on the shell that is current at click time.
                        AddDialogManager.getInstance().openAddGroupDialog(shell,
                                null,
                                false);
                    }
                });
                // Add Community
                MenuItem addCommunity = new MenuItem(addMenuMenu, SWT.NONE);
                addCommunity.setText(Messages.communityMenuItem);
                // Ctrl+Shift+U. Items are only created inside menuShown, so this accelerator, like
                // every other one in these menus, exists only after the File menu has been opened
                // at least once. It is re-registered on each rebuild.
                addCommunity
                        .setAccelerator(SWT.CONTROL | SWT.SHIFT | 'u');
                addCommunity.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        ImHubUtil.openAddCommunityDialog(getShell());
                    }
                });

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // Open chat history
                MenuItem openChatHistory = new MenuItem(menu, SWT.NONE);
                openChatHistory.setText(Messages.openChatHistoryMenuItem);
                openChatHistory.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        PersonAction personAction = BuddyListUtil
                                .getPersonAction("com.ibm.collaboration.realtime.chat.logging.ui.personAction");
                        personAction.run();
                    }
                });

                // Open chat recording file
                MenuItem openChatRecording = new MenuItem(menu, SWT.NONE);
                openChatRecording
                        .setText(Messages.openRecordedVoiceChatsMenuItem);
                openChatRecording.setEnabled(true);
                openChatRecording.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // Nothing is opened here directly. A PlugInShowPlayFileDialog event
                        // carrying the ImHub ID as its source is posted to the MessageProcessor,
                        // and whichever handler listens for that event shows the dialog.
                        MessageEvent event = new MessageEvent(
                                MessageEventConstants.PlugInShowPlayFileDialog);
                        event.setSourceID(getImHub().getId());
                        MessageProcessor.getInstance().postMessageEvent(event);
                    }
                });

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // Picks exactly one login item from the default community's state. Logged in gives
                // Log Off. Logging in gives Cancel Logon. Neither gives Log On. For example, while
                // a login is still in progress, the menu shows Cancel Logon and no Log On item.
                if (!CommunityUtil.isDefaultCommunityLoggedIn()) {
                    // if default community iin process of loggin in,
                    // show a Cancel Logon option
                    if (CommunityUtil.isDefaultCommunityLoggingIn()) {
                        // Cancel Logon
                        final MenuItem cancelLogon = new MenuItem(menu,
                                SWT.NONE);
                        cancelLogon.setText(Messages.cancelLogon);
                        cancelLogon.setEnabled(CommunityUtil
                                .isDefaultCommunityLoggingIn());
                        cancelLogon.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                // Cancels the login of the default community only, matching the
                                // state that chose this branch.
                                CommunityUtil.getDefaultCommunity()
                                        .cancelLogin();
                            }
                        });

                    } else {
                        // Logon
                        final MenuItem logon = new MenuItem(menu, SWT.NONE);
                        logon.setText(Messages.logOn);
                        // Ctrl+L. Like the other accelerators here, it is bound only once the menu
                        // has been built.
                        logon.setAccelerator(SWT.CONTROL | 'l');
                        logon.setEnabled(!CommunityUtil
                                .isDefaultCommunityLoggingIn());
                        logon.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent e) {
                                // Opens the login window. Community state is re-read the next time
                                // the menu is shown.
                                LoginUtil.openLoginWindow();
                            }
                        });
                    }
                } else {
                    // Logoff
                    final MenuItem logoff = new MenuItem(menu, SWT.NONE);
                    logoff.setText(Messages.logOff);
                    logoff.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            // Logs out every community, even though the branch was chosen from the
                            // default community's state alone.
                            CommunityUtil.getCommunityMgr()
                                    .logoutAllCommunities();
                        }
                    });
                }

                // Reconnect
                final MenuItem reconnect = new MenuItem(menu, SWT.NONE);
                reconnect.setText(Messages.reconnect);
                // Reconnect is always added, whichever login item was chosen above.
                reconnect.setAccelerator(SWT.CONTROL | 'r');
                // Reconnect stays enabled only when the credential store is unlocked and the
                // default community is not logged in. For example, unlocked but already logged in
                // disables it, and locked while logged out disables it as well.
                if (!CredentialStoreUtil.isCredentialStoreUnlocked()
                        || CommunityUtil.isDefaultCommunityLoggedIn()) {
                    reconnect.setEnabled(false);
                }

                reconnect.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // Asks the community manager to reconnect all communities, not only the
                        // default one.
                        CommunityUtil.getCommunityMgr().reconnectAllCommunities();
                    }
                });

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // ManageCommunities
                MenuItem manageCommunities = new MenuItem(menu, SWT.NONE);
                manageCommunities.setText(Messages.manageCommunitiesMenuItem);
                manageCommunities.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // Opens the workbench preferences at the communities page, addressed by
                        // its page ID.
                        WorkbenchAdapter.showPreferences(CommunitiesPreferencePage.PREF_PAGE_ID);
                    }
                });
                // disable ManageCommunities if its preference page is filtered out
                boolean disable = UiPlugin.getDefault().isInFilteredPrefPages(CommunitiesPreferencePage.PREF_PAGE_ID);
                if(disable) {
                    manageCommunities.setEnabled(false);
                }

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // Import
                MenuItem importItem = new MenuItem(menu, SWT.NONE);
                importItem.setText(Messages.importContactListMenuItem);
                // Ctrl+I.
                importItem.setAccelerator(SWT.CONTROL | 'i');
                importItem.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // The import dialog and the export dialog below are both owned by
                        // BuddyListMgr and opened on the current shell.
                        BuddyListMgr.getInstance().showImportFromServerDialog(
                                getShell());
                    }
                });
                // Export
                MenuItem exportItem = new MenuItem(menu, SWT.NONE);
                exportItem.setText(Messages.exportContactListMenuItem);
                exportItem.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        BuddyListMgr.getInstance().showExportDialog(getShell());
                    }
                });

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // Preferences
                MenuItem preferences = new MenuItem(menu, SWT.NONE);
                preferences.setText(Messages.preferencesMenuItem);
                preferences.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // Although labelled as general preferences, this opens the privacy
                        // preference page by its ID.
                        WorkbenchAdapter.showPreferences(PrivacyPreferencePage.PREF_PAGE_ID);
                    }
                });
                // disable Preferences if its preference page is filtered out
                disable = UiPlugin.getDefault().isInFilteredPrefPages(
                        PrivacyPreferencePage.PREF_PAGE_ID);
                if (disable) {
                    preferences.setEnabled(false);
                }

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // Exit
                MenuItem exit = new MenuItem(menu, SWT.NONE);
                exit.setText(Messages.exitMenuItem);
                exit.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                    }
                });
            }
        });
    }

    /**
     * Creates the Edit Menu
     * 
     * @param menuBar
     */
    private void createEditMenu(Menu menuBar) {
        // Cascade for the Edit menu. It uses the same rebuild-on-show pattern as the File menu.
        MenuItem editMenuItem = new MenuItem(menuBar, SWT.CASCADE);
        editMenuItem.setText(Messages.editMenuItem);
        final Menu menu = new Menu(getShell(), SWT.DROP_DOWN);
        editMenuItem.setMenu(menu);
        menu.addMenuListener(new MenuListener() {
            public void menuHidden(MenuEvent e) {
                // nothing to do here now
            }

            public void menuShown(MenuEvent e) {
                // dispose old items first
                MenuItem[] items = menu.getItems();
                // Clears the previous opening's items before new ones are added.
                for (int i = 0; items != null && i < items.length; i++) {
                    items[i].dispose();
                }

                // Actions are looked up on every opening, so setEnabled judges them against the
                // selection that exists when the menu is shown.
                final PersonAction editPartnerAction = BuddyListUtil
                        .getPersonAction("com.ibm.collaboration.realtime.imhub.actions.EditPartnerAction");

                // edit nickname
                MenuItem editPartner = new MenuItem(menu, SWT.NONE);
                editPartner.setText(Messages.editNicknameMenuItem);
                // Applies the shared enablement rule. This is a person action, so it is also
                // disabled whenever any group is selected.
                setEnabled(editPartner, editPartnerAction);
                editPartner.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        editPartnerAction.run();
                    }
                });

                // get group action
                final GroupAction editGroupAction = BuddyListUtil
                        .getGroupAction("com.ibm.collaboration.realtime.imhub.actions.EditGroupAction");

                // Rename group
                MenuItem editGroup = new MenuItem(menu, SWT.NONE);
                editGroup.setText(Messages.renameGroupMenuItem);
                // Rename uses a group action, so under setEnabled it depends only on the action's
                // own enabled and visible flags.
                setEnabled(editGroup, editGroupAction);
                editGroup.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        editGroupAction.run();
                    }
                });

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // Cut the users or groups
                MenuItem cut = new MenuItem(menu, SWT.NONE);
                cut.setText(Messages.cutMenuItem);
                // Cut, Copy and Paste are always created disabled and are given no selection
                // listener.
                cut.setEnabled(false);
                // copy
                MenuItem copy = new MenuItem(menu, SWT.NONE);
                copy.setText(Messages.copyMenuItem);
                copy.setEnabled(false);
                // paste
                MenuItem paste = new MenuItem(menu, SWT.NONE);
                paste.setText(Messages.pasteMenuItem);
                paste.setEnabled(false);

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // remove
                final GroupAction removeAction = BuddyListUtil
                        .getGroupAction("com.ibm.collaboration.realtime.imhub.actions.RemoveAction");

                MenuItem remove = new MenuItem(menu, SWT.NONE);
                remove.setText(Messages.deleteMenuItem);
                setEnabled(remove, removeAction);
                remove.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        removeAction.run();
                    }
                });

            }
        });
    }

    /*
     * Creates the View Menu that goes under the ContactList
     * 
     *  
     */
    private void createViewMenu(Menu menuBar) {
        // Cascade for the View menu. Its content depends on how many communities exist and on
        // stored preferences.
        MenuItem viewMenuItem = new MenuItem(menuBar, SWT.CASCADE);
        viewMenuItem.setText(Messages.viewMenuItem);
        final Menu menu = new Menu(getShell(), SWT.DROP_DOWN);
        viewMenuItem.setMenu(menu);
        menu.addMenuListener(new MenuListener() {
            public void menuHidden(MenuEvent e) {
                // nothing to do here now
            }

            public void menuShown(MenuEvent e) {
                // dispose old items first
                MenuItem[] items = menu.getItems();
                // Clears the previous opening's items.
                for (int i = 0; items != null && i < items.length; i++) {
                    items[i].dispose();
                }

                // Show
                MenuItem showMenuItem = new MenuItem(menu, SWT.CASCADE);
                showMenuItem.setText(Messages.showMenuItem);

                Menu showMenu = new Menu(showMenuItem);
                showMenuItem.setMenu(showMenu);

                // Ation bar
                MenuItem actionBarMenuItem = new MenuItem(showMenu, SWT.CHECK);
                actionBarMenuItem.setText(Messages.actionBarMenuItem);
                actionBarMenuItem.setEnabled(false);
                actionBarMenuItem.setSelection(true);

                // Contact list
                MenuItem contactListMenuItem = new MenuItem(showMenu, SWT.CHECK);
                contactListMenuItem.setText(Messages.contactListMenuItem);
                contactListMenuItem.setEnabled(false);
                contactListMenuItem.setSelection(true);

                // Quick Find
                MenuItem quickFindMenuItem = new MenuItem(showMenu, SWT.CHECK);
                quickFindMenuItem.setText(Messages.quickFindMenuItem);
                quickFindMenuItem.setEnabled(false);
                quickFindMenuItem.setSelection(true);

                // Resource Area
                MenuItem resourceAreaMenuItem = new MenuItem(showMenu,
                        SWT.CHECK);
                resourceAreaMenuItem.setText(Messages.resourceAreaMenuItem);
                resourceAreaMenuItem.setEnabled(false);
                resourceAreaMenuItem.setSelection(true);

                // Status Bar
                MenuItem statusBarMenuItem = new MenuItem(showMenu, SWT.CHECK);
                statusBarMenuItem.setText(Messages.statusBarMenuItem);
                statusBarMenuItem.setEnabled(false);
                statusBarMenuItem.setSelection(true);

                // BizCards
                MenuItem bizCards = new MenuItem(showMenu, SWT.CHECK);
                bizCards.setText(Messages.showBizCards);
                bizCards.setEnabled(false);
                bizCards.setSelection(true);

                // The Communities submenu and the separator after Show appear only when there are
                // at least two communities. With a single community, neither is added.
                List communitiesList = CommunityUtil.getAllCommunities();
                if (communitiesList.size() > 1) {
                    // there is at least two communities
                    // display the list to chose show/hide communites
                    MenuItem communitiesListItem = new MenuItem(showMenu, SWT.CASCADE);
                    communitiesListItem.setText(Messages.communities);
                    communitiesListItem.setEnabled(true);

                    Menu communitiesListMenu = new Menu(communitiesListItem);
                    communitiesListItem.setMenu(communitiesListMenu);

                    Iterator iterator = communitiesList.iterator();

                    // populate this list with the existing communities
                    while (iterator.hasNext()) {
                        final CommunityInternal community = (CommunityInternal) iterator
                                .next();
                        MenuItem communityItem = new MenuItem(
                                communitiesListMenu, SWT.CHECK);
                        // Each community is labelled by its host name.
                        communityItem.setText(community.getHost());
                        communityItem.setEnabled(true);
                        communityItem
                                .setSelection(communityFilters.get(community.getId()) == null);
                        communityItem
                                .addSelectionListener(new SelectionAdapter() {
                                    // SWT has already flipped the check mark by the time this
                                    // runs, but the branch is chosen from the map instead. For
                                    // example, the first click on a checked community finds no
                                    // entry, so it fetches that community's filter, records it and
                                    // adds it to PartnerListFilter, which hides the community. The
                                    // next click finds the entry and removes it, which shows the
                                    // community again.
                                    public void widgetSelected(SelectionEvent event) {
                                        CommunityNodeFilter nodeFilter = null;
                                        if (communityFilters.get(community.getId()) == null) {
                                            // user uncheck item for a community
                                            // mean to ask to not show users and
                                            // groups for that community
                                            nodeFilter = CommunityNodeFilter
                                                    .getInstance(community
                                                            .getId());
                                            communityFilters.put(
                                                    community.getId(),
                                                    nodeFilter);
                                            PartnerListFilter.getInstance()
                                                    .addNodeFilter(nodeFilter);
                                            
                                        } else {
                                            // user re-check item,
                                            // remove filter
                                            nodeFilter = (CommunityNodeFilter) communityFilters
                                                    .remove(community.getId());
                                            PartnerListFilter.getInstance()
                                                    .removeNodeFilter(nodeFilter);
                                            nodeFilter = null;
                                        }
                                        // The tree model is refreshed after either branch, so the
                                        // filter change becomes visible at once.
                                        getTreeMgr().refreshModel();
                                    }
                                });
                    }

                    // Separator
                    new MenuItem(menu, SWT.SEPARATOR);
                }

                // Offline Contacts
                final MenuItem MenuItem = new MenuItem(menu, SWT.CHECK);
                MenuItem.setText(Messages.onlineOnlyMenuItem);
                MenuItem.setAccelerator(SWT.CONTROL | 'o');
                MenuItem.setSelection(getImHub().getPrefAsBoolean("showOnlineOnly"));
                MenuItem.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        // SWT toggles a check item before it notifies listeners, so the selection
                        // read here is the new state.
                        boolean hideOffline = ((MenuItem) event.getSource())
                                .getSelection();
                        // The value is stored and the plugin preferences saved right away, so the
                        // choice persists and the check mark is correct the next time the menu is
                        // rebuilt.
                        getImHub().storePref("showOnlineOnly", hideOffline);
                        getImHub().savePluginPreferences();

                        // The shared OnlineOnlyNodeFilter instance is added when offline contacts
                        // are to be hidden and removed otherwise. A refresh then re-filters the
                        // tree.
                        if (hideOffline) {
                            PartnerListFilter.getInstance().addNodeFilter(
                                    OnlineOnlyNodeFilter.getInstance());
                        } else {
                            PartnerListFilter.getInstance().removeNodeFilter(
                                    OnlineOnlyNodeFilter.getInstance());
                        }
                        getTreeMgr().refreshModel();
                    }
                });

                // Sort Groups
                final MenuItem sortGroupsMenuItem = new MenuItem(menu, SWT.CHECK);
                sortGroupsMenuItem.setText(Messages.groupsAZMenuItem);
                // Check state comes from the sortGroups preference each time the menu opens.
                sortGroupsMenuItem.setSelection(getImHub().getPrefAsBoolean("sortGroups"));
                sortGroupsMenuItem.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        boolean sortGroups = ((MenuItem) event.getSource())
                                .getSelection();
                        getImHub().storePref("sortGroups", sortGroups);
                        getImHub().savePluginPreferences();
                        // The sorter is replaced only when the tree manager's controller is a
                        // TreeViewer. Otherwise the preference is saved but nothing is re-sorted
                        // now. JFace's setSorter refreshes the viewer, which re-sorts it.
                        Object controller = getTreeMgr().getController();
                        if (controller instanceof TreeViewer)
                            ((TreeViewer) controller)
                                    .setSorter(ViewSorterFactory.getInstance()
                                            .getViewSorter());
                    }
                });

                // Sort Contacts
                final MenuItem sortContactsMenuItem = new MenuItem(menu,
                        SWT.CHECK);
                sortContactsMenuItem.setText(Messages.contactsAZMenuItem);
                // Ctrl+S.
                sortContactsMenuItem.setAccelerator(SWT.CONTROL | 's');
                sortContactsMenuItem
                        .setSelection(getImHub().getPrefAsBoolean("sortContacts"));
                sortContactsMenuItem
                        .addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                boolean sortContacts = ((MenuItem) event
                                        .getSource()).getSelection();
                                // Stored and saved before the sorter is rebuilt, following the
                                // same steps as the group-sorting item.
                                getImHub().storePref("sortContacts", sortContacts);
                                getImHub().savePluginPreferences();
                                Object controller = getTreeMgr().getController();
                                if (controller instanceof TreeViewer)
                                    ((TreeViewer) controller)
                                            .setSorter(ViewSorterFactory
                                                    .getInstance()
                                                    .getViewSorter());
                            }
                        });

                // Show Short Names
                final MenuItem showShortNamesViewMenuItem = new MenuItem(menu,
                        SWT.CHECK);
                showShortNamesViewMenuItem
                        .setText(Messages.shortNamesMenuItem);
                showShortNamesViewMenuItem
                        .setSelection(getImHub().getPrefAsBoolean("showShortNames"));
                showShortNamesViewMenuItem
                        .addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                boolean showShortNames = ((MenuItem) event
                                        .getSource()).getSelection();
                                getImHub().storePref("showShortNames",
                                        showShortNames);
                                getImHub().savePluginPreferences();
                                // Only the stored preference changes here. Refreshing the model
                                // makes the tree redraw its names.
                                getTreeMgr().refreshModel();
                            }
                        });

                // Always on Top
                final MenuItem alwaysOnTopMenuItem = new MenuItem(menu, SWT.CHECK);
                alwaysOnTopMenuItem.setText(Messages.alwaysOnTopMenuItem);
                alwaysOnTopMenuItem.setSelection(getImHub().getPrefAsBoolean(
                        "alwaysOnTop"));
                alwaysOnTopMenuItem.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        boolean alwaysOnTop = ((MenuItem) event.getSource())
                                .getSelection();
                        getImHub().storePref("alwaysOnTop", alwaysOnTop);
                        getImHub().savePluginPreferences();
                        // Besides being saved, the setting is applied to the hub view at once
                        // through setAlwaysOnTop.
                        getImHub().getImHubView().setAlwaysOnTop(alwaysOnTop);
                    }
                });

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // Get group action
                final GroupAction groupAction = BuddyListUtil
                        .getGroupAction("com.ibm.collaboration.realtime.imhub.actions.GroupContentsAction");
                // Group Contact
                MenuItem groupContentsMenuItem = new MenuItem(menu, SWT.NONE);
                groupContentsMenuItem.setText(Messages.groupContentMenuItem);
                setEnabled(groupContentsMenuItem, groupAction);
                groupContentsMenuItem.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        groupAction.run();
                    }
                });
            }
        });
    }

    /**
     * Creates the Tools Menu for the Contact List
     * 
     *  
     */
    private void createToolsMenu(Menu menuBar) {
        // Cascade for the Tools menu. It is rebuilt on each opening like the others.
        MenuItem toolsMenuItem = new MenuItem(menuBar, SWT.CASCADE);
        toolsMenuItem.setText(Messages.toolsMenuItem);
        final Menu menu = new Menu(getShell(), SWT.DROP_DOWN);
        toolsMenuItem.setMenu(menu);
        menu.addMenuListener(new MenuListener() {
            public void menuHidden(MenuEvent e) {
                // nothing to do here yet
            }

            public void menuShown(MenuEvent e) {
                // dispose old items first
                MenuItem[] items = menu.getItems();
                // Clears the previous opening's items.
                for (int i = 0; items != null && i < items.length; i++) {
                    items[i].dispose();
                }

                // Set availablity
                MenuItem availability = new MenuItem(menu, SWT.CASCADE);
                availability.setText(Messages.setAvailabilityMenuItem);
                Menu availabilityMenu = new Menu(availability);
                availability.setMenu(availabilityMenu);
                // GlobalStatusMenuCreator fills the availability submenu with its set-status
                // items.
                GlobalStatusMenuCreator.addGlobalSetStatusItems(availabilityMenu);

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // Set status message
                GlobalStatusMenuCreator.addGlobalEditStatusMsgItems(menu);

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // Lists: cache and policies
                MenuItem privacyLists = new MenuItem(menu, SWT.NONE);
                privacyLists.setText(Messages.privacyLists);
                // Privacy Lists is enabled only when three things hold: some community is logged
                // in, at least one community's policy map has AllowPrivacyLists set to true, and
                // the privacy preference page is not filtered out. For example, two communities
                // logged in with only the second allowing privacy lists enables it, unless the
                // page is filtered.
                boolean disable = false;
                // find if any community allow Privacy list
                if (CommunityUtil.isAnyCommunityLoggedIn()) {
                    boolean allowprivacylists = false;
                    for (int i = 0; i < CommunityUtil.getAllCommunities()
                            .size(); i++) {
                        // Policies are fetched per community ID from PolicyCache. A community with
                        // no cached map is skipped.
                        Map policiesMap = PolicyCache.getInstance()
                                .getPolicies(
                                        CommunityUtil
                                                .getAllCommunities().get(i)
                                                .getId());
                        if (policiesMap == null) {
                            continue;
                        } else {
                            Policy policy = (Policy) policiesMap
                                    .get("AllowPrivacyLists");
                            // The policy's attribute value is cast to Boolean. The first community
                            // that allows privacy lists ends the search.
                            if (policy != null
                                    && ((Boolean) policy.getAttrValue())
                                            .booleanValue()) {
                                allowprivacylists = true;
                                break;
                            }
                            continue;
                        }
                    }

                    if (!disable) {
                        disable = UiPlugin.getDefault()
                                .isInFilteredPrefPages(
                                        PrivacyPreferencePage.PREF_PAGE_ID);
                    }
                    // Every other combination leaves the item disabled.
                    if (allowprivacylists == true && !disable) {
                        privacyLists.setEnabled(true);
                    } else {
                        privacyLists.setEnabled(false);
                    }
                } else {
                    privacyLists.setEnabled(false);
                }
                // The listener is attached in every case. A disabled item never reports
                // selections, so it only fires when enabled.
                privacyLists
                        .addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                WorkbenchAdapter.showPreferences(PrivacyPreferencePage.PREF_PAGE_ID);
                            }
                        });

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // get chat action 
                final PersonAction chatAction = BuddyListUtil
                        .getPersonAction("com.ibm.collaboration.realtime.imhub.actions.ChatAction");

                // Instant message
                MenuItem instantMsg = new MenuItem(menu, SWT.NONE);
                instantMsg.setText(Messages.chatMenuItem);
                setEnabled(instantMsg, chatAction);
                instantMsg.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        chatAction.run();
                    }
                });

                // get voice chat action 
                final PersonAction voiceAction = BuddyListUtil
                        .getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction");

                // Voice chat
                MenuItem voice = new MenuItem(menu, SWT.NONE);
                voice.setText(Messages.voiceChatMenuItem);
                setEnabled(voice, voiceAction);
                voice.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        voiceAction.run();
                    }
                });

                // Get instant meeting action 
                final PersonAction instantMtg = BuddyListUtil
                        .getPersonAction("com.ibm.collaboration.realtime.meetings.actions.InstantMeetingPersonAction");

                // Instant meeting
                MenuItem meetup = new MenuItem(menu, SWT.NONE);
                meetup.setText(Messages.instantMeetingMenuItem);
                setEnabled(meetup, instantMtg);
                meetup.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        instantMtg.run();
                    }
                });

                // Send item
                MenuItem send = new MenuItem(menu, SWT.CASCADE);
                send.setText(Messages.sendMenuItem);
                Menu sendMenu = new Menu(send);
                send.setMenu(sendMenu);

                // get Notification action 
                final GroupAction notification = BuddyListUtil
                        .getGroupAction("com.ibm.collaboration.realtime.notification.actions.SendNotificationAction");

                // Announcement
                MenuItem anncmnt = new MenuItem(sendMenu, SWT.NONE);
                anncmnt.setText(Messages.announcementMenuItem);
                setEnabled(anncmnt, notification);
                anncmnt.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        notification.run();
                    }
                });

                // get email action 
                final GroupAction email = BuddyListUtil
                        .getGroupAction("com.ibm.collaboration.realtime.imhub.actions.SendEmailAction");

                // Email
                MenuItem sendEmail = new MenuItem(sendMenu, SWT.NONE);
                sendEmail.setText(Messages.emailMenuItem);
                setEnabled(sendEmail, email);
                sendEmail.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        email.run();
                    }
                });

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // Alerts
                MenuItem alerts = new MenuItem(menu, SWT.CASCADE);
                alerts.setText(Messages.alertsMenuItem);
                Menu alertsMenu = new Menu(alerts);
                alerts.setMenu(alertsMenu);

                // get alert online action
                final PersonAction alertOnline = BuddyListUtil
                        .getPersonAction("com.ibm.collaboration.realtime.alert.wizard.quickAlertOnline");

                // Alert when available
                MenuItem alertOnlineMenuItem = new MenuItem(alertsMenu, SWT.NONE);
                alertOnlineMenuItem.setText(Messages.alertMeWhenAvailableMenuItem);
                setEnabled(alertOnlineMenuItem, alertOnline);
                alertOnlineMenuItem
                        .addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                alertOnline.run();
                            }
                        });

                // get person action to Alerts me when
                final PersonAction newAlert = BuddyListUtil
                        .getPersonAction("com.ibm.collaboration.realtime.alert.wizard.createWizard");

                // Alert me when
                MenuItem alertWhenMenuItem = new MenuItem(alertsMenu, SWT.NONE);
                alertWhenMenuItem.setText(Messages.alertMeWhenMenuItem);
                setEnabled(alertWhenMenuItem, newAlert);
                alertWhenMenuItem
                        .addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                newAlert.run();
                            }
                        });

                // Remove only alerts by contact
                MenuItem removeAlertsByContactMenuItem = new MenuItem(alertsMenu, SWT.NONE);
                removeAlertsByContactMenuItem.setText(Messages.removeAlertsByContactMenuItem);
                removeAlertsByContactMenuItem.addSelectionListener(
                        new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                // A new AlertsByContactAction is built for each click. The item is
                                // not checked by setEnabled, so only the AllowAlerts policy below
                                // can disable it.
                                AlertsByContactAction action = new AlertsByContactAction();
                                action.run();
                            }
                        });

                // get person action to remove all alerts
                final PersonAction removeAlerts = BuddyListUtil
                        .getPersonAction("com.ibm.collaboration.realtime.alert.wizard.removeAlerts");

                // Remove alerts
                MenuItem removeAlertsMenuItem = new MenuItem(alertsMenu,
                        SWT.NONE);
                removeAlertsMenuItem.setText(Messages.removeAlertsMenuItem);
                setEnabled(removeAlertsMenuItem, removeAlerts);
                removeAlertsMenuItem
                        .addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                removeAlerts.run();
                            }
                        });

                // Asks PolicyCache for the default community's AllowAlerts policy.
                Policy defaultPolicy = PolicyCache
                        .getInstance()
                        .getDefaultCommunityPolicy(
                                "AllowAlerts",
                                (byte) 2, true);
                // If the policy exists and its value is false, all four alert items are disabled,
                // overriding whatever setEnabled decided. If the policy is null or true, the items
                // keep their earlier state.
                if ((null != defaultPolicy)
                        && (!((Boolean) defaultPolicy.getAttrValue())
                                .booleanValue())) {
                    alertOnlineMenuItem.setEnabled(false);
                    removeAlertsMenuItem.setEnabled(false);
                    removeAlertsByContactMenuItem.setEnabled(false);
                    alertWhenMenuItem.setEnabled(false);
                }

                // Separator
                new MenuItem(menu, SWT.SEPARATOR);

                // Available Tools
                MenuItem availableTools = new MenuItem(menu, SWT.NONE);
                availableTools.setText(Messages.availableToolsMenuItem);
                availableTools.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        // Opens the meeting preference page by its page ID.
                        WorkbenchAdapter.showPreferences("com.ibm.collaboration.realtime.meetings.MeetingPrefrencePage");
                    }
                });

                // Attend Meeting
                MenuItem attendMeeting = new MenuItem(menu, SWT.NONE);
                attendMeeting.setText(Messages.attendMeetingMenuItem);
                // The three meeting items below are created disabled and have no listener.
                attendMeeting.setEnabled(false);

                // Schedule Meeting
                MenuItem scheduleMeeting = new MenuItem(menu, SWT.NONE);
                scheduleMeeting.setText(Messages.scheduleMeetingMenuItem);
                scheduleMeeting.setEnabled(false);

                // Test Meeting
                MenuItem testMeeting = new MenuItem(menu, SWT.NONE);
                testMeeting.setText(Messages.testMeetingMenuItem);
                testMeeting.setEnabled(false);
            }
        });
    }

    /**
     * Creates the Help menu for the Contact list
     * 
     *  
     */
    private void createHelpMenu(Menu menuBar) {
        // The Help cascade is created disabled, with an empty drop-down and no listener, so unlike
        // the others it is never rebuilt.
        MenuItem helpMenuItem = new MenuItem(menuBar, SWT.CASCADE);
        helpMenuItem.setText(Messages.helpMenuItem);
        Menu menu = new Menu(getShell(), SWT.DROP_DOWN);
        helpMenuItem.setMenu(menu);
        helpMenuItem.setEnabled(false);
    }

    /**
     * Default ImHub instance, which holds the preferences read and saved by the View toggles and
     * the hub view.
     */
    private ImHub getImHub() {
        return ImHub.getDefault();
    }

    /**
     * Tree manager obtained from BuddyListMgr. Its refreshModel and getController are used after
     * filter and sorter changes.
     */
    private ImHubTreeMgr getTreeMgr() {
        return BuddyListMgr.getInstance().getImHubTreeMgr();
    }

    /**
     * Shared enablement rule. A null action always disables the item. A group action is enabled
     * when it reports both isEnabled and isVisible. Any other person action also needs an empty
     * group selection. For example, the chat action with one group selected stays disabled even if
     * the action itself is enabled.
     */
    private void setEnabled(MenuItem menuItem, PersonAction action) {
        boolean enabled = false;
        if (action != null) {
            // The selected groups are read before the type test, though only the person-action
            // branch uses them.
            Group[] selectedGroups = BuddyListUtil.getSelectedGroups();
            if (action instanceof GroupAction) {
                // group actions do not depend on selected groups
                enabled = (action != null && action.isEnabled() && action
                        .isVisible());
            } else { // it's a PersonAction
                // enabled only if no groups are selected
                enabled = (action != null && action.isEnabled()
                        && action.isVisible() && (selectedGroups.length == 0));
            }
        }
        menuItem.setEnabled(enabled);
    }
}
