/*
 * Builds the login drop-down menus and fills them lazily, discarding and rebuilding the items each
 * time a menu is shown. The content depends on state at show time. Before the service hub is up, a
 * single login item appears. With one community, the default community's login-as items appear.
 * With more than one, an All submenu appears plus one submenu per community host. Enablement
 * combines each community's login state with the multiple-communities policy. The creator holds
 * only the most recent menu and shell menu, which getMenu(Control) and dispose release.
 */
package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.community.internal.config.ManagedCommunityConfigMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.LoginEarlyStartup;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.login.PolicyHelper;
import com.ibm.collaboration.realtime.login.strings.Messages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.Iterator;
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

public class LoginMenuCreator implements IMenuCreator {

    /**
     * The menu last stored in the field and the last shell-level parent are disposed; each getMenu
     * call replaces that field.
     */
    public void dispose() {
        if (menu != null) {
            menu.dispose();
        }
        if (shellMenu != null) {
            shellMenu.dispose();
        }
    }

    public Menu getMenu(Control parent) {

        // The shell-level drop-down serves only as a parent. The field and the return value become
        // the child menu created by getMenu(Menu), which carries the rebuild listener. Menus from
        // the previous call are disposed first.
        if (menu != null) {
            menu.dispose();
        }
        if (shellMenu != null) {
            shellMenu.dispose();
        }
        shellMenu = new Menu(parent.getShell(), SWT.DROP_DOWN);
        return getMenu(shellMenu);
    }

    public Menu getMenu(Menu parent) {

        // Called through getMenu(Control), the old menus were already disposed; a direct call to
        // this overload only overwrites the field.
        menu = new Menu(parent);

        menu.addMenuListener(new MenuListener() {

            public void menuHidden(MenuEvent e) {
            }

            // Rebuilding on every show keeps the items in step with current login state rather
            // than the state when the menu was created.
            public void menuShown(MenuEvent e) {

                // Get rid of the children
                MenuItem[] children = menu.getItems();
                // Disposing every old item first keeps items from piling up across repeated shows.
                for (int i = 0; (children != null) && (i < children.length); i++) {
                    children[i].dispose();
                }

                fillMenu(menu);
            }
        });

        return menu;
    }

    
    protected void fillMenu(Menu parent) {
        if (ServiceHub.isInitialized()) {
            // Example: two configured communities take the multi-community branch, while a single
            // community (size 1) gets the default community's items.
            if (CommunityUtil.getAllCommunities().size() > 1) {
                fillMultiCommunityLogin(parent);
            } else {
                fillSingleCommunityLogin(parent);
            }
        } else {
            // Before the hub is initialized no community is queried; only a generic login item is
            // offered.
            fillLoginFacade(parent);
        }
    }
    

    private void fillLoginFacade(Menu parent) {
        MenuItem loginItem = new MenuItem(parent, SWT.NONE);
        loginItem.setText(Messages.login);
        loginItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                LoginEarlyStartup.startLogin(-1, -1, true, true);
            }
        });

    }
    
    
    

    private void fillSingleCommunityLogin(Menu parent) {
        LoginUtil.addLoginAsMenuItems(parent, CommunityUtil.getDefaultCommunity());
    }

    private void fillMultiCommunityLogin(Menu parent) {

        // All communities
        MenuItem allItem = new MenuItem(parent, SWT.CASCADE);
        allItem.setText(Messages.allMenuItem);
        // The All entry needs at least one community not yet logged in and a policy that allows
        // multiple communities.
        allItem.setEnabled(!CommunityUtil.areAllCommunitiesLoggedIn() && allowMultiCommunity());
        Menu all = new Menu(allItem);
        allItem.setMenu(all);
        LoginUtil.addLoginAsMenuItems(all);

        // Each Community
        Iterator<CommunityInternal> it = ((List<CommunityInternal>) (List) CommunityUtil.getAllCommunities()).iterator();
        while (it.hasNext()) {

            CommunityInternal comm = it.next();
            MenuItem item = new MenuItem(parent, SWT.CASCADE);
            item.setText(comm.getHost());
            item.setEnabled(isEnabled(comm));

            // Each community submenu is created with allItem as its parent and then attached to
            // its own item with setMenu.
            Menu commMenu = new Menu(allItem);
            item.setMenu(commMenu);
            LoginUtil.addLoginAsMenuItems(commMenu, comm);
        }
    }

    private boolean allowMultiCommunity() {
        return PolicyHelper.getInstance().allowMultipleCommunities();
    }

    /**
     * A community already logged in or logging in is never enabled. Otherwise it is enabled when
     * the multi-community policy is on; with the policy off, only the default community or one
     * managed by policy is enabled. Example: policy off and an idle community that is neither
     * default nor managed gives false.
     */
    private boolean isEnabled(CommunityInternal comm) {
        boolean enabled = false;
        
        if (!comm.isLoggedIn() && !comm.isLoggingIn()) {
            if (!allowMultiCommunity()) {
                if (CommunityUtil.isDefaultCommunity(comm.getId())) {
                    enabled = true;
                } else if (ManagedCommunityConfigMgr.getInstance().isManagedBySametimePolicy(comm.getId())) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            } else {
                enabled = true;
            }
        }
        return enabled;
    }

    private Menu menu;

    private Menu shellMenu;

}
