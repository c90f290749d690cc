/*
 * Builds the offline-message drop-down, with one menu item per community labelled with its host.
 * Each item is enabled only when that community's offline message service is available and posts a
 * viewer-open event when chosen. Items are rebuilt each time the menu is shown, so the list and
 * its enablement follow logins made after the menu was created. The latest menu lives in the menu
 * field, which dispose releases.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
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

public class OfflineMsgMenuCreator implements IMenuCreator {

	private Menu menu;

	/*
	 * (non-Javadoc) @see
	 * org.eclipse.jface.action.IMenuCreator#dispose()
	 * 
	 */
	public void dispose() {

		if (menu != null)
			menu.dispose();
	}

	/*
	 * (non-Javadoc) @see
	 * org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt
	 * .widgets.Control)
	 * 
	 */
	public Menu getMenu(Control parent) {

		// Any menu built earlier is disposed before a new one replaces it.
		if (menu != null)
			menu.dispose();
		// This temporary drop-down only serves as the parent passed to getMenu(Menu); it is
		// disposed right after, and the menu held in the field is returned.
		Menu dropDown = new Menu(parent.getShell(), SWT.DROP_DOWN);
		getMenu(dropDown);
		dropDown.dispose();
		return menu;
	}

	/*
	 * (non-Javadoc) @see
	 * org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt
	 * .widgets.Menu)
	 * 
	 */
	public Menu getMenu(Menu parent) {

		menu = new Menu(parent);
		menu.addMenuListener(new MenuListener() {
			public void menuShown(MenuEvent e) {

				// dispose old menu items
				MenuItem[] items = menu.getItems();
				// Clearing the old items first keeps them from piling up across repeated showings.
				for (int i = 0; items != null && i < items.length; i++)
					items[i].dispose();
				// create menu items
				fillMenu(menu);
			}

			public void menuHidden(MenuEvent e) {

				// nothing
			}
		});
		return menu;
	}

	protected void fillMenu(Menu menu) {

		if (ServiceHub.isInitialized()) {

			final List allComm = CommunityUtil.getAllCommunities();
			for (Iterator iter = allComm.iterator(); iter.hasNext();) {
				// Declared final so that each selection listener keeps the community of its own
				// iteration.
				final CommunityInternal community = (CommunityInternal) iter.next();

				MenuItem menuItem = new MenuItem(menu, SWT.NONE);
				menuItem.setText(community.getHost());
				menuItem.setEnabled(OfflineMsgActionUtils.isOMSAAvailableByCommunity(community));
				menuItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {

						OfflineMsgActionUtils.sendOfflineMessageViewerOpenEvent(community.getId());
					}
				});
			}
		}
	}
}
