/*
 * Builds the export drop-down, whose items are rebuilt each time it is shown. One item opens the
 * export dialog for all communities. A cascade lists each community that has a non-empty host and
 * username, and each entry opens the export dialog for that community. The menu field holds the
 * latest menu; getMenu replaces it and dispose releases it.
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

/**
 * Menu to export the contact list, either for all communities or for a
 * single community.
 * 
 */
public class ExportListMenuCreator implements IMenuCreator
{
	/**
	 * Most recent menu built by getMenu(Menu); null until the first call.
	 */
	Menu menu = null;

	public ExportListMenuCreator()
	{
	}

	@Override
	public void dispose()
	{
		if (menu != null)
			menu.dispose();
	}

	@Override
	public Menu getMenu(Control parent)
	{
		Menu dropDown = new Menu(parent.getShell(), SWT.DROP_DOWN);
		Menu result = getMenu(dropDown);
		dropDown.dispose();
		return result;
	}

	@Override
	public Menu getMenu(Menu parent)
	{
		// Only one menu is kept, so a previous menu that is still live is disposed before the new
		// one replaces it.
		if (menu != null && !menu.isDisposed())
			menu.dispose();
		menu = new Menu(parent);

		menu.addMenuListener(new MenuListener()
		{
			@Override
			public void menuShown(MenuEvent e)
			{
				// dispose old menu items each time in case the list of
				// communities has changed
				MenuItem[] oldItems = menu.getItems();
				for (int i = 0; oldItems != null && i < oldItems.length; i++)
				{
					oldItems[i].dispose();
				}
				// The anonymous listener reads the field, so items always go into the current
				// menu.
				fillMenu(menu);
			}

			@Override
			public void menuHidden(MenuEvent e)
			{
			}
		});

		return menu;
	}

	private void fillMenu(final Menu menu)
	{
		// Selecting this item opens the export dialog covering every community.
		MenuItem multiItem = new MenuItem(menu, SWT.CASCADE);
		multiItem.setText(Messages.toMultiCommExportMenuItem);
		multiItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				BuddyListMgr.getInstance().showExportDialog(menu.getShell());
			}
		});
		
		MenuItem singleItem = new MenuItem(menu, SWT.CASCADE);
		singleItem.setText(Messages.toSingleCommExportMenuItem);
		final Menu submenu = new Menu(singleItem);
		singleItem.setMenu(submenu);

		List<CommunityInternal> cbList = CommunityUtil.getAllCommunities();
		for (final CommunityInternal c : cbList)
		{
			// Communities with a null or empty host or username get no entry; if none qualify, the
			// submenu is empty.
			if (c.getHost() != null && c.getHost().length() > 0 && c.getUsername() != null && c.getUsername().length() > 0)
			{
				MenuItem cxMenuItem = new MenuItem(submenu, SWT.NONE);

				// The label is the localized template with the community's alias substituted.
				String label = NLS.bind(Messages.communitContactsMenuItem, c.getAlias());
				cxMenuItem.setText(label);

				cxMenuItem.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						BuddyListMgr.getInstance().showExportDialog(menu.getShell(), c);
					}
				});
			}
		}
	}
}
