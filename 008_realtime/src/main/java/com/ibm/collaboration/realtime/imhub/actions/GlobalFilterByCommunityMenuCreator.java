/*
 * Builds the drop-down that hides or shows each community's contacts across the whole buddy list.
 * Items are rebuilt each time the menu is shown, one check item per community, and only when more
 * than one community exists. communityFilters records which community filters this creator has
 * added to the shared PartnerListFilter. A toggle either adds a new filter and records it, or
 * removes the recorded one, and then refreshes the tree model.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.model.CommunityNodeFilter;
import com.ibm.collaboration.realtime.imhub.model.PartnerListFilter;

import java.util.HashMap;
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

class GlobalFilterByCommunityMenuCreator implements IMenuCreator
{
	/**
	 * Current menu; each getMenu call replaces it and disposes the previous one.
	 */
	Menu							menu			= null;

	/**
	 * Maps a community id to the filter this creator added; an id is present only while its filter
	 * has been added here and not yet removed.
	 */
	private final HashMap<String, CommunityNodeFilter>	communityFilters	= new HashMap<String, CommunityNodeFilter>();

	@Override
	public void dispose()
	{
		if (menu != null)
			menu.dispose();
	}

	@Override
	public Menu getMenu(Control parent)
	{
		// Releases any previous menu; the new drop-down on the parent's shell is then passed on as
		// the parent of the real menu.
		dispose();
		menu = new Menu(parent.getShell(), SWT.DROP_DOWN);
		return getMenu(menu);
	}

	@Override
	public Menu getMenu(Menu parent)
	{
		Menu oldMenu = menu;
		menu = new Menu(parent);
		if (oldMenu != null)
			oldMenu.dispose();

		menu.addMenuListener(new MenuListener()
		{
			@Override
			public void menuShown(MenuEvent e)
			{
				// dispose old menu items each time in case the list of
				// community have changed
				MenuItem[] oldItems = menu.getItems();
				for (int i = 0; oldItems != null && i < oldItems.length; i++)
				{
					oldItems[i].dispose();
				}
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
		final List<CommunityInternal> cbList = CommunityUtil.getAllCommunities();
		// With one community or none, the menu stays empty.
		if (cbList.size() > 1)
		{
			for (final CommunityInternal community : cbList)
			{
				MenuItem item = new MenuItem(menu, SWT.CHECK);
				item.setText(community.getHost());
				item.setEnabled(true);
				// Checked means shown: an item is ticked unless this creator's filter for the
				// community is in the partner list filter.
				item.setSelection(!usingCommunityFilter(community));
				item.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						// For example, the first click on the item for id A finds no entry, so A's
						// filter is created, recorded and added; the second click finds it and
						// removes it from the map and from the partner list filter.
						if (communityFilters.get(community.getId()) == null)
						{
							CommunityNodeFilter filter = CommunityNodeFilter.getInstance(community.getId());
							communityFilters.put(community.getId(), filter);
							PartnerListFilter.getInstance().addNodeFilter(filter);
						}
						else
						{
							CommunityNodeFilter filter = communityFilters.remove(community.getId());
							PartnerListFilter.getInstance().removeNodeFilter(filter);
							filter = null;
						}

						// The whole model is refreshed because the filter applies to every group.
						BuddyListMgr.getInstance().getImHubTreeMgr().refreshModel();
					}
				});
			}
		}
	}

	private boolean usingCommunityFilter(CommunityInternal cb)
	{
		boolean isUsing = false;
		// Only filters recorded in communityFilters count; a filter for the same community added
		// by other code is not seen here.
		CommunityNodeFilter filter = communityFilters.get(cb.getId());
		if (filter != null)
		{
			isUsing = PartnerListFilter.getInstance().containsNodeFilter(filter);
		}

		return isUsing;
	}

}
