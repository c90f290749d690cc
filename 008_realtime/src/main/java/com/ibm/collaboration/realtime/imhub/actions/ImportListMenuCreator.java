/*
 * Builds the import drop-down menu. getMenu(Menu) creates the menu and registers a listener that
 * clears and refills its items each time it is shown, so the community list is read afresh on
 * every opening; getMenu(Control) reaches the same code through a temporary drop-down parent.
 * fillMenu adds a server-import item and a file-import cascade holding a multi-community entry
 * plus one entry per community that has both a host and a user name, and each item opens the
 * matching BuddyListMgr dialog.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import java.util.List;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ImportListMenuCreator implements IMenuCreator {

	/**
	 * Last menu created; the next getMenu(Control) call and dispose release it.
	 */
	Menu menu = null;

	public ImportListMenuCreator() {
		super();
	}

	public void dispose() {
		if (menu != null) {
			menu.dispose();
		}
	}

	public Menu getMenu(Control parent) {

		if (menu != null) {
			menu.dispose();
		}
		// A throwaway drop-down on the parent's shell serves only as the parent argument for
		// getMenu(Menu) and is disposed right after.
		Menu dropDown = new Menu(parent.getShell(), SWT.DROP_DOWN);
		Menu result = getMenu(dropDown);
		dropDown.dispose();
		return result;
	}

	public Menu getMenu(Menu parent) {

		menu = new Menu(parent);
		menu.addMenuListener(new MenuListener() {

			public void menuShown(MenuEvent e) {

				// Existing items are disposed first so repeated openings do not stack duplicate
				// entries.
				MenuItem items[] = menu.getItems();
				for (int i = 0; items != null && i < items.length; i++) {
					items[i].dispose();
				}
				// fillMenu runs on every show, so communities added or removed since the last
				// opening are reflected.
				fillMenu(menu);
			}

			public void menuHidden(MenuEvent e) {
			}

		});
		return menu;
	}

	private void fillMenu(final Menu menu) {

    MenuItem importService = new MenuItem(menu, SWT.CASCADE);
    importService.setText(Messages.importFromServerMenuItem);
    importService.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        BuddyListMgr.getInstance().showImportFromServerDialog(menu.getShell());
      }
    });
    
    MenuItem importFile = new MenuItem(menu, SWT.CASCADE);
    importFile.setText(Messages.importFromFileMenuItem);
		Menu importFileMenu = new Menu(importFile);
		importFile.setMenu(importFileMenu);

    MenuItem multiCommunityItem = new MenuItem(importFileMenu, SWT.NONE);
    multiCommunityItem.setText(
        Messages.multiCommunityFile);
    multiCommunityItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        BuddyListMgr.getInstance().showImportFromFileDialog(menu.getShell(),
            true);
      }
    });
    
    // The cast through the raw List assumes every element is a CommunityInternal; any other
    // element makes the loop throw ClassCastException.
    List<CommunityInternal> dominoCommunitiesList = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
    for (final CommunityInternal currentCom : dominoCommunitiesList) {    
      String hostName = currentCom.getHost();
      // Communities with a null or empty host or user name get no menu entry.
      if (hostName == null || hostName.length() <= 0)
        continue;
      String id = currentCom.getUsername();
      if (id == null || id.length() <= 0)
        continue;
            
      MenuItem menuItem = new MenuItem(importFileMenu, SWT.NONE);
      // The entry label binds the community's alias into the message pattern.
      String hostString = NLS.bind(Messages.communitContactsMenuItem, 
          currentCom.getAlias());
      menuItem.setText(hostString);
      // Each listener captures its own final currentCom, so clicking an entry opens the
      // file-import dialog for that community only.
      menuItem.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          BuddyListMgr.getInstance().showImportFromFileDialog(menu.getShell(),
              currentCom);
        }
      });
    }    
	}
}
