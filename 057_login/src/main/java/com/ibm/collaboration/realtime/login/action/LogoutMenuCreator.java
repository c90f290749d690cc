/*
 * Builds a logout drop-down menu whose items are rebuilt each time it opens. getMenu(Control)
 * hands a temporary shell menu to getMenu(Menu), which keeps the new menu in the field that
 * dispose() releases. On each show, the old items are disposed and fillMenu adds either one entry
 * for the default community or an "all" entry plus one entry per community. Each entry logs out,
 * first resetting the user if the "resetAfterLogout" preference is set. When the activator reports
 * alwaysLoggedIn, every entry is disabled.
 */
package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.login.LoginMgr;
import com.ibm.collaboration.realtime.login.strings.Messages;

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

public class LogoutMenuCreator implements IMenuCreator {
	private Menu menu;

	public void dispose() {
	    if (menu != null)
	        menu.dispose();

	}
	
	public Menu getMenu(Control parent) {
		// The temporary shell menu only supplies the parent for getMenu(Menu). The field holds the
		// menu that is returned, which is also the one dispose() releases.
		Menu shellMenu = new Menu(parent.getShell(), SWT.DROP_DOWN);
		Menu created = getMenu(shellMenu);
		shellMenu.dispose();
		return created;
	}

	public Menu getMenu(Menu parent) {
		// Only one menu is held at a time, so any menu from an earlier call is disposed before it
		// is replaced.
		if (menu != null)
			menu.dispose();
		menu = new Menu(parent);
		menu.addMenuListener(new MenuListener() {

			public void menuShown(MenuEvent e) {
				// rebuild the items each time so the logged-in state is current
				MenuItem[] items = menu.getItems();
				// Disposing the stale items first stops the menu from gaining a second copy of
				// every entry each time it opens.
				for(int count = 0; items != null && count < items.length; count++)
					items[count].dispose();
				fillMenu(menu);
			}

			public void menuHidden(MenuEvent e) {
				
			}
		});
		return menu;
	}

	private void fillMenu(Menu parentMenu) {
		// Two or more communities produce the per-community list; one or none falls back to the
		// single default entry.
		if (CommunityUtil.getAllCommunities().size() > 1)
			fillMultiCommunityLogOut(parentMenu);
		else
			fillSingleCommunityLogOut(parentMenu);
	}

	private void fillSingleCommunityLogOut(Menu parentMenu) {
		CommunityInternal community = CommunityUtil.getDefaultCommunity();
		
		MenuItem item = new MenuItem(parentMenu, SWT.NONE);
		item.setText(community.getHost());
		// Enabled only while that community is logged in; the alwaysLoggedIn check below can still
		// turn it off.
		item.setEnabled(community.isLoggedIn());
		item.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                if (LoginActivator.getDefault().getPrefAsBoolean(
                        "resetAfterLogout")) {
                    // The reset runs before the logout call, so it sees the state from before the
                    // logout.
                    LoginMgr.getInstance().resetUser(1000, true, true, null);
                }
                // The default community is looked up again at click time instead of reusing the
                // one read when the menu was built.
                CommunityUtil.getDefaultCommunity().logout();
            }
        });
		if (LoginActivator.getDefault().alwaysLoggedIn())
			item.setEnabled(false);
	}

	private void fillMultiCommunityLogOut(Menu parentMenu) {
		MenuItem item = new MenuItem(parentMenu, SWT.CASCADE);
		item.setText(Messages.allMenuItem);
		item.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                if (LoginActivator.getDefault().getPrefAsBoolean(
                        "resetAfterLogout")) {
                    LoginMgr.getInstance().resetUser(1000, true, true, null);
                }
                // The community manager logs out of every community in a single call.
                CommunityUtil.getCommunityMgr().logoutAllCommunities();
            }
        });
		if (LoginActivator.getDefault().alwaysLoggedIn())
			item.setEnabled(false);
		
		// The raw cast lets the general community list be read as CommunityInternal entries.
		List<CommunityInternal> communities = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
		// Final, so that each item's listener keeps its own community.
		for(final CommunityInternal community : communities) {
			item = new MenuItem(parentMenu, SWT.NONE);
			item.setText(community.getHost());
			item.setEnabled(community.isLoggedIn());
			item.addSelectionListener(new SelectionAdapter() {
                @Override
				public void widgetSelected(SelectionEvent e) {
                    // only reset the user when logging out of the default community
                    if ((LoginActivator.getDefault()
                            .getPrefAsBoolean("resetAfterLogout"))
                            && (community
                                    .getId()
                                    .equalsIgnoreCase(CommunityUtil
                                            .getDefaultCommunity().getId()))) {
                        LoginMgr.getInstance().resetUser(1000, true, true, null);
                    }
                    // Logs out only this item's community; the others stay connected.
                    community.logout();
                }
            });
			if (LoginActivator.getDefault().alwaysLoggedIn())
				item.setEnabled(false);
		}
	}

}
