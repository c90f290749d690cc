/*
 * Group action whose drop-down lists every community as a check item for the group selected in the
 * buddy list. menuAboutToShow copies the current person and group selection into the action. The
 * menu is rebuilt on each show and reads the first selected group. Toggling an item adds or
 * removes that community's filter on the group node and refreshes the node in the tree. The action
 * is visible only when a single private group is selected and more than one community exists; run
 * does nothing because all the work happens in the menu.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.model.CommunityNodeFilter;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.actions.GroupAction;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Drop-down action that toggles community filters on the selected private
 * group.
 *
 */
public class FilterByCommunityAction extends GroupAction implements IMenuListener
{
	/**
	 * Created lazily by getMenuCreator and returned on every later call, so all callers share one
	 * creator.
	 */
	private IMenuCreator creator;

	public FilterByCommunityAction()
	{
		super(Messages.communitiesMenuItem, IAction.AS_DROP_DOWN_MENU);
	}
	
	@Override
	public void run()
	{
	}

	@Override
	public IMenuCreator getMenuCreator()
	{
		if (creator == null)
			creator = new MenuCreator();
		return creator;
	}

	private class MenuCreator implements IMenuCreator
	{
		Menu menu = null;

		@Override
		public void dispose()
		{
			if (menu != null)
				menu.dispose();
		}

		@Override
		public Menu getMenu(Control parent)
		{
			Menu shellMenu = new Menu(parent.getShell(), SWT.DROP_DOWN);
			Menu dropDown = getMenu(shellMenu);
			shellMenu.dispose();
			return dropDown;
		}

		@Override
		public Menu getMenu(Menu parent)
		{
			// Only one menu is kept, so a live previous menu is disposed before the new one
			// replaces it.
			if (menu != null && !menu.isDisposed())
				menu.dispose();
			menu = new Menu(parent);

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
			// Read once per fill, so each item's listener acts on the group that was selected when
			// the menu was shown.
			final GroupNode selectedGroupNode = getSelectedGroupNode();
			
			List<CommunityInternal> cbList = CommunityUtil.getAllCommunities();
			for (final CommunityInternal c : cbList)
			{

				// The same filter instance is used for the item's check state and inside its
				// listener.
				final CommunityNodeFilter filter = CommunityNodeFilter.getInstance(c.getId());
				MenuItem item = new MenuItem(menu, SWT.CHECK);
				item.setText(c.getHost());
				item.setEnabled(true);
				// Checked means the community is shown: an item is ticked when the group holds no
				// filter for it.
				item.setSelection(!selectedGroupNode.containsFilter(filter));
				item.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						// is the filter added to the group node?
						if (!selectedGroupNode.containsFilter(filter))
						// not there, so add it
							selectedGroupNode.addFilter(filter);
						// filter is in selected group node, so take it out
						else
							selectedGroupNode.removeFilter(filter);

						// Refreshes only this group node so the changed filter takes effect in the
						// tree.
						BuddyListMgr.getInstance().getImHubTreeMgr().refreshObject(selectedGroupNode);
					}
				});
			}
		}
	}

	private GroupNode getSelectedGroupNode()
	{
		// Uses the first selected group, which relies on getGroups being non-empty; isVisible only
		// shows the action when a single private group is selected.
		GroupNode groupNode = ActionUtil.getGroupNode(getGroups()[0]);

		return groupNode;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager)
	{
		// The selection is captured just before the menu appears, so isVisible and fillMenu see
		// the current groups.
		setPersons(BuddyListUtil.getSelectedPersons());
		setGroups(BuddyListUtil.getSelectedGroups());
	}

	@Override
	public boolean isVisible()
	{
		boolean visible = false;

		// For example, with one community the action stays hidden even when a private group is
		// selected; with two or more communities and one private group selected it is visible.
		if (isSinglePrivateGroupSelected() && CommunityUtil.getAllCommunities().size() > 1)
			visible = true;

		return visible;
	}
}
